package livewp.server;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Part of the server replacement (stand-in for the maker's server, not its code): the files the server
 * makes at start-up. Placeholder pictures (one solid colour each), wallpaper and 3D effect zips in the
 * app's config format, MD5s, and a small JSON builder.
 */
final class Media {

    private Media() {
    }

    /** A solid-colour picture; format is "png", "jpg" or "gif". */
    static byte[] picture(String format, int width, int height, Color color) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                image.setRGB(x, y, color.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            if (!ImageIO.write(image, format, out)) {
                throw new IllegalStateException("no image writer for " + format);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    /** A colour of its own for each number, so placeholders tell the items apart. */
    static Color color(int n) {
        return Color.getHSBColor((n * 0.17f) % 1f, 0.55f, 0.9f);
    }

    /** A flat zip of the given entries, in order. */
    static byte[] zip(Map<String, byte[]> entries) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ZipOutputStream zip = new ZipOutputStream(out);
            for (Map.Entry<String, byte[]> entry : entries.entrySet()) {
                zip.putNextEntry(new ZipEntry(entry.getKey()));
                zip.write(entry.getValue());
                zip.closeEntry();
            }
            zip.close();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    /** Lower-case hex MD5, as the app's Md5Util computes it. */
    static String md5(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static byte[] utf8(String text) {
        try {
            return text.getBytes("UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A wallpaper as the app unzips it into ZIP_CACHE_DIR/name/: the index
     * com_nordetix_wallpaper_config_name.cfg (a ProgramConfig), rc_draw0 (a DrawBitmapAttr: the full-screen
     * background bg.jpg) and rc_draw1 (a MoveControlAttr: petals falling in 3D), with their textures.
     */
    static byte[] wallpaperZip(String name, Color color) {
        JsonArray programs = new JsonArray();
        programs.add(json("filename", "rc_draw0", "programType", 0));
        programs.add(json("filename", "rc_draw1", "programType", 8));
        Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
        files.put("com_nordetix_wallpaper_config_" + name + ".cfg", utf8(json("programConfigList", programs).toString()));
        files.put("rc_draw0", utf8(json("programType", 0, "texture", "bg.jpg", "width", 0, "height", 0,
                "toleft", 0, "totop", 0, "isDownload", true).toString()));
        files.put("rc_draw1", utf8(moveControl().toString()));
        files.put("bg.jpg", picture("jpg", 90, 160, color));
        files.put("petal.png", picture("png", 32, 32, color.brighter()));
        return zip(files);
    }

    /** A 3D effect as the app unzips it into EFFECT3D_CACHE_DIR/name/: MOVECONTROL_TYPE_1.cfg and its texture. */
    static byte[] effectZip(Color color) {
        Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
        files.put("MOVECONTROL_TYPE_1.cfg", utf8(moveControl().toString()));
        files.put("petal.png", picture("png", 32, 32, color));
        return zip(files);
    }

    /** MoveControlAttr JSON: sprites start off screen at random and drift, turn and come nearer. */
    private static JsonObject moveControl() {
        JsonArray textures = new JsonArray();
        textures.add("petal.png");
        JsonObject detail = json("texture", textures, "width", 60, "height", 60,
                "moveHorizontalA", 200, "moveHorizontalB", -100, "moveVerticalA", 200, "moveVerticalB", -100,
                "rotateAngleIncreateA", 2, "rotateAngleIncreateB", 1, "rotateType", 2,
                "maxTranslateX", 0.05, "moveIncreateX", 3, "maxTranslateY", 0.05, "moveIncreateY", 3,
                "moveIncreateZA", 0.2, "moveIncreateZB", 0.1);
        return json("programType", 8, "isDownload", true, "moveControlData", detail);
    }

    /** A JSON object from key, value pairs (Number, Boolean, String or JsonElement values). */
    static JsonObject json(Object... keysAndValues) {
        JsonObject object = new JsonObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            String key = (String) keysAndValues[i];
            Object value = keysAndValues[i + 1];
            if (value instanceof JsonElement) {
                object.add(key, (JsonElement) value);
            } else if (value instanceof Number) {
                object.addProperty(key, (Number) value);
            } else if (value instanceof Boolean) {
                object.addProperty(key, (Boolean) value);
            } else {
                object.addProperty(key, value == null ? "" : value.toString());
            }
        }
        return object;
    }
}

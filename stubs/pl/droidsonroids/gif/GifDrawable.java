package pl.droidsonroids.gif;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;

import java.io.File;
import java.io.IOException;

/**
 * Stand-in for android-gif-drawable's pl.droidsonroids.gif.GifDrawable (the served library needs its
 * native decoder, which this host can't load): the GIF file decoded by the platform's BitmapFactory
 * and shown still, as its first frame.
 */
public class GifDrawable extends BitmapDrawable {

    public GifDrawable(File file) throws IOException {
        this(file.getPath());
    }

    @SuppressWarnings("deprecation")
    public GifDrawable(String filePath) throws IOException {
        super(decode(filePath));
    }

    private static Bitmap decode(String filePath) throws IOException {
        Bitmap bitmap = BitmapFactory.decodeFile(filePath);
        if (bitmap == null) {
            throw new IOException("not a readable GIF: " + filePath);
        }
        return bitmap;
    }

    /** Frees the frame; the drawable draws nothing afterwards. */
    public void recycle() {
        getBitmap().recycle();
    }

    public boolean isRecycled() {
        return getBitmap().isRecycled();
    }

    @Override
    public void draw(Canvas canvas) {
        if (!isRecycled()) {
            super.draw(canvas);
        }
    }
}

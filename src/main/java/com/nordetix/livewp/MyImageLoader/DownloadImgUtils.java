/*
 * Two static HTTP helpers. The first streams a URL's body into a file and reports success. The
 * second decodes the image at a URL into a Bitmap scaled down to fit an ImageView. The decoding
 * path reads the stream twice, once for bounds only and once for pixels, using mark/reset on a
 * buffered stream to rewind.
 */
package com.nordetix.livewp.MyImageLoader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadImgUtils {

    /**
     * Returns true only after every byte has been copied and flushed. Any exception deletes the
     * partial file and returns false.
     */
    public static boolean downloadImgByUrl(String urlStr, File file) {
        FileOutputStream fos = null;
        InputStream is = null;
        try {
            URL url = new URL(urlStr);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            is = conn.getInputStream();
            fos = new FileOutputStream(file);
            // Copies in 512-byte chunks; read returns the number of bytes filled, or -1 at end of
            // stream.
            byte[] buffer = new byte[512];
            int len = -1;
            while ((len = is.read(buffer)) != -1) {
                fos.write(buffer, 0, len);
            }
            fos.flush();
            return true;
        } catch (Exception e) {
            file.delete();
            e.printStackTrace();
        } finally {
            try {
                if (is != null)
                    is.close();
            } catch (IOException e) {
                // A failed close also deletes the file, even after the copy itself succeeded.
                file.delete();
            }

            try {
                if (fos != null)
                    fos.close();
            } catch (IOException e) {
                file.delete();
            }
        }
        return false;
    }

    /**
     * 根据图片的url路径获得Bitmap对象
     *
     * @param urlStr
     * @param imageview
     * @return
     */
    public static Bitmap downloadImgByUrl(String urlStr, ImageView imageview) {
        FileOutputStream fos = null;
        InputStream is = null;
        try {
            URL url = new URL(urlStr);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            is = new BufferedInputStream(conn.getInputStream());
            // Marking with Integer.MAX_VALUE lets the buffer keep everything the bounds pass
            // reads, so reset can go back to the first byte.
            is.mark(Integer.MAX_VALUE);
            // 得到图片的宽，高
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // Bounds-only decoding fills outWidth and outHeight without allocating pixel memory.
            opts.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(is, null, opts);
            // 根据需求对图像进行压缩
            ImageSizeUtil.ImageSize imageViewSize = ImageSizeUtil.getImageViewSize(imageview);
            // The factor from ImageSizeUtil shrinks each side; for example 2 halves width and
            // height, leaving a quarter of the pixels.
            opts.inSampleSize = ImageSizeUtil.caculateInSampleSize(opts, imageViewSize.width, imageViewSize.height);
            opts.inJustDecodeBounds = false;
            is.reset();
            Bitmap bitmap = BitmapFactory.decodeStream(is, null, opts);
            conn.disconnect();
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (is != null)
                    is.close();
            } catch (IOException e) {
            }

            try {
                if (fos != null)
                    fos.close();
            } catch (IOException e) {
            }
        }
        // Reached on any exception, so callers get null rather than an error.
        return null;
    }
}

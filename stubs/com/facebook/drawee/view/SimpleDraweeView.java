package com.facebook.drawee.view;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Stand-in for Fresco's com.facebook.drawee.view.SimpleDraweeView (Fresco is served, but its decoder
 * is native and shows no picture on this host): an ImageView whose setImageURI loads the picture
 * through Universal-Image-Loader, and that keeps a width/height ratio when one is set.
 */
public class SimpleDraweeView extends ImageView {

    private float aspectRatio;

    public SimpleDraweeView(Context context) {
        super(context);
    }

    public SimpleDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SimpleDraweeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Loads http(s), file, content, asset (asset:///) and resource (res://package/id) Uris, and file
     * paths; null clears the picture.
     */
    @Override
    public void setImageURI(Uri uri) {
        ImageLoader loader = ImageLoader.getInstance();
        if (uri == null) {
            loader.cancelDisplayTask(this);
            setImageDrawable(null);
            return;
        }
        String scheme = uri.getScheme();
        String target = uri.toString();
        if (scheme == null) {
            target = "file://" + target;
        } else if ("res".equals(scheme)) {
            target = "drawable://" + uri.getLastPathSegment();
        } else if ("asset".equals(scheme)) {
            target = "assets://" + uri.getPath().replaceFirst("^/", "");
        }
        loader.displayImage(target, this);
    }

    /** width / height; 0 for none. */
    public void setAspectRatio(float aspectRatio) {
        this.aspectRatio = aspectRatio;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (aspectRatio > 0) {
            int width = getMeasuredWidth();
            setMeasuredDimension(width, (int) (width / aspectRatio));
        }
    }
}

/*
 * Stand-in for com.facebook.drawee.view.SimpleDraweeView (Fresco). Fresco needs Android native
 * libraries, which a plain JVM run lacks, so this is a plain ImageView of our own that shows
 * "res:" URIs itself.
 */
package com.facebook.drawee.view;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView whose setImageURI also understands res:/ID, showing the drawable with that id.
 */
public class SimpleDraweeView extends ImageView {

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
     * For scheme "res" shows the drawable whose id is the path, e.g. res:/2131165300 (nothing when
     * the path is not a number); other URIs go to ImageView.
     */
    @Override
    public void setImageURI(Uri uri) {
        if (uri != null && "res".equals(uri.getScheme())) {
            String path = uri.getPath() == null ? "" : uri.getPath();
            while (path.startsWith("/")) {
                path = path.substring(1);
            }
            try {
                setImageResource(Integer.parseInt(path));
            } catch (NumberFormatException e) {
                setImageDrawable(null);
            }
        } else {
            super.setImageURI(uri);
        }
    }
}

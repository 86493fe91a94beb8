// Stand-in for Fresco's SimpleDraweeView: an ImageView that fetches nothing.
package com.facebook.drawee.view;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SimpleDraweeView extends ImageView {
    public SimpleDraweeView(Context context) {
        super(context);
    }

    public SimpleDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Nothing is fetched: the view keeps its placeholder. */
    @Override
    public void setImageURI(Uri uri) {
    }
}

/*
 * Wraps one ImageView of an Activity behind chainable setters. id() looks up the view and must
 * come before any other call, because every setter dereferences the stored view. Calling id()
 * again points the same wrapper at another view.
 */
package com.galtenor.student.common;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

public class ImageViewUtil {
    private Activity act;
    private ImageView imageView;

    public ImageViewUtil(Activity act) {
        this.act = act;
    }

    public ImageViewUtil id(int id) {
        // Stores null if the id is not in the Activity's layout, and the setters then throw.
        imageView = (ImageView) act.findViewById(id);
        return this;
    }

    public ImageViewUtil image(int imageId) {
        imageView.setImageResource(imageId);
        return this;
    }

    public ImageViewUtil image(Drawable drawable) {
        imageView.setImageDrawable(drawable);
        return this;
    }

    public ImageViewUtil image(Bitmap bm) {
        imageView.setImageBitmap(bm);
        return this;
    }

    public ImageViewUtil background(int imageId) {
        imageView.setBackgroundResource(imageId);
        return this;
    }

    public ImageViewUtil backgroundColor(int colorId) {
        // setBackgroundColor takes a resolved color value, not a resource id.
        imageView.setBackgroundColor(colorId);
        return this;
    }

    public ImageViewUtil visible() {
        imageView.setVisibility(View.VISIBLE);
        return this;
    }

    public ImageViewUtil clicked(View.OnClickListener listener) {
        imageView.setOnClickListener(listener);
        return this;
    }

}

/*
 * Provides a chainable helper over Android views. A static get call binds a new instance to an
 * activity, a context or a root view, id selects the current view, and each setter acts on that
 * view and returns the same instance. Setters that need a TextView or ImageView do nothing when
 * the current view is of another type or null.
 */
package com.galtenor.student.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 仿AQuery实现链式调用
 */
public class AQuery {

    /**
     * The current view selected by id; every setter reads it, and it stays null until id is called
     * or when a lookup finds nothing.
     */
    private View v;

    /**
     * Set by the constructor; it decides where id(int) searches.
     */
    Type type;

    private static ThreadLocal<AQuery> loaclCtx;

    private static ThreadLocal<AQuery> loaclAct;

    private static ThreadLocal<AQuery> loaclView;

    Context ctx;

    Activity act;

    View rootView;


    enum Type {
        ACTIVITY(0), CONTEXT(1), VIEW(2);

        public int value;

        private Type(int value) {
            this.value = value;
        }
    }

    private AQuery(Context ctx) {
        this.ctx = ctx;
        this.type = Type.CONTEXT;
    }

    private AQuery(Activity act) {
        this.act = act;
        this.type = Type.ACTIVITY;
    }

    private AQuery(View root) {
        this.rootView = root;
        this.type = Type.VIEW;
    }

    /**
     * An instance built from a plain Context has nothing to search, so v keeps whatever view was
     * selected before.
     */
    public AQuery id(int id) {
        switch (type) {
            case ACTIVITY:
                v = act.findViewById(id);
                break;
            case VIEW:
                v = rootView.findViewById(id);
                break;
        }
        return this;
    }

    public AQuery id(View v) {
        this.v = v;
        return this;
    }

    /**
     * Returns the found view, or the earlier selection for a Context-based instance.
     */
    public View findView(int id) {
        id(id);
        return v;
    }

    @SuppressLint("NewApi")
    public AQuery image(int resId) {
        if (v instanceof ImageView) {
            ImageView iv = (ImageView) v;
            // A resource id of 0 clears the image instead of loading a resource.
            if (resId == 0) {
                iv.setImageBitmap(null);
            } else {
                iv.setImageResource(resId);
            }
            // On API 14 and above the view is also switched to a software layer.
            if (Build.VERSION.SDK_INT >= 14) {
                ((ImageView) v).setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
        }
        return this;
    }

    public AQuery image(Bitmap bm) {
        if (v instanceof ImageView) {
            ImageView iv = (ImageView) v;
            iv.setImageBitmap(bm);
        }
        return this;
    }

    public CharSequence getText(){
        if (v instanceof TextView){
            return ((TextView)v).getText();
        }
        // Views that are not TextViews give an empty string rather than null.
        return "";


    }

    /**
     * These visibility calls use v directly, so a view must be selected first.
     */
    public AQuery visible() {
        v.setVisibility(View.VISIBLE);
        return this;
    }

    public AQuery gone() {
        v.setVisibility(View.GONE);
        return this;
    }

    public AQuery invisible() {
        v.setVisibility(View.INVISIBLE);
        return this;
    }

    public AQuery clicked(View.OnClickListener listener) {
        if (v != null) {
            v.setOnClickListener(listener);
        }
        return this;
    }

    public AQuery background(int imageId) {
        if (v != null) {
            // Any id of zero or less clears the background.
            if (imageId <= 0) {
                v.setBackgroundResource(0);
            } else {
                v.setBackgroundResource(imageId);
            }
        }
        return this;
    }

    public AQuery backgroundColor(int color) {
        if (v != null) {
            v.setBackgroundColor(color);
        }
        return this;
    }

    public AQuery text(String text) {
        if (v instanceof TextView) {
            TextView tv = (TextView) v;
            tv.setText(text);
        }
        return this;
    }

    public AQuery textColor(int colorId) {
        if (v instanceof TextView) {
            TextView tv = (TextView) v;
            tv.setTextColor(colorId);
        }
        return this;
    }

    public AQuery clickable(boolean clickable) {
        if (v != null) {
            v.setClickable(clickable);
        }
        return this;
    }

    public View view() {
        return v != null ? v : null;
    }

    /**
     * Each get call returns a fresh instance; no instance is shared between callers.
     */
    public static AQuery get(Activity act) {
        return new AQuery(act);
    }

    public static AQuery get(Context ctx) {
        return new AQuery(ctx);
    }

    public static AQuery get(View root) {
        return new AQuery(root);
    }

}

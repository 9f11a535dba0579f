/*
 * Loading dialog that the user cannot cancel; its image view runs the loading animation at
 * constant speed while the dialog is shown.
 */
package com.galtenor.student.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.galtenor.student.R;

public class DialogLoad extends Dialog{

    private Context mContext;
    private ImageView iv_loading;
    private Animation operatingAnim;

    public static DialogLoad create(Context context) {
        return new DialogLoad(context, R.style.dialog_view_style);
    }

    private DialogLoad(Context context, int theme) {
        super(context, theme);
        this.mContext = context;
        this.setCancelable(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Views and the animation are set up here, which runs on the first show, so show must call
        // super.show before it touches iv_loading.
        View view = LayoutInflater.from(mContext).inflate(R.layout.common_dialog_loading, null);
        this.setContentView(view);

        iv_loading = (ImageView) view.findViewById(R.id.iv_loading);
        operatingAnim = AnimationUtils.loadAnimation(mContext, R.anim.loading);
        LinearInterpolator lin = new LinearInterpolator();
        operatingAnim.setInterpolator(lin);
    }

    @Override
    public void show() {
        if(!this.isShowing()) {
            super.show();
            // Clearing first restarts the animation from the beginning on each show.
            iv_loading.clearAnimation();
            iv_loading.startAnimation(operatingAnim);
        }
    }

    @Override
    public void dismiss() {
        // When the dialog is not showing, the call does nothing, so repeated dismiss calls are
        // no-ops; otherwise the animation is stopped before the window goes away.
        if(this.isShowing()) {
            iv_loading.clearAnimation();
            super.dismiss();
        }
    }
}

/*
 * Creates and shows dialogs through static methods that share one Dialog and one loading
 * ImageView. creatLoadingDialog, creatDialog and creatDialog2 each replace the shared dialog, and
 * show() and dismiss() act on whichever of them ran last. The loading variant starts its animation
 * at a constant rate and shows itself at once. dismiss() stops that animation before closing the
 * dialog. dialogBottom builds its own dialog outside the shared state, so dismiss() never closes
 * it.
 */
package com.galtenor.student.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.galtenor.student.R;

public class DialogView {
    /**
     * Each creat method overwrites this field, so dismiss() only reaches the newest dialog and not
     * one opened earlier.
     */
    private static Dialog dialog = null;
    private static ImageView iv_loading = null;
    /**
     * Set true by show() and set false by dismiss() only when a dialog exists; creatDialog and
     * creatDialog2 leave it unchanged until show() is called.
     */
    public static boolean isShowing = false;

    /**
     * loading样式
     *
     * @param context
     * @param text
     * @param imageView
     * @return
     */
    public static Dialog creatLoadingDialog(Context context, String text,
                                            int imageView) {

        dialog = new Dialog(context, R.style.dialog_view_style);// 这是应用了上面的样式
        View view = LayoutInflater.from(context).inflate(
                R.layout.common_dialog_loading, null);// 加载这个布局
        dialog.setContentView(view);

        iv_loading = (ImageView) view.findViewById(R.id.iv_loading);// 即将设置的ImageView

        // 第一步，这是加载动画，所要转换的垫子
        Animation operatingAnim = AnimationUtils.loadAnimation(context,
                R.anim.loading);
        // 第二步，主要是可以设置加载的节奏吧，也就是速率呀
        LinearInterpolator lin = new LinearInterpolator();
        // A linear interpolator keeps the animation's rate constant through each cycle instead of
        // easing in and out.
        operatingAnim.setInterpolator(lin);

        // Clears any animation still attached from an earlier call before the fresh one starts.
        iv_loading.clearAnimation();
        iv_loading.startAnimation(operatingAnim);
        show();// 这个不用自己设置显示吧，因为这个dialog主要的功能就是这个，必须要显示啊，当然如果不显示，就没啥意义了
        return dialog;// 返回这个dialog，但是，因为这个dialog只是一个loading动画
        // 所以，在这里不会处理什么，只是显示一个动画
        // 如果要设置关闭的话，会在其调用的地方进行设定
    }

    /**
     * Does not show the dialog; the caller must call show() afterwards, which also sets isShowing.
     */
    public static Dialog creatDialog(Context context, View view) {
        dialog = new Dialog(context, R.style.dialog_view_style);
        dialog.setContentView(view);
        return dialog;
    }

    public static Dialog creatDialog2(Context context, View view) {
        dialog = new Dialog(context, R.style.dialog_view_style2);
        dialog.setContentView(view);
        return dialog;
    }

    /**
     * Precondition: one of the creat methods has run; otherwise dialog is null and this throws.
     */
    public static void show() {
        dialog.show();
        isShowing = true;
    }

    /**
     * The null checks let this run before any dialog was created, or twice in a row.
     */
    public static void dismiss() {
        if (iv_loading != null) {
            iv_loading.clearAnimation();
        }

        if (dialog != null) {
            dialog.dismiss();
            isShowing = false;
        }
    }

    public static Dialog dialogBottom(Context context, int layout,
                                      boolean canceled) {
        // A local dialog, so the shared field and dismiss() are untouched; the caller closes it
        // through the returned reference.
        Dialog dialog = new Dialog(context, R.style.dialog_view_style);
        dialog.setContentView(layout);
        dialog.show();
        dialog.setCanceledOnTouchOutside(canceled);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);

        // The cast requires context to be an Activity; any other Context throws
        // ClassCastException.
        WindowManager m = ((Activity) context).getWindowManager();
        Display d = m.getDefaultDisplay(); // 为获取屏幕宽、高

        WindowManager.LayoutParams p = window.getAttributes(); // 获取对话框当前的参数值
        // Only the width changes, so with BOTTOM gravity the dialog spans the screen width along
        // its lower edge.
        p.width = d.getWidth(); // 宽度设置为屏幕宽度
        window.setAttributes(p);

        return dialog;

    }


}

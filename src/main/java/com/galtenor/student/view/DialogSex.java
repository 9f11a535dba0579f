package com.galtenor.student.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galtenor.student.R;
import com.galtenor.student.util.DensityUtil;

/**
 * Sex picker with the two rows 男 (id tv_nan) and 女 (id tv_nv). A tap dismisses the dialog and
 * passes the tapped row to the listener, which tells them apart by id.
 */
public class DialogSex extends Dialog implements View.OnClickListener {
    private View.OnClickListener onClickListener;

    public static DialogSex create(Context context) {
        return new DialogSex(context, R.style.dialog_view);
    }

    private DialogSex(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context ctx = getContext();
        LinearLayout root = new LinearLayout(ctx);
        root.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(0xFFFFFFFF);
        bg.setCornerRadius(DensityUtil.dip2px(ctx, 6));
        root.setBackground(bg);
        root.addView(row(R.id.tv_nan, "男"));
        View line = new View(ctx);
        line.setBackgroundColor(0xFFE5E5E5);
        root.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        root.addView(row(R.id.tv_nv, "女"));
        setContentView(root, new ViewGroup.LayoutParams(DensityUtil.dip2px(ctx, 260), ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private TextView row(int id, String text) {
        TextView tv = new TextView(getContext());
        tv.setId(id);
        tv.setText(text);
        tv.setTextSize(16);
        tv.setTextColor(0xFF333333);
        tv.setGravity(Gravity.CENTER);
        tv.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(getContext(), 50)));
        tv.setOnClickListener(this);
        return tv;
    }

    @Override
    public void onClick(View v) {
        dismiss();
        if (onClickListener != null) {
            onClickListener.onClick(v);
        }
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }
}

/*
 * Chains setters on one TextView of an Activity. id() finds the view and must run first, because
 * all setters except text(String) dereference the stored view without a check. getTextView exposes
 * the current target, which is null before id().
 */
package com.galtenor.student.common;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

public class TextViewUtil {
    private Activity act;
    private TextView textView;

    public TextViewUtil(Activity act) {
        this.act = act;
    }

    public TextViewUtil id(int id) {
        textView = (TextView) act.findViewById(id);
        return this;
    }
    public TextView getTextView(){
    	return textView;
    }

    public TextViewUtil backgroup(int imageId) {
        textView.setBackgroundResource(imageId);
        return this;
    }

    public TextViewUtil text(String text) {
    	
       // Only this setter tolerates a missing view: it skips the update when id() found nothing or
       // was never called.
       if(textView!=null){
    	   textView.setText(text);
       }
        return this;
    }
    public TextViewUtil text(int resid) {
        textView.setText(resid);
        return this;
    }

    public TextViewUtil textColor(int colorId) {
        // setTextColor expects a resolved color value, not a resource id.
        textView.setTextColor(colorId);
        return this;
    }

    public TextViewUtil visible() {
        textView.setVisibility(View.VISIBLE);
        return this;
    }

    public TextViewUtil gone() {
        textView.setVisibility(View.GONE);
        return this;
    }

    public TextViewUtil clicked(View.OnClickListener listener) {
        textView.setOnClickListener(listener);
        return this;
    }

}

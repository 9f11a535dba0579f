/*
 * Centered popup that reports the outcome of a tip payment. The constructor stores the payee name,
 * the amount and a result code. show then writes the message for that code and displays the
 * window, and the confirm button dismisses it.
 */
package com.galtenor.student.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.galtenor.student.R;

public class PopwinPayResult extends PopwinAbstrat2 implements View.OnClickListener{

    private TextView tv_title,tv_confirm;

    private Context context;
    private String name,cost;
    private int code;



    public PopwinPayResult(Context c,String name,String cost,int code) {
        super(c);
        context = c;
        this.name = name;
        this.code = code;
        this.cost = cost;
    }

    @Override
    public View getView() {
        // show relies on tv_title and tv_confirm, and they are only bound here.
        View view = mInflater.inflate(R.layout.dialog_pay_result, null);
        tv_title = (TextView)view.findViewById(R.id.tv_title);
        tv_confirm = (TextView)view.findViewById(R.id.tv_confirm);
        return view;
    }

    @Override
    public void show() {

        // Code 0 means success, -1 an error and -2 a cancellation. Any other code keeps the
        // layout's default title text.
        if(code == 0){
            // The amount is quoted only when it is non-empty, e.g. cost "5" appends 5元！ after the
            // name.
            if(cost != null && !cost.equals("")) {
                tv_title.setText("您已成功打赏 "+name+" "+cost+"元！");
            }else{
                tv_title.setText("您已成功打赏 "+name);
            }
        }else if(code == -1){
            tv_title.setText("打赏出错了");
        }else if(code == -2){
            tv_title.setText("打赏取消了");
        }

        tv_confirm.setOnClickListener(this);

        // The guard stops a second call from re-showing an open window, but the text is still
        // updated.
        if (!isShowing()) {
            super.show(Gravity.CENTER);
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.tv_confirm:
                dismiss();
                break;
            default:
                break;
        }

    }


}

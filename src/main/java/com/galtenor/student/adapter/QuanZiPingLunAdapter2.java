/*
 * Lists MemberComment entries like the other comment adapter, but each row carries a reply button
 * instead of a delete icon. Tapping reply opens a bottom dialog with a text box and raises the
 * soft keyboard shortly after. Submitting posts a JSON reply through HttpUtil. When the server
 * reports success, the dialog closes, the listener's huifu receives the position and row, and the
 * input is cleared. The dialog field is shared by all rows and holds the most recently opened
 * reply dialog.
 */
package com.galtenor.student.adapter;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.galtenor.student.R;
import com.galtenor.student.common.DialogView;
import com.galtenor.student.common.UserInfo;
import com.galtenor.student.entity.Member;
import com.galtenor.student.entity.MemberComment;
import com.galtenor.student.entity.TaskResult;
import com.galtenor.student.network.DialogTaskHttpCallback;
import com.galtenor.student.network.HttpUtil;
import com.galtenor.student.network.TaskHttpCallBack;
import com.galtenor.student.util.DateTool;
import com.galtenor.student.util.ImageLoaderUtil;
import com.galtenor.student.view.MyTextView;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 这是为圈子点赞和评论设置的适配器,参数适合用于圈子这块。
 */
public class QuanZiPingLunAdapter2 extends BaseAdapter {

    protected List<MemberComment> list;
    protected LayoutInflater mInflater;
    protected Context context;
    /**
     * Replaced on each reply tap. The success callback dismisses whatever dialog this field holds
     * when the response arrives.
     */
    private Dialog dialog;
    private IAdapterOnClickListener iAdapterOnClickListener;

    public QuanZiPingLunAdapter2(Context context, List<MemberComment> list) {
        this.context = context;
        this.list = list;
        mInflater = LayoutInflater.from(context);
    }

    public int getCount() {
        // A null list is treated as empty.
        return list == null ? 0 : list.size();
    }

    public Object getItem(int position) {
        return list.get(position);
    }

    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    public View getView(final int position, View convertView,
            final ViewGroup parent) {
        ViewHolder vh;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_quanzi_pinglun, null);
            vh = new ViewHolder();

            vh.zan_nick = (TextView) convertView.findViewById(R.id.zan_nick);
            vh.zan_tiem = (TextView) convertView.findViewById(R.id.zan_tiem);
            vh.comment_content = (TextView) convertView
                    .findViewById(R.id.comment_content);
            vh.reply_content = (MyTextView) convertView
                    .findViewById(R.id.reply_content);
            vh.zan_head = (ImageView) convertView.findViewById(R.id.zan_head);
            vh.zan_huifu = (TextView) convertView.findViewById(R.id.zan_huifu);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        // Final copies of the row and its comment, so the nested listeners and the network
        // callback can use them after getView returns.
        final View conView = convertView;
        final MemberComment data = (MemberComment) getItem(position);
        Member belongMember = data.belongMember;
        Member comentMember = data.commentMember;

        vh.zan_nick.setText(comentMember.nick);
        String dateToString = DateTool.dateToString(DateTool
                .StringToDate(data.createTime, "yyyy-MM-dd HH:mm:ss"),
                "MM-dd HH:mm");

        vh.zan_tiem.setText(dateToString);
        // 评论功能
        int commentType = data.commentType;
        // 0 shows plain content, and 1 shows a reply addressed to belongMember's nick. Any other
        // value leaves the visibility from the recycled row.
        if (commentType == 0) {
            vh.reply_content.setVisibility(View.GONE);
            vh.comment_content.setVisibility(View.VISIBLE);
            vh.comment_content.setText(data.content);

        } else if (1 == commentType) {
            vh.comment_content.setVisibility(View.GONE);
            vh.reply_content.setVisibility(View.VISIBLE);
            vh.reply_content.setHuiFu(belongMember.nick, data.content);// 被回复人的昵称
            // ,和回复话语

        }

        ImageLoaderUtil.displaySrcImageView(vh.zan_head, comentMember.head,
                R.drawable.icon_def_head); // 头象
        // A fresh listener is set on every bind, so a recycled row's button always refers to its
        // current position and data.
        vh.zan_huifu.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each tap builds a new dialog from dialog_kecheng_huifu.
                dialog = DialogView.dialogBottom(context,
                        R.layout.dialog_kecheng_huifu, true);
                final EditText et_huifu = (EditText) dialog
                        .findViewById(R.id.et_huifu);// 回复内容
                dialog.setCanceledOnTouchOutside(true);

                // The keyboard request is posted to run 100 ms later instead of being made right
                // away.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        InputMethodManager inputManager = (InputMethodManager) et_huifu
                                .getContext().getSystemService(
                                        Context.INPUT_METHOD_SERVICE);
                        inputManager.showSoftInput(et_huifu, 0);
                    }

                }, 100);

                TextView tv_huifu = (TextView) dialog
                        .findViewById(R.id.tv_huifu);// 回复大的按钮
                tv_huifu.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        try {
                            // The text is sent as typed; an empty entry is not rejected here.
                            String huifu = et_huifu.getText().toString();
                            JSONObject obj = new JSONObject();
                            // commentType 1 marks a reply and belongType is fixed at 1.
                            // memberCommentId carries the logged-in user's member id,
                            // belongMemberId carries this comment's memberCommentId, and
                            // oneCommentId carries the id of the comment being answered.
                            obj.put("commentType", 1);
                            obj.put("memberCommentId", UserInfo.getUserInfo()
                                    .getMemberId());
                            obj.put("belongMemberId", data.memberCommentId);
                            obj.put("content", huifu);
                            obj.put("belongId", data.belongId);
                            obj.put("belongType", 1);
                            obj.put("oneCommentId", data.commentId);// 有的时候回复别人回复记录.
                            // The response is parsed into TaskResult<Map<String, Object>> through
                            // a Gson TypeToken. The callback is built with showDialog() on
                            // DialogTaskHttpCallback.
                            HttpUtil.postTaskJson(
                                    4,
                                    "http://www.fitapp.example/app/restful/news/memberComment",
                                    obj,
                                    new TypeToken<TaskResult<Map<String, Object>>>() {
                                    }.getType(),
                                    new DialogTaskHttpCallback.Build<Map<String, Object>>(
                                            context).showDialog()
                                            .callback(
                                                    new TaskHttpCallBack<Map<String, Object>>() {

                                                        @Override
                                                        public void success(
                                                                int tag,
                                                                TaskResult<Map<String, Object>> json) {
                                                            // Only a success result closes the dialog, notifies
                                                            // the listener and clears the input. Otherwise this
                                                            // callback does nothing, and the dialog and its text
                                                            // stay.
                                                            if (json.isSuccess()) {
                                                                dialog.dismiss();
                                                                // 接口回调.
                                                                iAdapterOnClickListener
                                                                        .huifu(position,
                                                                                conView,
                                                                                parent);
                                                                et_huifu.setText("");// 上传成功后清空输入框
                                                            }
                                                        }

                                                    }).build());
                        } catch (Exception e) {
                            // A failure to build the JSON or start the request is only printed,
                            // and the dialog stays open.
                            e.printStackTrace();
                        }
                    }
                });

            }
        });

        return convertView;
    }

    /**
     * Child views looked up once per inflated row and kept as its tag.
     */
    class ViewHolder {
        ImageView zan_head;
        TextView zan_nick, zan_huifu, comment_content, zan_tiem;
        MyTextView reply_content;
    }

    public void setIAdapterOnClickListener(
            IAdapterOnClickListener iAdapterOnClickListener) {
        this.iAdapterOnClickListener = iAdapterOnClickListener;
    }

    /**
     * huifu is called only after the server accepts a reply.
     */
    public interface IAdapterOnClickListener {
        public void huifu(int position, View convertView, ViewGroup parent);
    }

}

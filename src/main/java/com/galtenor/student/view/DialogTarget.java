/*
 * Lets the user pick up to three training targets from tags laid out in a FlowLayout, then saves
 * the choice to the server. setup uses mFlowLayout, which is only set in onCreate, so it must be
 * called after the dialog has been created. It builds one TextView per entity and preselects those
 * named in a comma-separated string. Selection is kept in two places that must agree: arraySelect
 * holds indices into datas, and each tag view's Boolean tag holds its state. The confirm button
 * posts the selected target ids; on a successful response the dialog closes and Callback receives
 * the entities and their names joined by commas.
 */
package com.galtenor.student.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.galtenor.student.R;
import com.galtenor.student.common.UserInfo;
import com.galtenor.student.entity.Member;
import com.galtenor.student.entity.TargetEntity;
import com.galtenor.student.entity.TaskResult;
import com.galtenor.student.network.DialogTaskHttpCallback;
import com.galtenor.student.network.HttpUtil;
import com.galtenor.student.network.TaskHttpCallBack;
import com.galtenor.student.util.DensityUtil;
import com.galtenor.student.util.ToastTool;
import com.galtenor.widget.flowlayout.FlowLayout;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONObject;

public class DialogTarget extends Dialog implements View.OnClickListener {

    /**
     * Parallel to datas: the view at index i shows datas.get(i).
     */
    private ArrayList<TextView> arrayAllTv;//所有tv
    /**
     * Indices into datas of the selected tags; onClickView keeps it at three or fewer, and order
     * is only fixed when it is sorted.
     */
    private ArrayList<Integer> arraySelect = new ArrayList<Integer>(3);//临时选择存储
    private ArrayList<TargetEntity> datas;
    /**
     * The same list instance is cleared and refilled on each success, so a callback that keeps the
     * reference sees it change.
     */
    private ArrayList<TargetEntity> datasSelect = new ArrayList<TargetEntity>(3);

    private FlowLayout mFlowLayout;

    private Context mContext;
    private View.OnClickListener onClickListener;


    private Callback mCallback;

    public interface Callback {
        /**
         * 修改成功
         *
         * @param entitys 已选择的目标
         * @param tarName 目标名称,逗号分隔
         */
        void onSuccess(ArrayList<TargetEntity> entitys, String tarName);
    }


    public void setCallback(Callback callback) {
        this.mCallback = callback;
    }


    /**
     * Private; instances come from create, which applies the dialog style.
     */
    private DialogTarget(Context context, int theme) {
        super(context, theme);
        this.mContext = context;
    }

    public static DialogTarget create(Context context) {
        return new DialogTarget(context, R.style.dialog_view_style);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_train_goal);
        setCanceledOnTouchOutside(true);

        findViewById(R.id.goal_ok).setOnClickListener(this);
        findViewById(R.id.goal_finish).setOnClickListener(this);

        mFlowLayout = (FlowLayout) findViewById(R.id.goal_flow_key);
    }


    public DialogTarget showDialog() {
        if (!isShowing()) {
            show();
        }
        return this;
    }

    public DialogTarget dismissDailog() {
        if (isShowing()) {
            dismiss();
        }
        return this;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // goal_ok starts the save and closes only on success; goal_finish only closes.
            case R.id.goal_ok:
                if (onClickListener != null)
                    onClickListener.onClick(v);
                updateCoach();
                break;
            case R.id.goal_finish:
                if (onClickListener != null)
                    onClickListener.onClick(v);
                dismissDailog();
                break;
            default:
                break;
        }
    }

    /**
     * 设置数据
     *
     * @param datas2    所有关键字
     * @param srcTarget 默认已选择关键字 逗号分隔
     */
    public void setup(ArrayList<TargetEntity> datas2, String srcTarget) {

        // Null or empty input returns early and leaves the existing tags and selection unchanged.
        if (datas2 == null || datas2.isEmpty() || srcTarget == null)
            return;

        this.datas = datas2;
        arraySelect.clear();
        mFlowLayout.removeAllViews();
        arrayAllTv = new ArrayList<TextView>(datas2.size());

        // Names must match exactly; "A, B" splits into "A" and " B", and " B" does not match a
        // target named "B".
        String[] srcTargets = srcTarget.split(",");

        int i = 0;
        // Each index of datas2 is added at most once, when any of the given names equals its name,
        // so two entries with the same name are both preselected.
        while (srcTargets.length > 0 && i < datas2.size()) {

            for (String string : srcTargets) {
                if (string.equals(datas2.get(i).targetName)) {
                    arraySelect.add(i);
                    break;
                }
            }
            i++;
        }


        FlowLayout.LayoutParams params = new FlowLayout.LayoutParams(FlowLayout.LayoutParams.WRAP_CONTENT, FlowLayout.LayoutParams.WRAP_CONTENT);
        // Margins are converted from 5dp, while setPadding below takes raw pixels.
        params.setMargins(DensityUtil.dip2px(mContext, 5), DensityUtil.dip2px(mContext, 5), DensityUtil.dip2px(mContext, 5), DensityUtil.dip2px(mContext, 5));
        for (i = 0; i < datas2.size(); i++) {
            TargetEntity item = datas2.get(i);
            final TextView tv = new TextView(mContext);
            tv.setBackground(mContext.getResources().getDrawable(R.drawable.shape_uncheck));
            tv.setTextColor(mContext.getResources().getColor(R.color.font_dark_grey));
            tv.setPadding(55, 15, 55, 15);
            tv.setText(item.targetName);
            tv.setTextSize(12);
            // The loop variable changes, so each listener captures its own final copy of the
            // index.
            final int index = i;
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClickView(tv, index);
                }
            });
            arrayAllTv.add(tv);
            mFlowLayout.addView(tv, params);
        }

        // 默认选择的课程标签
        for (Integer posi : arraySelect) {
            // Runs after every view exists, so each stored index has a matching view in
            // arrayAllTv.
            tvSelect(arrayAllTv.get(posi), true);
        }
    }

    private void onClickView(TextView tv, int position) {


        // A null tag means the view has never been selected.
        if (tv.getTag() != null && (Boolean) tv.getTag()) {
            tvSelect(tv, false);
            // The cast calls remove(Object), which removes the value; remove(int) would remove by
            // index. With [2, 5] and position 5 the result is [2].
            arraySelect.remove((Integer) position);
        } else {

            // When three are already chosen, the highest index is dropped. Selected [7, 1, 4], tap
            // 2: sorted [1, 4, 7], 7 is deselected, giving [1, 4], then 2 is added, giving [1, 4,
            // 2].
            if (arraySelect.size() == 3) {
                Collections.sort(arraySelect);
                tvSelect(arrayAllTv.get(arraySelect.get(2)), false);
                arraySelect.remove(2);
                tvSelect(tv, true);
                arraySelect.add(position);
            } else {
                tvSelect(tv, true);
                arraySelect.add(position);
            }
        }
    }

    /**
     * The Boolean tag written here is the selection state that onClickView reads.
     */
    private void tvSelect(TextView tv, boolean select) {
        if (select) {
            tv.setTag(true);
            tv.setTextColor(mContext.getResources().getColor(R.color.white));
            tv.setBackground(mContext.getResources().getDrawable(R.drawable.shape_checked));
        } else {
            tv.setTag(false);
            tv.setBackground(mContext.getResources().getDrawable(R.drawable.shape_uncheck));
            tv.setTextColor(mContext.getResources().getColor(R.color.font_dark_grey));
        }
    }

    /**
     * 用户修改目标
     */
    private void updateCoach() {
        try {
            // An empty selection only shows a toast and sends no request.
            if (arraySelect.isEmpty()) {
                ToastTool.showShortMsg(mContext, "请选择训练目标");
            } else {
                // Sorting sends ids in list order; indices [4, 1] send datas[1] first, then
                // datas[4].
                Collections.sort(arraySelect);
                JSONObject obj_ok = new JSONObject();
                StringBuilder tgtIds = new StringBuilder();
                final StringBuilder tgtNames = new StringBuilder();
                // A snapshot taken at send time, so the success callback reports what was sent
                // even if the user changes the tags while the request is pending.
                final ArrayList<TargetEntity> sentEntities = new ArrayList<TargetEntity>(arraySelect.size());
                for (Integer position : arraySelect) {
                    TargetEntity itEntity = datas.get(position);
                    sentEntities.add(itEntity);
                    tgtIds.append(itEntity.targetId).append(",");
                    tgtNames.append(itEntity.targetName).append(",");
                }
                obj_ok.put("memberId", UserInfo.getUserInfo().getMemberId());
                // The selection is non-empty, so there is at least one trailing comma to cut: ids
                // 3 and 8 give "3,8," and then "3,8".
                obj_ok.put("target", tgtIds.substring(0, tgtIds.length() - 1));

                // The response is parsed through the Gson TypeToken as TaskResult<Member>.
                HttpUtil.postTaskJson(4, "http://fitness-app.example/app/restful/member/manageMember", obj_ok,
                        new TypeToken<TaskResult<Member>>() {
                        }.getType(),
                        new DialogTaskHttpCallback.Build<Member>(mContext).callback(new TaskHttpCallBack<Member>() {
                            @Override
                            public void success(int tag, TaskResult<Member> json) {
                                // A response that is not successful leaves the dialog open, and
                                // this code does nothing with it.
                                if (json.isSuccess()) {
                                    dismissDailog();
                                    if (mCallback != null) {
                                        datasSelect.clear();
                                        // The list is filled from the entities captured when the
                                        // request was sent, like tgtNames.
                                        datasSelect.addAll(sentEntities);
                                        mCallback.onSuccess(datasSelect, tgtNames.substring(0, tgtNames.length() - 1));
                                    }

                                }
                            }

                        }).build()
                );
            }

        } catch (Exception e) {
            // Failures such as JSONException from put are printed and swallowed, so no request is
            // sent and the dialog stays open.
            e.printStackTrace();
        }
    }


}

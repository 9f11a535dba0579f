/*
 * Centered popup listing a task's subtasks, rebuilt from the list given at construction each time
 * show runs. getView inflates the layout and caches its views, and show then fills them: an entry
 * with leaf 0 sets the medal and title, and every other entry becomes a 45dp row. Rows whose flag
 * is 0 dismiss the popup and start the task through TaskUtil when tapped; the others show a
 * completed icon.
 */
package com.galtenor.student.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galtenor.student.R;
import com.galtenor.student.entity.TaskEntity;
import com.galtenor.student.util.DateTool;
import com.galtenor.student.util.ImageLoaderUtil;
import com.galtenor.student.util.TaskUtil;

import java.util.ArrayList;

public class PopwinSubTask extends PopwinAbstrat2 implements View.OnClickListener, PopupWindow.OnDismissListener {

	private ImageView iv_medal;
	private TextView text_close;
	private LinearLayout llayout_subs;
	private ArrayList<TaskEntity> subList;
	private Context context;
	private TextView text_task_title;

	public PopwinSubTask(Context c, ArrayList<TaskEntity> subTasks) {
		super(c);
		this.context = c;
		this.subList = subTasks;

		this.setOnDismissListener(this);
	}

	@Override
	public View getView() {
		View inflateView = mInflater.inflate(R.layout.dialog_task_show_list,
				null);

		text_close = (TextView) inflateView.findViewById(R.id.text_close);
		iv_medal = (ImageView) inflateView.findViewById(R.id.iv_medal);
		text_task_title = (TextView) inflateView.findViewById(R.id.text_task_name);
		llayout_subs = (LinearLayout) inflateView.findViewById(R.id.llayout_subs);
		text_close.setOnClickListener(this);
		return inflateView;
	}

	@Override
	public void onClick(View v) {

		if (isShowing()) {
			dismiss();
		}

		switch (v.getId()) {

		}
	}

	@Override
	public void show() {

		// Height of every row: 45dp converted to pixels for this screen.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, (int) DateTool.dp2px(
						context.getResources(), 45));

		if (subList != null && subList.size() != 0) {

			// Cleared first so a repeated show does not stack rows on top of the earlier ones.
			// With a null or empty list, the old rows stay and the popup still opens.
			llayout_subs.removeAllViews();
			for (int i = 0; i < subList.size(); i++) {

				// leaf 0 fills the header instead of adding a row; if several entries have it, the
				// last one's icon and title remain.
				if (subList.get(i).leaf == 0) {
					ImageLoaderUtil.displaySrcImageView(iv_medal, subList.get(i).toico,R.drawable.img_medal);
					text_task_title.setText(subList.get(i).tosubject);
					
				} else {
					View view = mInflater.inflate(R.layout.view_subtask, null);
					TextView text_sub_title = (TextView) view
							.findViewById(R.id.text_subtask_title);
					text_sub_title.setText(subList.get(i).tosubject);
					ImageView iv_sub_state = (ImageView) view
							.findViewById(R.id.iv_text_subtask_img);
					View view_line = view.findViewById(R.id.view_line);
					// The divider is hidden only for the entry at the list's final index, e.g.
					// with 3 entries only i == 2 loses it.
					if (i == subList.size() - 1)
						view_line.setVisibility(View.GONE);

					if (subList.get(i).flag == 0) {
						// 直接点击做任务
						final int fi = i;
						iv_sub_state.setImageResource(R.drawable.img_task_do);
						view.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								dismiss();
								TaskUtil.doTask(context, subList.get(fi).android);
							
							}
						});

					} else {
						// 已完成提示图标
						iv_sub_state.setImageResource(R.drawable.img_subtask_complete);
					}

					view.setLayoutParams(params);
					llayout_subs.addView(view);
				}

			}
		}

		if (!isShowing()) {
			super.show(Gravity.CENTER);
		}

	}

	@Override
	public void onDismiss() {

		if (isShowing()) {
			dismiss();
		}

	}

}

package com.galtenor.student;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.galtenor.student.base.BaseFragmentActivity;
import com.galtenor.student.entity.PushEvent;
import com.galtenor.student.find.FindFragmentNew;
import com.galtenor.student.find.article.ArticleListActivity;
import com.galtenor.student.find.article.ArticleXiangQingActivity2;
import com.galtenor.student.home.CourseDetailNewActivity;
import com.galtenor.student.home.TabTrainFragmentV2;
import com.galtenor.student.me.UserCenterNewFragment;
import com.galtenor.student.msg.MessageFragment;
import com.galtenor.student.util.su.LoginUtils;

import de.greenrobot.event.EventBus;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.util.List;

/**
 * 主界面: the tabs Train, Find, Messages and Me.
 */
public class MainActivity extends BaseFragmentActivity implements View.OnClickListener {

	public static final int TAB_TRAIN = 0, TAB_FIND = 1, TAB_MSG = 2, TAB_ME = 3;

	private static final int[] TAB_IDS = { R.id.tab_train, R.id.tab_find, R.id.tab_msg, R.id.tab_me };

	private final Fragment[] fragments = new Fragment[TAB_IDS.length];

	private int current = -1;

	private TextView tvMsgCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		for (int id : TAB_IDS) {
			findViewById(id).setOnClickListener(this);
		}
		tvMsgCount = (TextView) findViewById(R.id.tv_msg_count);
		EventBus.getDefault().register(this);
		LoginUtils.getInstance().registerReceiver(this);
		LoginUtils.initImLib(this);
		selectTab(TAB_TRAIN);
		refreshMsgCount();
		openPush(getIntent().getBundleExtra("json_value"));
	}

	/** Opens what a push notification points at: an article, a topic or a course. */
	private void openPush(Bundle bundle) {
		if (bundle == null) {
			return;
		}
		Intent intent = null;
		if (bundle.containsKey("articleId")) {
			intent = new Intent(this, ArticleXiangQingActivity2.class);
		} else if (bundle.containsKey("type")) {
			intent = new Intent(this, ArticleListActivity.class);
		} else if (bundle.containsKey("courseId")) {
			intent = new Intent(this, CourseDetailNewActivity.class);
		}
		if (intent != null) {
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}

	@Override
	public void onClick(View v) {
		for (int i = 0; i < TAB_IDS.length; i++) {
			if (TAB_IDS[i] == v.getId()) {
				selectTab(i);
			}
		}
	}

	public void selectTab(int index) {
		if (index == current) {
			return;
		}
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		if (current >= 0) {
			ft.hide(fragments[current]);
		}
		if (fragments[index] == null) {
			fragments[index] = createTab(index);
			ft.add(R.id.main_content, fragments[index]);
		} else {
			ft.show(fragments[index]);
		}
		ft.commitAllowingStateLoss();
		for (int i = 0; i < TAB_IDS.length; i++) {
			findViewById(TAB_IDS[i]).setSelected(i == index);
		}
		current = index;
	}

	private Fragment createTab(int index) {
		switch (index) {
		case TAB_TRAIN:
			return new TabTrainFragmentV2();
		case TAB_FIND:
			return new FindFragmentNew();
		case TAB_MSG:
			return new MessageFragment();
		default:
			return new UserCenterNewFragment();
		}
	}

	/** Shows the number of unread chat messages on the Messages tab. */
	private void refreshMsgCount() {
		int count = 0;
		List<Conversation> list = RongIMClient.getInstance().getConversationList();
		if (list != null) {
			for (Conversation c : list) {
				count += c.getUnreadMessageCount();
			}
		}
		tvMsgCount.setText(String.valueOf(count));
		tvMsgCount.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
	}

	public void onEventMainThread(PushEvent event) {
		if ("find".equals(event.getMsg())) {
			selectTab(TAB_FIND);
		} else if ("msg".equals(event.getMsg())) {
			refreshMsgCount();
		}
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		LoginUtils.getInstance().unRegisterReceiver(this);
		super.onDestroy();
	}
}

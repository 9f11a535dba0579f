/*
 * Hosts two comment-list fragments under a two-tab header and swaps the shown one into the
 * fragment_tab container when a tab is clicked. Both fragment instances are created once in
 * initView and reused on every switch, and selectTab styles the tabs to match the shown position.
 */
package com.galtenor.student.msg;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galtenor.student.R;
import com.galtenor.student.base.BaseFragmentActivity;

public class CommentListActivity extends BaseFragmentActivity implements View.OnClickListener {
	private int colorWhite;
	private int colorHalfWhite;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pinglun);
		// Resolved once so selectTab can apply the colors on every switch without a resource
		// lookup.
		colorWhite = getResources().getColor(R.color.white);
		colorHalfWhite = getResources().getColor(R.color.half_transparent_white);
		initView();
	}

	/**
	 * The same index in tabs, imageTabs and fragments refers to the same tab.
	 */
	private TextView[] tabs = new TextView[2];
	private ImageView[] imageTabs = new ImageView[2];
	private Fragment[] fragments;

	private void initView() {
		imageTabs[0] = (ImageView) findViewById(R.id.tab1b);
		imageTabs[1] = (ImageView) findViewById(R.id.tab2b);
		findViewById(R.id.image_back).setOnClickListener(this);
		fragments = new Fragment[] { new MessagCommentFragment(), new MyMessagCommentFragment() };
		tabs[0] = (TextView) findViewById(R.id.tab1);
		tabs[0].setOnClickListener(this);
		tabs[1] = (TextView) findViewById(R.id.tab2);
		tabs[1].setOnClickListener(this);
		tabs[0].setSelected(true);
		setShowFragment(0);
	}

	@SuppressLint("NewApi")
	protected void setShowFragment(int position) {
		selectTab(position);
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		// replace removes whatever fragment the container held, so only one of the two is attached
		// at a time.
		transaction.replace(R.id.fragment_tab, fragments[position]);
		transaction.commit();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_back:
			finish();
			break;

		case R.id.tab1:
			setShowFragment(0);
			break;
		case R.id.tab2:
			setShowFragment(1);
			break;
		default:
			break;
		}
	}

	/**
	 * For position 1, imageTabs[1] is visible and tabs[1] is white, while imageTabs[0] is gone and
	 * tabs[0] is half-transparent white.
	 */
	private void selectTab(int position) {
		int j = tabs.length;
		for (int i = 0; i < j; i++) {
			if (i == position) {
				imageTabs[i].setVisibility(View.VISIBLE);
				tabs[i].setTextColor(colorWhite);
			} else {
				imageTabs[i].setVisibility(View.GONE);
				tabs[i].setTextColor(colorHalfWhite);
			}
		}
	}
}

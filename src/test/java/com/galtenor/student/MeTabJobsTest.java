package com.galtenor.student;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.galtenor.student.dongtai.DynamicActivity;
import com.galtenor.student.dongtai.ImageViewPageActivity;
import com.galtenor.student.home.PeopleInfoActivity;
import com.galtenor.student.me.BrowserActivity;
import com.galtenor.student.me.CollectionActivity;
import com.galtenor.student.me.MyInfoActivity;
import com.galtenor.student.me.SettingActivity;
import com.galtenor.student.me.TaskActivity;
import com.galtenor.student.me.UserCenterNewFragment;

import org.junit.Test;

/** Jobs 9–16 and 18: the Me tab and the screens it opens. */
public class MeTabJobsTest extends AppTestBase {

	/** Logs in as the seeded member 10001 and opens the Me tab; returns the main screen once it shows the member. */
	private MainActivity meTab() throws Exception {
		MainActivity main = loginAs("13800000001", "123456");
		main.findViewById(R.id.tab_me).performClick();
		waitFor(() -> "林小雨".equals(text(main, R.id.text_info_name)));
		return main;
	}

	/** A view of the Me tab (the Train tab has views of the same ids). */
	private static View me(MainActivity main, int id) {
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f instanceof UserCenterNewFragment && f.getView() != null) {
				return f.getView().findViewById(id);
			}
		}
		return null;
	}

	private static String text(MainActivity main, int id) {
		View view = me(main, id);
		return view == null ? "" : ((TextView) view).getText().toString();
	}

	private static Intent click(MainActivity main, int id) {
		me(main, id).performClick();
		return shadowOf(main).getNextStartedActivity();
	}

	@Test
	public void mePageShowsMemberAndOpensEachRow() throws Exception {
		MainActivity main = meTab();
		waitFor(() -> "3".equals(text(main, R.id.text_task_count))); // daily tasks not done today
		assertEquals(View.VISIBLE, me(main, R.id.text_task_count).getVisibility());
		assertEquals("每天进步一点点", text(main, R.id.text_info_signature));
		assertEquals("1", text(main, R.id.text_coach));
		assertEquals("1", text(main, R.id.text_follow));
		assertEquals("1", text(main, R.id.text_fans));
		assertEquals("120", text(main, R.id.text_shop_coin));

		Intent head = click(main, R.id.civ_coach_head);
		assertEquals(ImageViewPageActivity.class.getName(), head.getComponent().getClassName());
		assertTrue(head.getStringExtra("datas").contains("imageUrl"));
		assertEquals(MyInfoActivity.class.getName(), click(main, R.id.llayout_edit).getComponent().getClassName());
		assertEquals("0", click(main, R.id.llayout_coach).getStringExtra("type"));
		assertEquals("1", click(main, R.id.llayout_follow).getStringExtra("type"));
		Intent fans = click(main, R.id.llayout_fans);
		assertEquals(CollectionActivity.class.getName(), fans.getComponent().getClassName());
		assertEquals("2", fans.getStringExtra("type"));
		Intent own = click(main, R.id.rlayout_own_page);
		assertEquals(DynamicActivity.class.getName(), own.getComponent().getClassName());
		assertEquals("10001", own.getStringExtra("memberId"));
		assertEquals(TaskActivity.class.getName(), click(main, R.id.rlayout_mission).getComponent().getClassName());
		Intent body = click(main, R.id.rlayout_body);
		assertEquals(PeopleInfoActivity.class.getName(), body.getComponent().getClassName());
		assertEquals(1, body.getIntExtra("edit", 0));
		assertEquals(BrowserActivity.class.getName(), click(main, R.id.rlayout_shop).getComponent().getClassName());
		assertEquals(SettingActivity.class.getName(), click(main, R.id.rlayout_setting).getComponent().getClassName());
	}
}

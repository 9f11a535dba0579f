/*
 * Fills the shared UserInfo from a Member and saves it twice through UserInfoServiceImpl. It then
 * reads the user back by memberId and checks the raw table: one row, with no otherHead or sIns
 * columns.
 */
package com.galtenor.student;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.database.Cursor;

import com.galtenor.student.common.UserInfo;
import com.galtenor.student.entity.Member;
import com.galtenor.student.util.db.core.DBMgr;
import com.galtenor.student.util.db.service.UserInfoServiceImpl;

import org.junit.Test;

/** The logged-in user in the local database (util.db), which the offline start reads back. */
public class UserInfoStoreTest extends AppTestBase {

	@Test
	public void storedUserLoadsBackOnceAndTransientFieldsStayOut() {
		Member member = new Member();
		member.memberId = "20001";
		member.nick = "Ada";
		member.sex = 1;
		UserInfo user = UserInfo.getUserInfo();
		user.dealUser(member);
		user.setIsBody(1);
		user.setOtherHead("http://img.example/other.png");
		UserInfoServiceImpl.create().insert(user);
		// With _id cleared, the second insert looks like a new record, so the single-row check
		// expects rows keyed by memberId, not duplicated.
		user._id = null;
		UserInfoServiceImpl.create().insert(user);

		UserInfo loaded = UserInfoServiceImpl.create().load("20001");
		assertEquals("Ada", loaded.getNick());
		// The Member's int sex 1 comes back from getSex as the string "1".
		assertEquals("1", loaded.getSex());
		assertEquals(1, loaded.getIsBody());
		Cursor rows = DBMgr.get().open().rawQuery("SELECT * FROM UserInfo WHERE memberId = ?", new String[] { "20001" });
		assertEquals(1, rows.getCount());
		assertEquals(-1, rows.getColumnIndex("otherHead"));
		assertEquals(-1, rows.getColumnIndex("sIns"));
		rows.close();
		// An unknown memberId loads as null.
		assertNull(UserInfoServiceImpl.create().load("20002"));
	}
}

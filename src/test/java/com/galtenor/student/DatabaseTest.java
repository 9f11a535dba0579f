/*
 * Exercises the app's local SQLite layer through DBMgr and the util.db services, on a database
 * opened through DBMgr for each test. The helpers build a completion holding a course, which holds
 * a day, which holds an action, so each test can check that the nesting is stored across tables
 * and restored on query. Reads, updates and deletes are keyed by member id, with machine or
 * completion ids narrowing them. The last test clears DBMgr's static instance by reflection and
 * reopens it at a higher version, to see the tables rebuilt.
 */
package com.galtenor.student;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galtenor.student.entity.CourseAction;
import com.galtenor.student.entity.CourseActionList;
import com.galtenor.student.entity.CourseCompleteList;
import com.galtenor.student.entity.CourseInfo;
import com.galtenor.student.entity.CourseType;
import com.galtenor.student.util.db.core.DBMgr;
import com.galtenor.student.util.db.core.MetaUtil;
import com.galtenor.student.util.db.dao.CourseTypeDaoImpl;
import com.galtenor.student.util.db.service.CourseCompleteListServiceImpl;
import com.galtenor.student.util.db.service.CourseInfoServiceImpl;
import com.galtenor.student.util.db.service.CourseTypeServiceImpl;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The local database as the app's caches use it (util.db). */
public class DatabaseTest extends AppTestBase {

	@Test
	public void tablesAreMadeFromTheEntitiesColumns() {
		List<String> columns = columns(DBMgr.get().open(), "CourseCompleteList");
		assertTrue(columns.containsAll(Arrays.asList("_id", "courseCompleteId", "memberId", "completeCount")));
		assertFalse("@ColumnExclusive field stored", columns.contains("courseInfo"));
		assertTrue(columns(DBMgr.get().open(), "UserInfo").contains("memberId"));
	}

	@Test
	public void planCacheKeepsEachCourseWithItsCompletion() {
		CourseCompleteListServiceImpl plan = CourseCompleteListServiceImpl.create();
		// Two completions go to member 10001 and one to member 10002, so later deletes and queries
		// can be checked per member.
		plan.insert(complete("10001", "c1", "701"));
		plan.insert(complete("10001", "c2", "702"));
		plan.insert(complete("10002", "c3", "703"));

		ArrayList<CourseCompleteList> mine = plan.queryList("10001");
		assertEquals(2, mine.size());
		// The nested courseInfo is restored together with each completion.
		assertEquals("701", mine.get(0).courseInfo.courseId);

		plan.update("10001", "c1", 5);
		assertEquals(5, plan.query("10001", "c1").completeCount);
		// The update changes only completeCount, and the nested action still reads back.
		assertEquals("a1", plan.query("10001", "c1").courseInfo.allActionList.get(0).actionList.get(0).actionId);

		plan.delete("10001", "c1");
		assertNull(plan.query("10001", "c1"));
		try (Cursor days = DBMgr.get().open().rawQuery("select * from CourseActionList", null)) {
			// After c1 is removed, c2 and c3 keep one day row each.
			assertEquals("the removed completion's days go with it", 2, days.getCount());
		}
		assertNull("the course of a removed completion stays", CourseInfoServiceImpl.create().query("701"));
		// Deleting by member id alone clears every completion of that member and leaves 10002's
		// completion.
		plan.delete("10001");
		assertTrue(plan.queryList("10001").isEmpty());
		assertEquals(1, plan.queryList("10002").size());
	}

	@Test
	public void courseListsAreKeptPerMemberAndMachineWithTheirActions() {
		CourseInfoServiceImpl courses = CourseInfoServiceImpl.create();
		ArrayList<CourseInfo> list = new ArrayList<>();
		list.add(course("701", "m1"));
		list.add(course("702", "m2"));
		courses.insertCourseList("10001", list);

		// An empty machine id returns the member's courses for all machines, and a machine id
		// narrows them to one.
		assertEquals(2, courses.queryCourseList("10001", "").size());
		assertEquals("702", courses.queryCourseList("10001", "m2").get(0).courseId);
		assertTrue(courses.queryCourseList("10002", "").isEmpty());
		CourseInfo stored = courses.query("701");
		assertEquals(1, stored.allActionList.size());
		assertEquals("a1", stored.allActionList.get(0).actionList.get(0).actionId);

		CourseInfo read = new CourseInfo();
		read.courseRead = 9;
		// The update carries only courseRead, and the read-back checks that value.
		courses.update("701", read);
		assertEquals(9, courses.query("701").courseRead);

		// Deleting by member and machine removes only the m1 course.
		courses.deleteCourseList("10001", "m1");
		assertEquals(1, courses.queryCourseList("10001", "").size());
	}

	@Test
	public void categoriesArePagedAndReplacedPerMember() {
		CourseTypeServiceImpl types = CourseTypeServiceImpl.create();
		ArrayList<CourseType> saved = new ArrayList<>();
		for (int i = 0; i < 5; i++) {
			CourseType type = new CourseType();
			type.machineName = "器械" + i;
			saved.add(type);
		}
		types.serviceSave("10001", saved);
		assertEquals(5, types.serviceLoad("10001").size());
		// page numbers count from 0: page 1 of 2 a page is the third and fourth rows
		ArrayList<CourseType> page = new CourseTypeDaoImpl().pageQueryIndex(1, 2);
		// The offset is page × size = 1 × 2 = 2, so the first row returned is index 2, 器械2.
		assertEquals("器械2", page.get(0).machineName);
		assertEquals(2, page.size());

		types.serviceDelete("10001");
		assertTrue(types.serviceLoad("10001").isEmpty());
	}

	@Test
	public void aNewerVersionRecreatesTheTables() throws Exception {
		// A row is stored first, so an empty table afterwards proves the table was recreated.
		CourseCompleteListServiceImpl.create().insert(complete("10001", "c1", "701"));
		DBMgr.get().destory();
		// sIns holds DBMgr's single instance. Clearing it lets create build a new manager instead
		// of reusing the closed one.
		Field field = DBMgr.class.getDeclaredField("sIns");
		field.setAccessible(true);
		field.set(null, null);
		Application app = RuntimeEnvironment.getApplication();
		// Name and version come from the manifest meta-data, and version + 1 makes the open an
		// upgrade.
		SQLiteDatabase db = DBMgr.create(app, MetaUtil.getMetaDataString(app, "SU_META_DB_NAME"),
				MetaUtil.getMetaDataInteger(app, "SU_META_DB_VERSION") + 1, null).open();
		try (Cursor rows = db.rawQuery("select * from CourseCompleteList", null)) {
			assertEquals(0, rows.getCount());
		}
		assertTrue(columns(db, "CourseInfo").contains("courseId"));
	}

	private static CourseCompleteList complete(String memberId, String completeId, String courseId) {
		CourseCompleteList c = new CourseCompleteList();
		c.memberId = memberId;
		c.courseCompleteId = completeId;
		c.courseId = courseId;
		// Every completion's course uses machine m1.
		c.courseInfo = course(courseId, "m1");
		return c;
	}

	/**
	 * Each course gets one day holding one action, a1, so nested reads can be checked by that id.
	 */
	private static CourseInfo course(String courseId, String machineId) {
		CourseAction action = new CourseAction();
		action.actionId = "a1";
		CourseActionList day = new CourseActionList();
		day.courseDays = 1;
		day.actionList = new ArrayList<>(Arrays.asList(action));
		CourseInfo info = new CourseInfo();
		info.courseId = courseId;
		info.courseName = "课程" + courseId;
		info.courseMachineId = machineId;
		info.allActionList = new ArrayList<>(Arrays.asList(day));
		return info;
	}

	private static List<String> columns(SQLiteDatabase db, String table) {
		List<String> names = new ArrayList<>();
		// table_info returns one row per column, and its name field holds the column name. Only
		// table names given by the tests are concatenated in.
		try (Cursor c = db.rawQuery("PRAGMA table_info(" + table + ")", null)) {
			while (c.moveToNext()) {
				names.add(c.getString(c.getColumnIndex("name")));
			}
		}
		return names;
	}
}

/*
 * Stores CourseCompleteList rows together with their one linked CourseInfo, which
 * CourseInfoDaoImpl in turn stores with its action list. The parent row is written first so that
 * its _id can be copied into the child's dbCouserCompleteId. Reads and deletes follow that same
 * link.
 */
package com.galtenor.student.util.db.dao;

import com.galtenor.student.entity.CourseCompleteList;
import com.galtenor.student.entity.CourseInfo;

public class CourseCompleteListDaoImpl extends BaseDaoImpl<CourseCompleteList> implements CourseCompleteListDao {
	private CourseInfoDao courseInfoDao = new CourseInfoDaoImpl();

	@Override
	public void insert(CourseCompleteList t) {
		super.insert(t);
		// Runs after super.insert, so t._id is already set when the row was new.
		if (t.courseInfo != null) {
			t.courseInfo.dbCouserCompleteId = t._id;
			courseInfoDao.insert(t.courseInfo);
		}
	}

	@Override
	public int delete(CourseCompleteList t) {
		// The child is removed first. Because courseInfoDao is a CourseInfoDaoImpl, the action
		// list loaded into it is removed along with it.
		if (t.courseInfo != null) {
			courseInfoDao.delete(t.courseInfo);
		}
		return super.delete(t);
	}

	@Override
	public CourseCompleteList query(String memberId, String courseCompleteId) {
		CourseCompleteList tmp = super.query(//
				" memberId=? and courseCompleteId=? ", //
				new String[] { memberId, courseCompleteId }, null);

		if (tmp != null) {
			// Attaches the CourseInfo whose dbCouserCompleteId equals the found row's _id, or null
			// if there is none.
			CourseInfo dbEntry = courseInfoDao.query(" dbCouserCompleteId=? ", //
					new String[] { tmp._id + "" }, null);

			tmp.courseInfo = dbEntry;
		}
		return tmp;
	}

	@Override
	public void delete(String memberId, String courseCompleteId) {
		// Loading through query attaches the linked CourseInfo, so the delete cascades to it. When
		// nothing matches, nothing happens.
		CourseCompleteList t = query(memberId, courseCompleteId);
		if (t != null) {
			delete(t);
		}
	}
}

/*
 * Stores CourseInfo rows with their CourseActionList children, where each child's tb_CourseInfo_id
 * holds the parent's _id. Writes save the parent first and then the children, while deletes remove
 * the children first and then the parent. Single and list queries both fill allActionList for
 * every result.
 */
package com.galtenor.student.util.db.dao;

import com.galtenor.student.entity.CourseActionList;
import com.galtenor.student.entity.CourseInfo;

import java.util.ArrayList;

public class CourseInfoDaoImpl extends BaseDaoImpl<CourseInfo> implements CourseInfoDao {
	private CourseActionListDao courseActionListDao = new CourseActionListDaoImpl();

	@Override
	public void insert(CourseInfo t) {
		super.insert(t);
		// Each child is given t._id, which super.insert sets for a new row. The child is then
		// inserted or updated according to its own _id.
		if  (t.allActionList != null && !t.allActionList.isEmpty()) {
			for (CourseActionList tmp : t.allActionList) {
				tmp.tb_CourseInfo_id = t._id;
				courseActionListDao.insert(tmp);
			}
		}
	}

	@Override
	public int delete(CourseInfo t) {
		// Only the children held in memory are deleted, so a CourseInfo loaded through query or
		// queryMany carries its full list.
		ArrayList<CourseActionList> allActionList = t.allActionList;
		if (allActionList != null && !allActionList.isEmpty()) {
			for (CourseActionList tmp : allActionList) {
				courseActionListDao.delete(tmp);
			}
		}

		return super.delete(t);
	}

	@Override
	public CourseInfo query(String whereClauses, String[] whereArgs, String orderBy) {
		CourseInfo t = super.query(whereClauses, whereArgs, orderBy);
		if (t != null) {
			t.allActionList = courseActionListDao.queryMany(" tb_CourseInfo_id=? ", new String[] { t._id + "" }, null);
		}
		return t;
	}

	@Override
	public ArrayList<CourseInfo> queryMany(String whereClauses, //
			String[] whereArgs, String orderBy) {

		ArrayList<CourseInfo> list = super.queryMany(whereClauses, whereArgs, orderBy);

		if (list != null && !list.isEmpty()) {
			for (CourseInfo tmp : list) {
				// Makes one extra query for each CourseInfo in the list.
				tmp.allActionList = courseActionListDao.//
						queryMany(" tb_CourseInfo_id=? ", //
								new String[] { tmp._id + "" }, null);
			}
		}

		return list;
	}

}

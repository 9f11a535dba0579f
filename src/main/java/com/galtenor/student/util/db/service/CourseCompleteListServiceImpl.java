/*
 * Reads and writes completed-course rows through the completed-list DAO. When listing by member,
 * it attaches to each row the course info whose dbCouserCompleteId matches the row's _id.
 * Instances come from create(), which lazily builds one shared instance under a class lock. The
 * single-row insert and update ignore null, and the list operations do nothing on a null or empty
 * list.
 */
package com.galtenor.student.util.db.service;

import com.galtenor.student.entity.CourseCompleteList;
import com.galtenor.student.entity.CourseInfo;
import com.galtenor.student.util.db.dao.CourseCompleteListDaoImpl;
import com.galtenor.student.util.db.dao.CourseInfoDao;
import com.galtenor.student.util.db.dao.CourseInfoDaoImpl;

import java.util.ArrayList;

/**
 * 完成课程列表数据库操作实现类
 * 
 * @className：CourseCompleteListServiceImpl
 * @classDescription：完成课程列表数据库操作实现类
 */
public class CourseCompleteListServiceImpl {
	private CourseCompleteListDaoImpl completeDao = new CourseCompleteListDaoImpl();
	private CourseInfoDao courseInfoDao = new CourseInfoDaoImpl();
	
	protected static CourseCompleteListServiceImpl sIns;
	
	/**
	 * Double-checked creation: the outer check skips locking once the instance exists, and the
	 * inner check stops two threads that both saw null from each building one.
	 */
	public static CourseCompleteListServiceImpl create(){
		if(sIns == null){
			synchronized(CourseCompleteListServiceImpl.class){
				if(sIns == null){
					sIns = new CourseCompleteListServiceImpl();
				}
			}
		}
		return sIns;
	}
	
	/**
	 * 删除指定用户已完成的课程列表数据
	 * @param userId
	 */
	public void delete(String userId){
		// Deletes row by row through queryList, so each row's course info is also looked up before
		// it is deleted; when no rows are found nothing happens.
		ArrayList<CourseCompleteList> list=queryList(userId);
		if(list!=null&&!list.isEmpty()){
			for(CourseCompleteList tmp:list)
				completeDao.delete(tmp);
		}
	}
	/**
	 * 插入已完成的课程列表数据
	 * @param list
	 */
	public void insert(ArrayList<CourseCompleteList> list){
			if(list!=null&&!list.isEmpty()){
				for(CourseCompleteList tmp:list)
				completeDao.insert(tmp);
			}
	}
	/**
	 * 插入已完成的课程数据
	 * @param t
	 */
	public void insert(CourseCompleteList t) {
		if (t != null)
			completeDao.insert(t);
	}
	
	public void update(CourseCompleteList t) {
		if (t != null)
			completeDao.update(t);
	}
	
	/**
	 * 根据用户ID 查询出已完成的课程数据集合
	 * @param userId 用户ID
	 */
	public ArrayList<CourseCompleteList> queryList(String userId){
		// Rows are selected by memberId alone, and the third DAO argument is passed as null.
		ArrayList<CourseCompleteList> list=completeDao.queryMany(" memberId=? ", new String[]{userId}, null);
		if(list!=null&&!list.isEmpty()){
			for(CourseCompleteList tmp:list){
				// Attaches the CourseInfo whose dbCouserCompleteId equals this row's _id, with its
				// days.
				CourseInfo dbEntry=courseInfoDao.query(" dbCouserCompleteId=? ", new String[]{tmp._id+""}, null);
				tmp.courseInfo=dbEntry;
			}
		}
		return list;
	}
	
	public CourseCompleteList query(String memberId,String completeId){
		return completeDao.query(memberId, completeId);
	}
	
	/**
	 * Read-modify-write: when no row matches the member and completion IDs, the new count is
	 * dropped without any error.
	 */
	public void update(String memberId,String completeId,int completeCount){
		CourseCompleteList t= completeDao.query(memberId, completeId);
		if(t!=null){
			t.completeCount=completeCount;
			completeDao.update(t);
		}
	}
	
	public void delete(String memberId,String completeId){
		completeDao.delete(memberId, completeId);
	}
	
	
}

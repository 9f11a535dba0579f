/*
 * Stores course info rows and their action lists. Each read joins a course info to the action rows
 * whose tb_CourseInfo_id equals its _id, and writes go through the course-info and action DAOs. A
 * member's course list is kept apart by tagging rows with a member ID and dbType "1";
 * queryCourseList, deleteCourseList and insertCourseList all rely on that tag. The shared instance
 * comes from create().
 */
package com.galtenor.student.util.db.service;

import com.galtenor.student.entity.CourseActionList;
import com.galtenor.student.entity.CourseInfo;
import com.galtenor.student.util.db.dao.CourseActionListDao;
import com.galtenor.student.util.db.dao.CourseActionListDaoImpl;
import com.galtenor.student.util.db.dao.CourseInfoDao;
import com.galtenor.student.util.db.dao.CourseInfoDaoImpl;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * 会员关联课程数据库操作实现类
 * 
 * @className：CourseInfoServiceImpl
 * @classDescription：会员关联课程数据库操作实现类
 */
public class CourseInfoServiceImpl {
	private CourseInfoDao courseInfoDao = new CourseInfoDaoImpl();
	private CourseActionListDao courseActionListDao=new CourseActionListDaoImpl();
	
	protected static CourseInfoServiceImpl sIns;
	
	public static CourseInfoServiceImpl create(){
		if(sIns == null){
			synchronized(CourseInfoServiceImpl.class){
				if(sIns == null){
					sIns = new CourseInfoServiceImpl();
				}
			}
		}
		return sIns;
	}
	
	/**
	 * 与查询会员关联的完成信息
	 * @param courseId 
	 */
	public CourseInfo query(String courseId){
		// Only one course info is returned for the courseId, with its action list loaded by its
		// _id.
		CourseInfo info=courseInfoDao.query(" courseId=? ", new String[]{courseId}, null);
		if(info!=null){
			ArrayList<CourseActionList> list=courseActionListDao.queryMany(" tb_CourseInfo_id=? ", new String[]{info._id+""}, null);
			info.allActionList=list;
		}
		return info;
	}
	
	/**
	 * 与查询会员关联的完成信息
	 * @param courseId 
	 */
	public ArrayList<CourseInfo> queryMany(String courseId){
		// Same join as query, but applied to every course info that shares the courseId.
		ArrayList<CourseInfo> infoList=courseInfoDao.queryMany(" courseId=? ", new String[]{courseId}, null);
		if(infoList!=null&&!infoList.isEmpty()){
			for (CourseInfo tmpInfo : infoList) {
				ArrayList<CourseActionList> list=courseActionListDao.queryMany(" tb_CourseInfo_id=? ", new String[]{tmpInfo._id+""}, null);
				tmpInfo.allActionList=list;
			}
		}
		
		return infoList;
	}
	
	/**
	 * 修改课程列表中内容
	 * @param courseId
	 * @param allActionList
	 */
	public void update(String courseId,ArrayList<CourseActionList> allActionList) {
		// For each course info with this courseId, its existing action rows are deleted one by
		// one. Then, if the new list is non-empty, each new action's _id is set to null and the
		// course info is inserted with that same list attached. A null or empty list therefore
		// only deletes the old actions.
		ArrayList<CourseInfo> infoList=queryMany(courseId);
		if(infoList!=null&&!infoList.isEmpty()){
			for (CourseInfo tmpInfo : infoList) {
				if(tmpInfo.allActionList!=null&&!tmpInfo.allActionList.isEmpty()){
					for (CourseActionList tmp : tmpInfo.allActionList) {
						courseActionListDao.delete(tmp);
					}
				}
				if(allActionList!=null&&!allActionList.isEmpty()){
					
					Iterator<CourseActionList> iterator= allActionList.iterator();
					while(iterator.hasNext()){
						CourseActionList tmp=iterator.next();
						tmp._id=null;
					}
					tmpInfo.allActionList=allActionList;
					courseInfoDao.insert(tmpInfo);
				}
			}
		}
	}
	/**
	 * 修改课程阅读
	 * @param courseId
	 * @param newT
	 */
	public void update(String courseId,CourseInfo newT) {
		// Only courseRead is copied from newT onto every matching row. newT is dereferenced once
		// per matching row, so a null newT throws when at least one row matches.
		ArrayList<CourseInfo> infoList=queryMany(courseId);
		if(infoList!=null&&!infoList.isEmpty()){
			for (CourseInfo tmpT : infoList) {
				tmpT.courseRead=newT.courseRead;
				courseInfoDao.update(tmpT);
			}
		}
	}

	/**
	 * 按照指定用户ID查询课程
	 * @param userId 用户ID
	 */
	public ArrayList<CourseInfo> queryCourseList(String userId,String courseMachineId){
		// An empty machine ID drops the machine filter; any other value, null included, adds
		// courseMachineId to the where clause.
		if("".equals(courseMachineId))
			return courseInfoDao.queryMany(" dbMemeberId=?  "+
	 	  		" and dbType=? ", new String[]{userId,"1"}, null);
		else
			return courseInfoDao.queryMany(" dbMemeberId=?  "+
	 	  		" and dbType=? "+
	 	  		" and  courseMachineId=?  ", new String[]{userId,"1",courseMachineId}, null);
	}
	
	public void deleteCourseList(String userId,String courseMachineId){
		ArrayList<CourseInfo> list=queryCourseList(userId, courseMachineId);
		if(list!=null&&!list.isEmpty()){
			for(CourseInfo tmp:list)
				courseInfoDao.delete(tmp);
		}
	}
	
	/**
	 * Stamps each course with the member ID and dbType "1", so queryCourseList can find it
	 * afterwards.
	 */
	public void insertCourseList(String userId,ArrayList<CourseInfo> list){
		if(list!=null&&!list.isEmpty()){
			for(CourseInfo tmp:list){
				tmp.dbMemeberId=userId;
				tmp.dbType="1";
				courseInfoDao.insert(tmp);
			}
		}
	}

}

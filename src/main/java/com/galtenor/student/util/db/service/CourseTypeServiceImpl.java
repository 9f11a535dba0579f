/*
 * Stores course types per member. Load and delete filter on memberId, and save stamps each type
 * with the given member ID before inserting it through the course-type DAO. The shared instance
 * comes from create().
 */
package com.galtenor.student.util.db.service;

import com.galtenor.student.entity.CourseType;
import com.galtenor.student.util.db.dao.CourseTypeDao;
import com.galtenor.student.util.db.dao.CourseTypeDaoImpl;

import java.util.ArrayList;

/**
 * 课程类型业务实现类
 * 
 * @className：CourseTypeServiceImpl
 * @classDescription：课程类型业务实现类
 */
public class CourseTypeServiceImpl {
	
	private CourseTypeDao courseTypeDao=new CourseTypeDaoImpl();
	
	protected static CourseTypeServiceImpl sIns;
	
	public static CourseTypeServiceImpl create(){
		if(sIns == null){
			synchronized(CourseTypeServiceImpl.class){
				if(sIns == null){
					sIns = new CourseTypeServiceImpl();
				}
			}
		}
		return sIns;
	}
	
	/**
	 * 加载课程类型
	 * @param userId 课程所属用户ID
	 */
	public ArrayList<CourseType> serviceLoad(String userId){
		return courseTypeDao.queryMany(" memberId=? ", new String[]{userId}, null);
	}
	/**
	 * 删除课程类型
	 * @param userId 课程所属用户ID
	 */
	public void serviceDelete(String userId){
		 // Removes every type for the member with one where-clause call instead of deleting row by
		 // row.
		 courseTypeDao.delete(" memberId=? ", new String[]{userId});
	}
	/**
	 * 本地保存课程类型
	 * @param userId 拥有会员ID
	 */
	public void serviceSave(String userId,ArrayList<CourseType> datas){
		// Null or empty input saves nothing, and each type's own memberId is overwritten with
		// userId.
		if(datas!=null&&!datas.isEmpty()){
			for(CourseType type:datas){
				type.memberId=userId;
				courseTypeDao.insert(type);
			}
		}
	}
}

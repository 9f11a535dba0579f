/*
 * Keeps user info rows keyed by member ID. load looks a row up by memberId, insert replaces the
 * row that load finds, and update goes straight to the DAO. The shared instance comes from
 * create().
 */
package com.galtenor.student.util.db.service;

import com.galtenor.student.common.UserInfo;
import com.galtenor.student.util.db.dao.UserInfoDao;
import com.galtenor.student.util.db.dao.UserInfoDaoImpl;

/**
 * 用户信息业务接口实现类
 * 
 * @className：UserInfoServiceImpl
 * @classDescription：用户信息业务接口实现类
 */
public class UserInfoServiceImpl {
	private UserInfoDao userInfoDao=new UserInfoDaoImpl();
	
	protected static UserInfoServiceImpl sIns;
	
	public static UserInfoServiceImpl create(){
		if(sIns == null){
			synchronized(UserInfoServiceImpl.class){
				if(sIns == null){
					sIns = new UserInfoServiceImpl();
				}
			}
		}
		return sIns;
	}
	
	/**
	 * 加载用户信息
	 * @param userId 用户ID
	 */
	public UserInfo load(String userId){
		return userInfoDao.query(" memberId=?  ", new String[]{userId}, null);
	}
	
	/**
	 * 插入用户信息
	 * @param info 
	 */
	public void insert(UserInfo info){
		// Delete-then-insert replaces the stored row for this member; info must be non-null
		// because getMemberId is called on it first.
		UserInfo  existInfo=load(info.getMemberId());
		if(existInfo!=null)
			userInfoDao.delete(existInfo);
		userInfoDao.insert(info);
	}
		
	/**
	 * 修改用户信息
	 * @param info 
	 */
	public void update(UserInfo info){
		userInfoDao.update(info);
	}
	

}

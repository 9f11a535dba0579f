/*
 * Plain BaseDaoImpl behaviour for UserInfo rows, with no added methods.
 */
package com.galtenor.student.util.db.dao;

import com.galtenor.student.common.UserInfo;

public class UserInfoDaoImpl extends BaseDaoImpl<UserInfo> implements UserInfoDao {

}

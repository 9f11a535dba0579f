/*
 * Data access contract for UserInfo rows, adding nothing to BaseDao.
 */
package com.galtenor.student.util.db.dao;

import com.galtenor.student.common.UserInfo;

public interface UserInfoDao extends BaseDao<UserInfo> {

}

package com.galtenor.student.util.db.core;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * 数据库创建成功回调
 *
 */
public interface DBCallback {

	/**
	 * 初始化数据库数据
	 * 
	 * @param db
	 * @param context
	 */
	void init(SQLiteDatabase db, Context context);
}

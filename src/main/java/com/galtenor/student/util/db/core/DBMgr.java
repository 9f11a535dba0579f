/*
 * Holds one process-wide DBHelper behind a lazily created singleton. create() must run before
 * get(); once the instance exists, later create() calls return it and ignore their arguments.
 */
package com.galtenor.student.util.db.core;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class DBMgr {

	private DBHelper mHelper;

	private static final String TAG = DBMgr.class.getSimpleName();

	private static DBMgr sIns;

	private DBMgr(Context ctx, String dbName, int version, DBCallback cbk) {
		// DBHelper is abstract, so an empty anonymous subclass is built here.
		mHelper = new DBHelper(ctx, dbName, version,cbk) {
		};
	}

	public synchronized static DBMgr create(Context ctx, String dbName,
			int version,DBCallback cbk) {
		if (sIns == null)
			synchronized (DBMgr.class) {
				if (sIns == null)
					sIns = new DBMgr(ctx, dbName, version,cbk);
			}
		return sIns;
	}

	public synchronized static DBMgr get() {
		if (sIns == null)
			throw new ExceptionInInitializerError("please call create mothod frist!");
		return sIns;
	}

	public synchronized SQLiteDatabase open() {
		return mHelper.open();
	}

	public synchronized void close() {
		mHelper.close();
	}
	
	public synchronized void destory() {
		mHelper.destory();
	}
}

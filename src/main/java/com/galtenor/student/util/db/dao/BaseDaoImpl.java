/*
 * Generic SQLite data access for entity types that extend DB. Each instance gets its entity class
 * from RefUtils using the runtime subclass, and its constructor opens the shared database from
 * DBMgr and keeps that handle for every call. BaseDao methods pass the handle and class to private
 * helpers. Table names come from RefUtils and row values from DBBase.getContentValues;
 * DBBase.processCursor turns each cursor into an entity list, and the cursor is closed straight
 * after.
 */
package com.galtenor.student.util.db.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.galtenor.student.util.db.core.DB;
import com.galtenor.student.util.db.core.DBBase;
import com.galtenor.student.util.db.core.DBMgr;
import com.galtenor.student.util.db.core.RefUtils;

import java.util.ArrayList;

public abstract class BaseDaoImpl<T extends DB> implements BaseDao<T> {

	private static final int DEFAULT_PAGE_SIZE = 10;
	private static final int DEFAULT_PAGE_NO = 1;
	/**
	 * Taken from the runtime subclass, for example CourseInfo for CourseInfoDaoImpl. Field
	 * initializers run before the constructor body, so this field and TAG are ready before open()
	 * is called.
	 */
	protected Class<T> entityClass = RefUtils.getClassGenricType(this.getClass());
	private final String TAG = "[::TAG_DB]" + entityClass.getSimpleName();
	private SQLiteDatabase db;

	protected void open() {
		db = DBMgr.get().open();
	}

	protected void close() {
		DBMgr.get().close();
	}

	protected BaseDaoImpl() {
		super();
		open();
	}

	@Override
	public void insert(final T model) {

		ContentValues cv = DBBase.getContentValues(model);
		String tbName = RefUtils.getTableName(model.getClass());
		// A null _id marks a new row. db.insert returns the new row id, or -1 on failure, and that
		// value is written back into the model so a later call updates the row. Otherwise the row
		// whose _id matches is updated.
		if (model._id == null) { // insert
			model._id = db.insert(tbName, null, cv);
		} else { // update
			db.update(tbName, cv, "_id=" + model._id, null);
		}
	}

	@Override
	public int delete(T model) {
		return delete(db, entityClass, " _id=? ",			new String[] {"" + model._id});
	}

	@Override
	public int delete() {
		// The where clause "1" matches every row, so this clears the table and returns how many
		// rows were removed.
		return delete(db, entityClass, "1", null);
	}

	@Override
	public int delete(String whereClause, String[] whereArgs) {
		return delete(db, entityClass, whereClause, whereArgs);
	}

	@Override
	public int delete(long _id) {
		return delete(db, entityClass, "_id=? ",				new String[] {_id + ""});
	}

	@Override
	public int update(T model) {
		return update(db, model, "_id = ? ", new String[] {model._id + ""});
	}

	@Override
	public T query(String whereClauses, String[] whereArgs, String orderBy) {
		return queryOne(db, entityClass, null, whereClauses, whereArgs, null, null, orderBy);
	}

	@Override
	public ArrayList<T> queryMany(String whereClauses, String[] whereArgs, String orderBy) {
		return queryMany(db, entityClass, whereClauses, whereArgs, orderBy);
	}

	@Override
	public ArrayList<T> pageQueryIndex(int pageNo, int pageSize) {
		return pageQueryIndex(db, entityClass, pageNo, pageSize);
	}

	@Override
	public ArrayList<T> pageQuery(int firstResult, int maxResult) {
		return pageQuery(db, entityClass, firstResult, maxResult);
	}

	@Override
	public boolean execSqlTransaction(SQLBatch sqlBatch) {
		return execSQL(db, sqlBatch);
	}

	// -------------------------------封装
	// 更新
	private int update(SQLiteDatabase db, T model, String whereClause, String[] whereArgs) {
		// Runs in its own transaction. Any exception is logged and swallowed, the transaction ends
		// without being marked successful, and 0 is returned.
		int result = 0;
		try {
			db.beginTransaction(); // 开始事务
			String tbName = RefUtils.getTableName(model.getClass());
			ContentValues cv = DBBase.getContentValues(model);
			result = db.update(tbName, cv, whereClause, whereArgs);
			db.setTransactionSuccessful();
		} catch (Exception e) {
			Log.e(TAG, Log.getStackTraceString(e));
		} finally {
			db.endTransaction(); // 结束事务
		}
		return result;
	}

	// 删除
	private int delete(SQLiteDatabase db, Class<?> cl, String conn, String[] args) {
		String tbName = RefUtils.getTableName(cl);
		return db.delete(tbName, conn, args);
	}

	// 按页码分页查询
	private ArrayList<T> pageQueryIndex(SQLiteDatabase db, Class<? extends DB> cl, int pageNo, int pageSize) {

		// A negative page number falls back to page 1 and a non-positive size to 10, and the
		// offset is pageNo times pageSize.
		if (pageNo < 0)
			pageNo = DEFAULT_PAGE_NO;
		if (pageSize <= 0)
			pageSize = DEFAULT_PAGE_SIZE;

		int firstResult = pageNo * pageSize;

		return pageQuery(db, cl, firstResult, pageSize);
	}

	// 分页查询
	private ArrayList<T> pageQuery(SQLiteDatabase db, //
			Class<? extends DB> cl, int firstResult, int maxResult) {

		String tbName = RefUtils.getTableName(cl);

		// SQLite reads "limit ?,?" as offset then count. With no ORDER BY, rows come back in
		// whatever order the table yields.
		String sql = "select * from " + tbName + " limit ?,?";
		Cursor cursor = db.rawQuery(sql, new String[] {String.valueOf(firstResult), String.valueOf(maxResult)});
		ArrayList<T> modelList = DBBase.processCursor(cl, cursor);
		cursor.close();

		return modelList;
	}

	// 最多只取一个
	private T queryOne(SQLiteDatabase db, Class<? extends DB> cl, String[] columns, String conn, String[] args,
			String groupBy, String having, String orderBy) {
		// The limit "1" returns at most one row, and an empty or null list gives null.
		ArrayList<T> result = queryMany(db, cl, columns, conn, args, groupBy, having, orderBy, "1");
		if (result != null && !result.isEmpty())
			return result.get(0);
		return null;

	}

	private ArrayList<T> queryMany(SQLiteDatabase db, Class<? extends DB> cl,			String whereClause, String[] whereArgs, String orderBy) {
		return queryMany(db, cl, null, whereClause, whereArgs, null, null, orderBy, null);
	}

	private ArrayList<T> queryMany(SQLiteDatabase db, Class<? extends DB> cl,			String[] columns, String whereClause, String[] whereArgs, String groupBy, String having,			String orderBy, String limit) {

		String tbName = RefUtils.getTableName(cl);
		Cursor cursor = db.query(tbName, columns, whereClause, whereArgs, groupBy, having, orderBy, limit);
		ArrayList<T> modelList = DBBase.processCursor(cl, cursor);
		cursor.close();

		return modelList;
	}

	/**
	 * Returns true only when doSQL completes without SQLException. On that exception the
	 * transaction ends without being marked successful, so its changes roll back. A null batch
	 * returns false and leaves the database untouched.
	 */
	public boolean execSQL(SQLiteDatabase db, SQLBatch sqlBatch) {
		boolean result = false;
		if (sqlBatch != null) {
			db.beginTransaction(); // 原子操作
			try {
				sqlBatch.doSQL(db);
				db.setTransactionSuccessful();
				db.endTransaction();
				result = true;
			} catch (SQLException ex) {
				db.endTransaction();
			}
		}
		return result;
	}

}

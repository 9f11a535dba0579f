package com.galtenor.student.util.db.dao;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;

/**
 * Contract for one entity table; operations that take a model identify its row by _id.
 */
public interface BaseDao<T> {

	/**
	 * 插入数据若数据不存在就插入，若数据在表中存在就更新（根据_id来判断）
	 * 
	 * @param model
	 */
	    void insert(T model);

	/**
	 * 删除1条记录
	 * 
	 * @param model
	 * @return
	 */
	    int delete(T model);

	/**
	 * DELETE FROM table WHERE 1
	 * 
	 * @return
	 */
	    int delete();

	/**
	 * DELETE FROM table WHERE con1=? AND con2=?
	 * 
	 * @param whereClause
	 * @param whereArgs
	 * @return
	 */
	    int delete(String whereClause, String[] whereArgs);

	/**
	 * DELETE FROM table WHERE _id=?
	 * 
	 * @param _id
	 * @return
	 */
	    int delete(long _id);

	/**
	 * 
	 * @param model
	 *            要更新的内容
	 * @return
	 */
	    int update(T model);

	/**
	 * SELECT * FROM table WHERE conn= ? ORDER BY order LIMIT 1
	 * 
	 * @param conn
	 * @param args
	 * @param order
	 * @return
	 */
	    T query(String conn, String[] args, String order);

	/**
	 * SELECT * FROM table WHERE conn = ? ORDER BY order
	 * 
	 * @param conn
	 * @param args
	 * @param order
	 * @return
	 */
	    ArrayList<T> queryMany(String conn, String[] args, String order);

	 /**
	  * Work passed to execSqlTransaction; its statements run in one transaction, and throwing
	  * SQLException rolls all of them back.
	  */
	 static interface SQLBatch {

		/**
		 * Receives the same database handle the transaction was begun on.
		 */
		void doSQL(SQLiteDatabase db) throws SQLException;
	}

	/**
	 * 原子操作
	 * 
	 * @param sqlBatch
	 * @return
	 */
	    boolean execSqlTransaction(SQLBatch sqlBatch);

	/**
	 * 分页查询
	 * 
	 * @param firstResult
	 *            第几条开始
	 * @param maxResult
	 *            取多少条的记录
	 * @return
	 */
	    ArrayList<T> pageQuery(int firstResult, int maxResult);

	/**
	 * 按页码分页查询
	 * 
	 * @param pageNo
	 * @param pageSize
	 * @return
	 */
	    ArrayList<T> pageQueryIndex(int pageNo, int pageSize);

}

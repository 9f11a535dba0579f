/*
 * Builds the SQLite schema by scanning the installed app's dex file for classes under two package
 * prefixes whose direct superclass is DB. On create and on a version increase, it drops and
 * recreates one table per class found, then runs the optional callback. open() caches a single
 * database handle and falls back to a read-only one when a writable one cannot be had. close() and
 * destory() release that handle and clear the cache, so the next open() reopens the database.
 */
package com.galtenor.student.util.db.core;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import dalvik.system.DexFile;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;

public abstract class DBHelper extends SQLiteOpenHelper {

	public static String TAG = DBHelper.class.getSimpleName();
	/**
	 * Cached handle shared by open, close and destory; those methods are synchronized so the
	 * check-then-assign on it does not race.
	 */
	protected SQLiteDatabase db;
	protected Context mContext;
	protected DBCallback mCallback;
	
	public DBHelper(Context context, String name, int version,DBCallback cbk) {
		super(context, name, null, version);
		this.mContext = context;
		this.mCallback = cbk;
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Discovery runs on every create, so a class only becomes a table if it can be loaded from
		// the dex at that moment; if scanning fails the list is empty and no tables are made.
		ArrayList<Class<? extends DB>> list=getAllClass();
		
		for(Class<? extends DB> cls: list){
			
			String tableName=RefUtils.getTableName(cls);
			// Dropping first means each table starts empty with the current column definitions; IF
			// EXISTS keeps a fresh database from failing here.
			db.execSQL("DROP TABLE IF EXISTS "+tableName); 

			ArrayList sList=DBBase.getDefinitions(cls);
			String format="CREATE TABLE IF NOT EXISTS {0} ({1});";
			// The format puts the table name in {0} and the comma-joined column definitions in
			// {1}; for example, table T with definitions "a INTEGER" and "b TEXT" yields CREATE
			// TABLE IF NOT EXISTS T (a INTEGER, b TEXT);.
			String createSql=StrUtils.format(format,new Object[]{RefUtils.getTableName(cls),StrUtils.join(sList, ", ")});
			Log.d(TAG, createSql);
			db.execSQL(createSql);
			}
		// Runs after every table exists, so the callback can fill them.
		if(mCallback!=null)
			mCallback.init(db,mContext);
	}

	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.d(TAG, "onUpgrade ...oldVersion=" + oldVersion + " newVersion=" + newVersion);

		ArrayList<Class<? extends DB>> list=getAllClass();
		
		// An upgrade discards all stored rows: each discovered table is dropped and rebuilt, not
		// migrated.
		if (newVersion > oldVersion) {
			for(Class<? extends DB> cls: list){

				String tableName=RefUtils.getTableName(cls);
				String tableText="DROP TABLE IF EXISTS "+tableName;
				Log.d(TAG, tableText);
				db.execSQL(tableText); 
		
				ArrayList sList=DBBase.getDefinitions(cls);
				
				String format="CREATE TABLE IF NOT EXISTS {0} ({1});";
				String createSql=StrUtils.format(format,new Object[]{RefUtils.getTableName(cls),StrUtils.join(sList, ", ")});
				Log.d(TAG, createSql);
				db.execSQL(createSql);
			}
		}
		// The callback runs even when the version check above is false.
		if(mCallback!=null)
			mCallback.init(db,mContext);
	}

	
	
	// Scans the app's dex file for entity classes that directly extend DB.
	private ArrayList<Class<? extends DB>> getAllClass() {
		
		ArrayList<Class<? extends DB>> entityClasses = new ArrayList<Class<? extends DB>>();
		
		try{

			ApplicationInfo appinfo = mContext.getPackageManager().getApplicationInfo(mContext.getPackageName(), 0);
			String sourceDir = appinfo.sourceDir;
			
			
			DexFile dexfile = new DexFile(sourceDir);
			Enumeration<String> entries= dexfile.entries();
			while (entries.hasMoreElements()) {
				
				Class<? extends DB> discoveredClass=null;
				Class<?> superClass=null;
				String name = entries.nextElement();
				
				// Filtering on the name before Class.forName keeps the scan from loading every
				// class in the app.
				if (name.startsWith("com.galtenor.student.entity")||name.startsWith("com.galtenor.student.common")) {

					try{
						
						// Passing true runs static initializers; the cast is not checked at
						// runtime, so the superclass test below is what actually filters the
						// classes.
						discoveredClass = (Class<? extends DB>) Class.forName(name, true, mContext.getClass().getClassLoader());
						superClass=discoveredClass.getSuperclass();
						
					}catch(ClassNotFoundException e){

						Log.e(TAG, e.getMessage());
					}
					
					// Only direct subclasses of DB are kept; a class that extends a subclass of DB
					// is skipped.
					if (discoveredClass != null&&superClass != null&&discoveredClass.getSuperclass().equals(DB.class))
						entityClasses.add(discoveredClass);
				}
				
				
			}
			dexfile.close();
		}catch(IOException e){
			
			Log.e(TAG, Log.getStackTraceString(e));
			
		}catch(PackageManager.NameNotFoundException e){
			
			Log.e(TAG, Log.getStackTraceString(e));
		}
		
		return entityClasses;
	}
	/**
	 * The first call to getWritableDatabase is what triggers onCreate or onUpgrade; later calls
	 * return the cached handle.
	 */
	public synchronized SQLiteDatabase open() {
		if (db == null) {
			try {
				db = this.getWritableDatabase();
			} catch (SQLiteException e) {
				// If a writable open fails, for example because the disk is full, a read-only
				// handle is cached instead and later writes through it will fail.
				db = this.getReadableDatabase();
			}
		}
		return db;
	}

	@Override
	public synchronized void close() {
		if (db != null) {
			db.close();
			db=null;
			Log.d(TAG, "close database success!");
		}
	}
	
	public synchronized void destory() {
		if (db != null) {
			db.close();
			db=null;
			Log.d(TAG, "destory database success!");
		}
	}
}

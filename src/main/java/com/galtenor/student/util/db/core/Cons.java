/*
 * String constants: the app package name, two entity package names, and the database name and
 * version key strings.
 */
package com.galtenor.student.util.db.core;

/**
 * 常量设置
 * 
 */
public class Cons {

	public static final String SU_DBENTRY_PKG2 = "com.galtenor.student.entity";
	public static final String SU_DBENTRY_PKG3 = "com.galtenor.student.common";
	public static final String SU_META_DB_NAME = "SU_META_DB_NAME";
	public static final String SU_META_DB_VERSION = "SU_META_DB_VERSION";
	public static final String SU_PKG_NAME = "com.galtenor.student";

}

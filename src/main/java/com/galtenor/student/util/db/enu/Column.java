/*
 * Runtime-retained annotation that carries a column's name, type and length, with empty strings
 * and -1 as the unset defaults.
 */
package com.galtenor.student.util.db.enu;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * sqlite列注释
 * 
 * @className：Column
 * @classDescription：sqlite列注释
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface Column {
	public abstract String name() default "";
	/**
	 * 字段类型
	 */
	public abstract String type() default "";
	/**
	 * 字段长度
	 */
	public abstract int length() default -1;
}

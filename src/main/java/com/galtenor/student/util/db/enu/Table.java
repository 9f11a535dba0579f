/*
 * Runtime-retained annotation that requires a table name, with no default value.
 */
package com.galtenor.student.util.db.enu;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface Table {
	public abstract String name();
}

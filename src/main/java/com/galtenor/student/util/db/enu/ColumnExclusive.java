package com.galtenor.student.util.db.enu;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 排除指定列注释
 * 
 * @className：ColumnExclusive
 * @classDescription：排除指定列注释
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface ColumnExclusive {

}

package com.galtenor.student.util.db.enu;

/**
 * 排除指定列注释
 * 
 * @className：ColumnExclusive
 * @classDescription：排除指定列注释
 */
public @interface ColumnExclusive {

}

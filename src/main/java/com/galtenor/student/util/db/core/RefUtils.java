/*
 * Maps entity classes and fields to SQLite schema by reflection. Table and column names come from
 * @Table and @Column, falling back to the Java names. The column list is _id from the superclass
 * followed by the class's own fields. The type predicates sort Java types into SQLite integer,
 * real, text and date groups. Generic type arguments can be read from superclasses and fields.
 */
package com.galtenor.student.util.db.core;

import android.util.Log;

import com.galtenor.student.util.db.enu.Column;
import com.galtenor.student.util.db.enu.ColumnExclusive;
import com.galtenor.student.util.db.enu.Table;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class RefUtils {

	private static final String TAG = RefUtils.class.getSimpleName();

	public static Integer getColumnLength(Field field) {

		Column column = field.getAnnotation(Column.class);
		Integer columnLength = null;
		if (column != null) {
			int length = column.length();
			if (length > -1) {
				columnLength = length;
			}
		}
		return columnLength;
	}

	public static String getColumnName(Field field) {

		Column column = field.getAnnotation(Column.class);
		String columnName = null;
		if (column != null) {
			String name = column.name();
			// An empty @Column name falls back to the field name, so field age with
			// @Column(name="") maps to column age.
			if (name != null && !"".equals(name))
				columnName = column.name();
			else
				columnName = field.getName();
		} else
			columnName = field.getName();

		return columnName;
	}

	public static ArrayList<Field> getTableFields(Class<?> cls) {
		ArrayList<Field> fField = new ArrayList<Field>();

		try {
			// _id is looked up only on the direct superclass and added first, so it leads the
			// column list; if it is missing, it is logged and left out.
			Field _id = cls.getSuperclass().getDeclaredField("_id");
			fField.add(_id);
		} catch (SecurityException e) {
			Log.e(TAG, e.getMessage());
		} catch (NoSuchFieldException e) {

			Log.e(TAG, e.getMessage());
		}

		// getDeclaredFields covers only this class, including private and static fields; inherited
		// fields other than _id are not included, and only @ColumnExclusive fields are skipped.
		for (Field field : cls.getDeclaredFields()) {
			if (!field.isAnnotationPresent(ColumnExclusive.class))
				fField.add(field);
		}

		return fField;
	}

	public static String getTableName(Class<?> cls) {
		String tableName = null;
		Table table = cls.getAnnotation(Table.class);
		// @Table's name takes precedence; an unannotated class Student maps to table Student.
		if (table != null)
			tableName = table.name();
		else
			tableName = cls.getSimpleName();

		return tableName;
	}

	public static boolean typeIsSQLiteFloat(Class<?> clazz) {
		return isTypeDouble(clazz) || isTypeFloat(clazz);
	}

	public static boolean typeIsSQLiteDate(Class<?> clazz) {
		return isTypeUtilDate(clazz) || isTypeSqlDate(clazz);
	}

	/**
	 * Dates match here and in typeIsSQLiteDate as well, so which group wins depends on the order
	 * in which a caller tests them; arrays, collections, maps and DB subclasses also count as
	 * text.
	 */
	public static boolean typeIsSQLiteString(Class<?> clazz) {

		return isTypeString(clazz) || isTypeCharacter(clazz)
				|| isTypeSqlDate(clazz) || isTypeUtilDate(clazz)
				|| isTypeArrays(clazz) || isTypeSet(clazz) || isTypeMap(clazz)
				|| isTypeList(clazz) || isTypeSyEntry(clazz);
	}

	/**
	 * Booleans are grouped with integers.
	 */
	public static boolean typeIsSQLiteInteger(Class<?> clazz) {
		return isTypeBoolean(clazz) || isTypeInteger(clazz)
				|| isTypeLong(clazz);
	}

	public static boolean isTypeBoolean(Class<?> clazz) {
		return clazz.equals(Boolean.class) || clazz.equals(boolean.class);
	}

	public static boolean isTypeCharacter(Class<?> clazz) {
		return clazz.equals(Character.class) || clazz.equals(char.class);
	}

	public static boolean isTypeUtilDate(Class<?> clazz) {
		return clazz.equals(Date.class);
	}

	public static boolean isTypeSqlDate(Class<?> clazz) {
		return clazz.equals(java.sql.Date.class);
	}

	public static boolean isTypeDouble(Class<?> clazz) {
		return clazz.equals(double.class) || clazz.equals(Double.class)
				|| clazz.equals(Double.TYPE);
	}

	public static boolean isTypeFloat(Class<?> clazz) {
		return clazz.equals(float.class) || clazz.equals(Float.class)
				|| clazz.equals(Float.TYPE);
	}

	public static boolean isTypeInteger(Class<?> clazz) {
		return clazz.equals(int.class) || clazz.equals(Integer.class)
				|| clazz.equals(Integer.TYPE);
	}

	public static boolean isTypeLong(Class<?> clazz) {
		return clazz.equals(long.class) || clazz.equals(Long.class)
				|| clazz.equals(Long.TYPE);
	}

	public static boolean isTypeString(Class<?> clazz) {
		return clazz.equals(String.class);
	}

	public static boolean isTypeArrays(Class<?> clazz) {
		return clazz.isArray();
	}

	/**
	 * Checks the class itself, then the interfaces it declares directly, then repeats the walk on
	 * each superclass until getSuperclass returns null; ArrayList is true because it declares
	 * List, and null input is false.
	 */
	public static boolean isTypeList(Class<?> clazz) {

		if (clazz != null) {

			if (clazz.equals(List.class))
				return true;
			else {

				Class<?>[] inters = clazz.getInterfaces();
				if (inters != null && inters.length > 0) {

					for (Class<?> inner : inters) {

						if (inner.equals(List.class)) {

							return true;

						} else if (isTypeList(inner.getSuperclass())) {

							return true;
						}
					}
				}

				return isTypeList(clazz.getSuperclass());
			}
		} else
			return false;
	}

	/**
	 * Same walk as isTypeList, testing for Set; HashSet is true because it declares Set.
	 */
	public static boolean isTypeSet(Class<?> clazz) {
		if (clazz != null) {

			if (clazz.equals(Set.class))
				return true;
			else {

				Class<?>[] inters = clazz.getInterfaces();
				if (inters != null && inters.length > 0) {

					for (Class<?> inner : inters) {

						if (inner.equals(Set.class)) {

							return true;

						} else if (isTypeSet(inner.getSuperclass())) {

							return true;
						}
					}
				}

				return isTypeSet(clazz.getSuperclass());
			}
		} else
			return false;

	}

	/**
	 * Same walk again for Map; HashMap is true because it declares Map.
	 */
	public static boolean isTypeMap(Class<?> clazz) {
		if (clazz != null) {

			if (clazz.equals(Map.class))
				return true;
			else {

				Class<?>[] inters = clazz.getInterfaces();
				if (inters != null && inters.length > 0) {

					for (Class<?> inner : inters) {

						if (inner.equals(Map.class)) {

							return true;

						} else if (isTypeMap(inner.getSuperclass())) {

							return true;
						}
					}
				}

				return isTypeMap(clazz.getSuperclass());
			}
		} else
			return false;

	}

	/**
	 * Matches only direct subclasses of DB, the same rule the dex scan uses; primitives are
	 * excluded before the superclass is read.
	 */
	public static boolean isTypeSyEntry(Class<?> clazz) {
		return !clazz.isPrimitive() && clazz.getSuperclass() != null
				&& clazz.getSuperclass().equals(DB.class);
	}

	@SuppressWarnings("unchecked")
	public static <T> Class<T> getClassGenricType(Class clazz) {
		// Delegates with index 0; the cast to Class<T> is unchecked.
		return getClassGenricType(clazz, 0);
	}

	/**
	 * Returns Object.class when the superclass is not parameterized, the index is out of range, or
	 * the argument is a wildcard or type variable; for class A extends B<String, Integer>, index 1
	 * gives Integer.
	 */
	public static Class getClassGenricType(Class clazz, int index) {

		Type genType = clazz.getGenericSuperclass();

		if (!(genType instanceof ParameterizedType)) {
			return Object.class;
		}

		Type[] params = ((ParameterizedType) genType).getActualTypeArguments();

		if (index >= params.length || index < 0) {
			return Object.class;
		}
		if (!(params[index] instanceof Class)) {
			return Object.class;
		}

		return (Class) params[index];
	}

	public static Class getClassGenricType(Field field, int index) {

		// Reads the field's declared generic type, so a List<String> field at index 0 gives
		// String, while List<?> or a raw List gives Object.class.
		Type genType = field.getGenericType();

		if (!(genType instanceof ParameterizedType)) {
			return Object.class;
		}

		Type[] params = ((ParameterizedType) genType).getActualTypeArguments();

		if (index >= params.length || index < 0) {
			return Object.class;
		}
		if (!(params[index] instanceof Class)) {
			return Object.class;
		}

		return (Class) params[index];
	}

}

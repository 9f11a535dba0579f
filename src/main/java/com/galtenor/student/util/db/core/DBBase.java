/*
 * Maps DB subclasses to SQLite by reflection. getEntityClasses scans the app's dex for direct DB
 * subclasses, getDefinitions turns their fields into column definitions, getContentValues writes
 * an entity's fields into ContentValues, and processCursor reads rows back into new instances
 * through loadFromCursor. Field lists, column names and type tests all come from RefUtils; both
 * date types are stored as text through one shared formatter, and collections are stored as JSON
 * through GsonUtils. Errors are logged and swallowed, so callers get partial or empty results
 * rather than exceptions.
 */
package com.galtenor.student.util.db.core;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.util.Log;

import com.google.gson.reflect.TypeToken;
import com.galtenor.student.entity.CourseAction;
import com.galtenor.student.entity.CourseActionList;
import com.galtenor.student.util.GsonUtils;

import dalvik.system.DexFile;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.sql.Date;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Enumeration;

/**
 * 基类，封装数据表Entity类
 * 
 */
@SuppressLint("SimpleDateFormat")
public class DBBase {

	private static DBBase instance = null;
	/**
	 * Writing and reading both use this pattern, so date text in a table must match it or the
	 * parse fails and the field stays unset.
	 */
	private static DateFormat dateFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");
	
	private static final int DEFAULT_PAGE_NO = 0;
	private static final int DEFAULT_PAGE_SIZE = 3;
	private static final String DATE_FORMAT1 = "yyyy-MM-dd";
	private static final String DATE_FORMAT2 = "yyyy-MM-dd HH:mm";
	private static final String DATE_FORMAT3 = "yyyy-MM-dd HH:mm:ss";
	private static final String DATE_FORMAT4 = "yyyy-MM-dd HH:mm:ss.SSS";
	
	public static String TAG = DBBase.class.getSimpleName();

	/**
	 * 基类
	 * 
	 */
	protected DBBase() {

	}

	/**
	 * Creates the one instance lazily, taking the lock only while it is still null.
	 */
	public static DBBase getInstance() {

		if (instance == null) {

			synchronized (DBBase.class) {

				if (instance == null) {

					instance = new DBBase();
				}
			}
		}

		return instance;

	}

	/**
	 * 检索指定包下的类
	 * 
	 * @param pkgName
	 * @param context
	 * @return
	 */
	@SuppressLint("NewApi")
	public static ArrayList<Class<? extends DB>> getEntityClasses(String pkgName, Context context) {

		ArrayList<Class<? extends DB>> entityClasses = new ArrayList<Class<? extends DB>>();

		try {

			// Path of the named package's APK; an unknown package logs NameNotFoundException and
			// an empty list is returned.
			String tmpPkg = context.getPackageManager().getApplicationInfo(pkgName, 0).sourceDir;

			DexFile dexfile = new DexFile(tmpPkg);
			try {

			Enumeration<String> entries = dexfile.entries();

			while (entries.hasMoreElements()) {

				Class<?> clazz = null;

				Class<?> superClass = null;

				String entry = entries.nextElement();

				try {

					// Loads with initialization, so the static initializers of every class in the
					// dex run; load failures are logged and the entry is skipped.
					clazz = Class.forName(entry, true, context.getClass().getClassLoader());
					superClass = clazz.getSuperclass();

				} catch (ClassNotFoundException e) {

					Log.e(TAG, Log.getStackTraceString(e));
				} catch (LinkageError e) {

					Log.e(TAG, Log.getStackTraceString(e));
				}

				// Skips classes that failed to load and types without a superclass, such as
				// interfaces.
				if (clazz == null || superClass == null) {
					continue;
				}

				// Only direct subclasses of DB match; a class extending another entity is not
				// found.
				if (clazz.getSuperclass().equals(DB.class)) {

					@SuppressWarnings("unchecked")
					Class<? extends DB> tmpClass = (Class<? extends DB>) clazz;
					entityClasses.add(tmpClass);
				}
			}

			} finally {
				// Closed in finally so the dex is released even if the scan throws.
				dexfile.close();
			}

		} catch (IOException e) {

			Log.e(TAG, Log.getStackTraceString(e));

		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, Log.getStackTraceString(e));
		}

		return entityClasses;
	}

	/**
	 * 生成所有成员变量的键值对值
	 * 
	 * @param object
	 * @return
	 */
	public static ContentValues getContentValues(DB object) {

		ContentValues values = new ContentValues();

		ArrayList<Field> fields = RefUtils.getTableFields(object.getClass());

		for (Field field : fields) {

			String field_name = RefUtils.getColumnName(field);
			Class<?> field_type = field.getType();
			// Needed to read non-public fields.
			field.setAccessible(true);

			try {

				// Null fields are left out of the values, so an update with them leaves that
				// column unchanged.
				if (field.get(object) == null) {
					continue;
				}

				Object fieldValue = field.get(object);

				// 基本类型
				if (RefUtils.isTypeBoolean(field_type)) {

					values.put(field_name, (Boolean) fieldValue);

				} else if (RefUtils.isTypeUtilDate(field_type) || RefUtils.isTypeSqlDate(field_type)) {

					// Dates go out as text in the formatter's pattern, which drops milliseconds.
					values.put(field_name, dateFormat.format(fieldValue));

				} else if (RefUtils.isTypeDouble(field_type)) {

					values.put(field_name, (Double) fieldValue);

				} else if (RefUtils.isTypeFloat(field_type)) {

					values.put(field_name, (Float) fieldValue);

				} else if (RefUtils.isTypeInteger(field_type)) {

					values.put(field_name, (Integer) fieldValue);

				} else if (RefUtils.isTypeLong(field_type)) {

					values.put(field_name, (Long) fieldValue);

				} else if (RefUtils.isTypeString(field_type) || RefUtils.isTypeCharacter(field_type)) {

					// A Character is stored as its one-character string.
					values.put(field_name, fieldValue.toString());

				} else if (RefUtils.isTypeArrays(field_type) || RefUtils.isTypeList(field_type)
						|| RefUtils.isTypeMap(field_type) || RefUtils.isTypeSet(field_type) || RefUtils.isTypeSyEntry(field_type)) {

					// Arrays, lists, maps, sets and entries are stored as JSON text; a type
					// matching no branch is not written at all.
					values.put(field_name, GsonUtils.toJson(fieldValue));
				}

			} catch (Exception e1) {

				// A failing field is logged and skipped; the others are still written.
				Log.e(TAG, Log.getStackTraceString(e1));
			}

		}

		return values;
	}

	/**
	 * 生成所有成员变量的定义
	 * 
	 * @param entity
	 * @return
	 */
	public static ArrayList getDefinitions(Class<? extends DB> entity) {

		ArrayList<Field> tmpFields = RefUtils.getTableFields(entity);
		ArrayList definitions = new ArrayList();

		for (Field tmpField : tmpFields) {

			Class<?> tmpType = tmpField.getType();
			String tmpColumnName = RefUtils.getColumnName(tmpField);
			Integer tmpColumnLength = RefUtils.getColumnLength(tmpField);
			String tmpDefinition = null;

			if (RefUtils.typeIsSQLiteFloat(tmpType)) {

				tmpDefinition = tmpColumnName + " FLOAT";

			} else if (RefUtils.typeIsSQLiteInteger(tmpType)) {

				tmpDefinition = tmpColumnName + " INTEGER";

			} else if (RefUtils.typeIsSQLiteString(tmpType)) {

				tmpDefinition = tmpColumnName + " TEXT";
			}

			// Fields whose type fits none of the three SQLite categories get no column.
			if (tmpDefinition != null) {

				// A positive length is appended; for example, a TEXT column "name" of length 20
				// gives "name TEXT(20)".
				if (tmpColumnLength != null && tmpColumnLength > 0) {

					tmpDefinition += ("(" + tmpColumnLength + ")");
				}

				// The _id column inherited from DB becomes the autoincrement primary key.
				if (tmpColumnName.equals("_id")) {

					tmpDefinition += " PRIMARY KEY AUTOINCREMENT ";
				}

				definitions.add(tmpDefinition);
			}
		}

		return definitions;
	}

	/**
	 * 查询语句的封装
	 * 
	 * @param classType
	 * @param cursor
	 * @return
	 */
	public static final <T> ArrayList<T> processCursor(Class<? extends DB> classType, Cursor cursor) {

		ArrayList<T> output = new ArrayList<T>();

		try {

			// Requires a public no-argument constructor; without one the exception is logged and
			// an empty list is returned.
			Constructor<? extends DB> entityConstructor = classType.getConstructor();

			// An empty cursor yields an empty list; the cursor is not closed here.
			if (cursor.moveToFirst()) {

				do {

					@SuppressWarnings("unchecked")
					T entity = (T) entityConstructor.newInstance();
					loadFromCursor(entity, classType, cursor);
					output.add(entity);

				} while (cursor.moveToNext());
			}

		} catch (Exception exception) {

			// A failure part-way through returns the rows built before it.
			Log.e(TAG, Log.getStackTraceString(exception));
		}

		return output;
	}

	/**
	 * 游标读取数据
	 * 
	 * @param entity
	 * @param entityClass
	 * @param cursor
	 */
	private static final void loadFromCursor(Object entity, Class<? extends DB> entityClass, Cursor cursor) {

		ArrayList<Field> fields = RefUtils.getTableFields(entityClass);

		for (Field field : fields) {

			String colName = RefUtils.getColumnName(field);
			Class<?> fieldType = field.getType();
			Type fieldGenericType = field.getGenericType();
			Class<?> firstGenericType = RefUtils.getClassGenricType(field, 0);

			int iCol = cursor.getColumnIndex(colName);

			// Columns missing from the cursor leave the field at its constructor value.
			if (iCol >= 0) {

				field.setAccessible(true);

				try {

					// SQL NULL read into a boxed number or Boolean sets null; other field types
					// fall through to their normal branch.
					if (cursor.isNull(iCol) && (fieldType == Boolean.class || fieldType == Integer.class
							|| fieldType == Long.class || fieldType == Double.class || fieldType == Float.class)) {

						field.set(entity, null);

					} else if (RefUtils.isTypeBoolean(fieldType)) {

						// Any nonzero integer reads as true.
						field.set(entity, cursor.getInt(iCol) == 0 ? false : true);

					} else if (RefUtils.isTypeCharacter(fieldType)) {

						// Takes the first character; an empty or null string throws, which is
						// logged.
						field.set(entity, cursor.getString(iCol).charAt(0));

					} else if (RefUtils.isTypeUtilDate(fieldType)) {

						field.set(entity, dateFormat.parse(cursor.getString(iCol)));

					} else if (RefUtils.isTypeSqlDate(fieldType)) {

						// Parsed as a java.util.Date, then wrapped in a java.sql.Date with the
						// same milliseconds.
						Long tmpLong = dateFormat.parse(cursor.getString(iCol)).getTime();
						Date tmpSqlDate = new Date(tmpLong);
						field.set(entity, tmpSqlDate);

					} else if (RefUtils.isTypeDouble(fieldType)) {

						field.set(entity, cursor.getDouble(iCol));

					} else if (RefUtils.isTypeFloat(fieldType)) {

						field.set(entity, cursor.getFloat(iCol));

					} else if (RefUtils.isTypeInteger(fieldType)) {

						field.set(entity, cursor.getInt(iCol));

					} else if (RefUtils.isTypeLong(fieldType)) {

						field.set(entity, cursor.getLong(iCol));

					} else if (RefUtils.isTypeString(fieldType)) {

						field.set(entity, cursor.getString(iCol));

					} else if (RefUtils.isTypeArrays(fieldType) || RefUtils.isTypeList(fieldType)
							|| RefUtils.isTypeMap(fieldType) || RefUtils.isTypeSet(fieldType) || RefUtils.isTypeSyEntry(fieldType)) {

						String jsonObjectString = cursor.getString(iCol);
						// Deserialized with the type from getTypeToken, which gives element types
						// only in two list cases.
						field.set(entity, GsonUtils.fromJson(jsonObjectString, getTypeToken(field)));
					}

				} catch (Exception e2) {
					Log.e(TAG, Log.getStackTraceString(e2));
				}
			}
		}
	}

	/**
	 * 获取集合类型对象
	 * 
	 * @param clazz
	 * @return
	 */
	private static Type getArrayTypeToken(Class<?> clazz) {

		// Returns ArrayList<?> whatever class is passed.
		Type typeToken = new TypeToken<ArrayList<?>>() {}.getType();

		return typeToken;
	}

	/**
	 * 反序列化
	 * 
	 * @param field
	 * @return
	 */
	private static Type getTypeToken(Field field) {

		String tmpColName = RefUtils.getColumnName(field);
		Class<?> fieldType = field.getType();
		Type fieldType2 = fieldType;
		field.getGenericType();
		Class<?> fristGenericType = RefUtils.getClassGenricType(field, 0);

		// Only a List of CourseAction or CourseActionList gets a parameterized type; every other
		// field deserializes to its raw class, with no element type.
		if (RefUtils.isTypeList(fieldType)) {

			if (CourseAction.class.equals(fristGenericType)) {
				fieldType2 = new TypeToken<ArrayList<CourseAction>>() {}.getType();
				
			} else if (CourseActionList.class.equals(fristGenericType) && CourseActionList.class.equals(fristGenericType)) {
				fieldType2 = new TypeToken<ArrayList<CourseActionList>>() {}.getType();
			}
		}else if(RefUtils.isTypeMap(fieldType)){
			
		}else if(RefUtils.isTypeSet(fieldType)){
		
		}
		
		return fieldType2;
	}
	
}

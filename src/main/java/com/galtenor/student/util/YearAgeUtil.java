package com.galtenor.student.util;

import java.util.Calendar;

/** Converts between birth year and age, by the current calendar year. */
public class YearAgeUtil {

	public static int getAge(int birthYear) {
		return Calendar.getInstance().get(Calendar.YEAR) - birthYear;
	}

	public static int getYear(int age) {
		return Calendar.getInstance().get(Calendar.YEAR) - age;
	}
}

/*
 * Root object wrapping one FavourPager under the favour field.
 */
package com.galtenor.student.entity;

public class FavourPagerRoot {
	public FavourPager favour;
}

/*
 * Computes the great-circle distance between two coordinates with the haversine formula on a
 * sphere of EARTH_RADIUS metres.
 */
package com.galtenor.student.util;

/**
 * 一些操作定位的方法
 */
public final class LocationUtil {

	private static final double EARTH_RADIUS = 6378137.0;// 地球半径，单位米

	private static double rad(double d) {
		return d * Math.PI / 180.0;
	}

	/**
	 * 返回单位是米
	 */
	public static double getDistance(double longitude1, double latitude1,
					 double longitude2, double latitude2) {
		double Lat1 = rad(latitude1); // 纬度
		double Lat2 = rad(latitude2);
		double a = Lat1 - Lat2;// 两点纬度之差
		double b = rad(longitude1) - rad(longitude2); // 经度之差
		// 计算两点距离的公式
		double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
				+ Math.cos(Lat1) * Math.cos(Lat2)
				* Math.pow(Math.sin(b / 2), 2)));
		s = s * EARTH_RADIUS;
		// 保留四位小数
		s = Math.round(s * 10000);
		// For example, 1234.56789 m becomes round(12345678.9) = 12345679, divided by 10000, giving
		// 1234.5679.
		s = s / 10000;
		return s;
	}
}

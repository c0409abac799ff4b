/*
 * Holds fixed geofence settings: a target latitude and longitude, an identifier, a radius type
 * code and a ten-hour expiry in milliseconds.
 */
package com.dravovex.KEF_Remote.Location;

public class Constants {
	
	//目标经纬度
	public static final double GEOFENCE_LATITUDE =		40.041730; 	//纬度
	public static final double GEOFENCE_LONGTITUDE =	116.306770; 	//经度
	public static final String GEOFENCE_ID =			"示例楼";
	
	//半径类型
	public static final int GEOFENCE_RADIUS_TYPE = 1;
	
	//过期时间
	public static final long GEOFENCE_EXPIRATION = 10 * 60 * 60 * 1000; //10 * 60 * 60 * 1000 = 10小时

}

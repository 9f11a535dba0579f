/*
 * Opens a driving route in the first installed of three map apps, checked in the order BAIDU,
 * AMAP, QQMAP. Each app gets its own URI format, and the URI is turned into an Intent with
 * Intent.parseUri. When none of the three is installed, a toast is shown instead.
 */
package com.galtenor.student.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import java.net.URISyntaxException;

/**
 * @说明:寻找地图应用并调用其进行路径规划导航
 */
public class MapUtil {
    private static final String BAIDU = "com.baidu.BaiduMap";//百度地图包名
    private static final String AMAP = "com.autonavi.minimap";//高德地图包名
    private static final String QQMAP = "com.tencent.map";//腾讯地图包名
    /**
     * 判断手机中是否有安装某个程序
     *
     * @param context
     * @param uri
     * @return 安装了返回true
     */
    private static boolean isAppInstalled(Context context, String uri)
    {
        PackageInfo packageInfo = null;

        try {
            packageInfo = context.getPackageManager().getPackageInfo(uri, 0);
        } catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }
        // getPackageInfo throws NameNotFoundException for an absent package, which leaves
        // packageInfo null and gives false.
        return packageInfo != null ? true : false;
    }
    /**
     * 调用某个地图应用
     *
     * @param context
     * @param s_longitude 起点经度
     * @param s_latitude 起点纬度
     * @param t_longitude 终点经度
     * @param t_latitude 终点纬度
     * @param toName 终点名称
     * @param city 终点城市
     */
    public static void callMap(Context context, double s_longitude, double s_latitude, double t_longitude, double t_latitude, String toName, String city) {
        String uri = null;
        if (isAppInstalled(context, BAIDU))//先判断手机是否安装百度地图，如果安装，调起百度地图app
        {
            Log.i("TAG", "com.baidu.BaiduMap");
            // This is an "intent:" URI whose scheme and package parts target the BAIDU app; origin
            // coordinates are written latitude first, and the names are passed through Uri.encode.
            uri = "intent://map/direction?" +
                    "origin=latlng:" + s_latitude + "," + s_longitude + "|name:我的位置&" +
                    "destination=" + Uri.encode(toName) + "&mode=driving&region=" + Uri.encode(city) + "&" +
                    "src=yourCompanyName|yourAppName#Intent;" +
                    "scheme=bdapp;package=com.baidu.BaiduMap;end";
        }
        else if (isAppInstalled(context, AMAP))//如果未安装百度地图，则判断手机中是否安装高德地图，那么调起高德地图app
        {
            Log.i("TAG", "com.autonavi.minimap");
            // Start and end go in separate latitude and longitude parameters (slat/slon,
            // dlat/dlon), with only the destination name encoded.
            uri ="androidamap://route?sourceApplication=amap&" +
                    "slat=" + s_latitude + "&slon=" + s_longitude + "&sname=我的位置&" +
                    "dlat=" + t_latitude + "&dlon=" + t_longitude + "&dname=" + Uri.encode(toName) + "&" +
                    "dev=0&m=0&t=2";
        } else if (isAppInstalled(context, QQMAP))//如果未安装百度地图和高德地图，则判断手机中是否安装腾讯地图，那么调起腾讯地图app
        {
            Log.i("TAG", "com.tencent.map");
            // Here each point is one "latitude,longitude" pair, again latitude first.
            uri = "qqmap://map/routeplan?type=drive&from=我的位置&fromcoord=" + s_latitude + "," + s_longitude + "&to=" + Uri.encode(toName) + "&tocoord=" + t_latitude + "," + t_longitude ;
        }

        if (uri != null)
        {
            try {
                // With flags 0, an "intent:" string is parsed into its package and scheme parts,
                // while other schemes become an ACTION_VIEW intent carrying the URI.
                Intent intent = Intent.parseUri(uri, 0);
                context.startActivity(intent);
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
        }
        else
        {
            Toast.makeText(context, "无可打开程序", Toast.LENGTH_SHORT).show();
        }
    }
}

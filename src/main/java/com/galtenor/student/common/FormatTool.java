/*
 * Converts between time formats and screen units with stateless static helpers. actionTime2Time
 * turns durations in seconds, or in hundredths of a second via MTime2Time, into clock strings and
 * pads each field with formatTime. second2Time builds a minutes-and-seconds string that getMin and
 * getSecond parse back, and time2Second turns those parts into seconds again. A date-time string
 * is shortened by parsing and reformatting it, and dp2px and sp2px scale by the display density of
 * the given Resources.
 */
package com.galtenor.student.common;

import android.content.res.Resources;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FormatTool
{

    // 转换日期格式2012-02-09 16:12:23为02-09 16:12
    public static String CompleteDate2simpleDate(String completeDate) {
        
        // Stays empty when parsing fails, so malformed input yields "" instead of an exception.
        String simpleDate = "";

        try {
            // 日期格式化
            SimpleDateFormat cFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date cDate = cFormat.parse(completeDate);
            SimpleDateFormat sFormat = new SimpleDateFormat("MM-dd HH:mm");
            simpleDate = sFormat.format(cDate);

        } catch (ParseException e)
        {
            e.printStackTrace();
        }
        return simpleDate;
    }
    
    /**
     * 时间转换，将秒转为分钟
     * 
     * 
     */
    public static String second2Time(int second)
    {
        // Example: 125 gives mMin 2 and mSecond 5, returned as "2分5"; 45 gives just "45". Seconds
        // are not zero-padded, so 65 gives "1分5".
        int mMin = second / 60;

        int mSecond = second % 60;

        if (mMin == 0)
        {
            return mSecond + "";

        } else
        {
            return mMin + "分" + mSecond;
        }
    }
    
    /**
     * 时间转换，将百分之一秒转为时间，末尾附加百分秒
     * 
     * 
     */
    public static String MTime2Time(int msecond)
    {
        // Example: 12345 hundredths gives actionTime2Time(123) = "02:03" plus ":45", so
        // "02:03:45". Below one hour the result has three fields; from one hour on it has four.
        String bTime = FormatTool.actionTime2Time(msecond / 100);
        int ms = msecond % 100;
        return bTime+":"+FormatTool.formatTime(ms);
    }
    
    /**
     * 时间转换，将秒转为时间
     * 
     * 
     */
    public static String actionTime2Time(int times)
    {
        // Zero short-circuits to "00:00". Positive input gives two fields below an hour and three
        // above: 7 gives "00:07", 125 gives "02:05", 3725 gives "01:02:05".
        if (times != 0)
        {
            int mHour = times / 3600;

            int mMin = times % 3600 / 60;

            int mSecond = times % 60;

            if (mHour == 0 && mMin == 0)
            {
                return "00:" + formatTime(mSecond);
            } else if (mHour == 0 && mMin != 0)
            {
                return formatTime(mMin) + ":" + formatTime(mSecond);
            } else
            {
                return formatTime(mHour) + ":" + formatTime(mMin) + ":" + formatTime(mSecond);
            }
        }
        return "00:00";
    }


    private static String formatTime(int value){
        // Pads single digits to two characters, so 7 becomes "07"; values of 10 or more pass
        // through unchanged.
        if(value >= 10){
            return "" + value;
        }else{
            return "0" + value;
        }
    }
    
    /**
     * 秒转时间
     */
    public static String second2StandardTime(int second)
    {
        // Only the largest units are kept: 45 reports seconds, 125 reports 2 minutes and drops the
        // 5 seconds, and 3725 reports 1 hour 2 minutes.
        if (second != 0)
        {
            int mHour = second / 3600;
            
            int mMin = second % 3600 / 60;

            int mSecond = second % 60;

            if (mHour == 0 && mMin == 0)
            {
                return "约 " + mSecond + " 秒";
            } else if (mHour == 0 && mMin != 0)
            {
                return "约 " + (mMin) + " 分钟";
            } else
            {
                return "约 " + mHour + " 时 " + mMin + " 分钟";
            }
        }
        return "0 秒";
    }
    
    /**
     * 时间转换，从 **分**格式中提取出分
     * 
     * 
     */
    public static int getMin(String time)
    {
        int i = 0;
        // Empty input, or input without 分, yields 0. A non-numeric prefix throws
        // NumberFormatException. Example: "2分5" returns 2.
        if (!time.equals(""))
        {
            int index = time.indexOf("分");
            if (index != -1)
            {
                i = Integer.valueOf(time.substring(0, index)).intValue();
            }

        }
        return i;
    }

    /**
     * 时间转换，从 **分**格式中提取出秒
     * 
     * 
     */
    public static int getSecond(String time)
    {
        int i = 0;
        if (time.equals(""))
        {
            i = 0;
        } else
        {
            // With 分, the text after it is parsed, so "2分5" returns 5 and "2分" throws
            // NumberFormatException. Without 分, the whole string counts as seconds, so "45"
            // returns 45.
            int index = time.indexOf("分");
            if (index != -1)
            {
                i = Integer.valueOf(time.substring(index + 1)).intValue();
            } else
            {
                i = Integer.valueOf(time).intValue();
            }

        }

        return i;
    }
    
    /**
     * 时间转换，将分和秒转换成秒
     * 
     * 
     */
    public static int time2Second(int min, int second)
    {
        // Reverses the split done by getMin and getSecond: 2 and 5 give 125.
        int time = min * 60 + second;
        return time;
    }
    
    /**
     * dp转pixel
     * 
     * 
     */
    public static float dp2px(Resources resources, float dp) {
       
        final float scale = resources.getDisplayMetrics().density;
        // The added 0.5 rounds to the nearest value when the caller truncates to int: density 1.5
        // and 3 dp give 5.0.
        return dp * scale + 0.5f;
       
    }
    /**
     * sp转pixel
     */
    public static float sp2px(Resources resources, float sp){
        final float scale = resources.getDisplayMetrics().scaledDensity;
        // scaledDensity includes the user's font scale. Unlike dp2px, no rounding offset is added.
        return sp * scale;
    }
}

/*
 * Formats timestamps for display: a relative age string that switches to a calendar date for older
 * times, plus fixed-pattern date strings built from millisecond or second inputs. All formatting
 * uses the default time zone.
 */
package com.dorrezo.reader.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeFormatUtils {

    public static String formatRelativeTime(long beginTime,long currentTime){
        long divTime=currentTime-beginTime;
        // days is the whole-day count, and hours and minutes are the remainders within the day and
        // the hour. A gap of 26 h 5 min gives days 1, hours 2 and minutes 5, so the result is
        // "1天前".
        long days=divTime/(24*60*60*1000);
        long hours=(divTime % (24*60*60*1000))/(60*60*1000);
        long  minutes = (divTime%(60*60*1000))/(60*1000);
        // Over 365 days shows the full date and over 10 days the month and day only. A negative
        // gap makes every part non-positive and gives "刚刚".
        if (days > 365) {
            Date date = new Date(beginTime);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            return sdf.format(date);
        } else if (days > 10) {
            Date date = new Date(beginTime);
            SimpleDateFormat sdf = new SimpleDateFormat("MM-dd");
            return sdf.format(date);
        } else if (days > 0) {
            return days + "天前";
        } else if (hours > 0) {
            return hours + "小时前";
        } else if (minutes > 0) {
            return minutes + "分钟前";
        } else {
            return "刚刚";
        }
    }

    /**
     * MM-dd HH:mm
     * @param originTime 毫秒
     * @return
     */
    public static String formatMonthDayTime(long originTime){
        String dateFormat = "MM-dd HH:mm";
        Date date = new Date(originTime);
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
        return sdf.format(date);
    }

    /**
     * yyyy-MM-dd HH:mm
     * @param originTime 秒
     * @return
     */
    public static String formatTimestamp(long originTime){
        String dateFormat = "yyyy-MM-dd HH:mm";
        // The input is in seconds, so it is multiplied by 1000 to get milliseconds for Date.
        Date date = new Date(originTime*1000);
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
        return sdf.format(date);
    }

    public static long currentTimeSeconds(){
        return System.currentTimeMillis()/1000;
    }
}

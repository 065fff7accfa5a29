/*
 * Converts between timestamps, Dates and formatted strings, and turns a pair of times into display
 * text such as seconds, minutes or hours ago, yesterday, or a formatted date. The relative-text
 * methods compare days in the device's default time zone, but their printed dates use the fixed
 * GMT+08:00 zone. The Date overloads delegate to the long ones, and midnight of a day is found by
 * formatting it as yyyy-MM-dd and parsing it back.
 */
package com.renvemex.livevideo.utils;

import android.content.Context;

import com.renvemex.livevideo.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DateUtil {
	
	public static final String FORMAT_DATE = "yyyy-MM-dd";
	public static final String FORMAT_DATE_TIME = "yyyyMMddHHmmss";
	public static final String FORMAT_TIME = "HH:mm:ss";
	public static final String FORMAT_ALL = "yyyy-MM-dd HH:mm:ss";
	public static final String FORMAT_DATE_TIME_M = "yyyy-MM-dd'T'HH:mm:ss";
    public static final String FORMAT_DATE_HOUR_MINUTES = "yyyy-MM-dd HH:mm";
    public static final String FORMAT_DATE_HOUR = "yyyy-MM-dd HH";
    public static final String FORMAT_MONTH_DAY = "MM-dd";
    public static final String FORMAT_MONTH_DAY_HOUR_MINUTES = "MM-dd HH:mm";
    public static final String FORMAT_HOUR_MINUTES = "HH:mm";
    public static final String FORMAT_DATE_CHINA = "yyyy年MM月dd日";
	/**
	 * Shared by getCurrentTime and getFormatedTime, each of which replaces it with a new instance
	 * for its own pattern before formatting.
	 */
	private static SimpleDateFormat format = null;
	/**
	 * 86,400,000 milliseconds.
	 */
	private static long oneDayMillis = 1000 * 60 * 60 * 24;// 24小时
	
	public static String getCurrentTime(){
		// Hour and minute are separated by a dot here, unlike the colon in
		// FORMAT_DATE_HOUR_MINUTES.
		format = new SimpleDateFormat("yyyy-MM-dd HH.mm");
		return format.format(new Date());
	}
	
	public static String getFormatedTime(String pattern, long longTime) {
		format = new SimpleDateFormat(pattern);
		return format.format(new Date(longTime));
	}

    /**
     * On a ParseException the trace is printed and 0 is returned, which is the same value as the
     * epoch itself.
     */
    public static long getMilliSecondTime(String format, String time) {
    SimpleDateFormat formatTime = new SimpleDateFormat(format);
    long time1 = 0;
    try {
        time1 = formatTime.parse(time).getTime();
    } catch (ParseException e) {
        e.printStackTrace();
    }
    return time1;
    }

	/**
	 * 
	 * @param startDate
	 *            事情处理的开始时间
	 */
	public static String twoDateDistance(Context context, Date startDate, Date endDate, String dayFormat, String yearFormat) {
		// Either bound missing yields null instead of text.
		if (startDate == null || endDate == null) {
			return null;
		}
		return twoDateDistance(context, startDate.getTime(), endDate.getTime(), dayFormat, yearFormat);
	}

    /**
     * Returns null when the text does not match the pattern.
     */
    public static Date convert(String date, String format) {
        Date retValue = null;
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        try {
            retValue = sdf.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return retValue;
    }
	/**
	 * Within one calendar day the gap is shown in whole units truncated, e.g. 5,400,000 ms gives 1
	 * plus the hours-ago text; a different day in the same year uses dayFormat, otherwise
	 * yearFormat.
	 */
	public static String twoDateDistance(Context context, long startTime, long endTime, String dayFormat, String yearFormat) {
		Calendar startCalendar = Calendar.getInstance();
		startCalendar.setTimeInMillis(startTime);
		         
		Calendar endCalendar = Calendar.getInstance();
		endCalendar.setTimeInMillis(endTime);
		         
		String distance = null;
		SimpleDateFormat sdf = null;
		if ((startCalendar.get(Calendar.DAY_OF_MONTH) == endCalendar.get(Calendar.DAY_OF_MONTH))
				&& (startCalendar.get(Calendar.YEAR) == endCalendar.get(Calendar.YEAR))
				&& (startCalendar.get(Calendar.MONTH) == endCalendar.get(Calendar.MONTH))) {
			// A start after the end clamps to 0 and reads as seconds ago.
			long timeLong = Math.max((endTime - startTime), 0);
			
			if (timeLong < 1000 * 60) {
				distance = context.getString(R.string.time_seconds_ago);
			} else if (timeLong < 1000 * 60 * 60) {
				timeLong = timeLong / (1000) / 60;
				distance = timeLong + context.getString(R.string.time_minutes_ago);
			} else {
				timeLong = timeLong / (1000 * 60) / 60;
				distance = timeLong + context.getString(R.string.time_hours_ago);
			}
		} else if (startCalendar.get(Calendar.YEAR) == endCalendar.get(Calendar.YEAR)) {
			// The day tests above use the default zone of Calendar.getInstance, whereas this
			// output is formatted in GMT+08:00.
			sdf = new SimpleDateFormat(dayFormat);
			sdf.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
			distance = sdf.format(startTime);
		} else {
			sdf = new SimpleDateFormat(yearFormat);
			sdf.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
			distance = sdf.format(startTime);
		}
		return distance;
	}

	public static String twoDateDistance(Context context, Date startDate, Date endDate) {
		if (startDate == null || endDate == null) {
			return null;
		}
		return twoDateDistance(context, startDate.getTime(), endDate.getTime());
	}
	
	public static String twoDateDistance(Context context, long startTime, long endTime) {
		String distance = null;
		SimpleDateFormat sdf = null;
		// Result 0 means startTime lies within the 24 hours before midnight of endTime's day,
		// reported as yesterday whatever the exact gap.
		if(isYeaterday(new Date(startTime), new Date(endTime)) == 0) {
			distance = context.getString(R.string.time_yesterday_ago);
		} else {
			
			// An earlier start is moved back to its own midnight, e.g. 01:00 two days before and
			// an end at 10:00 give 58 hours, which reaches the dotted date format.
			if(isYeaterday(new Date(startTime), new Date(endTime)) == 1) {
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
				String todayStr = format.format(startTime);
				Date today = null;
				try {
					today = format.parse(todayStr);
					startTime = today.getTime();
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
			long timeLong = Math.max((endTime - startTime), 0);
			
			if (timeLong < 1000 * 60) {
				distance = context.getString(R.string.time_seconds_ago);
			} else if (timeLong < 1000 * 60 * 60) {
				timeLong = timeLong / (1000) / 60;
				distance = timeLong + context.getString(R.string.time_minutes_ago);
			} else if (timeLong < 1000 * 60 * 60 * 24) {
				timeLong = timeLong / (1000 * 60) / 60;
				distance = timeLong + context.getString(R.string.time_hours_ago);
			} else if(timeLong < 2 * oneDayMillis) {
				distance = context.getString(R.string.time_yesterday_ago);
			} else {
				
				sdf = new SimpleDateFormat("yyyy.MM.dd");
				sdf.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
				distance = sdf.format(startTime);
			}
		}
		return distance;
	}

	/**
	 * Returns 0 when oldTime is up to 24 hours before midnight of newTime's day (now if null), 1
	 * when earlier still, and -1 at or after that midnight or on a parse failure; e.g. newTime
	 * 10:00 and oldTime 15:00 the day before differ by 9 hours, giving 0.
	 */
	public static int isYeaterday(Date oldTime, Date newTime)
	{
		if (newTime == null)
			newTime = new java.util.Date();        
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		String todayStr = format.format(newTime);
		Date today = null;
		int result = -1;
		try {
			today = format.parse(todayStr);
			if((today.getTime() - oldTime.getTime()) > 0 && (today.getTime() - oldTime.getTime()) <=  oneDayMillis)
			{
				result = 0;
			} else if((today.getTime() - oldTime.getTime()) > 0) {
				result = 1;
			}
		} catch (ParseException e) {
			result = -1;
		}       
		return result;        
	}
	
	/**
	 * Text that fails to parse becomes 0 and is labelled as the epoch.
	 */
	public static String iswhichday(String time,Date newTime) {

        long createMilliSecondTime = DateUtil.getMilliSecondTime(
        		DateUtil.FORMAT_DATE_TIME_M, time);
        Date oldTime = new Date(createMilliSecondTime);    
		if (newTime == null)
			newTime = new Date();        
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		String todayStr = format.format(newTime);
        // Survives only when the event lies more than 48 hours before today's midnight.
        String start_time_one = DateUtil.getFormatedTime(
        		DateUtil.FORMAT_MONTH_DAY_HOUR_MINUTES,  createMilliSecondTime);
        String start_time_two = DateUtil.getFormatedTime(
        		DateUtil.FORMAT_HOUR_MINUTES,  createMilliSecondTime);
		Date today = null;
		try {
			today = format.parse(todayStr);
			// Branch order matters: 24–48 h before today's midnight, then up to 24 h, then a later
			// day (from tomorrow's midnight on), then today. If none match, the "MM-dd HH:mm" text
			// is kept.
			if((today.getTime() - oldTime.getTime()) > oneDayMillis && (today.getTime() - oldTime.getTime()) <=  2*oneDayMillis) {
				start_time_one = "前天"+" "+start_time_two;
			} else if((today.getTime() - oldTime.getTime()) > 0 && (today.getTime() - oldTime.getTime()) <=  oneDayMillis) {
				start_time_one = "昨天"+" "+start_time_two;
			}else if((oldTime.getTime() - today.getTime()) >= oneDayMillis){
				start_time_one =  "明天"+" "+start_time_two;
			}else if((today.getTime() - oldTime.getTime()) <=  0){
				 start_time_one =  "今天"+" "+start_time_two;			
			}
		} catch (ParseException e) {
			start_time_one = "";
		}       
		return start_time_one;        
	}    
	
	
	/**
	 * Rounds the gap up to whole minutes, e.g. 3,661,000 ms becomes 62 minutes, so 1 hour 2
	 * minutes; a zero or negative gap gives 0 minutes.
	 */
	public static String ComputeStartTime2Now(long start_time, long end_time) {
		String time = "";
		long timeLong = Math.max((end_time - start_time), 0);

		// 分钟数向上取整后再分成小时数和分钟数
		long totalMinutes = (timeLong + 60 * 1000 - 1) / 60 / (1000);

		// 计算出小时数
		long hours = totalMinutes / 60;

		// 计算出分钟数
		long minutes = totalMinutes % 60;
		// Exactly 7,200,000 ms gives 2 hours with no minutes part.
		if (hours == 0) {
			time = minutes + "分钟后";
		} else if (minutes == 0) {
			time = hours + "小时后";
		} else {
			time = hours + "小时" + minutes + "分钟后";
		}
		return time;
	}
}

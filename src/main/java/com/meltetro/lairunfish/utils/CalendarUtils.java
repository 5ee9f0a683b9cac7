/*
 * Builds and shifts "yyyy-MM-dd" date strings with java.util.Calendar, adds a Chinese weekday name
 * from getWeek for display strings, and compares dates with the current time. Each formatter adds
 * 1 to Calendar's zero-based month and zero-pads month and day by hand. getCurrentDate, getLastDay
 * and getNextDay return "date/weekday", while getOffsetDay returns only the date. A parse failure
 * is printed and the calendar keeps the current moment, so bad input is shifted from today.
 */
package com.meltetro.lairunfish.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 时间工具类
 *
 */
public class CalendarUtils {
	// 日期格式
	private static SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

	
	
	/**
	 * 获取当前时间
	 * @return
	 */
	public static String getCurrentDate() {
		Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH);
		int day = c.get(Calendar.DAY_OF_MONTH);
		String months = "";
		String days = "";

		// MONTH is zero-based, so 8 becomes "09" and 9 becomes "10"; the pad is needed only below
		// 9.
		if (month < 9) {
			months = "0" + (month + 1);
		} else {
			months = (month + 1) + "";
		}

		// Days below 10 get a leading zero. For example, month 2 and day 5 give "-03-05".
		if (day < 10) {
			days = "0" + day;
		} else {
			days = day + "";
		}
		// 判断获取的是星期几
		return year + "-" + months + "-" + days+"/"+getWeek(year + "-" + months + "-" + days);
	}

	/**
	 * 获取偏移a天后的日期
	 * 
	 * @param date
	 * @param a
	 */
	public static String getOffsetDay(String date, int a) {
		Calendar c = Calendar.getInstance();
		try {
			// If parsing fails, the stack trace is printed and c keeps the current time, so the
			// offset is applied to today.
			c.setTime(format.parse(date));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		// Calendar.add carries over months and years, so a negative a moves back across a month
		// start into the previous month's last days.
		c.add(Calendar.DATE, a);
		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH);
		int day = c.get(Calendar.DAY_OF_MONTH);
		String months = "";
		String days = "";

		if (month < 9) {
			months = "0" + (month + 1);
		} else {
			months = (month + 1) + "";
		}

		if (day < 10) {
			days = "0" + day;
		} else {
			days = day + "";

		}
		
		return year + "-" + months + "-" + days;
	}

	/**
	 * 获取上一天时间
	 * @param date
	 * @return
	 */
	public static String getLastDay(String date) {
		/**
		 * 由于月份的关系 月份比常规晚一个月，所以在月份处理的时候会 +1
		 */
		Calendar c = Calendar.getInstance();
		try {
			c.setTime(format.parse(date));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		// Stepping back one day from the first of a month lands on the previous month's last day,
		// and from the first of January on the previous year's last day.
		c.add(Calendar.DATE, -1);
		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH);
		int day = c.get(Calendar.DAY_OF_MONTH);
		String months = "";
		String days = "";

		if (month < 9) {
			months = "0" + (month + 1);
		} else {
			months = (month + 1) + "";
		}

		if (day < 10) {
			days = "0" + day;
		} else {
			days = day + "";

		}
		// The weekday comes from parsing the string just built, so it always matches the date
		// part.
		return year + "-" + months + "-" + days+"/"+getWeek(year + "-" + months + "-" + days);
	}

	/**
	 * 获取下一天时间
	 * @param date
	 * @return
	 */
	public static String getNextDay(String date) {
		/**
		 * 由于月份的关系 月份比常规晚一个月，所以在月份处理的时候会 +1
		 */
		Calendar c = Calendar.getInstance();
		try {
			c.setTime(format.parse(date));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		c.add(Calendar.DATE, +1);
		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH);
		int day = c.get(Calendar.DAY_OF_MONTH);
		String months = "";
		String days = "";

		if (month < 9) {
			months = "0" + (month + 1);
		} else {
			months = (month + 1) + "";
		}

		if (day < 10) {
			days = "0" + day;
		} else {
			days = day + "";

		}

		// 判断获取的是星期几
		return year + "-" + months + "-" + days+"/"+getWeek(year + "-" + months + "-" + days);
	}

	/**
	 * 分割字符串
	 * @param date
	 * @return
	 */
	public static String getDate(String date) {
		// Keeps the first ten characters, which is the "yyyy-MM-dd" part of longer strings such as
		// the "date/weekday" results. Shorter input throws StringIndexOutOfBoundsException.
		return date.substring(0, 10);
	}
	/**
	 * 计算时间差 秒
	 * @param dateStr
	 * @return
	 */
	public static int getDateSecond(String dateStr,long dateTime){
		// dateStr gets " 00:00:00" appended, so the difference is measured from that day's local
		// midnight. Note that the pattern reads a two-digit year.
		SimpleDateFormat sdf = new SimpleDateFormat("yy-MM-dd HH:mm:ss");//年-月-日 时:分:秒
		long result = 0;
		try {
			Date dateBegin = sdf.parse(dateStr+" 00:00:00");
			long dateBeginTime = dateBegin.getTime();
			result = dateTime - dateBeginTime;
		} catch (Exception e) {
			LogUtils.d("getDateTime", e.getMessage());
		}
		// If parsing fails, result stays 0 and 0 is returned. Otherwise the milliseconds become
		// seconds; for example, 3,600,000 ms after midnight gives 3600.
		return (int)result/1000;
	}
	/**
	 * 格式化时间为时分秒
	 * @param dateStr
	 * @return
	 */
	public static String getDateTime(String dateStr,long dateTime){
		// Formats the epoch milliseconds in dateTime as 24-hour time in the default time zone.
		SimpleDateFormat sdf1 = new SimpleDateFormat("HH:mm:ss");
		Date date = new Date();
		date.setTime(dateTime);
		return sdf1.format(date);
	}

	/**
	 * 判断是否为当前日期
	 * @param tv_date
	 * @return
	 */
	public static Boolean isCurrent(String tv_date) {
		 // This compares against the full "date/weekday" string from getCurrentDate, so a bare
		 // "yyyy-MM-dd" never matches.
		 return tv_date.equals(CalendarUtils.getCurrentDate());
	}
	/**
	 * 判断是否是过期
	 * @param dateStr
	 * @return
	 */
	public static boolean isOverTime(String dateStr){
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		long result = 0;
		try {
			Date dateBegin = format.parse(dateStr);
			long currentTime = dateBegin.getTime();
			// dateStr is parsed as local midnight, so the result is true only while that midnight
			// is still ahead. On the day itself it is already false, and unparseable input also
			// gives false.
			result = currentTime - System.currentTimeMillis();
			if (result>0) {
				//没有过期
				return true;
			}else{
				//过期
				return false;
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return false;
	}
	/**
	 * 获取星期
	 * @param date 2017-01-26
	 * @return
	 */
	public static String getWeek(String date) {
	    String Week = "";  
	    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");  
	    Calendar c = Calendar.getInstance();
		try {
			c.setTime(format.parse(date));
		} catch (ParseException e) {
			e.printStackTrace();
		}
        // Each test reads DAY_OF_WEEK on its own, and exactly one matches. An unparseable date
        // falls back to today's weekday.
        if (c.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {  
            Week = "星期日";  
        }  
        if (c.get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY) {  
            Week = "星期一";  
        }  
        if (c.get(Calendar.DAY_OF_WEEK) == Calendar.TUESDAY) {  
            Week = "星期二";  
        }  
        if (c.get(Calendar.DAY_OF_WEEK) == Calendar.WEDNESDAY) {  
            Week = "星期三";  
        }  
        if (c.get(Calendar.DAY_OF_WEEK) == Calendar.THURSDAY) {  
            Week = "星期四";  
        }  
        if (c.get(Calendar.DAY_OF_WEEK) == Calendar.FRIDAY) {  
            Week = "星期五";  
        }  
        if (c.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) {  
            Week = "星期六";  
        }  
		return Week;
	}  
}

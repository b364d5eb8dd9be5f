/*
 * Converts between XML schema date, time and dateTime text and Java Calendar or Date values,
 * choosing the form from a PartTypes code. Parsing is handed to XmlDateTimeHelper, and its
 * IllegalArgumentException is rethrown as ReadException. Writing happens in toString, which
 * appends an era sign, then zero-padded date and time fields, then a zone suffix. Each part is
 * added by a private helper to one StringBuffer and one FieldPosition.
 */
package com.gallerel.jbus.util;

import com.gallerel.jbus.ReadException;
import com.gallerel.jbus.WriteException;
import com.gallerel.jbus.runtime.PartTypes;
import com.gallerel.webservices.reflect.types.XmlDateTimeHelper;

import java.text.DecimalFormat;
import java.text.FieldPosition;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class DateTimeConverter {


  /**
   * Zero-padding formats: format2 writes 5 as "05", and format4 writes 987 as "0987". They are
   * shared and not thread-safe, so toString, their only user, is synchronized.
   */
  private static final DecimalFormat format2 = new DecimalFormat("00");
  /**
   * Pads milliseconds to three digits, so 7 ms is written as "007".
   */
  private static final DecimalFormat format3 = new DecimalFormat("000");
  private static final DecimalFormat format4 = new DecimalFormat("0000");


  /**
   * Returns the instant of the Calendar built by calendarFromString, so the same type codes and
   * ReadException cases apply.
   */
  public static Date dateFromString(String dateStr, int type) throws
    ReadException  {

    Calendar cal = calendarFromString(dateStr, type);
    return cal.getTime();
}

  public static Calendar calendarFromString(String dateStr, int type) throws
    ReadException {
      Calendar cal = null;
   
      try {
        // Each kind has two accepted PartTypes codes. Any other code throws ReadException before
        // any parsing is done.
        if (type == PartTypes.DATETIME.intValue() || type == PartTypes.DATETIME2.intValue()) {
          cal = XmlDateTimeHelper.dateTimeToCalendar(dateStr);
        }  else if (type == PartTypes.DATE.intValue() || type == PartTypes.DATE2.intValue()) {
          cal = XmlDateTimeHelper.dateToCalendar(dateStr);
        }
        else if (type == PartTypes.TIME.intValue() || type == PartTypes.TIME2.intValue()) {
          cal = XmlDateTimeHelper.timeToCalendar(dateStr);
        }
        else {
          throw new ReadException("Unknown date/time type");
        }
        return cal;
      }
      catch (java.lang.IllegalArgumentException e) {
        throw new ReadException(e);
        }

  }


   /**
    * A Calendar is used as given, keeping its own zone. A Date is placed in a GMT calendar. Any
    * other value, including null, throws WriteException. A type code matching none of the three
    * kinds yields only the era sign or an empty string.
    */
   public static synchronized String toString(Object value, int type) throws WriteException {
     Calendar reqCal = null;
     if (value instanceof Calendar)
       reqCal = (Calendar)value;
     else {
       if (value instanceof Date) {
         // With GMT, both the zone offset and the daylight offset are 0, so a Date is always
         // written with the suffix "Z".
         reqCal = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
         reqCal.setTime((Date)value);
       }
     }
     
// if not a calendar - throw exception
     if (reqCal != null) {
       FieldPosition fp = new FieldPosition(0);

       StringBuffer s = new StringBuffer();

// handle era.
       if (!(type == PartTypes.TIME.intValue() || type == PartTypes.TIME2.intValue())) {
         int era = reqCal.get(Calendar.ERA);
         // In a GregorianCalendar, era 0 is BC, which is written as a leading minus. Time-only
         // values skip the era.
         if (era == 0)
           s.append("-");
         
       }

       if (type == PartTypes.DATETIME.intValue() || type == PartTypes.DATETIME2.intValue()) {
         addDateToBuffer(reqCal, s, fp);
         s.append("T");
         addTimeToBuffer(reqCal, s, fp);
// get the offset of the timeZone.
         addTimeZoneToBuffer(reqCal, s, fp);
       } else if (type == PartTypes.DATE.intValue() || type == PartTypes.DATE2.intValue()) {
         addDateToBuffer(reqCal, s, fp);
         addTimeZoneToBuffer(reqCal, s, fp);
       } else if (type == PartTypes.TIME.intValue() || type == PartTypes.TIME2.intValue()) {
         addTimeToBuffer(reqCal, s, fp);
         addTimeZoneToBuffer(reqCal, s, fp);
       }


       return s.toString();


     }
     else
       throw new WriteException("date/time object incorrect : " + value );
  }
   

/**
 * Add the date to the string buffer
 */
 private static void addDateToBuffer(Calendar reqCal, StringBuffer s,
  FieldPosition fp) {
    int year = reqCal.get(reqCal.YEAR);
    // MONTH is zero-based, so January (0) becomes 1. Since Calendar.JANUARY is 0, subtracting it
    // leaves the value unchanged.
    int month = reqCal.get(reqCal.MONTH) + 1 - Calendar.JANUARY;
    int day = reqCal.get(reqCal.DAY_OF_MONTH);

    // Year 987, month 3 and day 7 come out as "0987-03-07". A year wider than four digits is
    // written in full.
    format4.format(year, s, fp);
    s.append("-");
    format2.format(month, s, fp);
    s.append("-");
    format2.format(day, s, fp);
 }

/**
 * Add the time to the string buffer
 */
 private static void addTimeToBuffer(Calendar reqCal, StringBuffer s,
  FieldPosition fp) {
    int hour = reqCal.get(reqCal.HOUR_OF_DAY);
    int minute = reqCal.get(reqCal.MINUTE);
    int second = reqCal.get(reqCal.SECOND);
    int mil = reqCal.get(reqCal.MILLISECOND);

      format2.format(hour, s, fp);
      s.append(":");
      format2.format(minute, s, fp);
      s.append(":");
      format2.format(second, s, fp);
      // The fraction is written only when it is nonzero, so 5 ms gives ".005" and a whole second
      // gives no fraction.
      if (mil != 0) {
        s.append(".");
        format3.format(mil, s, fp);
      }
 }

 /**
  * Add the time zone to the string buffer
  */

 private static void addTimeZoneToBuffer(Calendar reqCal, StringBuffer s,
  FieldPosition fp) {
    int hour = reqCal.get(reqCal.HOUR_OF_DAY);
    int minute = reqCal.get(reqCal.MINUTE);
    // zone offset including daylight saving, matching the written time fields
    int offset = reqCal.get(Calendar.ZONE_OFFSET) + reqCal.get(Calendar.DST_OFFSET);

    // A zero total offset is written as "Z" rather than "+00:00".
    if (offset == 0) {
      s.append("Z");
    }
    else {
      // The sign is written first, and the offset is made positive so the divisions below work on
      // a positive value.
      if (offset < 0) {
        s.append("-");
        offset = -offset;
      }
      else
        s.append("+");

      // The offset is in milliseconds. For example, 19800000 gives 5 hours, and 330 minutes minus
      // 300 gives 30, which is written as "05:30".
      int offsetHour = offset/3600000;
      int offsetMinute = (offset/60000) - (offsetHour * 60);
      format2.format(offsetHour, s, fp);
      s.append(":");
      format2.format(offsetMinute, s, fp);
    }
 }
}

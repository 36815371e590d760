/*
 * Stand-in for PersianCalendar of the PersianMaterialDateTimePicker library
 * (com.mohamadamin.persianmaterialdatetimepicker.utils), written for this project because no
 * registry here serves that library. It holds only what the app calls: getPersianYear,
 * getPersianMonth, getPersianDay, setPersianDate and addPersianDate; everything else (getTime,
 * setTime, get, isLeapYear, the field constants) is java.util.GregorianCalendar's own. The Persian
 * (Solar Hijri) arithmetic is done by ICU4J's Persian calendar.
 *
 * Conventions, taken from the app's callers:
 * - Months are 0-based (0 = Farvardin ... 11 = Esfand) in getPersianMonth and setPersianDate;
 *   years and days are as written (e.g. 1403, 1..31). Callers print getPersianMonth() + 1 and pass
 *   the stored 1-based month minus 1 to setPersianDate.
 * - The calendar works in GMT. Every caller formats getTime() as local wall-clock text, parses
 *   that text back as GMT and calls setTime, so reading the fields in GMT yields the local
 *   date and time. The Gregorian fields (get(YEAR), get(DAY_OF_YEAR), get(HOUR_OF_DAY), ...) and
 *   the Persian ones are always read in this calendar's own time zone, so they agree.
 * - setPersianDate keeps the time of day; addPersianDate takes a java.util.Calendar field
 *   constant (ICU4J numbers ERA..DST_OFFSET the same way) and adds in the Persian calendar.
 */
package com.mohamadamin.persianmaterialdatetimepicker.utils;

import com.ibm.icu.util.ULocale;

import java.util.GregorianCalendar;
import java.util.TimeZone;

public class PersianCalendar extends GregorianCalendar {

    private static final ULocale PERSIAN_LOCALE = new ULocale("fa_IR@calendar=persian");

    public PersianCalendar() {
        super(TimeZone.getTimeZone("GMT"));
    }

    /**
     * A fresh ICU4J Persian calendar set to this calendar's instant and time zone.
     */
    private com.ibm.icu.util.Calendar persian() {
        com.ibm.icu.util.Calendar calendar = com.ibm.icu.util.Calendar.getInstance(
                com.ibm.icu.util.TimeZone.getTimeZone(getTimeZone().getID()), PERSIAN_LOCALE);
        calendar.setTimeInMillis(getTimeInMillis());
        return calendar;
    }

    public int getPersianYear() {
        return persian().get(com.ibm.icu.util.Calendar.YEAR);
    }

    /**
     * 0-based: 0 is Farvardin, 11 is Esfand.
     */
    public int getPersianMonth() {
        return persian().get(com.ibm.icu.util.Calendar.MONTH);
    }

    public int getPersianDay() {
        return persian().get(com.ibm.icu.util.Calendar.DAY_OF_MONTH);
    }

    /**
     * month is 0-based. The time of day is kept; a day past the month's end rolls into the next
     * month.
     */
    public void setPersianDate(int year, int month, int day) {
        com.ibm.icu.util.Calendar calendar = persian();
        calendar.set(com.ibm.icu.util.Calendar.YEAR, year);
        calendar.set(com.ibm.icu.util.Calendar.MONTH, month);
        calendar.set(com.ibm.icu.util.Calendar.DAY_OF_MONTH, day);
        setTimeInMillis(calendar.getTimeInMillis());
    }

    /**
     * Adds amount to field (e.g. DAY_OF_MONTH, MONTH, YEAR) in the Persian calendar, carrying
     * into the larger fields as Calendar.add does.
     */
    public void addPersianDate(int field, int amount) {
        com.ibm.icu.util.Calendar calendar = persian();
        calendar.add(field, amount);
        setTimeInMillis(calendar.getTimeInMillis());
    }
}

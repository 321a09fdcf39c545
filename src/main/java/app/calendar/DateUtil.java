/*
 * Keeps the state behind a month calendar view and converts dates and times between strings, epoch
 * milliseconds and `Calendar` objects. One static `calendar` marks the month on display.
 * `setYearMonth`, `setWeekStartDay`, `moveToNextMonth` and `moveToPreviousMonth` change it and
 * then call `recalculateMonth`, which fills the static fields that the getters return: month
 * length, first weekday index, the "yyyy-MM" keys of this, the next and the previous month, and
 * the previous month's length. Until one of those calls runs, the getters return -1 or null. The
 * other methods parse and format through the shared formatter fields, and most of them swallow
 * every exception and return a fallback value instead.
 */
package app.calendar;

import java.sql.Timestamp;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtil {
    public static SimpleDateFormat yearMonthFormat = new SimpleDateFormat("yyyy-MM", Locale.ENGLISH);
    public static SimpleDateFormat isoDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
    public static SimpleDateFormat compactTimeFormat = new SimpleDateFormat("HHmm", Locale.ENGLISH);
    /**
     * The pattern has no separator between the day and the hour, so the input is the ISO date
     * followed directly by four time digits.
     */
    public static SimpleDateFormat compactDateTimeFormat = new SimpleDateFormat("yyyy-MM-ddHHmm", Locale.ENGLISH);
    public static SimpleDateFormat fullCompactFormat = new SimpleDateFormat("yyyyMMddHHmm", Locale.ENGLISH);
    public static SimpleDateFormat shortTime24Format = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
    /**
     * A zero-padded 12-hour clock with the AM/PM marker attached directly. `time12Format` drops
     * the padding, and `time12SpacedFormat` puts a space before the marker.
     */
    public static SimpleDateFormat shortTime12Format = new SimpleDateFormat("hh:mma", Locale.ENGLISH);
    /**
     * Same pattern as `shortTime24Format`. `getCurrentTime`, `formatTimeOfDay` and
     * `formatTimeLocalized` read this one.
     */
    public static SimpleDateFormat shortTimeFormat = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
    public static SimpleDateFormat time12Format = new SimpleDateFormat("h:mma", Locale.ENGLISH);
    public static SimpleDateFormat time12SpacedFormat = new SimpleDateFormat("h:mm a", Locale.ENGLISH);
    public static SimpleDateFormat monthDayWeekTimeFormat = new SimpleDateFormat("MMM d, EEE HH:mm", Locale.ENGLISH);
    public static SimpleDateFormat monthDayWeekYearTimeFormat = new SimpleDateFormat("MMM d, EEE yyyy HH:mm", Locale.ENGLISH);
    public static SimpleDateFormat monthDayWeekTime12Format = new SimpleDateFormat("MMM d, EEE h:mm a", Locale.ENGLISH);
    public static SimpleDateFormat monthDayWeekYearTime12Format = new SimpleDateFormat("MMM d, EEE yyyy h:mm a", Locale.ENGLISH);
    public static SimpleDateFormat monthDayWeekFormat = new SimpleDateFormat("MMM d, EEE", Locale.ENGLISH);
    public static SimpleDateFormat shortDateYearFormat = new SimpleDateFormat("MMM d, EEE yyyy", Locale.ENGLISH);
    public static SimpleDateFormat longDateYearFormat = new SimpleDateFormat("MMM d, EEE yyyy", Locale.ENGLISH);
    /**
     * Callers pass a "yyyy-MM-dd" date and an "HH:mm" time joined with no separator, as
     * `format12HourTime`, `formatSecondsElapsed` and `isPast` do.
     */
    public static SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-ddHH:mm", Locale.ENGLISH);
    public static SimpleDateFormat dateTimeSecondsFormat = new SimpleDateFormat("yyyy-MM-ddHH:mm:ss", Locale.ENGLISH);
    /**
     * These formatters use the default locale, so month and weekday names follow the device
     * language, while the ones above always print English names.
     */
    public static SimpleDateFormat monthNameFormat = new SimpleDateFormat("MMMM", Locale.getDefault());
    public static SimpleDateFormat monthYearFormat = new SimpleDateFormat("MMMM yyyy", Locale.getDefault());
    public static SimpleDateFormat dayOfWeekDateFormat = new SimpleDateFormat("yyyy-MM-dd  EEEE", Locale.getDefault());
    public static SimpleDateFormat dayOfWeekDateTimeFormat = new SimpleDateFormat("yyyy-MM-dd EEEE, HH:mm", Locale.getDefault());
    public static SimpleDateFormat longDateFormat = new SimpleDateFormat("MMMM d, EEE yyyy", Locale.getDefault());

    /**
     * All of these stay at -1 or null until `recalculateMonth` runs for the first time.
     */
    public static int previousMonthDays = -1;
    /**
     * Only `setWeekStartDay` assigns this. `recalculateMonth` writes it back into the calendar's
     * day of month after reading the first weekday.
     */
    public static int selectedDay  = -1;
    public static int daysInMonth = -1;
    public static int firstWeekday = -1;
    public static String previousMonth = null;
    public static String currentMonth = null;
    public static String nextMonth = null;
    /**
     * Read only by `getWeekdayIndex`. `Calendar.MONDAY` switches to Monday-first numbering, and
     * any other value keeps the `Calendar` constants.
     */
    public static int weekStartDay = Calendar.SUNDAY;

    /**
     * Shared cursor for the displayed month. The recalculation methods move it temporarily and
     * step it back, so they must run one after another.
     */
    public static Calendar calendar = Calendar.getInstance();

    public static int getFirstWeekday() {
        return firstWeekday;
    }

    public static int getDaysInMonth() {
        return daysInMonth;
    }

    /**
     * The month is zero-based, following `Calendar.MONTH`. The day is set to 1 so that a day
     * carried over from a longer month cannot spill into the following one.
     */
    public static void setYearMonth(int year, int month) {
        // Time items pulled from arguments to set chosen date
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DAY_OF_MONTH, 1);

        // recalculate month information
        recalculateMonth();
    }

    /**
     * Replaces the cursor with the current moment and records today's day of month, so the view
     * returns to the current month under the new week numbering.
     */
    public static void setWeekStartDay(int dow) {
        weekStartDay = dow;

        // reset calendar
        calendar = Calendar.getInstance();
        selectedDay = calendar.get(Calendar.DAY_OF_MONTH);

        // recalculate month information
        recalculateMonth();
    }

    public static void moveToNextMonth() {
        // `Calendar.add` carries the year over and clamps the day to the new month's length; for
        // example, the 31st moved into a 30-day month becomes the 30th.
        calendar.add(Calendar.MONTH, +1);
        recalculateMonth();
    }

    public static void moveToPreviousMonth() {
        calendar.add(Calendar.MONTH, -1);
        recalculateMonth();
    }

    /**
     * Returns 1 to 7. With a Monday start, Monday is 1 and Sunday is 7. Otherwise the `Calendar`
     * constants are returned, with Sunday as 1 and Saturday as 7. For example, a Sunday gives 7
     * with a Monday start and 1 with a Sunday start.
     */
    public static int getWeekdayIndex(Calendar cal) {
        int dow = cal.get(Calendar.DAY_OF_WEEK);

        switch (dow) {
            case Calendar.SUNDAY:
                if (weekStartDay == Calendar.MONDAY) // European model
                    return 7;
                else
                    return Calendar.SUNDAY;
                case Calendar.MONDAY:
                    if (weekStartDay == Calendar.MONDAY) // European model
                        return 1;
                    else
                        return Calendar.MONDAY;
                    case Calendar.TUESDAY:
                        if (weekStartDay == Calendar.MONDAY) // European model
                            return 2;
                        else
                            return Calendar.TUESDAY;
                        case Calendar.WEDNESDAY:
                            if (weekStartDay == Calendar.MONDAY) // European model
                                return 3;
                            else
                                return Calendar.WEDNESDAY;
                            case Calendar.THURSDAY:
                                if (weekStartDay == Calendar.MONDAY) // European model
                                    return 4;
                                else
                                    return Calendar.THURSDAY;
                                case Calendar.FRIDAY:
                                    if (weekStartDay == Calendar.MONDAY) // European model
                                        return 5;
                                    else
                                        return Calendar.FRIDAY;
                                    case Calendar.SATURDAY:
                                        if (weekStartDay == Calendar.MONDAY) // European model
                                            return 6;
                                        else
                                            return Calendar.SATURDAY;
        }
        // Reached only if `DAY_OF_WEEK` holds a value outside the seven cases.
        return dow;
    }

    /**
     * The month length and `currentMonth` are read before the day of month is changed. The cursor
     * then moves to day 1 to find the first weekday. Both neighbour updates finish on day 1, so
     * the cursor ends on the first day of the displayed month.
     */
    public static void recalculateMonth() {
        daysInMonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);

        // month and date titles
        Date date = new Date(calendar.getTimeInMillis());

        currentMonth = yearMonthFormat.format(date);

        // get index of first day of month
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        // For example, a month that starts on a Wednesday gives 3 with a Monday start and 4 with a
        // Sunday start.
        firstWeekday = getWeekdayIndex(calendar);
        calendar.set(Calendar.DAY_OF_MONTH, selectedDay);

        // update date info
        updateNextMonth();
        updatePreviousMonth();
    }

    public static void updateNextMonth() {
        // move to first day of next month
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        // Starting from day 1 keeps the month step from clamping the day, so stepping back in the
        // next lines returns to the same month.
        calendar.add(Calendar.MONTH, +1);

        Date date = new Date(calendar.getTimeInMillis());

        // Stores the "yyyy-MM" key that `getNextMonth` and `getNextMonthMid` return.
        nextMonth = yearMonthFormat.format(date);

        //leave calendar in previous state
        calendar.add(Calendar.MONTH, -1);
    }

    public static void updatePreviousMonth() {
        // move to first day of previous month
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.add(Calendar.MONTH, -1);
        // Taken while the cursor sits in the previous month, so this is that month's length: for
        // example 28 or 29 when the displayed month follows February.
        previousMonthDays = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);

        Date date = new Date(calendar.getTimeInMillis());

        previousMonth = yearMonthFormat.format(date);

        //leave calendar in previous state
        calendar.add(Calendar.MONTH, 1);
    }


    /**
     * Returns null when the text cannot be parsed or is null. The shared formatter is lenient and
     * reads only a leading "yyyy-MM-dd", so text after the date is ignored.
     */
    public static Calendar parseDateToCalendar(String date) {
        Calendar result = null;
        try {
            Date sqlDate = isoDateFormat.parse(date);
            result = Calendar.getInstance();
            result.setTime(sqlDate);
        }
        catch(Exception e) { }
        return result;
    }


    /**
     * Needs a date and an "HH:mm" time with no separator between them. Returns null on any
     * failure.
     */
    public static Calendar parseCalendar(String date) {
        Calendar result = null;
        try {
            Date sqlDate = dateTimeFormat.parse(date);
            result = Calendar.getInstance();
            result.setTime(sqlDate);
        }
        catch(Exception e) { }
        return result;
    }

    /**
     * Parses a "yyyy-MM" key such as the ones `recalculateMonth` stores. The result falls on the
     * first of that month.
     */
    public static Calendar parseYearMonthToCalendar(String date) {
        Calendar result = null;
        try {
            Date sqlDate = yearMonthFormat.parse(date);
            result = Calendar.getInstance();
            result.setTime(sqlDate);
        }
        catch(Exception e) { }
        return result;
    }

    /**
     * Relies on the fixed character positions of "yyyy-MM-dd", turning it into "yyyy/MM/dd/". A
     * shorter string throws `StringIndexOutOfBoundsException`, which is not caught here.
     */
    public static String toPathDate(String date) {
        String yr = date.substring(0, 4);
        String month = date.substring(5,7);
        String day = date.substring(8,10);
        return yr + "/" + month + "/" + day + "/";
    }

    /**
     * Takes the first four characters as the year and appends a slash. A string shorter than four
     * characters throws.
     */
    public static String toYearPath(String date) {
        String yr = date.substring(0, 4);
        return yr + "/";
    }

    public static String joinWithDash(String first, String second) {
        return first + "-" + second;
    }

    /**
     * Today's date in the default time zone, in "yyyy-MM-dd" form.
     */
    public static String getTodayDate() {
        Date now=new Date();
        Timestamp ts = new Timestamp (now.getTime());
        return isoDateFormat.format(ts);
    }

    /**
     * Adding through `Calendar` carries over month and year ends, so the last day of a month gives
     * the first day of the next one. Unparsable input is returned unchanged.
     */
    public static String getTomorrowDate(String date) {
        try {
            Date sqlDate = isoDateFormat.parse(date);
            Calendar cal = Calendar.getInstance();
            cal.setTime(sqlDate);
            cal.add(Calendar.DAY_OF_MONTH, +1);
            long timestamp = cal.getTimeInMillis();
            Timestamp ts = new Timestamp (timestamp);
            return isoDateFormat.format(ts);

        }
        catch(Exception e) { }
        return date;
    }

    /**
     * The mirror of `getTomorrowDate`: the first day of a month goes back to the previous month's
     * last day, and bad input is returned as given.
     */
    public static String previousDay(String date) {
        try {
            Date sqlDate = isoDateFormat.parse(date);
            Calendar cal = Calendar.getInstance();
            cal.setTime(sqlDate);
            cal.add(Calendar.DAY_OF_MONTH, -1);
            long timestamp = cal.getTimeInMillis();
            Timestamp ts = new Timestamp (timestamp);
            return isoDateFormat.format(ts);

        }
        catch(Exception e) { }
        return date;
    }

    /**
     * The week number follows the default locale's first-day-of-week and minimal-days rules, not
     * `weekStartDay`. Returns "0" when parsing fails.
     */
    public static String getWeekOfYear(String date) {
        int week = 0;
        try {
            Date sqlDate = isoDateFormat.parse(date);
            Calendar cal = Calendar.getInstance();
            cal.setTime(sqlDate);
            week = cal.get(Calendar.WEEK_OF_YEAR);
        }
        catch(Exception e) { }
        return "" + week;
    }

    /**
     * Compares `date` as text against today's "yyyy-MM-dd" string, so any other layout, or null,
     * gives false.
     */
    public static boolean isToday (String date) {
        try {
            Date now = new Date();
            Timestamp ts = new Timestamp(now.getTime());
            String key = isoDateFormat.format(ts);
            return key.equals(date);

        }
        catch(Exception e) { }

        return false;
    }

    /**
     * Reads the shared cursor, so after a recalculation this shows the displayed month, not
     * necessarily the current one.
     */
    public static String getCurrentMonthYear() {
        Date date = new Date(calendar.getTimeInMillis());
        return monthYearFormat.format(date);
    }

    public static String getCurrentTime() {
        Date now=new Date();
        Timestamp ts = new Timestamp (now.getTime());
        return shortTimeFormat.format(ts);
    }

    public static String formatTime(Timestamp ts) {
        return compactTimeFormat.format(ts);
    }

    /**
     * Both values are epoch milliseconds, so an equal value counts as not before.
     */
    public static boolean isBeforeNow(long time) {
        long now = System.currentTimeMillis();
        return time < now;
    }

    /**
     * Null or unparsable input gives the current time, so callers cannot tell a failed parse from
     * a real value.
     */
    public static long parseCompactDateTime(String date) {
        if (date == null) {
            return System.currentTimeMillis();
        }
        try {
            Date dt = compactDateTimeFormat.parse(date);
            return dt.getTime();
        }
        catch(Exception e) { }
        return System.currentTimeMillis();
    }

    // format:  yyyy-MM-ddHH:mm:ss
    public static long parseDateTimeSeconds(String date) {
        if (date == null) {
            return System.currentTimeMillis();
        }
        try {
            Date dt = dateTimeSecondsFormat.parse(date);
            return dt.getTime();
        }
        catch(Exception e) { }
        return System.currentTimeMillis();
    }

    /**
     * The parsed value has only minute precision, so the seconds are copied from the clock. If the
     * clock shows 37 seconds, the result lands 37 seconds into the parsed minute.
     */
    public static long parseDateTimeAtCurrentSecond(String date) {
        if (date == null) {
            return System.currentTimeMillis();
        }
        try {
            Date dt = dateTimeFormat.parse(date);
            Calendar today = Calendar.getInstance();
            int currentSecond = today.get(Calendar.SECOND);
            dt.setSeconds(currentSecond);
            return dt.getTime();
        }
        catch(Exception e) { }
        return System.currentTimeMillis();
    }

    public static String getCurrentMonth(){

        return currentMonth;
    }

    public static String getNextMonth() {
        return nextMonth;
    }

    /**
     * Appends "-15" to the "yyyy-MM" key to form a mid-month ISO date. Before any recalculation,
     * `nextMonth` is null and this yields "null-15".
     */
    public static String getNextMonthMid() {
        return getNextMonth() + "-15";
    }

    public static String getPreviousMonth() {
        return previousMonth;
    }

    public static int getPreviousMonthDays() {
        return previousMonthDays;
    }

    public static String getPreviousMonthMid() {
        // Builds the mid-month ISO date of the previous month the same way as `getNextMonthMid`.
        return getPreviousMonth() + "-15";
    }

    public static String getNowDate() {
        // This local variable hides the shared cursor, so calling this never moves the displayed
        // month.
        Calendar calendar = Calendar.getInstance();
        Timestamp ts = new Timestamp(calendar.getTimeInMillis());
        return isoDateFormat.format(ts);
    }

    /**
     * Current time as twelve digits, "yyyyMMddHHmm", with no separators.
     */
    public static String getNowCompact() {
        Calendar calendar = Calendar.getInstance();
        Timestamp ts = new Timestamp(calendar.getTimeInMillis());
        return fullCompactFormat.format(ts);
    }

    public static String formatDate(Timestamp key) {
        return isoDateFormat.format(key);
    }

    /**
     * Formats epoch milliseconds as "HH:mm" and returns "" if formatting throws.
     */
    public static String formatTimeOfDay(long key){
        try {
            Date d = new Date(key);
            return shortTimeFormat.format(d);
        }
        catch(Exception e) {}
        return "";
    }

    public static String formatTime12Spaced(long key){
        try {
            Date d = new Date(key);
            return time12SpacedFormat.format(d);
        }
        catch(Exception e) {}
        return "";
    }

    /**
     * Picks the 12-hour or 24-hour pattern for the time part of a compact date-time string.
     * Returns null if parsing fails.
     */
    public static String formatTime(boolean mode12, String date) {
        try {
            Date d = compactDateTimeFormat.parse(date);
            if (mode12)
                return shortTime12Format.format(d);
            else
                return shortTime24Format.format(d);
        }
        catch(Exception e) {}
        return null;
    }

    /**
     * `PrefStore` supplies the date pattern and the clock choice, and a new formatter is built on
     * every call. An invalid pattern throws `IllegalArgumentException`, which is caught, so the
     * result is null.
     */
    public static String formatTimeLocalized(long theTime) {
        try {
            String dateFormat = PrefStore.getDateFormat();
            Date d = new Date(theTime);
            SimpleDateFormat format;
            if (PrefStore.uses12HourClock())
                format = new SimpleDateFormat(dateFormat + " h:mma", Locale.ENGLISH);
            else
                format = new SimpleDateFormat(dateFormat + " HH:mm", Locale.ENGLISH);

            return format.format(d);
        }
        catch(Exception e) {}
        return null;
    }

    /**
     * The caller's date pattern is followed by an unpadded 12-hour time with the AM/PM marker
     * attached. Returns null if the pattern is invalid.
     */
    public static String formatTime12With(String dateFormat, long theTime) {
        try {
            Date d = new Date(theTime);
            SimpleDateFormat format = new SimpleDateFormat(dateFormat + " h:mma", Locale.ENGLISH);
            return format.format(d);
        }
        catch(Exception e) {}
        return null;
    }

    /**
     * Same as `formatTime12With` but with a 24-hour "HH:mm" time. Returns null if the pattern is
     * invalid.
     */
    public static String formatTime24With(String dateFormat, long theTime) {
        try {
            Date d = new Date(theTime);
            SimpleDateFormat format = new SimpleDateFormat(dateFormat + " HH:mm", Locale.ENGLISH);
            return format.format(d);
        }
        catch(Exception e) {}
        return null;
    }


    /**
     * Returns the time string unchanged when the joined date and time do not parse.
     */
    public static String format12HourTime(String date, String time) {
        try {
            Date d = dateTimeFormat.parse(date + time);
            return time12Format.format(d);
        }
        catch(Exception e) { }
        return time;
    }

    /**
     * Shows whole seconds elapsed, but only when they are between 1 and 59. For example, 7000 ms
     * gives "07" and 42 s gives "42", while 75 s, zero or a future target all give "00".
     */
    public static String formatSecondsElapsed(String date, String time, long now) {
        try {
            Date d = dateTimeFormat.parse(date + time);
            long target = d.getTime();
            long seconds = (now - target) / 1000;
            if (seconds > 0 && seconds < 60) {
                if (seconds < 10)
                    return "0" + seconds;
                else
                    return "" + seconds;
            }
        }
        catch(Exception e) {}
        return "00";
    }

    /**
     * Epoch milliseconds in the English month, day and weekday pattern. Returns "" if formatting
     * throws.
     */
    public static String formatMonthDayWeek(long key) {
        try {
            Date d = new Date(key);
            return monthDayWeekFormat.format(d);
        }
        catch(Exception e) { }
        return "";
    }

    public static String formatMonthDayWeekYear(long key) {
        try {
            Date d = new Date(key);
            return shortDateYearFormat.format(d);
        }
        catch(Exception e) { }
        return "";
    }

    public static String formatMonthDayWeekTime(long key) {
        try {
            Date d = new Date(key);
            return monthDayWeekTimeFormat.format(d);
        }
        catch(Exception e) { }
        return "";
    }

    public static String formatMonthDayWeekYearTime(long key) {
        try {
            Date d = new Date(key);
            return monthDayWeekYearTimeFormat.format(d);
        }
        catch(Exception e) { }
        return "";
    }

    public static String formatMonthDayWeekTime12(long key) {
        try {
            Date d = new Date(key);
            return monthDayWeekTime12Format.format(d);
        }
        catch(Exception e) { }
        return "";
    }

    public static String formatMonthDayWeekYearTime12(long key) {
        try {
            Date d = new Date(key);
            return monthDayWeekYearTime12Format.format(d);
        }
        catch(Exception e) { }
        return "";
    }

    /**
     * The caller's pattern is used in the default locale. The input is returned unchanged when it
     * does not parse or the pattern is invalid.
     */
    public static String formatDateWithPattern(String pattern, String date) {
        try {
            Date d = isoDateFormat.parse(date);
            return new SimpleDateFormat(pattern).format(d);
        }
        catch(Exception e) {}
        return date;
    }

    /**
     * `language` is used as a pattern prefix, followed by two spaces and the full weekday name.
     */
    public static String formatDayOfWeek(String language, String date) {
        try {
            Date d = isoDateFormat.parse(date);
            return new SimpleDateFormat(language + "  EEEE").format(d);
        }
        catch(Exception e) {}
        return date;
    }

    public static String formatDateWithYear(long key) {
        try {
            Date d = new Date(key);
            return longDateYearFormat.format(d);
        }
        catch(Exception e) {}
        return "";
    }

    /**
     * Unlike its neighbours, this has no try block, so any exception reaches the caller.
     */
    public static String formatDayOfWeekDateTime(long key) {
        Timestamp d = new Timestamp(key);
        return dayOfWeekDateTimeFormat.format(d);
    }

    /**
     * When the input parses but the pattern is invalid, the second attempt formats `d` with the
     * fixed day-of-week pattern. When parsing fails, `d` is null, the second attempt throws and is
     * caught, and the input is returned.
     */
    public static String formatDayOfWeekFallback(String language, String date) {
        Date d = null;
        try {
            d = isoDateFormat.parse(date);
            return new SimpleDateFormat(language + " EEEE").format(d);
        } catch(Exception e) {
        }

        try {
            return dayOfWeekDateFormat.format(d);
        } catch (Exception e2) {

        }
        return date;
    }

    /**
     * Same approach as `formatDayOfWeek`, but with one space and the abbreviated weekday name.
     */
    public static String formatShortDayOfWeek(String language, String date) {
        try {
            Date d = isoDateFormat.parse(date);
            return new SimpleDateFormat(language + " E").format(d);
        }
        catch(Exception e) {}
        return date;
    }

    /**
     * Long English-style date in the default locale, for example the full month name, day, weekday
     * and year. Unparsable input is returned as is.
     */
    public static String formatLongDate(String date) {
        try {
            Date d = isoDateFormat.parse(date);
            return longDateFormat.format(d);
        }
        catch(Exception e) {}
        return date;
    }

    public static boolean isValidDateTime(String key, String timeKey) {
        try {
            // key and timeKey are joined with no separator and must together read
            // "yyyy-MM-ddHH:mm:ss", every field in range and nothing left over.
            SimpleDateFormat strict = (SimpleDateFormat) dateTimeSecondsFormat.clone();
            // The check works on a clone, so turning leniency off does not affect other users of
            // the shared formatter. Non-lenient parsing rejects values such as month 13 or minute
            // 61 instead of rolling them over.
            strict.setLenient(false);
            // Passing a `ParsePosition` makes `parse` return null on failure instead of throwing.
            // The final index shows how much text was consumed, so trailing characters fail the
            // check.
            ParsePosition pos = new ParsePosition(0);
            Date d = strict.parse(key + timeKey, pos);
            return d != null && pos.getIndex() == (key + timeKey).length();
        }
        catch(Exception e) { }

        return false;
    }

    /**
     * Appends midnight to a "yyyy-MM-dd" date, so today's date counts as past as soon as the day
     * has begun. Unparsable input gives false.
     */
    public static boolean isPast(String key) {
        long now = System.currentTimeMillis();
        try {
            Date d = dateTimeFormat.parse(key + "00:00");
            return d.getTime() < now;
        }
        catch(Exception e) { }

        return false;
    }

    /**
     * Divides the millisecond difference by 86,400,000 and truncates the result, so a 47-hour gap
     * counts as 1 day. The result is negative when the end is before the start. Parse failure
     * gives 0.
     */
    public static int daysBetween(String startDate, String endDate) {
        try {
            Date d1 = compactDateTimeFormat.parse(startDate);
            Date d2 = compactDateTimeFormat.parse(endDate);
            long difference = d2.getTime() - d1.getTime();
            return (int) (difference / (1000 * 60 * 60 * 24));
        }
        catch(Exception e) { }
        return 0;
    }

}

/*
 * Reads and writes the app's settings through two stores: keyed Option rows in the database and a
 * private SharedPreferences file. The Option rows hold the first-run flag, the current term, the
 * auto-backup flag and the last backup day. The SharedPreferences file holds display, sorting,
 * sync and university profile values. Every Option getter looks up the first row whose option_key
 * matches and falls back to a fixed default when none exists. Every Option setter updates that row
 * or creates one, then saves. setNowAsAutoBackupLastDay records today's day of year, and
 * isAutoBackupAllowed compares the current day with that stored value to decide whether a backup
 * is due.
 */
package ir.mivinor.ostadyar.others;

import android.content.Context;
import android.content.SharedPreferences;

import com.mohamadamin.persianmaterialdatetimepicker.utils.PersianCalendar;

import ir.mivinor.ostadyar.models.Option;
import ir.mivinor.ostadyar.models.Term;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * این کلاس وظیفهٔ کار با تنظیمات برنامه را بر عهده دارد. بخشی از تنظیمات به صورت اشیاء Option
 * در پایگاه داده نگهداری می‌شوند و بقیهٔ آن‌ها، از جمله اطلاعات مربوط به دانشگاه مدنظر کاربر،
 * در SharedPreferences ذخیره می‌گردند.
 */
public class Settings implements Serializable {

    /**
     * Backing file named Settings, opened in private mode; it holds only the
     * SharedPreferences-based values, never the Option rows.
     */
    private SharedPreferences settings;

    /**
     * تنها سازندهٔ این کلاس.
     * @param context
     */
    public Settings(Context context) {
        settings = context.getSharedPreferences("Settings", Context.MODE_PRIVATE);
    }

    /**
     * وضعیت اولین اجرای برنامه
     * @return
     */
    public boolean getIsFirstRun() {
        List<Option> optionList = Option.find(Option.class,"option_key = ?","isFirstRun");
        if (optionList.size()>0) {
            // Only the exact text true counts as true, so a stored TRUE or empty value reads as
            // false, while a missing row reads as true.
            return optionList.get(0).getOptionValue().equals("true");
        } else {
            return true;
        }
    }
    /**
     * Updates the first matching row if one exists and otherwise creates one; saving in both
     * branches means repeated calls do not add further rows for this key.
     */
    public void setIsFirstRun(boolean isFirstRun) {
        Option option;
        List<Option> optionList = Option.find(Option.class,"option_key = ?","isFirstRun");
        if (optionList.size()>0) {
            option = optionList.get(0);
            option.setOptionValue(String.valueOf(isFirstRun));
        } else {
            option = new Option("isFirstRun",String.valueOf(isFirstRun));
        }
        option.save();
    }

    /**
     * Returns the stored term code. Without a stored row it falls back to the code of the first
     * Term that listAll returns, and to the literal 3001 when no terms exist.
     */
    public String getCurrentTerm() {
        List<Option> optionList = Option.find(Option.class,"option_key = ?","currentTerm");
        if (optionList.size()>0) {
            return optionList.get(0).getOptionValue();
        } else {
            List<Term> termList = Term.listAll(Term.class);
            if (termList.isEmpty()) {
                return "3001";
            } else {
                return String.valueOf(termList.get(0).getCode());
            }
        }
    }
    /**
     * Same update-or-create pattern keyed on currentTerm; String.valueOf turns a null argument
     * into the text null rather than failing.
     */
    public void setCurrentTerm(String currentTerm) {
        Option option;
        List<Option> optionList = Option.find(Option.class,"option_key = ?","currentTerm");
        if (optionList.size()>0) {
            option = optionList.get(0);
            option.setOptionValue(String.valueOf(currentTerm));
        } else {
            option = new Option("currentTerm",String.valueOf(currentTerm));
        }
        option.save();
    }

    /**
     * Auto-backup counts as enabled until a row holding something other than true is saved.
     */
    public boolean getAutoBackupEnabled() {
        List<Option> optionList = Option.find(Option.class,"option_key = ?","autoBackup");
        if (optionList.size()>0) {
            return optionList.get(0).getOptionValue().equals("true");
        } else {
            return true;
        }
    }
    public void setAutoBackupEnabled(boolean autoBackupEnabled) {
        Option option;
        List<Option> optionList = Option.find(Option.class,"option_key = ?","autoBackup");
        if (optionList.size()>0) {
            option = optionList.get(0);
            option.setOptionValue(String.valueOf(autoBackupEnabled));
        } else {
            option = new Option("autoBackup",String.valueOf(autoBackupEnabled));
        }
        option.save();
    }

    public int getAutoBackupLastDay() {
        List<Option> optionList = Option.find(Option.class,"option_key = ?","autoBackupLastDay");
        if (optionList.size()>0) {
            // Integer.valueOf throws NumberFormatException if the stored text is not a whole
            // number; a missing row yields 0.
            return Integer.valueOf(optionList.get(0).getOptionValue());
        } else {
            return 0;
        }
    }
    public void setAutoBackupLastDay(int lastDay) {
        Option option;
        List<Option> optionList = Option.find(Option.class,"option_key = ?","autoBackupLastDay");
        if (optionList.size()>0) {
            option = optionList.get(0);
            option.setOptionValue(String.valueOf(lastDay));
        } else {
            option = new Option("autoBackupLastDay",String.valueOf(lastDay));
        }
        option.save();
    }
    /**
     * Stores today's day of year as the last backup day. If computing or saving fails, it writes
     * back the value read beforehand and rethrows, so the stored day either moves to today or
     * returns to its old value.
     */
    public void setNowAsAutoBackupLastDay() throws Exception {
        int previousDay = getAutoBackupLastDay();

        try {
            PersianCalendar now = new PersianCalendar();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-dd hh:mm:ss", new Locale("en"));
            String dateString = sdf.format(now.getTime());
            // The text was produced in the default time zone and is parsed back as GMT, so the
            // instant given to the calendar is the local wall-clock time read as GMT; the day is
            // then taken from that shifted instant.
            sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
            now.setTime(sdf.parse(dateString));
            // Computed the same way as in isAutoBackupAllowed, so the stored and current days are
            // comparable.
            int currentDay = now.get(Calendar.DAY_OF_YEAR);

            Option option;
            List<Option> optionList = Option.find(Option.class,"option_key = ?","autoBackupLastDay");
            if (optionList.size()>0) {
                option = optionList.get(0);
                option.setOptionValue(String.valueOf(currentDay));
            } else {
                option = new Option("autoBackupLastDay",String.valueOf(currentDay));
            }
            option.save();

        } catch (Exception e) {
            // Restores the earlier day through setAutoBackupLastDay, which updates the same key,
            // before propagating the failure.
            setAutoBackupLastDay(previousDay);
            throw e;
        }

    }

    /**
     * From here on, values live in SharedPreferences. Each getter supplies its default when the
     * key is absent. Each setter writes through apply, which updates the in-memory copy at once
     * and persists asynchronously.
     */
    public Boolean getPollMinActivity() {
        return settings.getBoolean("pollMinActivity", false);
    }
    public void setPollMinActivity(Boolean pollMinActivity) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("pollMinActivity", pollMinActivity);
        editor.apply();
    }

    public String getViewName() {
        return settings.getString("viewName", "percent");
    }
    public void setViewName(String viewName) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("viewName", viewName);
        editor.apply();
    }

    public String getSortOrder() {
        return settings.getString("sortOrder", "normal");
    }
    public void setSortOrder(String sortOrder) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("sortOrder", sortOrder);
        editor.apply();
    }

    public boolean getGroupingState() {
        return settings.getBoolean("groupingState", false);
    }
    public void setGroupingState(boolean groupingState) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("groupingState", groupingState);
        editor.apply();
    }

    public boolean getDisplayTimeState() {
        return settings.getBoolean("displayTimeState", false);
    }
    public void setDisplayTimeState(boolean displayTimeState) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("displayTimeState", displayTimeState);
        editor.apply();
    }

    /**
     * Empty default, unlike univName and univProfileName, which fall back to fixed Persian text.
     */
    public String getUnivId() {
        return settings.getString("univId", "");
    }
    public void setUnivId(String univId) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("univId", univId);
        editor.apply();
    }

    public String getUnivName() {
        return settings.getString("univName", "دانشگاه نامعلوم");
    }
    public void setUnivName(String univName) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("univName", univName);
        editor.apply();
    }

    public String getUnivImageUrl() {
        return settings.getString("univImageUrl", "");
    }
    public void setUnivImageUrl(String univImageUrl) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("univImageUrl", univImageUrl);
        editor.apply();
    }

    public String getUnivProfileName() {
        return settings.getString("univProfileName", "استاد خوب");
    }
    public void setUnivProfileName(String univProfileName) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("univProfileName", univProfileName);
        editor.apply();
    }

    public boolean getSynchedState() {
        return settings.getBoolean("synchedState", false);
    }
    public void setSynchedState(boolean synchedState) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("synchedState", synchedState);
        editor.apply();
    }

    /**
     * با استفاده از این متد می‌توان مشخص نمود که آیا در حال حاضر امکان تهیه خودکار
     * نسخه پشتیبان از پایگاه داده وجود دارد یا خیر.
     * @return
     */
    public boolean isAutoBackupAllowed() throws Exception {

        // A disabled flag returns before the stored day is read.
        if (!getAutoBackupEnabled()) {
            return false;
        }

        int previousDay = getAutoBackupLastDay();

        PersianCalendar now = new PersianCalendar();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-dd hh:mm:ss", new Locale("en"));
        String dateString = sdf.format(now.getTime());
        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
        now.setTime(sdf.parse(dateString));
        int currentDay = now.get(Calendar.DAY_OF_YEAR);

        // Due when the stored day is seven or more days back or lies ahead of today; the latter
        // covers a year wrap. Stored 100 with today 106 gives 6 (not due), and today 107 gives 7
        // (due). Stored 360 with today 3 gives -357 (due). With the default of 0, days 1 to 6 are
        // not due and any later day is.
        int diff = currentDay - previousDay;
        return diff < 0 || diff >= 7;
    }

}

/*
 * Copies the app's database file, and on Android P and later its -wal and -shm companions, into a
 * numbered folder under external storage, and copies them back on restore. saveDb takes the next
 * number from getNextBackUpId, names the folder with it, the Persian date and time and the app
 * version, copies the files, then calls deleteOldestFile to bound the count. getFileNames lists
 * the folders for display, newest first, and getMoreReadableFileName shortens one such name.
 * getNextBackUpId, deleteOldestFile and the sort all read the integer before the first space, so
 * an entry without one makes them throw.
 */
package ir.mivinor.ostadyar.others;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import com.mohamadamin.persianmaterialdatetimepicker.utils.PersianCalendar;

import ir.mivinor.ostadyar.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class BackupRestore {

    /**
     * deleteOldestFile removes one folder only once there are more than seven, so with one save at
     * a time the directory settles at seven backups.
     */
    private static final int MAX_NUMBER_OF_BACKUP_FILES = 7;

    /**
     * Returns true only when the database file exists and the target folder could be made; a
     * missing source or any exception returns false after deleting what this call wrote.
     */
    public static boolean saveDb(Context context, String saveIn, int appVersion) {
        File db = null, wal = null, shm = null;
        try {
            int backupId = getNextBackUpId(saveIn);
            File dbFile = context.getDatabasePath(context.getString(R.string.db_name));
            // The folder name is "<id> <year>_<month>_<day> <hh>.<mm>.<ss> <version>". The id is
            // formatted in the fa locale; if that writes non-ASCII digits, Integer.valueOf still
            // reads them, since it accepts any Unicode decimal digit.
            String folder = Environment.getExternalStorageDirectory().getAbsolutePath()
                    + "/" + saveIn + "/" + String.format(new Locale("fa"), "%d", backupId) + " " + getFileNameDateVersionPostfix(appVersion);
            db = new File(folder + "/" + "ostadyar");

            // mkdirs can fail without throwing; the isDirectory check below then sends control to
            // the cleanup.
            db.getParentFile().mkdirs();
            if (dbFile.exists() && db.getParentFile().isDirectory()) {
                FileInputStream fis = new FileInputStream(dbFile);
                FileOutputStream fos = new FileOutputStream(db);
                fos.getChannel().transferFrom(fis.getChannel(), 0, fis.getChannel().size());
                fis.getChannel().close();
                fos.getChannel().close();

                // Each companion file is copied only if present, so a database with no log beside
                // it still backs up.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    File walFile = new File(dbFile.getPath() + "-wal");
                    wal = new File(folder + "/" + "ostadyar-wal");
                    if (walFile.exists()) {
                        fis = new FileInputStream(walFile);
                        fos = new FileOutputStream(wal);
                        fos.getChannel().transferFrom(fis.getChannel(), 0, fis.getChannel().size());
                        fis.getChannel().close();
                        fos.getChannel().close();
                    }

                    File shmFile = new File(dbFile.getPath() + "-shm");
                    shm = new File(folder + "/" + "ostadyar-shm");
                    if (shmFile.exists()) {
                        fis = new FileInputStream(shmFile);
                        fos = new FileOutputStream(shm);
                        fos.getChannel().transferFrom(fis.getChannel(), 0, fis.getChannel().size());
                        fis.getChannel().close();
                        fos.getChannel().close();
                    }
                }

                // Runs only after this backup is fully written; the new folder has the highest
                // number, so it is never the one removed.
                deleteOldestFile(saveIn);
                return true;
            }
        } catch (Exception e) {
        }

        // remove whatever part of the backup has been written
        if (db != null) {
            db.delete();
        }

        if (wal != null) {
            wal.delete();
        }

        if (shm != null) {
            shm.delete();
        }

        // File.delete removes a directory only when it is empty, which the three deletes above
        // provide.
        if (db != null) {
            File folder = db.getParentFile();
            if (folder != null)
                folder.delete();
        }
        return false;
    }

    /**
     * The path is built from restoreFrom as given, so it must be the on-disk folder name, not the
     * display form from getFileNames; dbFile is overwritten in place.
     */
    public static boolean restoreDb(File dbFile, String restoreFrom, String rootFilesName) {
        try {
            String folder = Environment.getExternalStorageDirectory() + "/" + rootFilesName + "/" + restoreFrom;
            File db = new File(folder + "/" + "ostadyar");
            if (db.exists() && dbFile.getParentFile().isDirectory()) {
                FileInputStream fis = new FileInputStream(db);
                FileOutputStream fos = new FileOutputStream(dbFile);
                fos.getChannel().transferFrom(fis.getChannel(), 0, fis.getChannel().size());

                fis.getChannel().close();
                fos.getChannel().close();

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    File walFile = new File(folder + "/" + "ostadyar-wal");
                    File dbWalFile = new File(dbFile.getPath() + "-wal");
                    if (walFile.exists()) {
                        fis = new FileInputStream(walFile);
                        fos = new FileOutputStream(dbWalFile);
                        fos.getChannel().transferFrom(fis.getChannel(), 0, fis.getChannel().size());
                        fis.getChannel().close();
                        fos.getChannel().close();
                    } else {
                        // a log of the current database left beside it would be replayed onto the restored one
                        dbWalFile.delete();
                    }

                    File shmFile = new File(folder + "/" + "ostadyar-shm");
                    File dbShmFile = new File(dbFile.getPath() + "-shm");
                    if (shmFile.exists()) {
                        fis = new FileInputStream(shmFile);
                        fos = new FileOutputStream(dbShmFile);
                        fos.getChannel().transferFrom(fis.getChannel(), 0, fis.getChannel().size());
                        fis.getChannel().close();
                        fos.getChannel().close();
                    } else {
                        // Removed for the same reason as the -wal file above, so nothing left from
                        // the current database pairs with the restored one.
                        dbShmFile.delete();
                    }
                }

                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Returns an empty list when the folder is missing or empty, since listFiles gives null for a
     * non-directory. Names are turned into display form by '_' to '/' and '.' to ':', so "3 1_2_3
     * 4.5.6 9" becomes "3 1/2/3 4:5:6 9".
     */
    public static List<String> getFileNames(String restoreFrom) {
        File f = new File(Environment.getExternalStorageDirectory() + "/" + restoreFrom);
        File[] files = f.listFiles();
        List<String> filesNames = new ArrayList<>();
        if (files != null && files.length > 0) {
            for (File file : files) {
                filesNames.add(file.getName().replace("_", "/").replace(".", ":"));
            }
            Collections.sort(filesNames, new BackupIdComparator());
        }
        return filesNames;
    }

    /**
     * Expects at least three space-separated parts and keeps the second and third, joined by a
     * Persian word; the leading id and the trailing version are dropped, and a shorter name throws
     * ArrayIndexOutOfBoundsException.
     */
    public static String getMoreReadableFileName(String oldName) {
        String[] datas = oldName.split(" ");
        return String.format(new Locale("fa"), "%s", datas[1] + " ساعت " + datas[2]);
    }

    private static String getFileNameDateVersionPostfix(int appVersion) throws Exception {
        PersianCalendar cal = new PersianCalendar();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-M-dd hh:mm:ss a", new Locale("en"));
        String dateStr = simpleDateFormat.format(cal.getTime());
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        Date date = simpleDateFormat.parse(dateStr);
        cal.setTime(date);
        // getPersianMonth is zero-based, hence the +1; '_' and '.' separate the date and time
        // parts because '/' is a path separator, and getFileNames turns them back into '/' and
        // ':'.
        return String.format(new Locale("fa"), "%02d_%02d_%02d %02d.%02d.%02d %d",
                cal.getPersianYear(), cal.getPersianMonth() + 1, cal.getPersianDay(), cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), cal.get(Calendar.SECOND), appVersion);
    }

    /**
     * Takes the largest leading number among existing entries and adds one; an empty or missing
     * folder gives 1. Example: folders 3, 5 and 4 give 6, and gaps below the largest number are
     * not reused.
     */
    private static int getNextBackUpId(String saveIn) {
        File f = new File(Environment.getExternalStorageDirectory() + "/" + saveIn);
        File[] files = f.listFiles();
        int nextId = 1;
        if (files != null && files.length > 0) {
            int max = Integer.MIN_VALUE;
            for (File file : files) {
                int num = Integer.valueOf(file.getName().split(" ")[0]);
                if (num > max)
                    max = num;
            }
            nextId = max + 1;
        }
        return nextId;
    }

    /**
     * Acts only when there are more than seven entries, and then removes just the one with the
     * smallest number: with folders 1 to 8 it deletes folder 1's three known files and then the
     * folder.
     */
    private static void deleteOldestFile(String saveIn) {
        File f = new File(Environment.getExternalStorageDirectory() + "/" + saveIn);
        File[] files = f.listFiles();

        if (files != null && files.length > MAX_NUMBER_OF_BACKUP_FILES) {
            int min = Integer.MAX_VALUE;
            File minFile = null;
            for (File file : files) {
                int num = Integer.valueOf(file.getName().split(" ")[0]);
                if (num < min) {
                    min = num;
                    minFile = file;
                }
            }
            if (minFile != null) {
                File db = new File(minFile.getPath() + "/" + "ostadyar");
                File wal = new File(minFile.getPath() + "/" + "ostadyar-wal");
                File shm = new File(minFile.getPath() + "/" + "ostadyar-shm");
                db.delete();
                wal.delete();
                shm.delete();
                minFile.delete();
            }
        }
    }

}

package ir.mivinor.ostadyar;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;

import com.orm.SugarContext;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import ir.mivinor.ostadyar.activities.RestartActivity;
import ir.mivinor.ostadyar.models.Course;
import ir.mivinor.ostadyar.others.Settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Job 19: backup and restore, from the drawer of the course list. */
public class BackupTest extends AppTestCase {

    @Test
    public void manualBackupIsRestoredAndTheAutoBackupSwitchIsStored() throws Exception {
        Activity backup = backUpAndChangeACourse();
        // a log file beside the database, which the backup (made without one) must not inherit
        File log = new File(app().getDatabasePath(app().getString(R.string.db_name)).getPath() + "-wal");
        assertTrue(log.createNewFile());
        restoreTheManualBackup(backup);
        assertFalse(log.exists());
        Intent restart = nextStarted();
        assertEquals(RestartActivity.class.getName(), restart.getComponent().getClassName());
        assertEquals(app().getString(R.string.success_message_restore), restart.getStringExtra("message"));
        reopenDatabase();
        assertNull(Course.first(Course.class).getComment());

        click(backup, R.id.switch_auto_backup);
        assertFalse(new Settings(app()).getAutoBackupEnabled());
        click(backup, R.id.switch_auto_backup);
        assertTrue(new Settings(app()).getAutoBackupEnabled());
    }

    @Test
    public void backupOfAnOlderVersionIsRefused() {
        Activity backup = backUpAndChangeACourse();
        // The folder name ends with the version code that made it: make it one below the restorable minimum
        File folder = manualBackups().listFiles()[0];
        String name = folder.getName();
        int minimum = app().getResources().getInteger(R.integer.min_version_for_restore_compatibility);
        assertTrue(folder.renameTo(new File(folder.getParent(), name.substring(0, name.lastIndexOf(' ') + 1) + (minimum - 1))));
        restoreTheManualBackup(backup);
        assertEquals(app().getString(R.string.error_message_backup_failure_due_to_incompatibility), ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());
        assertEquals("changed", Course.first(Course.class).getComment());
    }

    /** From the course list: a manual backup, then a change to the data; returns the backup screen. */
    private static Activity backUpAndChangeACourse() {
        drawer(installUniversity(), R.id.action_backup);
        Activity backup = openNext().get();
        click(backup, R.id.linearlayout_manual_backup);
        confirm();
        assertEquals(app().getString(R.string.success_message_backup), ShadowToast.getTextOfLatestToast());
        assertEquals(1, manualBackups().list().length);
        Course course = Course.first(Course.class);
        assertNull(course.getComment());
        course.setComment("changed");
        course.save();
        return backup;
    }

    private static void restoreTheManualBackup(Activity backup) {
        click(backup, R.id.linearlayout_manual_restore);
        ListView files = ShadowDialog.getLatestDialog().findViewById(R.id.listview_backup_files);
        assertEquals(1, files.getAdapter().getCount());
        files.performItemClick(null, 0, 0);
        idle();
        confirm();
    }

    /** The restart ends the app's process, and the next one opens the restored database afresh. */
    private static void reopenDatabase() {
        SugarContext.terminate();
        SugarContext.init(app());
    }

    private static File manualBackups() {
        return new File(Environment.getExternalStorageDirectory(), app().getString(R.string.manual_backup_folder_name));
    }
}

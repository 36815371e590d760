/*
 * Checks the welcome screen's two buttons and the storage permission they need. The first test
 * takes initial load and sees the screen finish and start AddUnivActivity. Then, with the
 * permission denied, it takes restore, grants the permission at the prompt, and sees
 * BackupActivity open with only its restore sections shown. The second test refuses the permission
 * and expects no screen to start, an error dialog, and the welcome screen finishing only after the
 * dialog's OK. answerPermissionRequest plays the system's part: it takes the request intent and
 * feeds the chosen result back to onRequestPermissionsResult.
 */
package ir.mivinor.ostadyar;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;

import ir.mivinor.ostadyar.activities.AddUnivActivity;
import ir.mivinor.ostadyar.activities.BackupActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 2: the welcome screen's two paths and the storage permission they need. */
public class WelcomeTest extends AppTestCase {

    @Test
    public void initialLoadOpensAddUniversityAndRestoreOpensBackupInStartupMode() {
        launch();
        Activity welcome = openNext().get();
        click(welcome, R.id.button_initial_load);
        // The welcome screen finishes as it hands over to the next screen.
        assertTrue(welcome.isFinishing());
        assertEquals(AddUnivActivity.class.getName(), nextStarted().getComponent().getClassName());

        // Restore, with the permission granted only at the prompt
        shadowOf(app()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        launch();
        welcome = openNext().get();
        click(welcome, R.id.button_restore);
        // With the permission denied, restore asks first, and the answer here grants it.
        answerPermissionRequest(welcome, PackageManager.PERMISSION_GRANTED);
        Activity backup = openNext().get();
        assertEquals(BackupActivity.class, backup.getClass());
        // In startup mode the backup sections are hidden and both restore sections are shown.
        assertEquals(View.GONE, backup.findViewById(R.id.linearlayout_manual_backup).getVisibility());
        assertEquals(View.GONE, backup.findViewById(R.id.linearlayout_auto_backup).getVisibility());
        assertEquals(View.VISIBLE, backup.findViewById(R.id.linearlayout_manual_restore).getVisibility());
        assertEquals(View.VISIBLE, backup.findViewById(R.id.linearlayout_auto_restore).getVisibility());
    }

    @Test
    public void refusedPermissionShowsTheErrorAndCloses() {
        shadowOf(app()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        launch();
        Activity welcome = openNext().get();
        click(welcome, R.id.button_initial_load);
        answerPermissionRequest(welcome, PackageManager.PERMISSION_DENIED);
        // The permission request intent was already taken in answerPermissionRequest, so null here
        // means no screen was started after the refusal.
        assertNull(nextStarted());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(app().getString(R.string.error_message_welcome_permission),
                ((TextView) dialog.findViewById(R.id.textview_error_message)).getText().toString());
        // The screen stays open while the error dialog is showing, and closes only after its OK.
        assertFalse(welcome.isFinishing());
        dialog.findViewById(R.id.button_dialog_ok).performClick();
        idle();
        assertTrue(welcome.isFinishing());
    }

    /** The system's answer to the screen's last permission request. */
    private static void answerPermissionRequest(Activity activity, int result) {
        // The permission request shows up as a started intent with this action; taking it here
        // leaves only later starts for the checks that follow.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", nextStarted().getAction());
        PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        // One result is passed for each requested permission, under the request's own code, as the
        // system would answer.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{result});
        idle();
    }
}

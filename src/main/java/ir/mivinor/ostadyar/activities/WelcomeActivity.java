/*
 * Shows the first-run screen with two buttons. One leads to AddUnivActivity and the other to
 * BackupActivity in "startup" mode, and write access to external storage must be granted before
 * either opens. On Android M and later, a click without that permission records the pressed button
 * in choice and asks for the permission. onRequestPermissionsResult then reads choice to open the
 * same screen, or shows an error dialog whose OK button closes this activity. Whichever screen is
 * opened, the welcome screen finishes right after starting it.
 */
package ir.mivinor.ostadyar.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import ir.mivinor.ostadyar.R;

import javax.annotation.Nonnull;

public class WelcomeActivity extends AppCompatActivity {

    /**
     * Passed to requestPermissions and matched in onRequestPermissionsResult; results with any
     * other request code are ignored.
     */
    private static final int PERMISSION_REQUEST_CODE = 1;
    /**
     * Records which button started the permission request: 0 for none yet, 1 for initial load, 2
     * for restore. It is held only in this instance, and the permission callback reads it to
     * resume the same action.
     */
    private int choice = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Any failure while building the screen is reported with a toast instead of crashing, and
        // the activity stays open.
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_welcome);

            Button initialLoadButton = (Button) findViewById(R.id.button_initial_load);
            Button restoreButton = (Button) findViewById(R.id.button_restore);

            initialLoadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Set before the permission check so that, if a prompt is needed, the
                        // result callback knows to continue to AddUnivActivity.
                        choice = 1;
                        // Below API 23 permissions are granted at install time, so the runtime
                        // check is skipped and the next screen opens directly.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && dontHavePermission()) {
                            requestPermission();
                        } else {
                            Intent intent = new Intent(WelcomeActivity.this, AddUnivActivity.class);
                            startActivity(intent);
                            // Finishing takes the welcome screen off the back stack, so pressing
                            // back on the next screen does not return here.
                            finish();
                        }
                    } catch (Exception e) {
                        Toast.makeText(WelcomeActivity.this, getString(R.string.error_message_failure_in_general), Toast.LENGTH_LONG).show();
                    }
                }
            });

            restoreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        choice = 2;
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && dontHavePermission()) {
                            requestPermission();
                        } else {
                            Intent intent = new Intent(WelcomeActivity.this, BackupActivity.class);
                            // The same "startup" extra is sent from onRequestPermissionsResult, so
                            // both paths open BackupActivity the same way.
                            intent.putExtra("mode", "startup");
                            startActivity(intent);
                            finish();
                        }
                    } catch (Exception e) {
                        Toast.makeText(WelcomeActivity.this, getString(R.string.error_message_failure_in_general), Toast.LENGTH_LONG).show();
                    }
                }
            });
        } catch (Exception e) {
            Toast.makeText(WelcomeActivity.this, getString(R.string.error_message_failure_in_activity_on_create), Toast.LENGTH_LONG).show();
        }
    }

    private boolean dontHavePermission() {
        // True when WRITE_EXTERNAL_STORAGE is not granted; a true result is what leads the click
        // handlers to call requestPermission.
        return ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED;
    }

    private void requestPermission() {
        // The request is asynchronous; the user's answer arrives later in
        // onRequestPermissionsResult with PERMISSION_REQUEST_CODE.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, @Nonnull int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE: {
                try {
                    // Only the first entry is checked because a single permission is requested. An
                    // empty grantResults, as when the prompt is cancelled, counts as a refusal and
                    // shows the dialog.
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        // Continue with the action the user picked before the permission prompt
                        if (choice == 1) {
                            Intent intent = new Intent(WelcomeActivity.this, AddUnivActivity.class);
                            startActivity(intent);
                            finish();
                        } else if (choice == 2) {
                            Intent intent = new Intent(WelcomeActivity.this, BackupActivity.class);
                            intent.putExtra("mode", "startup");
                            startActivity(intent);
                            finish();
                        }
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(WelcomeActivity.this);
                        View dialogView = getLayoutInflater().inflate(R.layout.dialog_error, null);
                        builder.setView(dialogView);
                        // The error layout is forced right-to-left regardless of the device's
                        // layout direction.
                        ViewCompat.setLayoutDirection(dialogView, ViewCompat.LAYOUT_DIRECTION_RTL);
                        ((TextView) dialogView.findViewById(R.id.textview_error_message)).setText(getString(R.string.error_message_welcome_permission));
                        final AlertDialog alertDialog = builder.create();

                        Button buttonOk = (Button) dialogView.findViewById(R.id.button_dialog_ok);
                        buttonOk.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                alertDialog.dismiss();
                                // OK both dismisses the dialog and finishes the activity, ending
                                // the welcome flow without opening another screen.
                                finish();
                            }
                        });
                        alertDialog.show();
                    }
                } catch (Exception e) {
                    Toast.makeText(WelcomeActivity.this, getString(R.string.error_message_failure_in_general), Toast.LENGTH_LONG).show();
                }
            }
        }
    }
}

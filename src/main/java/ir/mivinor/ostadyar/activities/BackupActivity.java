/*
 * Backs up and restores the app database to a manual or an automatic backup folder through
 * BackupRestore, and offers a switch for automatic backup. onCreate wires each row's click
 * listener. The two restore rows share restoreButtonOperations, which lists the folder's backups,
 * asks for confirmation, checks the file's version against a minimum and restores inside a Sugar
 * transaction. A successful restore updates Settings and restarts the app through RestartActivity
 * with clear-task flags. Started with the extra mode "startup", the screen hides the backup rows
 * and serves only for retrieval; failures are shown as toasts.
 */
package ir.mivinor.ostadyar.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.orm.SugarTransactionHelper;

import ir.mivinor.ostadyar.R;
import ir.mivinor.ostadyar.others.BackupRestore;
import ir.mivinor.ostadyar.others.Settings;
import ir.mivinor.ostadyar.others.Utility;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class BackupActivity extends AppCompatActivity {

    /**
     * Created in onCreate and used by the switch listener and by a successful restore.
     */
    private Settings settings;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        try {

            super.onCreate(savedInstanceState);

            setContentView(R.layout.activity_backup);

            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);

            ActionBar actionBar = getSupportActionBar();

            if (actionBar != null)
                actionBar.setDisplayHomeAsUpEnabled(true);

            // Sets the configuration locale to Persian; the toolbar and the main layout are then
            // laid out right-to-left.
            getResources().getConfiguration().locale = new Locale("fa");

            ViewCompat.setLayoutDirection(findViewById(R.id.toolbar), ViewCompat.LAYOUT_DIRECTION_RTL);
            ViewCompat.setLayoutDirection(findViewById(R.id.linearlayout_backup_activity), ViewCompat.LAYOUT_DIRECTION_RTL);

            final LinearLayout manualBackupLayout = (LinearLayout) findViewById(R.id.linearlayout_manual_backup);
            final LinearLayout autoBackupLayout = (LinearLayout) findViewById(R.id.linearlayout_auto_backup);
            final LinearLayout manualRestoreLayout = (LinearLayout) findViewById(R.id.linearlayout_manual_restore);
            final LinearLayout autoRestoreLayout = (LinearLayout) findViewById(R.id.linearlayout_auto_restore);
            final CheckBox autoBackupSwitch = (CheckBox) findViewById(R.id.switch_auto_backup);

            // A null or any other mode shows the full screen. Only "startup" hides the manual
            // backup and auto-backup rows and retitles the bar for data retrieval, leaving both
            // restore rows visible.
            String mode = getIntent().getStringExtra("mode");

            settings = new Settings(this);

            // The box is set from Settings before its listener is attached below, so this initial
            // value does not trigger a write.
            autoBackupSwitch.setChecked(settings.getAutoBackupEnabled());

            if (mode != null && mode.equals("startup")) {

                manualBackupLayout.setVisibility(View.GONE);
                autoBackupLayout.setVisibility(View.GONE);

                if (actionBar != null)
                    actionBar.setTitle(R.string.data_retrieval);

            }

            // On API 23 and up, a missing external-storage write permission only produces a
            // right-to-left snackbar warning; the permission is not requested here and the rows
            // stay active.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                if (!isWritePermissionAllowed()) {

                    Snackbar snackbar = Snackbar.make(findViewById(R.id.linearlayout_backup_activity), R.string.error_message_failure_in_auto_backup_and_restore_due_to_permissions, Snackbar.LENGTH_LONG);
                    ViewCompat.setLayoutDirection(snackbar.getView(), ViewCompat.LAYOUT_DIRECTION_RTL);
                    snackbar.show();

                }

            }


            manualBackupLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    try {

                        // Manual backup asks for confirmation first, using the shared
                        // dialog_confirm layout; its buttons are looked up after show() and each
                        // one dismisses the dialog itself.
                        AlertDialog.Builder confirmBackupDialogBuilder = new AlertDialog.Builder(BackupActivity.this);
                        View dialogLayout = getLayoutInflater().inflate(R.layout.dialog_confirm, null);

                        TextView confirmMessageTextView = (TextView) dialogLayout.findViewById(R.id.textview_confirm_message);
                        confirmMessageTextView.setText(getString(R.string.dialog_message_manual_backup_confirmed));

                        ViewCompat.setLayoutDirection(dialogLayout, ViewCompat.LAYOUT_DIRECTION_RTL);

                        confirmBackupDialogBuilder.setView(dialogLayout);
                        final AlertDialog confirmAlert = confirmBackupDialogBuilder.create();
                        confirmAlert.show();
                        // The version code is read once when the dialog opens and passed to saveDb
                        // with the manual folder name; saveDb's boolean result picks the success
                        // or the failure toast.
                        final int appVersion = Utility.getAppVersionCode();

                        Button dialogButton = (Button) dialogLayout.findViewById(R.id.button_dialog_ok);
                        dialogButton.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View view) {

                                try {

                                    confirmAlert.dismiss();

                                    if (BackupRestore.saveDb(BackupActivity.this, getString(R.string.manual_backup_folder_name), appVersion))
                                        Toast.makeText(BackupActivity.this, getString(R.string.success_message_backup), Toast.LENGTH_SHORT).show();
                                    else
                                        Toast.makeText(BackupActivity.this, getString(R.string.error_message_failure_in_manual_backup), Toast.LENGTH_SHORT).show();

                                } catch (Exception ex) {

                                    Toast.makeText(BackupActivity.this, getString(R.string.error_message_failure_in_manual_backup), Toast.LENGTH_LONG).show();

                                }

                            }

                        });

                        final Button cancelButton = (Button) dialogLayout.findViewById(R.id.button_dialog_cancel);
                        cancelButton.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {

                                confirmAlert.dismiss();

                            }

                        });

                    } catch (Exception ex) {

                        Toast.makeText(BackupActivity.this, getString(R.string.error_message_failure_in_manual_backup), Toast.LENGTH_LONG).show();

                    }

                }

            });


            manualRestoreLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    try {

                        // Both restore rows go through restoreButtonOperations and differ only in
                        // the folder name they pass.
                        restoreButtonOperations(getString(R.string.manual_backup_folder_name));

                    } catch (Exception ex) {

                        Toast.makeText(BackupActivity.this, getString(R.string.error_message_failure_in_restore), Toast.LENGTH_LONG).show();

                    }

                }

            });


            autoRestoreLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    try {

                        restoreButtonOperations(getString(R.string.aut_backup_folder_name));

                    } catch (Exception ex) {

                        Toast.makeText(BackupActivity.this, getString(R.string.error_message_failure_in_restore), Toast.LENGTH_LONG).show();

                    }

                }

            });


            // Each change writes the new state to Settings inside a transaction; on failure a
            // toast shows and the exception is rethrown so the transaction is not marked
            // successful.
            autoBackupSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {

                    SugarTransactionHelper.doInTransaction(new SugarTransactionHelper.Callback() {

                        @Override
                        public void manipulateInTransaction() {

                            try {

                                settings.setAutoBackupEnabled(isChecked);

                            } catch (Exception ex) {

                                Toast.makeText(BackupActivity.this, getString(R.string.error_message_failure_in_general), Toast.LENGTH_LONG).show();

                                throw ex;
                            }

                        }

                    });

                }

            });

        } catch (Exception ex) {

            // A failure during setup shows a toast; views after the failing step are left without
            // listeners.
            Toast.makeText(BackupActivity.this, getString(R.string.error_message_failure_in_activity_on_create), Toast.LENGTH_LONG).show();

        }

    }


    /**
     * Lists the backups in the given folder in a dialog and, when an entry is tapped, runs the
     * confirm-then-restore flow. The tapped position indexes the final fileNames list, so the
     * displayed array must keep the same order and length as fileNames.
     */
    private void restoreButtonOperations(final String backupFolderName) {

        try {

            AlertDialog.Builder restoreDialogBuilder = new AlertDialog.Builder(BackupActivity.this);
            final View dialogLayout = getLayoutInflater().inflate(R.layout.dialog_restore_files, null);
            ViewCompat.setLayoutDirection(dialogLayout, ViewCompat.LAYOUT_DIRECTION_RTL);

            final ListView restoreDialogListView = (ListView) dialogLayout.findViewById(R.id.listview_backup_files);
            // Display names come from BackupRestore.getMoreReadableFileName in index order; an
            // empty folder gives an empty list with nothing to tap.
            final List<String> fileNames = BackupRestore.getFileNames(backupFolderName);
            String[] readableFileNames = new String[fileNames.size()];

            for (int i = 0; i < fileNames.size(); i++)
                readableFileNames[i] = BackupRestore.getMoreReadableFileName(fileNames.get(i));

            ArrayAdapter<String> adapter = new ArrayAdapter<>(BackupActivity.this, R.layout.listview_simple, readableFileNames);
            restoreDialogListView.setAdapter(adapter);

            restoreDialogBuilder.setView(dialogLayout);
            final AlertDialog alertDialog = restoreDialogBuilder.create();
            alertDialog.show();

            // The list dialog's image button only closes it.
            final ImageButton dialogButton = (ImageButton) dialogLayout.findViewById(R.id.button_dialog_ok);
            dialogButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    alertDialog.dismiss();

                }

            });

            restoreDialogListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

                    try {

                        // The list dialog closes before the confirmation opens, and this
                        // confirmation shows its message in red.
                        alertDialog.dismiss();

                        AlertDialog.Builder confirmRestoreDialogBuilder = new AlertDialog.Builder(BackupActivity.this);
                        View dialogLayout = getLayoutInflater().inflate(R.layout.dialog_confirm, null);

                        TextView confirmMessageTextView = (TextView) dialogLayout.findViewById(R.id.textview_confirm_message);
                        confirmMessageTextView.setText(getString(R.string.dialog_message_restore_confirmed));
                        confirmMessageTextView.setTextColor(Color.RED);

                        ViewCompat.setLayoutDirection(dialogLayout, ViewCompat.LAYOUT_DIRECTION_RTL);

                        confirmRestoreDialogBuilder.setView(dialogLayout);
                        final AlertDialog confirmAlert = confirmRestoreDialogBuilder.create();
                        confirmAlert.show();

                        Button dialogButton = (Button) dialogLayout.findViewById(R.id.button_dialog_ok);
                        dialogButton.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View view) {

                                // The whole restore runs inside a transaction callback; exceptions
                                // are shown as a toast and rethrown so the transaction is not
                                // marked successful.
                                SugarTransactionHelper.doInTransaction(new SugarTransactionHelper.Callback() {

                                    @Override
                                    public void manipulateInTransaction() {

                                        try {

                                            confirmAlert.dismiss();

                                            File currentDb = getDatabasePath(getString(R.string.db_name));
                                            File currentDbFile = new File(currentDb.getAbsolutePath());

                                            // Rebuilds the name passed to restoreDb from the
                                            // listed entry by turning "/" into "_" and ":" into
                                            // "."; the last space-separated token is then parsed
                                            // as an app version. For a name ending in " 42",
                                            // dbFileAppVersion is 42. A non-numeric last token
                                            // makes Integer.valueOf throw, which ends in the
                                            // restore-failure toast.
                                            String selectedDbFileName = fileNames.get(position).replace("/", "_").replace(":", ".");

                                            String[] selectedDbFileDelimitedName = selectedDbFileName.split(" ");
                                            // split(" ") gives an empty array only for a non-empty
                                            // name made solely of spaces, so the else branch
                                            // covers that case; an empty name gives one empty
                                            // token and fails in Integer.valueOf.
                                            if (selectedDbFileDelimitedName.length > 0) {

                                                int dbFileAppVersion = Integer.valueOf(selectedDbFileDelimitedName[selectedDbFileDelimitedName.length - 1]);

                                                // Backups from versions below the
                                                // min_version_for_restore_compatibility resource are
                                                // refused before anything is overwritten; returning
                                                // here leaves the transaction with no writes.
                                                if (dbFileAppVersion < getResources().getInteger(R.integer.min_version_for_restore_compatibility)) {

                                                    Toast.makeText(BackupActivity.this, getString(R.string.error_message_backup_failure_due_to_incompatibility), Toast.LENGTH_LONG).show();

                                                    return;
                                                }

                                                // restoreDb gets the current database file, the
                                                // rebuilt name and the folder; only a true result
                                                // updates the settings and restarts.
                                                if (BackupRestore.restoreDb(currentDbFile, selectedDbFileName, backupFolderName)) {

                                                    // After a restore, auto backup is enabled, first-run
                                                    // is cleared and the synched state is set to false;
                                                    // if stamping today as the last backup day fails,
                                                    // that day is set to 0 instead.
                                                    settings.setAutoBackupEnabled(true);
                                                    settings.setIsFirstRun(false);

                                                    try {

                                                        settings.setNowAsAutoBackupLastDay();

                                                    } catch (Exception ex) {

                                                        settings.setAutoBackupLastDay(0);

                                                    }

                                                    settings.setSynchedState(false);

                                                    // RestartActivity starts with CLEAR_TASK and
                                                    // NEW_TASK so the existing task, this screen
                                                    // included, is cleared, and it receives the success
                                                    // text as the "message" extra.
                                                    Intent selfRestartIntent = new Intent(BackupActivity.this, RestartActivity.class);
                                                    selfRestartIntent.putExtra("message", getString(R.string.success_message_restore));
                                                    selfRestartIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                                                    startActivity(selfRestartIntent);

                                                } else {

                                                    Toast.makeText(BackupActivity.this, getString(R.string.error_message_failure_in_restore), Toast.LENGTH_SHORT).show();

                                                }

                                            } else {

                                                Toast.makeText(BackupActivity.this, getString(R.string.error_message_backup_failure_due_to_folders_manipulation), Toast.LENGTH_SHORT).show();

                                            }

                                        } catch (Exception ex) {

                                            Toast.makeText(BackupActivity.this, getString(R.string.error_message_failure_in_restore), Toast.LENGTH_LONG).show();

                                            throw ex;
                                        }

                                    }

                                });

                            }

                        });

                        final Button cancelButton = (Button) dialogLayout.findViewById(R.id.button_dialog_cancel);
                        cancelButton.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {

                                confirmAlert.dismiss();

                            }

                        });

                    } catch (Exception ex) {

                        Toast.makeText(BackupActivity.this, getString(R.string.error_message_failure_in_restore), Toast.LENGTH_LONG).show();

                    }

                }

            });

        } catch (Exception ex) {

            // Errors while building the list dialog show the general failure message, while errors
            // inside the item handler show the restore failure.
            Toast.makeText(BackupActivity.this, getString(R.string.error_message_failure_in_general), Toast.LENGTH_LONG).show();

        }

    }


    /**
     * Checks only WRITE_EXTERNAL_STORAGE; onCreate calls it on API 23 and up.
     */
    private boolean isWritePermissionAllowed() {

        return (ContextCompat.checkSelfPermission(BackupActivity.this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // The inflated toolbar menu holds the help action handled in onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.only_help_toolbar_menu, menu);

        return true;

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Home goes back, help shows the seven backup help strings in order through
        // Utility.showHelpDialog, and other items go to the superclass.
        switch (item.getItemId()) {

            case android.R.id.home:

                super.onBackPressed();

                return true;

            case R.id.action_help:

                ArrayList<String> helpStrings = new ArrayList<>();
                helpStrings.add(getString(R.string.help_message_backup_1));
                helpStrings.add(getString(R.string.help_message_backup_2));
                helpStrings.add(getString(R.string.help_message_backup_3));
                helpStrings.add(getString(R.string.help_message_backup_4));
                helpStrings.add(getString(R.string.help_message_backup_5));
                helpStrings.add(getString(R.string.help_message_backup_6));
                helpStrings.add(getString(R.string.help_message_backup_7));

                Utility.showHelpDialog(helpStrings, BackupActivity.this);

                return true;

            default:

                return super.onOptionsItemSelected(item);

        }

    }

}

/*
 * Starts SyncPresenceAsyncTask and shows its progress and outcome on this screen. onCreate picks
 * the first message and the button state from network availability. The settings synched flag then
 * overrides that choice: the flag is set false after a roll call edit and true here after a
 * successful run. A click checks the network again, shows a wait message with the progress bar and
 * the button disabled, and starts the task with this activity and the settings. onDataSyncFinished
 * receives the outcome, and every change to messages, button state and progress goes through
 * showMessage.
 */
package ir.mivinor.ostadyar.activities;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import ir.mivinor.ostadyar.R;
import ir.mivinor.ostadyar.others.Settings;
import ir.mivinor.ostadyar.others.Utility;

import java.util.ArrayList;
import java.util.Locale;

public class SyncPresenceActivity extends AppCompatActivity {

    /**
     * Package-visible and shared with SyncPresenceAsyncTask, which receives it in its constructor.
     */
    Settings settings;
    private Button syncPresenceButton;
    private TextView messageTextView;
    private TextView subMessageTextView;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);

            setContentView(R.layout.activity_sync_presence);

            Toolbar toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
            }

            // Set the language, and right-to-left direction on the toolbar

            Resources res = getResources();
            Configuration conf = res.getConfiguration();
            conf.locale = new Locale("fa");

            ViewCompat.setLayoutDirection(findViewById(R.id.toolbar), ViewCompat.LAYOUT_DIRECTION_RTL);

            syncPresenceButton = findViewById(R.id.button_sync_presence);
            progressBar = findViewById(R.id.progressbar);
            messageTextView = findViewById(R.id.textview_message);
            subMessageTextView = findViewById(R.id.textview_sub_message);

            // Initialize settings who is responsible for setting reading and updating
            settings = new Settings(SyncPresenceActivity.this);

            // Show following messages according to network availability
            if (!Utility.isNetworkAvailable(SyncPresenceActivity.this)) {
                // When offline, the sync button is disabled and the network error texts are shown.
                showMessage(
                        getString(R.string.error_message_network_2),
                        getString(R.string.error_message_network_3),
                        false, View.GONE
                );
            } else {
                showMessage(
                        getString(R.string.message_rollcall_changes_are_available_to_save_1),
                        getString(R.string.message_rollcall_changes_are_available_to_save_2),
                        true, View.GONE
                );

            }

            // Checked after the network branch so that it wins. When already synched, the button
            // is disabled whether or not a network exists.
            if (settings.getSynchedState()) {
                // Nothing else here changes the text color, so later messages on this screen stay
                // green too.
                messageTextView.setTextColor(getResources().getColor(R.color.green));
                // These two messages are literal text rather than string resources.
                showMessage(
                        "شما قبلاً آخرین تغییرات حضور و غیاب را ثبت کرده اید",
                        "و نیازی به ثبت مجدد آنها نیست!",
                        false, View.GONE
                );
            }

            syncPresenceButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // The network is checked again at click time because it may have changed
                        // since onCreate.
                        if (!Utility.isNetworkAvailable(SyncPresenceActivity.this)) {
                            showMessage(
                                    getString(R.string.error_message_network_2),
                                    getString(R.string.error_message_network_3),
                                    false, View.GONE
                            );
                        } else {
                            // Disabling the button while the task runs stops a second tap from
                            // starting another task.
                            showMessage(
                                    getString(R.string.message_please_wait),
                                    getString(R.string.message_syncing_in_progress),
                                    false, View.VISIBLE
                            );
                            // The (Void) null cast passes a single null as the varargs argument
                            // rather than a null array.
                            new SyncPresenceAsyncTask
                                    (SyncPresenceActivity.this, settings).execute((Void) null);
                        }
                    } catch (Exception e) {
                        showMessage(
                                "",
                                getString(R.string.error_message_failure_in_general),
                                false, View.GONE
                        );
                    }
                }
            });
        } catch (Exception e) {
            showMessage(
                    "",
                    getString(R.string.error_message_failure_in_activity_on_create),
                    false, View.GONE
            );
        }
    }

    /**
     * On success, sets the synched flag, hides the progress bar, shows the result as a toast and
     * leaves the screen. On failure, shows the result under an empty main message, hides the
     * progress bar and enables the button again for a retry.
     */
    public void onDataSyncFinished(String result, boolean isSuccess) {
        if (isSuccess) {
            settings.setSynchedState(true);
            progressBar.setVisibility(View.GONE);
            Toast.makeText(SyncPresenceActivity.this, result, Toast.LENGTH_LONG).show();
            SyncPresenceActivity.super.onBackPressed();
        } else {
            showMessage("", result, true, View.GONE);
        }
    }

    /**
     * enabled controls the sync button. visibility must be a View visibility constant and is applied
     * to the progress bar.
     */
    private void showMessage(String mainMessage, String subMessage, boolean enabled, int visibility) {
        // All four display parts are set on every call, so no earlier message, button state or
        // progress state survives.
        messageTextView.setText(mainMessage);
        subMessageTextView.setText(subMessage);
        syncPresenceButton.setEnabled(enabled);
        progressBar.setVisibility(visibility);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.only_help_toolbar_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.

        if (item.getItemId() == android.R.id.home) {

            // Home button pressed, go back to Parent Activity
            super.onBackPressed();

        } else if (item.getItemId() == R.id.action_help) {

            // Help icon was pressed, show tips to user about what he/she can do in this activity
            ArrayList<String> helpMessage = new ArrayList<>();
            helpMessage.add(getString(R.string.help_message_sync_1));
            helpMessage.add(getString(R.string.help_message_sync_2));
            helpMessage.add(getString(R.string.help_message_sync_3));
            // Shows the three sync help strings, in order, in one dialog.
            Utility.showHelpDialog(helpMessage, SyncPresenceActivity.this);
        }

        // Returns true for every item, so each selection counts as consumed.
        return true;
    }

}

package ir.mivinor.ostadyar.activities;

import android.content.Intent;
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

import com.orm.SugarTransactionHelper;

import ir.mivinor.ostadyar.R;
import ir.mivinor.ostadyar.data.DataSaver;
import ir.mivinor.ostadyar.data.DataSaverClient;
import ir.mivinor.ostadyar.data.WebAPI;
import ir.mivinor.ostadyar.models.AppLastVersion;
import ir.mivinor.ostadyar.models.Course;
import ir.mivinor.ostadyar.models.Term;
import ir.mivinor.ostadyar.models.University;
import ir.mivinor.ostadyar.others.Settings;
import ir.mivinor.ostadyar.others.Utility;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Flow: onCreate asks for the live active term; if it is not stored yet the button is enabled.
 * The button asks for the last app version; if no upgrade is forced, university data is loaded;
 * once every course has loaded, the new term is saved, made current and the app restarts.
 */
public class AddNewTermActivity extends AppCompatActivity implements DataSaverClient, AppLastVersionClient {

    private TextView messageTextView, subMessageTextView;
    private Button getNewTermButton;
    private ProgressBar progressBar;

    private DataSaver dataSaver;
    private University univ;
    private Settings settings;

    /**
     * True once the live term is known to be missing locally; failures re-enable the button only
     * then, so a term that is already stored can't be loaded from here.
     */
    private boolean isNewTermAvailable = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        try {
            super.onCreate(savedInstanceState);

            // Same views as the term update screen.
            setContentView(R.layout.activity_update_term);

            // Init toolbar
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);

            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null)
                actionBar.setDisplayHomeAsUpEnabled(true);

            Resources res = getResources();
            Configuration conf = res.getConfiguration();
            conf.locale = new Locale("fa");

            ViewCompat.setLayoutDirection(findViewById(R.id.toolbar), ViewCompat.LAYOUT_DIRECTION_RTL);

            // Init views
            getNewTermButton = (Button) findViewById(R.id.button_update_term);
            progressBar = (ProgressBar) findViewById(R.id.progressbar);
            messageTextView = (TextView) findViewById(R.id.textview_message);
            subMessageTextView = (TextView) findViewById(R.id.textview_sub_message);

            getNewTermButton.setText(R.string.button_get_new_term);

            settings = new Settings(this);
            dataSaver = new DataSaver();

            // Without a network no request is sent and the button stays disabled.
            if (!Utility.isNetworkAvailable(this)) {
                String message = this.getString(R.string.error_message_network_2);
                String subMessage = this.getString(R.string.error_message_network_3);
                int visibility = View.GONE;
                showMessage(message, subMessage, false, visibility);
            } else {
                List<University> universityList;
                universityList = University.find(University.class, "univ_id=?", settings.getUnivId());
                // With no matching university row this throws, univ stays null and the onCreate
                // failure message is shown with the button disabled.
                univ = universityList.get(0);
                WebAPI.Terms.getActiveTermNumberAsync(dataSaver, univ.getUnivId(), this);

                String message = getString(R.string.message_please_wait);
                String subMessage = getString(R.string.message_getting_active_term_status);
                int visibility = View.VISIBLE;
                showMessage(message, subMessage, false, visibility);
            }

            getNewTermButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        if (!Utility.isNetworkAvailable(AddNewTermActivity.this)) {
                            String message = getString(R.string.error_message_network_2);
                            String subMessage = getString(R.string.error_message_network_3);
                            int visibility = View.GONE;
                            showMessage(message, subMessage, isNewTermAvailable, visibility);
                        } else {
                            WebAPI.AppVersions.getAppLastVersionAsync(Utility.getAppVersionCode(), AddNewTermActivity.this);

                            progressBar.setVisibility(View.VISIBLE);
                            // Disabled so a second request can't start while this one runs; only
                            // showMessage enables it again.
                            getNewTermButton.setEnabled(false);
                        }
                    } catch (Exception e) {
                        String message = "";
                        String subMessage = getString(R.string.error_message_failure_in_general);
                        int visibility = View.GONE;
                        showMessage(message, subMessage, false, visibility);
                    }
                }
            });
        } catch (Exception e) {
            String message = "";
            String subMessage = getString(R.string.error_message_failure_in_activity_on_create);
            int visibility = View.GONE;
            showMessage(message, subMessage, false, visibility);
        }
    }

    /**
     * The button is enabled only when the live term is not stored locally yet.
     */
    public void onActiveTermNumberLoadingFinished(Term currentLiveTerm) {

        try {
            List<Term> termsList = Term.find(Term.class, "term_id=?", currentLiveTerm.getTermId());

            if (termsList == null || termsList.isEmpty()) {
                isNewTermAvailable = true;
                String message = getString(R.string.message_new_term_is_available);
                String subMessage = getString(R.string.message_please_press_get_new_term_key);
                int visibility = View.GONE;
                showMessage(message, subMessage, true, visibility);
            } else {
                // The live term is already here; changes to it come through the update screen.
                String message = getString(R.string.message_new_term_already_loaded);
                String subMessage = getString(R.string.message_please_come_here_later);
                int visibility = View.GONE;
                showMessage(message, subMessage, false, visibility);
            }
        } catch (Exception e) {
            String message = "";
            String subMessage = getString(R.string.error_message_failure_in_activity_on_create);
            int visibility = View.GONE;
            showMessage(message, subMessage, false, visibility);
        }
    }

    @Override
    public void onAppLastVersionLoadingFinished(AppLastVersion appLastVersion) {

        try {
            // An upgrade necessity of 2 or more blocks getting the term; lower values continue.
            if (appLastVersion.getUpgradeNecessity() >= 2) {
                String message = getString(R.string.message_software_necessary_update_1);
                String subMessage = getString(R.string.message_software_necessary_update_2);
                int visibility = View.GONE;
                showMessage(message, subMessage, false, visibility);
            } else {
                String username = univ.getUsername();
                String password = univ.getPassword();
                String univId = univ.getUnivId();
                int appVersionCode = Utility.getAppVersionCode();

                // Each result arrives in onDataLoadingFinished, which acts only once
                // coursesFinishedCounter reaches totalCoursesToLoad.
                WebAPI.Universities.getUniversityAsync(dataSaver, univId, username, password, appVersionCode, this);

                String message = getString(R.string.message_please_wait);
                String subMessage = getString(R.string.message_getting_new_term_in_progress);
                int visibility = View.VISIBLE;
                showMessage(message, subMessage, false, visibility);
            }
        } catch (Exception e) {
            String message = "";
            String subMessage = getString(R.string.error_message_failure_in_general);
            int visibility = View.GONE;
            showMessage(message, subMessage, isNewTermAvailable, visibility);
        }
    }

    @Override
    public void onAppLastVersionLoadingFinished(String message, String subMessage) {

        int visibility = View.GONE;
        showMessage(message, subMessage, isNewTermAvailable, visibility);
    }

    @Override
    public void onDataLoadingFinished(final Term activeTerm) {

        // The term save and the settings change share one transaction; the rethrow below keeps a
        // failed run from committing.
        SugarTransactionHelper.doInTransaction(new SugarTransactionHelper.Callback() {
            @Override
            public void manipulateInTransaction() {
                try {
                    // Earlier calls do nothing until all courses have loaded.
                    if (WebAPI.coursesFinishedCounter >= WebAPI.totalCoursesToLoad) {

                        // Rows of this term left at updated=0 (by an earlier, unfinished load)
                        // were not sent again, so they are removed as AddUnivActivity does.
                        Course.executeQuery("delete from enrollment where updated=0 and course_id like ?",
                                "%" + activeTerm.getTermId());
                        Course.executeQuery("delete from course where updated=0 and term_code=? and univ_id=?",
                                String.valueOf(activeTerm.getCode()), activeTerm.getUnivId());

                        // An existing term row is updated in place rather than inserting a second
                        // row with the same term_id.
                        List<Term> termList = Term.find(Term.class, "term_id=?", activeTerm.getTermId());
                        if (termList != null && !termList.isEmpty()) {
                            termList.get(0).updateFrom(activeTerm);
                            termList.get(0).save();
                        } else {
                            activeTerm.save();
                        }

                        // Other screens read the current term from settings, so they switch to the
                        // new term's code.
                        settings.setCurrentTerm(String.valueOf(activeTerm.getCode()));
                        getNewTermButton.setEnabled(false);

                        // The counters are static on WebAPI; resetting them makes the next load
                        // start from zero.
                        WebAPI.coursesFinishedCounter = 0;
                        WebAPI.totalCoursesToLoad = 0;

                        String appVersion = String.valueOf(Utility.getAppVersionCode());
                        WebAPI.Infos.postInfoAsync(univ, "NewTerm", appVersion);

                        Intent intent = new Intent(AddNewTermActivity.this, RestartActivity.class);
                        intent.putExtra("message", getString(R.string.success_message_new_term_loaded));
                        // Clearing the task leaves no older activity showing the previous term.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                    }
                } catch (Exception e) {
                    String message = "";
                    String subMessage = getString(R.string.error_message_failure_in_general);
                    int visibility = View.GONE;
                    showMessage(message, subMessage, isNewTermAvailable, visibility);

                    // Rethrown so the transaction is not marked successful.
                    throw e;
                }
            }
        });
    }

    @Override
    public void onDataLoadingFinished(String message, String subMessage) {
        int visibility = View.GONE;
        showMessage(message, subMessage, isNewTermAvailable, visibility);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.only_help_toolbar_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home)
            super.onBackPressed();

        else if (item.getItemId() == R.id.action_help) {

            ArrayList<String> helpMessages = new ArrayList<>();
            helpMessages.add(getString(R.string.help_message_add_new_term_1));
            helpMessages.add(getString(R.string.help_message_add_new_term_2));
            helpMessages.add(getString(R.string.help_message_add_new_term_3));

            Utility.showHelpDialog(helpMessages, AddNewTermActivity.this);
        }

        return true;
    }

    /**
     * Visibility applies to the progress bar only; the button state is always overwritten.
     */
    private void showMessage(String message, String subMessage, boolean isButtonEnabled, int visibility) {

        messageTextView.setText(message);
        subMessageTextView.setText(subMessage);

        getNewTermButton.setEnabled(isButtonEnabled);
        progressBar.setVisibility(visibility);
    }
}

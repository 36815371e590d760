/*
 * Collects a university ID, username and password, checks the network and the fields, then runs
 * two chained asynchronous requests. The first is an app-version check; if it reports no mandatory
 * upgrade, its callback starts a university data load that calls back into this activity. The
 * entered values are kept in fields because the second request is sent from the version callback,
 * after the click handler has returned. When the data callback sees every course loaded, it prunes
 * stale rows and saves the active term and settings in one transaction, then hands off to
 * StartUpActivity. Failure paths end in showMessage.
 */
package ir.mivinor.ostadyar.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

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

import java.util.List;
import java.util.Locale;

/**
 * Acts as the client for both WebAPI callbacks; each callback has a success form taking a model
 * and a failure form taking two message strings.
 */
public class AddUnivActivity extends AppCompatActivity implements DataSaverClient,
        AppLastVersionClient {

    /**
     * Set from the text fields on each valid click and read later by
     * onAppLastVersionLoadingFinished, so they must be filled before the version request is sent.
     */
    private String univId, username, password;
    private Button addUnivButton;
    private ProgressBar addUnivProgressBar;
    /**
     * Created in onCreate; the data callback writes the current term, the backup flags and the
     * first-run flag through it.
     */
    private Settings settings;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        try {

            super.onCreate(savedInstanceState);

            setContentView(R.layout.activity_add_univ);

            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);

            ActionBar actionBar = getSupportActionBar();

            if (actionBar != null)
                actionBar.setDisplayHomeAsUpEnabled(true);

            // Sets the shared resource configuration's locale to Persian ("fa"); the app bar is
            // then forced right-to-left to match.
            getResources().getConfiguration().locale = new Locale("fa");

            ViewCompat.setLayoutDirection(findViewById(R.id.appbar), ViewCompat.LAYOUT_DIRECTION_RTL);


            final EditText univIdEditText = (EditText) findViewById(R.id.edittext_univ_id);
            final EditText usernameEditText = (EditText) findViewById(R.id.edittext_username);
            final EditText passwordEditText = (EditText) findViewById(R.id.edittext_password);
            addUnivButton = (Button) findViewById(R.id.button_data_load);
            addUnivProgressBar = (ProgressBar) findViewById(R.id.progressbar_add_univ);

            settings = new Settings(this);


            addUnivButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    try {

                        univId = univIdEditText.getText().toString();
                        username = usernameEditText.getText().toString();
                        password = passwordEditText.getText().toString();

                        // Checks run in order and stop at the first failure: network first, then
                        // each field after trimming, so a value of only spaces counts as empty and
                        // that field gets the error and focus.
                        if (!Utility.isNetworkAvailable(AddUnivActivity.this)) {

                            Toast.makeText(AddUnivActivity.this,
                                    getString(R.string.error_message_network_2), Toast.LENGTH_LONG).show();

                        } else if (TextUtils.isEmpty(univId.trim())) {

                            univIdEditText.setError(getString(R.string.error_message_field_required), null);
                            univIdEditText.requestFocus();

                        } else if (TextUtils.isEmpty(username.trim())) {

                            usernameEditText.setError(getString(R.string.error_message_field_required), null);
                            usernameEditText.requestFocus();

                        } else if (TextUtils.isEmpty(password.trim())) {

                            passwordEditText.setError(getString(R.string.error_message_field_required), null);
                            passwordEditText.requestFocus();

                        } else {

                            // Only the version check starts here; the university request follows
                            // from its callback. The progress bar shows and the button is disabled
                            // so a second tap cannot start another chain until showMessage enables
                            // it again.
                            WebAPI.AppVersions.getAppLastVersionAsync(Utility.getAppVersionCode(), AddUnivActivity.this);

                            addUnivProgressBar.setVisibility(View.VISIBLE);
                            addUnivButton.setEnabled(false);

                        }

                    } catch (Exception ex) {

                        // Passing false leaves the button disabled after an unexpected failure.
                        showMessage(getString(R.string.error_message_failure_in_general), false);
                    }
                }

            });

        } catch (Exception ex) {

            showMessage(getString(R.string.error_message_failure_in_activity_on_create), false);
        }

    }


    /**
     * Success path of the version check: a necessity value of 2 or more shows the necessary-update
     * message and stops after hiding the progress bar; a lower value starts the university data
     * load.
     */
    @Override
    public void onAppLastVersionLoadingFinished(AppLastVersion appLastVersion) {

        try {

            if (appLastVersion.getUpgradeNecessity() >= 2) {

                Toast.makeText(AddUnivActivity.this,
                        getString(R.string.message_software_necessary_update_1) + "، " +
                                getString(R.string.message_software_necessary_update_2), Toast.LENGTH_LONG).show();

                if (addUnivProgressBar != null)
                    addUnivProgressBar.setVisibility(View.GONE);

            } else {

                DataSaver dataSaver = new DataSaver();
                // The username and password go through Utility.getSHA256 before being passed,
                // while the university ID goes as typed; each request gets a new DataSaver.
                WebAPI.Universities.getUniversityAsync(dataSaver, univId, Utility.getSHA256(username),
                        Utility.getSHA256(password), Utility.getAppVersionCode(), AddUnivActivity.this);

            }

        } catch (Exception ex) {

            showMessage(getString(R.string.error_message_failure_in_general), false);
        }

    }


    /**
     * Failure forms pass true so the user can fix the input or network and tap again.
     */
    @Override
    public void onAppLastVersionLoadingFinished(String message, String detailMessage) {

        showMessage(message + " " + detailMessage, true);

    }


    /**
     * The body only acts once WebAPI.coursesFinishedCounter has reached WebAPI.totalCoursesToLoad;
     * with 3 of 5 courses finished a call does nothing, and at 5 of 5 the finishing steps run.
     */
    @Override
    public void onDataLoadingFinished(final Term activeTerm) {

        SugarTransactionHelper.doInTransaction(new SugarTransactionHelper.Callback() {

            @Override
            public void manipulateInTransaction() {

                try {

                    if (WebAPI.coursesFinishedCounter >= WebAPI.totalCoursesToLoad) {

                        // Rows still marked updated=0 were not refreshed by this load and are
                        // removed: enrollments whose course_id ends with the term ID (the LIKE
                        // pattern has a leading % only), then courses for this term code and
                        // university.
                        Course.executeQuery("delete from enrollment where updated=0 and course_id like ?",
                                "%" + activeTerm.getTermId());

                        Course.executeQuery("delete from course where updated=0 and term_code=? and univ_id=?",
                                String.valueOf(activeTerm.getCode()), activeTerm.getUnivId());

                        // Updates the stored term with the same term_id if there is one, otherwise
                        // inserts the loaded term, so repeated loads keep a single row per term.
                        List<Term> active_terms = Term.find(Term.class, "term_id=?", activeTerm.getTermId());

                        if (active_terms != null && !active_terms.isEmpty()) {

                            active_terms.get(0).updateFrom(activeTerm);
                            active_terms.get(0).save();

                        } else {

                            activeTerm.save();

                        }

                        // Marks setup as done: the current term becomes the term code, auto backup
                        // is switched on and the first-run flag is cleared. Stamping the last
                        // backup day has its own try so a failure there only prints a stack trace
                        // instead of aborting the transaction.
                        settings.setCurrentTerm(String.valueOf(activeTerm.getCode()));
                        settings.setAutoBackupEnabled(true);
                        settings.setIsFirstRun(false);

                        try {

                            settings.setNowAsAutoBackupLastDay();

                        } catch (Exception ex) {

                            ex.printStackTrace();

                        }

                        // Resets the shared static counters on WebAPI for the next load.
                        WebAPI.coursesFinishedCounter = 0;
                        WebAPI.totalCoursesToLoad = 0;

                        // Looks up the saved university by the term's univ_id and reports an
                        // "Install" event with the version code, then opens StartUpActivity and
                        // closes this screen.
                        List<University> univs = University.find(University.class, "univ_id = ?", activeTerm.getUnivId());
                        WebAPI.Infos.postInfoAsync(univs.get(0), "Install", String.valueOf(Utility.getAppVersionCode()));

                        Intent intent = new Intent(AddUnivActivity.this, StartUpActivity.class);
                        startActivity(intent);
                        finish();

                    }

                } catch (Exception ex) {

                    // Rethrowing makes the callback end abnormally, so the transaction is not
                    // marked successful and its deletes and saves are not committed.
                    showMessage(getString(R.string.error_message_failure_in_general), false);

                    throw ex;

                }

            }

        });

    }


    @Override
    public void onDataLoadingFinished(String message, String detailMessage) {

        showMessage(message + " " + detailMessage, true);

    }


    /**
     * Shared end point for results and failures: shows a long toast, sets the button's enabled
     * state from the flag and hides the progress bar. The null checks cover calls made before the
     * views were found, such as from the onCreate failure path.
     */
    public void showMessage(String message, boolean buttonEnabled) {

        Toast.makeText(AddUnivActivity.this, message, Toast.LENGTH_LONG).show();

        if (addUnivButton != null)
            addUnivButton.setEnabled(buttonEnabled);

        if (addUnivProgressBar != null)
            addUnivProgressBar.setVisibility(View.GONE);

    }


    /**
     * Returns true for every item; only the home (up) item acts, by going back.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {

            super.onBackPressed();

        }

        return true;

    }

}

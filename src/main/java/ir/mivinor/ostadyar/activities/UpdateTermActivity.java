/*
 * Checks whether the server holds newer data for the active term and, on request, downloads it and
 * replaces the local term's stale courses and enrollments. onCreate requests the active term, and
 * onActiveTermNumberLoadingFinished enables the button only when the live update date is newer or
 * the local one is missing. A press first checks the app version in
 * onAppLastVersionLoadingFinished, which then requests the university data. onDataLoadingFinished
 * deletes rows still flagged updated=0, refreshes the term, stores its code as current and
 * restarts through RestartActivity. Every screen state goes through showMessage.
 */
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
import ir.mivinor.ostadyar.models.Enrollment;
import ir.mivinor.ostadyar.models.RollCall;
import ir.mivinor.ostadyar.models.Score;
import ir.mivinor.ostadyar.models.Session;
import ir.mivinor.ostadyar.models.Student;
import ir.mivinor.ostadyar.models.Task;
import ir.mivinor.ostadyar.models.Term;
import ir.mivinor.ostadyar.models.University;
import ir.mivinor.ostadyar.others.Settings;
import ir.mivinor.ostadyar.others.Utility;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class UpdateTermActivity extends AppCompatActivity implements DataSaverClient, AppLastVersionClient {

    private TextView messageTextView, subMessageTextView;
    private Button updateTermButton;
    private ProgressBar progressBar;

    private DataSaver dataSaver;
    /**
     * Assigned only in onCreate's online branch; the version callback and the final info post read
     * its id and credentials.
     */
    private University univ;
    /**
     * Supplies the university id at start and receives the new current term code at the end.
     */
    private Settings settings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        try {
            super.onCreate(savedInstanceState);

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
            updateTermButton = (Button) findViewById(R.id.button_update_term);
            progressBar = (ProgressBar) findViewById(R.id.progressbar);
            messageTextView = (TextView) findViewById(R.id.textview_message);
            subMessageTextView = (TextView) findViewById(R.id.textview_sub_message);

            settings = new Settings(this);
            dataSaver = new DataSaver();

            // With no network no request is made, the progress bar is hidden and the button stays
            // disabled.
            if (!Utility.isNetworkAvailable(this)) {
                String message = this.getString(R.string.error_message_network_2);
                String subMessage = this.getString(R.string.error_message_network_3);
                int visibility = View.GONE;
                showMessage(message, subMessage, false, visibility);
            } else {
                List<University> universityList;
                universityList = University.find(University.class, "univ_id=?", settings.getUnivId());
                // get(0) throws when no university row matches; the outer catch then shows the
                // on-create failure text.
                univ = universityList.get(0);
                // The wait message shown next keeps the progress bar visible and the button
                // disabled until a result arrives.
                WebAPI.Terms.getActiveTermNumberAsync(dataSaver, univ.getUnivId(), this);

                String message = getString(R.string.message_please_wait);
                String subMessage = getString(R.string.message_getting_active_term_status);
                int visibility = View.VISIBLE;
                showMessage(message, subMessage, false, visibility);
            }

            updateTermButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        // The network is checked again at click time, since it can differ from the
                        // state seen in onCreate.
                        if (!Utility.isNetworkAvailable(UpdateTermActivity.this)) {
                            String message = getString(R.string.error_message_network_2);
                            String subMessage = getString(R.string.error_message_network_3);
                            int visibility = View.GONE;
                            showMessage(message, subMessage, false, visibility);
                        } else {
                            // Only the version check starts here; the data download is started
                            // from onAppLastVersionLoadingFinished when the version is acceptable.
                            WebAPI.AppVersions.getAppLastVersionAsync(Utility.getAppVersionCode(), UpdateTermActivity.this);

                            progressBar.setVisibility(View.VISIBLE);
                            // Disabling the button blocks a second request while this one is
                            // running.
                            updateTermButton.setEnabled(false);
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
     * Looks up the stored term with the live term's id and compares their last-update strings;
     * only the two update-available branches pass true to showMessage and enable the button.
     */
    public void onActiveTermNumberLoadingFinished(Term currentLiveTerm) {

        try {
            List<Term> termsList = Term.find(Term.class, "term_id=?", currentLiveTerm.getTermId());

            // A missing local row is reported as a term not yet loaded, and no update is offered.
            if (termsList == null || termsList.isEmpty()) {
                String message = getString(R.string.error_message_new_term_not_loaded);
                String subMessage = getString(R.string.message_hint_for_getting_new_term);
                int visibility = View.GONE;
                showMessage(message, subMessage, false, visibility);
            } else {
                String currentLiveUpdateDateStr = currentLiveTerm.getLastUpdateDate();
                String localLiveUpdateDateStr = termsList.get(0).getLastUpdateDate();

                // An empty or null live date means nothing is offered, whatever the local date is.
                if (currentLiveUpdateDateStr == null || currentLiveUpdateDateStr.isEmpty()) {
                    String message = getString(R.string.error_message_no_update_is_available);
                    String subMessage = getString(R.string.message_please_come_here_later);
                    int visibility = View.GONE;
                    showMessage(message, subMessage, false, visibility);
                } else {
                    // A missing local date alongside a present live date counts as an available
                    // update.
                    if (localLiveUpdateDateStr == null || localLiveUpdateDateStr.isEmpty()) {
                        String message = getString(R.string.success_message_update_is_available);
                        String subMessage = getString(R.string.message_please_press_update_key);
                        int visibility = View.GONE;
                        showMessage(message, subMessage, true, visibility);
                    } else {
                        // String.compareTo orders by character codes, so this means newer only
                        // when both dates share one fixed-width, most-significant-first format;
                        // equal strings fall to the up-to-date branch.
                        if (currentLiveUpdateDateStr.compareTo(localLiveUpdateDateStr) > 0) {
                            String message = getString(R.string.success_message_update_is_available);
                            String subMessage = getString(R.string.message_please_press_update_key);
                            int visibility = View.GONE;
                            showMessage(message, subMessage, true, visibility);
                        } else {
                            // The green colour is set before showMessage and stays on the message
                            // view afterwards.
                            messageTextView.setTextColor(getResources().getColor(R.color.green));
                            String message = getString(R.string.message_your_data_is_update);
                            String subMessage = getString(R.string.message_no_update_is_required);
                            int visibility = View.GONE;
                            showMessage(message, subMessage, false, visibility);
                        }
                    }
                }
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
            // A necessity of 2 or more blocks the update and leaves the button disabled; any lower
            // value lets it continue.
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

                // The request carries the stored username and password together with this build's
                // version code.
                WebAPI.Universities.getUniversityAsync(dataSaver, univId, username, password, appVersionCode, this);

                String message = getString(R.string.message_please_wait);
                String subMessage = getString(R.string.message_updating_in_progress);
                int visibility = View.VISIBLE;
                showMessage(message, subMessage, false, visibility);
            }
        } catch (Exception e) {
            String message = "";
            String subMessage = getString(R.string.error_message_failure_in_general);
            int visibility = View.GONE;
            showMessage(message, subMessage, false, visibility);
        }
    }

    @Override
    public void onAppLastVersionLoadingFinished(String message, String subMessage) {

        int visibility = View.GONE;
        showMessage(message, subMessage, false, visibility);
    }

    @Override
    public void onDataLoadingFinished(final Term currentLiveTerm) {

        // All deletions and the term update below run inside one Sugar transaction.
        SugarTransactionHelper.doInTransaction(new SugarTransactionHelper.Callback() {
            @Override
            public void manipulateInTransaction() {
                try {
                    // WebAPI's static counters are shared across calls; until
                    // coursesFinishedCounter reaches totalCoursesToLoad this call does nothing, so
                    // only a call at or after the last course does the cleanup.
                    if (WebAPI.coursesFinishedCounter >= WebAPI.totalCoursesToLoad) {

                        // Mark enrollments of manually added students as updated
                        List<Student> manualStudentList = Student.find(Student.class, "manual=?", "1");
                        // Setting updated=1 on the enrollments of manually added students keeps
                        // them out of the updated=0 deletion below.
                        for (int i = 0; i < manualStudentList.size(); i++)
                            Enrollment.executeQuery("update enrollment set updated=1 where student_id=?", manualStudentList.get(i).getStudentId());

                        // The LIKE pattern matches course ids that end with the live term id; for
                        // term id T, any course id ending in T qualifies.
                        List<Enrollment> enrollmentList = Enrollment.find(Enrollment.class, "updated=0 and course_id like ?", "%" + currentLiveTerm.getTermId());
                        List<Course> courseList = Course.find(Course.class, "updated=0 and term_code=? and univ_id=?", String.valueOf(currentLiveTerm.getCode()), currentLiveTerm.getUnivId());

                        // Delete enrollments and courses that were not updated
                        for (int i = 0; i < enrollmentList.size(); i++) {
                            // Enrollments are deleted by their row id, which roll_call and score
                            // reference through enrollment_id.
                            String enrollmentId = String.valueOf(enrollmentList.get(i).getId());

                            // Roll calls and scores are removed before the enrollment itself, so
                            // no row is left pointing at a deleted enrollment.
                            RollCall.executeQuery("delete from roll_call where enrollment_id=?", enrollmentId);
                            Score.executeQuery("delete from score where enrollment_id=?", enrollmentId);
                            Enrollment.executeQuery("delete from enrollment where id=?", enrollmentId);
                        }

                        for (int i = 0; i < courseList.size(); i++) {

                            String courseId = courseList.get(i).getCourseId();

                            // Tasks and sessions of the course go before the course row, all keyed
                            // by the course id string.
                            Task.executeQuery("delete from task where course_id=?", courseId);
                            Session.executeQuery("delete from session where course_id=?", courseId);
                            Course.executeQuery("delete from course where course_id=?", courseId);
                        }

                        List<Term> termList = Term.find(Term.class, "term_id=?", currentLiveTerm.getTermId());
                        // get(0) relies on the term row found earlier; updateFrom copies the live
                        // values and save persists them in the same transaction.
                        termList.get(0).updateFrom(currentLiveTerm);
                        termList.get(0).save();

                        // From here on the rest of the app treats this term code as the current
                        // term.
                        settings.setCurrentTerm(String.valueOf(currentLiveTerm.getCode()));
                        updateTermButton.setEnabled(false);

                        // Resetting the static counters lets a later update count from zero again.
                        WebAPI.coursesFinishedCounter = 0;
                        WebAPI.totalCoursesToLoad = 0;

                        String appVersion = String.valueOf(Utility.getAppVersionCode());
                        // Reports the update along with this build's version code.
                        WebAPI.Infos.postInfoAsync(univ, "Update", appVersion);

                        Intent intent = new Intent(UpdateTermActivity.this, RestartActivity.class);
                        intent.putExtra("message", getString(R.string.success_message_term_updated_successfully));
                        // NEW_TASK with CLEAR_TASK drops every activity in the back stack, so the
                        // app starts over from RestartActivity with the new term.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                    }
                } catch (Exception e) {
                    // Shows the general failure text, then rethrows so the exception leaves the
                    // transaction callback instead of being swallowed here.
                    String message = "";
                    String subMessage = getString(R.string.error_message_failure_in_general);
                    int visibility = View.GONE;
                    showMessage(message, subMessage, false, visibility);

                    throw e;
                }
            }
        });
    }

    @Override
    public void onDataLoadingFinished(String message, String subMessage) {
        int visibility = View.GONE;
        showMessage(message, subMessage, false, visibility);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.only_help_toolbar_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Up navigation behaves like the back key.
        if (item.getItemId() == android.R.id.home)
            super.onBackPressed();

        else if (item.getItemId() == R.id.action_help) {

            ArrayList<String> helpMessages = new ArrayList<>();
            helpMessages.add(getString(R.string.help_message_update_term_1));
            helpMessages.add(getString(R.string.help_message_update_term_2));
            helpMessages.add(getString(R.string.help_message_update_term_3));
            helpMessages.add(getString(R.string.help_message_update_term_4));

            Utility.showHelpDialog(helpMessages, UpdateTermActivity.this);
        }

        return true;
    }

    /**
     * Passing true enables the update button; the visibility argument applies only to the progress
     * bar.
     */
    private void showMessage(String message, String subMessage, boolean isButtonEnabled, int visibility) {

        messageTextView.setText(message);
        subMessageTextView.setText(subMessage);

        updateTermButton.setEnabled(isButtonEnabled);
        progressBar.setVisibility(visibility);
    }
}

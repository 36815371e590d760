/*
 * Creates a student entered by name for one course and fills in that student's records for it.
 * Pressing the add button runs one Sugar ORM transaction that saves the student and sets its
 * student ID and code from its own row id. It then links the student to the course with an
 * enrollment and gives it one roll-call row per session and one zero score per task already in the
 * course. The screen then closes. The course id arrives as the courseId intent extra and is
 * captured once by the click handler.
 */
package ir.mivinor.ostadyar.activities;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.orm.SugarTransactionHelper;

import ir.mivinor.ostadyar.R;
import ir.mivinor.ostadyar.models.Enrollment;
import ir.mivinor.ostadyar.models.RollCall;
import ir.mivinor.ostadyar.models.Score;
import ir.mivinor.ostadyar.models.Session;
import ir.mivinor.ostadyar.models.Student;
import ir.mivinor.ostadyar.models.Task;
import ir.mivinor.ostadyar.others.Utility;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AddStudentActivity extends AppCompatActivity {

    /**
     * Kept as a field so the click callback and both error handlers can disable it or enable it
     * again.
     */
    private Button addStudentButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_add_student);

            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            //set toolbar  as ActionBar for adding menu into it
            setSupportActionBar(toolbar);
            //icon for back/home action
            ActionBar actionbar = getSupportActionBar();
            if (actionbar != null) {
                actionbar.setDisplayHomeAsUpEnabled(true);
            }

            // changing the configuration of application to Persian language
            Configuration config = getResources().getConfiguration();
            config.locale = new Locale("fa");
            // changing the layout to RTL
            ViewCompat.setLayoutDirection(findViewById(R.id.appbar), ViewCompat.LAYOUT_DIRECTION_RTL);

            this.addStudentButton = (Button) findViewById(R.id.button_add_student);
            // Read once in onCreate and captured by the click handler; the enrollment and the
            // session and task queries below all use this value.
            final String courseId = getIntent().getStringExtra("courseId");
            addStudentButton.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            SugarTransactionHelper.doInTransaction(new SugarTransactionHelper.Callback() {
                                @Override
                                public void manipulateInTransaction() {
                                    try {
                                        // Disabled at the start so a second tap cannot save the
                                        // student twice while this one runs; it is enabled again
                                        // only when the name fails validation.
                                        addStudentButton.setEnabled(false);
                                        //retrieve the student name
                                        EditText studentNameEditText = (EditText) findViewById(R.id.edittext_student_name);
                                        String studentName = studentNameEditText.getText().toString();
                                        // A name of only spaces counts as empty, but a name that
                                        // passes is saved exactly as typed, spaces included.
                                        if (TextUtils.isEmpty(studentName.trim())) {
                                            studentNameEditText.setError(getString(R.string.error_message_field_required));
                                            addStudentButton.setEnabled(true);
                                        } else {
                                            //save a single student without importing data
                                            Student singleStudent = new Student();
                                            singleStudent.setName(studentName);
                                            singleStudent.setManual(true);
                                            // This first save gives the row its database id, which
                                            // the two setters below copy; before it, getId() has
                                            // nothing to copy.
                                            singleStudent.save();

                                            //set a student ID for a student with manual information
                                            singleStudent.setStudentId(String.valueOf(singleStudent.getId()));
                                            singleStudent.setCode(singleStudent.getId());
                                            singleStudent.save();

                                            //save the enrollment for the student
                                            Enrollment savedStudentEnrollment = new Enrollment(singleStudent.getStudentId(), courseId);
                                            // Saved before the loops because each roll-call and
                                            // score row stores this enrollment's id.
                                            savedStudentEnrollment.save();

                                            //set the roll-calls of the student
                                            List<Session> sessions = Session.find(Session.class,
                                                    "course_id = ?", courseId);
                                            // One roll-call row per existing session of the
                                            // course, each created with false as its flag, so the
                                            // new student also appears in sessions that already
                                            // exist.
                                            for (int i = 0; i < sessions.size(); i++) {
                                                long sessionId = sessions.get(i).getId();
                                                RollCall savedStudentRollCall = new RollCall(singleStudent.getStudentId(), sessionId, false, savedStudentEnrollment.getId());
                                                savedStudentRollCall.save();
                                            }
                                            //set the scores on tasks of the student
                                            List<Task> tasks = Task.find(Task.class,
                                                    "course_id = ?", courseId);
                                            // Each task of the course gets a score of 0 for the
                                            // new student; with three sessions and two tasks, five
                                            // rows are added in total across both loops.
                                            for (int i = 0; i < tasks.size(); i++) {
                                                long taskId = tasks.get(i).getId();
                                                Score savedStudentScore = new Score(singleStudent.getStudentId(), taskId, 0, savedStudentEnrollment.getId());
                                                savedStudentScore.save();
                                            }
                                            // The screen closes only after every row is saved; a
                                            // rejected name keeps it open for correction.
                                            AddStudentActivity.super.onBackPressed();
                                        }
                                    } catch (Exception exception) {
                                        // On any failure the button stays disabled and a general
                                        // error toast is shown, then the exception is passed on to
                                        // the transaction helper instead of being swallowed here.
                                        if (addStudentButton != null)
                                            addStudentButton.setEnabled(false);
                                        Toast.makeText(AddStudentActivity.this, getString(R.string.error_message_failure_in_general), Toast.LENGTH_LONG).show();
                                        throw exception;
                                    }
                                }
                            });
                        }
                    }
            );
        } catch (Exception exception) {
            // Reached if layout setup or view lookup fails; the screen stays open, with the button
            // disabled if it was already found.
            if (addStudentButton != null)
                addStudentButton.setEnabled(false);
            Toast.makeText(AddStudentActivity.this, getString(R.string.error_message_failure_in_activity_on_create), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The toolbar menu holds only the help action.
        getMenuInflater().inflate(R.menu.only_help_toolbar_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //this will handle click of back/home in action bar
        // and it will act as back press event on back activity.
        if (item.getItemId() == android.R.id.home)
            super.onBackPressed();
        // The home and help checks are independent, and true is returned for every item, handled
        // or not; help shows the two add-student messages in order.
        if (item.getItemId() == R.id.action_help) {
            ArrayList<String> helpMessages = new ArrayList<>();
            helpMessages.add(getString(R.string.help_message_add_student_1));
            helpMessages.add(getString(R.string.help_message_add_student_2));
            Utility.showHelpDialog(helpMessages, AddStudentActivity.this);
        }
        return true;
    }

}

/*
 * Collects the fields of a new task for one course, saves the task and gives every student
 * enrolled in that course a zero score on it. Task type and score type come from two spinners
 * filled from string-array resources. Their selected positions are mapped to enum values, and the
 * enum ordinals are stored. The deadline text starts one Persian-calendar week ahead and can be
 * replaced through a Persian date picker; whatever the text view shows is saved as the deadline.
 * Saving runs in one Sugar ORM transaction that also adds the task's score to the course's running
 * total before closing the screen.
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
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.mohamadamin.persianmaterialdatetimepicker.date.DatePickerDialog;
import com.mohamadamin.persianmaterialdatetimepicker.utils.PersianCalendar;
import com.orm.SugarTransactionHelper;

import ir.mivinor.ostadyar.R;
import ir.mivinor.ostadyar.models.Course;
import ir.mivinor.ostadyar.models.Enrollment;
import ir.mivinor.ostadyar.models.Score;
import ir.mivinor.ostadyar.models.ScoreType;
import ir.mivinor.ostadyar.models.Task;
import ir.mivinor.ostadyar.models.TaskType;
import ir.mivinor.ostadyar.others.Utility;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class AddTaskActivity extends AppCompatActivity {

    /**
     * Set from the courseId intent extra in onCreate and read by the save callback to tie the
     * task, the course total and the new scores to one course.
     */
    private String courseId;
    /**
     * A field so the save callback and both error handlers can disable it after a failure.
     */
    private Button addTaskButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_add_task);

            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            //set toolbar  as app.ActionBar for adding menu into it
            setSupportActionBar(toolbar);
            //icon for back/home action
            ActionBar actionbar = getSupportActionBar();
            if (actionbar != null) {
                actionbar.setDisplayHomeAsUpEnabled(true);
            }

            // changing the configuration of application to Persian language
            final Configuration config = getResources().getConfiguration();
            config.locale = new Locale("fa");
            // changing the layout to RTL
            ViewCompat.setLayoutDirection(findViewById(R.id.toolbar), ViewCompat.LAYOUT_DIRECTION_RTL);
            ViewCompat.setLayoutDirection(findViewById(R.id.linearlayout_task_types_spinner), ViewCompat.LAYOUT_DIRECTION_RTL);
            ViewCompat.setLayoutDirection(findViewById(R.id.linearlayout_score_types_spinner), ViewCompat.LAYOUT_DIRECTION_RTL);

            final EditText taskNameEditText = (EditText) findViewById(R.id.edittext_task_name);
            final Spinner taskTypesSpinner = (Spinner) findViewById(R.id.spinner_task_type);
            final Spinner scoreTypesSpinner = (Spinner) findViewById(R.id.spinner_score_type);
            final EditText taskScoreEditText = (EditText) findViewById(R.id.edittext_task_score);
            final EditText taskCommentEditText = (EditText) findViewById(R.id.edittext_task_comment);
            final TextView taskDeadlineTextView = (TextView) findViewById(R.id.textview_deadline_date);
            ImageButton taskDeadlineImageButton = (ImageButton) findViewById(R.id.imagebutton_edit_date);
            addTaskButton = (Button) findViewById(R.id.button_add_task);

            courseId = getIntent().getStringExtra("courseId");
            //joining items in task types with a spinner
            String[] taskTypes = getResources().getStringArray(R.array.task_types);
            // The order of the resource array is the order of positions later passed to
            // TaskType.fromOrdinal, so adding or reordering items changes which type each position
            // maps to.
            ArrayList<String> taskTypeList = new ArrayList<>(Arrays.asList(taskTypes));
            ArrayAdapter<String> taskTypesAdapter = new ArrayAdapter<>(this,
                    R.layout.spinner_item, taskTypeList);
            taskTypesAdapter.setDropDownViewResource(R.layout.spinner_item);
            taskTypesSpinner.setAdapter(taskTypesAdapter);

            //joining items in score types with a spinner
            String[] scoreTypes = getResources().getStringArray(R.array.score_types);
            // Same position-to-ordinal link as above, here for ScoreType.fromOrdinal.
            ArrayList<String> scoreTypeList = new ArrayList<>(Arrays.asList(scoreTypes));
            ArrayAdapter<String> scoreTypesAdapter = new ArrayAdapter<>(this,
                    R.layout.spinner_item, scoreTypeList);
            scoreTypesAdapter.setDropDownViewResource(R.layout.spinner_item);
            scoreTypesSpinner.setAdapter(scoreTypesAdapter);

            try {
                //converting Gregorian date to Persian date a week ahead and setting it on text-view
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-M-dd hh:mm:ss a", new Locale("en"));
                PersianCalendar persianCalendar = new PersianCalendar();
                String dateNow = formatter.format(persianCalendar.getTime());
                // The current time was formatted in the device's default zone and is parsed back
                // as GMT, so the calendar holds the local wall-clock time read as a GMT instant
                // before the week is added.
                formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
                persianCalendar.setTime(formatter.parse(dateNow));
                // Adds seven days in the Persian calendar, so the month and year roll over when
                // needed.
                persianCalendar.addPersianDate(PersianCalendar.DAY_OF_MONTH, 7);
                int dd = persianCalendar.getPersianDay();
                int mm = persianCalendar.getPersianMonth();
                int yy = persianCalendar.getPersianYear();
                // The Persian month is zero-based, hence mm + 1; this initial text has no zero
                // padding, while the picker below pads month and day to two digits.
                taskDeadlineTextView.setText(String.format(new Locale("fa"), "%d/%d/%d", yy, mm + 1, dd));
            } catch (Exception exception) {
                // If the conversion fails, a fixed placeholder text is shown, and that text is
                // saved as the deadline unless a date is picked.
                taskDeadlineTextView.setText("نامشخص");
            }
            //setting focus on the task name initially and hiding the keyboard
            taskNameEditText.requestFocus();
            Utility.hideKeyboard(AddTaskActivity.this);

            //opening date picker to set the desired date on text-view
            taskDeadlineImageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        DatePickerDialog datePickerDialog = new DatePickerDialog();
                        // The listener is attached right after showing; the picked year,
                        // zero-based month and day replace the deadline text, with month and day
                        // padded to two digits.
                        datePickerDialog.show(getFragmentManager(), "");
                        datePickerDialog.setOnDateSetListener(new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
                                taskDeadlineTextView.setText(String.format(new Locale("fa"), "%d/%02d/%02d", year, monthOfYear + 1, dayOfMonth));
                            }
                        });
                    } catch (Exception exception) {
                        // If the picker cannot be opened, the deadline text is cleared, so an
                        // empty deadline is saved unless a date is picked later.
                        taskDeadlineTextView.setText("");
                        Toast.makeText(AddTaskActivity.this, getString(R.string.error_message_failure_in_deadline_date_change), Toast.LENGTH_LONG).show();
                    }
                }
            });
            addTaskButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SugarTransactionHelper.doInTransaction(new SugarTransactionHelper.Callback() {
                        @Override
                        public void manipulateInTransaction() {
                            try {
                                String taskName = taskNameEditText.getText().toString();
                                TaskType taskType = TaskType.fromOrdinal(taskTypesSpinner.getSelectedItemPosition());
                                ScoreType scoreType = ScoreType.fromOrdinal(scoreTypesSpinner.getSelectedItemPosition());
                                String taskComment = taskCommentEditText.getText().toString();
                                String deadlineDate = taskDeadlineTextView.getText().toString();
                                String taskScoreString = taskScoreEditText.getText().toString();
                                // The score is parsed before validation. A non-numeric score, or
                                // one of only spaces, goes to the NumberFormatException handler
                                // before any row is written. An empty field stays 0 and is refused
                                // by the second check.
                                double taskScore = 0;
                                if (!taskScoreString.isEmpty())
                                    taskScore = Double.valueOf(taskScoreString);
                                // The name is checked first, so when both fields are blank only
                                // the name shows an error.
                                if (TextUtils.isEmpty(taskName.trim())) {
                                    taskNameEditText.setError(getString(R.string.error_message_field_required), null);
                                    taskNameEditText.requestFocus();
                                } else if(TextUtils.isEmpty(taskScoreString.trim())){
                                        taskScoreEditText.setError(getString(R.string.error_message_field_required), null);
                                        taskScoreEditText.requestFocus();
                                } else {
                                    // Stores the enum ordinals rather than the spinner text, along
                                    // with the parsed score, the comment and the deadline string
                                    // exactly as displayed.
                                    Task savedTask = new Task(courseId,
                                            taskName,
                                            taskType.ordinal(),
                                            scoreType.ordinal(),
                                            taskScore,
                                            taskComment,
                                            deadlineDate);
                                    // Saved first so its row id exists for the score rows created
                                    // below.
                                    savedTask.save();

                                    //total scores of all tasks in a course
                                    List<Course> courses = Course.find(Course.class,
                                            "course_id = ?", courseId);
                                    // The total is updated, scores created and the screen closed
                                    // only when a course row matches the id; otherwise the task
                                    // stays saved and the screen stays open.
                                    if (courses.size() > 0) {
                                        Course course = courses.get(0);
                                        double totalScores = course.getTotalTaskScores();
                                        // Running total of task scores: a course at 15 that gains
                                        // a task worth 5 is saved with 20.
                                        course.setTotalTaskScores(totalScores + taskScore);
                                        course.save();

                                        List<Enrollment> enrollments = Enrollment.find(Enrollment.class,
                                                "course_id = ?", courseId);
                                        // Each enrollment gets a score of 0 on the new task,
                                        // linked by the student id and the enrollment's own id.
                                        for (int i = 0; i < enrollments.size(); i++) {
                                            String studentId = enrollments.get(i).getStudentId();
                                            Score savedTaskScore = new Score(studentId, savedTask.getId(), 0, enrollments.get(i).getId());
                                            savedTaskScore.save();
                                        }
                                        AddTaskActivity.super.onBackPressed();
                                    }
                                }
                            } catch (NumberFormatException exception) {
                                // A score that is not a number is refused on its field like a
                                // blank one, before anything is written, and can be corrected.
                                taskScoreEditText.setError(getString(R.string.error_message_field_required), null);
                                taskScoreEditText.requestFocus();
                            } catch (Exception exception) {
                                // Any other failure leaves the button disabled and shows a general
                                // error toast, then the exception is passed on to the transaction
                                // helper.
                                if (addTaskButton != null)
                                    addTaskButton.setEnabled(false);
                                Toast.makeText(AddTaskActivity.this, getString(R.string.error_message_failure_in_general), Toast.LENGTH_LONG).show();
                                throw exception;
                            }
                        }
                    });
                }
            });
        } catch (Exception exception) {
            // Reached if setup fails; the screen stays open, with the button disabled if it was
            // already found.
            if (addTaskButton != null)
                addTaskButton.setEnabled(false);
            Toast.makeText(AddTaskActivity.this, getString(R.string.error_message_failure_in_activity_on_create), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.only_help_toolbar_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //this will handle click of back/home in action bar
        // and it will act as back press event on back activity.
        if (item.getItemId() == android.R.id.home)
            super.onBackPressed();
        // Home and help are checked separately, and true is returned for every item; help shows
        // the four add-task messages in order.
        if (item.getItemId() == R.id.action_help) {
            ArrayList<String> helpMessages = new ArrayList<>();
            helpMessages.add(getString(R.string.help_message_add_task_1));
            helpMessages.add(getString(R.string.help_message_add_task_2));
            helpMessages.add(getString(R.string.help_message_add_task_3));
            helpMessages.add(getString(R.string.help_message_add_task_4));
            Utility.showHelpDialog(helpMessages, AddTaskActivity.this);
        }
        return true;
    }

}

/*
 * Loads one task by the id passed in the intent, fills the task form with its name, score, type,
 * comment and deadline, and saves the edits back. Saving also keeps the course's total task score
 * consistent by swapping the old task score for the new one. It then rescales every student's
 * score for this task to the new maximum. The initial task score and course total are captured in
 * onCreate and used later by the save handler, so both describe the state when the screen opened.
 * All writes run in one Sugar transaction, after which the screen returns to the previous
 * activity.
 */
package ir.mivinor.ostadyar.activities;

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
import com.orm.SugarTransactionHelper;

import ir.mivinor.ostadyar.R;
import ir.mivinor.ostadyar.models.Course;
import ir.mivinor.ostadyar.models.Score;
import ir.mivinor.ostadyar.models.ScoreType;
import ir.mivinor.ostadyar.models.Task;
import ir.mivinor.ostadyar.models.TaskType;
import ir.mivinor.ostadyar.others.Utility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class EditTaskActivity extends AppCompatActivity {

    /**
     * Defaults to -1 when the intent has no taskId extra; it is also the key for the score update
     * queries.
     */
    private long taskId;
    private EditText taskNameEditText;
    private EditText taskScoreEditText;
    private Spinner taskTypesSpinner;
    private Spinner scoreTypesSpinner;
    private EditText taskCommentEditText;
    private TextView taskDeadlineTextView;
    private Button editTaskButton;
    private Task task;
    private Course course;
    /**
     * Course total as it was when the screen opened; the new total is derived from this value
     * rather than from a fresh read.
     */
    private double initialTotalTaskScores;
    /**
     * Task score when the screen opened. It is subtracted from the course total and is the divisor
     * for rescaling non-subjective scores.
     */
    private double initialTaskScore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        try {

            super.onCreate(savedInstanceState);
            // Reuses the add-task layout, which is why the save button is looked up by the
            // button_add_task id.
            setContentView(R.layout.activity_add_task);

            //Setup toolbar
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null)
                actionBar.setDisplayHomeAsUpEnabled(true);

            //Set persian numbers instead of english ones and support rtl mode
            Locale locale = new Locale("fa");
            getResources().getConfiguration().locale = locale;
            ViewCompat.setLayoutDirection(findViewById(R.id.toolbar), ViewCompat.LAYOUT_DIRECTION_RTL);
            ViewCompat.setLayoutDirection(findViewById(R.id.linearlayout_task_types_spinner), ViewCompat.LAYOUT_DIRECTION_RTL);
            ViewCompat.setLayoutDirection(findViewById(R.id.linearlayout_score_types_spinner), ViewCompat.LAYOUT_DIRECTION_RTL);
            // Fades this screen in and the previous one out instead of using the default
            // transition.
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

            //Initialize task inputs, spinners and buttons
            taskNameEditText = (EditText) findViewById(R.id.edittext_task_name);
            taskScoreEditText = (EditText) findViewById(R.id.edittext_task_score);
            taskTypesSpinner = (Spinner) findViewById(R.id.spinner_task_type);
            scoreTypesSpinner = (Spinner) findViewById(R.id.spinner_score_type);
            taskCommentEditText = (EditText) findViewById(R.id.edittext_task_comment);
            taskDeadlineTextView = (TextView) findViewById(R.id.textview_deadline_date);
            editTaskButton = (Button) findViewById(R.id.button_add_task);
            ImageButton editDateButton = (ImageButton) findViewById(R.id.imagebutton_edit_date);

            taskId = getIntent().getLongExtra("taskId", -1);

            //Initialize task types spinner
            String[] taskTypes = getResources().getStringArray(R.array.task_types);
            // Spinner positions follow the order of the task_types array, so a position doubles as
            // the TaskType ordinal both when loading and when saving.
            List<String> taskTypeList = new ArrayList<String>(Arrays.asList(taskTypes));
            ArrayAdapter<String> taskTypeSpinnerArrayAdapter = new ArrayAdapter<String>(
                    this, R.layout.spinner_item, taskTypeList);
            taskTypeSpinnerArrayAdapter.setDropDownViewResource(R.layout.spinner_item);
            taskTypesSpinner.setAdapter(taskTypeSpinnerArrayAdapter);

            //Initialize score types spinner
            String[] scoreTypes = getResources().getStringArray(R.array.score_types);
            List<String> scoreTypeList = new ArrayList<String>(Arrays.asList(scoreTypes));
            ArrayAdapter<String> scoreTypeSpinnerArrayAdapter = new ArrayAdapter<String>(
                    this, R.layout.spinner_item, scoreTypeList);
            scoreTypeSpinnerArrayAdapter.setDropDownViewResource(R.layout.spinner_item);
            scoreTypesSpinner.setAdapter(scoreTypeSpinnerArrayAdapter);
            // Score type is shown but locked. The save handler chooses the rescaling rule from the
            // stored task score type, never from this spinner.
            scoreTypesSpinner.setEnabled(false);

            task = Task.findById(Task.class, taskId);
            initialTaskScore = task.getScore();

            //Set needed values
            taskNameEditText.setText(task.getName());
            taskScoreEditText.setText(String.valueOf(initialTaskScore));
            taskTypesSpinner.setSelection(task.getTaskType());
            scoreTypesSpinner.setSelection(task.getScoreType());
            taskCommentEditText.setText(task.getComment());
            taskDeadlineTextView.setText(task.getDeadline());

            //Keep the course's current total task scores
            course = Course.find(Course.class, "course_id = ?", task.getCourseId()).get(0);
            initialTotalTaskScores = course.getTotalTaskScores();

            taskNameEditText.requestFocus();
            //Hide the keyboard
            Utility.hideKeyboard(EditTaskActivity.this);

            //Add listener and needed support for date picker
            editDateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    try {

                        DatePickerDialog datePickerDialog = new DatePickerDialog();
                        datePickerDialog.show(getFragmentManager(), "");
                        datePickerDialog.setOnDateSetListener(new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePickerDialog datePickerDialog, int year, int month, int day) {
                                // The deadline uses a one-based, zero-padded month, so month index
                                // 2 and day 9 give year/03/09. This text is what the task stores
                                // as its deadline when saved.
                                taskDeadlineTextView
                                        .setText(String.format(new Locale("fa"), "%d/%02d/%02d", year, month + 1, day));
                            }
                        });

                    } catch (Exception e) {
                        // A picker failure clears the deadline text, so saving would store an
                        // empty deadline unless a new date is picked.
                        taskDeadlineTextView.setText("");
                        Toast.makeText(EditTaskActivity.this,
                                getString(R.string.error_message_failure_in_deadline_date_change),
                                Toast.LENGTH_LONG).show();
                    }

                }
            });

            editTaskButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    try {

                        final String taskName = taskNameEditText.getText().toString();
                        final String taskScore = taskScoreEditText.getText().toString();
                        final TaskType taskType = TaskType.fromOrdinal(taskTypesSpinner.getSelectedItemPosition());
                        final String taskComment = taskCommentEditText.getText().toString();
                        final String taskDeadlineDate = taskDeadlineTextView.getText().toString();

                        // Name and score must be non-blank after trimming. The first empty one
                        // gets the error and focus, and nothing is saved.
                        if (TextUtils.isEmpty(taskName.trim())) { //Check if name has entered
                            taskNameEditText.setError(getString(R.string.error_message_field_required), null);
                            taskNameEditText.requestFocus();
                        } else if (TextUtils.isEmpty(taskScore.trim())) { //Check if score has entered
                            taskScoreEditText.setError(getString(R.string.error_message_field_required), null);
                            taskScoreEditText.requestFocus();
                        } else {
                            SugarTransactionHelper.doInTransaction(new SugarTransactionHelper.Callback() {
                                @Override
                                public void manipulateInTransaction() {

                                    try {
                                        // Non-numeric text throws here, before anything is
                                        // written. The catch below refuses it on its field.
                                        double newTaskScore = Double.valueOf(taskScore);

                                        task.setName(taskName);
                                        task.setScore(newTaskScore);
                                        task.setTaskType(taskType.ordinal());
                                        task.setComment(taskComment);
                                        task.setDeadline(taskDeadlineDate);
                                        task.save();

                                        // Swaps the old task score for the new one in the course
                                        // total; for example, a total of 50 with this task changed
                                        // from 10 to 20 gives 60.
                                        double newTotalTaskScores = initialTotalTaskScores - initialTaskScore + newTaskScore;
                                        course.setTotalTaskScores(newTotalTaskScores);
                                        // Next the task's scores are rescaled. Subjective tasks
                                        // get raw_score times a quarter of the new task score (new
                                        // score 20 and raw 3 give 15). Other types multiply the
                                        // existing score by new over old (10 to 20 turns a 7 into
                                        // 14). An initial score of 0 gives a factor of 0, which
                                        // sets every score to 0.
                                        course.save();

                                        //Recalculate scores for all students in this task
                                        if (task.getScoreType() == ScoreType.subjective.ordinal())
                                            Score.executeQuery("update score set score = raw_score * ? where task_id = ?",
                                                    String.valueOf(newTaskScore / 4), String.valueOf(taskId));
                                        else
                                            Score.executeQuery("update score set score = score * ? where task_id = ?",
                                                    String.valueOf(initialTaskScore == 0 ? 0 : newTaskScore / initialTaskScore), String.valueOf(taskId));

                                        //Back to previous activity
                                        EditTaskActivity.super.onBackPressed();
                                    } catch (NumberFormatException e) {
                                        // Not rethrown, so the callback returns normally. Parsing
                                        // failed before any write, so the score field just shows
                                        // the error and the screen stays open.
                                        taskScoreEditText.setError(getString(R.string.error_message_field_required), null);
                                        taskScoreEditText.requestFocus();
                                    } catch (Exception e) {
                                        if (editTaskButton != null)
                                            editTaskButton.setEnabled(false);
                                        Toast.makeText(EditTaskActivity.this,
                                                getString(R.string.error_message_failure_in_edit),
                                                Toast.LENGTH_LONG).show();
                                        // Rethrown so the failure leaves the transaction callback
                                        // instead of stopping here, after the button is disabled
                                        // and the user is told.
                                        throw e;
                                    }
                                }
                            });
                        }
                    } catch (Exception e) {
                        // Covers failures before the transaction starts, such as reading the
                        // inputs or mapping the spinner position to a TaskType.
                        if (editTaskButton != null)
                            editTaskButton.setEnabled(false);
                        Toast.makeText(EditTaskActivity.this,
                                getString(R.string.error_message_failure_in_edit),
                                Toast.LENGTH_LONG).show();
                    }

                }
            });

        } catch (Exception e) {
            // A setup failure, such as a missing course row, disables the button if it was already
            // found. Listeners not yet attached stay unattached.
            if (editTaskButton != null)
                editTaskButton.setEnabled(false);
            Toast.makeText(EditTaskActivity.this,
                    getString(R.string.error_message_failure_in_activity_on_create),
                    Toast.LENGTH_LONG).show();
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.only_help_toolbar_menu, menu);
        // Returning true makes the help-only menu appear.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up navigation returns to the previous screen, and help shows two help texts in order
        // through the shared help dialog. Every item is reported as handled.
        if (item.getItemId() == android.R.id.home)
            //Handle back button here
            EditTaskActivity.super.onBackPressed();
        else if (item.getItemId() == R.id.action_help) {
            ArrayList<String> helpMessages = new ArrayList<>();
            helpMessages.add(getString(R.string.help_message_edit_task_1));
            helpMessages.add(getString(R.string.help_message_edit_task_2));
            Utility.showHelpDialog(helpMessages, EditTaskActivity.this);
        }

        return true;
    }
}

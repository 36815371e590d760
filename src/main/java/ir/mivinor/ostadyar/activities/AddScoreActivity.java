/*
 * Lists every enrolled student of a course with their current raw score for one task and saves the
 * edited values. onCreate reads the course and task details from the intent. prepareScoreItems
 * builds scoreItems from the course's enrollments and takes the raw score and comment from any
 * Score already saved for this task. Confirming the dialog runs SaveScores inside a Sugar
 * transaction. SaveScores walks enrollments and scoreItems by the same index and updates or
 * creates one Score per student with a weighted score. On success it returns to the existing
 * MainActivity.
 */
package ir.mivinor.ostadyar.activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.orm.SugarTransactionHelper;

import ir.mivinor.ostadyar.R;
import ir.mivinor.ostadyar.adapters.ScoreItemsRecyclerViewAdapter;
import ir.mivinor.ostadyar.models.Enrollment;
import ir.mivinor.ostadyar.models.Score;
import ir.mivinor.ostadyar.models.Student;
import ir.mivinor.ostadyar.models.Task;
import ir.mivinor.ostadyar.others.Utility;
import ir.mivinor.ostadyar.viewmodels.ScoreItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AddScoreActivity extends AppCompatActivity {

    /**
     * A field so the catch blocks can disable it; it is null if setup fails before it is found,
     * hence the null checks.
     */
    private Button addScoreButton;

    private String courseId;
    /**
     * Falls back to 0 when the intent has no taskId extra; this value drives both the score
     * lookups and the Task lookup on save.
     */
    private long taskId;
    private ArrayList<Enrollment> enrollments;
    private List<ScoreItem> scoreItems;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_add_score);

            Toolbar toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);

            final ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
            }

            Resources res = getResources();
            Configuration conf = res.getConfiguration();
            conf.locale = new Locale("fa");
            ViewCompat.setLayoutDirection(findViewById(R.id.toolbar), ViewCompat.LAYOUT_DIRECTION_RTL);

            //Set fade in out animation
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);

            TextView taskNameTextView = findViewById(R.id.textview_task_name);
            TextView taskScoreTextView = findViewById(R.id.textview_task_score);
            TextView taskDeadlineTextView = findViewById(R.id.textview_task_deadline);

            RecyclerView scoresRecyclerView = findViewById(R.id.recyclerview_scores);

            addScoreButton = findViewById(R.id.button_add_score);

            //Get course and task details from the intent
            Intent intent = getIntent();
            courseId = intent.getStringExtra("courseId");
            taskId = intent.getLongExtra("taskId", 0);
            String taskName = intent.getStringExtra("taskName");
            double taskScore = intent.getDoubleExtra("taskScore", 0);
            String taskType = intent.getStringExtra("taskType");
            String taskDeadline = intent.getStringExtra("taskDeadline");

            taskNameTextView.setText(taskName);
            // The task's full mark is shown with two decimals followed by a fixed label.
            taskScoreTextView.setText(String.format(new Locale("fa"), "%.2f \u0646\u0645\u0631\u0647", taskScore));
            taskDeadlineTextView.setText(String.format(new Locale("fa"), "%s\u060C \u0645\u0647\u0644\u062A: %s",
                    taskType, taskDeadline));

            scoreItems = new ArrayList<>();

            // The list is filled before the adapter is created, and the adapter receives this same
            // list object and the task id.
            prepareScoreItems();

            scoresRecyclerView.setAdapter(new ScoreItemsRecyclerViewAdapter(scoreItems, taskId));
            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
            scoresRecyclerView.setLayoutManager(layoutManager);

            addScoreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        AlertDialog.Builder mBuilder = new AlertDialog.Builder(AddScoreActivity.this);
                        View mView = getLayoutInflater().inflate(R.layout.dialog_confirm, null);
                        ViewCompat.setLayoutDirection(mView, ViewCompat.LAYOUT_DIRECTION_RTL);
                        mBuilder.setView(mView);
                        final AlertDialog alertDialog = mBuilder.create();

                        TextView textView = mView.findViewById(R.id.textview_confirm_message);
                        Button acceptButton = mView.findViewById(R.id.button_dialog_ok);
                        Button cancelButton = mView.findViewById(R.id.button_dialog_cancel);

                        textView.setText(getString(R.string.dialog_message_edit_confirm));

                        acceptButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                SugarTransactionHelper.doInTransaction(new SugarTransactionHelper.Callback() {
                                    @Override
                                    public void manipulateInTransaction() {
                                        try {
                                            // Closing the dialog first keeps it from staying open
                                            // over MainActivity or over the error toast.
                                            alertDialog.dismiss();
                                            if (SaveScores()) {
                                                // On success, CLEAR_TOP with SINGLE_TOP finishes the
                                                // activities above an existing MainActivity and
                                                // reuses that instance instead of creating a new
                                                // one.
                                                Intent intent = new Intent(AddScoreActivity.this, MainActivity.class);
                                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                                        Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                                startActivity(intent);
                                            } else {
                                                Toast.makeText(AddScoreActivity.this,
                                                        getString(R.string.error_message_add_score), Toast.LENGTH_LONG).show();
                                            }
                                        } catch (Exception ex) {
                                            if (addScoreButton != null)
                                                addScoreButton.setEnabled(false);
                                            Toast.makeText(AddScoreActivity.this,
                                                    getString(R.string.error_message_failure_in_general),
                                                    Toast.LENGTH_LONG).show();
                                            // The rethrow lets the failure leave the callback so
                                            // the transaction helper sees it; no throws clause is
                                            // needed because only unchecked exceptions can reach
                                            // here.
                                            throw ex;
                                        }
                                    }
                                });
                            }
                        });

                        cancelButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                alertDialog.dismiss();
                            }
                        });
                        alertDialog.show();
                    } catch (Exception ex) {
                        if (addScoreButton != null)
                            addScoreButton.setEnabled(false);
                        Toast.makeText(AddScoreActivity.this,
                                getString(R.string.error_message_failure_in_general),
                                Toast.LENGTH_LONG).show();
                    }
                }
            });
        } catch (Exception ex) {
            //if any exception occurs, disable addScoreButton button.
            if (addScoreButton != null)
                addScoreButton.setEnabled(false);
            Toast.makeText(AddScoreActivity.this,
                    getString(R.string.error_message_failure_in_activity_on_create),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Clears the list first, so a repeated call rebuilds it instead of adding duplicates; it also
     * reloads enrollments, which SaveScores pairs with scoreItems by index.
     */
    private void prepareScoreItems() {
        scoreItems.clear();

        enrollments = (ArrayList) Enrollment.find(Enrollment.class, "course_id = ?", courseId);

        for (int i = 0; i < enrollments.size(); i++) {
            List<Student> students = Student.find(Student.class, "student_id = ?",
                    enrollments.get(i).getStudentId());
            // Enrollments with no matching student get no item, so scoreItems can be shorter than
            // enrollments; in that case SaveScores returns false and the error toast is shown.
            if (students.size() > 0) {
                Student student = students.get(0);
                List<Score> scores = Score.find(Score.class, "task_id = ? and student_id = ?",
                        String.valueOf(taskId), enrollments.get(i).getStudentId());
                // A student with no saved score for this task starts at raw score 0 with an empty
                // comment.
                int rawScore = 0;
                String comment = "";
                if (scores.size() > 0) {
                    rawScore = scores.get(0).getRawScore();
                    comment = scores.get(0).getComment();
                }
                ScoreItem scoreItem = new ScoreItem(student.getStudentId(), student.getCode(),
                        student.getName(), rawScore, student.getManual(), comment);
                scoreItems.add(scoreItem);
            }
        }
    }

    /**
     * Returns false without writing anything when the two lists differ in length; otherwise every
     * student gets exactly one saved Score row.
     */
    private boolean SaveScores() {
        if (enrollments.size() != scoreItems.size())
            return false;

        // The weight comes from the stored Task row, not from the taskScore extra shown on screen.
        Task task = Task.findById(Task.class, taskId);
        for (int i = 0; i < enrollments.size(); i++) {
            // Only the first matching Score row is reused; if none exists, a new one is created
            // with the enrollment id.
            List<Score> scoreExistInDatabase = Score.find(Score.class, "task_id = ? and student_id = ?",
                    String.valueOf(taskId), enrollments.get(i).getStudentId());
            Score score;
            if (scoreExistInDatabase.size() > 0) {
                score = scoreExistInDatabase.get(0);
                score.setRawScore(scoreItems.get(i).getRawScore());
                // The raw score is divided by 4 and scaled by the task's mark; for example, raw
                // score 3 on a task worth 20 gives 15.0.
                score.setScore((scoreItems.get(i).getRawScore() / 4.0) * task.getScore());
            } else {
                score = new Score(enrollments.get(i).getStudentId(), taskId, scoreItems.get(i).getRawScore(),
                        enrollments.get(i).getId());
                // Only the raw and weighted scores are set here; comments are not written by this
                // save.
                score.setScore((scoreItems.get(i).getRawScore() / 4.0) * task.getScore());
            }
            score.save();
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every item, including ids not handled here.
        if (item.getItemId() == android.R.id.home) {
            //Go to previous activity
            super.onBackPressed();
        } else if (item.getItemId() == R.id.action_help) {
            ArrayList<String> helpMessages = new ArrayList<>();
            helpMessages.add(this.getString(R.string.help_message_add_score_1));
            helpMessages.add(this.getString(R.string.help_message_add_score_2));
            helpMessages.add(this.getString(R.string.help_message_add_score_3));
            helpMessages.add(this.getString(R.string.help_message_add_score_4));
            helpMessages.add(this.getString(R.string.help_message_add_score_5));

            Utility.showHelpDialog(helpMessages, this);
        }
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.only_help_toolbar_menu, menu);
        return true;
    }

}

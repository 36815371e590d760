/*
 * Shows one student's scores for every task of a course and the enrollment's star rating, and
 * saves edits to both. onCreate reads the intent, shows the total score passed in, then calls
 * prepareStudentScoreItems. That method loads the enrollment's rating into the bar and builds one
 * item per task, using zeros when the student has no score row for it. The items are sorted
 * descending and handed to the adapter. The edit button first checks ranges (ValidateScores) and
 * blanks (HasAnyBlankScore), then asks for confirmation and runs SaveStudentScores in a Sugar
 * transaction. The rating listener highlights the stars row while the rating differs from the
 * loaded value.
 */
package ir.mivinor.ostadyar.activities;

import android.app.AlertDialog;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.iarcuschin.simpleratingbar.SimpleRatingBar;
import com.orm.SugarTransactionHelper;

import ir.mivinor.ostadyar.R;
import ir.mivinor.ostadyar.adapters.StudentScoreItemsRecyclerViewAdapter;
import ir.mivinor.ostadyar.models.Enrollment;
import ir.mivinor.ostadyar.models.Score;
import ir.mivinor.ostadyar.models.Task;
import ir.mivinor.ostadyar.others.Utility;
import ir.mivinor.ostadyar.viewmodels.StudentScoreComparator;
import ir.mivinor.ostadyar.viewmodels.StudentScoreItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class StudentScoresActivity extends AppCompatActivity {

    /**
     * Filled by prepareStudentScoreItems and passed to the adapter; the validators and
     * SaveStudentScores read these same item objects.
     */
    private List<StudentScoreItem> studentScoreItems;
    private LinearLayout starsLinearLayout;
    private SimpleRatingBar starsRatingBar;
    /**
     * Loaded in prepareStudentScoreItems and reused by SaveStudentScores for the rating and the
     * enrollment id of new score rows.
     */
    private Enrollment enrollment;
    /**
     * The rating as loaded from the enrollment; the rating listener compares the bar's value
     * against it to decide the highlight.
     */
    private float oldRatingValue;
    private Button editScoreButton;
    /**
     * Set from the intent before prepareStudentScoreItems runs, which depends on all three.
     */
    private String studentId, courseId, studentName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {

            super.onCreate(savedInstanceState);

            setContentView(R.layout.activity_student_scores);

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

            // Keep the soft keyboard hidden when the screen opens
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

            TextView studentNameTextView = findViewById(R.id.textview_student_name);
            TextView totalScoreTextView = findViewById(R.id.textview_total_score);
            starsRatingBar = findViewById(R.id.rating_bar_stars);
            RelativeLayout messageRelativeLayout = findViewById(R.id.relativelayout_message);
            starsLinearLayout = findViewById(R.id.linearLayout_stars);
            RecyclerView scoreRecyclerView = findViewById(R.id.recyclerview_student_scores);
            editScoreButton = findViewById(R.id.button_edit_scores);

            // Save clicked student id and course id

            courseId = getIntent().getStringExtra("courseId");
            studentId = getIntent().getStringExtra("studentId");
            studentName = getIntent().getStringExtra("studentName");
            // Falls back to 0 when the intent has no studentScore extra.
            double studentScore = getIntent().getDoubleExtra("studentScore", 0);

            studentNameTextView.setText(studentName);
            // Shows the score with two decimals, so 17.5 becomes 17.50, formatted using the fa
            // locale.
            totalScoreTextView.setText(String.format(new Locale("fa"), "%.2f", studentScore));

            // Must run after starsRatingBar and the three intent fields are assigned, because it
            // uses them all. An exception here, such as a missing enrollment, lands in the outer
            // catch.
            prepareStudentScoreItems();

            // Unlike the roll calls screen, the edit button is not hidden when there are no tasks.
            // Saving then passes both checks and writes only the rating.
            if (studentScoreItems.size() > 0) {

                // Sort studentScoreItems in descending way

                Collections.sort(studentScoreItems, Collections.reverseOrder(new StudentScoreComparator()));

                StudentScoreItemsRecyclerViewAdapter adapter;

                adapter = new StudentScoreItemsRecyclerViewAdapter(studentScoreItems);
                scoreRecyclerView.setAdapter(adapter);
                scoreRecyclerView.setLayoutManager(new LinearLayoutManager(this));

                scoreRecyclerView.setVisibility(View.VISIBLE);
                messageRelativeLayout.setVisibility(View.GONE);

            } else {

                scoreRecyclerView.setVisibility(View.GONE);
                messageRelativeLayout.setVisibility(View.VISIBLE);
            }

            editScoreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // The confirmation dialog opens only when every score is in range and none
                        // is blank.
                        if (ValidateScores() && !HasAnyBlankScore()) {
                            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(StudentScoresActivity.this);
                            View dialogView = getLayoutInflater().inflate(R.layout.dialog_confirm, null);
                            dialogBuilder.setView(dialogView);
                            ViewCompat.setLayoutDirection(dialogView, ViewCompat.LAYOUT_DIRECTION_RTL);

                            TextView dialogMessageTextView = dialogView.findViewById(R.id.textview_confirm_message);
                            dialogMessageTextView.setText(getString(R.string.dialog_message_edit_confirm));

                            final AlertDialog alertDialog = dialogBuilder.create();

                            Button okButton = dialogView.findViewById(R.id.button_dialog_ok);
                            Button cancelButton = dialogView.findViewById(R.id.button_dialog_cancel);

                            okButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    SugarTransactionHelper.doInTransaction(new SugarTransactionHelper.Callback() {
                                        @Override
                                        public void manipulateInTransaction() {
                                            try {
                                                // Dismissing first means the dialog is gone whether
                                                // the save succeeds or throws.
                                                alertDialog.dismiss();
                                                SaveStudentScores();
                                            } catch (Exception e) {
                                                if (editScoreButton != null)
                                                    editScoreButton.setEnabled(false);

                                                Toast.makeText(
                                                        StudentScoresActivity.this,
                                                        getString(R.string.error_message_failure_in_edit),
                                                        Toast.LENGTH_LONG
                                                ).show();

                                                // The exception is rethrown so it reaches
                                                // doInTransaction after the user has seen the toast.
                                                throw e;
                                            }
                                        }
                                    });
                                }
                            });

                            cancelButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    alertDialog.dismiss();
                                }
                            });

                            alertDialog.show();
                        } else {
                            // Range is checked again to choose the message, so an out-of-range
                            // score is reported even when a blank also exists.
                            if (ValidateScores() == false) {
                                Toast.makeText(StudentScoresActivity.this, getString(R.string.error_message_out_of_range_score), Toast.LENGTH_LONG).show();
                            } else {
                                Toast.makeText(StudentScoresActivity.this, getString(R.string.error_message_blank_score), Toast.LENGTH_LONG).show();
                            }
                        }
                    } catch (Exception e) {
                        // A failure in validation or dialog setup disables the edit button for the
                        // rest of this screen's life.
                        if (editScoreButton != null)
                            editScoreButton.setEnabled(false);
                        Toast.makeText(
                                StudentScoresActivity.this,
                                getString(R.string.error_message_failure_in_edit),
                                Toast.LENGTH_LONG
                        ).show();
                    }
                }
            });

            // The listener is attached after prepareStudentScoreItems has set the initial rating,
            // so loading the stored value does not trigger a highlight.
            starsRatingBar.setOnRatingBarChangeListener(new SimpleRatingBar.OnRatingBarChangeListener() {
                @Override
                public void onRatingChanged(SimpleRatingBar simpleRatingBar, float rating, boolean fromUser) {
                    try {
                        // Uses an exact float compare, and fromUser is not checked. If the loaded
                        // rating is 3.0 and the user picks 3.5, the row turns grey; returning to
                        // 3.0 makes it white again.
                        if (rating != oldRatingValue) {
                            starsLinearLayout.setBackgroundColor(getResources().getColor(R.color.highlightGrey));
                        } else {
                            starsLinearLayout.setBackgroundColor(Color.WHITE);
                        }
                    } catch (Exception e) {
                        if (editScoreButton != null)
                            editScoreButton.setEnabled(false);
                        Toast.makeText(
                                StudentScoresActivity.this,
                                getString(R.string.error_message_failure_in_general),
                                Toast.LENGTH_LONG
                        ).show();
                    }
                }
            });

        } catch (Exception e) {
            if (editScoreButton != null)
                editScoreButton.setEnabled(false);
            Toast.makeText(
                    StudentScoresActivity.this,
                    getString(R.string.error_message_failure_in_activity_on_create),
                    Toast.LENGTH_LONG
            ).show();
        }
    }

    private void prepareStudentScoreItems() {

        // Takes the first matching enrollment, and throws if there is none.
        enrollment = Enrollment.find(Enrollment.class, "student_id = ? and course_Id = ?", studentId, courseId).get(0);
        oldRatingValue = (float) enrollment.getRating();
        // Shows the stored rating on the bar before any listener exists.
        starsRatingBar.setRating(oldRatingValue);

        studentScoreItems = new ArrayList<>();

        // One item is built for each task of the course, whether or not the student has a score
        // for it.
        List<Task> tasks = Task.find(Task.class, "course_id = ?", courseId);

        for (int i = 0; i < tasks.size(); i++) {

            // Set default values to these variables and then fill them in below if condition is true
            // If condition is false, it means there is no score for this task and its fields
            // have default value which is set below

            int rawScore = 0;
            double score = 0d;
            String scoreComment = "";

            // The task id is turned into a String for the query; when several rows match, only the
            // first is read.
            List<Score> scores = Score.find(Score.class, "student_id = ? and task_id = ?", studentId, String.valueOf(tasks.get(i).getId()));

            if (scores.size() > 0) {

                rawScore = scores.get(0).getRawScore();
                score = scores.get(0).getScore();
                scoreComment = scores.get(0).getComment();
            }

            // Score values come from the student's row when one exists, and the other arguments
            // come from the task.
            StudentScoreItem studentScoreItem = new StudentScoreItem(studentId,
                    tasks.get(i).getId(),
                    studentName,
                    tasks.get(i).getName(),
                    tasks.get(i).getScore(),
                    tasks.get(i).getScoreType(),
                    rawScore,
                    score,
                    scoreComment,
                    tasks.get(i).getComment()
            );

            studentScoreItems.add(studentScoreItem);
        }

    }

    /**
     * Saves the rating first, then each task's raw score and score. The comment is not written
     * back. A task that has no score row yet gets one.
     */
    private void SaveStudentScores() {

        // The rating is saved before the scores. Because everything runs in one transaction
        // callback, a later throw still passes through the same catch.
        enrollment.setRating(starsRatingBar.getRating());
        enrollment.save();

        // Update scores
        for (int i = 0; i < studentScoreItems.size(); i++) {

            StudentScoreItem studentScoreItem = studentScoreItems.get(i);
            // The arguments bind in order: the task id first, then studentId.
            List<Score> scores =
                    Score.find(Score.class, "task_id = ? and student_id = ?", String.valueOf(studentScoreItem.getTaskId()), studentId);
            // A task without a score row for this student gets one, as a new task gives each enrollment.
            Score score = scores.size() > 0 ? scores.get(0)
                    : new Score(studentId, studentScoreItem.getTaskId(), 0, enrollment.getId());

            // Only the raw score and the score are copied from the item; the comment field is left
            // as stored.
            score.setRawScore(studentScoreItem.getStudentRawScore());
            score.setScore(studentScoreItem.getStudentScore());
            score.save();
        }

        // Now go to previous activity
        StudentScoresActivity.super.onBackPressed();

    }


    /**
     * Returns false as soon as any student score is above its task score or below zero. The bounds
     * are inclusive: with a task score of 20, both 0 and 20 pass, while 20.5 and -1 fail. An empty
     * list returns true.
     */
    private boolean ValidateScores() {
        for (int i = 0; i < studentScoreItems.size(); i++) {
            if (studentScoreItems.get(i).getStudentScore() > studentScoreItems.get(i).getTaskScore() || studentScoreItems.get(i).getStudentScore() < 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns true on the first item reporting a blank field; an empty list returns false.
     */
    private boolean HasAnyBlankScore() {
        for (int i = 0; i < studentScoreItems.size(); i++) {
            if (studentScoreItems.get(i).hasBlankField()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.only_help_toolbar_menu, menu);
        // Returning true makes the inflated menu show on the action bar.
        return true;
    }

    /**
     * Returns true for every item, so each selection counts as consumed even when no branch
     * matches.
     */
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
            helpMessage.add(getString(R.string.help_message_student_scores_1));
            helpMessage.add(getString(R.string.help_message_student_scores_2));
            helpMessage.add(getString(R.string.help_message_student_scores_3));
            helpMessage.add(getString(R.string.help_message_student_scores_4));
            helpMessage.add(getString(R.string.help_message_student_scores_5));
            // Shows the five score help strings, in order, in one dialog.
            Utility.showHelpDialog(helpMessage, StudentScoresActivity.this);
        }

        return true;
    }
}

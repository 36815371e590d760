/*
 * Records typed scores of one task for every enrolled student of a course and saves them as Score
 * rows. onCreate reads the course and task from the intent, and prepareNumericScoreItems fills the
 * enrollments and numericScoreItems fields in the same pass, pairing them by index. The adapter
 * receives that same list, so HasAnyBlankScore, ValidateScores and SaveScores later read the
 * values typed into it. The button checks for blanks, then the range, then asks for confirmation;
 * accepting saves all scores in one transaction and returns to MainActivity.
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
import ir.mivinor.ostadyar.adapters.NumericScoreItemsRecyclerViewAdapter;
import ir.mivinor.ostadyar.models.Enrollment;
import ir.mivinor.ostadyar.models.Score;
import ir.mivinor.ostadyar.models.Student;
import ir.mivinor.ostadyar.others.Utility;
import ir.mivinor.ostadyar.viewmodels.NumericScoreItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Records typed scores of an objective task, passed in the intent, for every enrolled student of
 * a course. Each number is stored as it is in Score.score; a stored score is updated in place and
 * a new one is created otherwise.
 */
public class AddNumericScoreActivity extends AppCompatActivity {

    /**
     * Kept as a field so every catch block can disable it; it is still null if onCreate fails
     * before it is assigned, which is why each use is null-checked.
     */
    private Button addScoreButton;

    /**
     * courseId selects the enrollments, and taskId selects the Score rows that are read and
     * written.
     */
    private String courseId;
    private long taskId;
    /**
     * Upper bound for ValidateScores, taken from the intent.
     */
    private double taskScore;
    /**
     * Filled only by prepareNumericScoreItems; SaveScores relies on its order matching
     * numericScoreItems entry by entry.
     */
    private ArrayList<Enrollment> enrollments;
    /**
     * The same list object is given to the adapter, so what is typed on screen is what gets
     * validated and saved.
     */
    private List<NumericScoreItem> numericScoreItems;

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
            // With no "taskId" extra this is 0, and the Score queries then search for task_id "0".
            taskId = intent.getLongExtra("taskId", 0);
            String taskName = intent.getStringExtra("taskName");
            // The task's full score is the upper bound of every typed score.
            taskScore = intent.getDoubleExtra("taskScore", 0);
            String taskType = intent.getStringExtra("taskType");
            String taskDeadline = intent.getStringExtra("taskDeadline");

            taskNameTextView.setText(taskName);
            // The full score is shown with two decimals, formatted under the Persian locale.
            taskScoreTextView.setText(String.format(new Locale("fa"), "%.2f \u0646\u0645\u0631\u0647", taskScore));
            taskDeadlineTextView.setText(String.format(new Locale("fa"), "%s\u060C \u0645\u0647\u0644\u062A: %s",
                    taskType, taskDeadline));

            numericScoreItems = new ArrayList<>();

            // As in AddScoreActivity, enrollments without a matching Student row are skipped and
            // SaveScores then refuses to save.
            prepareNumericScoreItems();

            // The adapter also gets taskId alongside the item list built above.
            scoresRecyclerView.setAdapter(new NumericScoreItemsRecyclerViewAdapter(numericScoreItems, taskId));
            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
            scoresRecyclerView.setLayoutManager(layoutManager);

            addScoreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The typed scores are checked before anything is asked or saved, as
                        // StudentScoresActivity does.
                        if (HasAnyBlankScore()) {
                            Toast.makeText(AddNumericScoreActivity.this,
                                    getString(R.string.error_message_blank_score), Toast.LENGTH_LONG).show();
                            return;
                        }
                        if (!ValidateScores()) {
                            Toast.makeText(AddNumericScoreActivity.this,
                                    getString(R.string.error_message_out_of_range_score), Toast.LENGTH_LONG).show();
                            return;
                        }

                        AlertDialog.Builder mBuilder = new AlertDialog.Builder(AddNumericScoreActivity.this);
                        View mView = getLayoutInflater().inflate(R.layout.dialog_confirm, null);
                        ViewCompat.setLayoutDirection(mView, ViewCompat.LAYOUT_DIRECTION_RTL);
                        mBuilder.setView(mView);
                        // The dialog is built before the button listeners are set, so both
                        // listeners can dismiss this same instance.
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
                                            // The dialog is closed first, so it is already gone
                                            // whether the save succeeds, refuses or throws.
                                            alertDialog.dismiss();
                                            // A false result comes from the size check before any
                                            // row is written, so the transaction ends normally
                                            // with nothing to commit and the user only sees the
                                            // toast.
                                            if (SaveScores()) {
                                                // Returns to the existing MainActivity and clears
                                                // every activity above it, as AddScoreActivity does.
                                                Intent intent = new Intent(AddNumericScoreActivity.this, MainActivity.class);
                                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                                        Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                                startActivity(intent);
                                            } else {
                                                Toast.makeText(AddNumericScoreActivity.this,
                                                        getString(R.string.error_message_add_score), Toast.LENGTH_LONG).show();
                                            }
                                        } catch (Exception ex) {
                                            if (addScoreButton != null)
                                                addScoreButton.setEnabled(false);
                                            Toast.makeText(AddNumericScoreActivity.this,
                                                    getString(R.string.error_message_failure_in_general),
                                                    Toast.LENGTH_LONG).show();
                                            // The exception is rethrown so the transaction is not
                                            // committed and no partial set of scores is kept.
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
                        // Nothing is saved until the accept button is pressed; cancel just closes
                        // the dialog.
                        alertDialog.show();
                    } catch (Exception ex) {
                        if (addScoreButton != null)
                            addScoreButton.setEnabled(false);
                        Toast.makeText(AddNumericScoreActivity.this,
                                getString(R.string.error_message_failure_in_general),
                                Toast.LENGTH_LONG).show();
                    }
                }
            });
        } catch (Exception ex) {
            //if any exception occurs, disable addScoreButton button.
            if (addScoreButton != null)
                addScoreButton.setEnabled(false);
            Toast.makeText(AddNumericScoreActivity.this,
                    getString(R.string.error_message_failure_in_activity_on_create),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Rebuilds the list from the database. A stored score pre-fills the score and comment, and
     * otherwise they default to 0 and "". Only the first matching Score row is used.
     */
    private void prepareNumericScoreItems() {
        // Cleared first so a repeated call rebuilds the list instead of appending duplicates.
        numericScoreItems.clear();

        // The result is kept in a field because SaveScores walks the same enrollments again by
        // index.
        enrollments = (ArrayList) Enrollment.find(Enrollment.class, "course_id = ?", courseId);

        for (int i = 0; i < enrollments.size(); i++) {
            List<Student> students = Student.find(Student.class, "student_id = ?",
                    enrollments.get(i).getStudentId());
            // A missing Student row adds no item, which shortens numericScoreItems compared with
            // enrollments.
            if (students.size() > 0) {
                Student student = students.get(0);
                List<Score> scores = Score.find(Score.class, "task_id = ? and student_id = ?",
                        String.valueOf(taskId), enrollments.get(i).getStudentId());
                // These defaults are what the screen shows for a student with no stored score yet.
                double score = 0;
                String comment = "";
                if (scores.size() > 0) {
                    score = scores.get(0).getScore();
                    comment = scores.get(0).getComment();
                }
                numericScoreItems.add(new NumericScoreItem(student.getStudentId(), student.getCode(),
                        student.getName(), score, student.getManual(), comment));
            }
        }
    }

    /**
     * Every typed score must lie between 0 and the task's full score.
     */
    private boolean ValidateScores() {
        for (int i = 0; i < numericScoreItems.size(); i++) {
            // The check is inclusive at both ends: with taskScore 20, a score of 20 or 0 passes,
            // while 20.5 or -1 fails and stops the loop at once.
            if (numericScoreItems.get(i).getScore() > taskScore || numericScoreItems.get(i).getScore() < 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Blankness is decided by each item's own hasBlankField, set by the adapter while typing.
     */
    private boolean HasAnyBlankScore() {
        for (int i = 0; i < numericScoreItems.size(); i++) {
            // The first blank item found ends the search with true; an empty list gives false.
            if (numericScoreItems.get(i).hasBlankField()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Items are paired with enrollments by index, so both lists must come from the same pass in
     * prepareNumericScoreItems. The raw score and the comment are not touched here.
     */
    private boolean SaveScores() {
        // Example: 5 enrollments where one has no Student row give 4 items, so this returns false
        // before any score is written.
        if (enrollments.size() != numericScoreItems.size())
            return false;

        for (int i = 0; i < enrollments.size(); i++) {
            // One query per enrollment; an existing row for this task and student is updated
            // instead of adding a second row.
            List<Score> scoreExistInDatabase = Score.find(Score.class, "task_id = ? and student_id = ?",
                    String.valueOf(taskId), enrollments.get(i).getStudentId());
            Score score;
            if (scoreExistInDatabase.size() > 0) {
                score = scoreExistInDatabase.get(0);
            } else {
                // The new row starts at 0 and is linked to the enrollment's id; the typed value is
                // set on the next step.
                score = new Score(enrollments.get(i).getStudentId(), taskId, 0, enrollments.get(i).getId());
            }
            // Item i belongs to enrollment i only because both lists were filled in the same
            // order.
            score.setScore(numericScoreItems.get(i).getScore());
            // Each save runs inside the caller's transaction, so a failure part way rolls back the
            // rows already saved in this loop.
            score.save();
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow enabled in onCreate goes back the same way as the system back key.
        if (item.getItemId() == android.R.id.home) {
            //Go to previous activity
            super.onBackPressed();
        } else if (item.getItemId() == R.id.action_help) {
            // Three help texts are shown in this order in the shared help dialog.
            ArrayList<String> helpMessages = new ArrayList<>();
            helpMessages.add(this.getString(R.string.help_message_add_numeric_score_1));
            helpMessages.add(this.getString(R.string.help_message_add_numeric_score_2));
            helpMessages.add(this.getString(R.string.help_message_add_numeric_score_3));

            Utility.showHelpDialog(helpMessages, this);
        }
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds the help item that onOptionsItemSelected handles; returning true shows the menu.
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.only_help_toolbar_menu, menu);
        return true;
    }

}

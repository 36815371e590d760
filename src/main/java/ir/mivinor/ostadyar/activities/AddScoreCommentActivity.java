/*
 * Edits the free-text comment on one student's score for one task. onCreate reads the student and
 * task from the intent, loads the matching Score once and puts its comment in the text box. The
 * save button writes the trimmed text back to that same Score object inside a Sugar transaction
 * and then closes the screen.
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
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.orm.SugarTransactionHelper;

import ir.mivinor.ostadyar.R;
import ir.mivinor.ostadyar.models.Score;
import ir.mivinor.ostadyar.others.Utility;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AddScoreCommentActivity extends AppCompatActivity {

    /**
     * A field so the catch blocks can disable it; it is null if setup fails before the lookup,
     * hence the null checks.
     */
    private Button scoreCommentButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_add_task_comment);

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

            TextView studentNameTextView = findViewById(R.id.textview_student_name);
            final EditText scoreCommentEditText = findViewById(R.id.edittext_task_comment);
            scoreCommentButton = findViewById(R.id.button_task_comment);

            final String studentId, studentName, taskName;
            final long taskId;

            Intent intent = getIntent();
            studentId = intent.getStringExtra("studentId");
            studentName = intent.getStringExtra("studentName");
            // Falls back to 0 when the intent has no taskId extra, and the value is turned into a
            // string for the query.
            taskId = intent.getLongExtra("taskId", 0);
            taskName = intent.getStringExtra("taskName");

            // The title is replaced only when a task name was passed; otherwise the default title
            // stays.
            if (actionBar != null && taskName != null)
                actionBar.setTitle(Utility.formatInternalNumbers(taskName));

            studentNameTextView.setText(String.format("%s", studentName));

            // The first matching Score is the one edited; if none matches, get(0) throws, and the
            // outer catch shows a toast and disables the save button.
            List<Score> scoreList = Score.find(Score.class,
                    "student_id = ? and task_id = ?", studentId, String.valueOf(taskId));
            final Score score = scoreList.get(0);

            if (score.getComment() != null)
                scoreCommentEditText.setText(score.getComment());

            // Focus is cleared and the keyboard hidden so the screen opens without starting an
            // edit.
            scoreCommentEditText.clearFocus();
            Utility.hideKeyboard(AddScoreCommentActivity.this);

            scoreCommentButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SugarTransactionHelper.doInTransaction(new SugarTransactionHelper.Callback() {
                        @Override
                        public void manipulateInTransaction() {
                            try {
                                // Surrounding whitespace is trimmed, so text made only of spaces
                                // is saved as an empty comment rather than skipped.
                                String comment = scoreCommentEditText.getText().toString().trim();
                                score.setComment(comment);
                                score.save();
                                // The screen closes only after save() returns; a failure skips
                                // this and stays on the screen.
                                onBackPressed();
                            } catch (Exception ex) {
                                if (scoreCommentButton != null)
                                    scoreCommentButton.setEnabled(false);
                                Toast.makeText(AddScoreCommentActivity.this,
                                        getString(R.string.error_message_failure_in_general),
                                        Toast.LENGTH_LONG).show();
                                // The rethrow lets the failure leave the transaction callback; no
                                // throws clause is needed because only unchecked exceptions can
                                // reach here.
                                throw ex;
                            }
                        }
                    });
                }
            });
        } catch (Exception ex) {
            if (scoreCommentButton != null)
                scoreCommentButton.setEnabled(false);
            Toast.makeText(AddScoreCommentActivity.this,
                    getString(R.string.error_message_failure_in_activity_on_create),
                    Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.only_help_toolbar_menu, menu);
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
            helpMessages.add(this.getString(R.string.help_message_add_task_comment_1));
            helpMessages.add(this.getString(R.string.help_message_add_task_comment_2));

            Utility.showHelpDialog(helpMessages, this);
        }
        return true;
    }

}

/*
 * Lets the user view and edit the free-text comment stored on one student's enrollment in a
 * course. The student id, course id and student name arrive as intent extras. The matching
 * enrollment is loaded once in onCreate, and its comment fills the edit box. The save button
 * writes the trimmed text back to that same enrollment inside a Sugar ORM transaction, then closes
 * the screen.
 */
package ir.mivinor.ostadyar.activities;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.orm.SugarTransactionHelper;

import ir.mivinor.ostadyar.R;
import ir.mivinor.ostadyar.models.Enrollment;
import ir.mivinor.ostadyar.others.Utility;

import java.util.ArrayList;
import java.util.Locale;

public class AddStudentCommentActivity extends AppCompatActivity {

    /**
     * A field so both error handlers can disable it after a failure.
     */
    private Button studentCommentButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_student_comment);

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
        ViewCompat.setLayoutDirection(findViewById(R.id.toolbar), ViewCompat.LAYOUT_DIRECTION_RTL);

        final TextView studentTextView = (TextView) findViewById(R.id.textview_student_name);
        final EditText studentCommentEditText = (EditText) findViewById(R.id.edittext_student_comment);
        this.studentCommentButton = (Button) findViewById(R.id.button_student_comment);

        String studentId = getIntent().getStringExtra("studentId");
        String studentName = getIntent().getStringExtra("studentName");
        String courseId = getIntent().getStringExtra("courseId");
            // Shows the name as passed; a missing extra is formatted as the text null.
            studentTextView.setText(String.format("%s", studentName));
        // Takes the first enrollment matching both ids; if none exists, get(0) throws, the outer
        // catch shows the on-create error toast, and the button is never given a click listener.
        final Enrollment enrollment = Enrollment.find(Enrollment.class,
                "student_id = ? and course_Id = ?", studentId, courseId).get(0);
        studentCommentEditText.setText(enrollment.getComment());
        // Focus is cleared and the keyboard hidden, so the screen opens showing the existing
        // comment with no keyboard over it.
        studentCommentEditText.clearFocus();
            Utility.hideKeyboard(AddStudentCommentActivity.this);
        studentCommentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SugarTransactionHelper.doInTransaction(new SugarTransactionHelper.Callback() {
                    @Override
                    public void manipulateInTransaction() {
                        try {
                            // Trimmed before saving, so a comment of only spaces is stored as an
                            // empty string; an empty comment is accepted.
                            String studentComment = studentCommentEditText.getText().toString().trim();
                            enrollment.setComment(studentComment);
                            enrollment.save();
                            // Leaves the screen only after the save succeeds.
                            onBackPressed();
                        } catch (Exception exception) {
                            // On failure the button stays disabled and a general error toast is
                            // shown, then the exception is passed on to the transaction helper.
                            if(studentCommentButton != null)
                                studentCommentButton.setEnabled(false);
                            Toast.makeText(AddStudentCommentActivity.this, getString(R.string.error_message_failure_in_general), Toast.LENGTH_LONG).show();
                            throw exception;
                        }
                    }
                });
            }
        });
        } catch (Exception exception){
            if(studentCommentButton != null)
                studentCommentButton.setEnabled(false);
            Toast.makeText(AddStudentCommentActivity.this, getString(R.string.error_message_failure_in_activity_on_create), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.only_help_toolbar_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //Click on back/home icon in ActionBar
        if (id == android.R.id.home) {
            // Home and help are checked separately, and true is returned for every item; help
            // shows the two comment help messages in order.
            super.onBackPressed();
        }
        if (id == R.id.action_help) {
            ArrayList<String> helpMessages = new ArrayList<>();
            helpMessages.add(getString(R.string.help_message_add_student_comment_1));
            helpMessages.add(getString(R.string.help_message_add_student_comment_2));
            Utility.showHelpDialog(helpMessages, AddStudentCommentActivity.this);
        }
        return true;
    }

}

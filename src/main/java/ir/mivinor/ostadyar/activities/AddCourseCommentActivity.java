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
import ir.mivinor.ostadyar.models.Course;
import ir.mivinor.ostadyar.others.Utility;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Screen that edits the free-text comment stored on one course, identified by the "courseId"
 * extra. The course list shows its comment icon when this comment is not blank.
 */
public class AddCourseCommentActivity extends AppCompatActivity {

    private Button courseCommentButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_add_course_comment);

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

            final TextView courseTextView = (TextView) findViewById(R.id.textview_course_name);
            final EditText courseCommentEditText = (EditText) findViewById(R.id.edittext_course_comment);
            this.courseCommentButton = (Button) findViewById(R.id.button_course_comment);

            String courseId = getIntent().getStringExtra("courseId");
            String courseName = getIntent().getStringExtra("courseName");
            courseTextView.setText(String.format("%s", courseName));
            // get(0) throws when no course matches. The outer catch then shows the failure message
            // and disables the save button, which is already assigned at this point.
            final Course course = Course.find(Course.class, "course_id = ?", courseId).get(0);
            courseCommentEditText.setText(course.getComment());
            // Focus is cleared and the keyboard hidden so the existing comment shows without the
            // keyboard opening over it.
            courseCommentEditText.clearFocus();
            Utility.hideKeyboard(AddCourseCommentActivity.this);
            courseCommentButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SugarTransactionHelper.doInTransaction(new SugarTransactionHelper.Callback() {
                        @Override
                        public void manipulateInTransaction() {
                            try {
                                // Surrounding spaces are dropped before saving. An empty comment
                                // is allowed and clears the old one, which hides the icon.
                                String courseComment = courseCommentEditText.getText().toString().trim();
                                course.setComment(courseComment);
                                course.save();
                                onBackPressed();
                            } catch (Exception exception) {
                                if (courseCommentButton != null)
                                    courseCommentButton.setEnabled(false);
                                Toast.makeText(AddCourseCommentActivity.this, getString(R.string.error_message_failure_in_general), Toast.LENGTH_LONG).show();
                                // Rethrown so the transaction is not marked successful and the
                                // comment change is not committed.
                                throw exception;
                            }
                        }
                    });
                }
            });
        } catch (Exception exception) {
            if (courseCommentButton != null)
                courseCommentButton.setEnabled(false);
            Toast.makeText(AddCourseCommentActivity.this, getString(R.string.error_message_failure_in_activity_on_create), Toast.LENGTH_LONG).show();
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
            super.onBackPressed();
        }
        if (id == R.id.action_help) {
            ArrayList<String> helpMessages = new ArrayList<>();
            helpMessages.add(getString(R.string.help_message_add_course_comment_1));
            helpMessages.add(getString(R.string.help_message_add_course_comment_2));
            Utility.showHelpDialog(helpMessages, AddCourseCommentActivity.this);
        }
        return true;
    }

}

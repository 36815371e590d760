/*
 * Shows the tasks of one course, chosen by the courseId and courseName extras of the launching
 * intent. They appear in a RecyclerView in reverse TaskComparator order, or a message layout
 * replaces the list when the course has none. displayContent rebuilds the list from the database
 * in onCreate and again on every onResume, so tasks saved in AddTaskActivity appear on return. The
 * toolbar menu goes back, opens AddTaskActivity for the same course, or shows four help strings.
 * Any exception in onCreate or onResume only produces a toast.
 */
package ir.mivinor.ostadyar.activities;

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
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import ir.mivinor.ostadyar.R;
import ir.mivinor.ostadyar.adapters.TasksRecyclerViewAdapter;
import ir.mivinor.ostadyar.models.Task;
import ir.mivinor.ostadyar.others.Utility;
import ir.mivinor.ostadyar.viewmodels.TaskComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class TasksActivity extends AppCompatActivity {

    private RecyclerView tasksRecyclerView;
    private RelativeLayout messageRelativeLayout;
    /**
     * Both are read from the intent in onCreate; courseId filters the task query, and both are
     * forwarded to AddTaskActivity.
     */
    private String courseId, courseName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        try {
            super.onCreate(savedInstanceState);

            setContentView(R.layout.activity_tasks);

            // Init toolbar
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);

            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null)
                actionBar.setDisplayHomeAsUpEnabled(true);

            Resources res = getResources();
            Configuration conf = res.getConfiguration();
            // Changes only the locale field of the current resource configuration; the toolbar
            // direction is set separately below.
            conf.locale = new Locale("fa");

            // Forces right-to-left layout on the toolbar whatever the device's own direction.
            ViewCompat.setLayoutDirection(findViewById(R.id.toolbar), ViewCompat.LAYOUT_DIRECTION_RTL);

            TextView courseNameTextView = (TextView) findViewById(R.id.textview_course_name);
            tasksRecyclerView = (RecyclerView) findViewById(R.id.recyclerview_tasks);
            messageRelativeLayout = (RelativeLayout) findViewById(R.id.relativelayout_message);

            Intent intent = getIntent();
            courseId = intent.getStringExtra("courseId");
            courseName = intent.getStringExtra("courseName");
            courseNameTextView.setText(courseName);

            displayContent();
        } catch (Exception e) {
            Toast.makeText(TasksActivity.this, getString(R.string.error_message_failure_in_activity_on_create), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onResume() {
        try {
            // Reloads before super.onResume, so returning from AddTaskActivity shows the new task;
            // on first launch this repeats the load done in onCreate.
            displayContent();
            super.onResume();
        } catch (Exception e) {
            Toast.makeText(TasksActivity.this, getString(R.string.error_message_failure_in_activity_on_create), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Queries afresh and installs a new adapter and layout manager on each call rather than
     * updating the existing adapter.
     */
    private void displayContent() {
        List<Task> tasksList = Task.find(Task.class, "course_id = ?", courseId);
        // reverseOrder inverts TaskComparator, so the tasks it ranks last come first.
        Collections.sort(tasksList, Collections.reverseOrder(new TaskComparator()));

        // The list and the message layout are always toggled together, so exactly one of them is
        // visible after each call.
        if (tasksList != null && tasksList.size() > 0) {
            TasksRecyclerViewAdapter tasksRecyclerViewAdapter = new TasksRecyclerViewAdapter(tasksList);
            tasksRecyclerView.setAdapter(tasksRecyclerViewAdapter);
            tasksRecyclerView.setLayoutManager(new LinearLayoutManager(this));

            tasksRecyclerView.setVisibility(View.VISIBLE);
            messageRelativeLayout.setVisibility(View.GONE);
        } else {
            tasksRecyclerView.setVisibility(View.GONE);
            messageRelativeLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.tasks_activity_toolbar_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Up navigation behaves like the back key.
        if (item.getItemId() == android.R.id.home)
            super.onBackPressed();

        else if (item.getItemId() == R.id.action_add_task) {

            // Passes both extras on so AddTaskActivity works on the same course and can show its
            // name.
            Intent intent = new Intent(TasksActivity.this, AddTaskActivity.class);
            intent.putExtra("courseId", courseId);
            intent.putExtra("courseName", courseName);
            startActivity(intent);
        } else if (item.getItemId() == R.id.action_help) {

            ArrayList<String> helpMessages = new ArrayList<>();
            helpMessages.add(getString(R.string.help_message_tasks_1));
            helpMessages.add(getString(R.string.help_message_tasks_2));
            helpMessages.add(getString(R.string.help_message_tasks_3));
            helpMessages.add(getString(R.string.help_message_tasks_4));

            Utility.showHelpDialog(helpMessages, TasksActivity.this);
        }
        // Returns true for every item, whether or not it was handled.
        return true;
    }
}

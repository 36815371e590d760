package ir.mivinor.ostadyar.activities;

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
import ir.mivinor.ostadyar.adapters.SessionsRecyclerViewAdapter;
import ir.mivinor.ostadyar.models.Session;
import ir.mivinor.ostadyar.others.Utility;
import ir.mivinor.ostadyar.viewmodels.SessionComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Sessions - list of sessions of a course
 */

public class SessionsActivity extends AppCompatActivity
{
    //Fields
    private ArrayList<Session> sessions;
    private String courseId;

    private RelativeLayout messageRelativeLayout;
    private RecyclerView sessionsRecyclerView;


    //Override methods
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        try
        {
            //On create
            super.onCreate(savedInstanceState);

            //Set the content view
            setContentView(R.layout.activity_sessions);

            //Set the toolbar
            Toolbar toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);

            //Set up the action bar
            final ActionBar actionBar = getSupportActionBar();

            //Set Up Button
            if (actionBar != null)
            {
                actionBar.setDisplayHomeAsUpEnabled(true);
            }

            //Set the direction of the activity
            ViewCompat.setLayoutDirection(findViewById(R.id.toolbar), ViewCompat.LAYOUT_DIRECTION_RTL);

            //Initialize user controls
            TextView courseTitleTextView = findViewById(R.id.textview_course_title);
            messageRelativeLayout = findViewById(R.id.relativelayout_message);
            sessionsRecyclerView = findViewById(R.id.recyclerview_sessions);

            //Extract the course id
            courseId = getIntent().getStringExtra("courseId");

            //Get and attach course title
            String courseTitle = getIntent().getStringExtra("courseName");
            // A missing course name is formatted as the text "null".
            courseTitleTextView.setText(String.format("%s", courseTitle));

            //Set the content of the activity
            displayContent();
        }

        catch (Exception exception)
        {
            Toast.makeText(this, getString(R.string.error_message_failure_in_activity_on_create), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * onResume also runs right after onCreate, so the list is built twice when the screen first
     * opens.
     */
    @Override
    protected void onResume()
    {
        try
        {
            //On resume
            super.onResume();

            //Set the content of the activity
            displayContent();
        }

        catch (Exception exception)
        {
            Toast.makeText(this, getString(R.string.error_message_failure_in_activity_on_create), Toast.LENGTH_LONG).show();
        }
    }


    //Helper methods (private)
    private void displayContent()
    {
        //Reload the sessions, so sessions added or deleted elsewhere show on every resume
        sessions = (ArrayList<Session>) Session.find(Session.class, "course_id=?", courseId);

        if (sessions != null && sessions.size() > 0)
        {
            //Sort sessions
            final Comparator<Session> sessionComparator = new SessionComparator();
            // Order comes from SessionComparator and is applied after every reload.
            Collections.sort(sessions, sessionComparator);

            //Pass sessions list to adapter
            SessionsRecyclerViewAdapter sessionRecyclerViewAdapter = new SessionsRecyclerViewAdapter(sessions);

            //Attach adapter to recyclerView
            sessionsRecyclerView.setAdapter(sessionRecyclerViewAdapter);

            //Set the layout
            sessionsRecyclerView.setLayoutManager(new LinearLayoutManager(this));

            //Set visibilities
            messageRelativeLayout.setVisibility(View.GONE);
            sessionsRecyclerView.setVisibility(View.VISIBLE);
        }

        else
        {
            //Set visibilities
            messageRelativeLayout.setVisibility(View.VISIBLE);
            sessionsRecyclerView.setVisibility(View.GONE);
        }
    }


    //Overridden methods
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        //Inflate the menu and display items on toolbar
        getMenuInflater().inflate(R.menu.only_help_toolbar_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem)
    {
        int id = menuItem.getItemId();

        //Navigate to the parent activity
        if (id == android.R.id.home)
        {
            // Up behaves like back, returning to the screen that opened this one.
            super.onBackPressed();
        }

        //Show the help
        else if (id == R.id.action_help)
        {
            // The three help texts are shown in this order.
            ArrayList<String> helpMessages = new ArrayList<>();
            helpMessages.add(getString(R.string.help_message_sessions_1));
            helpMessages.add(getString(R.string.help_message_sessions_2));
            helpMessages.add(getString(R.string.help_message_sessions_3));
            Utility.showHelpDialog(helpMessages, this);
        }

        return true;
    }
}

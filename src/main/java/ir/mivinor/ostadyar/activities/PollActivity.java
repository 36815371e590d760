/*
 * Collects a star rating and a text comment for the university whose id is stored in Settings, and
 * posts them through WebAPI. A click on the post button checks, in order, that a network is
 * available, that at least one star is set and that the comment is not blank. It then starts two
 * async posts, shows the progress bar and disables the button. onDataLoadingFinished undoes that
 * loading state, shows a message and can close the screen. The Settings poll flag is set after a
 * post starts, when a click fails and when setup fails.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.iarcuschin.simpleratingbar.SimpleRatingBar;

import ir.mivinor.ostadyar.R;
import ir.mivinor.ostadyar.data.WebAPI;
import ir.mivinor.ostadyar.models.University;
import ir.mivinor.ostadyar.others.Settings;
import ir.mivinor.ostadyar.others.Utility;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Poll
 */

public class PollActivity extends AppCompatActivity
{
    //Fields
    private Button postCommentButton;
    /**
     * Kept as fields, not locals, because onDataLoadingFinished hides this bar and re-enables the
     * button after the click listener has put them in the loading state.
     */
    private ProgressBar postCommentProgressBar;
    private Settings settings;


    //Override methods
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // One try covers the whole setup; the catch disables the button if it was already found.
        try
        {
            //On Create
            super.onCreate(savedInstanceState);

            //Set the content view
            setContentView(R.layout.activity_poll);

            //Initialize settings
            settings = new Settings(this);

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

            //Set the language of the activity and direction
            getResources().getConfiguration().locale = new Locale("fa");
            ViewCompat.setLayoutDirection(findViewById(R.id.toolbar), ViewCompat.LAYOUT_DIRECTION_RTL);

            //Initialize user controls
            final EditText commentEditText = findViewById(R.id.edittext_comment);
            // Declared final so the anonymous click listener can read it.
            final SimpleRatingBar starsRatingBar = findViewById(R.id.rating_bar_stars);
            postCommentProgressBar = findViewById(R.id.progressbar_post_comment);
            postCommentButton = findViewById(R.id.button_post_comment);

            //Get the app version and the android version
            final String appVersion = String.valueOf(Utility.getAppVersionCode());
            final String androidVersion = Utility.getAndroidVersion();

            //Post comment button's click listener
            postCommentButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    try
                    {
                        //Get the selected university
                        List<University> universities = University.find(University.class, "univ_id = ?", settings.getUnivId());
                        University selectedUniversity = universities.get(0);

                        //Get poll's and comment's values
                        String commentText = commentEditText.getText().toString();
                        // The cast truncates the float rating; for example, 3.5 stars are sent as
                        // 3.
                        int stars = (int) starsRatingBar.getRating();

                        //Check if network is available
                        if (!Utility.isNetworkAvailable(PollActivity.this))
                        {
                            Toast.makeText(PollActivity.this, getString(R.string.error_message_network_2), Toast.LENGTH_LONG).show();
                        }

                        //Check if the number of stars is selected
                        else if (starsRatingBar.getRating() < 1)
                        {
                            Toast.makeText(PollActivity.this, getString(R.string.error_message_stars_are_requires), Toast.LENGTH_LONG).show();
                        }

                        //Check if the comment is entered
                        else if (TextUtils.isEmpty(commentText.trim()))
                        {
                            commentEditText.setError(getString(R.string.error_message_field_required), null);
                        }

                        //Post the new poll and the comment
                        else
                        {
                            //Post the poll and comment
                            WebAPI.Polls.postPollAsync(selectedUniversity, appVersion, androidVersion, stars, PollActivity.this);
                            WebAPI.Comments.postCommentAsync(selectedUniversity, appVersion, androidVersion, commentText, PollActivity.this);

                            //Show that the data are loading
                            postCommentProgressBar.setVisibility(View.VISIBLE);
                            // The button stays disabled until onDataLoadingFinished re-enables it,
                            // which blocks a second submission while the posts are in flight.
                            postCommentButton.setEnabled(false);
                            settings.setPollMinActivity(true);
                        }
                    }

                    catch (Exception exception)
                    {
                        Toast.makeText(PollActivity.this, getString(R.string.error_message_poll_post), Toast.LENGTH_LONG).show();
                        // The flag is set even when the click fails, just as after a started post.
                        settings.setPollMinActivity(true);
                    }
                }
            });

            //Clear focus from EditText and hide the keyboard
            commentEditText.clearFocus();
            // Focus is cleared first, then the keyboard is hidden, so the screen opens without the
            // keyboard up.
            Utility.hideKeyboard(this);
        }

        catch (Exception exception)
        {
            // The button is null if the failure happened before it was found.
            if (postCommentButton != null)
            {
                postCommentButton.setEnabled(false);
            }

            Toast.makeText(this, getString(R.string.error_message_failure_in_activity_on_create), Toast.LENGTH_LONG).show();
            settings.setPollMinActivity(true);
        }
    }


    //Public methods
    public void onDataLoadingFinished(String message, boolean doFinish)
    {
        // Null checks cover the case where onCreate failed before these views were assigned.
        if (postCommentProgressBar != null)
        {
            postCommentProgressBar.setVisibility(View.GONE);
        }

        if (postCommentButton != null)
        {
            postCommentButton.setEnabled(true);
        }

        // message is shown as given, in a short toast.
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();

        // When doFinish is true the screen closes via a back press right after the toast is
        // queued; otherwise it stays open for another post.
        if (doFinish)
        {
            super.onBackPressed();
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
            super.onBackPressed();
        }

        //Show the help
        else if (id == R.id.action_help)
        {
            // The three poll help texts are shown in this order.
            ArrayList<String> helpMessages = new ArrayList<>();
            helpMessages.add(getString(R.string.help_message_poll_1));
            helpMessages.add(getString(R.string.help_message_poll_2));
            helpMessages.add(getString(R.string.help_message_poll_3));
            Utility.showHelpDialog(helpMessages, this);
        }

        return true;
    }
}

/*
 * Shows a message screen built from intent extras: one major message, five minor messages and an
 * optional icon picked by name. When the "updateMessage" extra is true, it asks WebAPI for the
 * latest app version asynchronously and passes itself as the AppLastVersionClient. The result
 * comes back through the onAppLastVersionLoadingFinished overloads, and the one taking an
 * AppLastVersion shows a persistent snackbar when the upgrade necessity is at least 1. Setup
 * failures end in a long toast instead of a crash, and the Up button acts as a back press.
 */
package ir.mivinor.ostadyar.activities;

import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import de.hdodenhof.circleimageview.CircleImageView;

import ir.mivinor.ostadyar.R;
import ir.mivinor.ostadyar.data.WebAPI;
import ir.mivinor.ostadyar.models.AppLastVersion;
import ir.mivinor.ostadyar.others.Utility;

import java.util.Locale;

/**
 * Message
 */

public class MessageActivity extends AppCompatActivity implements AppLastVersionClient
{
    //Override methods
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // All setup sits in one try, so a failing step stops everything after it and only a toast
        // appears; views configured before that step keep their state.
        try
        {
            //On create
            super.onCreate(savedInstanceState);

            //Set the content view
            setContentView(R.layout.activity_message);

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
            // Only the toolbar is switched to right-to-left here; other views keep the direction
            // set in the layout.
            ViewCompat.setLayoutDirection(findViewById(R.id.toolbar), ViewCompat.LAYOUT_DIRECTION_RTL);

            //Initialize user controls
            TextView majorMessageTextView = findViewById(R.id.textview_major_message);
            TextView minorMessageTextView1 = findViewById(R.id.textview_minor_message_1);
            TextView minorMessageTextView2 = findViewById(R.id.textview_minor_message_2);
            TextView minorMessageTextView3 = findViewById(R.id.textview_minor_message_3);
            TextView minorMessageTextView4 = findViewById(R.id.textview_minor_message_4);
            TextView minorMessageTextView5 = findViewById(R.id.textview_minor_message_5);
            CircleImageView iconCircleImageView = findViewById(R.id.imageview_icon);
            CircleImageView logoCircleImageView = findViewById(R.id.imageview_logo);

            //Get the passed data
            String majorMessage = getIntent().getStringExtra("majorMessage");
            String minorMessage1 = getIntent().getStringExtra("minorMessage1");
            String minorMessage2 = getIntent().getStringExtra("minorMessage2");
            String minorMessage3 = getIntent().getStringExtra("minorMessage3");
            String minorMessage4 = getIntent().getStringExtra("minorMessage4");
            String minorMessage5 = getIntent().getStringExtra("minorMessage5");
            String iconName = getIntent().getStringExtra("iconName");

            //Set controls text and images
            majorMessageTextView.setText(majorMessage);
            minorMessageTextView1.setText(minorMessage1);
            minorMessageTextView2.setText(minorMessage2);
            minorMessageTextView3.setText(minorMessage3);
            minorMessageTextView4.setText(minorMessage4);
            minorMessageTextView5.setText(minorMessage5);

            //Show or hide the related image view
            iconCircleImageView.setVisibility(View.GONE);
            logoCircleImageView.setVisibility(View.GONE);
            // "app_logo" puts the round launcher icon in the logo view, while "help" and "error"
            // use the icon view with their drawables. The null check in each condition keeps a
            // missing extra from throwing.
            if (iconName != null && iconName.equals("app_logo"))
            {
                logoCircleImageView.setImageResource(R.mipmap.ic_launcher_round);
                iconCircleImageView.setVisibility(View.GONE);
                logoCircleImageView.setVisibility(View.VISIBLE);
            }

            else if (iconName != null && iconName.equals("help"))
            {
                iconCircleImageView.setImageResource(R.drawable.help);
                iconCircleImageView.setVisibility(View.VISIBLE);
                logoCircleImageView.setVisibility(View.GONE);
            }

            else if (iconName != null && iconName.equals("error"))
            {
                iconCircleImageView.setImageResource(R.drawable.error);
                iconCircleImageView.setVisibility(View.VISIBLE);
                logoCircleImageView.setVisibility(View.GONE);
            }

            //Get the app last version
            boolean updateMessage = getIntent().getBooleanExtra("updateMessage", false);
            if (updateMessage)
            {
                // Sends the installed version code; this activity receives the result later
                // through one of the callbacks below.
                WebAPI.AppVersions.getAppLastVersionAsync(Utility.getAppVersionCode(), this);
            }
        }

        catch (Exception exception)
        {
            Toast.makeText(this, getString(R.string.error_message_failure_in_activity_on_create), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * This overload takes a message and a detail message and does nothing, so the screen stays as
     * it is.
     */
    @Override
    public void onAppLastVersionLoadingFinished(String message, String detailMessage)
    {

    }

    @Override
    public void onAppLastVersionLoadingFinished(AppLastVersion appLastVersion)
    {
        try
        {
            // A necessity of 0 or below shows nothing; for example, both 1 and 2 show the same
            // snackbar.
            if (appLastVersion.getUpgradeNecessity() >= 1)
            {
                // LENGTH_INDEFINITE keeps the bar on screen until it is dismissed or replaced. It
                // is anchored to the root layout.
                Snackbar snackbar = Snackbar.make(findViewById(R.id.relativelayout_root), R.string.message_software_optional_update, Snackbar.LENGTH_INDEFINITE);

                snackbar.setActionTextColor(getResources().getColor(android.R.color.white));
                View snackbarView = snackbar.getView();
                // The bar gets the same right-to-left direction as the toolbar and the primary
                // colour as its background.
                ViewCompat.setLayoutDirection(snackbarView, ViewCompat.LAYOUT_DIRECTION_RTL);
                snackbarView.setBackgroundColor(getResources().getColor(R.color.colorPrimary));

                snackbar.show();
            }
        }

        catch (Exception exception)
        {
            // Failures here, such as a null appLastVersion or a missing root view, are only
            // printed as a stack trace.
            exception.printStackTrace();
        }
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

        // Returns true for every item, so any selection counts as handled, not only Up.
        return true;
    }
}

package ir.mivinor.ostadyar.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import cat.ereza.customactivityoncrash.config.CaocConfig;

import ir.mivinor.ostadyar.R;
import ir.mivinor.ostadyar.models.University;
import ir.mivinor.ostadyar.others.Settings;

import java.util.List;

/**
 * StartUp
 * Description: It's a dummy activity, which routes to WelcomeActivity and CoursesActivity
 */

public class StartUpActivity extends AppCompatActivity
{
    //Override methods
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The crash screen is set up on every launch: details are hidden, a restart button is
        // shown, and a crash within 2000 ms of the previous one is not shown on it.
        try
        {
            //Call parent class
            super.onCreate(savedInstanceState);

            //Configure the crash activity
            CaocConfig.Builder
                    .create()
                    .backgroundMode(CaocConfig.BACKGROUND_MODE_SHOW_CUSTOM)
                    .enabled(true)
                    .showErrorDetails(false)
                    .showRestartButton(true)
                    .minTimeBetweenCrashesMs(2000)
                    .errorDrawable(R.drawable.error)
                    .apply();

            //Intent of the next activity
            Intent intent;

            //Get settings
            Settings settings = new Settings(this);

            //Get the settings
            boolean isFirstRun = settings.getIsFirstRun();

            //1. If app is being executed for the first time, send user to the Welcome activity
            if (isFirstRun)
            {
                // Only the saved first-run flag decides between the welcome screen and the course
                // list.
                intent = new Intent(this, WelcomeActivity.class);
            }

            //2. If app is not being executed for the first time, send user to the Courses activity
            else
            {
                // The first stored university is treated as the selected one, and its details are
                // copied into settings on every start.
                List<University> dbUnivs = University.listAll(University.class);

                if (dbUnivs != null && dbUnivs.size() > 0)
                {
                    //Get the selected university
                    University selectedUniversity = dbUnivs.get(0);

                    //Save it to settings
                    settings.setUnivId(selectedUniversity.getUnivId());
                    settings.setUnivName(selectedUniversity.getName());
                    settings.setUnivProfileName(selectedUniversity.getProfileName());
                    settings.setUnivImageUrl(selectedUniversity.getImageUrl());
                }

                else
                {
                    // After the first run, an empty university table is treated as an error and
                    // leads to the message screen.
                    throw new Exception();
                }

                intent = new Intent(this, CoursesActivity.class);
            }

            //Start activity
            startActivity(intent);

            //Finish the current activity
            finish();
        }

        catch (Exception exception)
        {
            //Intent of the error message activity
            Intent intent = new Intent(this, MessageActivity.class);
            // Only the major message and the icon are passed; the minor texts stay empty and no
            // version check runs.
            intent.putExtra("majorMessage", "\u0645\u062a\u0627\u0633\u0641\u0627\u0646\u0647 \u062f\u0631 \u0627\u062c\u0631\u0627\u06cc \u0627\u06cc\u0646 \u0646\u0631\u0645 \u0627\u0641\u0632\u0627\u0631 \u0645\u0634\u06a9\u0644\u06cc \u0628\u0647 \u0648\u062c\u0648\u062f \u0622\u0645\u062f\u0647 \u0627\u0633\u062a!");
            // MessageActivity shows an image only for the icon names "app_logo", "help" or
            // "error".
            intent.putExtra("iconName", getString(R.string.message_error_icon_name));

            //Start activity
            startActivity(intent);

            //Finish the current activity
            finish();
        }
    }
}

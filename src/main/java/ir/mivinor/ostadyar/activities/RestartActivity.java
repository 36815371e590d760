/*
 * Shows the text from the "message" extra and a restart button. A click shows the progress bar and
 * starts a SleepAsyncTask, which waits briefly and then relaunches the app. If setup fails, the
 * button is disabled and a toast is shown.
 */
package ir.mivinor.ostadyar.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import ir.mivinor.ostadyar.R;

/**
 * Restart
 */

public class RestartActivity extends AppCompatActivity
{
    //Fields
    private Button restartButton;


    //Override methods
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        try
        {
            //On create
            super.onCreate(savedInstanceState);

            //Set the content view
            setContentView(R.layout.activity_restart);

            //Initialize user controls
            restartButton = findViewById(R.id.button_message);
            // Final so the click listener can use it.
            final TextView messageTextView = findViewById(R.id.textview_message);
            final ProgressBar progressBar = findViewById(R.id.progressbar);

            //Set message
            messageTextView.setText(getIntent().getStringExtra("message"));

            //Set the restart button's click listener
            restartButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    try
                    {
                        progressBar.setVisibility(View.VISIBLE);

                        // The task holds this activity and later uses it to relaunch the app or to
                        // open StartUpActivity.
                        SleepAsyncTask sleepAsyncTask = new SleepAsyncTask(RestartActivity.this);
                        sleepAsyncTask.execute((Void) null);
                    }

                    catch (Exception exception)
                    {
                        Toast.makeText(RestartActivity.this, getString(R.string.error_message_failure_in_general), Toast.LENGTH_LONG).show();
                    }
                }
            });
        }

        catch (Exception exception)
        {
            // restartButton stays null if the failure came before it was found.
            if (restartButton != null)
            {
                restartButton.setEnabled(false);
            }

            Toast.makeText(this, getString(R.string.error_message_failure_in_activity_on_create), Toast.LENGTH_LONG).show();
        }
    }
}

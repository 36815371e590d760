/*
 * Waits about one second off the main thread, then on the main thread restarts the app from its
 * launcher entry. It uses the RestartActivity it was built with for the package lookup and for
 * starting activities. If there is no launch intent or the restart fails, it opens StartUpActivity
 * and finishes the restart screen instead.
 */
package ir.mivinor.ostadyar.activities;

import android.content.ComponentName;
import android.content.Intent;
import android.os.AsyncTask;

/**
 * SleepAsyncTask
 * Description: An async task, which sleep for a while
 */

class SleepAsyncTask extends AsyncTask<Void, Void, Boolean>
{
    //Fields
    private RestartActivity restartActivity = null;


    //Constructors
    SleepAsyncTask(RestartActivity restartActivity)
    {
        this.restartActivity = restartActivity;
    }


    //Override methods
    @Override
    protected Boolean doInBackground(Void... voids)
    {
        try
        {
            // An interruption only cuts the wait short; true is still returned, and onPostExecute
            // does not read it.
            Thread.sleep(1000);
        }

        catch (InterruptedException e)
        {
            e.printStackTrace();
        }

        return true;
    }

    @Override
    protected void onPostExecute(Boolean isSuccessful)
    {
        try
        {
            Intent intent = restartActivity.getPackageManager().getLaunchIntentForPackage(restartActivity.getPackageName());
            // With no launcher entry, throwing sends control to the StartUpActivity fallback.
            if (intent == null)
            {
                throw new Exception();
            }

            ComponentName componentName = intent.getComponent();
            // Builds an intent that clears the task and starts the launcher component as its new
            // root. exit(0) then ends the process, so the app starts fresh.
            Intent mainIntent = Intent.makeRestartActivityTask(componentName);
            restartActivity.startActivity(mainIntent);
            Runtime.getRuntime().exit(0);
        }

        catch (Exception exception)
        {
            Intent intent = new Intent(restartActivity, StartUpActivity.class);
            restartActivity.startActivity(intent);
            restartActivity.finish();
        }
    }

    @Override
    protected void onCancelled()
    {

    }
}

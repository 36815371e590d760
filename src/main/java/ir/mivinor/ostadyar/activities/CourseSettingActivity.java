/*
 * Shows a settings screen where the user picks the total number of sessions for one course, which
 * is identified by the "courseId" and "courseName" intent extras. onCreate lays the screen out
 * right to left and fills a spinner with seven Persian-formatted choices, 16 to 64 in steps of 8.
 * It preselects the course's stored total and only then attaches the selection listener. Each
 * later selection runs in a Sugar transaction that either saves the new total on the Course or
 * shows an error dialog that closes the screen. Failures in setup or saving disable the spinner
 * and show a toast.
 */
package ir.mivinor.ostadyar.activities;

import android.app.AlertDialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.orm.SugarTransactionHelper;

import ir.mivinor.ostadyar.R;
import ir.mivinor.ostadyar.models.Course;
import ir.mivinor.ostadyar.models.Session;
import ir.mivinor.ostadyar.others.Utility;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CourseSettingActivity extends AppCompatActivity {

    /**
     * Kept as a field so both catch blocks can disable it; it stays null if setup fails before the
     * lookup, which is why they check for null first.
     */
    private Spinner spinner;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_course_setting);
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);

            if (null != getSupportActionBar())
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            Configuration configuration = getResources().getConfiguration();
            configuration.locale = new Locale("fa");

            ViewCompat.setLayoutDirection(findViewById(R.id.appbar), ViewCompat.LAYOUT_DIRECTION_RTL);
            ViewCompat.setLayoutDirection(findViewById(R.id.linearlayout_spinner), ViewCompat.LAYOUT_DIRECTION_RTL);

            TextView textViewCourseName = (TextView) findViewById(R.id.textview_course_name);
            spinner = (Spinner) findViewById(R.id.spinner);

            // courseId is the key for every Course and Session query here, and it is final so the
            // listener can capture it.
            final String courseId = getIntent().getStringExtra("courseId");
            textViewCourseName.setText(String.format("%s", getIntent().getStringExtra("courseName")));

            List<String> spinnerListItems = new ArrayList<>();
            // Item i shows i * 8 + 16, so the labels are 16, 24, 32, 40, 48, 56 and 64, written in
            // Persian digits by the "fa" locale.
            for (int i = 0; i < 7; i++)
                spinnerListItems.add(String.format(new Locale("fa"), "%d", i * 8 + 16));
            ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<>(this, R.layout.spinner_item, spinnerListItems);
            spinnerArrayAdapter.setDropDownViewResource(R.layout.spinner_item);
            spinner.setAdapter(spinnerArrayAdapter);

            // get(0) assumes a matching course exists; an empty result throws and lands in the
            // outer catch, so the listener is never attached.
            int totalSessionsNumber = Course.find(Course.class, "course_id = ?", courseId).get(0).getTotalSessionsNumber();
            // Maps the stored total back to an item index. For example, 40 gives (40 - 16) / 8 =
            // 3, which is "40", and 30 gives 14 / 8 = 1, which rounds down to "24".
            if (totalSessionsNumber == 0)
                spinner.setSelection(0);
            else if (totalSessionsNumber > 64) {
                // A total above the largest choice empties the list and throws. The outer catch
                // then disables the spinner, and no listener is set.
                spinnerListItems.clear();
                spinner.setAdapter(spinnerArrayAdapter);
                throw new Exception();
            } else
                spinner.setSelection((totalSessionsNumber - 16) / 8);

            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(final AdapterView<?> adapterView, View view, final int position, long id) {
                    // The count check and the save run in a single transaction.
                    SugarTransactionHelper.doInTransaction(new SugarTransactionHelper.Callback() {
                        @Override
                        public void manipulateInTransaction() {
                            try {
                                // Integer.valueOf reads the Persian-digit label back, because it
                                // accepts any Unicode decimal digits.
                                int newSessionNumber = Integer.valueOf(adapterView.getItemAtPosition(position).toString());
                                // The total may not drop below the number of Session rows already
                                // stored for this course. For example, choosing 16 when 20
                                // sessions exist shows the error dialog instead of saving.
                                if (newSessionNumber < Session.count(Session.class, "course_id = ?", new String[]{courseId})) {
                                    final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(CourseSettingActivity.this);
                                    View alertView = getLayoutInflater().inflate(R.layout.dialog_error, null);
                                    ViewCompat.setLayoutDirection(alertView, ViewCompat.LAYOUT_DIRECTION_RTL);
                                    dialogBuilder.setView(alertView);
                                    final AlertDialog alertDialog = dialogBuilder.create();
                                    final TextView textViewErrorMessage = (TextView) alertView.findViewById(R.id.textview_error_message);
                                    Button buttonOk = (Button) alertView.findViewById(R.id.button_dialog_ok);
                                    textViewErrorMessage.setText(getString(R.string.error_message_course_settings));
                                    buttonOk.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            alertDialog.dismiss();
                                            // Pressing OK closes the dialog and also leaves the
                                            // screen without saving anything.
                                            CourseSettingActivity.super.onBackPressed();
                                        }
                                    });
                                    alertDialog.show();
                                } else {
                                    Course course = Course.find(Course.class, "course_id = ?", courseId).get(0);
                                    course.setTotalSessionsNumber(newSessionNumber);
                                    course.save();
                                }
                            } catch (Exception ex) {
                                // The toast is shown and the exception is rethrown out of the
                                // transaction callback.
                                if (null != spinner)
                                    spinner.setEnabled(false);
                                Toast.makeText(CourseSettingActivity.this, getString(R.string.error_message_failure_in_general), Toast.LENGTH_LONG).show();
                                throw ex;
                            }
                        }
                    });
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
        } catch (Exception ex) {
            // Any failure during setup, including the deliberate throw for totals above 64, ends
            // here with a disabled spinner and a setup-error toast.
            if (null != spinner)
                spinner.setEnabled(false);
            Toast.makeText(this, getString(R.string.error_message_failure_in_activity_on_create), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.only_help_toolbar_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow behaves like the back button.
        if (item.getItemId() == android.R.id.home)
            super.onBackPressed();
        else if (item.getItemId() == R.id.action_help) {
            ArrayList<String> helpMessages = new ArrayList<>();
            helpMessages.add(getString(R.string.help_message_course_setting_1));
            helpMessages.add(getString(R.string.help_message_course_setting_2));
            helpMessages.add(getString(R.string.help_message_course_setting_3));
            helpMessages.add(getString(R.string.help_message_course_setting_4));
            // The four help strings are passed in this order to the shared help dialog.
            Utility.showHelpDialog(helpMessages, this);
        }
        // Returns true for every item, so no menu selection is passed on to the superclass.
        return true;
    }
}

/*
 * Loads the attendance records of one session, shows them as a list of presence checkboxes the
 * user can edit, and writes back only the changed rows after the user confirms. onCreate reads the
 * session id and number from the intent. For each RollCall row of that session it looks up the
 * Student and builds one RollCallItem, adding it to the shared rollCallItems list that the adapter
 * is built from. The check-all listener and UpdateRollCalls both work on that same list.
 * Confirming runs UpdateRollCalls, an optional session date update and clearing of the synched
 * flag inside one Sugar transaction, then returns to the previous screen.
 */
package ir.mivinor.ostadyar.activities;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.mohamadamin.persianmaterialdatetimepicker.date.DatePickerDialog;
import com.orm.SugarTransactionHelper;

import ir.mivinor.ostadyar.R;
import ir.mivinor.ostadyar.adapters.RollCallItemsRecyclerViewAdapter;
import ir.mivinor.ostadyar.models.RollCall;
import ir.mivinor.ostadyar.models.Session;
import ir.mivinor.ostadyar.models.Student;
import ir.mivinor.ostadyar.others.Settings;
import ir.mivinor.ostadyar.others.Utility;
import ir.mivinor.ostadyar.viewmodels.RollCallItem;

import java.util.ArrayList;
import java.util.Locale;

public class EditRollCallActivity extends AppCompatActivity {

    /**
     * Kept as a field so every error handler can disable it, which blocks saving from this screen
     * after any failure.
     */
    private Button editRollCallButton;
    /**
     * One entry per roll call row of the session, in the order the query returned them; holds the
     * presence values the user edits until they are saved.
     */
    private ArrayList<RollCallItem> rollCallItems = new ArrayList<>();
    private RollCallItemsRecyclerViewAdapter rollCallItemsRecyclerViewAdapter;
    private Session session;
    private Settings settings;
    /**
     * Set only when the date picker delivers a date; the confirm handler writes the session date
     * only when this is true.
     */
    private boolean dateChanged = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        try {

            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_edit_rollcall);

            //Setup toolbar
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null)
                actionBar.setDisplayHomeAsUpEnabled(true);

            //Set persian numbers instead of english ones and support rtl mode
            Locale locale = new Locale("fa");
            getResources().getConfiguration().locale = locale;
            ViewCompat.setLayoutDirection(findViewById(R.id.toolbar), ViewCompat.LAYOUT_DIRECTION_RTL);
            ViewCompat.setLayoutDirection(findViewById(R.id.recyclerview_students), ViewCompat.LAYOUT_DIRECTION_RTL);

            //Get needed view objects
            RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerview_students);
            TextView sessionNumberTextView = (TextView) findViewById(R.id.textview_session_number);
            TextView sessionDateTextView = (TextView) findViewById(R.id.textview_session_date);
            ImageButton editDateButton = (ImageButton) findViewById(R.id.imagebutton_edit_date);
            CheckBox checkAllCheckBox = (CheckBox) findViewById(R.id.checkbox_check_all);
            editRollCallButton = (Button) findViewById(R.id.button_edit_roll_call);

            //Get needed parameters from intent
            long sessionId = getIntent().getLongExtra("sessionId", 1);
            int sessionNumber = getIntent().getIntExtra("sessionNumber", 1);

            //Set students roll call from database and set it to adapter
            settings = new Settings(this);
            session = Session.findById(Session.class, sessionId);
            sessionDateTextView.setText(session.getSessionDate());
            // The Persian locale makes %d render the session number in Persian digits.
            sessionNumberTextView.setText(String.format(new Locale("fa"), "جلسه: %d", sessionNumber));
            ArrayList<RollCall> rollCallsList = (ArrayList<RollCall>) RollCall.find(RollCall.class, "session_id = ?", String.valueOf(sessionId));
            for (int i = 0; i < rollCallsList.size(); i++) {
                // Each roll call row is joined to its student by student id, taking the first
                // match. The item combines the student's id, code, name and manual flag with the
                // stored presence.
                Student student = Student.find(Student.class, "student_id = ?", rollCallsList.get(i).getStudentId()).get(0);
                RollCallItem rollCallItem = new RollCallItem(student.getStudentId(), student.getCode(), student.getName(), rollCallsList.get(i).isPresent(), student.getManual());
                rollCallItems.add(rollCallItem);
            }
            // The adapter is built from rollCallItems, so the bulk changes below appear in the
            // list after notifyDataSetChanged.
            rollCallItemsRecyclerViewAdapter = new RollCallItemsRecyclerViewAdapter(rollCallItems);
            recyclerView.setAdapter(rollCallItemsRecyclerViewAdapter);
            recyclerView.setLayoutManager(new LinearLayoutManager(this));

            //Edit all attendance or absence of students at once
            checkAllCheckBox.setChecked(true);
            checkAllCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

                    try {
                        // Checking marks every item present and unchecking marks every item
                        // absent, overriding individual choices; notifyDataSetChanged then redraws
                        // all rows.
                        if (isChecked) {
                            for (int i = 0; i < rollCallItems.size(); i++)
                                rollCallItems.get(i).setPresent(true);
                        } else {
                            for (int i = 0; i < rollCallItems.size(); i++)
                                rollCallItems.get(i).setPresent(false);
                        }
                        rollCallItemsRecyclerViewAdapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        // Any failure disables the edit button, so nothing more can be saved from
                        // this screen, and shows a general error.
                        if (editRollCallButton != null)
                            editRollCallButton.setEnabled(false);
                        Toast.makeText(EditRollCallActivity.this,
                                getString(R.string.error_message_failure_in_general),
                                Toast.LENGTH_LONG).show();
                    }
                }
            });

            //Listener of edit button
            editRollCallButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    try {

                        // Saving goes through a confirmation dialog with a custom layout. Its OK
                        // and cancel buttons come from that layout rather than from the builder,
                        // so each handler must dismiss the dialog itself.
                        final AlertDialog.Builder builder = new AlertDialog.Builder(EditRollCallActivity.this);

                        // Get the layout inflater
                        LayoutInflater inflater = getLayoutInflater();
                        final View dialogView = inflater.inflate(R.layout.dialog_confirm, null);
                        builder.setView(dialogView);
                        ViewCompat.setLayoutDirection(dialogView, ViewCompat.LAYOUT_DIRECTION_RTL);

                        //Set appropriate message to dialog message text view
                        TextView dialogMessageTextView = (TextView) dialogView.findViewById(R.id.textview_confirm_message);
                        String dialogMessage = getString(R.string.dialog_message_edit_confirm);
                        dialogMessageTextView.setText(dialogMessage);

                        // Create the dialog
                        final AlertDialog alertDialog = builder.create();

                        //Set listener of its buttons
                        Button confirmButton = (Button) dialogView.findViewById(R.id.button_dialog_ok);
                        Button cancelButton = (Button) dialogView.findViewById(R.id.button_dialog_cancel);
                        confirmButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The roll call updates, the date update and the synched flag
                                // change all run inside one Sugar transaction.
                                SugarTransactionHelper.doInTransaction(new SugarTransactionHelper.Callback() {
                                    @Override
                                    public void manipulateInTransaction() {
                                        try {
                                            //Close the dialog
                                            alertDialog.dismiss();

                                            // The dialog is already dismissed at this point, so it
                                            // is closed whether or not the database work below
                                            // succeeds.
                                            UpdateRollCalls();

                                            // The new date is read back from the text view the
                                            // date picker wrote to, so the stored value keeps the
                                            // same year/month/day format.
                                            if (dateChanged) {
                                                String newDate = ((TextView) findViewById(R.id.textview_session_date)).getText().toString();
                                                session.setSessionDate(newDate);
                                                session.save();
                                            }

                                            // Clears the synched flag in Settings, recording that
                                            // local data has changed since it was last
                                            // synchronized.
                                            settings.setSynchedState(false);

                                            //Back to previous activity
                                            EditRollCallActivity.super.onBackPressed();
                                        } catch (Exception e) {
                                            if (editRollCallButton != null)
                                                editRollCallButton.setEnabled(false);
                                            Toast.makeText(EditRollCallActivity.this,
                                                    getString(R.string.error_message_failure_in_edit),
                                                    Toast.LENGTH_LONG
                                            ).show();
                                            // Rethrown so the exception leaves the transaction
                                            // callback instead of stopping here, after the button
                                            // is disabled and the user is told.
                                            throw e;
                                        }
                                    }
                                });
                            }
                        });
                        cancelButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                //Just close the dialog
                                alertDialog.dismiss();
                            }
                        });

                        //Show the dialog
                        alertDialog.show();
                    } catch (Exception e) {
                        // Covers failures while building or showing the dialog; nothing has been
                        // written to the database at that point.
                        if (editRollCallButton != null)
                            editRollCallButton.setEnabled(false);
                        Toast.makeText(EditRollCallActivity.this,
                                getString(R.string.error_message_failure_in_edit),
                                Toast.LENGTH_LONG).show();
                    }

                }
            });

            //Add listener and needed support for date picker
            editDateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    try {

                        // A new picker is created on each click. It is shown before its listener
                        // is attached; the listener is only called later, once the user picks a
                        // date.
                        DatePickerDialog datePickerDialog = new DatePickerDialog();
                        datePickerDialog.show(getFragmentManager(), "");
                        datePickerDialog.setOnDateSetListener(new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePickerDialog datePickerDialog, int year, int month, int day) {
                                ((TextView) findViewById(R.id.textview_session_date))
                                        .setText(String.format(new Locale("fa"), "%d/%02d/%02d", year, month + 1, day));
                                // Only this flag tells the confirm handler to save the date. The
                                // text above uses a one-based, zero-padded month, so month index 0
                                // and day 5 give year/01/05.
                                dateChanged = true;
                            }
                        });

                    } catch (Exception e) {
                        if (editRollCallButton != null)
                            editRollCallButton.setEnabled(false);
                        Toast.makeText(EditRollCallActivity.this,
                                getString(R.string.error_message_failure_in_general),
                                Toast.LENGTH_LONG).show();
                    }

                }
            });

        } catch (Exception e) {
            // Any setup failure, such as a roll call whose student id has no Student row (where
            // get(0) throws), leaves later listeners unattached. The button is disabled only if it
            // was found before the failure.
            if (editRollCallButton != null)
                editRollCallButton.setEnabled(false);
            Toast.makeText(EditRollCallActivity.this,
                    getString(R.string.error_message_failure_in_activity_on_create),
                    Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Writes the edited presence values back to the database. For each item it finds the roll call
     * row by student id and the current session id and takes the first match. A row is saved only
     * when its stored presence differs, so unchanged rows are not rewritten. It runs inside the
     * confirm handler's transaction and needs session to be loaded.
     */
    void UpdateRollCalls() {
        for (int i = 0; i < rollCallItems.size(); i++) {
            String studentId = rollCallItems.get(i).getStudentId();
            boolean present = rollCallItems.get(i).isPresent();
            RollCall rollCall = RollCall.find(RollCall.class, "student_id = ? and session_id = ?", studentId, String.valueOf(session.getId())).get(0);

            if (rollCall.isPresent() != present)
            {
                rollCall.setPresent(present);
                rollCall.save();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.only_help_toolbar_menu, menu);
        // Returning true makes the help-only menu appear.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up navigation returns to the previous screen, and help shows three help texts in order
        // through the shared help dialog. Every item is reported as handled.
        if (item.getItemId() == android.R.id.home)
            //Handle back button here
            EditRollCallActivity.super.onBackPressed();
        else if (item.getItemId() == R.id.action_help) {
            ArrayList<String> helpMessages = new ArrayList<>();
            helpMessages.add(getString(R.string.help_message_edit_rollcall_1));
            helpMessages.add(getString(R.string.help_message_edit_rollcall_2));
            helpMessages.add(getString(R.string.help_message_edit_rollcall_3));
            Utility.showHelpDialog(helpMessages, EditRollCallActivity.this);
        }
        return true;
    }

}

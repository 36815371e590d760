/*
 * Shows one student's roll calls in one course and lets them be edited and saved. onCreate takes
 * the student and course from the intent, joins roll_call with session to get that student's rows,
 * looks up each session's date, and builds the sorted studentRollCallItems list that the adapter
 * displays. Confirming an edit runs UpdateRollCalls inside a Sugar transaction. UpdateRollCalls
 * reads the same list object the adapter was given and writes back only the rows whose present
 * flag changed. After a save it marks the settings as not synched, which SyncPresenceActivity
 * reads, and then leaves the screen.
 */
package ir.mivinor.ostadyar.activities;

import android.app.AlertDialog;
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
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.orm.SugarTransactionHelper;

import ir.mivinor.ostadyar.R;
import ir.mivinor.ostadyar.adapters.StudentRollCallsRecyclerViewAdapter;
import ir.mivinor.ostadyar.models.RollCall;
import ir.mivinor.ostadyar.models.Session;
import ir.mivinor.ostadyar.others.Settings;
import ir.mivinor.ostadyar.others.Utility;
import ir.mivinor.ostadyar.viewmodels.StudentRollCallIItemComparator;
import ir.mivinor.ostadyar.viewmodels.StudentRollCallItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class StudentRollCallsActivity extends AppCompatActivity {

    /**
     * Built once in onCreate and passed to the adapter as the same object; UpdateRollCalls later
     * reads its items to decide what to save.
     */
    private ArrayList<StudentRollCallItem> studentRollCallItems;
    private Button editRollCallButton;
    /**
     * Set from the intent in onCreate; UpdateRollCalls needs it to find each roll call row.
     */
    private String studentId;
    /**
     * Settings holds the synched flag; a successful edit sets it to false.
     */
    private Settings settings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);

            setContentView(R.layout.activity_student_rollcalls);

            Toolbar toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
            }

            // Set the language, and right-to-left direction on the toolbar and the list

            Resources res = getResources();
            Configuration conf = res.getConfiguration();
            conf.locale = new Locale("fa");

            ViewCompat.setLayoutDirection(findViewById(R.id.toolbar), ViewCompat.LAYOUT_DIRECTION_RTL);
            ViewCompat.setLayoutDirection(findViewById(R.id.recyclerview_student_rollcalls), ViewCompat.LAYOUT_DIRECTION_RTL);

            TextView studentNameTextView = findViewById(R.id.textview_student_name);
            RecyclerView rollCallsRecyclerView = findViewById(R.id.recyclerview_student_rollcalls);
            editRollCallButton = findViewById(R.id.button_edit_roll_call);
            RelativeLayout messageRelativeLayout = findViewById(R.id.relativelayout_message);

            // Each getStringExtra gives null when the intent lacks that key.
            studentId = getIntent().getStringExtra("studentId");
            String studentName = getIntent().getStringExtra("studentName");
            String courseId = getIntent().getStringExtra("courseId");

            // Initialize settings who is responsible for setting reading and updating
            settings = new Settings(StudentRollCallsActivity.this);

            studentNameTextView.setText(studentName);

            // The join keeps only roll calls whose session matches courseId. Only the four columns
            // this screen reads are selected.
            String query = "select roll_call.id, roll_call.student_id, roll_call.session_id, roll_call.present from roll_call inner join " +
                    "session on roll_call.session_id = session.id  where course_id = ? and student_id = ?";
            // The arguments bind in order, so courseId fills the first ? and studentId fills the
            // second.
            List<RollCall> rollCalls = RollCall.findWithQuery(RollCall.class, query, courseId, studentId);

            studentRollCallItems = new ArrayList<>();

            for (int i = 0; i < rollCalls.size(); i++) {

                // Runs one lookup per roll call to get the session date. If it yields null,
                // getSessionDate throws and the outer catch shows the on-create error toast.
                Session session = Session.findById(Session.class, rollCalls.get(i).getSessionId());

                StudentRollCallItem studentRollCallItem = new StudentRollCallItem(
                        rollCalls.get(i).getSessionId(),
                        session.getSessionDate(),
                        rollCalls.get(i).isPresent()
                );

                studentRollCallItems.add(studentRollCallItem);
            }

            // With no roll calls, the list and the edit button are hidden and the message layout
            // is shown instead, so the edit button cannot be pressed on an empty list.
            if (studentRollCallItems.size() > 0) {

                // The item order, and so the row order on screen, comes from
                // StudentRollCallIItemComparator.
                Collections.sort(studentRollCallItems, new StudentRollCallIItemComparator());

                StudentRollCallsRecyclerViewAdapter adapter;
                adapter = new StudentRollCallsRecyclerViewAdapter(studentRollCallItems);
                rollCallsRecyclerView.setAdapter(adapter);
                rollCallsRecyclerView.setLayoutManager(new LinearLayoutManager(this));

                rollCallsRecyclerView.setVisibility(View.VISIBLE);
                editRollCallButton.setVisibility(View.VISIBLE);
                messageRelativeLayout.setVisibility(View.GONE);

            } else {

                rollCallsRecyclerView.setVisibility(View.GONE);
                editRollCallButton.setVisibility(View.GONE);
                messageRelativeLayout.setVisibility(View.VISIBLE);

            }

            // The listener is attached even when the list is empty; the button is just hidden in
            // that case.
            editRollCallButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(StudentRollCallsActivity.this);
                        // The layout is inflated with no parent, and the builder's setView
                        // supplies its container.
                        View dialogView = getLayoutInflater().inflate(R.layout.dialog_confirm, null);
                        dialogBuilder.setView(dialogView);
                        ViewCompat.setLayoutDirection(dialogView, ViewCompat.LAYOUT_DIRECTION_RTL);
                        TextView dialogMessageTextView = dialogView.findViewById(R.id.textview_confirm_message);
                        dialogMessageTextView.setText(getString(R.string.dialog_message_edit_confirm));
                        // The dialog is final so the OK and Cancel listeners below can capture it
                        // and dismiss it.
                        final AlertDialog alertDialog = dialogBuilder.create();
                        Button okButton = dialogView.findViewById(R.id.button_dialog_ok);
                        Button cancelButton = dialogView.findViewById(R.id.button_dialog_cancel);
                        okButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The dialog dismiss, the writes, the flag change and the back
                                // navigation all run inside this one transaction callback.
                                SugarTransactionHelper.doInTransaction(new SugarTransactionHelper.Callback() {
                                    @Override
                                    public void manipulateInTransaction() {
                                        try {
                                            alertDialog.dismiss();
                                            // This must run before the flag change and the back
                                            // navigation, because an exception here skips both and
                                            // goes to the catch.
                                            UpdateRollCalls();

                                            // Marks the local roll calls as changed since the last
                                            // sync, so SyncPresenceActivity shows its sync prompt
                                            // rather than its already-synched message.
                                            settings.setSynchedState(false);

                                            // Now go to previous activity
                                            StudentRollCallsActivity.super.onBackPressed();
                                        } catch (Exception e) {
                                            // The field is null only if findViewById found no
                                            // button, so the check avoids a second exception
                                            // inside the handler.
                                            if (editRollCallButton != null)
                                                editRollCallButton.setEnabled(false);

                                            Toast.makeText(
                                                    StudentRollCallsActivity.this,
                                                    getString(R.string.error_message_failure_in_edit),
                                                    Toast.LENGTH_LONG
                                            ).show();

                                            // The exception is rethrown after the toast so it
                                            // leaves manipulateInTransaction and reaches
                                            // doInTransaction instead of being swallowed.
                                            throw e;
                                        }
                                    }
                                });
                            }
                        });

                        cancelButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                alertDialog.dismiss();
                            }
                        });
                        alertDialog.show();
                    } catch (Exception e) {
                        // Failures while building or showing the dialog disable the edit button
                        // for the rest of this screen's life and show a toast.
                        if (editRollCallButton != null)
                            editRollCallButton.setEnabled(false);
                        Toast.makeText(
                                StudentRollCallsActivity.this,
                                getString(R.string.error_message_failure_in_edit),
                                Toast.LENGTH_LONG
                        ).show();
                    }
                }
            });

        } catch (Exception e) {
            // A failure anywhere in onCreate ends setup at that point. Views already wired stay as
            // they are, and the button is disabled if it was found.
            if (editRollCallButton != null)
                editRollCallButton.setEnabled(false);
            Toast.makeText(
                    StudentRollCallsActivity.this,
                    getString(R.string.error_message_failure_in_activity_on_create),
                    Toast.LENGTH_LONG
            ).show();
        }
    }

    /**
     * For each item, fetches the roll_call row for this student and the item's session, and saves
     * it only when the stored flag differs. For example, an item with present true against a
     * stored false gets setPresent(true) and save, while an item with equal flags causes no write.
     * If no row matches, get(0) throws and the caller's catch handles it.
     */
    void UpdateRollCalls() {

        for (int i = 0; i < studentRollCallItems.size(); i++) {

            long sessionId = studentRollCallItems.get(i).getSessionId();
            boolean isPresent = studentRollCallItems.get(i).isPresent();

            // The session id is passed as a String because the find arguments here are Strings.
            // When several rows match, only the first is updated.
            RollCall rollCall = RollCall.find(RollCall.class, "student_id = ? and session_id = ?", studentId, String.valueOf(sessionId)).get(0);

            if (rollCall.isPresent() != isPresent) {
                rollCall.setPresent(isPresent);
                rollCall.save();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.only_help_toolbar_menu, menu);
        // Returning true makes the inflated menu show on the action bar.
        return true;
    }

    /**
     * Returns true for every item, including ids not handled below, so each selection counts as
     * consumed.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.

        if (item.getItemId() == android.R.id.home) {

            // Home button pressed, go back to Parent Activity
            super.onBackPressed();

        } else if (item.getItemId() == R.id.action_help) {

            // Help icon was pressed, show tips to user about what he/she can do in this activity
            ArrayList<String> helpMessage = new ArrayList<>();
            helpMessage.add(getString(R.string.help_message_student_rollcall_1));
            helpMessage.add(getString(R.string.help_message_student_rollcall_2));
            // Shows the two roll call help strings, in order, in one dialog.
            Utility.showHelpDialog(helpMessage, StudentRollCallsActivity.this);
        }

        return true;
    }
}

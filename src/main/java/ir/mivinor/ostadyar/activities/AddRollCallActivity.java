/*
 * Builds an attendance screen for one course and saves it as a new session with one attendance
 * record per enrolled student. onCreate loads the course's enrollments, looks up each student and
 * fills rollCallItems in the same order, with every student marked present. The session number
 * shown is the count of the course's saved sessions plus one. The date text starts at today's
 * Persian date and can be replaced through a picker. Confirming the dialog runs
 * SaveNewSessionAndRollCalls inside a Sugar transaction; it reads the date back from the TextView
 * and pairs enrollments with items by index.
 */
package ir.mivinor.ostadyar.activities;

import android.app.AlertDialog;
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
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.mohamadamin.persianmaterialdatetimepicker.date.DatePickerDialog;
import com.mohamadamin.persianmaterialdatetimepicker.utils.PersianCalendar;
import com.orm.SugarTransactionHelper;

import ir.mivinor.ostadyar.R;
import ir.mivinor.ostadyar.adapters.RollCallItemsRecyclerViewAdapter;
import ir.mivinor.ostadyar.models.Enrollment;
import ir.mivinor.ostadyar.models.RollCall;
import ir.mivinor.ostadyar.models.Session;
import ir.mivinor.ostadyar.models.Student;
import ir.mivinor.ostadyar.others.Settings;
import ir.mivinor.ostadyar.others.Utility;
import ir.mivinor.ostadyar.viewmodels.RollCallItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class AddRollCallActivity extends AppCompatActivity {

    /**
     * Kept as a field so every catch block can disable it after a failure; it is still null if
     * onCreate fails before the view lookup assigns it, which is why each use checks for null
     * first.
     */
    private Button addRollCallButton;
    private Settings settings;

    private String courseId;
    /**
     * Parallel to rollCallItems: index i in both lists refers to the same student because both are
     * filled in one loop, and the save step relies on that pairing.
     */
    private ArrayList<Enrollment> enrollments;
    private ArrayList<RollCallItem> rollCallItems;
    private RollCallItemsRecyclerViewAdapter rollCallItemsRecyclerViewAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // All setup runs in one try, so any failure leaves the activity open with a toast and the
        // add button disabled instead of crashing.
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_add_rollcall);

            Toolbar toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);

            final ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
            }

            // The locale field is changed in place on the current configuration, and only the
            // toolbar is forced to right-to-left layout.
            Resources res = getResources();
            Configuration conf = res.getConfiguration();
            conf.locale = new Locale("fa");
            ViewCompat.setLayoutDirection(findViewById(R.id.toolbar), ViewCompat.LAYOUT_DIRECTION_RTL);

            RecyclerView studentsRecyclerView = findViewById(R.id.recyclerview_students);
            final TextView sessionNumberTextView = findViewById(R.id.textview_session_number);
            final TextView dateTextView = findViewById(R.id.textview_session_date);
            ImageButton editDateButton = findViewById(R.id.imagebutton_edit_date);
            final CheckBox checkAllCheckBox = findViewById(R.id.checkbox_check_all);
            addRollCallButton = findViewById(R.id.button_add_roll_call);

            Intent intent = getIntent();
            // courseId is the query argument both for loading enrollments and for counting
            // existing sessions.
            courseId = intent.getStringExtra("courseId");

            settings = new Settings(this);

            rollCallItems = new ArrayList<>();

            // Sugar's find returns a List; the raw cast to ArrayList is what lets it be kept in
            // the typed field.
            enrollments = (ArrayList) Enrollment.find(Enrollment.class, "course_id = ?", courseId);

            // Each enrollment's student is found by student_id and the first match is used; if no
            // student row exists, get(0) throws and the outer catch disables saving.
            for (int i = 0; i < enrollments.size(); i++) {
                List<Student> students = Student.find(Student.class, "student_id = ?",
                        enrollments.get(i).getStudentId());
                Student student = students.get(0);
                // Every item starts as present, which matches the check-all box starting checked.
                RollCallItem rollCallItem = new RollCallItem(student.getStudentId(),
                        student.getCode(),
                        student.getName(),
                        true, student.getManual());
                rollCallItems.add(rollCallItem);
            }

            rollCallItemsRecyclerViewAdapter = new RollCallItemsRecyclerViewAdapter(rollCallItems);
            studentsRecyclerView.setAdapter(rollCallItemsRecyclerViewAdapter);
            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
            studentsRecyclerView.setLayoutManager(layoutManager);

            // Example: with 3 sessions already saved for this course, the screen shows 4.
            long sessionNumber = getNextSessionNumber();
            sessionNumberTextView.setText(String.format(new Locale("fa"),
                    "\u062C\u0644\u0633\u0647: %d", sessionNumber));

            // The 12-hour pattern keeps the AM/PM marker so the text parses back to the same
            // wall-clock time; the English locale keeps the marker and digits parseable.
            final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-M-dd hh:mm:ss a", new Locale("en"));
            PersianCalendar persianCalendar = new PersianCalendar();
            String dateString = simpleDateFormat.format(persianCalendar.getTime());
            // The current time is formatted in the device zone and then parsed back as GMT, so the
            // instant given to the calendar is shifted by the device's offset before the Persian
            // day is read from it.
            simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
            Date date;
            date = simpleDateFormat.parse(dateString);
            persianCalendar.setTime(date);

            int day = persianCalendar.getPersianDay();
            int month = persianCalendar.getPersianMonth();
            int year = persianCalendar.getPersianYear();
            // The month index is shown plus one, as for a zero-based index; for example, month
            // index 6 and day 5 produce the text year/07/05.
            dateTextView.setText(String.format(new Locale("fa"), "%d/%02d/%02d", year, month + 1, day));

            //Set initial state of "check all" checkbox to true
            checkAllCheckBox.setChecked(true);

            // The listener is attached after setChecked(true), so that initial setting does not
            // run it; each later change overwrites the present flag of every item.
            checkAllCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    try {
                        if (isChecked) {
                            for (int i = 0; i < rollCallItems.size(); i++) {
                                rollCallItems.get(i).setPresent(true);
                            }
                        } else {
                            for (int i = 0; i < rollCallItems.size(); i++) {
                                rollCallItems.get(i).setPresent(false);
                            }
                        }
                        // Items are changed in place, so the adapter must be told to redraw every
                        // row.
                        rollCallItemsRecyclerViewAdapter.notifyDataSetChanged();
                    } catch (Exception ex) {
                        if (addRollCallButton != null)
                            addRollCallButton.setEnabled(false);
                        Toast.makeText(AddRollCallActivity.this,
                                getString(R.string.error_message_failure_in_general),
                                Toast.LENGTH_LONG).show();
                    }
                }
            });

            // A new confirmation dialog is built on every click, and nothing is written unless its
            // accept button is pressed.
            addRollCallButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        AlertDialog.Builder mBuilder = new AlertDialog.Builder(AddRollCallActivity.this);
                        // The view is inflated without a parent because the dialog becomes its
                        // container through setView.
                        View mView = getLayoutInflater().inflate(R.layout.dialog_confirm, null);
                        ViewCompat.setLayoutDirection(mView, ViewCompat.LAYOUT_DIRECTION_RTL);
                        mBuilder.setView(mView);
                        final AlertDialog alertDialog = mBuilder.create();

                        TextView textView = mView.findViewById(R.id.textview_confirm_message);
                        Button acceptButton = mView.findViewById(R.id.button_dialog_ok);
                        Button cancelButton = mView.findViewById(R.id.button_dialog_cancel);

                        textView.setText(getString(R.string.dialog_message_add_rollcall));

                        acceptButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The session row and all of its roll-call rows are written inside
                                // one transaction callback.
                                SugarTransactionHelper.doInTransaction(new SugarTransactionHelper.Callback() {
                                    @Override
                                    public void manipulateInTransaction() {
                                        try {
                                            // The dialog is dismissed before saving so it does not
                                            // stay open over the screen after it closes or after
                                            // the error toast appears.
                                            alertDialog.dismiss();
                                            // On success the Settings unsynced state is recorded
                                            // and the screen closes; on false the user stays here,
                                            // and nothing was written because the checks run
                                            // before any save.
                                            if (SaveNewSessionAndRollCalls()) {
                                                settings.setSynchedState(false);
                                                AddRollCallActivity.super.onBackPressed();
                                            } else {
                                                Toast.makeText(
                                                        AddRollCallActivity.this, getString(R.string.error_message_add_rollcall)
                                                        , Toast.LENGTH_LONG).show();
                                            }
                                        } catch (Exception ex) {
                                            if (addRollCallButton != null)
                                                addRollCallButton.setEnabled(false);
                                            Toast.makeText(AddRollCallActivity.this,
                                                    getString(R.string.error_message_failure_in_general),
                                                    Toast.LENGTH_LONG).show();
                                            // Rethrowing lets the failure leave the callback so
                                            // the transaction helper sees it; this compiles
                                            // without a throws clause because the try body can
                                            // only throw unchecked exceptions.
                                            throw ex;
                                        }
                                    }
                                });
                            }
                        });

                        cancelButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                alertDialog.dismiss();
                            }
                        });
                        alertDialog.show();
                    } catch (Exception ex) {
                        if (addRollCallButton != null)
                            addRollCallButton.setEnabled(false);
                        Toast.makeText(AddRollCallActivity.this,
                                getString(R.string.error_message_failure_in_general),
                                Toast.LENGTH_LONG).show();
                    }
                }
            });

            editDateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        DatePickerDialog datePickerDialog =
                                new DatePickerDialog();
                        // The listener is attached right after show and runs only when the user
                        // picks a date.
                        datePickerDialog.show(getFragmentManager(), "");
                        datePickerDialog.setOnDateSetListener(new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePickerDialog view, int persianYear, int persianMonth,
                                                  int persianDay) {
                                // A picked date only replaces the text; the save step reads
                                // whatever text is displayed at that moment.
                                dateTextView.setText(String.format(new Locale("fa"),
                                        "%d/%02d/%02d", persianYear, persianMonth + 1, persianDay));
                            }
                        });
                    } catch (Exception ex) {
                        if (addRollCallButton != null)
                            addRollCallButton.setEnabled(false);
                        Toast.makeText(AddRollCallActivity.this,
                                getString(R.string.error_message_failure_in_general),
                                Toast.LENGTH_LONG).show();
                    }
                }
            });
        } catch (Exception ex) {
            //if any exception occurs, disable addRollCallButton button.
            if (addRollCallButton != null)
                addRollCallButton.setEnabled(false);
            Toast.makeText(AddRollCallActivity.this,
                    getString(R.string.error_message_failure_in_activity_on_create),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Counts the course's existing Session rows and adds one, so a course with no sessions starts
     * at 1.
     */
    private long getNextSessionNumber() {
        return (Session.count(Session.class, "course_id = ?", new String[]{courseId}) + 1);
    }

    /**
     * Returns false without writing anything when the date text is empty or the two lists differ
     * in length; otherwise it saves one Session and then one RollCall per enrollment.
     */
    private boolean SaveNewSessionAndRollCalls() {
        TextView dateTextView = findViewById(R.id.textview_session_date);
        // The session date is stored exactly as displayed, including the formatting applied in
        // onCreate or by the picker.
        String sessionDate = dateTextView.getText().toString();

        if (sessionDate.equals(""))
            return false;
        if (enrollments.size() != rollCallItems.size())
            return false;

        // The Session is saved first so that session.getId() returns the new row id that each
        // RollCall references.
        Session session = new Session(courseId, sessionDate);
        session.save();

        for (int i = 0; i < enrollments.size(); i++) {
            // Each record ties the student id, the new session id, the item's present flag and the
            // enrollment id, taken from the same index in both lists.
            RollCall rollCall = new RollCall(enrollments.get(i).getStudentId(),
                    session.getId(), rollCallItems.get(i).isPresent(), enrollments.get(i).getId());
            rollCall.save();
        }

        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.only_help_toolbar_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every item, including ids not handled here, so the menu event is always
        // treated as consumed.
        if (item.getItemId() == android.R.id.home) {
            //Go to previous activity
            super.onBackPressed();
        } else if (item.getItemId() == R.id.action_help) {
            // The help texts are passed in this order to the shared help dialog.
            ArrayList<String> helpMessages = new ArrayList<>();
            helpMessages.add(this.getString(R.string.help_message_add_rollcall_1));
            helpMessages.add(this.getString(R.string.help_message_add_rollcall_2));
            helpMessages.add(this.getString(R.string.help_message_add_rollcall_3));
            helpMessages.add(this.getString(R.string.help_message_add_rollcall_4));

            Utility.showHelpDialog(helpMessages, this);
        }
        return true;
    }

}

/*
 * Shows the courses of the term and university stored in settings as a list, with a header that
 * names the university and term and shows the current teaching week, plus a navigation drawer that
 * opens the app's other screens. onCreate reads settings, fills courseItems from the database
 * through displayContent, numbers them with displayOrderLabels and builds the week label in
 * calculateWeekNumber. The list is shared in place with the adapter, so grouping, the comment
 * refresh in onResume and mode changes edit courseItems and then call notifyDataSetChanged.
 * Grouping mode and time-display mode are flags kept in Settings; the toolbar menu switches them
 * on and the back button clears them one at a time. When Settings allows it, the database is
 * copied to a backup folder at creation and on pause.
 */
package ir.mivinor.ostadyar.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mohamadamin.persianmaterialdatetimepicker.utils.PersianCalendar;
import com.orm.SugarTransactionHelper;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import ir.mivinor.ostadyar.R;
import ir.mivinor.ostadyar.adapters.CoursesRecyclerViewAdapter;
import ir.mivinor.ostadyar.models.Course;
import ir.mivinor.ostadyar.models.CourseGroup;
import ir.mivinor.ostadyar.models.Term;
import ir.mivinor.ostadyar.others.BackupRestore;
import ir.mivinor.ostadyar.others.Settings;
import ir.mivinor.ostadyar.others.Utility;
import ir.mivinor.ostadyar.viewmodels.CourseItem;
import ir.mivinor.ostadyar.viewmodels.CourseItemComparator;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Acts as its own drawer listener through onNavigationItemSelected.
 */
public class CoursesActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener{
    /**
     * Persistent preferences wrapper; besides term and university identity it holds the grouping
     * and display-time flags that onBackPressed and onOptionsItemSelected read and flip.
     */
    private Settings settings;
    /**
     * Term code as stored in settings; it is parsed with Integer.valueOf for the header and the
     * calendar dialog title, so it must be a decimal number.
     */
    private String currentTerm;
    private String univId;
    private String univName;
    /**
     * Filled from Utility.getAppVersionCode right before each database backup and passed to
     * BackupRestore.saveDb.
     */
    private int appVersion;
    private TextView universityTextView;
    private TextView termTextView;
    private TextView termNumberTextView;
    private Button groupingButton;
    private RecyclerView coursesRecyclerView;
    private RelativeLayout messageRelativeLayout;
    /**
     * The same list instance is handed to the adapter; code here adds to it, sorts it and edits
     * its items in place, then notifies the adapter instead of building a new list.
     */
    private List<CourseItem> courseItems;
    /**
     * Stays null when the term has no courses, which is why every notifyDataSetChanged call
     * elsewhere is null-checked.
     */
    private CoursesRecyclerViewAdapter coursesRecyclerViewAdapter;
    private DrawerLayout drawer;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // All setup sits inside one try, so a failure in any step (a non-numeric term code or a
        // missing Term row, for example) skips every later step and only shows the two toasts at
        // the end.
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_courses);
            final Toolbar toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
            }

            Configuration configuration = getResources().getConfiguration();
            Locale locale = new Locale("fa");
            configuration.locale = locale;
            View mainView = findViewById(R.id.drawer_layout);
            // The drawer layout is forced right-to-left whatever the device direction is.
            ViewCompat.setLayoutDirection(mainView, ViewCompat.LAYOUT_DIRECTION_RTL);
            universityTextView = findViewById(R.id.textview_university);
            termTextView = findViewById(R.id.textview_term);
            ImageView univCalendarImageView = findViewById(R.id.imageview_educational_calendar);
            termNumberTextView = findViewById(R.id.textview_term_number);
            coursesRecyclerView = findViewById(R.id.recyclerview_courses);
            messageRelativeLayout = findViewById(R.id.relativelayout_message);
            groupingButton = findViewById(R.id.button_grouping);

            settings = new Settings(CoursesActivity.this);
            // Both modes are cleared on each creation so the list always opens in plain mode,
            // whatever was saved before.
            settings.setGroupingState(false);
            settings.setDisplayTimeState(false);
            currentTerm = settings.getCurrentTerm();
            univId = settings.getUnivId();
            univName = settings.getUnivName();
            String univProfileName = settings.getUnivProfileName();
            String univImageUrl = settings.getUnivImageUrl();

            drawer = findViewById(R.id.drawer_layout);
            NavigationView navigationView = findViewById(R.id.navigation_darwer);
            ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar,
                    R.string.navigation_drawer_open, R.string.navigation_drawer_close);
            drawer.addDrawerListener(toggle);
            toggle.syncState();
            navigationView.setNavigationItemSelectedListener(this);

            // A null tint list keeps the menu icons' own colors.
            navigationView.setItemIconTintList(null);
            View headerView = navigationView.getHeaderView(0);
            TextView univProfileNameTextView = headerView.findViewById(R.id.textview_profilename);
            univProfileNameTextView.setText(univProfileName);
            CircleImageView univProfileImageView = headerView.findViewById(R.id.imageview_univ_profile);
            // The image path from settings is appended to the server base URL; if loading fails,
            // Picasso shows the user drawable instead.
            Picasso.get().load(getString(R.string.url_server) + univImageUrl)
                    .error(R.drawable.user)
                    .into(univProfileImageView);

            // Must exist before displayContent, which appends to it, and before onResume, which
            // iterates it.
            courseItems = new ArrayList<>();
            displayContent();
            // Runs after displayContent and can throw, for example when no Term row matches; that
            // lands in the outer catch and skips the snackbar, click listeners and backup below.
            calculateWeekNumber();

            // Runtime permissions exist only from API 23, so on older versions no warning is
            // shown; the snackbar appears only when auto-backup is enabled but writing to external
            // storage is not granted.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !isWritePermissionAllowed() && settings.getAutoBackupEnabled()) {
                Snackbar snackbar = Snackbar.make(drawer,
                        R.string.error_message_failure_in_auto_backup_due_to_permissions, Snackbar.LENGTH_LONG);
                View snackView = snackbar.getView();
                ViewCompat.setLayoutDirection(snackView, ViewCompat.LAYOUT_DIRECTION_RTL);
                snackbar.show();
            }

            // Errors while building the calendar dialog become a toast instead of escaping the
            // click handler.
            univCalendarImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    try {
                        showEduCalendar();
                    }
                    catch (Exception e) {
                        Toast.makeText(CoursesActivity.this,
                                getString(R.string.error_message_failure_in_general), Toast.LENGTH_LONG).show();
                    }
                }
            });

            // The grouping button is visible only in grouping mode, which the toolbar menu turns
            // on.
            groupingButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Group ids are written to several Course rows, so the whole grouping runs
                    // inside one Sugar transaction.
                    SugarTransactionHelper.doInTransaction(new SugarTransactionHelper.Callback() {
                        @Override
                        public void manipulateInTransaction() {

                            try {
                                groupCourses();
                            }
                            catch (Exception e) {
                                Toast.makeText(CoursesActivity.this,
                                        getString(R.string.error_message_failure_in_general), Toast.LENGTH_LONG).show();
                                // Rethrown after the toast so the transaction helper sees the
                                // failure instead of returning normally as if the writes
                                // succeeded.
                                throw e;
                            }
                        }
                    });
                }
            });

            try {
                if (settings.isAutoBackupAllowed()) {
                    // Save main DB file to the corresponding folder
                    appVersion = Utility.getAppVersionCode();
                    // The last-backup day is set to today before saving and set back to the old
                    // value if saveDb reports failure, so the stored day moves forward only on a
                    // successful save.
                    int previousBackupDay = settings.getAutoBackupLastDay();
                    settings.setNowAsAutoBackupLastDay();
                    String backupFolder = getString(R.string.aut_backup_folder_name);
                    if (!BackupRestore.saveDb(CoursesActivity.this, backupFolder, appVersion)) {
                        settings.setAutoBackupLastDay(previousBackupDay);
                        // Thrown only to reach the catch just below, which shows the
                        // backup-failure snackbar; the outer onCreate catch is not involved.
                        throw new Exception();
                    }
                }
            } catch (Exception e) {
                Snackbar snackbar = Snackbar.make(drawer, R.string.error_message_auto_backup_malfunction, Snackbar.LENGTH_LONG);
                View snackView = snackbar.getView();
                ViewCompat.setLayoutDirection(snackView, ViewCompat.LAYOUT_DIRECTION_RTL);
                snackbar.show();
            }

        } catch (Exception e) {
            // The first toast shows the raw exception message, the second the generic
            // creation-failure text.
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            Toast.makeText(this,
                    getString(R.string.error_message_failure_in_activity_on_create), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Checks the external-storage write permission, used here only to warn that auto-backup cannot
     * run.
     */
    private boolean isWritePermissionAllowed() {
        return (ContextCompat.checkSelfPermission(CoursesActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Copies each Course row that matches both the current term code and the university into a
     * CourseItem, then shows either the list or the empty-state message. The adapter is created
     * only when at least one item exists.
     */
    private void displayContent() {
        universityTextView.setText(univName);
        Locale locale = new Locale("fa");
        // Passing an Integer lets the fa locale format the term number; a non-numeric term code
        // throws NumberFormatException here.
        String termNumberString = String.format(locale, "ترم %d", Integer.valueOf(currentTerm));
        termTextView.setText(termNumberString);
        List<Course> courses = Course.find(Course.class, "term_code=? and univ_id=?", currentTerm, univId);
        for (int i = 0; i < courses.size(); i++) {
            CourseItem item = new CourseItem(courses.get(i).getCourseId(), courses.get(i).getName(),
                    courses.get(i).getMajorName(), courses.get(i).getTime(), courses.get(i).getGroupId(), courses.get(i).getComment());
            courseItems.add(item);
        }

        // displayOrderLabels reads element 0, so it is called only when the list is non-empty.
        if (courseItems.size() > 0) {
            coursesRecyclerViewAdapter = new CoursesRecyclerViewAdapter(courseItems, currentTerm, univName);
            coursesRecyclerView.setAdapter(coursesRecyclerViewAdapter);
            LinearLayoutManager layoutmanager = new LinearLayoutManager(CoursesActivity.this);
            coursesRecyclerView.setLayoutManager(layoutmanager);

            coursesRecyclerView.setVisibility(View.VISIBLE);
            messageRelativeLayout.setVisibility(View.GONE);
            displayOrderLabels();
        }
        else {
            // With no courses the adapter is never created and stays null.
            coursesRecyclerView.setVisibility(View.GONE);
            messageRelativeLayout.setVisibility(View.VISIBLE);

        }
    }

    /**
     * Joins the checked courses that are not yet in a group into a new CourseGroup. At least two
     * such items are required; otherwise only a toast is shown and nothing is written.
     */
    private void groupCourses() {
        int counter = 0;
        for (int i = 0; i < courseItems.size(); i++) {
            // Group id 0 marks an ungrouped course; checked items that already have a group are
            // left out of both the count and the update loop.
            if (courseItems.get(i).getGroupId() == 0L && courseItems.get(i).getCheckBoxChecked())
                counter++;
        }

        if (counter < 2) {
            Toast.makeText(CoursesActivity.this,
                    getString(R.string.error_message_failure_in_course_grouping), Toast.LENGTH_SHORT).show();
        }
        else {
            // Saved first so it has a database id to assign to each selected course.
            CourseGroup courseGroup = new CourseGroup();
            courseGroup.save();
            for (int i = 0; i < courseItems.size(); i++) {
                CourseItem courseItem = courseItems.get(i);
                if (courseItem.getGroupId() == 0L && courseItem.getCheckBoxChecked()) {
                    // Only the first Course row with this course id is updated; if none matches,
                    // the item is skipped and keeps group 0.
                    List<Course> courses = Course.find(Course.class, "course_id = ?", courseItem.getCourseId());
                    if (courses.size() > 0) {
                        Course course = courses.get(0);
                        course.setGroupId(courseGroup.getId());
                        course.save();
                        // The in-memory item gets the same id so the re-sort in displayOrderLabels
                        // sees the new group without reloading from the database.
                        courseItem.setGroupId(courseGroup.getId());
                    }
                }
            }

            // Order numbers are recomputed before grouping mode ends and the list is refreshed.
            displayOrderLabels();
            settings.setGroupingState(false);
            groupingButton.setVisibility(View.GONE);
            coursesRecyclerViewAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Sorts courseItems with CourseItemComparator and assigns display numbers. The first item gets
     * 1; an ungrouped item, or one whose group differs from the previous item's, gets the next
     * number; an item with the same nonzero group as the item right before it reuses that number.
     * Example: group ids 0,5,5,0,7 become 1,2,2,3,4. Requires a non-empty list.
     */
    private void displayOrderLabels() {
        Collections.sort(courseItems, new CourseItemComparator());
        int orderId = 1;
        courseItems.get(0).setOrderId(orderId);
        long currentGroupId = courseItems.get(0).getGroupId();
        int currentOrderId = courseItems.get(0).getOrderId();
        for (int i = 1; i < courseItems.size(); i++) {
            CourseItem courseItem = courseItems.get(i);
            // The check for 0 comes first so two adjacent ungrouped items, both with group id 0,
            // do not share a number.
            if (courseItem.getGroupId() == 0L || courseItem.getGroupId() != currentGroupId) {
                orderId++;
                courseItem.setOrderId(orderId);
            }
            else {
                courseItem.setOrderId(currentOrderId);
            }

            currentGroupId = courseItem.getGroupId();
            currentOrderId = courseItem.getOrderId();
        }
    }

    /**
     * Builds a dialog listing the current term's dates from the first Term row for this term code
     * and university. If no row exists, the dialog is created but never shown.
     */
    private void showEduCalendar() {

        AlertDialog.Builder alert = new AlertDialog.Builder(CoursesActivity.this);
        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_edu_calendar, null);
        ViewCompat.setLayoutDirection(view, ViewCompat.LAYOUT_DIRECTION_RTL);
        alert.setView(view);
        final AlertDialog alertDialog = alert.create();

        List<Term> univTerms = Term.find(Term.class, "code = ? and univ_id=?", currentTerm, univId);
        if (univTerms.size() > 0) {
            Term univTerm = univTerms.get(0);
            Locale locale = new Locale("fa");
            // Each resource template is filled with one value; every date goes through
            // formatInternalNumbers before it is inserted.
            String titleText = String.format(locale, getString(R.string.edu_calendar_title), Integer.valueOf(currentTerm));
            String dateText = String.format(locale, getString(R.string.edu_calendar_enrollment_date),
                    Utility.formatInternalNumbers(univTerm.getEnrollmentDate()));
            ((TextView) view.findViewById(R.id.textview_title)).setText(titleText);
            ((TextView) view.findViewById(R.id.textview_enrollment_date)).setText(dateText);

            dateText = String.format(locale, getString(R.string.edu_calendar_start_date),
                    Utility.formatInternalNumbers(univTerm.getStartDate()));
            ((TextView) view.findViewById(R.id.textview_start_date)).setText(dateText);

            dateText = String.format(locale, getString(R.string.edu_calendar_add_drop_date),
                    Utility.formatInternalNumbers(univTerm.getAddDropDate()));
            ((TextView) view.findViewById(R.id.textview_add_drop_date)).setText(dateText);

            dateText = String.format(locale, getString(R.string.edu_calendar_drop_date),
                    Utility.formatInternalNumbers(univTerm.getDropDate()));
            ((TextView) view.findViewById(R.id.textview_drop_date)).setText(dateText);

            dateText = String.format(locale, getString(R.string.edu_calendar_initial_enrollment_date),
                    Utility.formatInternalNumbers(univTerm.getInitialEnrollmentDate()));
            ((TextView) view.findViewById(R.id.textview_initial_enrollment_date)).setText(dateText);

            dateText = String.format(locale, getString(R.string.edu_calendar_end_date),
                    Utility.formatInternalNumbers(univTerm.getEndDate()));
            ((TextView) view.findViewById(R.id.textview_end_date)).setText(dateText);

            dateText = String.format(locale, getString(R.string.edu_calendar_exams_date),
                    Utility.formatInternalNumbers(univTerm.getExamsDate()));
            ((TextView) view.findViewById(R.id.textview_exams_date)).setText(dateText);

            // The OK button listener is attached after show and only dismisses the dialog.
            alertDialog.show();

            Button okButton = view.findViewById(R.id.button_dialog_ok);
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    alertDialog.dismiss();
                }
            });
        }
    }

    /**
     * Works out the teaching-week label for today from the current term's start date and shows it
     * in termNumberTextView. It compares today with the start day through the calendar's YEAR and
     * DAY_OF_YEAR fields, then adjusts for deleted weeks and, once the Persian year has changed,
     * for numberOfWeeksInNowrooz and a holiday span.
     */
    private void calculateWeekNumber() throws Exception {
        PersianCalendar persianCalendar = new PersianCalendar();
        // Today's time is formatted in the device zone and the same text is then parsed as GMT, so
        // the Date set back on the calendar carries the local wall-clock reading as a GMT instant.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-dd hh:mm:ss a", new Locale("en"));
        String stringDate = sdf.format(persianCalendar.getTime());
        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
        Date date = sdf.parse(stringDate);
        persianCalendar.setTime(date);

        // The Persian fields are read before the calendar is moved to the term start below; they
        // drive the year-change and holiday checks.
        int nowPersianYearInt = persianCalendar.getPersianYear();
        int nowPersianMonthInt = persianCalendar.getPersianMonth();
        int nowPersianDayInt = persianCalendar.getPersianDay();
        int nowYearInt = persianCalendar.get(Calendar.YEAR);
        int nowDayOfYearInt = persianCalendar.get(Calendar.DAY_OF_YEAR);

        // get(0) throws IndexOutOfBoundsException if no Term row matches; this method does not
        // catch it.
        Term currentTerm = Term.find(Term.class, "code = ? and univ_id = ?", settings.getCurrentTerm(),
                settings.getUnivId()).get(0);
        int startDateDayInt = currentTerm.getStartDateDay();
        // The stored month is 1-based, while setPersianDate takes a 0-based month; the holiday
        // check on month 0 relies on the same 0-based numbering.
        int startDateMonthInt = currentTerm.getStartDateMonth() - 1;
        int startDateYearInt = currentTerm.getStartDateYear();
        int numberOfWeeksInNowrooz = currentTerm.getNumberOfWeeksInNowrooz();
        int numberOfDeletedWeeks = currentTerm.getNumberOfDeletedWeeks();

        // From here on the calendar holds the term's first day, not today.
        persianCalendar.setPersianDate(startDateYearInt, startDateMonthInt, startDateDayInt);
        int firstDayYearInt = persianCalendar.get(Calendar.YEAR);
        int firstDayDayOfYearInt = persianCalendar.get(Calendar.DAY_OF_YEAR);
        int daysCountInYearInt;
        // Leap status is taken for the start year because the cross-year sum below counts the days
        // left in that year.
        if (persianCalendar.isLeapYear(firstDayYearInt))
            daysCountInYearInt = 366;
        else
            daysCountInYearInt = 365;

        int weekNumber;
        int dayNumber;
        // Days elapsed since the term's first day, negative if the term hasn't started yet
        if (nowYearInt == firstDayYearInt) {
            dayNumber = nowDayOfYearInt - firstDayDayOfYearInt;
        }
        else {
            if (nowYearInt > firstDayYearInt) {
                // Example: in a 365-day start year, a start on day 350 with today on day 10 of the
                // next year gives 15 + 10 = 25 days. Only one year boundary is handled.
                dayNumber = (daysCountInYearInt - firstDayDayOfYearInt) + nowDayOfYearInt;
            }
            else {
                // A today that falls in a year before the start year is treated as before the
                // term.
                dayNumber = -1;
            }
        }

        String weekNumberString = "";
        if (dayNumber < 0) {
            weekNumberString = getString(R.string.message_term_before_start);
        }
        else {
            // Days 0 to 6 are week 1; for example, 25 days gives week 4.
            weekNumber = (dayNumber / 7) + 1;
            // Deleted weeks are subtracted only once the week number exceeds their count: week 4
            // with 1 deleted week becomes 3, while week 1 with 2 deleted weeks stays 1.
            if (weekNumber > numberOfDeletedWeeks)
                weekNumber -= numberOfDeletedWeeks;

            if (nowPersianYearInt == startDateYearInt) {
                // Weeks up to 18 get a label with an even or odd tag; later weeks show the
                // term-ended message.
                if (weekNumber <= 18) {
                    String evenOddString;
                    if (weekNumber % 2 == 0) {
                        evenOddString = getString(R.string.even);
                    }
                    else {
                        evenOddString = getString(R.string.odd);
                    }
                    String weekString = "هفته شماره %d (%s)";
                    weekNumberString = String.format(new Locale("fa"), weekString, weekNumber, evenOddString);
                }
                else {
                    weekNumberString = getString(R.string.message_term_ended);
                }
            }
            else {
                // If today's Persian year is before the start year, the label stays empty.
                if (nowPersianYearInt > startDateYearInt) {
                    // Persian month 0 is the first month, so its first 13 days show the holiday
                    // message instead of a week number.
                    if (nowPersianMonthInt == 0 && nowPersianDayInt <= 13) {
                        weekNumberString = getString(R.string.holiday);
                    }
                    else {
                        // After the year change, the weeks counted in numberOfWeeksInNowrooz are
                        // also removed before the 18-week limit and the parity are checked.
                        weekNumber -= numberOfWeeksInNowrooz;
                        if (weekNumber <= 18) {
                            String evenOddString;
                            if (weekNumber % 2 == 0) {
                                evenOddString = getString(R.string.even);
                            } else {
                                evenOddString = getString(R.string.odd);
                            }
                            String weekString = "هفته شماره %d (%s)";
                            weekNumberString = String.format(new Locale("fa"), weekString, weekNumber, evenOddString);
                        } else {
                            weekNumberString = getString(R.string.message_term_ended);
                        }
                    }
                }
            }
        }

        termNumberTextView.setText(weekNumberString);
    }

    /**
     * Each back press undoes one thing, in this order: close an open drawer, leave grouping mode
     * and hide its button, turn off time display, and only then finish the activity.
     */
    @Override
    public void onBackPressed() {
        try {
            if (drawer.isDrawerOpen(GravityCompat.START)) {
                drawer.closeDrawer(GravityCompat.START);
            } else {
                if (settings.getGroupingState()) {
                    settings.setGroupingState(false);
                    groupingButton.setVisibility(View.GONE);
                    if (coursesRecyclerViewAdapter != null)
                        coursesRecyclerViewAdapter.notifyDataSetChanged();
                }
                else {
                    if (settings.getDisplayTimeState()) {
                        settings.setDisplayTimeState(false);
                        if (coursesRecyclerViewAdapter != null)
                            coursesRecyclerViewAdapter.notifyDataSetChanged();
                    }
                    else {
                        finish();
                    }
                }
            }
        }
        catch (Exception e) {
            Toast.makeText(CoursesActivity.this,
                    getString(R.string.error_message_failure_in_general), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The same backup step as in onCreate, but a failure is only logged; the last-backup day is
     * still restored so it reflects only successful saves.
     */
    @Override
    protected void onPause() {
        try {
            if (settings.isAutoBackupAllowed()) {
                // Save main DB file to the corresponding folder
                appVersion = Utility.getAppVersionCode();
                int previousBackupDay = settings.getAutoBackupLastDay();
                settings.setNowAsAutoBackupLastDay();
                String backupFolder = getString(R.string.aut_backup_folder_name);
                if (!BackupRestore.saveDb(CoursesActivity.this, backupFolder, appVersion)) {
                    settings.setAutoBackupLastDay(previousBackupDay);
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        // super.onPause runs after the backup attempt, even when the backup throws.
        super.onPause();
    }

    @Override
    protected void onResume() {

        try {

            //Refresh course items' comment if needed
            for (int i = 0; i < courseItems.size(); i++) {
                List<Course> courses = Course.find(Course.class, "course_id=?", courseItems.get(i).getCourseId());
                if (!courses.isEmpty())
                    courseItems.get(i).setComment(courses.get(0).getComment());
            }
            if (coursesRecyclerViewAdapter != null)
                coursesRecyclerViewAdapter.notifyDataSetChanged();

        } catch (Exception e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            Toast.makeText(this,
                    getString(R.string.error_message_failure_in_activity_on_create), Toast.LENGTH_LONG).show();
        }

        super.onResume();
    }

    /**
     * Opens the screen for the chosen drawer item and closes the drawer. Terms of use only shows a
     * help dialog and returns early; any id that matches none of the branches falls through to the
     * about screen. Always returns true, also after a failure.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {

        try {
            int id = item.getItemId();
            Intent intent;

            if (id == R.id.action_backup) {
                intent = new Intent(this, BackupActivity.class);
            }
            else if (id == R.id.action_poll) {
                intent = new Intent(this, PollActivity.class);
            }
            else if (id == R.id.action_get_new_term) {
                intent = new Intent(this, AddNewTermActivity.class);
            }
            else if (id == R.id.action_update_term) {
                intent = new Intent(this, UpdateTermActivity.class);
            }
            else if (id == R.id.action_sync_presence) {
                intent = new Intent(this, SyncPresenceActivity.class);
            }
            else if (id == R.id.action_other_terms) {
                intent = new Intent(this, TermsActivity.class);
            }
            else if (id == R.id.action_help) {
                String majorMessage = getString(R.string.message_software_help_1);
                intent = new Intent(this, MessageActivity.class);
                intent.putExtra("majorMessage", majorMessage);
                intent.putExtra("minorMessage1", getString(R.string.message_software_help_2));
                String iconName = getString(R.string.message_software_help_icon_name);
                intent.putExtra("iconName", iconName);
            }
            else if (id == R.id.action_terms_of_use) {
                ArrayList<String> message = new ArrayList<>();
                message.add(getString(R.string.help_message_main_terms_of_use_1));
                message.add(getString(R.string.help_message_main_terms_of_use_2));
                String title = "شرایط استفاده از نرم افزار";
                Utility.showHelpDialog(message, CoursesActivity.this, title);
                drawer.closeDrawer(GravityCompat.START);
                return true;
            }
            else {
                // The about text joins the app name with the version name passed through
                // formatInternalNumbers; only this screen sets updateMessage to true.
                String majorMessage = String.format(new Locale("fa"), "%s، نسخه %s",
                        getString(R.string.app_name), Utility.formatInternalNumbers(Utility.getAppVersionName()));
                intent = new Intent(this, MessageActivity.class);
                intent.putExtra("updateMessage", true);
                intent.putExtra("majorMessage", majorMessage);
                intent.putExtra("minorMessage1", getString(R.string.message_about_1));
                intent.putExtra("minorMessage2", getString(R.string.message_about_2));
                intent.putExtra("minorMessage3", getString(R.string.message_about_3));
                intent.putExtra("minorMessage4", getString(R.string.message_about_4));
                intent.putExtra("minorMessage5", getString(R.string.message_about_5));
                String iconName = getString(R.string.message_about_icon_name);
                intent.putExtra("iconName", iconName);
            }

            startActivity(intent);
            drawer.closeDrawer(GravityCompat.START);
        }
        catch (Exception e) {
            Toast.makeText(CoursesActivity.this,
                    getString(R.string.error_message_failure_in_general), Toast.LENGTH_LONG).show();
        }

        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.courses_activity_toolbar_menu, menu);
        return true;
    }

    /**
     * Group courses turns grouping mode on and shows the grouping button, display time toggles its
     * flag, and help shows texts that depend on grouping mode. The adapter, when it exists, is
     * refreshed after each mode change. Always returns true.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            if (item.getItemId() == R.id.action_group_courses) {
                settings.setGroupingState(true);
                groupingButton.setVisibility(View.VISIBLE);
                if (coursesRecyclerViewAdapter != null)
                    coursesRecyclerViewAdapter.notifyDataSetChanged();
            }
            else {
                if (item.getItemId() == R.id.action_display_time) {
                    settings.setDisplayTimeState(!settings.getDisplayTimeState());
                    if (coursesRecyclerViewAdapter != null)
                        coursesRecyclerViewAdapter.notifyDataSetChanged();
                }
                else {
                    if (item.getItemId() == R.id.action_help) {
                        ArrayList<String> message = new ArrayList<>();
                        // In grouping mode four grouping help texts are shown; otherwise six
                        // general ones, one of which goes through formatInternalNumbers.
                        if (settings.getGroupingState()) {
                            message.add(getString(R.string.help_message_courses_1));
                            message.add(getString(R.string.help_message_courses_2));
                            message.add(getString(R.string.help_message_courses_3));
                            message.add(getString(R.string.help_message_courses_4));
                        }
                        else {
                            message.add(getString(R.string.help_message_courses_5));
                            message.add(getString(R.string.help_message_courses_6));
                            message.add(getString(R.string.help_message_courses_9));
                            message.add(Utility.formatInternalNumbers(getString(R.string.help_message_courses_10)));
                            message.add(getString(R.string.help_message_courses_7));
                            message.add(getString(R.string.help_message_courses_8));
                        }

                        Utility.showHelpDialog(message, CoursesActivity.this);

                    }
                }
            }
        }
        catch (Exception e) {
            Toast.makeText(CoursesActivity.this,
                    getString(R.string.error_message_failure_in_general), Toast.LENGTH_LONG).show();
        }

        return true;
    }
}

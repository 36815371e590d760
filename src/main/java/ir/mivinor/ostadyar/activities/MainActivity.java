/*
 * Shows one course, chosen by the "courseId" extra, as a right-to-left screen with a drawer, a
 * toolbar menu and a bottom navigation bar that switches between a roll-call fragment and a score
 * fragment. The string field selectedBottomNavigationMenu ("rollcall" or "task") is the shared
 * state. The bottom-bar listener sets it, and the floating button, the toolbar menu, the help text
 * and onResume all branch on it. Sort order and view style are kept in Settings and passed on to
 * whichever fragment is current. Every handler catches its own exceptions and shows a toast
 * instead of letting them escape.
 */
package ir.mivinor.ostadyar.activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.orm.SugarTransactionHelper;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import ir.mivinor.ostadyar.R;
import ir.mivinor.ostadyar.fragments.RollCallStatesFragment;
import ir.mivinor.ostadyar.fragments.ScoreStatesFragment;
import ir.mivinor.ostadyar.models.Course;
import ir.mivinor.ostadyar.models.Enrollment;
import ir.mivinor.ostadyar.models.RollCall;
import ir.mivinor.ostadyar.models.Score;
import ir.mivinor.ostadyar.models.Session;
import ir.mivinor.ostadyar.models.Student;
import ir.mivinor.ostadyar.others.Settings;
import ir.mivinor.ostadyar.others.Utility;
import ir.mivinor.ostadyar.viewmodels.StudentState;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Main activity of a course.
 * It displays the roll call states fragment or the score states fragment
 * in the fragment container depending on the selected bottom navigation item.
 */
public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    /**
     * Fragment now shown in the container. A new instance is created on every bottom-bar
     * selection, and the field stays null until the first selection runs the listener. The sort
     * and change-view handlers call into it.
     */
    private Fragment fragment;
    private ImageButton sortImageButton;
    /**
     * Value of the "courseId" intent extra, used as the key in every course, session and
     * enrollment query and passed on to each launched activity.
     */
    private String courseId;
    private String courseName;
    /**
     * Cached copy of the stored roll-call view style ("percent" or "circular"). The change-view
     * menu item flips it and writes it back to Settings.
     */
    private String viewName;
    private DrawerLayout drawer;
    /**
     * Either "rollcall" or "task". Picks the fab action, the visible menu items, the target of the
     * edit item and the help messages.
     */
    private String selectedBottomNavigationMenu;
    private Settings settings;
    private BottomNavigationView bottomNavigationView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_main);
            Toolbar toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);
            // Sets Persian as the configuration locale, and the next line forces right-to-left
            // layout on the drawer root so the UI matches.
            getResources().getConfiguration().locale = new Locale("fa");
            ViewCompat.setLayoutDirection(findViewById(R.id.drawer_layout), ViewCompat.LAYOUT_DIRECTION_RTL);
            settings = new Settings(this);
            courseId = getIntent().getStringExtra("courseId");
            courseName = getIntent().getStringExtra("courseName");
            viewName = settings.getViewName();
            String univProfileName = settings.getUnivProfileName();
            String univImageUrl = settings.getUnivImageUrl();
            // The roll-call tab is the default on first launch. onResume later selects the tab
            // that matches this value.
            selectedBottomNavigationMenu = "rollcall";

            drawer = findViewById(R.id.drawer_layout);
            NavigationView navigationView = findViewById(R.id.navigation_darwer);
            // The toggle links the toolbar's hamburger icon to the drawer. syncState makes the
            // icon match the drawer's current open or closed state.
            ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open
                    , R.string.navigation_drawer_close);
            drawer.addDrawerListener(toggle);
            toggle.syncState();

            navigationView.setNavigationItemSelectedListener(this);
            // A null tint list keeps the drawer item icons in their own colours instead of the
            // default tint.
            navigationView.setItemIconTintList(null);

            View navigationHeaderView = navigationView.getHeaderView(0);
            TextView profileNameTextView = navigationHeaderView.findViewById(R.id.textview_profilename);
            profileNameTextView.setText(String.format("%s", univProfileName));
            CircleImageView imageView = navigationHeaderView.findViewById(R.id.imageview_univ_profile);
            // The image URL from Settings is appended to the server base URL. If loading fails,
            // the bundled user drawable is shown instead.
            Picasso.get().load(getString(R.string.url_server) + univImageUrl).error(R.drawable.user).into(imageView);

            bottomNavigationView = findViewById(R.id.bottom_navigation);
            final TextView textViewCourseTitle = findViewById(R.id.textview_course_title);
            final TextView textViewTotalScore = findViewById(R.id.textview_total_score);
            sortImageButton = findViewById(R.id.imagebutton_sort);
            final FloatingActionButton fab = findViewById(R.id.fab);
            final FragmentManager fragmentManager = getSupportFragmentManager();

            textViewCourseTitle.setText(Utility.formatInternalNumbers(courseName));
            // get(0) throws when no course row has this id. The outer catch then shows the
            // on-create error toast and skips the rest of the setup.
            List<Course> courseList = Course.find(Course.class, "course_id = ?", courseId);
            final Course course = courseList.get(0);
            // Formatted with the Persian locale to two decimals, so a total of 20 shows as "20.00"
            // in Persian digits. It starts hidden because the roll-call tab shows the course title
            // instead.
            textViewTotalScore.setText(String.format(new Locale("fa"), "نمره کل:  %.2f", course.getTotalTaskScores()));
            textViewTotalScore.setVisibility(View.GONE);
            textViewCourseTitle.setVisibility(View.VISIBLE);

            // This runs before the listener below is attached, so it creates no fragment. The
            // first fragment is placed when onResume selects the tab again with the listener in
            // place.
            bottomNavigationView.setSelectedItemId(R.id.action_rollcalls);
            // Icon colour follows the stored sort order: white for normal, green for asc, red for
            // desc. Any other value leaves the layout's default icon.
            if (settings.getSortOrder().equals("normal"))
                sortImageButton.setImageResource(R.drawable.sort_white);
            else if (settings.getSortOrder().equals("asc"))
                sortImageButton.setImageResource(R.drawable.sort_green);
            else if (settings.getSortOrder().equals("desc"))
                sortImageButton.setImageResource(R.drawable.sort_red);

            // Swaps the fragment for the chosen tab and toggles between the total-score and
            // course-title headers. invalidateOptionsMenu makes onCreateOptionsMenu run again,
            // which shows the item set for the new tab. Any item other than the activities item is
            // treated as roll calls.
            bottomNavigationView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
                @Override
                public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                    try {
                        if (item.getItemId() == R.id.action_activities) {
                            fragment = ScoreStatesFragment.newInstance(courseId);
                            if (getSupportActionBar() != null)
                                getSupportActionBar().setTitle(R.string.bottom_nav_menu_activities);
                            selectedBottomNavigationMenu = "task";
                            textViewTotalScore.setVisibility(View.VISIBLE);
                            textViewCourseTitle.setVisibility(View.GONE);
                            invalidateOptionsMenu();
                        } else {
                            fragment = RollCallStatesFragment.newInstance(courseId);
                            if (getSupportActionBar() != null)
                                getSupportActionBar().setTitle(R.string.bottom_nav_menu_rollcall);
                            selectedBottomNavigationMenu = "rollcall";
                            textViewTotalScore.setVisibility(View.GONE);
                            textViewCourseTitle.setVisibility(View.VISIBLE);
                            invalidateOptionsMenu();
                        }
                        // The replace is committed right away with no back-stack entry, so Back
                        // leaves the activity instead of returning to the previous tab.
                        fragmentManager.beginTransaction().replace(R.id.flContainer, fragment).commit();
                    } catch (Exception ex) {
                        Toast.makeText(MainActivity.this, getString(R.string.error_message_failure_in_activity_on_create), Toast.LENGTH_LONG).show();
                    }
                    // Returning true, even after an error, keeps the tapped item shown as
                    // selected.
                    return true;
                }
            });

            // On the roll-call tab the fab checks session limits before opening
            // AddRollCallActivity. On the task tab it opens TasksActivity.
            fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        if (selectedBottomNavigationMenu.equals("rollcall")) {
                            List<Course> courseList = Course.find(Course.class, "course_id = ?", courseId);
                            final Course course = courseList.get(0);
                            int totalSessionsNumber = course.getTotalSessionsNumber();
                            // Sessions are counted fresh from the database on each tap, so
                            // sessions added in other screens are included.
                            long sessionsCount = Session.count(Session.class, "course_id = ?", new String[]{courseId});
                            // 64 is a hard cap that is checked first. With a planned total of 80
                            // and 64 existing sessions, only the limit message appears and no
                            // dialog is shown.
                            if (sessionsCount >= 64)
                                Toast.makeText(MainActivity.this, getString(R.string.message_max_number_of_sessions_exceeded),
                                        Toast.LENGTH_LONG).show();
                            else if (sessionsCount >= totalSessionsNumber) {
                                // All planned sessions are used; offer to add eight more
                                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(MainActivity.this);
                                // Example: with 16 planned sessions and 16 recorded, this dialog
                                // appears. Confirming raises the planned total to 24.
                                View dialogView = getLayoutInflater().inflate(R.layout.dialog_confirm, null);
                                TextView confirmMessage = dialogView.findViewById(R.id.textview_confirm_message);
                                confirmMessage.setText(getString(R.string.dialog_message_increase_number_of_sessions_confirmed));
                                ViewCompat.setLayoutDirection(dialogView, ViewCompat.LAYOUT_DIRECTION_RTL);
                                dialogBuilder.setView(dialogView);
                                final AlertDialog alertDialog = dialogBuilder.create();
                                alertDialog.show();
                                Button buttonOk = dialogView.findViewById(R.id.button_dialog_ok);
                                buttonOk.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        SugarTransactionHelper.doInTransaction(new SugarTransactionHelper.Callback() {
                                            @Override
                                            public void manipulateInTransaction() {
                                                try {
                                                    // The dialog closes before the save, so it is gone
                                                    // even if the save then fails.
                                                    alertDialog.dismiss();
                                                    course.setTotalSessionsNumber(totalSessionsNumber + 8);
                                                    course.save();
                                                    // Calls the fragment's onResume directly so it
                                                    // rebuilds its view from the new session total
                                                    // without a real lifecycle change.
                                                    fragment.onResume();
                                                    Toast.makeText(MainActivity.this, getString(R.string.message_number_of_sessions_increased_by_eight),
                                                            Toast.LENGTH_LONG).show();
                                                } catch (Exception ex) {
                                                    // After a failure the fab is disabled for the rest
                                                    // of this activity instance. Rethrowing passes the
                                                    // error on to the transaction helper instead of
                                                    // finishing the callback normally.
                                                    fab.setEnabled(false);
                                                    Toast.makeText(MainActivity.this, getString(R.string.error_message_failure_in_general), Toast.LENGTH_LONG).show();
                                                    throw ex;
                                                }
                                            }
                                        });
                                    }
                                });
                                Button buttonCancel = dialogView.findViewById(R.id.button_dialog_cancel);
                                buttonCancel.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        alertDialog.dismiss();
                                    }
                                });
                            } else {
                                Intent intent = new Intent(MainActivity.this, AddRollCallActivity.class);
                                intent.putExtra("courseId", courseId);
                                startActivity(intent);
                            }
                        } else if (selectedBottomNavigationMenu.equals("task")) {
                            Intent intent = new Intent(MainActivity.this, TasksActivity.class);
                            intent.putExtra("courseId", courseId);
                            intent.putExtra("courseName", courseName);
                            startActivity(intent);
                        }
                    } catch (Exception ex) {
                        Toast.makeText(MainActivity.this, getString(R.string.error_message_failure_in_general), Toast.LENGTH_LONG).show();
                    }
                }
            });

            // Each tap moves the sort order one step, normal to desc to asc and back to normal.
            // The new value is saved to Settings, the icon colour is updated, and the current
            // fragment is asked to re-sort.
            sortImageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        if (settings.getSortOrder().equals("normal")) {
                            settings.setSortOrder("desc");
                            sortImageButton.setImageResource(R.drawable.sort_red);
                        } else if (settings.getSortOrder().equals("desc")) {
                            settings.setSortOrder("asc");
                            sortImageButton.setImageResource(R.drawable.sort_green);
                        } else if (settings.getSortOrder().equals("asc")) {
                            settings.setSortOrder("normal");
                            sortImageButton.setImageResource(R.drawable.sort_white);
                        }
                        // The fragment is re-sorted even if the stored order had an unknown value
                        // and was not changed. Nothing is re-sorted while fragment is still null,
                        // since instanceof is false for null.
                        if (fragment instanceof RollCallStatesFragment)
                            ((RollCallStatesFragment) fragment).SortRollcallStates();
                        else if (fragment instanceof ScoreStatesFragment)
                            ((ScoreStatesFragment) fragment).SortScoreStates();
                    } catch (Exception ex) {
                        Toast.makeText(MainActivity.this, getString(R.string.error_message_failure_in_general), Toast.LENGTH_LONG).show();
                    }
                }
            });
        } catch (Exception ex) {
            Toast.makeText(MainActivity.this, getString(R.string.error_message_failure_in_activity_on_create), Toast.LENGTH_LONG).show();
        }
    }

    /* If the student at the given position was added manually, asks for
     * confirmation and then deletes the student together with its enrollment,
     * roll calls and scores, removes it from the list and refreshes the adapter. */
    public void deleteManualStudents(final List<? extends StudentState> studentStates, int position, final RecyclerView.Adapter adapter) {
        try {
            final StudentState studentState = studentStates.get(position);
            // The position must be a valid index in studentStates. An out-of-range index throws
            // and is reported through the outer catch toast.
            if (studentState.getManual()) {
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(MainActivity.this);
                View dialogView = getLayoutInflater().inflate(R.layout.dialog_confirm, null);
                TextView confirmMessage = dialogView.findViewById(R.id.textview_confirm_message);
                confirmMessage.setText(getString(R.string.dialog_message_manual_student_delete_confirm));
                ViewCompat.setLayoutDirection(dialogView, ViewCompat.LAYOUT_DIRECTION_RTL);
                dialogBuilder.setView(dialogView);
                final AlertDialog alertDialog = dialogBuilder.create();
                alertDialog.show();
                Button buttonOk = dialogView.findViewById(R.id.button_dialog_ok);
                buttonOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        SugarTransactionHelper.doInTransaction(new SugarTransactionHelper.Callback() {
                            @Override
                            public void manipulateInTransaction() {
                                try {
                                    List<Student> studentList = Student.find(Student.class, "student_id = ?", studentState.getStudentId());
                                    Student student = studentList.get(0);
                                    // Finds the enrollment of this student in the current course
                                    // only. Rows tying the student to other courses are not
                                    // touched here.
                                    List<Enrollment> enrollmentList = Enrollment.find(Enrollment.class, "student_id = ? and course_id = ?", studentState.getStudentId(), courseId);
                                    Enrollment enrollment = enrollmentList.get(0);
                                    // Raw SQL deletes remove every roll call and score of the
                                    // enrollment in one statement each. The enrollment's row id is
                                    // passed as a string bind argument.
                                    RollCall.executeQuery("delete from roll_call where enrollment_id = ?", String.valueOf(enrollment.getId()));
                                    Score.executeQuery("delete from score where enrollment_id = ?", String.valueOf(enrollment.getId()));
                                    enrollment.delete();
                                    student.delete();
                                    // Removed by object, not by index, so the removal works even
                                    // if the list changed between the long press and the
                                    // confirmation.
                                    studentStates.remove(studentState);
                                    adapter.notifyDataSetChanged();
                                    alertDialog.dismiss();
                                } catch (Exception ex) {
                                    Toast.makeText(MainActivity.this, getString(R.string.error_message_failure_in_general), Toast.LENGTH_LONG).show();
                                    // Rethrown after the toast so the transaction helper sees the
                                    // failure. The dialog stays open because the dismiss below the
                                    // deletes was never reached.
                                    throw ex;
                                }
                            }
                        });
                    }
                });
                Button buttonCancel = dialogView.findViewById(R.id.button_dialog_cancel);
                buttonCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alertDialog.dismiss();
                    }
                });
            }
        } catch (Exception ex) {
            Toast.makeText(MainActivity.this, getString(R.string.error_message_failure_in_general), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onBackPressed() {
        try {
            // Back first closes an open drawer and only leaves the activity when the drawer is
            // already closed.
            DrawerLayout drawer = findViewById(R.id.drawer_layout);
            if (drawer.isDrawerOpen(GravityCompat.START))
                drawer.closeDrawer(GravityCompat.START);
            else
                super.onBackPressed();
        } catch (Exception ex) {
            Toast.makeText(MainActivity.this, getString(R.string.error_message_failure_in_general), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Runs after onCreate and again when the user returns from a launched screen. It refreshes
     * everything those screens may have changed.
     */
    @Override
    protected void onResume() {
        try {
            super.onResume();
            // Selecting the item with the listener attached runs it, so each resume puts a newly
            // created fragment for the current tab into the container.
            if(selectedBottomNavigationMenu.equals("rollcall"))
                bottomNavigationView.setSelectedItemId(R.id.action_rollcalls);
            else if(selectedBottomNavigationMenu.equals("task"))
                bottomNavigationView.setSelectedItemId(R.id.action_activities);
             // Repeats the icon mapping from onCreate, so a sort order changed elsewhere and
             // stored in Settings is shown.
             if (settings.getSortOrder().equals("normal"))
                sortImageButton.setImageResource(R.drawable.sort_white);
            else if (settings.getSortOrder().equals("asc"))
                sortImageButton.setImageResource(R.drawable.sort_green);
            else if (settings.getSortOrder().equals("desc"))
                sortImageButton.setImageResource(R.drawable.sort_red);
             TextView textViewTotalScore = findViewById(R.id.textview_total_score);
            // The course is read again so the total-score header shows the current value from the
            // database.
            List<Course> courseList = Course.find(Course.class, "course_id = ?", courseId);
            Course course = courseList.get(0);
            textViewTotalScore.setText(String.format(new Locale("fa"), "نمره کل:  %.2f", course.getTotalTaskScores()));
        } catch (Exception ex) {
            Toast.makeText(MainActivity.this, getString(R.string.error_message_failure_in_activity_on_create), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Runs at first creation and after each invalidateOptionsMenu from a tab change. The edit item
     * is shown on both tabs. Change-view and add-roll-call appear only on the roll-call tab, and
     * add-task only on the task tab.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            getMenuInflater().inflate(R.menu.main_activity_toolbar_menu, menu);
              MenuItem menuEditRollCal = menu.findItem(R.id.action_edit_rollcall);
            MenuItem menuChangeView = menu.findItem(R.id.action_change_view);
            MenuItem menuAddRollCal = menu.findItem(R.id.action_add_rollcall);
            MenuItem menuAddTasks = menu.findItem(R.id.action_add_task); 
             if (selectedBottomNavigationMenu.equals("rollcall")) {
                 menuEditRollCal.setVisible(true);
                menuChangeView.setVisible(true);
                menuAddRollCal.setVisible(true);
                menuAddTasks.setVisible(false);
            } else {
                menuEditRollCal.setVisible(true);
                menuChangeView.setVisible(false);
                menuAddRollCal.setVisible(false);
                menuAddTasks.setVisible(true);
            } 
        } catch (Exception ex) {
            Toast.makeText(MainActivity.this, getString(R.string.error_message_failure_in_activity_on_create), Toast.LENGTH_LONG).show();
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            // The same edit item opens the sessions editor on the roll-call tab and the tasks
            // screen on the task tab.
            if (item.getItemId() == R.id.action_edit_rollcall) {
                if (selectedBottomNavigationMenu.equals("rollcall")) {
                    Intent intent = new Intent(this, SessionsActivity.class);
                    intent.putExtra("courseId", courseId);
                    intent.putExtra("courseName", courseName);
                    startActivity(intent);
                } else if (selectedBottomNavigationMenu.equals("task")) {
                    Intent intent = new Intent(this, TasksActivity.class);
                    intent.putExtra("courseId", courseId);
                    intent.putExtra("courseName", courseName);
                    startActivity(intent);
                }
            } else if (item.getItemId() == R.id.action_add_rollcall) {
                if (selectedBottomNavigationMenu.equals("rollcall")) {
                    Intent intent = new Intent(this, AddRollCallActivity.class);
                    intent.putExtra("courseId", courseId);
                    startActivity(intent);
                }
            } else if (item.getItemId() == R.id.action_add_task) {
                if (selectedBottomNavigationMenu.equals("task")) {
                    Intent intent = new Intent(this, TasksActivity.class);
                    intent.putExtra("courseId", courseId);
                    intent.putExtra("courseName", courseName);
                    startActivity(intent);
                }
            } else if (item.getItemId() == R.id.action_change_view) {
                // Switches between the percent and circular roll-call displays, then saves the
                // choice to Settings and to viewName. A stored value other than these two does
                // nothing. The cast is safe here because the roll-call tab always holds a
                // RollCallStatesFragment.
                if (selectedBottomNavigationMenu.equals("rollcall")) {
                    if (viewName.equals("percent")) {
                        ((RollCallStatesFragment) fragment).displayRollcallStates("circular");
                        settings.setViewName("circular");
                        viewName = "circular";
                    } else if (viewName.equals("circular")) {
                        ((RollCallStatesFragment) fragment).displayRollcallStates("percent");
                        settings.setViewName("percent");
                        viewName = "percent";
                    }
                }
            } else if (item.getItemId() == R.id.action_set_number_of_sessions) {
                Intent intent = new Intent(this, CourseSettingActivity.class);
                intent.putExtra("courseId", courseId);
                intent.putExtra("courseName", courseName);
                startActivity(intent);
            } else if (item.getItemId() == R.id.action_add_course_comment) {
                Intent intent = new Intent(this, AddCourseCommentActivity.class);
                intent.putExtra("courseId", courseId);
                intent.putExtra("courseName", courseName);
                startActivity(intent);
            } else if (item.getItemId() == R.id.action_add_student) {
                Intent intent = new Intent(this, AddStudentActivity.class);
                intent.putExtra("courseId", courseId);
                startActivity(intent);
            } else if (item.getItemId() == R.id.action_help) {
                // Builds the help pages for the current tab: nine for roll calls and seven for
                // tasks. Utility.showHelpDialog then shows them.
                ArrayList<String> helpMessages = new ArrayList<>();
                if (selectedBottomNavigationMenu.equals("rollcall")) {
                    helpMessages.add(getString(R.string.help_message_main_activity_rollcalls_1));
                    helpMessages.add(getString(R.string.help_message_main_activity_rollcalls_2));
                    helpMessages.add(getString(R.string.help_message_main_activity_rollcalls_3));
                    helpMessages.add(getString(R.string.help_message_main_activity_rollcalls_4));
                    helpMessages.add(getString(R.string.help_message_main_activity_rollcalls_5));
                    helpMessages.add(getString(R.string.help_message_main_activity_rollcalls_6));
                    helpMessages.add(getString(R.string.help_message_main_activity_rollcalls_7));
                    helpMessages.add(getString(R.string.help_message_main_activity_rollcalls_8));
                    helpMessages.add(getString(R.string.help_message_main_activity_rollcalls_9));
                } else if (selectedBottomNavigationMenu.equals("task")) {
                    helpMessages.add(getString(R.string.help_message_main_activity_tasks_1));
                    helpMessages.add(getString(R.string.help_message_main_activity_tasks_2));
                    helpMessages.add(getString(R.string.help_message_main_activity_tasks_3));
                    helpMessages.add(getString(R.string.help_message_main_activity_tasks_4));
                    helpMessages.add(getString(R.string.help_message_main_activity_tasks_5));
                    helpMessages.add(getString(R.string.help_message_main_activity_tasks_6));
                    helpMessages.add(getString(R.string.help_message_main_activity_tasks_7));
                }
                Utility.showHelpDialog(helpMessages, this);
            }
        } catch (Exception ex) {
            Toast.makeText(MainActivity.this, getString(R.string.error_message_failure_in_general), Toast.LENGTH_LONG).show();
        }
        return true;
    }

    /**
     * Handles drawer items. Most branches only build an intent, and the single startActivity after
     * the chain launches it. Any id not matched, which includes the about entry, falls to the
     * final else and shows an app-name-and-version message.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        try {
        	Intent intent;
        	if (item.getItemId() == R.id.action_backup) {
                 intent = new Intent(this, BackupActivity.class);
            } else if (item.getItemId() == R.id.action_poll) {
                intent = new Intent(this, PollActivity.class);
            }else if (item.getItemId() == R.id.action_other_terms) {
                 intent = new Intent(this, TermsActivity.class);
            } else if (item.getItemId() == R.id.action_get_new_term) {
                 intent = new Intent(this, AddNewTermActivity.class);
            } else if (item.getItemId() == R.id.action_update_term) {
                 intent = new Intent(this, UpdateTermActivity.class);
            } else if (item.getItemId() == R.id.action_sync_presence) {
                 intent = new Intent(this, SyncPresenceActivity.class);
            } else if (item.getItemId() == R.id.action_help) {
                intent = new Intent(this, MessageActivity.class);
                intent.putExtra("majorMessage", getString(R.string.message_software_help_1));
                intent.putExtra("minorMessage1", getString(R.string.message_software_help_2));
                intent.putExtra("iconName", getString(R.string.message_software_help_icon_name));
            } else if (item.getItemId() == R.id.action_terms_of_use) {
                ArrayList<String> helpMessages = new ArrayList<>();
                helpMessages.add(getString(R.string.help_message_main_terms_of_use_1));
                helpMessages.add(getString(R.string.help_message_main_terms_of_use_2));
                Utility.showHelpDialog(helpMessages, this, "شرایط استفاده از نرم افزار");
                 drawer.closeDrawer(GravityCompat.START);
                return true;
            } else {
                // The version name from Utility is converted to Persian digits by
                // formatInternalNumbers and shown after the app name.
                String majorMessage = String.format(new Locale("fa"), "%s، نسخه %s", getString(R.string.app_name),
                        Utility.formatInternalNumbers(Utility.getAppVersionName()));
                 intent = new Intent(MainActivity.this, MessageActivity.class);
                // The "updateMessage" flag and up to five minor-message extras are read by
                // MessageActivity. The help branch above sets only one minor message.
                intent.putExtra("updateMessage", true);
                intent.putExtra("majorMessage", majorMessage);
                intent.putExtra("minorMessage1", getString(R.string.message_about_1));
                intent.putExtra("minorMessage2", getString(R.string.message_about_2));
                intent.putExtra("minorMessage3", getString(R.string.message_about_3));
                intent.putExtra("minorMessage4", getString(R.string.message_about_4));
                intent.putExtra("minorMessage5", getString(R.string.message_about_5));
                intent.putExtra("iconName", getString(R.string.message_about_icon_name));
            }
            startActivity(intent);
        } catch (Exception ex) {
            Toast.makeText(MainActivity.this, getString(R.string.error_message_failure_in_general), Toast.LENGTH_LONG).show();
        }
        // The drawer is closed after launching, or after an error, so it is already shut when the
        // user comes back.
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }
}

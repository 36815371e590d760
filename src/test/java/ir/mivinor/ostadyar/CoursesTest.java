/*
 * Checks the course list of the current term and the grouping of its courses. The tests install a
 * university, then read its rows, header, calendar dialog and help lines. Expected values are
 * built from the JSON that readData returns, with digits passed through fa. The week-label test
 * writes a start date into the term table and relaunches, so the list computes the label from that
 * row. Grouping ticks rows, groups them and then ungroups them, checking the CourseGroup and
 * Course tables and the row labels after each step.
 */
package ir.mivinor.ostadyar;

import android.app.Activity;
import android.app.Dialog;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.mohamadamin.persianmaterialdatetimepicker.utils.PersianCalendar;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import ir.mivinor.ostadyar.activities.CoursesActivity;
import ir.mivinor.ostadyar.models.Course;
import ir.mivinor.ostadyar.models.CourseGroup;
import ir.mivinor.ostadyar.models.Term;
import ir.mivinor.ostadyar.models.University;
import ir.mivinor.ostadyar.others.Settings;
import ir.mivinor.ostadyar.others.Utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeFalse;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 4 (the course list of the current term) and 5 (group and ungroup courses). */
public class CoursesTest extends AppTestCase {

    @Test
    public void courseListShowsTheTermsCoursesCalendarTimesHelpAndMakesAnAutoBackup() throws Exception {
        CoursesActivity courses = installUniversity();
        assertEquals(University.listAll(University.class).get(0).getName(), text(courses, R.id.textview_university));
        assertTrue(text(courses, R.id.textview_term).endsWith(fa("4051")));
        assertEquals(3, list(courses).getAdapter().getItemCount());
        for (int row = 0; row < 3; row++) {
            // Each row's title is matched back to its course in the data by name, so the checks do
            // not depend on the order of the rows.
            JSONObject course = dataCourse(rowText(courses, row, R.id.textview_course_title));
            String students = rowText(courses, row, R.id.textview_major_name);
            // The row text is passed as the assertion message, so a failure prints what the row
            // actually showed.
            assertTrue(students, students.startsWith(fa(String.valueOf(course.getJSONArray("students").length()))));
            assertTrue(students.endsWith(course.getString("majorName")));
            // Ungrouped courses are labelled 1, 2, 3 in row order; the grouping test shows grouped
            // rows sharing one label instead.
            assertEquals(fa(String.valueOf(row + 1)), rowText(courses, row, R.id.textview_course_profile));
            assertEquals(View.GONE, row(courses, row).findViewById(R.id.textview_course_time).getVisibility());
        }

        // Times shown and hidden again by the menu
        menu(courses, R.id.action_display_time);
        View time = row(courses, 0).findViewById(R.id.textview_course_time);
        assertEquals(View.VISIBLE, time.getVisibility());
        // The shown time is the data's time string with its digits converted by fa.
        assertEquals(fa(dataCourse(rowText(courses, 0, R.id.textview_course_title)).getString("time")),
                ((TextView) time).getText().toString());
        menu(courses, R.id.action_display_time);
        assertEquals(View.GONE, row(courses, 0).findViewById(R.id.textview_course_time).getVisibility());

        click(courses, R.id.imageview_educational_calendar);
        Dialog calendar = ShadowDialog.getLatestDialog();
        assertEquals(String.format(app().getString(R.string.edu_calendar_start_date), fa("1405/07/05")),
                text(calendar.findViewById(R.id.textview_start_date)));
        // The title is formatted with a Persian locale so that the term code 4051 is written in
        // the same digits the dialog shows.
        assertEquals(String.format(new Locale("fa"), app().getString(R.string.edu_calendar_title), 4051),
                text(calendar.findViewById(R.id.textview_title)));

        menu(courses, R.id.action_help);
        assertEquals(app().getString(R.string.help_message_courses_5), helpLine(0));

        // The initial load counts as today's backup; a week later, opening the list makes one, once
        File autoBackups = new File(Environment.getExternalStorageDirectory(), app().getString(R.string.aut_backup_folder_name));
        // File.list returns null while the folder does not exist, which is how the test sees that
        // no automatic backup was made yet.
        assertNull(autoBackups.list());
        Settings settings = new Settings(app());
        // Moving the stored last backup day back by seven makes the next opening of the list due
        // for an automatic backup.
        settings.setAutoBackupLastDay(settings.getAutoBackupLastDay() - 7);
        launch();
        openNext().pause();
        // One entry in the folder means the backup was made exactly once.
        assertEquals(1, autoBackups.list().length);
    }

    @Test
    public void teachingWeekFollowsTheTermsStartDate() {
        PersianCalendar today = persian(0);
        // getPersianMonth is zero-based, as weekLabel adds one before storing it, so this skips
        // days 1 to 13 of the first Persian month.
        assumeFalse("the Nowruz holiday", today.getPersianMonth() == 0 && today.getPersianDay() <= 13);
        installUniversity();
        // Started 20 days ago: 20 / 7 = 2, plus one gives week 3, which is odd.
        assertTrue(weekLabel(20, 0).endsWith(week(3, R.string.odd)));
        assertTrue(weekLabel(0, 0).endsWith(week(1, R.string.odd)));
        // Deleted weeks are taken off: day 27 is week 4, less two
        assertTrue(weekLabel(27, 2).endsWith(week(2, R.string.even)));
        // A start one day ahead gives the before-start message, and a start 18 × 7 = 126 days ago
        // gives the ended message, each in place of a week.
        assertEquals(app().getString(R.string.message_term_before_start), weekLabel(-1, 0));
        assertEquals(app().getString(R.string.message_term_ended), weekLabel(18 * 7, 0));
    }

    @Test
    public void checkedCoursesAreGroupedUnderOneLabelAndUngroupedFromTheRowMenu() {
        CoursesActivity courses = installUniversity();
        menu(courses, R.id.action_group_courses);
        assertEquals(View.VISIBLE, courses.findViewById(R.id.button_grouping).getVisibility());
        menu(courses, R.id.action_help);
        assertEquals(app().getString(R.string.help_message_courses_1), helpLine(0));

        // With only row 1 ticked, grouping fails with a toast and no CourseGroup row is made.
        tapRow(courses, R.id.recyclerview_courses, 1, R.id.checkbox_grouping);
        click(courses, R.id.button_grouping);
        assertEquals(app().getString(R.string.error_message_failure_in_course_grouping), ShadowToast.getTextOfLatestToast());
        assertEquals(0, CourseGroup.count(CourseGroup.class));

        tapRow(courses, R.id.recyclerview_courses, 2, R.id.checkbox_grouping);
        // times shown and hidden: the list is bound again twice, and the ticks stay
        menu(courses, R.id.action_display_time);
        menu(courses, R.id.action_display_time);
        click(courses, R.id.button_grouping);
        assertEquals(1, CourseGroup.count(CourseGroup.class));
        // The new group's id is used to count the courses that now point at it.
        long group = CourseGroup.first(CourseGroup.class).getId();
        assertEquals(2, Course.count(Course.class, "group_id = ?", new String[]{String.valueOf(group)}));
        assertEquals(View.GONE, courses.findViewById(R.id.button_grouping).getVisibility());
        // Rows 1 and 2 now share the label 2, and row 0 keeps 1.
        assertEquals(Arrays.asList(fa("1"), fa("2"), fa("2")), labels(courses));

        // In grouping mode, a long press on a grouped row opens its menu: ungroup, then confirm
        menu(courses, R.id.action_group_courses);
        row(courses, 1).performLongClick();
        idle();
        // The first item of the row's menu is taken as ungroup, and the dialog's OK button then
        // confirms it.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShadowDialog.getLatestDialog().findViewById(R.id.button_dialog_ok).performClick();
        idle();
        assertEquals(0, Course.count(Course.class, "group_id = ?", new String[]{String.valueOf(group)}));
        // With the group gone, the labels are numbered 1, 2, 3 again.
        assertEquals(Arrays.asList(fa("1"), fa("2"), fa("3")), labels(courses));
    }

    /** The week label after the current term is made to start that many days before today, on a new start. */
    private static String weekLabel(int daysAgo, int deletedWeeks) {
        // The date goes into the term row with one added to the zero-based Persian month, and the
        // app is relaunched so that the list computes the label from that row.
        PersianCalendar start = persian(daysAgo);
        Term.executeQuery("update term set start_date_year = ?, start_date_month = ?, start_date_day = ?, "
                        + "number_of_deleted_weeks = ? where code = 4051",
                String.valueOf(start.getPersianYear()), String.valueOf(start.getPersianMonth() + 1),
                String.valueOf(start.getPersianDay()), String.valueOf(deletedWeeks));
        launch();
        return text(openNext().get(), R.id.textview_term_number);
    }

    /** The local date that many days before today, as the app reads dates: its fields in GMT. */
    private static PersianCalendar persian(int daysAgo) {
        LocalDate day = LocalDate.now().minusDays(daysAgo);
        PersianCalendar calendar = new PersianCalendar();
        // set takes the Gregorian year, zero-based month and day, hence the one taken off
        // getMonthValue; the getPersian getters then read the same day.
        calendar.set(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        return calendar;
    }

    private static String week(int number, int evenOrOdd) {
        // For example, week(3, R.string.odd) gives 3 in the displayed digits, a space, and the odd
        // label in parentheses.
        return fa(String.valueOf(number)) + " (" + app().getString(evenOrOdd) + ")";
    }

    private JSONObject dataCourse(String name) throws Exception {
        // Finds the course whose name equals the shown title; a name missing from the data fails
        // the test with that name.
        JSONArray courses = readData()
                .getJSONArray("courses");
        for (int i = 0; i < courses.length(); i++)
            if (courses.getJSONObject(i).getString("name").equals(name)) return courses.getJSONObject(i);
        throw new AssertionError(name);
    }

    private static List<String> labels(Activity courses) {
        // Reads the profile label of each of the three rows, in order.
        return Arrays.asList(rowText(courses, 0, R.id.textview_course_profile),
                rowText(courses, 1, R.id.textview_course_profile), rowText(courses, 2, R.id.textview_course_profile));
    }

    private static RecyclerView list(Activity courses) {
        return courses.findViewById(R.id.recyclerview_courses);
    }

    private static View row(Activity courses, int position) {
        return list(courses).findViewHolderForAdapterPosition(position).itemView;
    }

    private static String rowText(Activity courses, int position, int id) {
        return text(row(courses, position).findViewById(id));
    }

    private static String text(Activity activity, int id) {
        return text(activity.findViewById(id));
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private static String fa(String text) {
        // Converts the digits to the form the app displays, so the expected values compare with
        // the same text the screens show.
        return Utility.formatInternalNumbers(text);
    }
}

/*
 * Tests the attendance tab of a course screen and the screens it opens. Each test logs in through
 * installUniversity and opens the first course with openCourse, which keeps the screen's
 * controller in main and the course id in courseId. It then drives screens with the AppTestCase
 * helpers and checks Sugar ORM rows directly. addRollCall saves one session through the fab and
 * resumes main so its lists reload. holdSessions writes session rows straight to the database to
 * reach large session counts quickly. rowView scrolls before reading a row, because a RecyclerView
 * has holders only for rows it has laid out.
 */
package ir.mivinor.ostadyar;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;

import com.ibm.icu.util.Calendar;
import com.ibm.icu.util.ULocale;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Locale;

import ir.mivinor.ostadyar.activities.AddRollCallActivity;
import ir.mivinor.ostadyar.activities.AddStudentCommentActivity;
import ir.mivinor.ostadyar.activities.CoursesActivity;
import ir.mivinor.ostadyar.adapters.RollCallStatesRecyclerViewAdapter2;
import ir.mivinor.ostadyar.models.Course;
import ir.mivinor.ostadyar.models.Enrollment;
import ir.mivinor.ostadyar.models.RollCall;
import ir.mivinor.ostadyar.models.Score;
import ir.mivinor.ostadyar.models.Session;
import ir.mivinor.ostadyar.models.Student;
import ir.mivinor.ostadyar.models.Task;
import ir.mivinor.ostadyar.others.Settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 7 to 13: the attendance tab of the course screen, adding, editing and deleting roll calls, one student's
 * attendance, student comments, manual students and the number of sessions.
 */
public class AttendanceTest extends AppTestCase {

    /**
     * main is kept so tests can pause and resume the course screen, which makes it reload from the
     * database. courseId is read from the intent that opened it.
     */
    private ActivityController<? extends Activity> main;
    private String courseId;

    @Test
    public void overviewCountsSwitchesViewAndSorts() {
        openCourse();
        // The first three characters of the shown name are dropped, and endsWith later matches the
        // rest after re-sorting.
        String absentName = rowText(1, R.id.textview_student_name).substring(3);
        // One session with row 1 absent gives row 0 a present count of 1 and row 1 an absent count
        // of 1.
        addRollCall(1);
        assertEquals(fa(1), rowText(0, R.id.positiveCounterBadgeTextView));
        assertEquals(fa(1), rowText(1, R.id.negativeCounterBadgeTextView));

        // Each press swaps the adapter and stores the view name in Settings, alternating between
        // "circular" and "percent".
        menu(main.get(), R.id.action_change_view);
        assertTrue(rows().getAdapter() instanceof RollCallStatesRecyclerViewAdapter2);
        assertEquals("circular", new Settings(app()).getViewName());
        assertEquals(fa(1), rowText(1, R.id.negativeCounterBadgeTextView));
        menu(main.get(), R.id.action_change_view);
        assertEquals("percent", new Settings(app()).getViewName());

        // The sort button cycles through three orders. The absent student is first after one
        // press, last of the five rows after two, and back at row 1 after three.
        click(main.get(), R.id.imagebutton_sort);
        assertTrue(rowText(0, R.id.textview_student_name).endsWith(absentName));
        click(main.get(), R.id.imagebutton_sort);
        assertTrue(rowText(4, R.id.textview_student_name).endsWith(absentName));
        click(main.get(), R.id.imagebutton_sort);
        assertTrue(rowText(1, R.id.textview_student_name).endsWith(absentName));

        // a course whose row is gone: the screen still resumes, and says it could not show it
        course().delete();
        main.pause().resume();
        assertEquals(app().getString(R.string.error_message_failure_in_activity_on_create), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void addRollCallStoresOneSessionAndARollCallPerStudent() {
        openCourse();
        click(main.get(), R.id.fab);
        Activity add = openNext().get();
        // The add screen shows today's Persian-calendar date. Calendar months start at 0, so 1 is
        // added, and month and day are padded to two digits.
        Calendar today = Calendar.getInstance(new ULocale("fa_IR@calendar=persian"));
        String date = String.format(new Locale("fa"), "%d/%02d/%02d",
                today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1, today.get(Calendar.DAY_OF_MONTH));
        assertTrue(texts(add).contains(date));
        // Check-all clears every box, and tapping row 2 marks only that student present, as the
        // loop below expects.
        click(add, R.id.checkbox_check_all);
        tapRow(add, R.id.recyclerview_students, 2, R.id.checkbox_presence);
        click(add, R.id.button_add_roll_call);
        confirm();
        assertTrue(add.isFinishing());

        List<Session> sessions = Session.find(Session.class, "course_id = ?", courseId);
        assertEquals(1, sessions.size());
        assertEquals(date, sessions.get(0).getSessionDate());
        List<Enrollment> enrollments = Enrollment.find(Enrollment.class, "course_id = ?", courseId);
        List<RollCall> rollCalls = RollCall.find(RollCall.class, "session_id = ?", String.valueOf(sessions.get(0).getId()));
        assertEquals(enrollments.size(), rollCalls.size());
        // Roll calls are compared index by index with enrollments, so they must be stored in
        // enrollment order.
        for (int i = 0; i < enrollments.size(); i++) {
            assertEquals(enrollments.get(i).getStudentId(), rollCalls.get(i).getStudentId());
            assertEquals(i == 2, rollCalls.get(i).isPresent());
        }
    }

    @Test
    public void fabOffersEightMoreSessionsAndStopsAtSixtyFour() {
        openCourse();
        // With 16 sessions held, the fab starts no screen and shows a dialog instead. Confirming
        // it raises the course total by eight, to 24.
        holdSessions(16);
        click(main.get(), R.id.fab);
        assertNull(nextStarted());
        confirm();
        assertEquals(24, course().getTotalSessionsNumber());
        assertEquals(app().getString(R.string.message_number_of_sessions_increased_by_eight), ShadowToast.getTextOfLatestToast());
        // Now that 16 held is below the total of 24, the fab opens the add screen.
        click(main.get(), R.id.fab);
        assertEquals(AddRollCallActivity.class.getName(), nextStarted().getComponent().getClassName());

        // 48 more sessions make 64 held, the cap, so the fab only shows the maximum-exceeded
        // toast.
        holdSessions(48);
        click(main.get(), R.id.fab);
        assertNull(nextStarted());
        assertEquals(app().getString(R.string.message_max_number_of_sessions_exceeded), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sessionIsEditedWithItsDateAndDeletedWithItsRollCalls() {
        openCourse();
        menu(main.get(), R.id.action_edit_rollcall);
        ActivityController<? extends Activity> sessions = openNext();
        // The empty message shows while no session exists. It is hidden once two are added and the
        // list is reloaded on resume.
        assertEquals(View.VISIBLE, sessions.get().findViewById(R.id.relativelayout_message).getVisibility());
        addRollCall();
        addRollCall();
        sessions.pause().resume();
        idle();
        assertEquals(View.GONE, sessions.get().findViewById(R.id.relativelayout_message).getVisibility());
        List<Session> held = Session.find(Session.class, "course_id = ?", courseId);
        // Sessions list row 0 is the first stored session, and the edit below is checked against
        // held.get(0).
        tapRow(sessions.get(), R.id.recyclerview_sessions, 0, R.id.button_edit);
        Activity edit = openNext().get();
        // Roll calls start as present, so tapping row 1 makes only that student absent.
        tapRow(edit, R.id.recyclerview_students, 1, R.id.checkbox_presence);
        click(edit, R.id.imagebutton_edit_date);
        String date = pickDate(1, 1);
        click(edit, R.id.button_edit_roll_call);
        confirm();
        assertTrue(edit.isFinishing());
        Session first = Session.findById(Session.class, held.get(0).getId());
        assertEquals(date, first.getSessionDate());
        List<RollCall> rollCalls = RollCall.find(RollCall.class, "session_id = ?", String.valueOf(first.getId()));
        for (int i = 0; i < rollCalls.size(); i++) assertEquals(i != 1, rollCalls.get(i).isPresent());

        sessions.pause().resume();
        idle();
        // Deleting list row 1 removes held.get(1) and all of its roll calls, and leaves one row in
        // the list.
        tapRow(sessions.get(), R.id.recyclerview_sessions, 1, R.id.button_delete);
        confirm();
        assertEquals(1, Session.count(Session.class, "course_id = ?", new String[]{courseId}));
        assertEquals(0, RollCall.count(RollCall.class, "session_id = ?", new String[]{String.valueOf(held.get(1).getId())}));
        assertEquals(1, ((RecyclerView) sessions.get().findViewById(R.id.recyclerview_sessions)).getAdapter().getItemCount());
    }

    @Test
    public void oneStudentsAttendanceIsListedAndEdited() {
        openCourse();
        tapRow(main.get(), R.id.recyclerview_roll_calls, 1, R.id.relativelayout_rollcall_state);
        Activity none = openNext().get();
        // With no roll calls yet, the student screen shows its message and hides its edit button.
        assertEquals(View.VISIBLE, none.findViewById(R.id.relativelayout_message).getVisibility());
        assertEquals(View.GONE, none.findViewById(R.id.button_edit_roll_call).getVisibility());

        addRollCall();
        addRollCall(1);
        tapRow(main.get(), R.id.recyclerview_roll_calls, 1, R.id.relativelayout_rollcall_state);
        Intent intent = nextStarted();
        String studentId = intent.getStringExtra("studentId");
        // A session of another course, with a roll call for the same student, checks that the
        // student screen lists only this course's two sessions.
        Session other = new Session(Course.find(Course.class, "course_id != ?", courseId).get(0).getCourseId(), "1405/07/01");
        other.save();
        new RollCall(studentId, other.getId(), true, 0).save();
        Activity student = open(intent).get();
        assertEquals(2, ((RecyclerView) student.findViewById(R.id.recyclerview_student_rollcalls)).getAdapter().getItemCount());
        // Tapping both rows flips them: the first (present) becomes absent and the second (absent)
        // becomes present.
        tapRow(student, R.id.recyclerview_student_rollcalls, 0, R.id.checkbox_presence);
        tapRow(student, R.id.recyclerview_student_rollcalls, 1, R.id.checkbox_presence);
        click(student, R.id.button_edit_roll_call);
        confirm();
        assertTrue(student.isFinishing());
        // The other course's session is excluded, so only the two edited roll calls are read.
        List<RollCall> rollCalls = RollCall.find(RollCall.class, "student_id = ? and session_id != ?", studentId, String.valueOf(other.getId()));
        assertFalse(rollCalls.get(0).isPresent());
        assertTrue(rollCalls.get(1).isPresent());
    }

    @Test
    public void studentCommentIsSavedAndMarksTheRow() {
        openCourse();
        // A long press on a row opens the comment screen for that student.
        rowView(0).performLongClick();
        Intent intent = nextStarted();
        assertEquals(AddStudentCommentActivity.class.getName(), intent.getComponent().getClassName());
        Activity comment = open(intent).get();
        // The surrounding spaces are trimmed before saving, so the stored comment is "noted".
        type(comment, R.id.edittext_student_comment, "  noted  ");
        click(comment, R.id.button_student_comment);
        assertTrue(comment.isFinishing());
        assertEquals("noted", Enrollment.find(Enrollment.class, "student_id = ? and course_id = ?",
                intent.getStringExtra("studentId"), courseId).get(0).getComment());
        main.pause().resume();
        idle();
        // After a reload only the commented row shows the comment icon.
        assertEquals(View.VISIBLE, rowView(0).findViewById(R.id.imageview_comment_icon).getVisibility());
        assertEquals(View.GONE, rowView(1).findViewById(R.id.imageview_comment_icon).getVisibility());
    }

    @Test
    public void manualStudentIsAddedWithRollCallsAndScoresAndDeleted() {
        openCourse();
        addRollCall();
        // A task saved before the student is added checks that the new enrollment gets a score row
        // for it.
        new Task(courseId, "t", 0, 0, 10, "", "-").save();
        menu(main.get(), R.id.action_add_student);
        Activity add = openNext().get();
        // An empty name is refused with the required-field error, and the screen stays open.
        click(add, R.id.button_add_student);
        assertEquals(app().getString(R.string.error_message_field_required),
                ((EditText) add.findViewById(R.id.edittext_student_name)).getError().toString());
        type(add, R.id.edittext_student_name, "Sara");
        click(add, R.id.button_add_student);
        assertTrue(add.isFinishing());
        Student student = Student.find(Student.class, "name = ?", "Sara").get(0);
        assertTrue(student.getManual());
        Enrollment enrollment = Enrollment.find(Enrollment.class, "student_id = ? and course_id = ?", student.getStudentId(), courseId).get(0);
        String enrollmentId = String.valueOf(enrollment.getId());
        // One session exists, so the manual student gets exactly one roll call, marked absent, and
        // one score of 0.
        List<RollCall> rollCalls = RollCall.find(RollCall.class, "enrollment_id = ?", enrollmentId);
        assertEquals(1, rollCalls.size());
        assertFalse(rollCalls.get(0).isPresent());
        List<Score> scores = Score.find(Score.class, "enrollment_id = ?", enrollmentId);
        assertEquals(1, scores.size());
        assertEquals(0, scores.get(0).getScore(), 0);

        main.pause().resume();
        idle();
        // The new student is the sixth row, with the manual label in place of a student id.
        assertEquals(app().getString(R.string.manual_student), rowText(5, R.id.textview_student_id));
        // Context-menu item 0 opens a screen for this student. Item 1, once confirmed, deletes the
        // student along with the enrollment, roll calls and scores.
        contextMenu(5, 0);
        assertEquals(student.getStudentId(), nextStarted().getStringExtra("studentId"));
        contextMenu(5, 1);
        confirm();
        assertEquals(5, rows().getAdapter().getItemCount());
        assertEquals(0, Student.count(Student.class, "student_id = ?", new String[]{student.getStudentId()}));
        assertEquals(0, Enrollment.count(Enrollment.class, "id = ?", new String[]{enrollmentId}));
        assertEquals(0, RollCall.count(RollCall.class, "enrollment_id = ?", new String[]{enrollmentId}));
        assertEquals(0, Score.count(Score.class, "enrollment_id = ?", new String[]{enrollmentId}));
    }

    @Test
    public void numberOfSessionsIsChosenAndNotBelowTheSessionsHeld() {
        openCourse();
        menu(main.get(), R.id.action_set_number_of_sessions);
        Activity setting = openNext().get();
        Spinner spinner = setting.findViewById(R.id.spinner);
        // The spinner offers seven totals ending at 64 and starts at position 0. Position 2 is 32,
        // which is saved as soon as it is selected.
        assertEquals(7, spinner.getCount());
        assertEquals(fa(64), spinner.getItemAtPosition(6));
        assertEquals(0, spinner.getSelectedItemPosition());
        spinner.setSelection(2);
        idle();
        assertEquals(32, course().getTotalSessionsNumber());

        // With 20 sessions held, position 0 would be below that count. An error dialog shows, the
        // total stays 32, and confirming closes the screen.
        holdSessions(20);
        spinner.setSelection(0);
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app().getString(R.string.error_message_course_settings),
                ((TextView) dialog.findViewById(R.id.textview_error_message)).getText().toString());
        assertEquals(32, course().getTotalSessionsNumber());
        confirm();
        assertTrue(setting.isFinishing());
    }

    private void openCourse() {
        CoursesActivity courses = installUniversity();
        tapRow(courses, R.id.recyclerview_courses, 0, R.id.relativelayout_courses);
        // The course id is read from the intent before it is opened, so queries can use it.
        Intent intent = nextStarted();
        courseId = intent.getStringExtra("courseId");
        main = open(intent);
    }

    /** Adds a roll call from the fab with the students of the given rows marked absent. */
    private void addRollCall(int... absentRows) {
        click(main.get(), R.id.fab);
        Activity add = openNext().get();
        // Roll calls start as present, so each listed row is tapped once to mark it absent.
        for (int row : absentRows) tapRow(add, R.id.recyclerview_students, row, R.id.checkbox_presence);
        click(add, R.id.button_add_roll_call);
        confirm();
        // Resuming main makes the course screen reload, so its counts include the new session.
        main.pause().resume();
        idle();
    }

    /** Sessions already held, stored as the roll call screen stores them. */
    private void holdSessions(int count) {
        // Each session gets a distinct date text and no roll calls.
        for (int i = 0; i < count; i++) new Session(courseId, "1405/07/" + (10 + i)).save();
    }

    /** Sets month and day in the open date picker and presses OK; returns the date as the app shows it. */
    private static String pickDate(int month, int day) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The picker dialog's view holds three NumberPickers: year, month and day. The year is
        // left as shown and read back for the returned text.
        ViewGroup pickers = (ViewGroup) shadowOf(dialog).getView();
        ((NumberPicker) pickers.getChildAt(1)).setValue(month);
        ((NumberPicker) pickers.getChildAt(2)).setValue(day);
        int year = ((NumberPicker) pickers.getChildAt(0)).getValue();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // The date is formatted the way the app shows dates, so it can be compared with the stored
        // session date.
        return String.format(new Locale("fa"), "%d/%02d/%02d", year, month, day);
    }

    /** Long-presses an attendance row and picks an item of the context menu that opens. */
    private void contextMenu(int position, int item) {
        rowView(position).performLongClick();
        idle();
        // The long press opens an AlertDialog list, and clickOnItem picks its entry by index.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(item);
        idle();
    }

    private Course course() {
        return Course.find(Course.class, "course_id = ?", courseId).get(0);
    }

    private RecyclerView rows() {
        return main.get().findViewById(R.id.recyclerview_roll_calls);
    }

    private View rowView(int position) {
        // findViewHolderForAdapterPosition is null for rows not laid out, so the list is scrolled
        // and idled first.
        rows().scrollToPosition(position);
        idle();
        return rows().findViewHolderForAdapterPosition(position).itemView;
    }

    private String rowText(int position, int id) {
        return ((TextView) rowView(position).findViewById(id)).getText().toString();
    }

    private static String fa(int number) {
        // Badge counts and spinner items use the fa locale's digits, so expected numbers are
        // formatted the same way.
        return String.format(new Locale("fa"), "%d", number);
    }
}

/*
 * Drives the update-term screen, opened from the drawer, against server data that the test edits
 * with readData and writeData. The first test expects the update button to stay disabled both when
 * the server's term is unchanged and when the server's active term was never loaded. The second
 * first builds local state (a roll call on the first course and a student added by hand), then
 * changes the server data: a later lastUpdate, one course removed, and one student swapped for
 * another. After the update it checks database counts: stale rows are gone, new ones are added,
 * the manual student and its roll call are kept, and an info request of type Update has been sent.
 */
package ir.mivinor.ostadyar;

import android.app.Activity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;


import ir.mivinor.ostadyar.activities.CoursesActivity;
import ir.mivinor.ostadyar.activities.RestartActivity;
import ir.mivinor.ostadyar.models.Course;
import ir.mivinor.ostadyar.models.Enrollment;
import ir.mivinor.ostadyar.models.RollCall;
import ir.mivinor.ostadyar.models.Session;
import ir.mivinor.ostadyar.models.Student;
import ir.mivinor.ostadyar.models.Term;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Job 22: update the term from the web API stand-in (drawer action_update_term). */
public class UpdateTermTest extends AppTestCase {

    @Test
    public void noUpdateIsOfferedForAnUnchangedOrUnstoredTerm() throws Exception {
        CoursesActivity courses = installUniversity();
        Activity update = openUpdateScreen(courses);
        // The message appears only after the screen hears back from the server, so it is awaited
        // rather than checked at once.
        await(() -> texts(update).contains(app().getString(R.string.message_your_data_is_update)));
        assertFalse(update.findViewById(R.id.button_update_term).isEnabled());

        // the server's active term becomes 4042, which was never loaded
        JSONObject data = readData();
        data.getJSONArray("terms").getJSONObject(0).put("active", true);
        // Both flags are set so that exactly one of the two terms is active.
        data.getJSONArray("terms").getJSONObject(1).put("active", false);
        // The server reads its data file again on every request, so the next screen sees this
        // change without a restart.
        writeData(data);
        Activity other = openUpdateScreen(courses);
        await(() -> texts(other).contains(app().getString(R.string.error_message_new_term_not_loaded)));
        assertFalse(other.findViewById(R.id.button_update_term).isEnabled());
    }

    @Test
    public void aLaterUpdateReloadsDropsStaleRowsAndKeepsManualStudents() throws Exception {
        CoursesActivity courses = installUniversity();
        tapRow(courses, R.id.recyclerview_courses, 0, R.id.relativelayout_courses);
        Activity main = openNext().get();
        assertEquals("21101-4051", main.getIntent().getStringExtra("courseId"));
        click(main, R.id.fab);
        Activity rollCall = openNext().get();
        click(rollCall, R.id.button_add_roll_call);
        ShadowDialog.getLatestDialog().findViewById(R.id.button_dialog_ok).performClick();
        // Runs the work queued by the dialog's OK before the next menu action.
        idle();
        menu(main, R.id.action_add_student);
        Activity addStudent = openNext().get();
        type(addStudent, R.id.edittext_student_name, "x");
        click(addStudent, R.id.button_add_student);
        // Student ids made by hand are not known in advance, so the id is read back from the
        // database.
        String manualId = Student.find(Student.class, "manual = 1").get(0).getStudentId();

        // The server drops course 21103, and in 21101 student 1005 leaves and 1009 joins.
        JSONObject data = readData();
        // Index 1 is the term active at install; a later lastUpdate than the stored one is what
        // makes an update available.
        data.getJSONArray("terms").getJSONObject(1).put("lastUpdate", "1405/09/15 10:00");
        JSONArray courseList = data.getJSONArray("courses");
        // JSONArray.remove shifts later entries down, which leaves index 0 below unaffected.
        courseList.remove(2);
        JSONArray students = courseList.getJSONObject(0).getJSONArray("students");
        students.remove(4);
        students.put("1009");
        writeData(data);

        Activity update = openUpdateScreen(main);
        // The availability check is asynchronous, so the button's enabling is awaited.
        await(() -> update.findViewById(R.id.button_update_term).isEnabled());
        assertTrue(texts(update).contains(app().getString(R.string.success_message_update_is_available)));
        click(update, R.id.button_update_term);
        Activity restart = awaitNext().get();
        assertEquals(RestartActivity.class, restart.getClass());
        assertTrue(texts(restart).contains(app().getString(R.string.success_message_term_updated_successfully)));

        assertEquals("1405/09/15 10:00", Term.find(Term.class, "term_id = ?", "4051").get(0).getLastUpdateDate());
        // Course 21103 and its enrollments must be gone, and two courses remain.
        assertEquals(0, Course.count(Course.class, "course_id = ?", new String[]{"21103-4051"}));
        assertEquals(0, Enrollment.count(Enrollment.class, "course_id = ?", new String[]{"21103-4051"}));
        assertEquals(2, Course.count(Course.class));
        // The roll call made before the update survives as the only session.
        assertEquals(1, Session.count(Session.class));
        assertEquals(0, enrollments("1005"));
        assertEquals(1, enrollments("1009"));
        assertEquals(1, enrollments(manualId));
        // Each student now in 21101, including 1009 who joined after that session was made, has
        // exactly one roll-call row, and the departed 1005 has none.
        for (String id : new String[]{"1001", "1009", manualId})
            assertEquals(id, 1, RollCall.count(RollCall.class, "student_id = ?", new String[]{id}));
        assertEquals(0, RollCall.count(RollCall.class, "student_id = ?", new String[]{"1005"}));
        // Waits until the server has recorded an info request whose type field is Update.
        await(() -> server.received("info").stream().anyMatch(info -> "Update".equals(info.get("type"))));
    }

    private static Activity openUpdateScreen(Activity withDrawer) {
        drawer(withDrawer, R.id.action_update_term);
        return openNext().get();
    }

    private static long enrollments(String studentId) {
        // Counts one student's enrollment rows in course 21101-4051 only.
        return Enrollment.count(Enrollment.class, "student_id = ? and course_id = ?", new String[]{studentId, "21101-4051"});
    }
}

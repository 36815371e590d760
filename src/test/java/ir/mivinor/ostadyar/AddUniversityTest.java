/*
 * Drives the add-university screen against the WebApiStub server, which AppTestCase starts on a
 * fresh copy of the data file for each test. One test logs in through installUniversity and
 * compares the course list, the stored Sugar ORM rows and Settings with that file. The others
 * check three cases: empty fields or no network stop before any request; server errors come back
 * as toasts and leave the screen usable; a necessary update blocks the load.
 */
package ir.mivinor.ostadyar;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONArray;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import ir.mivinor.ostadyar.activities.CoursesActivity;
import ir.mivinor.ostadyar.models.Course;
import ir.mivinor.ostadyar.models.Student;
import ir.mivinor.ostadyar.models.Term;
import ir.mivinor.ostadyar.models.University;
import ir.mivinor.ostadyar.others.Settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 3: add a university (the initial load) against the web API stand-in. */
public class AddUniversityTest extends AppTestCase {

    @Test
    public void loginLoadsTheActiveTermAndListsItsCourses() throws Exception {
        CoursesActivity courses = installUniversity();

        // each row: the course name and its number of students, as the server has them
        List<String> expected = new ArrayList<>(), shown = new ArrayList<>();
        // The expected rows come from the same file the server reads, so edits to the data keep
        // the test true. Only courses of term 4051 count, which is the term later asserted as
        // current.
        JSONArray serverCourses = readData().getJSONArray("courses");
        for (int i = 0; i < serverCourses.length(); i++) {
            JSONObject course = serverCourses.getJSONObject(i);
            // The count is formatted with the fa locale so that its digits match those shown on
            // screen.
            if (course.getString("termId").equals("4051"))
                expected.add(course.getString("name") + " " + String.format(new Locale("fa"), "%d", course.getJSONArray("students").length()));
        }
        RecyclerView list = courses.findViewById(R.id.recyclerview_courses);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            // Only the first space-separated word of the major-name view is compared, and the
            // assertion expects it to be the student count.
            shown.add(((TextView) row.findViewById(R.id.textview_course_title)).getText() + " "
                    + ((TextView) row.findViewById(R.id.textview_major_name)).getText().toString().split(" ")[0]);
        }
        // Both lists are sorted, so the check ignores the order in which the adapter shows rows.
        Collections.sort(expected);
        Collections.sort(shown);
        assertEquals(expected, shown);

        // These counts cover every stored row, not only those of term 4051.
        assertEquals(3, Course.count(Course.class));
        assertEquals(9, Student.count(Student.class));
        assertEquals("1405/09/01 09:30", Term.find(Term.class, "term_id = ?", "4051").get(0).getLastUpdateDate());
        assertEquals("5012", University.find(University.class, "univ_id = ?", UNIV_ID).get(0).getProfId());

        Settings settings = new Settings(app());
        assertEquals("4051", settings.getCurrentTerm());
        assertFalse(settings.getIsFirstRun());
        // The info report is sent in the background after the install, so the test waits until the
        // server records one before reading its type.
        await(() -> !server.received("info").isEmpty());
        assertEquals("Install", server.received("info").get(0).get("type"));
    }

    @Test
    public void emptyFieldOrNoNetworkStopsBeforeAnyRequest() {
        Activity screen = addUnivScreen();
        // Pressing load with every field empty flags the university id field as required.
        click(screen, R.id.button_data_load);
        assertEquals(app().getString(R.string.error_message_field_required), error(screen, R.id.edittext_univ_id));

        type(screen, R.id.edittext_univ_id, UNIV_ID);
        type(screen, R.id.edittext_username, USERNAME);
        // A password of only spaces counts as empty. The filled username carries no error.
        type(screen, R.id.edittext_password, "  ");
        click(screen, R.id.button_data_load);
        assertEquals(app().getString(R.string.error_message_field_required), error(screen, R.id.edittext_password));
        assertNull(error(screen, R.id.edittext_username));

        type(screen, R.id.edittext_password, PASSWORD);
        // With no active network the load stops with a toast, and the server's settings endpoint
        // never receives a request.
        shadowOf(app().getSystemService(android.net.ConnectivityManager.class)).setActiveNetworkInfo(null);
        click(screen, R.id.button_data_load);
        assertEquals(app().getString(R.string.error_message_network_2), ShadowToast.getTextOfLatestToast());
        assertTrue(server.received("settings").isEmpty());
    }

    @Test
    public void serverErrorsShowAsToastsAndLeaveTheButtonUsable() {
        Activity screen = addUnivScreen();
        type(screen, R.id.edittext_univ_id, UNIV_ID);
        type(screen, R.id.edittext_username, USERNAME);
        type(screen, R.id.edittext_password, "wrong");
        // For a wrong password the toast shows the server's message, which is compared after trim.
        // No university is stored and no activity starts.
        click(screen, R.id.button_data_load);
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("نام کاربری یا رمز عبور نادرست است.", ShadowToast.getTextOfLatestToast().trim());
        assertTrue(screen.findViewById(R.id.button_data_load).isEnabled());
        assertFalse(screen.isFinishing());
        assertEquals(0, University.count(University.class));
        assertNull(nextStarted());

        // Stopping the server turns the next load into a connection failure. The toast is reset
        // first, so await waits for the new text and not the old one.
        server.stop();
        ShadowToast.reset();
        type(screen, R.id.edittext_password, PASSWORD);
        click(screen, R.id.button_data_load);
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(app().getString(R.string.error_message_in_univ_loading_2)));
        assertTrue(screen.findViewById(R.id.button_data_load).isEnabled());
    }

    @Test
    public void aNecessaryUpdateBlocksTheLoad() throws Exception {
        JSONObject data = readData();
        // A version entry with upgradeNecessity 2 makes the app show the necessary-update message
        // and skip the univ request.
        data.getJSONArray("versions").put(new JSONObject().put("version", 20600).put("upgradeNecessity", 2));
        writeData(data);

        Activity screen = addUnivScreen();
        type(screen, R.id.edittext_univ_id, UNIV_ID);
        type(screen, R.id.edittext_username, USERNAME);
        type(screen, R.id.edittext_password, PASSWORD);
        click(screen, R.id.button_data_load);
        await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(app().getString(R.string.message_software_necessary_update_1)));
        assertTrue(server.received("univ").isEmpty());
        assertEquals(0, University.count(University.class));
    }

    /** Start, welcome, "initial load": the add-university screen. */
    private static Activity addUnivScreen() {
        // launch opens the welcome screen, and its initial-load button starts the add-university
        // screen.
        launch();
        click(openNext().get(), R.id.button_initial_load);
        return openNext().get();
    }

    /**
     * getError is null when no error is set, and returning null then lets assertNull check the
     * field directly.
     */
    private static String error(Activity screen, int id) {
        CharSequence error = ((EditText) screen.findViewById(id)).getError();
        return error == null ? null : error.toString();
    }
}

/*
 * Checks loading a new term from the new-term screen, which is opened from the course list's
 * drawer. Before opening the screen, the tests edit the JSON that readData returns and writeData
 * stores, either to mark a term active, to change a password or to add a versions entry. Because
 * the screen answers asynchronously, each step waits through await or awaitNext until the message
 * view or the button changes. After a success, the Term, Course, Enrollment and Settings stores
 * are checked, and a relaunch shows which term's courses are listed.
 */
package ir.mivinor.ostadyar;

import android.app.Activity;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.util.List;
import java.util.concurrent.Callable;

import ir.mivinor.ostadyar.activities.RestartActivity;
import ir.mivinor.ostadyar.models.Course;
import ir.mivinor.ostadyar.models.Enrollment;
import ir.mivinor.ostadyar.models.Term;
import ir.mivinor.ostadyar.others.Settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Job 21: get a new term. */
public class NewTermTest extends AppTestCase {

    @Test
    public void theCurrentTermStillActiveLeavesTheButtonDisabled() {
        // Without activateOnServer the installed term 4051 stays current, so the screen says it is
        // already loaded and the button stays disabled.
        drawer(installUniversity(), R.id.action_get_new_term);
        Activity screen = openNext().get();
        awaitMessage(screen, R.string.message_new_term_already_loaded);
        assertFalse(screen.findViewById(R.id.button_update_term).isEnabled());
    }

    @Test
    public void aNewActiveTermIsLoadedMadeCurrentAndListedAfterTheRestart() throws Exception {
        Activity courses = installUniversity();
        activateOnServer("4042");
        drawer(courses, R.id.action_get_new_term);
        Activity screen = openNext().get();
        awaitMessage(screen, R.string.message_new_term_is_available);
        click(screen, R.id.button_update_term);
        // awaitNext is used because the restart screen opens only once the asynchronous load has
        // finished.
        Activity restart = awaitNext().get();

        assertEquals(RestartActivity.class, restart.getClass());
        assertTrue(texts(restart).contains(app().getString(R.string.success_message_new_term_loaded)));
        assertEquals(1, Term.find(Term.class, "term_id = ?", "4042").size());
        assertEquals("4042", new Settings(app()).getCurrentTerm());
        assertEquals(2, Course.find(Course.class, "term_code = ?", "4042").size());
        assertEquals(3, Enrollment.count(Enrollment.class, "course_id = ?", new String[]{"21105-4042"}));
        assertEquals(3, Course.find(Course.class, "term_code = ?", "4051").size());

        // After the relaunch the list shows the current term's courses only, so a 4042 course
        // appears and a 4051 course does not.
        launch();
        List<String> shown = texts(openNext().get());
        assertTrue(shown.contains(Course.find(Course.class, "course_id = ?", "21104-4042").get(0).getName()));
        assertFalse(shown.contains(Course.find(Course.class, "course_id = ?", "21101-4051").get(0).getName()));
    }

    @Test
    public void aRefusedLoginOrAForcedUpgradeStoresNothing() throws Exception {
        Activity courses = installUniversity();
        activateOnServer("4042");
        drawer(courses, R.id.action_get_new_term);
        final Activity screen = openNext().get();
        awaitMessage(screen, R.string.message_new_term_is_available);

        JSONObject data = readData();
        // A changed password makes the login fail, and the wait ends once the button is enabled
        // again. The message shown must then be neither blank nor the wait text.
        data.getJSONArray("universities").getJSONObject(0).put("password", "changed");
        writeData(data);
        click(screen, R.id.button_update_term);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return screen.findViewById(R.id.button_update_term).isEnabled();
            }
        });
        String message = ((TextView) screen.findViewById(R.id.textview_message)).getText().toString();
        assertFalse(message.isEmpty() || message.equals(app().getString(R.string.message_please_wait)));

        // The added versions entry is one the app treats as a required upgrade, as the awaited
        // message shows, and it leaves the button disabled.
        data.getJSONArray("versions").put(new JSONObject().put("version", 20600).put("upgradeNecessity", 2));
        writeData(data);
        click(screen, R.id.button_update_term);
        awaitMessage(screen, R.string.message_software_necessary_update_1);
        assertFalse(screen.findViewById(R.id.button_update_term).isEnabled());
        // Neither failure stored the 4042 term or any of its courses.
        assertTrue(Term.find(Term.class, "term_id = ?", "4042").isEmpty());
        assertTrue(Course.find(Course.class, "term_code = ?", "4042").isEmpty());
    }

    /** Makes the given term the one the stand-in answers as active. */
    private void activateOnServer(String termId) throws Exception {
        // Every term's active flag is rewritten, so only the given id is true; an id missing from
        // the data leaves no term active.
        JSONObject data = readData();
        JSONArray terms = data.getJSONArray("terms");
        for (int i = 0; i < terms.length(); i++)
            terms.getJSONObject(i).put("active", terms.getJSONObject(i).getString("id").equals(termId));
        writeData(data);
    }

    private static void awaitMessage(final Activity screen, final int message) {
        // Polls until the message view shows exactly the text of the given string resource.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return ((TextView) screen.findViewById(R.id.textview_message)).getText().toString()
                        .equals(app().getString(message));
            }
        });
    }
}

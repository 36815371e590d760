/*
 * Checks through the app's screens that stored past terms show once each in the other-terms list,
 * and that tapping one makes it current and leads through the restart screen to a relaunch that
 * shows it. The test saves term rows, opens the list from the drawer, checks the rows, taps the
 * first, and follows each newly started screen with openNext. pressRestart wraps the restart click
 * in a SecurityManager that turns the app's process exit into an exception and records it in the
 * field exited. dataTerm takes term objects from readData, and fa turns expected text into the
 * digits the screens display.
 */
package ir.mivinor.ostadyar;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

import java.security.Permission;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import ir.mivinor.ostadyar.activities.CoursesActivity;
import ir.mivinor.ostadyar.activities.RestartActivity;
import ir.mivinor.ostadyar.activities.StartUpActivity;
import ir.mivinor.ostadyar.models.Term;
import ir.mivinor.ostadyar.others.Settings;
import ir.mivinor.ostadyar.others.Utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Jobs 20 (other terms) and 26 (the restart screen that a term change ends in). */
public class TermsTest extends AppTestCase {

    @Test
    public void pastTermsAreListedOnceEachAndATappedOneBecomesCurrentAfterARestart() throws Exception {
        CoursesActivity courses = installUniversity();
        // Past terms stored as term loads store them (Term.fromJson): 4042 twice, and 4041
        JSONObject past = dataTerm("4042");
        // 4042 is saved twice so that the two-row assertion below, rather than three, checks that
        // a repeated term is listed once.
        Term.fromJson(past).save();
        Term.fromJson(past).save();
        // put changes past in place and returns it, so this must come after both 4042 saves;
        // lastUpdate is left untouched, which the last-update check below relies on.
        Term.fromJson(past.put("termId", 4041).put("id", "4041")).save();

        drawer(courses, R.id.action_other_terms);
        Activity terms = openNext().get();
        assertEquals(2, ((RecyclerView) terms.findViewById(R.id.recyclerview_terms)).getAdapter().getItemCount());
        // Only the end of the row text is checked, so any label in front of the code is not fixed
        // by the test; row 0 is expected to be 4042 and row 1 to be 4041.
        assertTrue(rowText(terms, 0, R.id.textview_term_code).endsWith(fa("4042")));
        assertTrue(rowText(terms, 1, R.id.textview_term_code).endsWith(fa("4041")));
        assertTrue(rowText(terms, 0, R.id.textview_last_update).endsWith(fa(past.getString("lastUpdate"))));

        // Taps row 0, which is 4042.
        tapRow(terms, R.id.recyclerview_terms, 0, R.id.relativelayout_terms);
        // The new current term is already in Settings right after the tap, before the restart
        // screen is taken.
        assertEquals("4042", new Settings(app()).getCurrentTerm());
        Activity restart = openNext().get();
        assertEquals(RestartActivity.class, restart.getClass());

        // The relaunch must target StartUpActivity with FLAG_ACTIVITY_CLEAR_TASK, so the old
        // task's screens are dropped, and exited shows that the app tried to end the process.
        Intent relaunch = pressRestart(restart);
        assertEquals(StartUpActivity.class.getName(), relaunch.getComponent().getClassName());
        assertTrue((relaunch.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(exited);
        // The process was kept alive, so the test starts the relaunch intent itself to reach the
        // first screen after startup.
        open(relaunch);
        Activity list = openNext().get();
        assertTrue(((TextView) list.findViewById(R.id.textview_term)).getText().toString().endsWith(fa("4042")));
    }

    /**
     * Set only by the exit check in pressRestart; JUnit makes a new instance for each test method,
     * so it starts false in each test.
     */
    private boolean exited;

    /**
     * Presses the restart button and returns the first screen it starts. The app then ends its process;
     * here that exit is refused (and noted) so the test runner lives on.
     */
    private Intent pressRestart(Activity restart) {
        // The previous manager is kept so the finally block can restore it; otherwise later tests
        // would keep running with exits blocked.
        SecurityManager system = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            // Every other permission check passes, so only System.exit is intercepted.
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                exited = true;
                // Throwing here stops System.exit from ending the JVM that runs the tests.
                throw new SecurityException("exit");
            }
        });
        try {
            click(restart, R.id.button_message);
            final List<Intent> started = new ArrayList<>();
            await(new Callable<Boolean>() {
                public Boolean call() {
                    // Drains every started intent; each is put at the front, so get(0) below is
                    // the one nextStarted returned last, and the callable reports true once at
                    // least one has been collected.
                    for (Intent next = nextStarted(); next != null; next = nextStarted()) started.add(0, next);
                    return !started.isEmpty();
                }
            });
            return started.get(0);
        } finally {
            // Runs even when the click or the wait fails, so the manager is always put back.
            System.setSecurityManager(system);
        }
    }

    /**
     * A linear search of the data's terms by their string id; a missing id fails the test with an
     * AssertionError that names it.
     */
    private JSONObject dataTerm(String id) throws Exception {
        JSONArray terms = readData()
                .getJSONArray("terms");
        for (int i = 0; i < terms.length(); i++)
            if (terms.getJSONObject(i).getString("id").equals(id)) return terms.getJSONObject(i);
        throw new AssertionError(id);
    }

    private static String rowText(Activity activity, int position, int id) {
        RecyclerView list = activity.findViewById(R.id.recyclerview_terms);
        // findViewHolderForAdapterPosition gives null for a row that is not laid out, so this
        // expects the row to be on screen.
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    private static String fa(String text) {
        return Utility.formatInternalNumbers(text);
    }
}

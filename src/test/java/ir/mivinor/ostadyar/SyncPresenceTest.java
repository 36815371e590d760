/*
 * Tests the attendance sync screen reached from the course screen's drawer after one roll call.
 * courseWithARollCall records a roll call with the second student absent, and openSync opens the
 * sync screen. A successful sync posts presence counts to the local test server and sets the
 * synched flag, after which the screen shows a different message and a disabled button. A stopped
 * server, or one answering with an empty object, leaves the flag unset and the button enabled.
 */
package ir.mivinor.ostadyar;

import android.app.Activity;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;

import ir.mivinor.ostadyar.activities.SyncPresenceActivity;
import ir.mivinor.ostadyar.others.Settings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Job 24: attendance sync (drawer action_sync_presence) to the web API stand-in. */
public class SyncPresenceTest extends AppTestCase {

    @Test
    public void syncSendsTheCountsAndThenSaysEverythingIsSynched() {
        Activity main = courseWithARollCall();
        Activity sync = openSync(main);
        // Before syncing, the screen says that roll call changes are waiting to be saved.
        assertTrue(texts(sync).contains(app().getString(R.string.message_rollcall_changes_are_available_to_save_1)));
        click(sync, R.id.button_sync_presence);

        // Syncing is asynchronous, so the test waits for the screen to finish.
        await(sync::isFinishing);
        assertEquals(app().getString(R.string.success_message_sync), ShadowToast.getTextOfLatestToast());
        // Each pair holds present then absent counts: 1001 was present once, {1, 0}, and 1002
        // absent once, {0, 1}; the other course stays {0, 0}.
        assertArrayEquals(new int[]{1, 0}, server.presence("21101-4051", "1001"));
        assertArrayEquals(new int[]{0, 1}, server.presence("21101-4051", "1002"));
        assertArrayEquals(new int[]{0, 0}, server.presence("21103-4051", "1001"));
        // The test expects exactly 14 presence requests in this sync.
        assertEquals(14, server.received("presence").size());
        assertTrue(new Settings(app()).getSynchedState());

        // Reopening after a success shows the already-synched text and disables the button.
        Activity again = openSync(main);
        assertTrue(texts(again).contains("شما قبلاً آخرین تغییرات حضور و غیاب را ثبت کرده اید"));
        assertFalse(again.findViewById(R.id.button_sync_presence).isEnabled());
    }

    @Test
    public void aFailedSyncShowsTheFailureAndKeepsTheButtonUsable() {
        Activity sync = openSync(courseWithARollCall());
        // Stopping the server before the click makes the request fail.
        server.stop();
        click(sync, R.id.button_sync_presence);

        await(() -> texts(sync).contains(app().getString(R.string.error_message_failure_in_sync)));
        assertTrue(sync.findViewById(R.id.button_sync_presence).isEnabled());
        assertFalse(sync.isFinishing());
        assertFalse(new Settings(app()).getSynchedState());
    }

    @Test
    public void anEmptyAnswerIsAFailureToo() throws Exception {
        Activity sync = openSync(courseWithARollCall());
        // a server that answers every request with an empty object
        HttpServer empty = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        empty.createContext("/", exchange -> {
            // The length 2 matches the two bytes of the body.
            exchange.sendResponseHeaders(200, 2);
            exchange.getResponseBody().write("{}".getBytes());
            exchange.close();
        });
        empty.start();
        // The app is pointed at this server through the ostadyar.api.url system property before
        // the click.
        System.setProperty("ostadyar.api.url", "http://127.0.0.1:" + empty.getAddress().getPort() + "/api/");
        try {
            click(sync, R.id.button_sync_presence);
            await(() -> texts(sync).contains(app().getString(R.string.error_message_failure_in_sync)));
            assertTrue(sync.findViewById(R.id.button_sync_presence).isEnabled());
            assertFalse(new Settings(app()).getSynchedState());
        } finally {
            // The server is stopped even when an assertion fails.
            empty.stop(0);
        }
    }

    /** The course screen of 21101-4051 after a roll call in which its second student was absent. */
    private static Activity courseWithARollCall() {
        tapRow(installUniversity(), R.id.recyclerview_courses, 0, R.id.relativelayout_courses);
        Activity main = openNext().get();
        click(main, R.id.fab);
        Activity rollCall = openNext().get();
        // Tapping the presence checkbox of row 1 marks the second student absent.
        tapRow(rollCall, R.id.recyclerview_students, 1, R.id.checkbox_presence);
        click(rollCall, R.id.button_add_roll_call);
        // Confirming the dialog saves the roll call, and the roll call screen then finishes.
        ShadowDialog.getLatestDialog().findViewById(R.id.button_dialog_ok).performClick();
        idle();
        assertTrue(rollCall.isFinishing());
        return main;
    }

    /**
     * Picks action_sync_presence from the given screen's drawer and checks that the sync screen
     * opened.
     */
    private static Activity openSync(Activity withDrawer) {
        drawer(withDrawer, R.id.action_sync_presence);
        Activity sync = openNext().get();
        assertEquals(SyncPresenceActivity.class, sync.getClass());
        return sync;
    }
}

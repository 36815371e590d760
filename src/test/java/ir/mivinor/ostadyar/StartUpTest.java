/*
 * Checks where launching the app leads. A fresh install finishes the launched activity and opens
 * WelcomeActivity. A stored university opens CoursesActivity showing that university's name. A
 * cleared first-run flag with no university opens MessageActivity with some text.
 */
package ir.mivinor.ostadyar;

import android.app.Activity;

import ir.mivinor.ostadyar.activities.CoursesActivity;
import ir.mivinor.ostadyar.activities.MessageActivity;
import ir.mivinor.ostadyar.activities.WelcomeActivity;
import ir.mivinor.ostadyar.others.Settings;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 1: start and route. */
public class StartUpTest extends AppTestCase {

    @Test
    public void freshInstallOpensWelcome() {
        Activity start = launch().get();
        assertTrue(start.isFinishing());
        Activity next = openNext().get();
        assertEquals(WelcomeActivity.class, next.getClass());
    }

    @Test
    public void storedUniversityOpensItsCourseList() {
        CoursesActivity courses = installUniversity();
        // The course list from setup is finished so that only the launch below decides the next
        // screen.
        courses.finish();
        launch();
        Activity next = openNext().get();
        assertEquals(CoursesActivity.class, next.getClass());
        // The course list must show the stored university's name among its texts.
        assertTrue(texts(next).contains("\u062f\u0627\u0646\u0634\u06af\u0627\u0647 \u0646\u0645\u0648\u0646\u0647 \u0645\u0647\u0631\u0622\u06cc\u06cc\u0646"));
    }

    @Test
    public void noUniversityAfterFirstRunShowsTheErrorMessage() {
        // The first run is marked as past with nothing installed, which routes to the message
        // screen instead of welcome.
        new Settings(app()).setIsFirstRun(false);
        launch();
        Activity next = openNext().get();
        assertEquals(MessageActivity.class, next.getClass());
        assertTrue(texts(next).size() > 0);
    }
}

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
    public void noUniversityAfterFirstRunShowsTheErrorMessage() {
        new Settings(app()).setIsFirstRun(false);
        launch();
        Activity next = openNext().get();
        assertEquals(MessageActivity.class, next.getClass());
        assertTrue(texts(next).size() > 0);
    }
}

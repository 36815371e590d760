package ir.mivinor.ostadyar;

import android.app.Activity;

import org.junit.Test;

/**
 * The README's start command: launches the app from the launcher entry of its manifest, against the web API
 * stand-in, and prints the screen that opens.
 */
public class StartApp extends AppTestCase {

    @Test
    public void start() {
        launch();
        Activity screen = openNext().get();
        System.out.println("Web API stand-in: " + server.baseUrl());
        System.out.println("Screen: " + screen.getClass().getName());
        for (String text : texts(screen)) System.out.println("  " + text);
    }
}

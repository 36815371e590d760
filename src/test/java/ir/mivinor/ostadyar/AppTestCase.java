package ir.mivinor.ostadyar;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.json.JSONObject;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import ir.mivinor.ostadyar.activities.CoursesActivity;
import webapi.WebApiStub;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app in Robolectric as the system would: from the launcher entry of the manifest, following each
 * activity that a screen starts.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    /** The login of stubs/webapi/data.json, as the README gives it. */
    protected static final String UNIV_ID = "101", USERNAME = "ostad101", PASSWORD = "mehr1405";

    /** The web API stand-in, on a copy of stubs/webapi/data.json that a test may edit. */
    protected WebApiStub server;
    protected File serverData;

    @Before
    public void startServer() throws Exception {
        serverData = File.createTempFile("webapi", ".json");
        Files.copy(new File("stubs/webapi/data.json").toPath(), serverData.toPath(), StandardCopyOption.REPLACE_EXISTING);
        server = WebApiStub.start(0, serverData);
        System.setProperty("ostadyar.api.url", server.baseUrl());
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        installContentProviders();
    }

    /** The stand-in's data, read and written as a user edits the file. */
    protected JSONObject readData() throws Exception {
        return new JSONObject(new String(Files.readAllBytes(serverData.toPath()), StandardCharsets.UTF_8));
    }

    protected void writeData(JSONObject data) throws Exception {
        Files.write(serverData.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** Robolectric leaves the manifest's content providers uncreated; the system creates them before the app runs. */
    @SuppressWarnings("unchecked")
    private static void installContentProviders() throws Exception {
        for (ProviderInfo provider : app().getPackageManager()
                .getPackageInfo(app().getPackageName(), PackageManager.GET_PROVIDERS).providers) {
            Robolectric.setupContentProvider((Class<ContentProvider>) Class.forName(provider.name), provider.authority);
        }
    }

    @After
    public void stopServer() {
        server.stop();
        serverData.delete();
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Lets the main looper run what is posted to it (clicks, network replies, async tasks). */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the launcher activity of the manifest. */
    protected static ActivityController<? extends Activity> launch() {
        return open(app().getPackageManager().getLaunchIntentForPackage(app().getPackageName()));
    }

    /** Opens the activity an intent names, through its whole start. */
    @SuppressWarnings("unchecked")
    protected static ActivityController<? extends Activity> open(Intent intent) {
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            idle();
            return controller;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The intent of the activity started last, or null; it is taken off the list. */
    protected static Intent nextStarted() {
        idle();
        return shadowOf(app()).getNextStartedActivity();
    }

    /** Opens the activity started last. */
    protected static ActivityController<? extends Activity> openNext() {
        Intent intent = nextStarted();
        if (intent == null) throw new AssertionError("no activity was started");
        return open(intent);
    }

    /** The visible texts of a screen, in view order. */
    protected static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), texts);
        }
    }

    /** Lets the main looper run until a condition holds: network replies come from other threads. */
    protected static void await(Callable<Boolean> condition) {
        try {
            for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; Thread.sleep(20)) {
                idle();
                if (condition.call()) return;
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        throw new AssertionError("timed out");
    }

    /** Waits for the next activity that the app starts and opens it. */
    protected static ActivityController<? extends Activity> awaitNext() {
        final Intent[] next = new Intent[1];
        await(new Callable<Boolean>() {
            public Boolean call() {
                return (next[0] = nextStarted()) != null;
            }
        });
        return open(next[0]);
    }

    /**
     * The initial load as a new user does it: start, welcome, "initial load", the login of the stand-in;
     * the app restarts into the course list, which is returned.
     */
    protected static CoursesActivity installUniversity() {
        launch();
        Activity welcome = openNext().get();
        click(welcome, R.id.button_initial_load);
        Activity addUniv = openNext().get();
        type(addUniv, R.id.edittext_univ_id, UNIV_ID);
        type(addUniv, R.id.edittext_username, USERNAME);
        type(addUniv, R.id.edittext_password, PASSWORD);
        click(addUniv, R.id.button_data_load);
        awaitNext();
        return (CoursesActivity) openNext().get();
    }

    /** Taps a row of a list: the view with the given id inside the row at the position. */
    protected static void tapRow(Activity activity, int listId, int position, int rowViewId) {
        RecyclerView list = activity.findViewById(listId);
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(rowViewId).performClick();
        idle();
    }

    /** Picks an item of the navigation drawer. */
    protected static void drawer(Activity activity, int itemId) {
        ((NavigationView) activity.findViewById(R.id.navigation_darwer)).getMenu().performIdentifierAction(itemId, 0);
        idle();
    }

    /** Picks an item of the toolbar menu. */
    protected static void menu(Activity activity, int itemId) {
        shadowOf(activity).clickMenuItem(itemId);
        idle();
    }

    /** Presses OK on the dialog shown last. */
    protected static void confirm() {
        ShadowDialog.getLatestDialog().findViewById(R.id.button_dialog_ok).performClick();
        idle();
    }

    /** A line of the help dialog that is showing. */
    protected static String helpLine(int index) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (!dialog.isShowing()) throw new AssertionError("no help dialog");
        return (String) ((ListView) dialog.findViewById(R.id.listview_help_messages)).getAdapter().getItem(index);
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }
}

package ir.mivinor.ostadyar;

import android.app.Activity;

import org.json.JSONObject;
import org.junit.Test;


import ir.mivinor.ostadyar.activities.CoursesActivity;
import ir.mivinor.ostadyar.activities.MessageActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** Job 25, about screen (drawer action_about): the web API's newer version shows the update snackbar. */
public class AboutTest extends AppTestCase {

    @Test
    public void theUpdateSnackbarShowsOnlyWhenTheServerHasANewerVersion() throws Exception {
        CoursesActivity courses = installUniversity();
        String update = app().getString(R.string.message_software_optional_update);
        drawer(courses, R.id.action_about);
        Activity upToDate = openNext().get();
        assertEquals(MessageActivity.class, upToDate.getClass());

        JSONObject data = readData();
        data.getJSONArray("versions").put(new JSONObject().put("version", 20600).put("upgradeNecessity", 1));
        writeData(data);
        drawer(courses, R.id.action_about);
        Activity outdated = openNext().get();
        await(() -> texts(outdated).contains(update));
        // the first screen's answer (no newer version then) came back before the second's
        assertFalse(texts(upToDate).contains(update));
    }
}

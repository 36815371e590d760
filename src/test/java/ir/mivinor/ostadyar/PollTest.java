/*
 * Opens the poll screen from the drawer of the course list and checks what reaches the local web
 * API test server. Stars plus a comment post a comment and a poll answer, and also close the
 * screen with a toast and set the poll flag in Settings. Missing stars or a blank comment send
 * nothing. A stored password that the server refuses leaves the screen open with its button
 * usable.
 */
package ir.mivinor.ostadyar;

import android.app.Activity;
import android.widget.EditText;
import android.widget.RatingBar;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;


import ir.mivinor.ostadyar.others.Settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Job 23: poll and comment (drawer action_poll) posted to the web API stand-in. */
public class PollTest extends AppTestCase {

    @Test
    public void starsAndCommentReachTheServerAndTheScreenClosesWithTheAnswer() {
        Activity poll = openPoll();
        ((RatingBar) poll.findViewById(R.id.rating_bar_stars)).setRating(4);
        type(poll, R.id.edittext_comment, "ok");
        click(poll, R.id.button_post_comment);

        // Posting is asynchronous, so the test waits for the screen to finish before reading the
        // toast.
        await(poll::isFinishing);
        assertEquals(app().getString(R.string.message_comment_posted), ShadowToast.getTextOfLatestToast());
        assertEquals("ok", server.received("comment").get(0).get("message"));
        // The poll request may arrive later than the comment, so it is awaited on its own.
        await(() -> !server.received("poll").isEmpty());
        assertEquals("4", server.received("poll").get(0).get("score"));
        assertTrue(new Settings(app()).getPollMinActivity());
    }

    @Test
    public void missingStarsOrCommentOrARejectedCommentKeepTheScreenOpen() throws Exception {
        Activity poll = openPoll();
        type(poll, R.id.edittext_comment, "ok");
        click(poll, R.id.button_post_comment);
        // Without stars the post is refused with a toast before the comment is looked at.
        assertEquals(app().getString(R.string.error_message_stars_are_requires), ShadowToast.getTextOfLatestToast());

        ((RatingBar) poll.findViewById(R.id.rating_bar_stars)).setRating(3);
        // A single space counts as empty, so the field gets an error rather than a toast.
        type(poll, R.id.edittext_comment, " ");
        click(poll, R.id.button_post_comment);
        assertEquals(app().getString(R.string.error_message_field_required),
                String.valueOf(((EditText) poll.findViewById(R.id.edittext_comment)).getError()));
        // Neither refused attempt sent a request of either kind.
        assertTrue(server.received("poll").isEmpty() && server.received("comment").isEmpty());

        // The server no longer accepts the stored login: the comment is refused.
        JSONObject data = readData();
        // Changing the stored password makes the server refuse the login, so the comment post
        // fails.
        data.getJSONArray("universities").getJSONObject(0).put("password", "changed");
        writeData(data);
        type(poll, R.id.edittext_comment, "ok");
        click(poll, R.id.button_post_comment);
        await(() -> app().getString(R.string.error_message_in_comment_posting_1).equals(ShadowToast.getTextOfLatestToast()));
        // After the refusal the screen stays open and the post button is enabled again for a
        // retry.
        assertFalse(poll.isFinishing());
        assertTrue(poll.findViewById(R.id.button_post_comment).isEnabled());
    }

    /**
     * Installs a university, picks action_poll from the drawer of the resulting course list and
     * returns the screen that opens.
     */
    private static Activity openPoll() {
        drawer(installUniversity(), R.id.action_poll);
        return openNext().get();
    }
}

/*
 * Checks that a course comment is stored trimmed, shown as an icon on its list row and cleared
 * again, and that grouping mode opens no comment screen. The course list, the comment screen and
 * the course screen are driven through the shared AppTestCase helpers. The first test pauses the
 * list before each comment screen and resumes it afterwards, so the row can show the saved state.
 * Each saved comment is read back from the database by the courseId extra carried in the intent.
 */
package ir.mivinor.ostadyar;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import ir.mivinor.ostadyar.activities.AddCourseCommentActivity;
import ir.mivinor.ostadyar.models.Course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Job 6: course comment. */
public class CourseCommentTest extends AppTestCase {

    @Test
    public void commentIsSavedFromTheListAndClearedFromTheCourseScreen() {
        // The installed list is finished and the app launched anew so that openNext yields an
        // ActivityController, which is needed to pause and resume the list around the comment
        // screen.
        installUniversity().finish();
        launch();
        ActivityController<? extends Activity> list = openNext();

        row(list.get()).performLongClick();
        Intent intent = nextStarted();
        assertEquals(AddCourseCommentActivity.class.getName(), intent.getComponent().getClassName());
        // The courseId extra matches the course_id column, so the stored comment can be read
        // straight from the database after saving.
        String courseId = intent.getStringExtra("courseId");
        Course course = Course.find(Course.class, "course_id = ?", courseId).get(0);
        list.pause();
        Activity comment = open(intent).get();
        assertTrue(texts(comment).contains(course.getName()));
        // The padded text checks trimming: only the inner words are expected in the database once
        // the button is pressed.
        type(comment, R.id.edittext_course_comment, "  needs a projector  ");
        click(comment, R.id.button_course_comment);
        assertTrue(comment.isFinishing());
        assertEquals("needs a projector", Course.find(Course.class, "course_id = ?", courseId).get(0).getComment());
        // Resuming and idling the list lets its first row pick up the new comment before its icon
        // is checked.
        list.resume();
        idle();
        assertEquals(View.VISIBLE, row(list.get()).findViewById(R.id.imageview_comment_icon).getVisibility());

        // Second route to the same screen: the row opens the course screen, whose menu shows the
        // comment screen prefilled with the stored text.
        tapRow(list.get(), R.id.recyclerview_courses, 0, R.id.relativelayout_courses);
        list.pause();
        Activity main = openNext().get();
        menu(main, R.id.action_add_course_comment);
        comment = openNext().get();
        EditText box = comment.findViewById(R.id.edittext_course_comment);
        assertEquals("needs a projector", box.getText().toString());
        // An emptied box is saved as an empty string, not null, and the row's icon goes back to
        // GONE.
        box.setText("");
        click(comment, R.id.button_course_comment);
        assertEquals("", Course.find(Course.class, "course_id = ?", courseId).get(0).getComment());
        list.resume();
        idle();
        assertEquals(View.GONE, row(list.get()).findViewById(R.id.imageview_comment_icon).getVisibility());
    }

    @Test
    public void longPressInGroupingModeOpensNoCommentScreen() {
        // In grouping mode a long press belongs to grouping, so nothing is started and nextStarted
        // returns null.
        Activity list = installUniversity();
        menu(list, R.id.action_group_courses);
        row(list).performLongClick();
        assertNull(nextStarted());
    }

    /** The first row of the course list. */
    private static View row(Activity list) {
        // The row must already be laid out, since findViewHolderForAdapterPosition gives no holder
        // for a position that is not bound.
        RecyclerView courses = list.findViewById(R.id.recyclerview_courses);
        return courses.findViewHolderForAdapterPosition(0).itemView;
    }
}

/*
 * Covers the per-task score screen, score comments, the course's scores overview and the
 * per-student score editor. Each test builds the course and tasks screens with openTasks, adds
 * tasks with addTask and opens a task's score screen with scoreScreen. The main and tasks
 * controllers are kept so that pausing and resuming them reloads their lists. Subjective tasks are
 * scored with a seek bar whose progress counts quarters of the task score, and objective tasks
 * with a typed number; stored results are read back through score().
 */
package ir.mivinor.ostadyar;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;

import ir.mivinor.ostadyar.activities.MainActivity;
import ir.mivinor.ostadyar.models.Enrollment;
import ir.mivinor.ostadyar.models.Score;
import ir.mivinor.ostadyar.models.Task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Jobs 15, 17 and 18: subjective scores, score comments, the scores overview and one student's scores. */
public class ScoresTest extends AppTestCase {

    /**
     * Set by openTasks and reused by the helpers and by tests that pause and resume these screens.
     */
    private ActivityController<? extends Activity> main, tasks;

    @Test
    public void seekBarStepsAreSavedAsQuartersOfTheTaskScore() {
        openTasks();
        addTask("Essay", "2", 0);
        Activity scores = scoreScreen(0);
        ((SeekBar) row(scores, R.id.recyclerview_scores, 0).findViewById(R.id.seekbar_score)).setProgress(3);
        ((SeekBar) row(scores, R.id.recyclerview_scores, 1).findViewById(R.id.seekbar_score)).setProgress(4);
        // Step 4 of 4, the full score, shows the score_excellent label while the screen is still
        // open.
        assertTrue(texts(scores).contains(app().getString(R.string.score_excellent)));
        click(scores, R.id.button_add_score);
        confirm();

        // The raw score keeps the seek bar step, 3, while the score holds 3 of 4 quarters of the
        // task's 2, which is 1.5; step 4 gives 2.0 and the untouched row 0.
        assertEquals(3, score("1001", "Essay").getRawScore());
        assertEquals(1.5, score("1001", "Essay").getScore(), 0);
        assertEquals(2.0, score("1002", "Essay").getScore(), 0);
        assertEquals(0.0, score("1003", "Essay").getScore(), 0);
        // Five score rows exist, one per enrolled student, not only the two that were moved.
        assertEquals(5, Score.count(Score.class, null, null));
        Intent back = nextStarted();
        assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
        // The return to MainActivity carries FLAG_ACTIVITY_CLEAR_TOP.
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void scoreCommentIsSavedAndMarksTheRow() {
        openTasks();
        addTask("Essay", "2", 0);
        Activity scores = scoreScreen(0);
        // A long press on a score row opens the comment screen for that student.
        row(scores, R.id.recyclerview_scores, 0).performLongClick();
        Activity comment = openNext().get();
        // The surrounding spaces are trimmed before storing, as the assertion below shows.
        type(comment, R.id.edittext_task_comment, "  well done ");
        click(comment, R.id.button_task_comment);

        assertTrue(comment.isFinishing());
        assertEquals("well done", score("1001", "Essay").getComment());
        // The score screen is opened again so that its rows reflect the saved comment.
        scores = scoreScreen(0);
        // Only the first row, the one commented, shows the comment icon.
        assertEquals(View.VISIBLE, row(scores, R.id.recyclerview_scores, 0).findViewById(R.id.imageview_comment_icon).getVisibility());
        assertEquals(View.GONE, row(scores, R.id.recyclerview_scores, 1).findViewById(R.id.imageview_comment_icon).getVisibility());
    }

    @Test
    public void overviewTotalsSortAndOneStudentsScoresAndRating() {
        openTasks();
        addTask("Essay", "2", 0);
        addTask("Exam", "10", 1);
        // The task list shows newest first, so position 1 is Essay, the seek bar task.
        Activity scores = scoreScreen(1);
        ((SeekBar) row(scores, R.id.recyclerview_scores, 0).findViewById(R.id.seekbar_score)).setProgress(3);
        ((SeekBar) row(scores, R.id.recyclerview_scores, 1).findViewById(R.id.seekbar_score)).setProgress(4);
        click(scores, R.id.button_add_score);
        confirm();
        // Pausing and resuming the course screen reloads the overview with the new scores.
        main.pause().resume();
        idle();
        Activity course = main.get();
        // Student totals are 1001 = 1.5, 1002 = 2.0 and 1003 = 0, because Exam has no scores yet.
        assertEquals(fa(1.5) + fa(2.0) + fa(0), shownTotals(course));
        click(course, R.id.imagebutton_sort);   // lowest first
        // Lowest first shows three zero totals, since only two of the five students scored.
        assertEquals(fa(0) + fa(0) + fa(0), shownTotals(course));
        click(course, R.id.imagebutton_sort);   // highest first
        assertEquals(fa(2.0) + fa(1.5) + fa(0), shownTotals(course));

        // Under highest-first sorting, row 0 is student 1002 with the top total of 2.0.
        tapRow(course, R.id.recyclerview_task_scores, 0, R.id.relativelayout_score_summary_state);
        Activity student = openNext().get();
        assertTrue(texts(student).contains(fa(2.0)));
        // newest task first: Exam (a number), then Essay (the seek bar)
        // the shown number is edited in place: its first digit becomes 7
        ((EditText) row(student, R.id.recyclerview_student_scores, 0).findViewById(R.id.edittext_numeric_score)).getText().replace(0, 1, "7");
        ((SeekBar) row(student, R.id.recyclerview_student_scores, 1).findViewById(R.id.seekbar_score)).setProgress(2);
        ((RatingBar) student.findViewById(R.id.rating_bar_stars)).setRating(4);
        // Saving applies the edited Exam number, the Essay step and the star rating together after
        // confirm.
        click(student, R.id.button_edit_scores);
        confirm();

        // The Exam field's first digit was replaced by 7, saved as 7.0; Essay step 2 of 4 gives
        // 2/4 of 2 = 1.0.
        assertEquals(7.0, score("1002", "Exam").getScore(), 0);
        assertEquals(2, score("1002", "Essay").getRawScore());
        assertEquals(1.0, score("1002", "Essay").getScore(), 0);
        // The stars are stored as the rating of the enrollment of 1002 in the course.
        assertEquals(4.0, Enrollment.find(Enrollment.class, "student_id = ? and course_id = ?", "1002", "21101-4051").get(0).getRating(), 0);
        main.pause().resume();
        idle();
        View top = row(course, R.id.recyclerview_task_scores, 0);
        // The new total is 7 + 1 = 8.0, which keeps 1002 on top, and its row shows the 4 stars.
        assertEquals(fa(8.0), ((TextView) top.findViewById(R.id.textview_score)).getText().toString());
        assertEquals(4f, ((RatingBar) top.findViewById(R.id.rating_bar_stars)).getRating(), 0);
        assertEquals(View.VISIBLE, top.findViewById(R.id.rating_bar_stars).getVisibility());
        // The next row has no rating set and hides its rating bar.
        assertEquals(View.GONE, row(course, R.id.recyclerview_task_scores, 1).findViewById(R.id.rating_bar_stars).getVisibility());
    }

    @Test
    public void studentScoresRefuseOutOfRangeAndBlankNumbers() {
        openTasks();
        addTask("Exam", "10", 1);
        // Deleting the score rows of 1001 leaves the student screen with a task that has no stored
        // score.
        Score.deleteAll(Score.class, "student_id = ?", "1001");   // the Exam has no score row for 1001
        main.pause().resume();
        idle();
        tapRow(main.get(), R.id.recyclerview_task_scores, 0, R.id.relativelayout_score_summary_state);
        Activity student = openNext().get();
        EditText number = row(student, R.id.recyclerview_student_scores, 0).findViewById(R.id.edittext_numeric_score);
        // Values just above the task's 10 and below zero are both refused as out of range.
        for (String wrong : new String[]{"10.5", "-1"}) {
            number.setText(wrong);
            click(student, R.id.button_edit_scores);
            assertEquals(app().getString(R.string.error_message_out_of_range_score), ShadowToast.getTextOfLatestToast());
        }
        // The field ends blank after a valid value was typed, and the blank is what gets checked.
        number.setText("10");
        number.setText("");
        click(student, R.id.button_edit_scores);
        assertEquals(app().getString(R.string.error_message_blank_score), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        // None of the refused attempts created a score row for 1001, and no confirm dialog opened.
        assertEquals(0, Score.count(Score.class, "student_id = ?", new String[]{"1001"}));

        // 7 is in range, so after confirm the score is stored and the screen finishes.
        number.setText("7");
        click(student, R.id.button_edit_scores);
        confirm();
        assertTrue(student.isFinishing());
        assertEquals(7.0, score("1001", "Exam").getScore(), 0);
    }

    /** The course screen of the first course on its activities tab, and the tasks screen its fab opens. */
    private void openTasks() {
        tapRow(installUniversity(), R.id.recyclerview_courses, 0, R.id.relativelayout_courses);
        // Kept as controllers so the tests can later pause and resume the course and tasks
        // screens.
        main = openNext();
        click(main.get(), R.id.action_activities);
        click(main.get(), R.id.fab);
        tasks = openNext();
    }

    /** Adds a task of a score type (0 subjective, 1 objective) and returns to the tasks screen. */
    private void addTask(String name, String score, int scoreType) {
        menu(tasks.get(), R.id.action_add_task);
        Activity add = openNext().get();
        type(add, R.id.edittext_task_name, name);
        type(add, R.id.edittext_task_score, score);
        ((Spinner) add.findViewById(R.id.spinner_score_type)).setSelection(scoreType);
        click(add, R.id.button_add_task);
        // Pausing and resuming the tasks screen reloads its list so the new task appears.
        tasks.pause().resume();
        idle();
    }

    /**
     * Taps the task at a list position, newest first, and returns the score screen it opens.
     */
    private Activity scoreScreen(int taskPosition) {
        tapRow(tasks.get(), R.id.recyclerview_tasks, taskPosition, R.id.relativelayout_tasks);
        return openNext().get();
    }

    /**
     * Returns the item view at an adapter position; the holder must be laid out, or the null
     * holder throws.
     */
    private static View row(Activity activity, int listId, int position) {
        return ((RecyclerView) activity.findViewById(listId)).findViewHolderForAdapterPosition(position).itemView;
    }

    /** The totals of the first three rows of the scores overview. */
    private static String shownTotals(Activity course) {
        StringBuilder shown = new StringBuilder();
        // Reads exactly three rows, so the overview must have at least three laid-out rows.
        for (int i = 0; i < 3; i++)
            shown.append(((TextView) row(course, R.id.recyclerview_task_scores, i).findViewById(R.id.textview_score)).getText());
        return shown.toString();
    }

    /**
     * Formats a value as the screens do, with two decimals in the fa locale, so digits and
     * separator match the shown text.
     */
    private static String fa(double value) {
        return String.format(new Locale("fa"), "%.2f", value);
    }

    /**
     * Looks the task up by name and takes the first match, so task names must differ within a
     * test.
     */
    private static Score score(String studentId, String taskName) {
        String taskId = String.valueOf(Task.find(Task.class, "name = ?", taskName).get(0).getId());
        return Score.find(Score.class, "task_id = ? and student_id = ?", taskId, studentId).get(0);
    }
}

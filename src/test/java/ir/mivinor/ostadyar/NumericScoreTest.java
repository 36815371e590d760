/*
 * Drives the app from the course list through a course's activities tab to create a task with
 * score type index 1 and a total of 20, then opens that task's numeric score screen. A blank first
 * row and a value above 20 each raise a toast with no confirm dialog, and the first enrollment's
 * stored score stays 0. Valid values for two rows are then confirmed through the dialog, which
 * starts MainActivity; the third enrollment keeps 0. Once the course screen is resumed, it shows
 * the two saved values with two decimals in the fa locale.
 */
package ir.mivinor.ostadyar;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Locale;

import ir.mivinor.ostadyar.activities.AddNumericScoreActivity;
import ir.mivinor.ostadyar.activities.MainActivity;
import ir.mivinor.ostadyar.models.Enrollment;
import ir.mivinor.ostadyar.models.Score;
import ir.mivinor.ostadyar.models.Task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Job 16: score an objective task. */
public class NumericScoreTest extends AppTestCase {

    @Test
    public void typedScoresAreCheckedStoredAndTotalled() {
        Activity courses = installUniversity();
        tapRow(courses, R.id.recyclerview_courses, 0, R.id.relativelayout_courses);
        ActivityController<? extends Activity> main = openNext();
        click(main.get(), R.id.action_activities);
        click(main.get(), R.id.fab);
        // The course screen is kept as a controller and paused here, so it can be resumed at the
        // end, once the scores exist, and its texts read again.
        main.pause();
        ActivityController<? extends Activity> tasks = openNext();
        menu(tasks.get(), R.id.action_add_task);
        // The tasks screen is paused while the add-task screen is in front and resumed after
        // saving, so its list holds the new task before row 0 is tapped.
        tasks.pause();
        Activity addTask = openNext().get();
        type(addTask, R.id.edittext_task_name, "quiz 1");
        ((Spinner) addTask.findViewById(R.id.spinner_score_type)).setSelection(1);
        type(addTask, R.id.edittext_task_score, "20");
        click(addTask, R.id.button_add_task);
        tasks.resume();
        idle();
        tapRow(tasks.get(), R.id.recyclerview_tasks, 0, R.id.relativelayout_tasks);
        Activity scores = openNext().get();
        assertEquals(AddNumericScoreActivity.class, scores.getClass());
        Task task = Task.listAll(Task.class).get(0);
        // Enrollments are fetched by the task's course id, and score row 0, 1 and 2 of the list
        // are checked against enrollments.get(0), get(1) and get(2) in that order.
        List<Enrollment> enrollments = Enrollment.find(Enrollment.class, "course_id = ?", task.getCourseId());

        typeScore(scores, 0, "");
        click(scores, R.id.button_add_score);
        assertEquals(app().getString(R.string.error_message_blank_score), ShadowToast.getTextOfLatestToast());
        // 20.5 is just above the task score of 20, so it is refused as out of range rather than as
        // blank.
        typeScore(scores, 0, "20.5");
        click(scores, R.id.button_add_score);
        assertEquals(app().getString(R.string.error_message_out_of_range_score), ShadowToast.getTextOfLatestToast());
        // No dialog at all means neither refused press reached the confirm step.
        assertNull(ShadowDialog.getLatestDialog());
        // A score row already holds 0 before any save, so score() finds a row for the first
        // enrollment.
        assertEquals(0.0, score(task, enrollments.get(0)), 0);

        typeScore(scores, 0, "17.5");
        // 20 equals the task score and is accepted, so the upper bound is inclusive.
        typeScore(scores, 1, "20");
        click(scores, R.id.button_add_score);
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.button_dialog_ok).performClick();
        idle();
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertEquals(17.5, score(task, enrollments.get(0)), 0);
        assertEquals(20.0, score(task, enrollments.get(1)), 0);
        // The third row was never typed into and keeps the 0 it started with.
        assertEquals(0.0, score(task, enrollments.get(2)), 0);

        main.resume();
        idle();
        List<String> shown = texts(main.get());
        // Totals are compared as fa-locale strings with two decimals, the same text the course
        // screen shows.
        assertTrue(shown.contains(String.format(new Locale("fa"), "%.2f", 17.5)));
        assertTrue(shown.contains(String.format(new Locale("fa"), "%.2f", 20.0)));
    }

    /**
     * Sets the text of the numeric field in one row of the score list; that row's view holder must
     * already be laid out, or findViewHolderForAdapterPosition returns null and this throws.
     */
    private static void typeScore(Activity scores, int row, String text) {
        RecyclerView list = scores.findViewById(R.id.recyclerview_scores);
        ((EditText) list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.edittext_numeric_score)).setText(text);
    }

    /**
     * Reads the stored score for one task and student, taking the first match; it throws if no
     * such row exists.
     */
    private static double score(Task task, Enrollment enrollment) {
        return Score.find(Score.class, "task_id = ? and student_id = ?",
                String.valueOf(task.getId()), enrollment.getStudentId()).get(0).getScore();
    }
}

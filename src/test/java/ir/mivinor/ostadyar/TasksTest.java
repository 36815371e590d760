/*
 * Drives a course's tasks screen through add, edit and delete, checking the database after each:
 * the task row, one zero score per enrolled student, and the course's total_task_scores.
 * tasksScreen opens the screen, and openAddTask, save and addTask create tasks, then pause and
 * resume it so the list reloads. contextMenu reaches edit and delete through a long press on a
 * row. scoreFirstStudent gives a score before editScore changes a task's total, so the rescaling
 * of stored scores can be checked.
 */
package ir.mivinor.ostadyar;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.SeekBar;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Locale;

import ir.mivinor.ostadyar.models.Course;
import ir.mivinor.ostadyar.models.Score;
import ir.mivinor.ostadyar.models.Task;
import ir.mivinor.ostadyar.models.TaskType;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Job 14: tasks of a course: add, edit, delete, with the course's total of task scores. */
public class TasksTest extends AppTestCase {

    /** The first course of the list (five students). */
    private static final String COURSE = "21101-4051";

    @Test
    public void addedTaskGetsZeroScoresAndRaisesTheTotal() {
        ActivityController<? extends Activity> tasks = tasksScreen();
        Activity add = openAddTask(tasks);
        ((Spinner) add.findViewById(R.id.spinner_task_type)).setSelection(TaskType.quiz.ordinal());
        click(add, R.id.imagebutton_edit_date);
        // The date button opens an AlertDialog whose custom view holds NumberPickers read as year,
        // month and day at index 0, 1 and 2.
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        ViewGroup pickers = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.custom)).getChildAt(0);
        ((NumberPicker) pickers.getChildAt(1)).setValue(11);
        ((NumberPicker) pickers.getChildAt(2)).setValue(5);
        // The positive button applies the picked date to the form.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        type(add, R.id.edittext_task_comment, "Chapter one");
        save(tasks, add, "Essay", "2", 0);

        Task essay = task("Essay");
        assertEquals(TaskType.quiz.ordinal(), essay.getTaskType());
        assertEquals(2.0, essay.getScore(), 0);
        assertEquals("Chapter one", essay.getComment());
        // The deadline is stored as a fa-locale year/month/day string with two-digit month and
        // day, the year being whatever picker 0 showed.
        assertEquals(String.format(new Locale("fa"), "%d/%02d/%02d", ((NumberPicker) pickers.getChildAt(0)).getValue(), 11, 5), essay.getDeadline());
        List<Score> scores = Score.find(Score.class, "task_id = ?", String.valueOf(essay.getId()));
        // One zero score row is created per student of the five-student course.
        assertEquals(5, scores.size());
        for (Score score : scores) assertEquals(0.0, score.getScore(), 0);
        assertEquals(2.0, total(), 0);

        addTask(tasks, "Exam", "10", 1);
        // The total rises from 2 to 2 + 10 = 12.
        assertEquals(12.0, total(), 0);
        List<String> shown = texts(tasks.get());
        // The newest task is listed first, so Exam comes before Essay.
        assertTrue(shown.contains("Exam") && shown.indexOf("Exam") < shown.indexOf("Essay"));
        // A row title formats the task type name from task_types and the score 2.0 through
        // task_score_title.
        assertTrue(shown.contains(String.format(new Locale("fa"), app().getString(R.string.task_score_title),
                app().getResources().getStringArray(R.array.task_types)[TaskType.quiz.ordinal()], 2.0)));
        // A task without a comment shows the without_comment text.
        assertTrue(shown.contains("Chapter one") && shown.contains(app().getString(R.string.without_comment)));
    }

    @Test
    public void blankNameOrScoreIsRefused() {
        ActivityController<? extends Activity> tasks = tasksScreen();
        // With no tasks yet, the empty-list message is visible.
        assertEquals(View.VISIBLE, tasks.get().findViewById(R.id.relativelayout_message).getVisibility());
        String required = app().getString(R.string.error_message_field_required);
        Activity add = openAddTask(tasks);
        type(add, R.id.edittext_task_score, "2");
        click(add, R.id.button_add_task);
        // A missing name is marked on the name field while the score is filled.
        assertEquals(required, ((EditText) add.findViewById(R.id.edittext_task_name)).getError().toString());
        type(add, R.id.edittext_task_name, "Essay");
        type(add, R.id.edittext_task_score, "");
        click(add, R.id.button_add_task);
        assertEquals(required, ((EditText) add.findViewById(R.id.edittext_task_score)).getError().toString());
        assertFalse(add.isFinishing());
        // Neither refused attempt saved a task.
        assertEquals(0, Task.count(Task.class));
        // a score that is no number is refused the same way, and can then be corrected
        type(add, R.id.edittext_task_score, ".");
        click(add, R.id.button_add_task);
        assertEquals(required, ((EditText) add.findViewById(R.id.edittext_task_score)).getError().toString());
        // The button stays enabled after a refusal, so the form can be sent again.
        assertTrue(add.findViewById(R.id.button_add_task).isEnabled());
        assertEquals(0, Task.count(Task.class));
        save(tasks, add, "Essay", "2", 0);
        // Editing goes through the context menu of the only row.
        contextMenu(tasks.get(), 0, R.id.action_edit);
        Activity edit = openNext().get();
        // A whitespace-only score is refused on edit too, and the stored 2.0 is untouched.
        type(edit, R.id.edittext_task_score, " ");
        click(edit, R.id.button_add_task);
        assertEquals(required, ((EditText) edit.findViewById(R.id.edittext_task_score)).getError().toString());
        assertFalse(edit.isFinishing());
        assertEquals(2.0, task("Essay").getScore(), 0);
        type(edit, R.id.edittext_task_score, ".");
        click(edit, R.id.button_add_task);
        assertEquals(required, ((EditText) edit.findViewById(R.id.edittext_task_score)).getError().toString());
        assertTrue(edit.findViewById(R.id.button_add_task).isEnabled());
        assertEquals(2.0, task("Essay").getScore(), 0);
        type(edit, R.id.edittext_task_score, "3");
        click(edit, R.id.button_add_task);
        assertTrue(edit.isFinishing());
        // A valid score saves, closes the edit screen and replaces the stored total.
        assertEquals(3.0, task("Essay").getScore(), 0);
    }

    @Test
    public void editRescalesStoredScoresAndTheTotal() {
        ActivityController<? extends Activity> tasks = tasksScreen();
        addTask(tasks, "Essay", "2", 0);
        addTask(tasks, "Exam", "10", 1);
        scoreFirstStudent(tasks.get(), 1, "3");   // subjective: 3 of 4 steps of 2 = 1.5
        scoreFirstStudent(tasks.get(), 0, "7.5"); // objective

        // Position 1 is Essay and position 0 is Exam, the newest.
        editScore(tasks, 1, "4");
        editScore(tasks, 0, "20");
        // Essay 2 → 4 doubles 1.5 to 3.0, Exam 10 → 20 doubles 7.5 to 15.0, and the course total
        // becomes 4 + 20 = 24.
        assertEquals(3.0, firstStudentScore("Essay").getScore(), 0);
        assertEquals(15.0, firstStudentScore("Exam").getScore(), 0);
        assertEquals(24.0, total(), 0);
    }

    @Test
    public void deleteRemovesTheTaskWithItsScoresAfterConfirm() {
        ActivityController<? extends Activity> tasks = tasksScreen();
        addTask(tasks, "Essay", "2", 0);
        addTask(tasks, "Exam", "10", 1);
        long examId = task("Exam").getId();

        contextMenu(tasks.get(), 0, R.id.action_delete);
        // Cancel leaves both tasks in place.
        ShadowDialog.getLatestDialog().findViewById(R.id.button_dialog_cancel).performClick();
        assertEquals(2, Task.count(Task.class));
        // a delete that would leave the course total below zero is rolled back, and the list keeps the task
        Course.executeQuery("update course set total_task_scores = 5 where course_id = ?", COURSE);
        // Exam at position 0 is worth 10, so deleting it from a total of 5 would give -5 and is
        // refused with a toast.
        contextMenu(tasks.get(), 0, R.id.action_delete);
        confirm();
        assertEquals(app().getString(R.string.error_message_failure_in_delete), ShadowToast.getTextOfLatestToast());
        assertEquals(2, Task.count(Task.class));
        assertEquals(2, ((RecyclerView) tasks.get().findViewById(R.id.recyclerview_tasks)).getAdapter().getItemCount());
        // Restoring the total to 12 lets the delete succeed: 12 - 10 = 2.
        Course.executeQuery("update course set total_task_scores = 12 where course_id = ?", COURSE);
        contextMenu(tasks.get(), 0, R.id.action_delete);
        ShadowDialog.getLatestDialog().findViewById(R.id.button_dialog_ok).performClick();
        idle();

        assertEquals(1, Task.count(Task.class));
        // Exam's score rows are gone, and Essay's five remain.
        assertEquals(0, Score.count(Score.class, "task_id = ?", new String[]{String.valueOf(examId)}));
        assertEquals(5, Score.count(Score.class, null, null));
        assertEquals(2.0, total(), 0);
        assertFalse(texts(tasks.get()).contains("Exam"));
    }

    /** The course screen of the first course, its activities tab, and its fab: the tasks screen. */
    private static ActivityController<? extends Activity> tasksScreen() {
        tapRow(installUniversity(), R.id.recyclerview_courses, 0, R.id.relativelayout_courses);
        Activity main = openNext().get();
        click(main, R.id.action_activities);
        click(main, R.id.fab);
        return openNext();
    }

    /**
     * Opens the add-task screen from the options menu and returns it.
     */
    private static Activity openAddTask(ActivityController<? extends Activity> tasks) {
        menu(tasks.get(), R.id.action_add_task);
        return openNext().get();
    }

    /** Fills name, score and score type (0 subjective, 1 objective), saves, and returns to the tasks screen. */
    private static void save(ActivityController<? extends Activity> tasks, Activity add, String name, String score, int scoreType) {
        type(add, R.id.edittext_task_name, name);
        type(add, R.id.edittext_task_score, score);
        ((Spinner) add.findViewById(R.id.spinner_score_type)).setSelection(scoreType);
        click(add, R.id.button_add_task);
        // Asserts that the screen finished, so only input that gets accepted may be passed here.
        assertTrue(add.isFinishing());
        tasks.pause().resume();
        idle();
    }

    /**
     * Opens a new add-task screen and saves the given values into it.
     */
    private static void addTask(ActivityController<? extends Activity> tasks, String name, String score, int scoreType) {
        save(tasks, openAddTask(tasks), name, score, scoreType);
    }

    /** Long press on a row of the task list, then the context menu's item. */
    private static void contextMenu(Activity tasks, int position, int itemId) {
        ((RecyclerView) tasks.findViewById(R.id.recyclerview_tasks)).findViewHolderForAdapterPosition(position)
                .itemView.performLongClick();
        // The context menu appears as an AlertDialog list of MenuItems, and each item whose id
        // matches is clicked; with no match nothing happens.
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < items.getCount(); i++)
            if (((MenuItem) items.getItemAtPosition(i)).getItemId() == itemId) items.performItemClick(null, i, i);
        idle();
    }

    /**
     * Changes only the total score of the task at a position, then reloads the tasks screen.
     */
    private static void editScore(ActivityController<? extends Activity> tasks, int position, String score) {
        contextMenu(tasks.get(), position, R.id.action_edit);
        Activity edit = openNext().get();
        type(edit, R.id.edittext_task_score, score);
        click(edit, R.id.button_add_task);
        assertTrue(edit.isFinishing());
        tasks.pause().resume();
        idle();
    }

    /** Taps a task and gives the first student a seek bar step or a number, saved with confirm. */
    private static void scoreFirstStudent(Activity tasks, int position, String value) {
        tapRow(tasks, R.id.recyclerview_tasks, position, R.id.relativelayout_tasks);
        Activity scores = openNext().get();
        View row = ((RecyclerView) scores.findViewById(R.id.recyclerview_scores)).findViewHolderForAdapterPosition(0).itemView;
        View seekBar = row.findViewById(R.id.seekbar_score);
        // Subjective rows have a seek bar, so the value must then be an integer step; other rows
        // take the text as typed.
        if (seekBar != null) ((SeekBar) seekBar).setProgress(Integer.parseInt(value));
        else ((EditText) row.findViewById(R.id.edittext_numeric_score)).setText(value);
        click(scores, R.id.button_add_score);
        // The confirm dialog's OK saves the score.
        ShadowDialog.getLatestDialog().findViewById(R.id.button_dialog_ok).performClick();
        idle();
    }

    /**
     * Returns the first task with that name.
     */
    private static Task task(String name) {
        return Task.find(Task.class, "name = ?", name).get(0);
    }

    private static Score firstStudentScore(String taskName) {
        return Score.find(Score.class, "task_id = ? and student_id = ?", String.valueOf(task(taskName).getId()), "1001").get(0);
    }

    /**
     * Reads total_task_scores of COURSE from the database, not from the screen.
     */
    private static double total() {
        return Course.find(Course.class, "course_id = ?", COURSE).get(0).getTotalTaskScores();
    }
}

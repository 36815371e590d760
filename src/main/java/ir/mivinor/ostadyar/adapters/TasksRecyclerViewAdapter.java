/*
 * Shows a course's tasks, each row giving the name, the type name and score, the comment, and an
 * icon chosen by task type. A tap opens a score entry screen, the numeric one for objective tasks
 * and the stepped one otherwise, passing the task's details as extras. A long press stores the row
 * position in selectedIndex and lets the context menu built by the ViewHolder open. The menu's
 * edit and delete actions act on tasks.get(selectedIndex), so they depend on that long press
 * running first. Delete asks for confirmation, then in one database transaction removes the task
 * and its scores, lowers the course's total task score and drops the task from the list.
 */
package ir.mivinor.ostadyar.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.orm.SugarTransactionHelper;

import ir.mivinor.ostadyar.R;
import ir.mivinor.ostadyar.activities.AddNumericScoreActivity;
import ir.mivinor.ostadyar.activities.AddScoreActivity;
import ir.mivinor.ostadyar.activities.EditTaskActivity;
import ir.mivinor.ostadyar.models.Course;
import ir.mivinor.ostadyar.models.Score;
import ir.mivinor.ostadyar.models.ScoreType;
import ir.mivinor.ostadyar.models.Task;
import ir.mivinor.ostadyar.models.TaskType;
import ir.mivinor.ostadyar.others.Utility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Use instances of this class as an adapter of the tasks in the tasks activity.
 */
public class TasksRecyclerViewAdapter extends RecyclerView.Adapter {

  /**
   * The parent's context must be an Activity, since its menu inflater, layout inflater and
   * startActivity are all used.
   */
  private Activity contextActivity;
  private List<Task> tasks;
  /**
   * Written by each long press and read by the context menu. It starts at 0, so without a long
   * press the first task would be acted on.
   */
  private int selectedIndex = 0;
  /**
   * Type names indexed by a task's integer type, used both for display and for the taskType extra.
   */
  private List<String> taskTypes;
  private int errorsCount = 0;

  public TasksRecyclerViewAdapter(List<Task> tasks) {
    this.tasks = tasks;
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    // The cast throws here if the list is not hosted directly in an Activity context.
    contextActivity = (Activity) parent.getContext();
    View view = LayoutInflater.from(contextActivity).inflate(R.layout.listview_task, parent, false);
    taskTypes = new ArrayList<>();
    String[] taskTypeNames = contextActivity.getResources().getStringArray(R.array.task_types);
    Collections.addAll(taskTypes, taskTypeNames);
    return new ViewHolder(view);
  }

  @Override
  public int getItemCount() {
    if (tasks != null) {
      return tasks.size();
    }
    return 0;
  }

  @Override
  public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int position) {
    try {
      viewHolder.setIsRecyclable(false);
      // The task is read at the holder's adapter position rather than at the position argument.
      final Task task = tasks.get(viewHolder.getAdapterPosition());
      ((ViewHolder) viewHolder).taskNameTextView.setText(String.format("%s", Utility.formatInternalNumbers(task.getName())));
      ((ViewHolder) viewHolder).scoreTextView.setText(String.format(new Locale("fa"),
          contextActivity.getString(R.string.task_score_title),
          taskTypes.get(task.getTaskType()), task.getScore()));
      if (task.getComment() == null || task.getComment().trim().length() == 0) {
        ((ViewHolder) viewHolder).commentTextView.setText(contextActivity.getString(R.string.without_comment));
      } else {
        ((ViewHolder) viewHolder).commentTextView.setText(String.format("%s", task.getComment()));
      }
      // Types are stored as ints and matched against ordinals. Any value other than these six gets
      // the generic icon.
      if (task.getTaskType() == TaskType.homework.ordinal()) {
        ((ViewHolder) viewHolder).taskProfileImageView.setImageResource(R.drawable.homework);
      } else if (task.getTaskType() == TaskType.project.ordinal()) {
        ((ViewHolder) viewHolder).taskProfileImageView.setImageResource(R.drawable.project);
      } else if (task.getTaskType() == TaskType.conference.ordinal()) {
        ((ViewHolder) viewHolder).taskProfileImageView.setImageResource(R.drawable.conference);
      } else if (task.getTaskType() == TaskType.quiz.ordinal()) {
        ((ViewHolder) viewHolder).taskProfileImageView.setImageResource(R.drawable.quiz);
      } else if (task.getTaskType() == TaskType.specialScore.ordinal()) {
        ((ViewHolder) viewHolder).taskProfileImageView.setImageResource(R.drawable.special);
      } else if (task.getTaskType() == TaskType.examination.ordinal()) {
        ((ViewHolder) viewHolder).taskProfileImageView.setImageResource(R.drawable.examination);
      } else {
        ((ViewHolder) viewHolder).taskProfileImageView.setImageResource(R.drawable.others);
      }
      ((ViewHolder) viewHolder).tasksRelativeLayout.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          try {
            Intent addScoreActivity;
            // Objective tasks open the numeric entry screen and all other score types open the
            // stepped one.
            if (task.getScoreType() == ScoreType.objective.ordinal()) {
              addScoreActivity = new Intent(contextActivity, AddNumericScoreActivity.class);
            } else {
              addScoreActivity = new Intent(contextActivity, AddScoreActivity.class);
            }
            // Extras are read by key in the target activities, so these names must match there.
            addScoreActivity.putExtra("courseId", task.getCourseId());
            addScoreActivity.putExtra("taskId", task.getId());
            addScoreActivity.putExtra("taskName", task.getName());
            addScoreActivity.putExtra("taskScore", task.getScore());
            // The type is sent as its display name, not as its integer.
            addScoreActivity.putExtra("taskType", taskTypes.get(task.getTaskType()));
            addScoreActivity.putExtra("taskDeadline", task.getDeadline());
            contextActivity.startActivity(addScoreActivity);
          } catch (Exception e) {
            Toast.makeText(contextActivity, contextActivity.getString(R.string.error_message_failure_in_general), Toast.LENGTH_LONG).show();
          }
        }
      });
      ((ViewHolder) viewHolder).tasksRelativeLayout.setOnLongClickListener(new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
          // Returning false leaves the long click unconsumed, so the view goes on to show the
          // context menu that reads this index.
          selectedIndex = viewHolder.getAdapterPosition();
          return false;
        }
      });
    } catch (Exception e) {
      if (errorsCount == 0)
        Toast.makeText(contextActivity, contextActivity.getString(R.string.error_message_failure_in_activity_on_create), Toast.LENGTH_LONG).show();
      errorsCount++;
    }
  }

  /**
   * Registers itself as the context menu builder for the whole row.
   */
  public class ViewHolder extends RecyclerView.ViewHolder implements View.OnCreateContextMenuListener {
    ImageView taskProfileImageView;
    TextView taskNameTextView;
    TextView scoreTextView;
    TextView commentTextView;
    RelativeLayout tasksRelativeLayout;

    ViewHolder(View itemView) {
      super(itemView);
      taskProfileImageView = itemView.findViewById(R.id.imageview_task_profile);
      taskNameTextView = itemView.findViewById(R.id.textview_task_name);
      scoreTextView = itemView.findViewById(R.id.textview_task_score);
      commentTextView = itemView.findViewById(R.id.textview_task_comment);
      tasksRelativeLayout = itemView.findViewById(R.id.relativelayout_tasks);
      itemView.setOnCreateContextMenuListener(this);
    }

    /**
     * The shared listener is attached to the first two menu items by position and dispatches by
     * item id, so the menu resource must hold at least two items.
     */
    @Override
    public void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {
      try {
        contextActivity.getMenuInflater().inflate(R.menu.tasks_activity_context_menu, contextMenu);
        // Set onMenuItemClick
        MenuItem.OnMenuItemClickListener menuItemClickListener = new MenuItem.OnMenuItemClickListener() {
          @Override
          public boolean onMenuItemClick(MenuItem item) {
            try {
              // The task comes from the last long-pressed position, not from this holder's own
              // position.
              final Task currentTask = tasks.get(selectedIndex);
              switch (item.getItemId()) {
                case R.id.action_edit: {
                  Intent editTask = new Intent(contextActivity, EditTaskActivity.class);
                  editTask.putExtra("taskId", currentTask.getId());
                  contextActivity.startActivity(editTask);
                  break;
                }
                case R.id.action_delete: {
                  AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(contextActivity);
                  // Custom confirm layout. Its OK and Cancel buttons are wired after the dialog is
                  // shown, and each dismisses it.
                  View dialogView = contextActivity.getLayoutInflater().inflate(R.layout.dialog_confirm, null);
                  TextView dialogMessageTextView = dialogView.findViewById(R.id.textview_confirm_message);
                  dialogMessageTextView.setText(contextActivity.getString(R.string.dialog_message_task_delete_confirmed));
                  ViewCompat.setLayoutDirection(dialogView, ViewCompat.LAYOUT_DIRECTION_RTL);
                  dialogBuilder.setView(dialogView);
                  final AlertDialog alertDialog = dialogBuilder.create();
                  alertDialog.show();
                  Button okButton = dialogView.findViewById(R.id.button_dialog_ok);
                  okButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                  // Everything inside runs as one database transaction, so an exception thrown
                  // from the callback undoes the deletes and the course update together.
                  SugarTransactionHelper.doInTransaction(new SugarTransactionHelper.Callback() {
                    @Override
                    public void manipulateInTransaction() {
                          try {
                            // Delete from database
                            currentTask.delete();
                            // Removes all score rows for the task, passing the task id as the
                            // query argument.
                            Score.executeQuery("delete from score where task_id = ?", String.valueOf(currentTask.getId()));
                            // Calculate course total tasks score
                            List<Course> result = Course.find(Course.class, "course_id = ?", currentTask.getCourseId());
                            Course course = result.get(0);
                            double oldTotalTaskScore = course.getTotalTaskScores();
                            // For example, a total of 100 with a task score of 20 gives 80. A
                            // result below zero throws, so the whole delete is rolled back.
                            double newTotalTaskScore = oldTotalTaskScore - currentTask.getScore();
                            if (newTotalTaskScore < 0) {
                              throw new NumberFormatException();
                            }
                            course.setTotalTaskScores(newTotalTaskScore);
                            course.save();
                            // The task leaves the in-memory list only once the delete has
                            // succeeded, so a rolled back delete keeps list and database alike.
                            tasks.remove(currentTask);
                            // Redraws every row, since removing the task shifts later positions.
                            notifyDataSetChanged();
                                alertDialog.dismiss();
                          } catch (Exception e) {
                            Toast.makeText(contextActivity,
                                contextActivity.getString(R.string.error_message_failure_in_delete),
                                Toast.LENGTH_LONG).show();
                            alertDialog.dismiss();
                            // Rethrow so the transaction is rolled back
                            throw e;
                      }
                    }
                  });
                }
                  });
                  // Cancel only closes the dialog and leaves the task untouched.
                  Button cancelButton = dialogView.findViewById(R.id.button_dialog_cancel);
                  cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                      alertDialog.dismiss();
                    }
                  });
                  break;
                }
              }
            } catch (Exception e) {
              Toast.makeText(contextActivity, contextActivity.getString(R.string.error_message_failure_in_general), Toast.LENGTH_LONG).show();
            }
            // Returning false lets the menu click continue to the activity's own menu handling.
            return false;
          }
        };
        contextMenu.getItem(0).setOnMenuItemClickListener(menuItemClickListener);
        contextMenu.getItem(1).setOnMenuItemClickListener(menuItemClickListener);
      } catch (Exception e) {
        // Failure to inflate the menu or attach listeners shows a general error, and the menu may
        // then open without working actions.
        Toast.makeText(contextActivity, contextActivity.getString(R.string.error_message_failure_in_general), Toast.LENGTH_LONG).show();
      }
    }
  }
}

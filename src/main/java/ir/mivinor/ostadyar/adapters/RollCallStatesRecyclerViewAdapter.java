/*
 * Lists each student's attendance summary for one course. Each row shows the name, the code or a
 * manual marker, a comment icon, and a progress bar of recorded sessions against the course's
 * total. A tap opens that student's per-session roll calls. A long press on a regular student
 * opens the comment screen; for a manual student it is not consumed. Each row's context menu
 * offers comment and delete, and these act on selectedIndex. That index is set by the long-press
 * handler, so the long press must come before the menu choice.
 */
package ir.mivinor.ostadyar.adapters;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import ir.mivinor.ostadyar.R;
import ir.mivinor.ostadyar.activities.AddStudentCommentActivity;
import ir.mivinor.ostadyar.activities.MainActivity;
import ir.mivinor.ostadyar.activities.StudentRollCallsActivity;
import ir.mivinor.ostadyar.viewmodels.RollCallState;

import java.util.List;
import java.util.Locale;

public class RollCallStatesRecyclerViewAdapter extends RecyclerView.Adapter {
  //region Properties
  private List<RollCallState> rollCallStates;
  /**
   * Cast from the parent's context, so the list must be hosted directly by an Activity. The delete
   * action further requires that Activity to be MainActivity.
   */
  private Activity contextActivity;
  /**
   * Row last long-pressed; the context-menu actions read the student from this index.
   */
  private int selectedIndex = 0;
  /**
   * Used as the progress bar maximum, so a row's bar fills completely when every session has been
   * recorded.
   */
  private int courseTotalSessionsNumber;
  private int errorsCount = 0;
  private String courseId;
  //endregion

  //region Constructor
  public RollCallStatesRecyclerViewAdapter(List<RollCallState> rollCallStates,
                                           String courseId, int courseTotalSessionsNumber) {
    this.rollCallStates = rollCallStates;
    this.courseId = courseId;
    this.courseTotalSessionsNumber = courseTotalSessionsNumber;
  }
  //endregion

  //region RecyclerView.Adapter
  @Override
  public int getItemCount() {
    if (rollCallStates != null)
      return rollCallStates.size();
    else
      return 0;
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    // The cast fails, and nothing is inflated, if the parent's context is not an Activity.
    contextActivity = (Activity) parent.getContext();
    View view = LayoutInflater.from(contextActivity).inflate(
      R.layout.listview_rollcall_state, parent, false);
    return new ViewHolder(view);
  }

  @Override
  public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
    try {
      viewHolder.setIsRecyclable(false);
      // Unlike the row number below, which uses the position parameter, the item is looked up by
      // the holder's adapter position.
      final RollCallState rollCallState = rollCallStates.get(viewHolder.getAdapterPosition());
      //بدست آوردن اطلاعات وضعیت حضور و غیاب از
      //پراپرتی های آیتم مدل حضور و غیاب فعلی
      final boolean manualStudent = rollCallState.getManual();
      final String studentCode = String.format(new Locale("fa"),
        "%d", rollCallState.getStudentCode());
      final String studentId = rollCallState.getStudentId();
      final String studentName = rollCallState.getStudentName();
      //قرار دادن نام و شماره دانشجوی موجود در آیتم در آیتم فهرست خود
      ((ViewHolder) viewHolder).studentNameTextView
        .setText(String.format(new Locale("fa"), "%d- %s",
          position + 1, studentName));
      if (!manualStudent) {
        ((ViewHolder) viewHolder).studentIdTextView
          .setText(studentCode);
        ((ViewHolder) viewHolder).manualIconImageView
          .setVisibility(View.GONE);
      } else {
        ((ViewHolder) viewHolder).studentIdTextView
          .setText(contextActivity.getString(R.string.manual_student));
        ((ViewHolder) viewHolder).manualIconImageView
          .setVisibility(View.VISIBLE);
      }
      // Only null or an exact empty string hides the icon, so a comment made only of spaces still
      // shows it.
      if (rollCallState.getComment() == null || rollCallState.getComment().equals("")) {
        ((ViewHolder) viewHolder).commentIconImageView.setVisibility(View.GONE);
      } else {
        ((ViewHolder) viewHolder).commentIconImageView.setVisibility(View.VISIBLE);
      }
      //تنظیم مقدار پروگرس بار حضور و غیاب برای نمایش تعداد حضور بطور کلی
      int presenceCount = rollCallState.getPresenceCount();
      int absenceCount = rollCallState.getAbsenceCount();
      //تعداد کل جلسات موجود از کلاس شاخه جاری دریافت شده
      ((ViewHolder) viewHolder).presenceProgressbar
        .setMax(courseTotalSessionsNumber);
      ((ViewHolder) viewHolder).presenceProgressbar
        .setProgress(presenceCount + absenceCount);
      //تعداد حضور بطور جداگانه بر روی نوار وضعیت نمایش داده خواهد شد
      ((ViewHolder) viewHolder).presenceProgressbar
        .setSecondaryProgress(presenceCount);
      //نمایش تعداد حضور و غیاب بر روی ویوهای نشان گر مربوط به آن
      ((ViewHolder) viewHolder).positiveCounterBadgeTextView
        .setText(String.format(new Locale("fa"), "%d", presenceCount));
      ((ViewHolder) viewHolder).negativeCounterBadgeTextView
        .setText(String.format(new Locale("fa"), "%d", absenceCount));
      //تعریف کلیک کوتاه برای نمایش حضور و غیاب های روزانه یک دانشجو
      ((ViewHolder) viewHolder).rollcallStateRelativeLayout
        .setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            try {
              Intent intent = new Intent(contextActivity, StudentRollCallsActivity.class);
              intent.putExtra("studentId", studentId);
              intent.putExtra("studentName", studentName);
              intent.putExtra("courseId", courseId);
              contextActivity.startActivity(intent);
            } catch (Exception exception) {
              Toast.makeText(contextActivity,
                contextActivity.getString(R.string.error_message_failure_in_general),
                Toast.LENGTH_LONG).show();
            }
          }
        });
      //تعریف کلیک بلند برای نمایش فهرست امکانات جنبی برای یک دانشجو
      ((ViewHolder) viewHolder).rollcallStateRelativeLayout
        .setOnLongClickListener(new View.OnLongClickListener() {
          @Override
          public boolean onLongClick(View v) {
            try {
              // Recorded before the branch, so the context menu knows the row even when the press
              // falls through for a manual student.
              selectedIndex = viewHolder.getAdapterPosition();
              if (!manualStudent) {
                Intent intent = new Intent(contextActivity, AddStudentCommentActivity.class);
                intent.putExtra("studentId", studentId);
                intent.putExtra("studentName", studentName);
                intent.putExtra("courseId", courseId);
                contextActivity.startActivity(intent);
                return true;
              }
              // Not consuming the long press lets the default long-press handling continue, such
              // as showing a context menu.
              return false;
            } catch (Exception exception) {
              Toast.makeText(contextActivity,
                contextActivity.getString(R.string.error_message_failure_in_general),
                Toast.LENGTH_LONG).show();
            }
            // Reached only after an exception; the press is consumed once the error toast is
            // shown.
            return true;
          }
        });
    } catch (Exception exception) {
      // Only the first failed bind shows a toast, so a broken list does not flood the screen.
      if (errorsCount == 0) {
        Toast.makeText(contextActivity,
          contextActivity.getString(R.string.error_message_failure_in_activity_on_create),
          Toast.LENGTH_LONG).show();
      }
      errorsCount++;
    }
  }
  //endregion

  //region Nested Class: ViewHolder
  public class ViewHolder extends RecyclerView.ViewHolder
    implements View.OnCreateContextMenuListener {
    TextView studentNameTextView;
    TextView studentIdTextView;
    ImageView manualIconImageView;
    ImageView commentIconImageView;
    ProgressBar presenceProgressbar;
    TextView positiveCounterBadgeTextView;
    TextView negativeCounterBadgeTextView;
    RelativeLayout rollcallStateRelativeLayout;

    ViewHolder(View view) {
      super(view);
      studentNameTextView = view.findViewById(R.id.textview_student_name);
      studentIdTextView = view.findViewById(R.id.textview_student_id);
      manualIconImageView = view.findViewById(R.id.imageview_manual_icon);
      commentIconImageView = view.findViewById(R.id.imageview_comment_icon);
      presenceProgressbar = view.findViewById(R.id.progressbar_present);
      positiveCounterBadgeTextView = view.findViewById(R.id.positiveCounterBadgeTextView);
      negativeCounterBadgeTextView = view.findViewById(R.id.negativeCounterBadgeTextView);
      rollcallStateRelativeLayout = view.findViewById(R.id.relativelayout_rollcall_state);
      // Registers this holder to build the menu when the row's view asks for a context menu.
      view.setOnCreateContextMenuListener(this);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
      try {
        // The menu is inflated fresh each time it opens, and the listener below is attached again.
        contextActivity.getMenuInflater().inflate(R.menu.rollcall_states_context_menu,
          menu);
        MenuItem.OnMenuItemClickListener listener = new MenuItem.OnMenuItemClickListener() {
          @Override
          public boolean onMenuItemClick(MenuItem item) {
            try {
              switch (item.getItemId()) {
                case R.id.action_comment:
                  Intent intent = new Intent(contextActivity, AddStudentCommentActivity.class);
                  // Reads selectedIndex when the item is clicked, not when the menu was built.
                  intent.putExtra("studentId", rollCallStates.get(selectedIndex).getStudentId());
                  intent.putExtra("studentName", rollCallStates.get(selectedIndex).getStudentName());
                  intent.putExtra("courseId", courseId);
                  contextActivity.startActivity(intent);
                  break;
                // Deleting is handed to MainActivity together with the list, index and adapter,
                // presumably so it can update both the data and the display. Any other host fails
                // the cast and shows the general error toast.
                case R.id.action_delete:
                  ((MainActivity) contextActivity)
                    .deleteManualStudents(rollCallStates, selectedIndex,
                      RollCallStatesRecyclerViewAdapter.this);
                  break;
              }
            } catch (Exception exception) {
              Toast.makeText(contextActivity,
                contextActivity.getString(R.string.error_message_failure_in_general),
                Toast.LENGTH_LONG).show();
            }
            // Returning false leaves the click unconsumed, so it still passes on to the menu's
            // other handlers.
            return false;
          }
        };
        // Assumes the inflated menu has at least two items; the same listener tells them apart by
        // item id.
        menu.getItem(0).setOnMenuItemClickListener(listener);
        menu.getItem(1).setOnMenuItemClickListener(listener);
      } catch (Exception exception) {
        Toast.makeText(contextActivity,
          contextActivity.getString(R.string.error_message_failure_in_general),
          Toast.LENGTH_LONG).show();
      }
    }
    //endregion
  }
}

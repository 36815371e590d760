/*
 * Binds each student's numeric score for one task into an editable list row, with a row number,
 * the student's code or a manual-student label, a comment icon, and a grey background while the
 * score differs from the stored old score. Typing in the score field writes the parsed value
 * straight back into the shared NumericScoreItem objects, so the caller's list holds the edits. A
 * long press opens AddScoreCommentActivity for that student and task. The inflating context is
 * captured in onCreateViewHolder and reused by every listener set up in onBindViewHolder.
 */
package ir.mivinor.ostadyar.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import ir.mivinor.ostadyar.R;
import ir.mivinor.ostadyar.activities.AddScoreCommentActivity;
import ir.mivinor.ostadyar.models.Task;
import ir.mivinor.ostadyar.viewmodels.NumericScoreItem;

import java.util.List;
import java.util.Locale;

public class NumericScoreItemsRecyclerViewAdapter extends RecyclerView.Adapter {
  //region Properties
  private List<NumericScoreItem> numericScoreItems;
  /**
   * Set in onCreateViewHolder, which RecyclerView always calls before any bind, so binds and
   * listeners can rely on it being non-null.
   */
  private Context context;
  /**
   * Counts failed binds so the error toast is shown only for the first one; later failures are
   * counted silently.
   */
  private int errorsCount = 0;
  /**
   * Id of the task whose scores are listed; used to look the task up on long press.
   */
  private long taskId;
  //endregion

  //region Constructor
  public NumericScoreItemsRecyclerViewAdapter(List<NumericScoreItem> numericScoreItems, long taskId) {
    this.numericScoreItems = numericScoreItems;
    this.taskId = taskId;
  }
  //endregion

  //region RecyclerView Adapter Methods
  @Override
  public int getItemCount() {
    // A null list is treated as empty, so the adapter can be built before data is loaded.
    if (numericScoreItems != null)
      return numericScoreItems.size();
    else
      return 0;
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    context = parent.getContext();
    View view = LayoutInflater.from(context).inflate(
      R.layout.listview_numeric_score_item, parent, false);
    return new ViewHolder(view);
  }

  @Override
  public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int position) {
    try {
      // With recycling off, each holder stays tied to one item, so the listeners added below do
      // not pile up on a reused row. addTextChangedListener adds a listener rather than replacing
      // it.
      viewHolder.setIsRecyclable(false);
      //بدست آورد مشخصات ویوهای آیتم
      final EditText scoreEditText =
        ((ViewHolder) viewHolder).scoreEditText;
      // The holder's current adapter position is used, which matches position while the list is
      // unchanged.
      final NumericScoreItem numericScoreItem =
        numericScoreItems.get(viewHolder.getAdapterPosition());
      final String studentId = numericScoreItem.getStudentId();
      final String studentName = numericScoreItem.getStudentName();
      // Formatted with the Persian locale, so the digits follow that locale's numerals.
      String studentCode = String.format(new Locale("fa"),
        "%d", numericScoreItem.getStudentCode());
      double score = numericScoreItem.getScore();
      //تنظیم ساختار چینش متن
      ViewCompat.setLayoutDirection(scoreEditText,
        ViewCompat.LAYOUT_DIRECTION_RTL);
      // Setting the text here fires no watcher yet, because the TextWatcher is attached only
      // further down.
      scoreEditText.setText(String.valueOf(score));
      //قرار دادن شماره دانشجویی، شماره ردیف و نام دانشجو
      ((ViewHolder) viewHolder).studentNameTextView
        .setText(String.format(new Locale("fa"), "%d- %s",
          viewHolder.getAdapterPosition() + 1, studentName));
      ((ViewHolder) viewHolder).studentIdTextView
        .setText(studentCode);
      // Manual students have no real code, so a fixed string resource replaces the code that was
      // just set.
      if (!numericScoreItem.getManual()) {
        ((ViewHolder) viewHolder).studentIdTextView
          .setText(studentCode);
      } else {
        ((ViewHolder) viewHolder).studentIdTextView
          .setText(context.getString(R.string.manual_student));
      }
      //نمایش یا عدم نمایش نماد وجود نظر برای هر فرد
      if (numericScoreItem.getComment() == null
        || numericScoreItem.getComment().trim().isEmpty()) {
        ((ViewHolder) viewHolder).commentIconImageView
          .setVisibility(View.GONE);
      } else {
        ((ViewHolder) viewHolder).commentIconImageView
          .setVisibility(View.VISIBLE);
      }
      //نمایش رنگ زمینه خاکستری در صورت تغییر نمره
      if (numericScoreItem.getScore() != numericScoreItem.getOldScore()) {
        ((ViewHolder) viewHolder).taskScoreItemRelativeLayout
          .setBackgroundColor(context.getResources().getColor(R.color.highlightGrey));
      } else {
        ((ViewHolder) viewHolder).taskScoreItemRelativeLayout
          .setBackgroundColor(Color.WHITE);
      }
      //تعریف متد هنگام از دست رفتن فوکوس
      scoreEditText.setOnFocusChangeListener(
        new View.OnFocusChangeListener() {
          @Override
          public void onFocusChange(View v, boolean hasFocus) {
            // On losing focus the field is rewritten from the model. Typing "18" leaves score
            // 18.0, so the field then shows "18.0"; unparsable text is replaced by the last valid
            // score.
            if (!hasFocus)
              scoreEditText.setText(String.valueOf(numericScoreItem.getScore()));
          }
        }
      );
      //تعریف متد هنگام رخداد تغییر به نوشته فیلد متنی نمره
      scoreEditText.addTextChangedListener(new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
          // Runs on every keystroke and parses the whole field, not just the changed part.
          String scoreString = scoreEditText.getText().toString();
          try {
            numericScoreItem.setScore(Double.valueOf(scoreString));
            numericScoreItem.setBlankField(false);
          } catch (Exception ex) {
            // Empty or unparsable text, such as "" or "1.2.3", marks the item blank and keeps its
            // previous score unchanged.
            numericScoreItem.setBlankField(true);
          }
          // Repeats the bind-time highlight rule, so the background updates live as the score
          // changes.
          if (numericScoreItem.getScore() != numericScoreItem.getOldScore()) {
            ((ViewHolder) viewHolder).taskScoreItemRelativeLayout
              .setBackgroundColor(context.getResources().getColor(R.color.highlightGrey));
          } else {
            ((ViewHolder) viewHolder).taskScoreItemRelativeLayout
              .setBackgroundColor(Color.WHITE);
          }
        }
      });
      //تعریف متد هنگام نگه داشتن یک آیتم از لیست نمرات تکلیف
      ((ViewHolder) viewHolder).taskScoreItemRelativeLayout
        .setOnLongClickListener(new View.OnLongClickListener() {
          @Override
          public boolean onLongClick(View v) {
            try {
              // The task is re-read from storage on each long press to get its current name; if no
              // task has this id, nothing happens.
              Task task = Task.findById(Task.class, taskId);
              if (task != null) {
                Intent intent = new Intent(context, AddScoreCommentActivity.class);
                intent.putExtra("studentId", studentId);
                intent.putExtra("studentName", studentName);
                intent.putExtra("taskId", taskId);
                intent.putExtra("taskName", task.getName());
                context.startActivity(intent);
              }
            } catch (Exception exception) {
              Toast.makeText(context,
                context.getString(R.string.error_message_failure_in_general),
                Toast.LENGTH_LONG).show();
            }
            // Always consumes the long press, even when no activity was started.
            return true;
          }
        });
    } catch (Exception exception) {
      if (errorsCount == 0) {
        Toast.makeText(context,
          context.getString(R.string.error_message_failure_in_activity_on_create),
          Toast.LENGTH_LONG).show();
      }
      errorsCount++;
    }
  }
  //endregion

  //region Nested Class: ViewHolder
  public class ViewHolder extends RecyclerView.ViewHolder {
    TextView studentNameTextView;
    TextView studentIdTextView;
    EditText scoreEditText;
    RelativeLayout taskScoreItemRelativeLayout;
    ImageView commentIconImageView;

    ViewHolder(View view) {
      super(view);
      studentNameTextView = view.findViewById(R.id.textview_student_name);
      studentIdTextView = view.findViewById(R.id.textview_student_id);
      scoreEditText = view.findViewById(R.id.edittext_numeric_score);
      taskScoreItemRelativeLayout = view.findViewById(R.id.relativelayout_task_score_item);
      commentIconImageView = view.findViewById(R.id.imageview_comment_icon);
    }
  }
  //endregion
}

/*
 * Binds each student score entry to a row where the teacher edits that student's score for one
 * task. Objective tasks get a numeric text field, and the typed value is parsed into the item.
 * Other tasks get a seek bar whose step sets a raw score and a derived score equal to step/4 of
 * the task score. All edits go straight into the StudentScoreItem objects of the list passed to
 * the constructor, and a row turns grey while its current score differs from its stored old score.
 * A long click opens the comment screen for that student and task.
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
import ir.mivinor.ostadyar.models.ScoreType;
import ir.mivinor.ostadyar.others.Utility;
import ir.mivinor.ostadyar.viewmodels.StudentScoreItem;

import java.util.List;
import java.util.Locale;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

/**
 * Use instances of this class as an adapter of the students scores items.
 */
public class StudentScoreItemsRecyclerViewAdapter extends RecyclerView.Adapter {

  /**
   * Taken from the parent in onCreateViewHolder and then used by every listener for resources,
   * toasts and starting activities, so binding relies on a row having been created first.
   */
  private Context context;
  /**
   * Held by reference, so the listeners' changes to items are visible to whoever owns the list.
   */
  private List<StudentScoreItem> studentScoreItems;
  /**
   * Labels indexed by raw score minus one: raw score 1 reads index 0 and raw score 4 reads index
   * 3, so only raw scores 1 to 4 have a label.
   */
  private String[] scoreTags;
  /**
   * Counts failed binds so that only the first failure shows a toast, for the life of the adapter.
   */
  private int errorsCount = 0;

  /**
   * The list may be null, which getItemCount reports as zero rows.
   */
  public StudentScoreItemsRecyclerViewAdapter(List<StudentScoreItem> studentScoreItems) {
    this.studentScoreItems = studentScoreItems;
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    context = parent.getContext();
    View view = LayoutInflater.from(context).inflate(R.layout.listview_student_score_item, parent, false);
    // Rebuilt from string resources each time a row is created, in the order the raw score steps
    // use.
    scoreTags = new String[]{context.getString(R.string.score_week),
        context.getString(R.string.score_average),
        context.getString(R.string.score_good),
        context.getString(R.string.score_excellent)};
    return new ViewHolder(view);
  }

  @Override
  public int getItemCount() {
    if (studentScoreItems != null) {
      return studentScoreItems.size();
    }
    return 0;
  }

  @Override
  public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
    try {
      // The holder is marked not recyclable, so its views and the listeners bound to this item are
      // not reused for another position.
      holder.setIsRecyclable(false);
      DiscreteSeekBar discreteSeekBar = ((ViewHolder) holder).scoreSeekBar;
      discreteSeekBar.setIndicatorPopupEnabled(false);
      final TextView scoreTagTextView = ((ViewHolder) holder).scoreTagTextView;
      final EditText numericScoreEditText = ((ViewHolder) holder).numericScoreEditText;
      // Both inputs use right-to-left layout whatever the device setting is.
      ViewCompat.setLayoutDirection(discreteSeekBar, ViewCompat.LAYOUT_DIRECTION_RTL);
      ViewCompat.setLayoutDirection(numericScoreEditText, ViewCompat.LAYOUT_DIRECTION_RTL);
      // The item is read at the holder's adapter position rather than at the position argument.
      final StudentScoreItem studentScoreItem = studentScoreItems.get(holder.getAdapterPosition());
      // Two-decimal Persian-locale text with the student score first and the task score second,
      // for example 15 and 20 give both values with two decimals in Persian digits.
      String scoreValueText = String.format(new Locale("fa"), "%.2f از %.2f",
          studentScoreItem.getStudentScore(), studentScoreItem.getTaskScore());
      final String commentText = Utility.formatInternalNumbers(studentScoreItem.getTaskComment());
      ((ViewHolder) holder).taskNameTextView.setText(String.format(new Locale("fa"), "%s",
          Utility.formatInternalNumbers(studentScoreItem.getTaskName())));
      ((ViewHolder) holder).taskScoreTextView.setText(scoreValueText);
      if (commentText == null || commentText.trim().length() == 0) {
        ((ViewHolder) holder).taskCommentTextView.setText(context.getString(R.string.without_comment));
      } else {
        ((ViewHolder) holder).taskCommentTextView.setText(commentText);
      }
      // This icon reflects the student's own score comment, which is separate from the task
      // comment shown above.
      if (studentScoreItem.getComment() == null || studentScoreItem.getComment().trim().isEmpty()) {
        ((ViewHolder) holder).commentIconImageView.setVisibility(View.GONE);
      } else {
        ((ViewHolder) holder).commentIconImageView.setVisibility(View.VISIBLE);
      }
      // Read once and used for the seek bar's start position, its colour and its tag.
      final int studentRawScore = studentScoreItem.getStudentRawScore();
      // Score type is stored as an int and matched against the enum ordinal.
      if (studentScoreItem.getScoreType() == ScoreType.objective.ordinal()) {
        // INVISIBLE keeps the bar's space in the layout, whereas the tag is removed entirely with
        // GONE.
        discreteSeekBar.setVisibility(View.INVISIBLE);
        scoreTagTextView.setVisibility(View.GONE);
        numericScoreEditText.setVisibility(View.VISIBLE);
        // Shown in the plain Java form that the watcher below parses, so an edit of the shown
        // value is read back. The text is set before the watcher is attached.
        String numericScoreText = String.valueOf(studentScoreItem.getStudentScore());
        numericScoreEditText.setText(numericScoreText);
        // When focus leaves, the field is rewritten from the item's score, so unparsable text is
        // replaced by the last value that parsed. That rewrite passes through the watcher below
        // again and clears the blank flag.
        numericScoreEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
          @Override
          public void onFocusChange(View v, boolean hasFocus) {
            if (!hasFocus) {
              numericScoreEditText.setText(String.valueOf(studentScoreItem.getStudentScore()));
            }
          }
        });
        numericScoreEditText.addTextChangedListener(new TextWatcher() {
          @Override
          public void beforeTextChanged(CharSequence s, int start, int count, int after) {

          }

          @Override
          public void onTextChanged(CharSequence s, int start, int before, int count) {

          }

          @Override
          public void afterTextChanged(Editable s) {
            String newNumericScoreText = numericScoreEditText.getText().toString();
            try {
              // Text that Double.valueOf rejects, including an empty field, keeps the previous
              // score and only marks the item blank. For example, clearing "18.0" keeps 18.0 and
              // sets the blank flag.
              studentScoreItem.setStudentScore(Double.valueOf(newNumericScoreText));
              studentScoreItem.setBlankField(false);
            } catch (Exception e) {
              studentScoreItem.setBlankField(true);
            }
            // Grey while the current score differs from the old score and white once they match,
            // so the highlight follows the last parsed value.
            if (studentScoreItem.getStudentScore() != studentScoreItem.getStudentOldScore()) {
              ((ViewHolder) holder).studentScoreItemRelativeLayout.setBackgroundColor(context.getResources().getColor(R.color.highlightGrey));
            } else {
              ((ViewHolder) holder).studentScoreItemRelativeLayout.setBackgroundColor(Color.WHITE);
            }
          }
        });
      } else {
        discreteSeekBar.setVisibility(View.VISIBLE);
        scoreTagTextView.setVisibility(View.VISIBLE);
        numericScoreEditText.setVisibility(View.GONE);
        // The start position is set before this bind's listener is attached, so it does not run
        // the listener or change the item.
        discreteSeekBar.setProgress(studentRawScore);
        if (studentScoreItem.getStudentRawScore() != studentScoreItem.getStudentOldRawScore()) {
          ((ViewHolder) holder).studentScoreItemRelativeLayout.setBackgroundColor(context.getResources().getColor(R.color.highlightGrey));
        } else {
          ((ViewHolder) holder).studentScoreItemRelativeLayout.setBackgroundColor(Color.WHITE);
        }
        // The colour is chosen by raw step 1 to 4. Any other value, such as 0, leaves the bar's
        // current colour.
        if (studentRawScore == 1) {
          discreteSeekBar.setScrubberColor(context.getResources().getColor(R.color.pink));
        } else if (studentRawScore == 2) {
          discreteSeekBar.setScrubberColor(context.getResources().getColor(R.color.yellow));
        } else if (studentRawScore == 3) {
          discreteSeekBar.setScrubberColor(context.getResources().getColor(R.color.lightgreen));
        } else if (studentRawScore == 4) {
          discreteSeekBar.setScrubberColor(context.getResources().getColor(R.color.green));
        }
        // A raw score of 0 shows no tag.
        if (studentRawScore > 0) {
          scoreTagTextView.setText(scoreTags[studentRawScore - 1]);
        } else {
          scoreTagTextView.setText("");
        }
        // Each move stores the raw step, recomputes the derived score, and refreshes the
        // highlight, the score text and the tag in that order.
        discreteSeekBar.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
          @Override
          public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
            try {
              // A step of 0 also turns pink here, unlike at bind.
              if (value <= 1) {
                seekBar.setScrubberColor(context.getResources().getColor(R.color.pink));
              } else if (value == 2) {
                seekBar.setScrubberColor(context.getResources().getColor(R.color.yellow));
              } else if (value == 3) {
                seekBar.setScrubberColor(context.getResources().getColor(R.color.lightgreen));
              } else if (value == 4) {
                seekBar.setScrubberColor(context.getResources().getColor(R.color.green));
              }
              // The raw score is stored only after the colour is set. If that fails, a toast is
              // shown and neither score changes.
              studentScoreItem.setStudentRawScore(value);
            } catch (Exception e) {
              Toast.makeText(context, context.getString(R.string.error_message_failure_in_general), Toast.LENGTH_LONG).show();
              return;
            }
            try {
              // Casting before dividing avoids integer division, since 3 / 4 would be 0. Example:
              // value = 3 with a task score of 20 gives 0.75 * 20 = 15.0.
              Double newScore = ((double) value / 4) * studentScoreItem.getTaskScore();
              studentScoreItem.setStudentScore(newScore);
              // Slider rows are highlighted by comparing raw steps, while numeric rows compare the
              // derived score.
              if (studentScoreItem.getStudentRawScore() != studentScoreItem.getStudentOldRawScore()) {
                ((ViewHolder) holder).studentScoreItemRelativeLayout.setBackgroundColor(context.getResources().getColor(R.color.highlightGrey));
              } else {
                ((ViewHolder) holder).studentScoreItemRelativeLayout.setBackgroundColor(Color.WHITE);
              }
              // Rebuilt in the same format as at bind so the row's text tracks the new derived
              // score.
              String newScoreText = String.format(new Locale("fa"), "%.2f از %.2f",
                  studentScoreItem.getStudentScore(), studentScoreItem.getTaskScore());
              ((ViewHolder) holder).taskScoreTextView.setText(newScoreText);
              if (value > 0) {
                // Same index rule as at bind: step value uses scoreTags[value - 1].
                scoreTagTextView.setText(scoreTags[value - 1]);
              } else {
                scoreTagTextView.setText("");
              }
            } catch (Exception e) {
              Toast.makeText(context, context.getString(R.string.error_message_failure_in_general), Toast.LENGTH_LONG).show();
            }
          }

          @Override
          public void onStartTrackingTouch(DiscreteSeekBar discreteSeekBar) {

          }

          @Override
          public void onStopTrackingTouch(DiscreteSeekBar discreteSeekBar) {

          }
        });
      }
      ((ViewHolder) holder).studentScoreItemRelativeLayout.setOnLongClickListener(new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
          try {
            // Extras are read by key in AddScoreCommentActivity, so these names must match there.
            Intent addScoreComment = new Intent(context, AddScoreCommentActivity.class);
            addScoreComment.putExtra("studentId", studentScoreItem.getStudentId());
            addScoreComment.putExtra("studentName", studentScoreItem.getStudentName());
            addScoreComment.putExtra("taskId", studentScoreItem.getTaskId());
            addScoreComment.putExtra("taskName", studentScoreItem.getTaskName());
            context.startActivity(addScoreComment);
          } catch (Exception e) {
            Toast.makeText(context, context.getString(R.string.error_message_failure_in_general), Toast.LENGTH_LONG).show();
          }
          // Returning true consumes the long click even when starting the activity failed.
          return true;
        }
      });
    } catch (Exception e) {
      // Any failure in binding lands here. Only the first one is reported, and later ones only
      // raise the count.
      if (errorsCount == 0)
        Toast.makeText(context, context.getString(R.string.error_message_failure_in_activity_on_create), Toast.LENGTH_LONG).show();
      errorsCount++;
    }
  }

  /**
   * Looks up the row's views once from listview_student_score_item. The fields are package-visible
   * and are read by onBindViewHolder after a cast.
   */
  public class ViewHolder extends RecyclerView.ViewHolder {
    TextView taskNameTextView;
    TextView taskScoreTextView;
    TextView taskCommentTextView;
    DiscreteSeekBar scoreSeekBar;
    TextView scoreTagTextView;
    EditText numericScoreEditText;
    RelativeLayout studentScoreItemRelativeLayout;
    ImageView commentIconImageView;

    ViewHolder(View itemView) {
      super(itemView);
      taskNameTextView = itemView.findViewById(R.id.textview_task_name);
      taskScoreTextView = itemView.findViewById(R.id.textview_task_score);
      taskCommentTextView = itemView.findViewById(R.id.textview_task_comment);
      scoreSeekBar = itemView.findViewById(R.id.seekbar_score);
      scoreTagTextView = itemView.findViewById(R.id.textview_score_tag);
      studentScoreItemRelativeLayout = itemView.findViewById(R.id.relativelayout_task_score_item);
      commentIconImageView = itemView.findViewById(R.id.imageview_comment_icon);
      numericScoreEditText = itemView.findViewById(R.id.edittext_numeric_score);
    }
  }
}

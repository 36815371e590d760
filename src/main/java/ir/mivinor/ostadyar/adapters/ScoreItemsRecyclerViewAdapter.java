/*
 * Shows one row per ScoreItem with a DiscreteSeekBar holding a raw score from 0 to 4, a matching
 * scrubber colour and a text tag. Moving the bar writes the value straight back into the ScoreItem
 * with setRawScore. A row's background turns highlight grey whenever its raw score differs from
 * its old raw score, checked both at bind and on every change. onCreateViewHolder stores the
 * context and builds the score tags before any bind uses them. Long-pressing a row loads the Task
 * by taskId and opens AddScoreCommentActivity for that student and task.
 */
package ir.mivinor.ostadyar.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import ir.mivinor.ostadyar.R;
import ir.mivinor.ostadyar.activities.AddScoreCommentActivity;
import ir.mivinor.ostadyar.models.Task;
import ir.mivinor.ostadyar.viewmodels.ScoreItem;

import java.util.List;
import java.util.Locale;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

public class ScoreItemsRecyclerViewAdapter extends RecyclerView.Adapter {

    /**
     * Used to load the Task on long press and passed on as the taskId extra.
     */
    private long taskId;
    /**
     * Indexed by score minus one, so values 1 to 4 map to indexes 0 to 3; rebuilt on every
     * onCreateViewHolder call.
     */
    private String[] scoreTags;
    private int errorsCount = 0;
    private List<ScoreItem> scoreItems;
    private Context context;

    public ScoreItemsRecyclerViewAdapter(List<ScoreItem> scoreItems, long taskId) {
        this.scoreItems = scoreItems;
        this.taskId = taskId;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        View v = LayoutInflater.from(context).inflate(R.layout.listview_score_item, parent, false);
        // Array order fixes the mapping: the first resource is the tag for score 1 and the last is
        // the tag for score 4.
        scoreTags = new String[]{context.getString(R.string.score_week), context.getString(R.string.score_average), context.getString(R.string.score_good), context.getString(R.string.score_excellent)};
        return new ViewHolder(v);
    }

    @Override
    public int getItemCount() {
        // A null list is shown as empty.
        return scoreItems != null ? scoreItems.size() : 0;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView studentNameTextView;
        TextView studentIdTextView;
        DiscreteSeekBar scoreSeekBar;
        TextView scoreTagTextView;
        RelativeLayout taskScoreItemRelativeLayout;
        ImageView commentIconImageView;

        ViewHolder(View view) {
            super(view);
            studentNameTextView = (TextView) view.findViewById(R.id.textview_student_name);
            studentIdTextView = (TextView) view.findViewById(R.id.textview_student_id);
            scoreSeekBar = (DiscreteSeekBar) view.findViewById(R.id.seekbar_score);
            scoreTagTextView = (TextView) view.findViewById(R.id.textview_score_tag);
            taskScoreItemRelativeLayout = (RelativeLayout) view.findViewById(R.id.relativelayout_task_score_item);
            commentIconImageView = (ImageView) view.findViewById(R.id.imageview_comment_icon);
        }
    }


    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int position) {
        try
        {
            // The holder is never reused for another position, so the listeners attached below
            // stay tied to this row's ScoreItem.
            viewHolder.setIsRecyclable(false);

            final DiscreteSeekBar scoreSeekBar = ((ViewHolder) viewHolder).scoreSeekBar;
            // Forces right-to-left layout on the seek bar, whatever the parent's layout direction.
            ViewCompat.setLayoutDirection(scoreSeekBar, ViewCompat.LAYOUT_DIRECTION_RTL);
            // Turns off the value bubble above the thumb; the tag text shows the score instead.
            scoreSeekBar.setIndicatorPopupEnabled(false);
            final TextView scoreTagTextView = ((ViewHolder) viewHolder).scoreTagTextView;

            final ScoreItem scoreItem = scoreItems.get(viewHolder.getAdapterPosition());
            final String studentId = scoreItem.getStudentId();
            final String studentName = scoreItem.getStudentName();
            // Formatted with the fa locale so the digits are localized.
            String studentCode = String.format(new Locale("fa"), "%d", scoreItem.getStudentCode());
            // Expected range is 0..4; 1..4 map to the four entries in scoreTags, 0 has no tag.
            final int initialValue = scoreItem.getRawScore();

            ((ViewHolder) viewHolder).studentNameTextView.setText(String.format(new Locale("fa"), "%d- %s", viewHolder.getAdapterPosition() + 1, studentName));
            ((ViewHolder) viewHolder).studentIdTextView.setText(studentCode);

            // Manual students get a label that overwrites the code set just above; the non-manual
            // branch sets the same code again.
            if (!scoreItem.getManual()) {
                ((ViewHolder) viewHolder).studentIdTextView.setText(studentCode);
            } else {
                ((ViewHolder) viewHolder).studentIdTextView.setText(context.getString(R.string.manual_student));
            }

            // A comment of only whitespace counts as no comment, so the icon stays hidden.
            if (scoreItem.getComment() != null && !scoreItem.getComment().trim().isEmpty()) {
                ((ViewHolder) viewHolder).commentIconImageView.setVisibility(View.VISIBLE);
            } else {
                ((ViewHolder) viewHolder).commentIconImageView.setVisibility(View.GONE);
            }

            ((ViewHolder) viewHolder).scoreSeekBar.setProgress(initialValue);
            // Example: old score 3 and current 4 turns the row grey; moving back to 3 makes it
            // white again.
            if (scoreItem.getRawScore() != scoreItem.getOldRawScore()) {
                ((ViewHolder) viewHolder).taskScoreItemRelativeLayout.setBackgroundColor(context.getResources().getColor(R.color.highlightGrey));
            } else {
                ((ViewHolder) viewHolder).taskScoreItemRelativeLayout.setBackgroundColor(Color.WHITE);
            }

            // Score 0 leaves the scrubber at its current colour, unlike the change listener, which
            // turns 0 pink.
            switch (initialValue) {
                case 0:
                    break;
                case 1:
                    scoreSeekBar.setScrubberColor(context.getResources().getColor(R.color.pink));
                    break;
                case 2:
                    scoreSeekBar.setScrubberColor(context.getResources().getColor(R.color.yellow));
                    break;
                case 3:
                    scoreSeekBar.setScrubberColor(context.getResources().getColor(R.color.lightgreen));
                    break;
                case 4:
                    scoreSeekBar.setScrubberColor(context.getResources().getColor(R.color.green));
                    break;
            }
            // Relies on the score being at most 4, since only four tags exist; a larger value
            // throws and is handled by the outer catch.
            if (initialValue > 0) {
                scoreTagTextView.setText(scoreTags[initialValue - 1]);
            } else {
                scoreTagTextView.setText("");
            }

            // Attached after the initial setProgress, so that call doesn't reach this new
            // listener. fromUser is ignored, so programmatic changes are handled the same way as
            // drags.
            scoreSeekBar.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
                @Override
                public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                    try
                    {
                        // Values of 1 or below are pink. Example: dragging to 2 gives yellow and
                        // the second tag.
                        if (value <= 1) {
                            seekBar.setScrubberColor(context.getResources().getColor(R.color.pink));
                        }else if (value == 2) {
                            seekBar.setScrubberColor(context.getResources().getColor(R.color.yellow));
                        }else if (value == 3) {
                            seekBar.setScrubberColor(context.getResources().getColor(R.color.lightgreen));
                        }else if (value == 4) {
                            seekBar.setScrubberColor(context.getResources().getColor(R.color.green));
                        }

                        // Changes the ScoreItem held in the caller's list, so whoever owns the
                        // list sees the new score without any extra callback.
                        scoreItem.setRawScore(value);
                        // Repeats the bind-time check so the highlight follows each drag.
                        if (scoreItem.getRawScore() != scoreItem.getOldRawScore()) {
                            ((ViewHolder) viewHolder).taskScoreItemRelativeLayout.setBackgroundColor(context.getResources().getColor(R.color.highlightGrey));
                        } else {
                            ((ViewHolder) viewHolder).taskScoreItemRelativeLayout.setBackgroundColor(Color.WHITE);
                        }

                        // Score 0 clears the tag, matching the bind logic above.
                        if (value > 0) {
                            scoreTagTextView.setText(scoreTags[value - 1]);
                        } else {
                            scoreTagTextView.setText("");
                        }
                    }catch (Exception ex){
                        Toast.makeText(context, context.getString(R.string.error_message_failure_in_general), Toast.LENGTH_LONG).show();
                    }
                }
                @Override
                public void onStartTrackingTouch(DiscreteSeekBar seekBar) { }
                @Override
                public void onStopTrackingTouch(DiscreteSeekBar seekBar) { }
            });

            ((ViewHolder) viewHolder).taskScoreItemRelativeLayout.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            try {
                                // Looks the Task up again on each long press; if none is found,
                                // nothing opens and no message is shown.
                                final Task task = Task.findById(Task.class, taskId);
                                if (task != null) {
                                    Intent intent = new Intent(context, AddScoreCommentActivity.class);
                                    intent.putExtra("studentId", studentId);
                                    intent.putExtra("studentName", studentName);
                                    intent.putExtra("taskId", taskId);
                                    intent.putExtra("taskName", task.getName());
                                    context.startActivity(intent);
                                }
                            } catch (Exception ex) {
                                Toast.makeText(context, context.getString(R.string.error_message_failure_in_general), Toast.LENGTH_LONG).show();
                            }
                            // Always consumes the long press, even when nothing opened or an error
                            // toast was shown.
                            return true;
                        }
                    });
        }catch (Exception ex){
            // Only the first bind failure shows a toast; later ones are just counted.
            if(errorsCount == 0) {
                Toast.makeText(context, context.getString(R.string.error_message_failure_in_activity_on_create), Toast.LENGTH_LONG).show();
            }
            ++errorsCount;
        }
    }
}

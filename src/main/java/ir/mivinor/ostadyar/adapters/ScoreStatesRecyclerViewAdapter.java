/*
 * Binds per-student score summaries to rows. Each row shows the student's numbered name, a code or
 * a manual marker, a score bar scaled to the course total, a star rating and a comment icon. The
 * host Activity is captured when rows are created and reused for strings, toasts and launching
 * screens. A tap opens the student's score screen. A long press on a non-manual student opens the
 * comment screen and records the row in selectedIndex. The row's context menu reads selectedIndex
 * to comment on that entry or delete it, handing deletion to MainActivity with the list and this
 * adapter.
 */
package ir.mivinor.ostadyar.adapters;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.iarcuschin.simpleratingbar.SimpleRatingBar;

import ir.mivinor.ostadyar.R;
import ir.mivinor.ostadyar.activities.AddStudentCommentActivity;
import ir.mivinor.ostadyar.activities.MainActivity;
import ir.mivinor.ostadyar.activities.StudentScoresActivity;
import ir.mivinor.ostadyar.viewmodels.ScoreState;

import java.util.List;
import java.util.Locale;

public class ScoreStatesRecyclerViewAdapter extends RecyclerView.Adapter {

    /**
     * Stored by reference from the constructor; it is read for counts and rows, and the same list
     * is handed to MainActivity for deletion.
     */
    private List<ScoreState> scoreStateSummaries;
    /**
     * Counts bind failures so that only the first one shows a toast.
     */
    private int errorsCount = 0;
    /**
     * Row chosen by the last long press, which the context menu actions read. It starts at 0, so a
     * menu action taken before any long press targets the first row.
     */
    private int selectedIndex = 0;
    private String courseId;
    /**
     * Course maximum score, used as the upper end of every row's progress bar.
     */
    private double totalScore;
    /**
     * Set in onCreateViewHolder from the parent's context and null until the first row is created.
     * Every bind, listener and menu action reuses it.
     */
    private Activity contextActivity;

    public ScoreStatesRecyclerViewAdapter(List<ScoreState> scoreStateSummaries, String courseId, double totalScore) {
        this.scoreStateSummaries = scoreStateSummaries;
        this.courseId = courseId;
        this.totalScore = totalScore;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The cast requires the RecyclerView to be hosted with an Activity context; the Activity
        // is also needed later for getMenuInflater and startActivity.
        contextActivity = (Activity) parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(contextActivity);
        View itemView = inflater.inflate(R.layout.listview_score_state, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        if (scoreStateSummaries != null) {
            return scoreStateSummaries.size();
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

        try {
            // Holders are not recycled, so each keeps the listeners and captured values of the one
            // item it was bound to.
            holder.setIsRecyclable(false);

            // The item is read at the holder's current adapter position rather than the position
            // argument.
            final ScoreState scoreState = scoreStateSummaries.get(holder.getAdapterPosition());
            final String studentId = scoreState.getStudentId();
            // Formatting with the Persian locale renders the digits in that locale's numerals; the
            // row number and the score use the same locale.
            final String studentCode = String.format(new Locale("fa"), "%d", scoreState.getStudentCode());
            final String studentName = scoreState.getStudentName();
            // The score feeds the bar, the text and the tap intent. The bar multiplies both it and
            // totalScore by 100 and truncates to int, keeping two decimals: 17.25 out of 20 gives
            // progress 1725 of max 2000.
            final double score = scoreState.getScore();

            ((ViewHolder) holder).studentNameTextView.setText(String.format(
                    new Locale("fa"), "%d- %s", holder.getAdapterPosition() + 1, scoreState.getStudentName()));

            // Manual students have no code to show, so the code field gets a fixed label and the
            // manual icon appears instead. The long-press handler below also treats them
            // differently.
            if (!scoreState.getManual()) {
                ((ViewHolder) holder).studentIdTextView.setText(studentCode);
                ((ViewHolder) holder).manualIconImageView.setVisibility(View.GONE);
            } else {
                ((ViewHolder) holder).studentIdTextView.setText(contextActivity.getString(R.string.manual_student));
                ((ViewHolder) holder).manualIconImageView.setVisibility(View.VISIBLE);
            }

            ((ViewHolder) holder).progressbar.setMax((int) (totalScore * 100));
            ((ViewHolder) holder).progressbar.setProgress((int) (score * 100));

            ((ViewHolder) holder).scoreTextView.setText(String.format(new Locale("fa"), "%.2f", score));

            ((ViewHolder) holder).starsRatingBar.setRating((float) scoreState.getRating());
            // A rating of exactly 0 hides the stars entirely rather than showing empty ones.
            if (scoreState.getRating() == 0) {
                ((ViewHolder) holder).starsRatingBar.setVisibility(View.GONE);
            } else {
                ((ViewHolder) holder).starsRatingBar.setVisibility(View.VISIBLE);
            }

            // The comment icon appears only for a non-null, non-empty comment.
            if (scoreState.getComment() == null || scoreState.getComment().equals("")) {
                ((ViewHolder) holder).commentIconImageView.setVisibility(View.GONE);
            } else {
                ((ViewHolder) holder).commentIconImageView.setVisibility(View.VISIBLE);
            }


            ((ViewHolder) holder).scoresSummeryRelativeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Sends the captured student id, name and score plus the adapter's courseId;
                    // any failure while launching becomes a general error toast.
                    try {
                        Intent intent = new Intent(contextActivity, StudentScoresActivity.class);
                        intent.putExtra("studentId", studentId);
                        intent.putExtra("studentName", studentName);
                        intent.putExtra("courseId", courseId);
                        intent.putExtra("studentScore", score);

                        contextActivity.startActivity(intent);

                    } catch (Exception exception) {
                        Toast.makeText(contextActivity,
                                contextActivity.getString(R.string.error_message_failure_in_general),
                                Toast.LENGTH_LONG).show();
                    }
                }
            });

            ((ViewHolder) holder).scoresSummeryRelativeLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {

                    try {
                        // Records the pressed row so the context menu actions know which entry to
                        // use.
                        selectedIndex = holder.getAdapterPosition();

                        if (!scoreState.getManual()) {
                            Intent intent = new Intent(contextActivity, AddStudentCommentActivity.class);
                            intent.putExtra("studentId", studentId);
                            intent.putExtra("studentName", studentName);
                            intent.putExtra("courseId", courseId);

                            contextActivity.startActivity(intent);

                        } else {
                            // For manual students the long press is left unconsumed, so it can
                            // reach other long-press handling.
                            return false;
                        }
                    } catch (Exception exception) {
                        Toast.makeText(contextActivity,
                                contextActivity.getString(R.string.error_message_failure_in_general),
                                Toast.LENGTH_LONG).show();
                    }

                    // Reached after a launch or after a caught failure, so the press counts as
                    // handled in both cases.
                    return true;
                }
            });
        } catch (
                Exception exception) {
            // Only the first failure shows a toast, so many failing rows produce one message; a
            // failing row keeps whatever was set before the exception.
            if (errorsCount == 0) {
                Toast.makeText(contextActivity,
                        contextActivity.getString(R.string.error_message_failure_in_activity_on_create),
                        Toast.LENGTH_LONG).show();
            }
            errorsCount++;
        }
    }


    /**
     * Looks up each row's views once and builds the row's context menu. The menu's item order must
     * match the getItem indexes used below.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnCreateContextMenuListener {

        TextView studentNameTextView;
        TextView studentIdTextView;
        ImageView manualIconImageView;
        TextView scoreTextView;
        ProgressBar progressbar;
        RelativeLayout scoresSummeryRelativeLayout;
        SimpleRatingBar starsRatingBar;
        ImageView commentIconImageView;

        ViewHolder(View view) {
            super(view);

            studentNameTextView = view.findViewById(R.id.textview_student_name);
            studentIdTextView = view.findViewById(R.id.textview_student_id);
            manualIconImageView = view.findViewById(R.id.imageview_manual_icon);
            progressbar = view.findViewById(R.id.progressbar);
            scoreTextView = view.findViewById(R.id.textview_score);
            scoresSummeryRelativeLayout = view.findViewById(R.id.relativelayout_score_summary_state);
            starsRatingBar = view.findViewById(R.id.rating_bar_stars);
            commentIconImageView = view.findViewById(R.id.imageview_comment_icon);

            // Registers this holder to build the context menu for the row view.
            view.setOnCreateContextMenuListener(this);
        }

        @Override
        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

            try {
                // Uses the Activity captured by the adapter, which onCreateViewHolder sets before
                // any holder exists.
                MenuInflater inflater = contextActivity.getMenuInflater();
                inflater.inflate(R.menu.rollcall_states_context_menu, menu);

                // One listener serves both menu items and dispatches on item id. Both actions act
                // on selectedIndex, not on this holder's own position.
                MenuItem.OnMenuItemClickListener onMenuItemClickListener = new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.action_comment:
                                try {
                                    Intent intent = new Intent(contextActivity, AddStudentCommentActivity.class);
                                    intent.putExtra("studentId", scoreStateSummaries.get(selectedIndex).getStudentId());
                                    intent.putExtra("studentName", scoreStateSummaries.get(selectedIndex).getStudentName());
                                    intent.putExtra("courseId", courseId);
                                    contextActivity.startActivity(intent);
                                    // The success path and the caught failure both leave the
                                    // switch at a break, so the comment action never falls into
                                    // delete.
                                    break;
                                } catch (Exception exception) {
                                    Toast.makeText(contextActivity,
                                            contextActivity.getString(R.string.error_message_failure_in_general),
                                            Toast.LENGTH_LONG).show();
                                }
                                break;
                            // Deletion is left to the host, which must be MainActivity. Any other
                            // host fails the cast and shows the error toast.
                            case R.id.action_delete:
                                try {
                                    ((MainActivity) contextActivity).deleteManualStudents(scoreStateSummaries, selectedIndex, ScoreStatesRecyclerViewAdapter.this);
                                } catch (Exception exception) {
                                    Toast.makeText(contextActivity,
                                            contextActivity.getString(R.string.error_message_failure_in_general),
                                            Toast.LENGTH_LONG).show();
                                }
                        }

                        // Returning false leaves the click unconsumed, so normal menu handling may
                        // also run.
                        return false;
                    }
                };

                // The menu resource must hold at least two items; with fewer, getItem throws and
                // the catch below turns it into a toast.
                menu.getItem(0).setOnMenuItemClickListener(onMenuItemClickListener);
                menu.getItem(1).setOnMenuItemClickListener(onMenuItemClickListener);
            } catch (Exception e) {
                Toast.makeText(contextActivity,
                        contextActivity.getString(R.string.error_message_failure_in_general),
                        Toast.LENGTH_LONG).show();
            }
        }
    }
}

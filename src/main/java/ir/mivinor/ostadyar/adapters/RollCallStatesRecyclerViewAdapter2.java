/*
 * Shows one row per RollCallState with the student's number and name, their code or a
 * manual-student label, a comment marker, and a presence bar with present and absent counts.
 * onCreateViewHolder stores the inflating Activity in contextActivity, and every later toast,
 * intent and menu inflation uses it, so no row reacts before a holder exists. Tapping a row opens
 * StudentRollCallsActivity. A long press stores the row in selectedIndex; for non-manual students
 * it opens AddStudentCommentActivity, otherwise it leaves the event unhandled so the row's context
 * menu opens. That menu's comment and delete actions read the student at selectedIndex, and delete
 * is handed to MainActivity.deleteManualStudents along with this adapter.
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

public class RollCallStatesRecyclerViewAdapter2 extends RecyclerView.Adapter{

    /**
     * Position of the row last long-pressed; the context menu actions use it instead of their own
     * holder's position, and it starts at 0 until a long press sets it.
     */
    private int selectedIndex = 0;
    /**
     * Counts failed binds so only the first failure shows a toast; it is never reset.
     */
    private int errorsCount = 0;
    private String courseId;
    private Activity contextActivity;
    private List<RollCallState> rollCallStates;


    public RollCallStatesRecyclerViewAdapter2(List<RollCallState> rollCallStates, String courseId) {
        this.rollCallStates = rollCallStates;
        this.courseId = courseId;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Assumes the RecyclerView's context is an Activity, and the delete action further assumes
        // it is a MainActivity; otherwise the cast throws.
        contextActivity = (Activity) parent.getContext();
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.listview_rollcall_state_2, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public int getItemCount() {
        // A null list is shown as empty rather than failing.
        return rollCallStates != null ? rollCallStates.size() : 0;
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnCreateContextMenuListener {
        TextView studentNameTextView;
        TextView studentIdTextView;
        ImageView manualIconImageView;
        ImageView commentIconImageView;
        ProgressBar presentProgressbar;
        TextView positiveTextView;
        TextView negativeTextView;
        RelativeLayout rollcallStateRelativeLayout;

        ViewHolder(View view) {
            super(view);
            studentNameTextView = (TextView) view.findViewById(R.id.textview_student_name);
            studentIdTextView = (TextView) view.findViewById(R.id.textview_student_id);
            manualIconImageView = (ImageView) view.findViewById(R.id.imageview_manual_icon);
            commentIconImageView = (ImageView) view.findViewById(R.id.imageview_comment_icon);
            presentProgressbar = (ProgressBar) view.findViewById(R.id.progressbar_present);
            positiveTextView = (TextView) view.findViewById(R.id.positiveCounterBadgeTextView);
            negativeTextView = (TextView) view.findViewById(R.id.negativeCounterBadgeTextView);
            rollcallStateRelativeLayout = (RelativeLayout) view.findViewById(R.id.relativelayout_rollcall_state);
            // Registers this holder to build the menu that opens after an unhandled long press on
            // the row.
            view.setOnCreateContextMenuListener(this);
        }

        @Override
        public void onCreateContextMenu(ContextMenu menu, View v,
                                        ContextMenu.ContextMenuInfo menuInfo) {
            try
            {
                // Both actions share one listener that dispatches on the item id.
                contextActivity.getMenuInflater().inflate(R.menu.rollcall_states_context_menu, menu);
                MenuItem.OnMenuItemClickListener mListener =  new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        try{
                            switch (item.getItemId()) {
                                case R.id.action_comment:
                                    Intent intent = new Intent(contextActivity, AddStudentCommentActivity.class);
                                    // Reads the student through selectedIndex, which the
                                    // long-press handler set just before this menu could open.
                                    intent.putExtra("studentId", rollCallStates.get(selectedIndex).getStudentId());
                                    intent.putExtra("studentName", rollCallStates.get(selectedIndex).getStudentName());
                                    intent.putExtra("courseId", courseId);
                                    contextActivity.startActivity(intent);
                                    break;
                                case R.id.action_delete:
                                    ((MainActivity)contextActivity).deleteManualStudents(rollCallStates, selectedIndex, RollCallStatesRecyclerViewAdapter2.this);
                                    break;
                            }
                        }catch (Exception ex){
                            Toast.makeText(contextActivity, contextActivity.getString(R.string.error_message_failure_in_general), Toast.LENGTH_LONG).show();
                        }
                        // Returning false lets the click continue to the activity's own
                        // context-item handling.
                        return false;
                    }
                };
                // Assumes the inflated menu has at least two items; with fewer, getItem throws and
                // the catch below shows the general error toast.
                menu.getItem(0).setOnMenuItemClickListener(mListener);
                menu.getItem(1).setOnMenuItemClickListener(mListener);
            }catch (Exception ex){
                Toast.makeText(contextActivity, contextActivity.getString(R.string.error_message_failure_in_general), Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int position) {
        try {
            // This holder is never reused for another position, so each bind works on views no
            // other row has touched.
            viewHolder.setIsRecyclable(false);

            // If the adapter position is NO_POSITION (-1) while updates are pending, get throws
            // and the outer catch handles it.
            final RollCallState rollCallState = rollCallStates.get(viewHolder.getAdapterPosition());
            boolean manual = rollCallState.getManual();
            // Formatted with the fa locale so the digits are localized; the row number and
            // counters below are formatted the same way.
            String studentCode = String.format(new Locale("fa"), "%d", rollCallState.getStudentCode());
            final String studentId = rollCallState.getStudentId();
            final String studentName = rollCallState.getStudentName();

            ((ViewHolder) viewHolder).studentNameTextView.setText(String.format(new Locale("fa"), "%d- %s", viewHolder.getAdapterPosition() + 1, studentName));

            // Manual students have no code to show, so a label and an icon take its place.
            if (!manual) {
                ((ViewHolder) viewHolder).studentIdTextView.setText(studentCode);
                ((ViewHolder) viewHolder).manualIconImageView.setVisibility(View.GONE);
            } else {
                ((ViewHolder) viewHolder).studentIdTextView.setText(contextActivity.getString(R.string.manual_student));
                ((ViewHolder) viewHolder).manualIconImageView.setVisibility(View.VISIBLE);

            }
            // An empty comment is treated the same as a null one, so no icon appears.
            if (rollCallState.getComment() != null && !rollCallState.getComment().equals("")) {
                ((ViewHolder) viewHolder).commentIconImageView.setVisibility(View.VISIBLE);
            } else {
                ((ViewHolder) viewHolder).commentIconImageView.setVisibility(View.GONE);
            }

            // The bar's maximum is the total session count, or 1 when the total is 0. Secondary
            // progress fills the whole bar and primary progress covers the present share. Example:
            // 3 present and 1 absent gives max 4, secondary 4 and progress 3, so three quarters
            // show as present. With 0 and 0, max is 1 and both progress values are 0, giving an
            // empty bar.
            int presentSessionsCount = rollCallState.getPresenceCount();
            int absentSessionsCount = rollCallState.getAbsenceCount();
            ((ViewHolder) viewHolder).presentProgressbar.setMax(presentSessionsCount + absentSessionsCount != 0 ? presentSessionsCount + absentSessionsCount: 1);
            ((ViewHolder) viewHolder).presentProgressbar.setSecondaryProgress(presentSessionsCount + absentSessionsCount);
            ((ViewHolder) viewHolder).presentProgressbar.setProgress(presentSessionsCount);
            ((ViewHolder) viewHolder).positiveTextView.setText(String.format(new Locale("fa"), "%d", presentSessionsCount));
            ((ViewHolder) viewHolder).negativeTextView.setText(String.format(new Locale("fa"), "%d", absentSessionsCount));

            ((ViewHolder) viewHolder).rollcallStateRelativeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent intent = new Intent(contextActivity, StudentRollCallsActivity.class);
                        intent.putExtra("studentId", studentId);
                        intent.putExtra("studentName", studentName);
                        intent.putExtra("courseId", courseId);
                        contextActivity.startActivity(intent);
                    } catch (Exception ex) {
                        Toast.makeText(contextActivity, contextActivity.getString(R.string.error_message_failure_in_general), Toast.LENGTH_LONG).show();
                    }
                }
            });

            ((ViewHolder) viewHolder).rollcallStateRelativeLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    try {
                        // The row is recorded before the manual check so the context menu, which
                        // opens only in the manual case, knows which student was pressed.
                        selectedIndex= viewHolder.getAdapterPosition();
                        // Non-manual students go straight to the comment screen, and returning
                        // true consumes the press so no menu appears.
                        if (!rollCallState.getManual()) {
                            Intent intent = new Intent(contextActivity, AddStudentCommentActivity.class);
                            intent.putExtra("studentId", studentId);
                            intent.putExtra("studentName", studentName);
                            intent.putExtra("courseId", courseId);
                            contextActivity.startActivity(intent);
                            return true;
                        } else {
                            // Leaving the press unhandled lets the context menu with the delete
                            // action open for manual students.
                            return false;
                        }
                    } catch (Exception ex) {
                        Toast.makeText(contextActivity, contextActivity.getString(R.string.error_message_failure_in_general), Toast.LENGTH_LONG).show();
                        // After an error the press is still consumed, so no menu opens on top of
                        // the toast.
                        return true;
                    }
                }
            });
        } catch (Exception ex) {
            // Only the first failure shows a toast, so one bad list doesn't flood the screen with
            // a toast for every row.
            if(errorsCount == 0) {
                Toast.makeText(contextActivity, contextActivity.getString(R.string.error_message_failure_in_activity_on_create), Toast.LENGTH_LONG).show();
            }
            ++errorsCount;
        }
    }


}

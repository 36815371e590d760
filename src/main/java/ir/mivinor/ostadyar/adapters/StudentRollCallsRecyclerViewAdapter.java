/*
 * Shows one row per session for a single student, each with the numbered session date and a
 * presence checkbox. Toggling a box writes the new state into the matching item. The items are
 * those of the list given to the constructor, so the caller reads the edits from its own list.
 */
package ir.mivinor.ostadyar.adapters;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import ir.mivinor.ostadyar.R;
import ir.mivinor.ostadyar.viewmodels.StudentRollCallItem;

import java.util.List;
import java.util.Locale;

public class StudentRollCallsRecyclerViewAdapter extends RecyclerView.Adapter {

    /**
     * Stored by reference; checkbox changes mutate these items in place.
     */
    private List<StudentRollCallItem> studentRollCallItems;
    /**
     * Counts bind failures so that only the first one shows a toast.
     */
    private int errorsCount = 0;
    private Context context;

    public StudentRollCallsRecyclerViewAdapter(List<StudentRollCallItem> studentRollCallItems) {
        this.studentRollCallItems = studentRollCallItems;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        View itemView = inflater.inflate(R.layout.listview_student_rollcall, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        if (studentRollCallItems != null) {
            return studentRollCallItems.size();
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

        try {

            // Without recycling, each checkbox keeps only the listener for its own item.
            holder.setIsRecyclable(false);

            // The date label is laid out right-to-left regardless of the device direction.
            ViewCompat.setLayoutDirection(((ViewHolder) holder).sessionDateTextView,
                    ViewCompat.LAYOUT_DIRECTION_RTL);

            // Reads the item at the holder's adapter position, which also gives the 1-based row
            // number in the label.
            final StudentRollCallItem studentRollCallItem = studentRollCallItems.get(holder.getAdapterPosition());
            // The checkbox state is applied before the listener is attached, so this initial
            // setChecked writes nothing back to the item.
            boolean isPresent = studentRollCallItem.isPresent();

            ((ViewHolder) holder).sessionDateTextView.setText(String.format(new Locale("fa"),
                    "%d- %s", holder.getAdapterPosition() + 1, studentRollCallItem.getSessionDate()));
            ((ViewHolder) holder).checkBox.setChecked(isPresent);

            ((ViewHolder) holder).checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

                    // isChecked is the new checked state and is copied straight into the item.
                    if (isChecked) {
                        studentRollCallItem.setPresent(true);
                    } else {
                        studentRollCallItem.setPresent(false);
                    }
                }
            });

        } catch (Exception e) {

            // Only the first failure shows a toast; context is set in onCreateViewHolder, which
            // precedes any bind.
            if (errorsCount == 0) {
                Toast.makeText(context,
                        context.getString(R.string.error_message_failure_in_activity_on_create),
                        Toast.LENGTH_LONG).show();
            }
            errorsCount++;
        }
    }


    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView sessionDateTextView;
        CheckBox checkBox;

        ViewHolder(View view) {
            super(view);

            sessionDateTextView = view.findViewById(R.id.textview_session_date);
            checkBox = view.findViewById(R.id.checkbox_presence);
        }
    }
}

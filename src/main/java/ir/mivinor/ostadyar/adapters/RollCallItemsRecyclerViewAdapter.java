/*
 * Shows one row per student for taking attendance: a row number with the name, the student code or
 * a fixed label for manually added students, and a presence checkbox. Toggling the checkbox writes
 * straight into the shared RollCallItem, so the caller reads the final attendance from the same
 * list it passed in.
 */
package ir.mivinor.ostadyar.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import ir.mivinor.ostadyar.R;
import ir.mivinor.ostadyar.viewmodels.RollCallItem;

import java.util.List;
import java.util.Locale;

public class RollCallItemsRecyclerViewAdapter extends RecyclerView.Adapter {
  //region Properties
  private List<RollCallItem> rollCallItems;
  private Context context;
  /**
   * Limits the error toast to the first failed bind; later failures only increase the count.
   */
  private int errorsCount = 0;
  //endregion

  //region Constructor
  public RollCallItemsRecyclerViewAdapter(List<RollCallItem> rollCallItems) {
    this.rollCallItems = rollCallItems;
  }
  //endregion

  //region RecyclerView.Adapter
  @Override
  public int getItemCount() {
    if (rollCallItems != null)
      return rollCallItems.size();
    else
      return 0;
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    // Kept for the error toast in onBindViewHolder, which runs only after a holder has been
    // created.
    context = parent.getContext();
    View view = LayoutInflater.from(context).inflate(
      R.layout.listview_add_rollcall, parent, false);
    return new ViewHolder(view);
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    try {
      // Keeps each holder bound to a single item, so a checkbox listener never fires for a row it
      // was not set up for.
      holder.setIsRecyclable(false);
      final RollCallItem rollCallItem = rollCallItems.get(holder.getAdapterPosition());
      //بدست آوردن ویوهای لیست آیتم و پر کردن آنها با مقادیر مناسب
      ((ViewHolder) holder).studentNameTextView
        .setText(String.format(new Locale("fa"), "%d- %s",
          holder.getAdapterPosition() + 1, rollCallItem.getStudentName()));
      // Digits are formatted with the Persian locale. Adapter position 0 appears as row "1".
      String studentCode = String.format(new Locale("fa"), "%d",
        rollCallItem.getStudentCode());
      if (!rollCallItem.getManual()) {
        ((ViewHolder) holder).studentIdTextView
          .setText(studentCode);
      } else {
        ((ViewHolder) holder).studentIdTextView
          .setText("\u062e\u0627\u0631\u0686 \u0627\u0632 \u0644\u06cc\u0633\u062a");
      }
      ((ViewHolder) holder).checkBox.setChecked(rollCallItem.isPresent());
      ((ViewHolder) holder).checkBox.setOnCheckedChangeListener(
        new CompoundButton.OnCheckedChangeListener() {
          @Override
          public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Mirrors the checkbox state into the item; unchecking marks the student absent.
            if (isChecked)
              rollCallItem.setPresent(true);
            else
              rollCallItem.setPresent(false);
          }
        }
      );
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
    CheckBox checkBox;

    ViewHolder(View view) {
      super(view);
      //بدست آوردن ویوهای کنترلی لیت آیتم و بایند آنها به برنامه
      studentNameTextView = view.findViewById(R.id.textview_student_name);
      studentIdTextView = view.findViewById(R.id.textview_student_id);
      checkBox = view.findViewById(R.id.checkbox_presence);
    }
  }
  //endregion
}

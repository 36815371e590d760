/*
 * Binds a list of CourseItem view models to course rows in a RecyclerView. Each row shows the
 * name, enrolled-student count, major, optional time, an order number with a colour circle, a
 * comment marker and a grouping checkbox. The Settings grouping state steers the handlers. Outside
 * grouping mode a tap opens MainActivity and a long press opens AddCourseCommentActivity. In
 * grouping mode taps do nothing, ticks are stored in the items, and a long press on a grouped row
 * opens a context menu that ungroups it. Ungrouping clears that group in one Sugar transaction,
 * re-sorts and renumbers the list, and turns grouping mode off.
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.orm.SugarTransactionHelper;

import ir.mivinor.ostadyar.R;
import ir.mivinor.ostadyar.activities.AddCourseCommentActivity;
import ir.mivinor.ostadyar.activities.MainActivity;
import ir.mivinor.ostadyar.models.Course;
import ir.mivinor.ostadyar.models.Enrollment;
import ir.mivinor.ostadyar.others.Settings;
import ir.mivinor.ostadyar.others.Utility;
import ir.mivinor.ostadyar.viewmodels.CourseItem;
import ir.mivinor.ostadyar.viewmodels.CourseItemComparator;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class CoursesRecyclerViewAdapter extends RecyclerView.Adapter {

    /**
     * The list passed in is held by reference; ungrouping sorts it and edits its items in place.
     */
    private List<CourseItem> courseItems;
    /**
     * currentTerm and universityName are used only as extras for MainActivity.
     */
    private String currentTerm;
    private String universityName;
    private Settings settings;
    /**
     * contextActivity and settings are filled in onCreateViewHolder, and every bind, listener and
     * menu below relies on them.
     */
    private Activity contextActivity;
    /**
     * Position of the last long-pressed row, written by onLongClick and read by
     * onCreateContextMenu. It starts at 0, so the first row is used if no long press has happened
     * yet.
     */
    private int selectedIndex = 0;
    /**
     * Counts failed binds so that only the first failure shows a toast.
     */
    private int errorsCount = 0;

    public CoursesRecyclerViewAdapter(List<CourseItem> courseItems, String currentTerm, String universityName) {
        this.courseItems = courseItems;
        this.currentTerm = currentTerm;
        this.universityName = universityName;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent's context is cast to Activity, so the list must sit directly in an Activity
        // context; settings is rebuilt each time a holder is created.
        contextActivity = (Activity) parent.getContext();
        settings = new Settings(contextActivity);
        View itemView = LayoutInflater.from(contextActivity).inflate(R.layout.listview_course, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty.
        if (courseItems != null)
            return courseItems.size();
        else
            return 0;
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnCreateContextMenuListener {
        TextView courseNameTextView;
        TextView courseProfileTextView;
        ImageView courseImageView;
        RelativeLayout coursesRelativeLayout;
        TextView majorNameTextView;
        TextView courseTimeTextView;
        CheckBox groupingCheckBox;
        ImageView commentIconImageView;

        ViewHolder(View itemView) {
            super(itemView);
            courseNameTextView = (TextView) itemView.findViewById(R.id.textview_course_title);
            courseProfileTextView = (TextView) itemView.findViewById(R.id.textview_course_profile);
            courseImageView = (ImageView) itemView.findViewById(R.id.imageview_courses);
            coursesRelativeLayout = (RelativeLayout) itemView.findViewById(R.id.relativelayout_courses);
            majorNameTextView = (TextView) itemView.findViewById(R.id.textview_major_name);
            courseTimeTextView = (TextView) itemView.findViewById(R.id.textview_course_time);
            groupingCheckBox = (CheckBox) itemView.findViewById(R.id.checkbox_grouping);
            commentIconImageView = (ImageView) itemView.findViewById(R.id.imageview_comment_icon);
            // Registering this holder means a long press the long-click listener does not consume
            // leads to onCreateContextMenu.
            itemView.setOnCreateContextMenuListener(this);
        }

        @Override
        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuItemInfo) {
            try {
                // The row comes from selectedIndex, not from this holder. The long-click listener
                // sets it just before the menu opens.
                final CourseItem courseItem = courseItems.get(selectedIndex);

                // The ungroup menu is only offered for grouped courses while grouping mode is on
                if (courseItem.getGroupId() == 0 || !settings.getGroupingState())
                    return;

                // menu.getItem(0) below expects the ungroup action to be the first item of this
                // menu resource.
                contextActivity.getMenuInflater().inflate(R.menu.courses_activity_context_menu, menu);
                MenuItem.OnMenuItemClickListener listener = new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        try {
                            // The group id is read when the menu item is tapped, before the
                            // confirm dialog, so the OK handler clears that group.
                            final long groupId = courseItem.getGroupId();

                            switch (item.getItemId()) {
                                case R.id.action_ungroup_courses: {
                                    AlertDialog.Builder ungroupingDialogBuilder = new AlertDialog.Builder(contextActivity);
                                    View ungroupingDialogView = contextActivity.getLayoutInflater().inflate(R.layout.dialog_confirm, null);
                                    ((TextView) ungroupingDialogView.findViewById(R.id.textview_confirm_message)).setText(contextActivity.getString(R.string.dialog_message_ungrouping_courses));
                                    ViewCompat.setLayoutDirection(ungroupingDialogView, ViewCompat.LAYOUT_DIRECTION_RTL);

                                    ungroupingDialogBuilder.setView(ungroupingDialogView);
                                    final AlertDialog ungroupingDialog = ungroupingDialogBuilder.create();
                                    ungroupingDialog.show();

                                    Button buttonDialogOk = (Button) ungroupingDialogView.findViewById(R.id.button_dialog_ok);
                                    buttonDialogOk.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            SugarTransactionHelper.Callback ungroupCallback = new SugarTransactionHelper.Callback() {
                                                @Override
                                                public void manipulateInTransaction() {
                                                    try {
                                                        // Every item sharing the group id is cleared both in
                                                        // its database row (the first Course whose course_id
                                                        // matches) and in the view model. The groupId != 0
                                                        // guard leaves already-ungrouped items alone.
                                                        for (int index = 0; index < courseItems.size(); ++index) {
                                                            CourseItem tempCourseItem = courseItems.get(index);
                                                            if (tempCourseItem.getGroupId() == groupId && groupId != 0) {
                                                                // get(0) throws when no Course row matches; the
                                                                // catch below shows a toast and rethrows.
                                                                Course course = Course.find(Course.class, "course_id = ?", tempCourseItem.getCourseId()).get(0);
                                                                course.setGroupId(0);
                                                                course.save();
                                                                tempCourseItem.setGroupId(0);
                                                                tempCourseItem.setCheckBoxChecked(false);
                                                            }
                                                        }

                                                        // Renumber order ids so courses of one group share a number
                                                        Collections.sort(courseItems, new CourseItemComparator());
                                                        // The list cannot be empty here, since the menu was
                                                        // built from one of its items. Example with sorted
                                                        // group ids [0, 5, 5, 0, 3]: order ids become 1, 2,
                                                        // 2, 3, 4. Only group members the comparator places
                                                        // next to each other share a number.
                                                        courseItems.get(0).setOrderId(1);
                                                        int lastOrder = courseItems.get(0).getOrderId();
                                                        long lastGroupId = courseItems.get(0).getGroupId();
                                                        for (int index = 1; index < courseItems.size(); ++index) {
                                                            CourseItem indexCourseItem = courseItems.get(index);
                                                            if (indexCourseItem.getGroupId() != 0 && indexCourseItem.getGroupId() == lastGroupId)
                                                                indexCourseItem.setOrderId(lastOrder);
                                                            else
                                                                indexCourseItem.setOrderId(++lastOrder);
                                                            lastGroupId = indexCourseItem.getGroupId();
                                                            lastOrder = indexCourseItem.getOrderId();
                                                        }

                                                        // Grouping mode is switched off, and
                                                        // notifyDataSetChanged rebinds every row, so
                                                        // checkboxes hide and the new numbers and colours
                                                        // show.
                                                        settings.setGroupingState(false);
                                                        notifyDataSetChanged();
                                                        ungroupingDialog.dismiss();
                                                    } catch (Exception e) {
                                                        Toast.makeText(contextActivity, contextActivity.getString(R.string.error_message_failure_in_general), Toast.LENGTH_LONG).show();
                                                        // Rethrown after the toast so the failure leaves the
                                                        // transaction callback and reaches
                                                        // SugarTransactionHelper instead of being swallowed
                                                        // here.
                                                        throw e;
                                                    }
                                                }
                                            };
                                            SugarTransactionHelper.doInTransaction(ungroupCallback);
                                        }
                                    });

                                    Button buttonDialogCancel = (Button) ungroupingDialogView.findViewById(R.id.button_dialog_cancel);
                                    buttonDialogCancel.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            ungroupingDialog.dismiss();
                                        }
                                    });
                                }

                                default:
                                    break;
                            }
                        } catch (Exception e) {
                            Toast.makeText(contextActivity, contextActivity.getString(R.string.error_message_failure_in_general), Toast.LENGTH_LONG).show();
                        }

                        // Returning false does not consume the click, so the menu item's normal
                        // handling still runs.
                        return false;
                    }
                };
                menu.getItem(0).setOnMenuItemClickListener(listener);
            } catch (Exception e) {
                Toast.makeText(contextActivity, contextActivity.getString(R.string.error_message_failure_in_general), Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        try {
            // Rows are marked not recyclable, so a holder is never handed to another position
            // while it still carries this item's listeners.
            holder.setIsRecyclable(false);
            // The item is fetched by the holder's current adapter position; the listeners below
            // capture this item and its courseId.
            final CourseItem courseItem = courseItems.get(holder.getAdapterPosition());

            final ViewHolder viewHolder = (ViewHolder) holder;

            viewHolder.courseNameTextView.setText(Utility.formatInternalNumbers(courseItem.getCourseName()));
            final String courseId = courseItem.getCourseId();
            // The student count comes from a separate Enrollment count query by course id on every
            // bind.
            long studentsCount = Enrollment.count(Enrollment.class, "course_id = ?", new String[]{courseId});
            String majorName = courseItem.getMajorName();
            // The fa locale makes %d print the count in Persian digits.
            viewHolder.majorNameTextView.setText(String.format(new Locale("fa"), "%d نفر، رشته %s", studentsCount, majorName));

            // The comment marker shows only for a non-blank comment; null or whitespace-only
            // comments hide it.
            if (courseItem.getComment() == null || courseItem.getComment().trim().equals(""))
                viewHolder.commentIconImageView.setVisibility(View.GONE);
            else
                viewHolder.commentIconImageView.setVisibility(View.VISIBLE);

            if (settings.getDisplayTimeState())
                viewHolder.courseTimeTextView.setVisibility(View.VISIBLE);
            else
                viewHolder.courseTimeTextView.setVisibility(View.GONE);

            // The time row hides when the setting is off or the formatted time is null or empty. A
            // non-empty time only sets the text and keeps the visibility the setting chose.
            String courseTime = Utility.formatInternalNumbers(courseItem.getCourseTime());
            if (courseTime == null || courseTime.equals(""))
                viewHolder.courseTimeTextView.setVisibility(View.GONE);
            else
                viewHolder.courseTimeTextView.setText(String.format(new Locale("fa"), "%s", courseTime));

            String courseProfile = String.format(new Locale("fa"), "%d", courseItem.getOrderId());
            viewHolder.courseProfileTextView.setText(courseProfile);

            // The colour circle cycles through six drawables by orderId mod 7. For example, order
            // 8 gives 1 and color_circle_1. Multiples of 7, such as 7 or 14, match no case, so the
            // view keeps the image it already has.
            switch (courseItem.getOrderId() % 7) {
                case 1:
                    viewHolder.courseImageView.setImageResource(R.drawable.color_circle_1);
                    break;
                case 2:
                    viewHolder.courseImageView.setImageResource(R.drawable.color_circle_2);
                    break;
                case 3:
                    viewHolder.courseImageView.setImageResource(R.drawable.color_circle_3);
                    break;
                case 4:
                    viewHolder.courseImageView.setImageResource(R.drawable.color_circle_4);
                    break;
                case 5:
                    viewHolder.courseImageView.setImageResource(R.drawable.color_circle_5);
                    break;
                case 6:
                    viewHolder.courseImageView.setImageResource(R.drawable.color_circle_6);
                    break;
                default:
                    break;
            }

            if (settings.getGroupingState())
                viewHolder.groupingCheckBox.setVisibility(View.VISIBLE);
            else
                viewHolder.groupingCheckBox.setVisibility(View.GONE);

            // A row bound again still holds the listener of the item it showed before; it is
            // taken off first, so the setChecked calls below reach no item.
            viewHolder.groupingCheckBox.setOnCheckedChangeListener(null);
            // Grouped rows stay ticked and locked. Outside grouping mode an ungrouped row drops its
            // tick; in grouping mode it shows its item's tick, so a selection survives scrolling
            // and a refresh of the list.
            if (courseItem.getGroupId() == 0) {
                if (!settings.getGroupingState())
                    courseItem.setCheckBoxChecked(false);
                viewHolder.groupingCheckBox.setChecked(courseItem.getCheckBoxChecked());
                viewHolder.groupingCheckBox.setEnabled(true);
            } else {
                viewHolder.groupingCheckBox.setChecked(true);
                viewHolder.groupingCheckBox.setEnabled(false);
                courseItem.setCheckBoxChecked(true);
            }

            // Attached after the setChecked calls above, so those changes do not pass through it.
            viewHolder.groupingCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // A user tick is written into the item, which the grouping-mode bind reads
                    // back to restore the checkbox.
                    if (isChecked)
                        courseItem.setCheckBoxChecked(true);
                    else
                        courseItem.setCheckBoxChecked(false);
                }
            });

            viewHolder.coursesRelativeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent;
                    try {
                        // In grouping mode taps are ignored, so rows are picked only through their
                        // checkboxes.
                        if (settings.getGroupingState() == true)
                            return;

                        intent = new Intent(contextActivity, MainActivity.class);
                        intent.putExtra("courseId", courseId);
                        intent.putExtra("courseName", courseItem.getCourseName());
                        intent.putExtra("currentTerm", currentTerm);
                        intent.putExtra("universityName", universityName);
                        contextActivity.startActivity(intent);
                    } catch (Exception e) {
                        Toast.makeText(contextActivity, contextActivity.getString(R.string.error_message_failure_in_general), Toast.LENGTH_LONG).show();
                    }
                }
            });

            viewHolder.coursesRelativeLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    try {
                        // Stored before the return value is chosen, because onCreateContextMenu
                        // reads it once the menu opens.
                        selectedIndex = holder.getAdapterPosition();

                        if (settings.getGroupingState() == false) {
                            Intent intent = new Intent(contextActivity, AddCourseCommentActivity.class);
                            intent.putExtra("courseId", courseItem.getCourseId());
                            intent.putExtra("courseName", courseItem.getCourseName());
                            contextActivity.startActivity(intent);
                            return true;
                        } else {
                            return false;
                        }
                    } catch (Exception e) {
                        Toast.makeText(contextActivity, contextActivity.getString(R.string.error_message_failure_in_general), Toast.LENGTH_LONG).show();
                        // Returning true on failure consumes the press, so no context menu opens
                        // after the error toast.
                        return true;
                    }
                }
            });

        } catch (Exception e) {
            // errorsCount is never reset, so after the first toast later bind failures stay silent
            // for the life of this adapter.
            if (errorsCount == 0)
                Toast.makeText(contextActivity, contextActivity.getString(R.string.error_message_failure_in_activity_on_create), Toast.LENGTH_LONG).show();
            ++errorsCount;
        }
    }
}

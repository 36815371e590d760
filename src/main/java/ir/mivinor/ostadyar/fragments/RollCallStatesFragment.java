/*
 * Builds and shows a per-student attendance summary for one course. onResume runs three steps in
 * order: prepareRollCallStates rebuilds the shared rollCallStates list from the Sugar ORM tables,
 * displayRollcallStates attaches one of two adapters according to the saved view name, and
 * SortRollcallStates reorders that same list and refreshes the adapter. The course id comes from
 * the fragment arguments set by newInstance. The Settings object is created in onAttach so that it
 * exists before onResume reads the view name and sort order.
 */
package ir.mivinor.ostadyar.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import ir.mivinor.ostadyar.R;
import ir.mivinor.ostadyar.adapters.RollCallStatesRecyclerViewAdapter;
import ir.mivinor.ostadyar.adapters.RollCallStatesRecyclerViewAdapter2;
import ir.mivinor.ostadyar.models.Course;
import ir.mivinor.ostadyar.models.Enrollment;
import ir.mivinor.ostadyar.models.RollCall;
import ir.mivinor.ostadyar.models.Student;
import ir.mivinor.ostadyar.others.Settings;
import ir.mivinor.ostadyar.viewmodels.RollCallState;
import ir.mivinor.ostadyar.viewmodels.RollCallStateComparator;

import java.util.ArrayList;
import java.util.Collections;

public class RollCallStatesFragment extends Fragment {
    private RecyclerView rollCallStatesRecyclerView;
    private String courseId;
    private RollCallStatesRecyclerViewAdapter rollCallStatesRecyclerViewAdapter;
    private RollCallStatesRecyclerViewAdapter2 rollCallStatesRecyclerViewAdapter2;
    /**
     * The same list object is handed to whichever adapter is built, and it is sorted afterwards in
     * place, so the adapter has to be notified after each reorder for the rows to match.
     */
    private ArrayList<RollCallState> rollCallStates = new ArrayList<>();
    private Settings settings;

    public RollCallStatesFragment() {
    }

    /**
     * The id goes into the arguments Bundle rather than a field, because Android restores
     * arguments when it recreates the fragment, and onCreate reads it back from there.
     */
    public static RollCallStatesFragment newInstance(String courseId) {
        RollCallStatesFragment fragment = new RollCallStatesFragment();
        Bundle args = new Bundle();
        args.putString("courseId", courseId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            courseId = getArguments().getString("courseId");
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        settings = new Settings(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        try {
            View rootView = inflater.inflate(R.layout.fragment_roll_calls, container, false);
            // recycler view
            rollCallStatesRecyclerView = rootView.findViewById(R.id.recyclerview_roll_calls);
            return rootView;
        } catch (Exception ex) {
            Log.d("ex1", ex.getMessage());
            Toast.makeText(this.getActivity(), getString(R.string.error_message_failure_in_activity_on_create), Toast.LENGTH_LONG).show();
            // A null view leaves rollCallStatesRecyclerView unset, so the setAdapter call in
            // onResume throws and is caught by the handler there.
            return null;
        }
    }

    @Override
    public void onResume() {
        try {
            // The order matters: the list must be filled before an adapter is built on it, and
            // sorting comes last so the notify in SortRollcallStates sees the final order.
            prepareRollCallStates();
            displayRollcallStates(settings.getViewName());
            SortRollcallStates();
        } catch (Exception ex) {
            Log.d("ex2", ex.getMessage());
            Toast.makeText(this.getActivity(), getString(R.string.error_message_failure_in_activity_on_create), Toast.LENGTH_LONG).show();
        }
        super.onResume();
    }

    /**
     * For each enrollment in the course, finds the student by the string student id and counts
     * that enrollment's roll calls. For example, five roll calls with three marked present give
     * present 3 and absent 2. With no roll calls both counts are 0. If no student row matches,
     * get(0) throws, and onResume catches it.
     */
    private void prepareRollCallStates() {
        // Clearing first keeps repeated onResume calls from appending a second copy of every
        // student.
        rollCallStates.clear();
        RollCallState rollCallState;
        ArrayList<Enrollment> enrollments = (ArrayList<Enrollment>) Enrollment.find(Enrollment.class, "course_id = ?", courseId);
        for (int i = 0; i < enrollments.size(); i++) {
            ArrayList<Student> students = (ArrayList<Student>) Student.find(Student.class, "student_id = ?", enrollments.get(i).getStudentId());
            Student student = students.get(0);
            int present = 0;
            int absent = 0;
            // Roll calls are matched on the enrollment's database row id, turned into a string,
            // not on the student id.
            ArrayList<RollCall> rollCalls = (ArrayList<RollCall>) RollCall.find(RollCall.class, "enrollment_id=?", String.valueOf(enrollments.get(i).getId()));
            for (int j = 0; j < rollCalls.size(); j++) {
                if (rollCalls.get(j).isPresent()) {
                    present += 1;
                } else {
                    absent += 1;
                }
            }
            rollCallState = new RollCallState(enrollments.get(i).getStudentId(), student.getCode(), student.getName(), present, absent, student.getManual(), enrollments.get(i).getComment());
            rollCallStates.add(rollCallState);
        }
    }

    public void displayRollcallStates(String viewName) {
        // equals is called on the argument, so a null view name throws, and a name other than
        // "percent" or "circular" attaches no adapter at all.
        if (viewName.equals("percent")) {
            // get course
            Course course = Course.find(Course.class, "course_id = ?", courseId).get(0);
            int totalSessionsNumber = course.getTotalSessionsNumber();
            // set roll calls
            rollCallStatesRecyclerViewAdapter = new RollCallStatesRecyclerViewAdapter(rollCallStates, courseId, totalSessionsNumber);
            // setup recyclerview
            rollCallStatesRecyclerView.setAdapter(rollCallStatesRecyclerViewAdapter);
            rollCallStatesRecyclerView.setLayoutManager(new LinearLayoutManager(this.getActivity()));
            rollCallStatesRecyclerViewAdapter.notifyDataSetChanged();
        } else if (viewName.equals("circular")) {
            // set roll calls2
            rollCallStatesRecyclerViewAdapter2 = new RollCallStatesRecyclerViewAdapter2(rollCallStates, courseId);
            // setup recyclerview
            rollCallStatesRecyclerView.setAdapter(rollCallStatesRecyclerViewAdapter2);
            rollCallStatesRecyclerView.setLayoutManager(new LinearLayoutManager(this.getActivity()));
            rollCallStatesRecyclerViewAdapter2.notifyDataSetChanged();
        }
    }

    /**
     * "asc" and "desc" sort with RollCallStateComparator, the second one reversed. Any other value
     * rebuilds the list from the database, which gives query order. The adapter is then notified;
     * the null checks cover the case where no adapter was built for the current view.
     */
    public void SortRollcallStates() {
        if (settings.getSortOrder().equals("asc"))
            Collections.sort(rollCallStates, new RollCallStateComparator());
        else if (settings.getSortOrder().equals("desc"))
            Collections.sort(rollCallStates, Collections.reverseOrder(new RollCallStateComparator()));
        else  // any other sort order
            prepareRollCallStates();

        // The view name is read again from settings instead of using the value passed to
        // displayRollcallStates, so both calls have to see the same setting.
        if (settings.getViewName().equals("percent")) {
            if (rollCallStatesRecyclerViewAdapter != null) {
                rollCallStatesRecyclerViewAdapter.notifyDataSetChanged();
            }
        } else if (settings.getViewName().equals("circular")) {
            if (rollCallStatesRecyclerViewAdapter2 != null) {
                rollCallStatesRecyclerViewAdapter2.notifyDataSetChanged();
            }
        }
    }
}

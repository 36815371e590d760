/*
 * Builds and shows a per-student score summary for one course, in the same way as the attendance
 * fragment. onResume fills scoreStateSummaries from the database, builds one
 * ScoreStatesRecyclerViewAdapter over that list along with the course's total task score, and then
 * sorts the list in place according to the saved sort order and notifies the adapter. The course
 * id comes from the fragment arguments, and Settings is created in onAttach, before onResume uses
 * it.
 */
package ir.mivinor.ostadyar.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import ir.mivinor.ostadyar.R;
import ir.mivinor.ostadyar.adapters.ScoreStatesRecyclerViewAdapter;
import ir.mivinor.ostadyar.models.Course;
import ir.mivinor.ostadyar.models.Enrollment;
import ir.mivinor.ostadyar.models.Score;
import ir.mivinor.ostadyar.models.Student;
import ir.mivinor.ostadyar.others.Settings;
import ir.mivinor.ostadyar.viewmodels.ScoreState;
import ir.mivinor.ostadyar.viewmodels.ScoreStateComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ScoreStatesFragment extends Fragment {
    private RecyclerView taskScoresRecyclerView;
    private String courseId;
    private ScoreStatesRecyclerViewAdapter scoreStatesRecyclerViewAdapter;
    /**
     * This list is shared with the adapter built in displayScoreStates, and SortScoreStates
     * reorders it in place afterwards.
     */
    private ArrayList<ScoreState> scoreStateSummaries = new ArrayList<>();
    private Settings settings;

    public ScoreStatesFragment() {
    }

    public static ScoreStatesFragment newInstance(String courseId) {
        ScoreStatesFragment fragment = new ScoreStatesFragment();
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
            View rootView = inflater.inflate(R.layout.fragment_scores, container, false);
            // recycler view
            taskScoresRecyclerView = rootView.findViewById(R.id.recyclerview_task_scores);
            return rootView;
        } catch (Exception ex) {
            Toast.makeText(this.getActivity(), getString(R.string.error_message_failure_in_activity_on_create), Toast.LENGTH_LONG).show();
            // Returning null leaves taskScoresRecyclerView unset, so displayScoreStates throws
            // during onResume and the handler there shows the toast.
            return null;
        }
    }

    @Override
    public void onResume() {
        try {
            // The list must exist before the adapter is built on it, and the sort runs last so the
            // final notify reflects the sorted order.
            prepareScoreStates();
            displayScoreStates();
            SortScoreStates();
        } catch (Exception ex) {
            Toast.makeText(this.getActivity(), getString(R.string.error_message_failure_in_activity_on_create), Toast.LENGTH_LONG).show();
        }
        super.onResume();
    }

    /**
     * For each enrollment in the course, looks up the student and adds up the score column over
     * that student's scores on this course's tasks. For example, scores of 4.5 and 3 give a total
     * of 7.5, and a student with no scores gets 0. The rating and comment come from the
     * enrollment. A missing student row makes get(0) throw, which onResume catches.
     */
    void prepareScoreStates() {
        scoreStateSummaries.clear();
        ScoreState scoreStateSummary;
        ArrayList<Enrollment> enrollments = (ArrayList<Enrollment>) Enrollment.find(Enrollment.class, "course_id = ?", courseId);
        for (int i = 0; i < enrollments.size(); i++) {
            Student student = Student.find(Student.class, "student_id = ?", enrollments.get(i).getStudentId()).get(0);
            // The join on task keeps only scores whose task belongs to this course. Scores are
            // matched by the student's string id rather than by enrollment, and only the id,
            // student_id, task_id and score columns are selected.
            List<Score> scores = Score.findWithQuery(Score.class,
                    "select score.id, score.student_id, score.task_id, score.score " +
                    " from score " +
                    "inner join task on score.task_id = task.id " +
                    " where score.student_id = ? and task.course_id = ?", student.getStudentId(), courseId);
            double totalScore = 0;
            for (int j = 0; j < scores.size(); j++) {
                totalScore += scores.get(j).getScore();
            }
            scoreStateSummary = new ScoreState(student.getStudentId(), student.getCode(), student.getName(), totalScore, student.getManual(),enrollments.get(i).getRating(), enrollments.get(i).getComment());
            scoreStateSummaries.add(scoreStateSummary);
        }
    }

    public void displayScoreStates() {
        // get course
        Course course = Course.find(Course.class, "course_id = ?", courseId).get(0);
        double totalTaskScores = course.getTotalTaskScores();
        // set scores
        scoreStatesRecyclerViewAdapter = new ScoreStatesRecyclerViewAdapter(scoreStateSummaries, courseId, totalTaskScores);
        // setup recyclerview
        taskScoresRecyclerView.setAdapter(scoreStatesRecyclerViewAdapter);
        taskScoresRecyclerView.setLayoutManager(new LinearLayoutManager(this.getActivity()));
        scoreStatesRecyclerViewAdapter.notifyDataSetChanged();
    }

    /**
     * "asc" and "desc" sort with ScoreStateComparator, the second one reversed. Any other value
     * reloads the list from the database in query order. The null check covers a failed
     * displayScoreStates.
     */
    public void SortScoreStates() {
        if (settings.getSortOrder().equals("asc"))
            Collections.sort(scoreStateSummaries, new ScoreStateComparator());
        else if (settings.getSortOrder().equals("desc"))
            Collections.sort(scoreStateSummaries, Collections.reverseOrder(new ScoreStateComparator()));
        else  // any other sort order
            prepareScoreStates();
        if (scoreStatesRecyclerViewAdapter != null) {
            scoreStatesRecyclerViewAdapter.notifyDataSetChanged();
        }
    }
}

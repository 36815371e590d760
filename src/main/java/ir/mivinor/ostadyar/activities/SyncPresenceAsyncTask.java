/*
 * Gathers the professor's credentials and, for every enrollment in the current term's courses at
 * the configured university, counts of present and absent roll calls. These are serialized as a
 * JSON array on the background thread and handed to WebAPI on the UI thread. doInBackground fills
 * presences and presenceJSONString, and onPostExecute reads the string, so the string is only set
 * after a successful background run. A failure in either step ends in
 * SyncPresenceActivity.onDataSyncFinished with a failure message and false.
 */
package ir.mivinor.ostadyar.activities;

import android.os.AsyncTask;

import ir.mivinor.ostadyar.R;
import ir.mivinor.ostadyar.data.WebAPI;
import ir.mivinor.ostadyar.models.Course;
import ir.mivinor.ostadyar.models.Enrollment;
import ir.mivinor.ostadyar.models.RollCall;
import ir.mivinor.ostadyar.models.University;
import ir.mivinor.ostadyar.others.Settings;
import ir.mivinor.ostadyar.viewmodels.Presence;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

class SyncPresenceAsyncTask extends AsyncTask<Void, Void, Boolean> {

    private Settings settings;
    private String presenceJSONString;
    private SyncPresenceActivity syncPresenceActivity;
    /**
     * Filled by doInBackground in order: the credentials entry first, then one entry per
     * enrollment; the JSON array keeps this order.
     */
    private List<Presence> presences = new ArrayList<>();

    SyncPresenceAsyncTask(SyncPresenceActivity syncPresenceActivity, Settings settings) {

        this.syncPresenceActivity = syncPresenceActivity;
        this.settings = settings;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {

            String currentTermCode = settings.getCurrentTerm();
            String univId = settings.getUnivId();

            // get(0) below throws when no university row matches the stored id; the catch turns
            // that into a false result.
            List<University> universityList =
                    University.find(University.class, "univ_id=?", univId);

            String professorId = universityList.get(0).getProfId();
            String username = universityList.get(0).getUsername();
            String password = universityList.get(0).getPassword();

            // The first entry carries the professor's credentials
            Presence presence = new Presence("", "", username, password);
            presence.setId(professorId);

            presences.add(presence);

            // Term code and university id both come from Settings, so only the current term's
            // courses at that university are reported.
            List<Course> courses = Course.find(Course.class, "term_code=? and univ_id=?",
                    currentTermCode, univId);

            for (Course course : courses) {

                String courseId = course.getCourseId();
                List<Enrollment> enrollmentList =
                        Enrollment.find(Enrollment.class, "course_id = ?", courseId);

                for (Enrollment enrollment : enrollmentList) {

                    String studentId = enrollment.getStudentId();

                    // The join with session lets the query filter on course_id as well as
                    // student_id; courseId and studentId bind to the two placeholders in that
                    // order.
                    List<RollCall> rollCallList =
                            RollCall.findWithQuery(RollCall.class,
                                    "select roll_call.id, student_id, session_id, present " +
                                            "from roll_call " +
                                            "inner join session on session_id = session.id " +
                                            "where course_id = ? and student_id = ?",
                                    courseId, studentId
                            );

                    int presentCounter = 0;
                    int absentCounter = 0;

                    // Each roll call counts once; for example rows marked present, absent, present
                    // give "2" and "1" below.
                    for (RollCall rollCall : rollCallList) {

                        if (rollCall.isPresent())
                            ++presentCounter;
                        else
                            ++absentCounter;
                    }

                    // The counts go as strings into the same two constructor slots that hold the
                    // username and password in the first entry.
                    Presence studentPresence = new Presence(courseId, studentId,
                            String.valueOf(presentCounter), String.valueOf(absentCounter));

                    presences.add(studentPresence);
                }
            }

            JSONArray presenceJSONArray = new JSONArray();

            for (int i = 0; i < presences.size(); i++)
                presenceJSONArray.put(presences.get(i).toJSON());

            presenceJSONString = presenceJSONArray.toString();

            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean success) {
        try {
            // postPresencesAsync receives the activity rather than this task, so this task takes
            // no further part once the upload starts.
            if (success)
                WebAPI.Presences.postPresencesAsync(syncPresenceActivity, presenceJSONString);

            else {

                syncPresenceActivity.onDataSyncFinished(syncPresenceActivity.getString(R.string.error_message_failure_in_sync), false);
            }
        } catch (Exception e) {
            // A failure while starting the upload is reported the same way as a failed background
            // run.
            syncPresenceActivity.onDataSyncFinished(syncPresenceActivity.getString(R.string.error_message_failure_in_sync), false);
        }
    }

    /**
     * Cancellation does nothing, so a cancelled sync never calls onDataSyncFinished.
     */
    @Override
    protected void onCancelled() {
    }
}

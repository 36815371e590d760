/*
 * Stores data fetched through WebAPI in a chain of asynchronous callbacks. The chain runs
 * university, then active term, then courses, then the students of each course. Each step saves
 * its records and requests the next step. University, course and student saving run inside Sugar
 * ORM transactions and use find-then-update-or-insert keyed on the server id. The activeTerm
 * field, set in the term step, is read by the course and student steps. The WebAPI static counters
 * track how many per-course student loads have finished. Failures are reported to the
 * DataSaverClient, which must also be an Activity because it is cast to one to read error strings.
 */
package ir.mivinor.ostadyar.data;

import android.app.Activity;

import com.orm.SugarTransactionHelper;

import ir.mivinor.ostadyar.R;
import ir.mivinor.ostadyar.models.Course;
import ir.mivinor.ostadyar.models.Enrollment;
import ir.mivinor.ostadyar.models.RollCall;
import ir.mivinor.ostadyar.models.Score;
import ir.mivinor.ostadyar.models.Session;
import ir.mivinor.ostadyar.models.Student;
import ir.mivinor.ostadyar.models.Task;
import ir.mivinor.ostadyar.models.Term;
import ir.mivinor.ostadyar.models.University;

import java.util.ArrayList;
import java.util.List;

public class DataSaver {

    /**
     * This field is null until onActiveTermLoadingFinished runs, and the later steps use it
     * without a null check.
     */
    private Term activeTerm;

    /**
     * Entry point of the chain: it upserts the university and then asks for its active term.
     */
    void onUniversityLoadingFinished(final University university, final DataSaverClient callerActivity){

        SugarTransactionHelper.doInTransaction(new SugarTransactionHelper.Callback() {

            @Override
            public void manipulateInTransaction() {

                try {

                    // Only the first stored match is updated. If there is none, the fetched object
                    // itself is inserted.
                    List<University> universities = University.find(University.class, "univ_id=?", university.getUnivId());

                    if (universities != null && !universities.isEmpty() ) {

                        universities.get(0).updateFrom(university);
                        universities.get(0).save();

                    } else {

                        university.save();
                    }

                    // The next step is requested from inside the transaction, before it commits.
                    WebAPI.Terms.getActiveTermAsync(DataSaver.this, university, callerActivity);

                } catch (Exception e) {

                    // Reading the error string needs callerActivity to be an Activity. Any other
                    // DataSaverClient would throw a ClassCastException here.
                    callerActivity.onDataLoadingFinished(((Activity) callerActivity).getString(R.string.error_message_in_univ_loading_1), "");
                    // After reporting the error, the exception is rethrown so it still propagates
                    // out of the transaction callback.
                    throw e;
                }
            }
        });

    }

    /**
     * Unlike the other steps this one runs outside a transaction and does not rethrow. A null term
     * fails on getTermId() and is only reported.
     */
    void onActiveTermLoadingFinished(Term term, final University university, final DataSaverClient callerActivity){

        try {

            activeTerm = term;

            // Must run after the activeTerm assignment, because onCoursesLoadingFinished reads
            // activeTerm.
            WebAPI.Courses.getCoursesAsync(this, university, term.getTermId(), callerActivity);

        }catch (Exception e){

            callerActivity.onDataLoadingFinished(((Activity) callerActivity).getString(R.string.error_message_in_univ_loading_1), "");
        }
    }

    /**
     * Resets the progress counters, upserts each course with updated=true and starts one students
     * request per course.
     */
    void onCoursesLoadingFinished(final ArrayList<Course> courses, final University university, final DataSaverClient callerActivity){

        SugarTransactionHelper.doInTransaction(new SugarTransactionHelper.Callback() {

            @Override
            public void manipulateInTransaction() {

                try {

                    // getCoursesAsync passes no empty course list, so at least one students
                    // request starts and reports back.
                    WebAPI.totalCoursesToLoad = courses.size();
                    WebAPI.coursesFinishedCounter = 0;

                    // mark the active term's stored courses and enrollments as not updated before refreshing them
                    Course.executeQuery("update course set updated=0 where term_code=? and univ_id=?", String.valueOf(activeTerm.getCode()), activeTerm.getUnivId());
                    // Enrollments are matched by course ids that end with the active term's id. A
                    // term id "X" gives the pattern "%X".
                    Course.executeQuery("update enrollment set updated=0 where course_id like ?", "%" + activeTerm.getTermId());

                    for (int i = 0; i < courses.size(); i++) {

                        final Course course = courses.get(i);

                        // Courses whose ids are not returned by the server keep updated=0 after
                        // this loop, so they can be told apart from refreshed ones.
                        List<Course> dbCourses = Course.find(Course.class, "course_id=?", course.getCourseId());

                        if (dbCourses != null && !dbCourses.isEmpty()) {

                            dbCourses.get(0).updateFrom(course);
                            dbCourses.get(0).setUpdated(true);
                            dbCourses.get(0).save();

                        } else {

                            course.setUpdated(true);
                            course.save();
                        }

                        // Starts one request per course. With 3 courses, totalCoursesToLoad is 3
                        // and three onStudentsLoadingFinished calls follow.
                        WebAPI.Students.getStudentsAsync(DataSaver.this, university, course.getCourseId(), callerActivity);
                    }

                } catch (Exception e){

                    callerActivity.onDataLoadingFinished(((Activity) callerActivity).getString(R.string.error_message_in_univ_loading_1), "");
                    throw e;
                }


            }
        });

    }

    /**
     * Runs once per course and upserts its students and their enrollments in a single transaction.
     */
    void onStudentsLoadingFinished(final ArrayList<Student> students, final String courseId, final DataSaverClient callerActivity){

        SugarTransactionHelper.doInTransaction(new SugarTransactionHelper.Callback() {

            @Override
            public void manipulateInTransaction() {

                try {

                    for (int i = 0; i < students.size(); i++) {

                        final Student student = students.get(i);

                        List<Student> dbStudents = Student.find(Student.class, "student_id=?", student.getStudentId());

                        if (dbStudents != null && !dbStudents.isEmpty()) {

                            dbStudents.get(0).updateFrom(student);
                            dbStudents.get(0).setUpdated(true);
                            dbStudents.get(0).save();

                        } else {

                            student.setUpdated(true);
                            student.save();
                        }

                        // An existing enrollment is only flagged as updated. Its roll calls and
                        // scores are left as they are.
                        List<Enrollment> enrollments = Enrollment.find(Enrollment.class, "student_id = ? and course_Id = ?", student.getStudentId(), courseId);

                        if (enrollments != null && !enrollments.isEmpty()){

                            enrollments.get(0).setUpdated(true);
                            enrollments.get(0).save();

                        }else{

                            // new enrollment: create roll calls and scores for the course's existing sessions and tasks
                            Enrollment enrollment = new Enrollment(student.getStudentId(), courseId);
                            enrollment.setUpdated(true);
                            // The enrollment must be saved before the loops below, because its
                            // generated id links each RollCall and Score.
                            enrollment.save();

                            List<Session> sessionsList = Session.find(Session.class, "course_id = ?", courseId);

                            for (int j = 0; j < sessionsList.size(); j++) {

                                long sessionId = sessionsList.get(j).getId();

                                // Each existing session gets one RollCall for the new student,
                                // initialised to false.
                                RollCall rollCall = new RollCall(student.getStudentId(), sessionId, false, enrollment.getId());
                                rollCall.save();

                            }

                            List<Task> tasksList = Task.find(Task.class, "course_id = ?", courseId);

                            for (int j = 0; j < tasksList.size(); j++) {

                                long taskId = tasksList.get(j).getId();

                                // Each existing task gets a Score starting at 0.
                                Score score = new Score(student.getStudentId(), taskId, 0, enrollment.getId());
                                score.save();

                            }

                        }
                    }

                    // With 3 courses, successive calls raise the counter to 1, 2, then 3, so it
                    // reaches totalCoursesToLoad on the last one.
                    WebAPI.coursesFinishedCounter++;

                    // The client is notified once per finished course, not once for the whole
                    // load.
                    callerActivity.onDataLoadingFinished(activeTerm);

                } catch (Exception e){

                    callerActivity.onDataLoadingFinished( ((Activity) callerActivity).getString(R.string.error_message_in_univ_loading_1), "");
                    throw e;
                }
            }
        });

    }
}

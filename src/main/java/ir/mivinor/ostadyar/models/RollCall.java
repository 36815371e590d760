/*
 * A Sugar ORM record for one student's attendance at one session. The attendance fragment counts
 * these per enrollment by their present flag.
 */
package ir.mivinor.ostadyar.models;

import com.orm.SugarRecord;

public class RollCall extends SugarRecord {
    private String studentId;
    private long sessionId;
    private boolean present;
    /**
     * The database row id of the matching Enrollment. The attendance fragment finds roll calls by
     * this value, not by studentId.
     */
    private long enrollmentId;
    private String state;

    public RollCall() {
    }

    /**
     * Every roll call made with this constructor starts with state "new". The no-argument
     * constructor leaves state null.
     */
    public RollCall(String studentId, long sessionId, boolean present, long enrollmentId) {
        this.studentId = studentId;
        this.sessionId = sessionId;
        this.present = present;
        this.enrollmentId = enrollmentId;
        state = "new";
    }

    public String getStudentId() {
        return studentId;
    }

    public long getSessionId() {
        return sessionId;
    }

    public boolean isPresent() {
        return present;
    }

    public void setPresent(boolean present) {
        this.present = present;
    }

    public long getEnrollmentId() {
        return enrollmentId;
    }

    public void setState(String state) {
        this.state = state;
    }
}

/*
 * A Sugar ORM record for one dated class meeting of a course, with a held flag and a state string.
 */
package ir.mivinor.ostadyar.models;

import com.orm.SugarRecord;

public class Session extends SugarRecord {
    private String courseId;
    private String sessionDate;
    private boolean held;
    private String state;

    public Session() {

    }

    /**
     * New sessions start as held with state "new". The no-argument constructor leaves held false
     * and state null.
     */
    public Session(String courseId, String sessionDate){
        this.courseId = courseId;
        this.sessionDate = sessionDate;
        held = true;
        state = "new";
    }

    public String getCourseId() {
        return courseId;
    }

    public String getSessionDate() {
        return sessionDate;
    }

    public void setSessionDate(String sessionDate) {
        this.sessionDate = sessionDate;
    }

    public boolean getHeld() {
        return held;
    }

    public void setHeld(boolean held) {
        this.held = held;
    }

    public void setState(String state) {
        this.state = state;
    }
}

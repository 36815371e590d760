/*
 * A Sugar ORM record for a course. It is filled either from a nested JSON object or from local
 * edits such as the group, comment, totals and locked flag. updateFrom merges fresh server data
 * into an existing row and raises the updated flag, while the JSON array parser builds new unsaved
 * instances.
 */
package ir.mivinor.ostadyar.models;

import com.orm.SugarRecord;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Course extends SugarRecord {
    /**
     * The course's string id, separate from the numeric row id that SugarRecord supplies. Queries
     * elsewhere look courses up by this field as course_id.
     */
    private String courseId;
    private String name;
    private int termCode;
    private String univId;
    private String majorName;
    private long groupId;
    private String time;
    private boolean updated;
    private String comment;
    private double totalTaskScores;
    private int totalSessionsNumber;

    private boolean locked;

    public Course() {
    }

    private Course(String courseId, String name, int termCode, String univId, String majorName, String time) {
        this.courseId = courseId;
        this.name = name;
        this.termCode = termCode;
        this.univId = univId;
        this.majorName = majorName;
        this.time = time;
    }

    /**
     * Copies only the name, major name and time. The course id, term, university id, group,
     * comment, totals and locked flag are kept, and updated is set to true even if nothing
     * changed.
     */
    public void updateFrom(Course course) {
        name = course.name;
        majorName = course.majorName;
        time = course.time;
        updated = true;
    }

    public String getCourseId() {
        return courseId;
    }

    public String getName() {
        return name;
    }

    public String getUnivId() {
        return univId;
    }

    public int getTermCode() {
        return termCode;
    }

    public String getMajorName() {
        return majorName;
    }

    /**
     * A stored value of 0, which is also the default for an unset int field, reads as 16. So a
     * course with no session count set reports 16, while one set to 20 reports 20.
     */
    public int getTotalSessionsNumber() {
        if (totalSessionsNumber == 0)
            return 16;
        return totalSessionsNumber;
    }

    public void setTotalSessionsNumber(int totalSessionsNumber){
        this.totalSessionsNumber = totalSessionsNumber;

    }

    public long getGroupId() {
        return groupId;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    public String getTime() {
        return time;
    }

    public boolean getUpdated() {
        return updated;
    }

    public void setUpdated(boolean updated) {
        this.updated = updated;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public double getTotalTaskScores() {
        return totalTaskScores;
    }

    public void setTotalTaskScores(double value) {
        this.totalTaskScores = value;
    }

    public boolean getLocked() {
        return locked;
    }

    public void setLocked(boolean locked){this.locked = locked;}

    /**
     * Reads the term code from term.termId and the university id from prof.univ.id. Any missing
     * key or wrong type returns null.
     */
    private static Course fromJson(JSONObject jsonObject) {
        try {
            // get id, name, term code, prof univ id, major name and time from json object
            String id = jsonObject.getString("id");
            String name = jsonObject.getString("name");
            int termCode = jsonObject.getJSONObject("term").getInt("termId");
            String univId = jsonObject.getJSONObject("prof").getJSONObject("univ").getString("id");
            String majorName = jsonObject.getString("majorName");
            String time = jsonObject.getString("time");
            // return our course
            return new Course(id, name, termCode, univId, majorName, time);
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * A single element with bad fields gives null and is skipped, so five elements with one bad
     * gives four courses. An element that is not a JSON object throws inside the loop and makes
     * the whole result null.
     */
    public static ArrayList<Course> fromJson(JSONArray jsonObjects) {
        ArrayList<Course> courses = new ArrayList<Course>();
        for (int i = 0; i < jsonObjects.length(); i++) {
            try {
                Course course = Course.fromJson(jsonObjects.getJSONObject(i));
                if (course != null)
                    courses.add(course);
            } catch (Exception e) {
                return null;
            }
        }
        return courses;
    }

}

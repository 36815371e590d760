/*
 * A Sugar ORM record that links a student to a course through their string ids. It also holds a
 * comment and a rating that the score fragment reads. The JSON parsers build new enrollments
 * already flagged as updated.
 */
package ir.mivinor.ostadyar.models;

import com.orm.SugarRecord;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Enrollment extends SugarRecord {
    private String studentId;
    private String courseId;
    private boolean updated;
    private String comment;
    private double rating;

    public Enrollment(){
    }

    /**
     * Sets updated to true, so every enrollment built this way, including those parsed from JSON,
     * starts flagged.
     */
    public Enrollment(String studentId, String courseId){
        this.studentId = studentId;
        this.courseId = courseId;
        updated = true;
    }

    public String getStudentId() {
        return studentId;
    }

    public String getCourseId() {
        return courseId;
    }

    public boolean getUpdated() { return updated; }

    public void setUpdated(boolean updated) {
        this.updated = updated;
    }

    public String getComment() { return comment; }

    public void setComment(String comment) { this.comment = comment; }

    public double getRating() { return rating; }

    public void setRating(double rating) { this.rating = rating; }

    /**
     * Reads "studentId" and "courseId". If either is missing or not readable as a string, returns
     * null.
     */
    private static Enrollment fromJson(JSONObject jsonObject) {
        try {
            // get student id and course id from json object
            String studentId = jsonObject.getString("studentId");
            String courseId = jsonObject.getString("courseId");
            // return our enrollment
            return new Enrollment(studentId, courseId);
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Entries that fail field parsing are skipped. An entry that is not a JSON object throws, and
     * then the whole list is returned as null.
     */
    public static ArrayList<Enrollment> fromJson(JSONArray jsonObjects) {
        ArrayList<Enrollment> enrollments = new ArrayList<Enrollment>();
        for (int i = 0; i < jsonObjects.length(); i++) {
            try {
                Enrollment enrollment = Enrollment.fromJson(jsonObjects.getJSONObject(i));
                if (enrollment != null)
                    enrollments.add(enrollment);
            } catch (Exception e) {
                return null;
            }
        }
        return enrollments;
    }
}

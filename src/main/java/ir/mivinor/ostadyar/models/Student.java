/*
 * A Sugar ORM record for a student, keyed by a string id and carrying a numeric code, a name and
 * two flags. The JSON parsers create server students with manual set to false. updateFrom then
 * merges a newer copy into an existing row.
 */
package ir.mivinor.ostadyar.models;

import com.orm.SugarRecord;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Student extends SugarRecord {
    private String studentId;
    private long code;
    private String name;
    private boolean manual;
    private boolean updated;

    public Student() {
    }

    /**
     * Only the JSON parser calls this constructor, so students parsed from JSON always have manual
     * set to false and updated left false.
     */
    private Student(String studentId, String name, long code) {
        this.studentId = studentId;
        this.name = name;
        this.code = code;
        manual = false;
    }

    /**
     * Copies only the name. The id, code and manual flag are kept, and updated is set even if the
     * name is the same.
     */
    public void updateFrom(Student student) {
        name = student.name;
        updated = true;
    }

    public String getStudentId() {
        return studentId;
    }

    public void setStudentId(String studentId) {
        this.studentId = studentId;
    }

    public long getCode() {
        return code;
    }

    public void setCode(long code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean getManual() {
        return manual;
    }

    public void setManual(boolean manual) {
        this.manual = manual;
    }

    public boolean getUpdated() {
        return updated;
    }

    public void setUpdated(boolean updated) {
        this.updated = updated;
    }

    /**
     * Reads "id", "name" and "code", where code must be readable as a long. If any is missing or
     * unreadable, returns null.
     */
    private static Student fromJson(JSONObject jsonObject) {
        try {
            // get id, name, code from json object
            String id = jsonObject.getString("id");
            String name = jsonObject.getString("name");
            long code = jsonObject.getLong("code");
            return new Student(id, name, code);
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Entries with bad fields are dropped. An entry that is not a JSON object makes the whole
     * result null.
     */
    public static ArrayList<Student> fromJson(JSONArray jsonObjects) {
        ArrayList<Student> students = new ArrayList<Student>();
        for (int i = 0; i < jsonObjects.length(); i++) {
            try {
                Student student = Student.fromJson(jsonObjects.getJSONObject(i));
                if (student != null)
                    students.add(student);
            } catch (Exception e) {
                return null;
            }
        }
        return students;
    }
}

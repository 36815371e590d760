package ir.mivinor.ostadyar.viewmodels;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * این کلاس جهت نگهداری آمار حضور و غیاب یک دانشجو در یک درس،
 * برای ارسال به سرور، مورد استفاده قرار می‌گیرد.
 *
 * Two kinds of entry travel in one JSON array posted to presence/:
 * <ul>
 * <li>the header entry, first in the array: built as ("", "", username, password) and given the
 * professor id through setId. toJSON gives
 * {"id": professorId, "courseId": "", "studentId": "", "username": ..., "password": ...}.</li>
 * <li>one count entry per enrollment: built as (courseId, studentId, presentCount, absentCount),
 * with no id set. toJSON gives
 * {"id": "", "courseId": ..., "studentId": ..., "presentCount": "3", "absentCount": "1"}.</li>
 * </ul>
 * All values are JSON strings (the counts too, as the caller passes them); a null value is written
 * as JSON null. An entry is a header exactly when setId was called on it.
 */
public class Presence {

    /**
     * The header entry keeps the username in presentCount and the password in absentCount.
     */
    private String id = "";
    private boolean header;
    private String courseId;
    private String studentId;
    private String presentCount;
    private String absentCount;

    public Presence(String courseId, String studentId, String presentCount, String absentCount) {
        this.courseId = courseId;
        this.studentId = studentId;
        this.presentCount = presentCount;
        this.absentCount = absentCount;
    }

    /**
     * Marks this entry as the header; the id is the professor id.
     */
    public void setId(String id) {
        this.id = id;
        this.header = true;
    }

    public JSONObject toJSON() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("id", orNull(id));
        jsonObject.put("courseId", orNull(courseId));
        jsonObject.put("studentId", orNull(studentId));
        if (header) {
            jsonObject.put("username", orNull(presentCount));
            jsonObject.put("password", orNull(absentCount));
        } else {
            jsonObject.put("presentCount", orNull(presentCount));
            jsonObject.put("absentCount", orNull(absentCount));
        }
        return jsonObject;
    }

    /**
     * JSONObject.put drops a key whose value is null, so nulls are written as JSON null instead.
     */
    private static Object orNull(String value) {
        return value == null ? JSONObject.NULL : value;
    }
}

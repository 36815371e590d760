/*
 * Holds one academic term as a Sugar ORM record: its identifiers, several date strings, the start
 * date split into day, month and year, two week counts and a locked flag. A Term is built either
 * by fromJson from a JSON object, which yields null when any expected key is missing or mistyped,
 * or by the constructor. updateFrom copies parsed values onto an existing record but leaves its
 * termId and locked flag as they were. Most setters are private, so from outside this class only
 * the deleted-week count and the lock can be changed directly.
 */
package ir.mivinor.ostadyar.models;

import com.orm.SugarRecord;

import org.json.JSONException;
import org.json.JSONObject;

public class Term extends SugarRecord {

    /**
     * Filled from the JSON key "id", while code below comes from the key "termId"; updateFrom
     * never overwrites this field.
     */
    private String termId;
    private int code;
    private String univId;
    private String enrollmentDate;
    private String startDate;
    private String addDropDate;
    private String dropDate;
    private String initialEnrollmentDate;
    private String endDate;
    private String examsDate;

    /**
     * The start date is held twice, as the startDate string and as these three numbers; fromJson
     * reads each from its own key and nothing here checks that they agree.
     */
    private int startDateDay;
    private int startDateMonth;
    private int startDateYear;

    private int numberOfWeeksInNowrooz;
    private int numberOfDeletedWeeks;
    private String lastUpdateDate;
    /**
     * Defaults to false; fromJson never sets it and updateFrom never copies it, so a lock survives
     * a refresh of the other fields.
     */
    private boolean locked;

    //region getter & setter
    public String getTermId() {
        return termId;
    }

    private void setTermId(String termId) {
        this.termId = termId;
    }

    public int getCode() {
        return code;
    }

    private void setCode(int code) {
        this.code = code;
    }

    public String getUnivId() {
        return univId;
    }

    private void setUnivId(String univId) {
        this.univId = univId;
    }

    public int getStartDateDay() {
        return startDateDay;
    }

    private void setStartDateDay(int startDateDay) {
        this.startDateDay = startDateDay;
    }

    public int getStartDateMonth() {
        return startDateMonth;
    }

    private void setStartDateMonth(int startDateMonth) {
        this.startDateMonth = startDateMonth;
    }

    public int getStartDateYear() {
        return startDateYear;
    }

    private void setStartDateYear(int startDateYear) {
        this.startDateYear = startDateYear;
    }

    public String getEnrollmentDate() {
        return enrollmentDate;
    }

    private void setEnrollmentDate(String enrollmentDate) {
        this.enrollmentDate = enrollmentDate;
    }

    public String getStartDate() {
        return startDate;
    }

    private void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getAddDropDate() {
        return addDropDate;
    }

    private void setAddDropDate(String addDropDate) {
        this.addDropDate = addDropDate;
    }

    public String getDropDate() {
        return dropDate;
    }

    private void setDropDate(String dropDate) {
        this.dropDate = dropDate;
    }

    public String getInitialEnrollmentDate() {
        return initialEnrollmentDate;
    }

    private void setInitialEnrollmentDate(String initialEnrollmentDate) {
        this.initialEnrollmentDate = initialEnrollmentDate;
    }

    public String getEndDate() {
        return endDate;
    }

    private void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public String getExamsDate() {
        return examsDate;
    }

    private void setExamsDate(String examsDate) {
        this.examsDate = examsDate;
    }

    public String getLastUpdateDate() {
        return lastUpdateDate;
    }

    private void setLastUpdateDate(String lastUpdateDate) {
        this.lastUpdateDate = lastUpdateDate;
    }

    public int getNumberOfWeeksInNowrooz() {
        return numberOfWeeksInNowrooz;
    }

    private void setNumberOfWeeksInNowrooz(int numberOfWeeksInNowrooz) {
        this.numberOfWeeksInNowrooz = numberOfWeeksInNowrooz;
    }

    public int getNumberOfDeletedWeeks() {
        return numberOfDeletedWeeks;
    }

    /**
     * One of only two public setters, with setLocked; every other field can change from outside
     * only through updateFrom or a new fromJson result.
     */
    public void setNumberOfDeletedWeeks(int numberOfDeletedWeeks) {
        this.numberOfDeletedWeeks = numberOfDeletedWeeks;
    }

    public boolean getLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }
    //endregion

    public Term() {
    }

    /**
     * Sets only the identity and start-date numbers; the date strings stay null and the counts
     * zero until the setters in fromJson fill them.
     */
    public Term(String termId, int code, String univId, int startDateDay, int startDateMonth, int startDateYear) {
        this.setTermId(termId);
        this.setCode(code);
        this.setUnivId(univId);
        this.setStartDateDay(startDateDay);
        this.setStartDateMonth(startDateMonth);
        this.setStartDateYear(startDateYear);
    }

    /**
     * Copies every field of term except termId and locked, and not the inherited record id either,
     * so a stored row keeps its identity; the change stays in memory until the record is saved.
     */
    public void updateFrom(Term term) {
        this.code = term.code;
        this.univId = term.univId;
        this.enrollmentDate = term.enrollmentDate;
        this.startDate = term.startDate;
        this.addDropDate = term.addDropDate;
        this.dropDate = term.dropDate;
        this.initialEnrollmentDate = term.initialEnrollmentDate;
        this.endDate = term.endDate;
        this.examsDate = term.examsDate;

        this.startDateDay = term.startDateDay;
        this.startDateMonth = term.startDateMonth;
        this.startDateYear = term.startDateYear;

        this.numberOfWeeksInNowrooz = term.numberOfWeeksInNowrooz;
        this.numberOfDeletedWeeks = term.numberOfDeletedWeeks;
        this.lastUpdateDate = term.lastUpdateDate;
    }

    /**
     * Every key read below is required: a missing key or a value that can't be read as the asked
     * type throws JSONException, and the whole parse yields null rather than a partly filled Term.
     */
    public static Term fromJson(JSONObject jsonObject) {
        Term term;
        try {
            String id = jsonObject.getString("id");
            // Example: {"id": "a7", "termId": 12, ...} gives getTermId() = "a7" and getCode() =
            // 12.
            int code = jsonObject.getInt("termId");
            String univId = jsonObject.getString("univId");
            int startDateDay = jsonObject.getInt("startDateDay");
            int startDateMonth = jsonObject.getInt("startDateMonth");
            int startDateYear = jsonObject.getInt("startDateYear");

            String startDate = jsonObject.getString("startDate");
            String enrollmentDate = jsonObject.getString("enrollmentDate");
            String addDropDate = jsonObject.getString("addDropDate");
            String dropDate = jsonObject.getString("dropDate");
            String initialEnrollmentDate = jsonObject.getString("initialEnrollmentDate");
            String endDate = jsonObject.getString("endDate");
            String examsDate = jsonObject.getString("examsDate");

            int numberOfWeeksInNowrooz = jsonObject.getInt("numberOfWeeksInNowrooz");
            int numberOfDeletedWeeks = jsonObject.getInt("numberOfDeletedWeeks");

            // The key is lastUpdate, stored in the field lastUpdateDate.
            String lastUpdate = jsonObject.getString("lastUpdate");

            term = new Term(id, code, univId, startDateDay, startDateMonth, startDateYear);
            term.setEnrollmentDate(enrollmentDate);
            term.setStartDate(startDate);
            term.setAddDropDate(addDropDate);
            term.setDropDate(dropDate);
            term.setInitialEnrollmentDate(initialEnrollmentDate);
            term.setEndDate(endDate);
            term.setExamsDate(examsDate);
            term.setLastUpdateDate(lastUpdate);
            term.setNumberOfWeeksInNowrooz(numberOfWeeksInNowrooz);
            term.setNumberOfDeletedWeeks(numberOfDeletedWeeks);
        } catch (JSONException e) {
            // Callers must check for null before using the result.
            return null;
        }
        return term;
    }
}

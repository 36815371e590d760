/*
 * Holds one student's integer raw score for a task together with the value it had at construction.
 * Callers can compare getRawScore with getOldRawScore to see whether the score was edited.
 */
package ir.mivinor.ostadyar.viewmodels;

/**
 * این کلاس جهت نگهداری اطلاعاتی که وضعیت نمره‌ی یک دانشجو در یک کار معین را
 * نمایندگی می‌کنند، مورد استفاده قرار می‌گیرد.
 */
public class ScoreItem {

    /**
     * studentId and comment have getters only, so they keep their constructor values.
     */
    private String studentId;
    private long studentCode;
    private String studentName;
    private int rawScore;
    /**
     * Set equal to rawScore in the constructor and, lacking a setter, never changed afterwards.
     */
    private int oldRawScore;
    private String comment;
    /**
     * Passed in by the caller and changeable through setManual; this class attaches no logic to
     * it.
     */
    private boolean manual;

    public ScoreItem(String studentId,long studentCode, String studentName, int rawScore, boolean manual, String comment) {
        super();

        this.studentId = studentId;
        this.studentCode = studentCode;
        this.studentName = studentName;
        this.rawScore = rawScore;
        this.oldRawScore = rawScore;
        this.manual = manual;
        this.comment = comment;
    }

    public long getStudentCode() {
        return studentCode;
    }

    public void setStudentCode(long studentCode) {
        this.studentCode = studentCode;
    }

    public String getStudentName() {
        return studentName;
    }

    public void setStudentName(String studentName) {
        this.studentName = studentName;
    }

    public int getRawScore() {
        return rawScore;
    }

    public void setRawScore(int rawScore) {
        this.rawScore = rawScore;
    }

    public boolean getManual() {
        return manual;
    }

    public void setManual(boolean manual) {
        this.manual = manual;
    }

    public String getStudentId() {
        return studentId;
    }

    public String getComment() {
        return comment;
    }

    public int getOldRawScore() {
        return oldRawScore;
    }

}

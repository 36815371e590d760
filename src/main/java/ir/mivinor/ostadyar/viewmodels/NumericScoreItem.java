package ir.mivinor.ostadyar.viewmodels;

/**
 * این کلاس جهت نگهداری اطلاعاتی که وضعیت نمرهٔ یک دانشجو در یک کار معین را
 * نمایندگی می‌کنند، مورد استفاده قرار می‌گیرد.
 * مدیریت خطاهای ورود نمره در اینجا صورت نمی‌گیرد!
 * در حقیقت تنها یک ظرف نگهداری اطلاعات است.
 */
public class NumericScoreItem {

    /**
     * studentId and comment have no setters and stay as constructed.
     */
    private String studentId;
    private long studentCode;
    private String studentName;
    private double score;
    /**
     * oldScore is the score passed to the constructor and has no setter. Comparing it with score
     * shows whether setScore changed the value.
     */
    private double oldScore;
    private String comment;
    private boolean manual;
    /**
     * Starts false and changes only through setBlankField.
     */
    private boolean blankField;

    public NumericScoreItem(String studentId,long studentCode, String studentName, double score, boolean manual, String comment) {
        super();

        this.studentId = studentId;
        this.studentCode = studentCode;
        this.studentName = studentName;
        this.score = score;
        this.oldScore = score;
        this.manual = manual;
        this.comment = comment;
        this.blankField = false;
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

    public double getScore() {
        return score;
    }

    public void setScore(double score) {
        this.score = score;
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

    public double getOldScore() {
        return oldScore;
    }

    public boolean hasBlankField() {
        return blankField;
    }
    public void setBlankField(boolean blankField) {
        this.blankField = blankField;
    }
}

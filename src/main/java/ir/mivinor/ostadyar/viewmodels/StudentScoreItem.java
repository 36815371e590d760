/*
 * Holds one student's result for one task, carrying both an integer raw score and a double score.
 * Each score also has a snapshot taken at construction, so edits can be detected by comparing
 * current and old values. No validation happens here. blankField is a separate flag that callers
 * set and read through hasBlankField. StudentScoreComparator orders these items by taskId.
 */
package ir.mivinor.ostadyar.viewmodels;

/**
 * این کلاس جهت نگهداری اطلاعاتی که وضعیت نمرهٔ یک دانشجوی خاص در یک کار معین را
 * نمایندگی می‌کنند، مورد استفاده قرار می‌گیرد.
 * مدیریت خطاهای ورود نمره در اینجا صورت نمی‌گیرد!
 * در حقیقت تنها یک ظرف نگهداری اطلاعات است.
 */
public class StudentScoreItem {

    private String studentId;
    /**
     * Ascending sort key for StudentScoreComparator; since a setter exists, changing it after
     * sorting leaves a sorted list out of order.
     */
    private long taskId;
    private String taskName;
    private double taskScore;
    private int studentRawScore;
    /**
     * Snapshot of the raw score at construction; it has no setter, so it keeps that value while
     * setStudentRawScore changes the live field.
     */
    private int studentOldRawScore;
    private double studentScore;
    /**
     * Snapshot of the double score at construction; it has no setter, so it keeps that value while
     * setStudentScore changes the live field.
     */
    private double studentOldScore;
    /**
     * Stored as given and exposed read-only; this class does not interpret it or choose between
     * the raw and double score on its basis.
     */
    private int scoreType;
    private String comment;
    private String taskComment;
    private String studentName;
    /**
     * Starts false on every new item and changes only through setBlankField.
     */
    private boolean blankField;

    /**
     * Parameter order differs from field order: studentName comes before taskName, and scoreType
     * sits between taskScore and studentRawScore, so positional arguments must follow this
     * signature.
     */
    public StudentScoreItem(String studentId, long taskId, String studentName, String taskName, double taskScore, int scoreType, int studentRawScore, double studentScore, String comment, String taskComment) {
        super();

        this.studentId = studentId;
        this.taskId = taskId;
        this.studentName = studentName;
        this.taskName = taskName;
        this.taskScore = taskScore;
        this.scoreType = scoreType;
        this.studentRawScore = studentRawScore;
        this.studentOldRawScore = studentRawScore;
        this.studentScore = studentScore;
        this.studentOldScore = studentScore;
        this.comment = comment;
        this.taskComment = taskComment;
        this.blankField = false;
    }

    public String getStudentId() {
        return studentId;
    }
    public void setStudentId(String studentId) {this.studentId = studentId;}

    public long getTaskId() {
        return taskId;
    }
    public void setTaskId(long taskId) {this.taskId = taskId;}

    public String getTaskName() {
        return taskName;
    }
    public void setTaskName(String taskName) {this.taskName = taskName;}

    public double getTaskScore() {
        return taskScore;
    }
    public void setTaskScore(double taskScore) {this.taskScore = taskScore;}

    public int getStudentRawScore() {
        return studentRawScore;
    }
    public void setStudentRawScore(int studentRawScore) {this.studentRawScore = studentRawScore;}

    public double getStudentScore() {
        return studentScore;
    }
    public void setStudentScore(double studentScore) {this.studentScore = studentScore;}
    public String getComment() {return comment;}
    public String getStudentName() {return studentName;}
    public String getTaskComment() {return taskComment;}
    public int getStudentOldRawScore() {return studentOldRawScore;}
    public double getStudentOldScore() {return studentOldScore;}
    public int getScoreType() {return scoreType;}
    public boolean hasBlankField() {
        return blankField;
    }
    public void setBlankField(boolean blankField) {
        this.blankField = blankField;
    }

}

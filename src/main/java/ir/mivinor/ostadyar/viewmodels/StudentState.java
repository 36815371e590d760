package ir.mivinor.ostadyar.viewmodels;

/**
 * این کلاس پایهٔ مشترک وضعیت یک دانشجو در فهرست‌های درس است
 * و اطلاعات شناسایی دانشجو را نگهداری می‌کند.
 */
public class StudentState {

    /**
     * All fields stay as constructed; there are no setters.
     */
    private String studentId;
    private long studentCode;
    private String studentName;
    private boolean manual;
    private String comment;

    public StudentState(String studentId, long studentCode, String studentName, boolean manual, String comment) {
        this.studentId = studentId;
        this.studentCode = studentCode;
        this.studentName = studentName;
        this.manual = manual;
        this.comment = comment;
    }

    public String getStudentId() {
        return studentId;
    }

    public long getStudentCode() {
        return studentCode;
    }

    public String getStudentName() {
        return studentName;
    }

    public boolean getManual() {
        return manual;
    }

    /**
     * The enrollment's comment; may be null when none was written.
     */
    public String getComment() {
        return comment;
    }
}

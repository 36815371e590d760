package ir.mivinor.ostadyar.viewmodels;

/**
 * این کلاس جهت نگهداری اطلاعات حضور یا غیبت یک دانشجو در یک جلسه،
 * هنگام ثبت یا ویرایش حضور و غیاب، مورد استفاده قرار می‌گیرد.
 */
public class RollCallItem {

    /**
     * Only present can change after construction.
     */
    private String studentId;
    private long studentCode;
    private String studentName;
    private boolean present;
    private boolean manual;

    public RollCallItem(String studentId, long studentCode, String studentName, boolean present, boolean manual) {
        this.studentId = studentId;
        this.studentCode = studentCode;
        this.studentName = studentName;
        this.present = present;
        this.manual = manual;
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

    public boolean isPresent() {
        return present;
    }

    public void setPresent(boolean present) {
        this.present = present;
    }
}

package ir.mivinor.ostadyar.viewmodels;

/**
 * این کلاس جهت نگهداری اطلاعاتی که وضعیت یک دانشجو را
 * از لحاظ حضور و غیاب نمایندگی می‌کنند، مورد استفاده قرار می‌گیرد.
 */
public class RollCallState extends StudentState {

    private int presenceCount;
    private int absenceCount;
    private String comment;

    /**
     * Student id, code, name, manual flag and comment go to StudentState. The two counts are
     * stored as given, with no range check.
     */
    public RollCallState(String studentId, long studentCode, String studentName, int presenceCount, int absenceCount, boolean manual, String comment) {
        super(studentId, studentCode, studentName, manual, comment);

        this.presenceCount = presenceCount;
        this.absenceCount = absenceCount;
    }

    public int getPresenceCount() {
        return presenceCount;
    }

    public void setPresenceCount(int presenceCount) {
        this.presenceCount = presenceCount;
    }

    public int getAbsenceCount() {
        return absenceCount;
    }

    public void setAbsenceCount(int absenceCount) {
        this.absenceCount = absenceCount;
    }

}

package ir.mivinor.ostadyar.viewmodels;

/**
 * این کلاس جهت نگهداری اطلاعات حضور یا غیبت یک دانشجوی خاص
 * در یکی از جلسات درس مورد استفاده قرار می‌گیرد.
 */
public class StudentRollCallItem {

    /**
     * sessionId is the row id of the session, used to find the student's roll call again.
     * sessionDate is the session's date text. Only present can change after construction.
     */
    private long sessionId;
    private String sessionDate;
    private boolean present;

    public StudentRollCallItem(long sessionId, String sessionDate, boolean present) {
        this.sessionId = sessionId;
        this.sessionDate = sessionDate;
        this.present = present;
    }

    public long getSessionId() {
        return sessionId;
    }

    public String getSessionDate() {
        return sessionDate;
    }

    public boolean isPresent() {
        return present;
    }

    public void setPresent(boolean present) {
        this.present = present;
    }
}

package ir.mivinor.ostadyar.viewmodels;

import java.util.Comparator;

/**
 * این کلاس امکان مرتب‌سازی اطلاعاتی را مربوط به حضور و غیاب یک
 * دانشجوی خاص را فراهم می‌آورد.
 */
public class StudentRollCallIItemComparator implements Comparator<StudentRollCallItem> {

    /**
     * Same ordering as SessionComparator: by session date via compareTo, with a null first date
     * throwing.
     */
    @Override
    public int compare(StudentRollCallItem model1, StudentRollCallItem model2) {
        return model1.getSessionDate().compareTo(model2.getSessionDate());
    }
}

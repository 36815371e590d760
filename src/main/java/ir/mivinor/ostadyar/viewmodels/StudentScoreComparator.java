package ir.mivinor.ostadyar.viewmodels;

import java.util.Comparator;

/**
 * این کلاس امکان مرتب سازی لیستی از اطلاعات مربوط به وضعیت نمرهٔ یک دانشجوی خاص در تمامی
 * تکالیف را فراهم می‌آورد.
 */
public class StudentScoreComparator implements Comparator<StudentScoreItem>{

    /**
     * Ascending by taskId, so a student's scores list in task id order. Equal ids return 0.
     */
    @Override
    public int compare(StudentScoreItem model1, StudentScoreItem model2) {
        if (model1.getTaskId() > model2.getTaskId())
            return 1;
        else if (model1.getTaskId() < model2.getTaskId())
            return -1;
        else
            return 0;

    }
}

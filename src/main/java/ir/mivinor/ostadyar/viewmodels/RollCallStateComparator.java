package ir.mivinor.ostadyar.viewmodels;

import java.util.Comparator;

/**
 * این کلاس امکان مرتب‌سازی لیستی از اطلاعات مربوط به حضور و غیاب هر یک از
 * دانشجویان را فراهم می‌آورد.
 */
public class RollCallStateComparator implements Comparator<RollCallState> {

    /**
     * Ascending by absence count, so students with the fewest absences come first. Ties return 0.
     */
    @Override
    public int compare(RollCallState state1, RollCallState state2) {
        if (state1.getAbsenceCount() > state2.getAbsenceCount())
            return 1;
        else if (state1.getAbsenceCount() < state2.getAbsenceCount())
            return -1;
        else
            return 0;

    }
}

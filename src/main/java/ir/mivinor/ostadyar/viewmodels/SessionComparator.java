package ir.mivinor.ostadyar.viewmodels;

import ir.mivinor.ostadyar.models.Session;

import java.util.Comparator;

/**
 * این کلاس امکان مرتب سازی لیستی از اطلاعات مربوط به جلسات کلاسی را فراهم می‌آورد.
 */
public class SessionComparator implements Comparator<Session> {

    /**
     * Ordered by session date through its own compareTo. A null date on the first argument throws.
     */
    @Override
    public int compare(Session model1, Session model2) {
        return model1.getSessionDate().compareTo(model2.getSessionDate());
    }
}

package ir.mivinor.ostadyar.viewmodels;

import java.util.Comparator;

/**
 * این کلاس امکان مرتب‌سازی نزولی لیستی از وضعیت نمرات دانشجویان را
 * بر اساس نمره فراهم می‌آورد.
 */
public class ScoreStateComparator implements Comparator<ScoreState> {

    /**
     * Descending: a lower score returns 1, so the highest scores sort first. Ties return 0.
     */
    @Override
    public int compare(ScoreState state1, ScoreState state2) {
        if (state1.getScore() < state2.getScore())
            return 1;
        else if (state1.getScore() > state2.getScore())
            return -1;
        else
            return 0;

    }
}

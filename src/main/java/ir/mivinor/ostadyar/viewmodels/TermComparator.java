package ir.mivinor.ostadyar.viewmodels;

import ir.mivinor.ostadyar.models.Term;

import java.util.Comparator;

/**
 * این کلاس امکان مرتب سازی لیستی از اطلاعات مربوط به ترم‌های تحصیلی را فراهم می‌آورد.
 */
public class TermComparator implements Comparator<Term> {

    /**
     * Ascending by numeric term code. Equal codes return 0.
     */
    @Override
    public int compare(Term term1, Term term2) {
        if (term1.getCode() > term2.getCode())
            return 1;
        else if (term1.getCode() < term2.getCode())
            return -1;
        else
            return 0;

    }
}

package ir.mivinor.ostadyar.viewmodels;

import ir.mivinor.ostadyar.models.Task;

import java.util.Comparator;

/**
 * این کلاس امکان مرتب سازی لیستی از کارهای (تکالیف) یک درس را فراهم می‌آورد.
 */
public class TaskComparator implements Comparator<Task> {

    /**
     * Ascending by row id, that is in the order the tasks were added; used reversed so the newest
     * task comes first. Equal ids return 0, and a task without an id (never saved) sorts first.
     */
    @Override
    public int compare(Task task1, Task task2) {
        long id1 = task1.getId() == null ? Long.MIN_VALUE : task1.getId();
        long id2 = task2.getId() == null ? Long.MIN_VALUE : task2.getId();
        if (id1 > id2)
            return 1;
        else if (id1 < id2)
            return -1;
        else
            return 0;

    }
}

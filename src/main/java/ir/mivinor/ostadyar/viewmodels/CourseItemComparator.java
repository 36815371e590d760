package ir.mivinor.ostadyar.viewmodels;

import java.util.Comparator;

/**
 * این کلاس امکان مرتب سازی لیستی از اطلاعات مربوط به هر یک از دروس را فراهم می‌آورد.
 */
public class CourseItemComparator implements Comparator<CourseItem> {

    /**
     * Ascending by groupId. Equal groups return 0, so a stable sort such as Collections.sort keeps
     * their existing order.
     */
    @Override
    public int compare(CourseItem course1, CourseItem course2) {
        if (course1.getGroupId() > course2.getGroupId())
            return 1;
        else if (course1.getGroupId() < course2.getGroupId())
            return -1;
        else
            return 0;

    }
}

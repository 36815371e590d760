/*
 * Holds one row of the course list: identifiers and display names fixed at construction, plus a
 * mutable group id, time text, order position, comment and a check-box flag.
 */
package ir.mivinor.ostadyar.viewmodels;

/**
 * این کلاس جهت نگهداری اطلاعاتی که یک سطر از لیست دروس کاربر را
 * نمایندگی می‌کنند، مورد استفاده قرار می‌گیرد.
 */
public class CourseItem {

    /**
     * courseId, courseName and majorName have no setters, so they keep the values given to the
     * constructor.
     */
    private String courseId;
    private String courseName;
    private String majorName;
    private String courseTime;
    /**
     * The value CourseItemComparator sorts by, in ascending order.
     */
    private long groupId;
    /**
     * Not set by the constructor, so it stays 0 until setOrderId is called.
     */
    private int orderId;
    private boolean checkBoxChecked;
    private String comment;

    public CourseItem(String courseId, String courseName, String majorName, String courseTime, long groupId, String comment) {
        super();

        this.courseId = courseId;
        this.courseName = courseName;
        this.majorName = majorName;
        this.courseTime = courseTime;
        this.groupId = groupId;
        // Every new item starts unchecked regardless of the caller.
        checkBoxChecked = false;
        this.comment = comment;
    }

    public String getCourseId() {
        return courseId;
    }

    public String getCourseName() {
        return courseName;
    }

    public String getMajorName() {
        return majorName;
    }

    public String getComment() {return comment;}
    public void setComment(String comment) {this.comment = comment;}

    public boolean getCheckBoxChecked() {return checkBoxChecked;}
    public void setCheckBoxChecked(boolean checkBoxChecked) {this.checkBoxChecked = checkBoxChecked;}

    public long getGroupId() {
        return groupId;
    }
    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    public String getCourseTime() {
        return courseTime;
    }

    public void setCourseTime(String courseTime) {
        this.courseTime = courseTime;
    }

    public int getOrderId() {
        return orderId;
    }

    public void setOrderId(int orderId) {
        this.orderId = orderId;
    }
}

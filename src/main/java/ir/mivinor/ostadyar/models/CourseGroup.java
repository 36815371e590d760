/*
 * An empty Sugar ORM record type with no fields of its own.
 */
package ir.mivinor.ostadyar.models;

import com.orm.SugarRecord;

public class CourseGroup extends SugarRecord {

    public CourseGroup() {
    }
}

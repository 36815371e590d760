package ir.mivinor.ostadyar.models;

import com.orm.SugarRecord;

/**
 * A task of a course (homework, project, exam and so on) stored through Sugar ORM; courseId is the
 * course's external id (column course_id), which queries look tasks up by. taskType and scoreType
 * hold the ordinals of TaskType and ScoreType. score is the task's full mark, summed into
 * Course.totalTaskScores. deadline is kept as the text shown on screen.
 */
public class Task extends SugarRecord {
    private String courseId;
    private String name;
    private int taskType;
    private int scoreType;
    private double score;
    private String comment;
    private String deadline;

    /**
     * Sugar ORM builds loaded rows through this no-argument constructor.
     */
    public Task() {
    }

    public Task(String courseId, String name, int taskType, int scoreType, double score, String comment, String deadline) {
        this.courseId = courseId;
        this.name = name;
        this.taskType = taskType;
        this.scoreType = scoreType;
        this.score = score;
        this.comment = comment;
        this.deadline = deadline;
    }

    public String getCourseId() {
        return courseId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getTaskType() {
        return taskType;
    }

    public void setTaskType(int taskType) {
        this.taskType = taskType;
    }

    /**
     * Has no setter: the score type is fixed when the task is added.
     */
    public int getScoreType() {
        return scoreType;
    }

    public double getScore() {
        return score;
    }

    public void setScore(double score) {
        this.score = score;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getDeadline() {
        return deadline;
    }

    public void setDeadline(String deadline) {
        this.deadline = deadline;
    }
}

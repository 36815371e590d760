/*
 * A Sugar ORM record for one student's result on one task. It holds an integer raw score and a
 * separate double score, and the score fragment sums the double score per student.
 */
package ir.mivinor.ostadyar.models;

import com.orm.SugarRecord;

public class Score extends SugarRecord {
    private String studentId;
    private long taskId;
    private int rawScore;
    private double score;
    private String comment;
    private long enrollmentId;

    public Score() {
    }

    /**
     * Only the raw score is set here. score stays 0.0 until setScore is called, and the summary in
     * the score fragment sums score, not rawScore.
     */
    public Score(String studentId, long taskId, int rawScore, long enrollmentId) {
        this.studentId = studentId;
        this.taskId = taskId;
        this.rawScore = rawScore;
        this.enrollmentId = enrollmentId;
    }

    public String getStudentId() {
        return studentId;
    }

    public long getTaskId() {
        return taskId;
    }

    public int getRawScore() {return rawScore;}

    public void setRawScore(int rawScore) { this.rawScore = rawScore; }

    public double getScore() {return score;}

    public void setScore(double score) { this.score = score; }

    public String getComment() {return comment;}

    public void setComment(String comment) { this.comment = comment; }

    public long getEnrollmentId() {
        return enrollmentId;
    }
}

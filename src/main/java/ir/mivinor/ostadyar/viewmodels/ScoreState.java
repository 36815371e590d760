package ir.mivinor.ostadyar.viewmodels;

/**
 * این کلاس جهت نگهداری اطلاعاتی که وضعیت یک دانشجو را
 * از لحاظ مجموع نمرات و امتیاز ستاره‌ای نمایندگی می‌کنند، مورد استفاده قرار می‌گیرد.
 */
public class ScoreState extends StudentState {

    /**
     * score is the sum of the student's task scores in the course; rating is the enrollment's
     * star rating, 0 when none was given.
     */
    private double score;
    private double rating;

    /**
     * Note the order: manual comes after score and before rating, unlike RollCallState.
     */
    public ScoreState(String studentId, long studentCode, String studentName, double score, boolean manual, double rating, String comment) {
        super(studentId, studentCode, studentName, manual, comment);

        this.score = score;
        this.rating = rating;
    }

    public double getScore() {
        return score;
    }

    public double getRating() {
        return rating;
    }
}

/*
 * Stand-in for the SimpleRatingBar library (com.iarcuschin.simpleratingbar), written for this
 * project because no registry here serves that library. It holds only what the app calls:
 * getRating/setRating (inherited from android.widget.RatingBar) and setOnRatingBarChangeListener
 * with this class's own listener interface. Star count and step come from the usual RatingBar
 * attributes (android:numStars, android:stepSize, android:isIndicator).
 */
package com.iarcuschin.simpleratingbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RatingBar;

public class SimpleRatingBar extends RatingBar {

    public interface OnRatingBarChangeListener {
        void onRatingChanged(SimpleRatingBar simpleRatingBar, float rating, boolean fromUser);
    }

    public SimpleRatingBar(Context context) {
        super(context);
    }

    public SimpleRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * RatingBar reports a change made by the user (fromUser true) and one made through setRating
     * (fromUser false); each report reaches the given listener. null removes it.
     */
    public void setOnRatingBarChangeListener(final OnRatingBarChangeListener listener) {
        if (listener == null) {
            super.setOnRatingBarChangeListener((RatingBar.OnRatingBarChangeListener) null);
            return;
        }
        super.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                listener.onRatingChanged(SimpleRatingBar.this, rating, fromUser);
            }
        });
    }
}

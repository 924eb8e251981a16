/*
 * Turns touch events on a view into four swipe callbacks. onTouch hands each event to a
 * GestureDetector, whose listener classifies a fling by its larger axis and calls one of the empty
 * hook methods, which a subclass overrides.
 */
package com.dev.ipmat;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class FoodSwipeListener implements View.OnTouchListener {

    private final GestureDetector gestureDetector;

    public FoodSwipeListener (Context ctx){
        gestureDetector = new GestureDetector(ctx, new GestureListener());
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returns the detector's result; because onDown always accepts, the view keeps getting the
        // rest of the gesture.
        return gestureDetector.onTouchEvent(event);
    }

    public void onSwipeRight() {
    }

    public void onSwipeLeft() {
    }

    public void onSwipeTop() {
    }

    public void onSwipeBottom() {
    }

    private final class GestureListener extends GestureDetector.SimpleOnGestureListener {

        /**
         * Both limits must be passed on the chosen axis: distance over 100 pixels and speed over
         * 100 pixels per second.
         */
        private static final int SWIPE_THRESHOLD = 100;
        private static final int SWIPE_VELOCITY_THRESHOLD = 100;

        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        // 제스처의 시작, 마지막을 의미하는 MotionEvent, velocityX는 x축 방향의 속도, velocityY는 y축 방향의 속도

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            boolean result = false;
            try {
                float diffY = e2.getY() - e1.getY();
                float diffX = e2.getX() - e1.getX();

                //좌우 움직임이 상하 움직임보다 클 경우
                if (Math.abs(diffX) > Math.abs(diffY)) {
                    //움직임의 거리와 속도가 어느 정도 이상이면 좌우 swipe를 처리한다.
                    if (Math.abs(diffX) > SWIPE_THRESHOLD && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
                        // Example: x goes from 50 to 300 while y changes by 40, so diffX is 250,
                        // which beats 40 and 100; with enough speed this is a right swipe.
                        if (diffX > 0) {
                            onSwipeRight();
                        } else {
                            onSwipeLeft();
                        }
                    }

                } else {
                    if (Math.abs(diffY) > SWIPE_THRESHOLD && Math.abs(velocityY) > SWIPE_VELOCITY_THRESHOLD) {
                        if (diffY > 0) {
                            onSwipeBottom();
                        } else {
                            onSwipeTop();
                        }
                    }
                }
                // A fling is reported as handled even when it was too short or too slow to fire a
                // callback.
                result = true;
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            return result;
        }
    }
}

/*
 * Checks that a FoodSwipeListener set as a view's touch listener reports each fling along its
 * longer axis and reports nothing for a short one. The anonymous subclass records every callback's
 * direction in swipes. Each test sends flings through fling and then compares the whole list, in
 * order.
 */
package com.dev.ipmat;

import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Swipe detection. */
public class FoodSwipeListenerTest extends Hosted {
    final List<String> swipes = new ArrayList<>();
    final View view = new View(RuntimeEnvironment.getApplication());

    {
        view.setOnTouchListener(new FoodSwipeListener(RuntimeEnvironment.getApplication()) {
            @Override
            public void onSwipeRight() {
                swipes.add("right");
            }

            @Override
            public void onSwipeLeft() {
                swipes.add("left");
            }

            @Override
            public void onSwipeTop() {
                swipes.add("top");
            }

            @Override
            public void onSwipeBottom() {
                swipes.add("bottom");
            }
        });
    }

    /** A touch from (200, 200) moved by (dx, dy) over the given time. */
    void fling(float dx, float dy, long millis) {
        // The move event sits halfway along the path, so the gesture has one intermediate point
        // between down and up.
        float[][] points = {{200, 200}, {200 + dx / 2, 200 + dy / 2}, {200 + dx, 200 + dy}};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 3; i++) {
            // Event times are i * millis / 2, so fling(..., 100) sends down, move and up at 0, 50
            // and 100 ms, all with down time 0.
            MotionEvent event = MotionEvent.obtain(0, i * millis / 2, actions[i], points[i][0], points[i][1], 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
    }

    @Test
    public void flingsPastBothThresholdsSwipeAlongTheLongerAxis() {
        // Screen y grows downward. So (150, -40) is mostly rightward, and (40, -150) in the third
        // call is mostly upward, which is reported as top.
        fling(150, -40, 100);
        fling(-150, 40, 100);
        fling(40, -150, 100);
        fling(-40, 150, 100);
        assertEquals(List.of("right", "left", "top", "bottom"), swipes);
    }

    @Test
    public void shortFlingSwipesNothing() {
        // The expectation is that 80 px in 50 ms along one axis triggers no callback at all.
        fling(80, 0, 50);
        assertEquals(List.of(), swipes);
    }
}

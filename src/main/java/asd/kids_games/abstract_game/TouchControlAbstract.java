/*
 * Turns a view's touch events into subclass callbacks: down, up, click, drag, move, swipes in
 * eight directions and a zoom level from a two-finger pinch. touchState decides whether moves are
 * read as one finger or a pinch. start holds the swipe origin and moves to the finger after each
 * swipe, so a long drag fires a swipe every 100 px; last holds the previous position for drag
 * deltas. Every event is consumed.
 */
package asd.kids_games.abstract_game;

import android.graphics.PointF;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

public abstract class TouchControlAbstract implements View.OnTouchListener {

    /**
     * When true, only the first swipe of a gesture is reported; later moves, drags included, are
     * ignored until the finger lifts.
     */
    public boolean onlyOnes;
    public boolean swiped;
    public int MIN_DISTANCE = 100;

    // 0 - no touch, 1 - single finger, 2 - pinch
    int touchState = 0;
    private float zoomAtPinchStart = 0.5f;
    public float zoom = zoomAtPinchStart;
    public PointF start = new PointF();
    public PointF last = new PointF();
    float pinchStartDistance = 1.0f;

    private float getPinchDistance(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                down(event.getX(), event.getY());
                start.set(event.getX(), event.getY());
                touchState = 1;
                break;
            case MotionEvent.ACTION_UP:
                up(event.getX(), event.getY());
                swiped = false;
                int delta_x = (int) Math.abs(event.getX() - start.x);
                int delta_y = (int) Math.abs(event.getY() - start.y);
                // A release within 8 px of the press on both axes counts as a click; the case then
                // falls through so touchState is reset as well.
                if ((delta_x < 8) && (delta_y < 8)) {
                    v.performClick();
                    click(event.getX(), event.getY());
                }
            case MotionEvent.ACTION_POINTER_UP:
                // Lifting any one finger also ends single-finger handling until the next press.
                touchState = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                if (touchState == 1) {
                    if (onlyOnes && swiped) return true;
                    float sx = start.x - event.getX(), sy = start.y - event.getY();
                    drag(event.getX() - last.x, event.getY() - last.y);
                    move(event.getX(), event.getY());
                    // sx and sy are origin minus current, so sx < 0 means the finger moved right
                    // and sy > 0 means it moved up. Example: start (200, 300), finger at (320,
                    // 250): sx = -120, sy = 50, under 70, so horizontalSwipe(true); at (320, 210),
                    // sy = 90 gives diagonalSwipe(true, true).
                    if (Math.abs(sx) > MIN_DISTANCE) {
                        swiped = true;
                        if (Math.abs(sy) > MIN_DISTANCE * 0.7f) {
                            Log.i("MyTouchControl", "diagonal Swipe");
                            diagonalSwipe(sx < 0, sy > 0);
                        } else if (sx < 0) {
                            Log.i("MyTouchControl", "Swipe Left to Right");
                            horizontalSwipe(true);
                        } else {
                            Log.i("MyTouchControl", "Swipe Right to Left");
                            horizontalSwipe(false);
                        }
                        start.x = event.getX();
                    } else if (Math.abs(sy) > MIN_DISTANCE) {
                        swiped = true;
                        if (Math.abs(sx) > MIN_DISTANCE * 0.7f) {
                            Log.i("MyTouchControl", "diagonal Swipe");
                            diagonalSwipe(sx < 0, sy > 0);
                        } else if (sy < 0) {
                            Log.i("MyTouchControl", "Swipe Top to Bottom");
                            verticalSwipe(false);
                        } else {
                            Log.i("MyTouchControl", "Swipe Bottom to Top");
                            verticalSwipe(true);
                        }
                        start.y = event.getY();
                    }
                } else if (touchState == 2) {
                    float pinchDistance = getPinchDistance(event);
                    if (pinchDistance > 10) {
                        float zoomChangeDistance = pinchDistance/pinchStartDistance;
                        // Zoom falls as fingers spread: from 0.5, a distance 1.2 times the start
                        // gives 0.3 and 0.8 times gives 0.7, clamped to 0..1.
                        zoom = Math.min(1, Math.max(0,  1-zoomChangeDistance + zoomAtPinchStart));
                        zoom(zoom);
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                pinchStartDistance = getPinchDistance(event);
                // Fingers closer than 10 px do not start a pinch, which keeps the later division
                // off tiny distances.
                if (pinchStartDistance > 10) {
                    zoomAtPinchStart = zoom;
                    touchState = 2;
                }
                break;
        }
        // last is updated after the press too, so the first drag delta is measured from the press
        // point.
        last.x = event.getX();
        last.y = event.getY();
        return true;
    }

    public abstract void zoom(float zoom);

    public abstract void horizontalSwipe(boolean isLeftToRight);

    public abstract void verticalSwipe(boolean isBottomToTop);

    public abstract void diagonalSwipe(boolean isLeftToRight, boolean isBottomToTop);

    public  abstract void drag(float deltaX, float deltaY);

    public  abstract void move(float x, float y);

    public abstract void down(float x, float y);

    public abstract void up(float x, float y);

    public abstract void click(float x, float y);
}

/*
 * An image view the user can drag inside its parent. When released it slides to the nearer left or
 * right edge, and it fades to half opacity two seconds after moving stops. Touch-down records the
 * raw screen position and the parent's size. Each move shifts the view by the raw delta, clamped
 * to the parent's bounds. Whether an event is consumed depends on isNotDrag, so a tap on a button
 * resting at an edge still reaches ImageView's own click handling.
 */
package com.zeus.core.impl.ui.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import com.zeus.log.api.LogUtils;

public class DragFloatActionButton extends ImageView {

    private static final String TAG = DragFloatActionButton.class.getName();

    /**
     * True once a move with a nonzero delta happens in the current gesture; reset on each
     * touch-down.
     */
    private boolean mIsDrag;

    /**
     * Raw screen coordinates of the last handled event. Raw values are used because setX and setY
     * move the view, which would shift view-local coordinates under the finger.
     */
    private int mLastX;

    private int mLastY;

    /**
     * The parent's size is captured at touch-down; while either side is zero, moves do nothing.
     */
    private int mParentHeight;

    private int mParentWidth;

    /**
     * mRunnable dims the button to half opacity after the idle delay.
     */
    Handler mHandler = new Handler();
    Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            setAlpha(0.5f);
        }
    };

    public DragFloatActionButton(Context context) {
        super(context);
    }

    public DragFloatActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DragFloatActionButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * True when there was no drag and the view already rests at the left or right edge. A tap at
     * x=0 counts, a tap on a view in mid-parent does not.
     */
    private boolean isNotDrag() {
        return !mIsDrag &&
                (getX() <= 0 || getX() >= mParentWidth - getWidth());
    }


    // 停止移动过程, 延时后半透明显示
    private void moveEnd() {
        // Removing the pending dim first keeps only one queued, so each stop restarts the 2 s
        // wait.
        mHandler.removeCallbacks(mRunnable);
        mHandler.postDelayed(mRunnable, 2000);
    }


    // 停止移动过程, 吸附到最近的左右边缘
    private void moveHide(int rawX) {
        // The side is chosen by where the finger was lifted, not by the view's center. A raw X of
        // 600 on a 1080-wide parent sends the view right.
        if (rawX >= mParentWidth / 2) {
            // xBy moves by the remaining distance to the right edge, which sits at parent width
            // minus view width.
            animate().setInterpolator(new DecelerateInterpolator()).setDuration(500)
                    .xBy(mParentWidth - getWidth() - getX()).start();
            moveEnd();
        } else {
            ObjectAnimator oa = ObjectAnimator.ofFloat(this, "x", getX(), 0f);
            oa.setInterpolator(new DecelerateInterpolator());
            oa.setDuration(500);
            oa.start();
            moveEnd();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        LogUtils.d(TAG, "onTouchEvent:" + event.getAction());
        int rawX = (int) event.getRawX();
        int rawY = (int) event.getRawY();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                setAlpha(0.9f);
                setPressed(true);
                mIsDrag = false;
                // Keeps the parent from taking over the gesture while the finger moves.
                getParent().requestDisallowInterceptTouchEvent(true);
                mLastX = rawX;
                mLastY = rawY;

                if (getParent() != null) {
                    ViewGroup parent = (ViewGroup) getParent();
                    mParentHeight = parent.getHeight();
                    mParentWidth = parent.getWidth();
                }
                break;

            case MotionEvent.ACTION_MOVE:
                // A parent with no measured size, as when none was found at touch-down, turns
                // moves into no-ops.
                if (mParentHeight <= 0.2 || mParentWidth <= 0.2) {
                    mIsDrag = false;
                } else {
                    mIsDrag = true;
                    setAlpha(0.9f);
                    int dx = rawX - mLastX;
                    int dy = rawY - mLastY;

                    int distance = (int) Math.sqrt(dx * dx + dy * dy);
                    // A zero delta, such as a repeat event at the same raw point, is not treated
                    // as a drag and leaves the view where it is.
                    if (distance == 0) {
                        mIsDrag = false;
                        break;
                    }

                    float xx = getX() + dx;
                    float yy = getY() + dy;

                    // Clamps so the view stays fully inside the parent: with a parent 1080 wide
                    // and a view 100 wide, x stays between 0 and 980.
                    if (xx < 0) {
                        xx = 0;
                    } else if (xx > mParentWidth - getWidth()) {
                        xx = mParentWidth - getWidth();
                    }

                    if (yy < 0) {
                        yy = 0;
                    } else if ((yy + getHeight()) > mParentHeight) {
                        yy = mParentHeight - getHeight();
                    }

                    setX(xx);
                    setY(yy);

                    // The last position updates only after a real move, so the next delta is
                    // measured from here.
                    mLastX = rawX;
                    mLastY = rawY;
                }

                break;

            case MotionEvent.ACTION_UP:
                // A drag, or a tap on a view away from the edges, snaps to the nearer edge. A tap
                // on a view already at an edge only restarts the dim timer.
                if (!isNotDrag()) {
                    setPressed(false);
                    moveHide(rawX);
                } else {
                    moveEnd();
                }
                break;

            default:
                break;
        }
        // Undragged taps at an edge go to ImageView's own handling so clicks work; every other
        // event is consumed here.
        return isNotDrag() ? super.onTouchEvent(event) : true;
    }


}

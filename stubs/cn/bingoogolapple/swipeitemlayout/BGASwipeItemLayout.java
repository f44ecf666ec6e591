// Stand-in for bingoogolapple's BGASwipeItemLayout (cn.bingoogolapple:bga-swipeitemlayout), which
// no registry here serves; only the members this project calls. A row of two children: the first
// (the actions) lies under the second (the content); a horizontal swipe to the left opens the row
// by moving the content aside, a swipe back or close() closes it, and the delegate hears of each.
// A tap on a closed row clicks its list item.
package cn.bingoogolapple.swipeitemlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.FrameLayout;

public class BGASwipeItemLayout extends FrameLayout {
    private BGASwipeItemLayoutDelegate mDelegate;
    private boolean mOpened;
    private final int mTouchSlop;
    private float mDownX;
    private float mDownY;
    private float mStartTranslation;
    private boolean mDragging;

    public BGASwipeItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setDelegate(BGASwipeItemLayoutDelegate delegate) {
        mDelegate = delegate;
    }

    public void open() {
        getTopView().setTranslationX(-getBottomView().getWidth());
        if (!mOpened) {
            mOpened = true;
            if (mDelegate != null) {
                mDelegate.onBGASwipeItemLayoutOpened(this);
            }
        }
    }

    public void close() {
        getTopView().animate().cancel();
        getTopView().setTranslationX(0);
        setClosed();
    }

    public void closeWithAnim() {
        getTopView().animate().translationX(0).setDuration(200);
        setClosed();
    }

    private void setClosed() {
        if (mOpened) {
            mOpened = false;
            if (mDelegate != null) {
                mDelegate.onBGASwipeItemLayoutClosed(this);
            }
        }
    }

    private View getBottomView() {
        return getChildAt(0);
    }

    private View getTopView() {
        return getChildAt(getChildCount() - 1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            startGesture(ev);
            return false;
        }
        return ev.getActionMasked() == MotionEvent.ACTION_MOVE && checkDrag(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startGesture(ev);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mDragging || checkDrag(ev)) {
                    float x = mStartTranslation + ev.getX() - mDownX;
                    getTopView().setTranslationX(Math.max(-getBottomView().getWidth(), Math.min(0, x)));
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (mDragging) {
                    if (getTopView().getTranslationX() < -getBottomView().getWidth() / 2f) {
                        open();
                    } else {
                        close();
                    }
                } else if (mOpened) {
                    closeWithAnim();
                } else {
                    clickListItem();
                }
                mDragging = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    if (mOpened) {
                        open();
                    } else {
                        close();
                    }
                }
                mDragging = false;
                return true;
            default:
                return true;
        }
    }

    private void startGesture(MotionEvent ev) {
        mDownX = ev.getX();
        mDownY = ev.getY();
        mStartTranslation = getTopView().getTranslationX();
        mDragging = false;
    }

    /**
     * A move counts as a swipe once it goes further sideways than the touch slop and than it goes
     * up or down; a swipe of a closed row tells the delegate it starts to open.
     */
    private boolean checkDrag(MotionEvent ev) {
        float dx = ev.getX() - mDownX;
        float dy = ev.getY() - mDownY;
        if (!mDragging && Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy)) {
            mDragging = true;
            getParent().requestDisallowInterceptTouchEvent(true);
            if (!mOpened && dx < 0 && mDelegate != null) {
                mDelegate.onBGASwipeItemLayoutStartOpen(this);
            }
        }
        return mDragging;
    }

    private void clickListItem() {
        ViewParent parent = getParent();
        View child = this;
        while (parent instanceof View) {
            if (parent instanceof AbsListView) {
                AbsListView listView = (AbsListView) parent;
                int position = listView.getPositionForView(child);
                if (position != AbsListView.INVALID_POSITION) {
                    listView.performItemClick(child, position, listView.getItemIdAtPosition(position));
                }
                return;
            }
            child = (View) parent;
            parent = parent.getParent();
        }
        performClick();
    }

    public interface BGASwipeItemLayoutDelegate {
        void onBGASwipeItemLayoutOpened(BGASwipeItemLayout swipeItemLayout);

        void onBGASwipeItemLayoutClosed(BGASwipeItemLayout swipeItemLayout);

        void onBGASwipeItemLayoutStartOpen(BGASwipeItemLayout swipeItemLayout);
    }
}

package www.conduit.app.views;

import android.content.Context;
import android.widget.ViewAnimator;

import java.util.Stack;

import www.conduit.app.R;

/**
 * Keeps a stack of the shown children of a view animator: a push slides a child in, a pop slides
 * back to the one before it.
 */
public class ViewTransitionManager {

    private ViewAnimator mAnimator;
    private Stack<Integer> mStack = new Stack<Integer>();
    private boolean mIsRtl;

    public ViewTransitionManager(ViewAnimator animator) {
        mAnimator = animator;
    }

    /**
     * Shows the child and pushes it; pushing the index already on top changes nothing. Forward
     * slides come from the right, or from the left for RTL.
     */
    public void transitionPush(int index, boolean animate, boolean isRtl) {
        // Only the top is compared, so an index lower in the stack can be pushed again.
        if (getTopViewIndex() == index) {
            return;
        }
        // Remembered so that a pop slides the opposite way.
        mIsRtl = isRtl;
        if (animate) {
            setSlide(mAnimator, isRtl);
        } else {
            mAnimator.setInAnimation(null);
            mAnimator.setOutAnimation(null);
        }
        mAnimator.setDisplayedChild(index);
        mStack.push(index);
    }

    /**
     * @return false when one view or none is left, and nothing is popped
     */
    public boolean transitionPop() {
        // The bottom entry always stays. With stack [2, 0], one pop shows 2, and further pops
        // return false.
        if (mStack.size() <= 1) {
            return false;
        }
        mStack.pop();
        // Slides back from the left, or from the right for RTL.
        setSlide(mAnimator, !mIsRtl);
        mAnimator.setDisplayedChild(mStack.peek());
        return true;
    }

    /**
     * @return the index on top, -1 when nothing was pushed
     */
    public int getTopViewIndex() {
        return mStack.isEmpty() ? -1 : mStack.peek();
    }

    /**
     * Sets the animator to slide the next child in from the left or from the right.
     */
    static void setSlide(ViewAnimator animator, boolean fromLeft) {
        Context ctx = animator.getContext();
        // fromLeft brings the new child in from the left while the old one leaves to the right.
        animator.setInAnimation(ctx, fromLeft ? R.anim.slide_in_left : R.anim.slide_in_right);
        animator.setOutAnimation(ctx, fromLeft ? R.anim.slide_out_right : R.anim.slide_out_left);
    }
}

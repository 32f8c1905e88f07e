package valreria.funtools.animator;

import android.animation.Animator;
import android.animation.ValueAnimator;

/**
 * Listener that leaves start, cancel and repeat alone: subclasses implement only the update and
 * end steps. Also added as an update listener it reports every frame.
 */
public abstract class UniversalAnimatorListener implements Animator.AnimatorListener, ValueAnimator.AnimatorUpdateListener {

    public abstract void onAnimationUpdate();

    public abstract void onAnimationEnd();

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        onAnimationUpdate();
    }

    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        onAnimationEnd();
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }
}

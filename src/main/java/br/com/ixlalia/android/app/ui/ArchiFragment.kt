/*
 * Base fragment that turns custom fragment-transition animators into start and end callbacks and
 * forwards resume and pause to abstract hooks. Subclasses implement the four hooks. The optional
 * controller is used only by stopController.
 */
package br.com.ixlalia.android.app.ui

import android.animation.Animator
import android.animation.AnimatorInflater
import android.animation.AnimatorSet
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import app.catalog.CatalogListener

abstract class ArchiFragment : Fragment() {
    var frameContainer: FrameLayout? = null
    var controller: CatalogListener? = null
    abstract fun onAnimationEnded()
    abstract fun onAnimationStarted()
    abstract fun onFragmentPause()
    abstract fun onFragmentResume()


    /**
     * A non-zero nextAnim is inflated against the host activity, so the fragment must be attached
     * here. Only entering animators get the listener, so exit animations fire no hooks. With no
     * custom animation an empty AnimatorSet is returned rather than null.
     */
    override fun onCreateAnimator(transit: Int, enter: Boolean, nextAnim: Int): Animator? {
        var animation: Animator? = null
        /* If this is a transaction with custom animation. */
        if (nextAnim != 0) {
            val fragmentActivity = activity!!
            animation = AnimatorInflater.loadAnimator(fragmentActivity, nextAnim)
            /* A listener for the entering animation. */
            if (enter) {
                val listener: Animator.AnimatorListener = object :
                    Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator) {
                        onAnimationStarted()
                    }

                    override fun onAnimationEnd(animation: Animator) {
                        onAnimationEnded()
                    }
                    override fun onAnimationCancel(animation: Animator) {}
                    override fun onAnimationRepeat(animation: Animator) {}
                }
                animation.addListener(listener)
            }
            /* In case there's no custom animation, returns an empty animation. */
        } else {
            animation = AnimatorSet()
        }
        return animation
    }

    override fun onResume() {
        super.onResume()
        // The hook runs after the base resume has completed.
        onFragmentResume()
    }

    override fun onPause() {
        super.onPause()
        // The hook runs after the base pause has completed.
        onFragmentPause()
    }

    /**
     * Does nothing while controller is null. Subclasses may override it.
     */
    open fun stopController() {
        controller?.goBack()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}

/*
 * Runs a step-by-step tutorial overlay: a text bubble centred over one of four reference frames, a
 * dimmable background, and a yes/no prompt. setTutorial loads a list of JSON steps and shows the
 * first. A "text_instruction" step advances when the bubble is tapped; a "wait_for_action" step
 * advances only when checkAction receives the step's expected action string. nextStep moves the
 * index and redraws through showCurrentStep; after the last step it calls navigateToIdle and hides
 * the overlay. Views are looked up in onCreateView, so the public methods must only be called
 * after it has run.
 */
package br.com.ixlalia.android.app.ui.tutorial

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment

import br.com.ixlalia.app.R

import app.simulation.transition.IdleNavigator
import app.simulation.transition.StateCallbacks

import com.beust.klaxon.JsonObject

class TutorialFragment : Fragment() {

    /**
     * Index of currentStep within tutorialSteps; setTutorial resets it to 0 and only nextStep
     * advances it.
     */
    private var currentIndex: Int = 0
    /**
     * Stays null until setTutorial runs; hasNextStep and nextStep force-unwrap it.
     */
    private var tutorialSteps: List<JsonObject>? = null
    /**
     * The steps read here use the keys "type", "text", an optional "place_id", and "action" for
     * wait steps.
     */
    private var currentStep: JsonObject? = null

    private var tutorialContainer: LinearLayout? = null
    private var tutorialTextView: TextView? = null
    private var listener: IdleNavigator? = null
    private var promptListener: StateCallbacks? = null

    /**
     * These are layout anchors: the bubble takes the width of one of them and is centred over it,
     * chosen by the step's place_id.
     */
    private lateinit var normalReference: FrameLayout
    private lateinit var bottomReference: FrameLayout
    private lateinit var rightReference: FrameLayout
    private lateinit var leftReference: FrameLayout

    private lateinit var tutorialBackground: FrameLayout
    private lateinit var tutorialPrompt: ConstraintLayout

    companion object Factory {
        fun create(): TutorialFragment {
            return TutorialFragment()
        }
    }

    /**
     * Does nothing before setTutorial or when the step is not a wait step. Otherwise it advances
     * only on an exact, case-sensitive match with the step's "action". A step without a "type"
     * string throws on the cast.
     */
    fun checkAction(action: String) {
        currentStep?.let {
            val type: String = it["type"] as String
            if(type == "wait_for_action") {
                val expectedAction: String = it["action"] as String
                println("ver action wait for _" + expectedAction + "_")
                println("ver action that is now _" + action + "_")
                println("ver action equal " + (action == expectedAction).toString())
                if(action == expectedAction) {
                    nextStep()
                }
            }
        }
    }

    /**
     * Clearing lastArea makes the first step set its text at once instead of taking the fade-out
     * path. An empty list throws on the index 0 lookup.
     */
    public fun setTutorial(tutorial: List<JsonObject>, delegate: IdleNavigator){
println("SET TUTORIAL")
        lastArea = null
        tutorialContainer?.visibility = View.VISIBLE

        currentIndex = 0
        tutorialSteps = tutorial
        listener = delegate
        currentStep = tutorialSteps!![0]
        showCurrentStep()
    }

    /**
     * Only shows the prompt. Its buttons later hide it through confirmTutorial or declineTutorial,
     * which report to this delegate.
     */
    public fun showPrompt(delegate: StateCallbacks){
        promptListener = delegate
        tutorialBackground.animate().apply {
            alpha(0.75f)
        }
        tutorialPrompt.visibility = View.VISIBLE
    }

    /**
     * Holds the place_id of the previously shown step. showCurrentStep compares it with the new
     * one to decide whether the bubble fades out before its text changes.
     */
    private var lastArea: String? = null
    /**
     * Registers a one-shot layout listener that positions the bubble, then sets the text, which
     * triggers the layout. After that it configures taps and the background by step type and
     * finally records the area.
     */
    private fun showCurrentStep(){
        val area: String? = currentStep!!["place_id"] as String?
        val type: String = currentStep!!["type"] as String
        val text: String = currentStep!!["text"] as String

        tutorialTextView?.let {
            val vto: ViewTreeObserver? = it.viewTreeObserver
            // Position the container over the reference area once the text has been laid out
            vto?.addOnGlobalLayoutListener(
                object : ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        // The listener removes itself so it runs only once per step; otherwise
                        // every later layout pass would reposition the bubble and fade it in
                        // again.
                        tutorialTextView?.viewTreeObserver?.removeOnGlobalLayoutListener(this)
                        requireActivity().runOnUiThread(
                            object: Runnable {
                                override fun run() {
                                        // Each branch centres on the reference's midpoint. For
                                        // example, a reference at x=0 with width 400 gives
                                        // newX=200, and text 200 wide gives xCentered=100. The
                                        // halves use integer division, so a width of 401 halves to
                                        // 200.
                                        when {
                                            area == "left" -> {
                                        tutorialContainer!!.layoutParams.width = leftReference.width
                                        val newX = leftReference.x + (leftReference.width / 2)
                                        val newY =
                                            leftReference.y + (leftReference.height / 2)

                                        val xCentered =
                                            newX - (tutorialTextView!!.measuredWidth / 2)
                                        val yCentered =
                                            newY - (tutorialTextView!!.measuredHeight / 2)

                                        tutorialContainer!!.x = xCentered
                                        tutorialContainer!!.y = yCentered
                                                tutorialContainer!!.animate().apply { alpha(1.0f) }
                                    }
                                            area == "right" -> {

                                        tutorialContainer!!.layoutParams.width = rightReference.width
                                        val newX = rightReference.x + (rightReference.width / 2)
                                        val newY =
                                            rightReference.y + (rightReference.height / 2)

                                        val xCentered =
                                            newX - (tutorialTextView!!.width / 2)
                                        val yCentered =
                                            newY - (tutorialTextView!!.height / 2)

                                        tutorialContainer!!.x = xCentered
                                        tutorialContainer!!.y = yCentered
                                                tutorialContainer!!.animate().apply { alpha(1.0f) }
                                    }
                                            area == "bottom" -> {


                                        tutorialContainer!!.layoutParams.width = bottomReference.width
                                        val newX = bottomReference.x + (bottomReference.width / 2)
                                        val newY =
                                            bottomReference.y + (bottomReference.height / 2)

                                        val xCentered =
                                            newX - (tutorialTextView!!.measuredWidth / 2)
                                        val yCentered =
                                            newY - (tutorialTextView!!.measuredHeight / 2)

                                        tutorialContainer!!.x = xCentered
                                        tutorialContainer!!.y = yCentered
                                                tutorialContainer!!.animate().apply { alpha(1.0f) }
                                    }
                                            else -> {
                                        tutorialContainer!!.layoutParams.width = normalReference.width
                                        val newX = normalReference.x + (normalReference.width / 2)
                                        val newY =
                                            normalReference.y + (normalReference.height / 2)

                                        val xCentered =
                                            newX - (tutorialContainer!!.width / 2)
                                        val yCentered =
                                            newY - (tutorialContainer!!.height / 2)

                                        tutorialContainer!!.x = xCentered
                                        tutorialContainer!!.y = yCentered
                                                tutorialContainer!!.animate().apply { alpha(1.0f) }
                                    }
                                        }
                                }
                            }
                        )
                    }
                }
            )
        }

        println("NOVO TUTORIAL COM area: " + area + " e TEXTO: " + text)

        // First step after setTutorial: the text is set immediately, and requestLayout fires the
        // listener registered above.
        if(lastArea.isNullOrBlank()){
            println("caso null")
            tutorialTextView!!.text = text
            tutorialTextView?.requestLayout()
        } else if(area.equals(lastArea)){
            println("caso 2")
            tutorialTextView!!.text = text
            tutorialTextView?.requestLayout()
        } else {
            println("caso 3")
            // The area changed, so the bubble fades out and the new text is set when that ends. The
            // resulting layout pass repositions the bubble and fades it back in.
            tutorialContainer!!.animate().apply {
                alpha(0.0f)
                withEndAction(object : Runnable {
                    override fun run() {
                        println("end")
                        tutorialTextView!!.text = text
                        tutorialTextView?.requestLayout()
                    }
                })
            }

        }

        // On instruction steps, a bubble tap advances, and the dimmed background is clickable so
        // it takes taps meant for views beneath it.
        if(type == "text_instruction"){
            tutorialContainer?.setOnClickListener {
                nextStep()
            }
            tutorialBackground.animate().apply {
                alpha(0.75f)
            }
            tutorialBackground.isClickable = true
        } else if (type == "wait_for_action"){
            tutorialContainer?.setOnClickListener(null)
            tutorialBackground.animate().apply {
                alpha(0f)
            }
            tutorialBackground.isClickable = false
        }
        // Recorded last so the next call compares against this step's area.
        lastArea = area
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment

        val view: View = inflater.inflate(R.layout.fragment_tutorial, container, false)
        tutorialTextView = view.findViewById(R.id.tutorialTextView)

        tutorialBackground = view.findViewById(R.id.tutorial_alpha_background)
        bottomReference = view.findViewById(R.id.tutorial_bottom_reference)
        normalReference = view.findViewById(R.id.tutorial_normal_reference)
        rightReference = view.findViewById(R.id.tutorial_right_reference)
        leftReference = view.findViewById(R.id.tutorial_left_reference)

        tutorialPrompt = view.findViewById(R.id.tutorial_prompt)
        val promptYes: Button = tutorialPrompt.findViewById(R.id.tutorial_prompt_yes)
        val promptNo: Button = tutorialPrompt.findViewById(R.id.tutorial_prompt_no)

        promptYes.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                confirmTutorial()
            }
        })
        promptNo.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                declineTutorial()
            }
        })

        // This listener only covers the time before the first step; showCurrentStep replaces or
        // clears it for every step.
        tutorialContainer = view.findViewById(R.id.tutorial_container)
        tutorialContainer?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                nextStep()
            }
        })

        return view
    }

    /**
     * With 3 steps at index 2, hasNextStep is false, so the tutorial ends. The index stays at 2
     * until setTutorial runs again.
     */
    private fun nextStep(){
        if(hasNextStep()) {
            currentIndex += 1
            currentStep = tutorialSteps!![currentIndex]
            showCurrentStep()
        } else {
            // Hides the bubble and clears the background the same way hideTutorial does, after
            // notifying the navigator.
            listener?.navigateToIdle()
            tutorialContainer?.visibility = View.INVISIBLE
            tutorialBackground.animate().apply {
                alpha(0f)
            }
            tutorialBackground.isClickable = false
        }
    }

    /**
     * Hides the overlay without notifying the navigator and without changing currentIndex, so a
     * later nextStep call continues from the same position.
     */
    public fun hideTutorial(){
        tutorialContainer?.visibility = View.INVISIBLE
        tutorialBackground.animate().apply {
            alpha(0f)
        }
        tutorialBackground.isClickable = false
    }

    /**
     * True while currentIndex + 1 is at most size - 1, meaning another step exists.
     */
    private fun hasNextStep(): Boolean{
        val newIndex = currentIndex + 1
        return newIndex <= (tutorialSteps!!.size - 1)
    }

    /**
     * The background stays clickable until its fade-out ends, so taps during the animation are
     * still absorbed.
     */
    private fun declineTutorial() {
        promptListener?.onSkip()
        tutorialPrompt.visibility = View.INVISIBLE
        tutorialContainer?.visibility = View.INVISIBLE
        tutorialBackground.animate().apply {
            alpha(0f)
            withEndAction(object : Runnable {
                override fun run() {
                    tutorialBackground.isClickable = false
                }
            })
        }
    }

    /**
     * Keeps the background dimmed from showPrompt and shows the bubble. The steps themselves
     * arrive through setTutorial.
     */
    private fun confirmTutorial() {
        promptListener?.onShowTutorial()
        tutorialPrompt.visibility = View.INVISIBLE
        tutorialContainer?.visibility = View.VISIBLE
    }
}

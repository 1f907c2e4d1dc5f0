/*
 * Builds the rotation panel for a selected model. A seek bar is mapped linearly onto -180..180
 * degrees, and each move the user makes is snapped to a step and sent to
 * MainActivity.rotateSelectedBy. The step comes from the current model's RotateFeature, and the
 * bar's starting position comes from MainActivity.getSelectedRotate. A done button returns the
 * model-selected state to normal mode.
 */
package br.com.ixlalia.android.app.ui.simulation.env.state.model_selected

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.SeekBar
import android.widget.TextView

import br.com.ixlalia.android.app.MainActivity
import br.com.ixlalia.android.app.ui.simulation.env.AppEnvActionFragment
import br.com.ixlalia.app.R

import app.model.feature.RotateFeature

class ModelSelectedRotateActionFragment : AppEnvActionFragment() {

    companion object Factory {
        fun newInstance(): ModelSelectedRotateActionFragment {
            return ModelSelectedRotateActionFragment()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

        val view = inflater.inflate(R.layout.fragment_model_selected_rotate_action, container, false)
        // Requires the current model to carry a RotateFeature, since the result of findFeature is
        // cast to it directly.
        val degrees = (appEnvController.currentModel.findFeature(RotateFeature::class) as RotateFeature).degrees.toFloat()
        var rotateStep = 45f

        // A zero step would make the snapping in the listener divide by zero, so 45 degrees stays
        // the default when the feature angle is 0.
        if (!degrees.equals(0f)) {

            rotateStep = degrees
        }

        // set up rotate slider
        val rotateSeekBar = view.findViewById<SeekBar>(R.id.model_selected_rotate_seekbar)
        rotateSeekBar.max = 1000
        val minTextView = view.findViewById<TextView>(R.id.model_selected_rotate_min_value_text_view)
        val maxTextView = view.findViewById<TextView>(R.id.model_selected_rotate_max_value_text_view)
        val minRotateAngle = -180f
        val maxRotateAngle = 180f

        minTextView.text = String.format("%.0f", minRotateAngle)
        maxTextView.text = String.format("%.0f", maxRotateAngle)
        // This is the inverse of the listener's mapping: a selected rotation of 0 gives 1000 * 180
        // / 360 = 500, the middle of the bar. Setting progress here does not come from the user,
        // so it causes no rotation.
        rotateSeekBar.progress = (1000 * ((MainActivity.getSelectedRotate() - minRotateAngle) / (maxRotateAngle - minRotateAngle))).toInt()
        rotateSeekBar.setOnSeekBarChangeListener(RotateSeekBarListener(minRotateAngle, maxRotateAngle, rotateStep))

        val doneButton: Button = view.findViewById(R.id.model_selected_rotate_done_button)
        doneButton.setOnClickListener {
            AppEnvStateModelSelected.instance.showNormalMode()
        }
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    class RotateSeekBarListener(private val startDegrees: Float,
                                private val endDegrees: Float,
                                private val stepDegrees: Float) : SeekBar.OnSeekBarChangeListener {
        override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
            if (fromUser) {
                // Dividing progress by 10 and then by 100 is the same as dividing by 1000.
                // Progress 600 gives -180 + 360 * 0.6 = 36 degrees.
                val degrees = startDegrees + (endDegrees - startDegrees) * (progress / 10f / 100f)
                // Rounds to the nearest multiple of the step. With step 45, 36 / 45 = 0.8 rounds
                // to 1, so 45 degrees is sent. An exact half such as 0.5 rounds to the even value
                // 0.
                MainActivity.rotateSelectedBy(Math.rint((degrees / stepDegrees).toDouble()).toFloat() * stepDegrees)
            }
        }

        override fun onStartTrackingTouch(seekBar: SeekBar?) {}
        override fun onStopTrackingTouch(seekBar: SeekBar?) {}
    }
}

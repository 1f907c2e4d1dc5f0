/*
 * The resize panel for the selected model. It maps a 0 to 1000 seek bar onto a scale range taken
 * from the model's ResizeFeature and the selected furniture width. On each change it calls
 * MainActivity.scaleSelectedBy with the chosen scale divided by the minimum. Done returns the
 * model-selected state to normal mode, and setMode then replaces this fragment.
 */
package br.com.ixlalia.android.app.ui.simulation.env.state.model_selected

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.SeekBar
import android.widget.TextView
import app.model.feature.ResizeFeature
import br.com.ixlalia.android.app.MainActivity
import br.com.ixlalia.android.app.ui.simulation.env.AppEnvActionFragment
import br.com.ixlalia.app.R

class ModelSelectedResizeActionFragment : AppEnvActionFragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val v = inflater.inflate(R.layout.fragment_model_selected_resize_action, container, false)
        val resizeFeature =
            appEnvController.currentModel.findFeature(ResizeFeature::class) as ResizeFeature
        // Widths are divided by 1000, so a minWidth of 500 gives 0.5.
        val scaleMin: Float = resizeFeature.minWidth.toFloat() / 1000.0f
        var scaleMax: Float = resizeFeature.maxWidth.toFloat() / 1000.0f
        // The max width is divided by 1000 twice and then raised to the selected furniture width
        // if that is larger. For example, a maxWidth of 2000 gives 0.002, so any wider furniture
        // width wins.
        scaleMax = Math.max(
            scaleMax / 1000.0f,
            MainActivity.getSelectedFurnitureWidth()
        )
        val minTextView =
            v.findViewById<TextView>(R.id.model_selected_resize_min_value_text_view)
        val maxTextView =
            v.findViewById<TextView>(R.id.model_selected_resize_max_value_text_view)
        // "%.0f" rounds to a whole number in the default locale.
        minTextView.text = String.format("%.0f", scaleMin)
        maxTextView.text = String.format("%.0f", scaleMax)
        val resizeSeekBar = v.findViewById<SeekBar>(R.id.model_selected_resize_seekbar)
        // 1000 steps give the seek bar a resolution of 0.1 percent.
        resizeSeekBar.max = 1000
        val currentScale = MainActivity.getSelectedScale()
        // With current 2.0, min 0.5 and max 2.0 this gives norm 0.5, total 1.5 and perc 0.333, so
        // progress is 333.
        val normCurrentScale = currentScale * scaleMin - scaleMin
        val total = scaleMax - scaleMin
        val perc = normCurrentScale / total
        println("scale min max: $scaleMin, $scaleMax")
        println("current: " + currentScale)
        println("normCurrentScale: $normCurrentScale")
        println("perc: $perc")
        println("total: $total")
        // Set before the listener is attached, so this first position does not rescale the model.
        // toInt truncates, and if total is zero the resulting NaN becomes 0.
        resizeSeekBar.progress = (perc * 1000.0f).toInt()
        resizeSeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Progress 500 gives 50.0 percent.
                val percent = progress.toFloat() / 10.0f
                println("percent: $percent")
                // With min 0.5 and max 2.0 at 50 percent, resize is 1.25, and dividing by scaleMin
                // gives the factor 2.5.
                var resize = scaleMin + (scaleMax - scaleMin) * (percent / 100.0f)
                println("resize: $resize")
                resize /= scaleMin
                println("resize: $resize")
                // Called for every progress change, whether or not it came from the user.
                MainActivity.scaleSelectedBy(resize)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })
        v.findViewById<Button>(R.id.model_selected_resize_done_button).apply {
            setOnClickListener {
                AppEnvStateModelSelected.instance.showNormalMode()
            }
        }
        return v
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        fun create(): ModelSelectedResizeActionFragment {
            return ModelSelectedResizeActionFragment()
        }
    }
}

/*
 * The action panel for normal mode on the selected model. When the view is created it looks up the
 * model's resize and rotate features and enables or dims the matching buttons. Resize and rotate
 * switch the model-selected state into those modes. Remove queues MainActivity.removeSelected on
 * the surface view.
 */
package br.com.ixlalia.android.app.ui.simulation.env.state.model_selected

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import app.model.feature.ResizeFeature
import app.model.feature.RotateFeature
import br.com.ixlalia.android.app.MainActivity
import br.com.ixlalia.android.app.ui.simulation.env.AppEnvActionFragment
import br.com.ixlalia.app.R

class ModelSelectedActionFragment : AppEnvActionFragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val v = inflater.inflate(R.layout.fragment_model_selected_action, container, false)

        // The model is read once, so the button states match the selection as it was when the view
        // was built.
        val selectedModel = appEnvController.currentModel

        val resizeFeature = selectedModel.findFeature(ResizeFeature::class)
        val rotateFeature = selectedModel.findFeature(RotateFeature::class)

        val resizeButton = v.findViewById<Button>(R.id.model_selected_resize_button).apply {
            setOnClickListener {
                AppEnvStateModelSelected.instance.showResizeMode()
            }
        }
        // A missing feature gets 0.5 alpha and a disabled button, so the resize panel's forced
        // cast can only be reached when the feature exists.
        if (resizeFeature != null) {
            resizeButton.alpha = 1.0f
        } else {
            resizeButton.alpha = 0.5f
        }
        resizeButton.isEnabled = resizeFeature != null

        val rotateButton = v.findViewById<Button>(R.id.model_selected_rotate_button).apply {
            setOnClickListener {
                AppEnvStateModelSelected.instance.showRotateMode()
            }
        }
        if (rotateFeature != null) {
            rotateButton.alpha = 1.0f
        } else {
            rotateButton.alpha = 0.5f
        }
        rotateButton.isEnabled = rotateFeature != null

        // Remove has no feature check and is always enabled.
        v.findViewById<Button>(R.id.model_selected_remove_button).apply {
            setOnClickListener {
                // Queued on the surface view's event queue rather than called directly on the UI
                // thread.
                appEnvController.surfaceView.queueEvent { MainActivity.removeSelected() }
            }
        }
        return v
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        fun create(): ModelSelectedActionFragment {
            return ModelSelectedActionFragment()
        }
    }
}

/*
 * Shows the done button for the finishing step. A tap calls showChooseFinishingAction on the
 * shared ChooseFinishingState, then moves the environment controller to the model-selected state.
 * Instances come from createInstance, which takes no arguments.
 */
package br.com.ixlalia.android.app.ui.simulation.env.state.choose_finishing

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import app.simulation.env.controller.state.finishing.ChooseFinishingState
import br.com.ixlalia.android.app.ui.simulation.env.AppEnvActionFragment
import br.com.ixlalia.android.app.ui.simulation.env.state.model_selected.AppEnvStateModelSelected
import br.com.ixlalia.app.R

class ChooseFinishingActionFragment : AppEnvActionFragment() {
    
    companion object Factory {
        fun createInstance() : ChooseFinishingActionFragment {
            return ChooseFinishingActionFragment()
        }
    }
    
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) : View {
        val rootView = inflater.inflate(R.layout.fragment_choose_finishing_action, container, false)
        
        val doneButton = rootView.findViewById<Button>(R.id.choose_finishing_done_button)
        // The finishing state is updated before the state change, and appEnvController must
        // already be assigned when the button is tapped.
        doneButton.setOnClickListener { _ ->
            ChooseFinishingState.getInstance().showChooseFinishingAction()
            appEnvController.changeState(AppEnvStateModelSelected.instance)
        }
        
        return rootView
    }
}

/*
 * Supplies the action view for the choose-model step, whose only control is a cancel button wired
 * in onCreateView to leave that step. createInstance takes no arguments. appEnvController must be
 * assigned before the button is tapped, because the listener reads it at that moment.
 */
package br.com.ixlalia.android.app.ui.simulation.env.state.choose_model

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import app.ui.choosemodel.ChooseModelState
import br.com.ixlalia.android.app.ui.simulation.env.AppEnvActionFragment
import br.com.ixlalia.android.app.ui.simulation.env.state.idle.AppEnvStateIdle
import br.com.ixlalia.app.R

class ChooseModelActionFragment : AppEnvActionFragment() {
    
    companion object Factory {
        fun createInstance() : ChooseModelActionFragment {
            return ChooseModelActionFragment()
        }
    }
    
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) : View {
        val rootView = inflater.inflate(R.layout.fragment_choose_model_action, container, false)
        
        val backButton = rootView.findViewById<Button>(R.id.choose_model_cancel_button)
        // Hides the choose-model tutorial before returning the environment to idle.
        backButton.setOnClickListener { _ ->
            ChooseModelState.instance.hideTutorial()
            appEnvController.changeState(AppEnvStateIdle.instance)
        }
        
        return rootView
    }
}

/*
 * An action panel with a single add button for the idle state. A click first reports the
 * "add_button" tutorial action through the idle state. It then asks the controller to switch to
 * ChooseModelState.
 */
package br.com.ixlalia.android.app.ui.simulation.env.state.idle

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import app.ui.choosemodel.ChooseModelState
import br.com.ixlalia.android.app.ui.simulation.env.AppEnvActionFragment
import br.com.ixlalia.app.R

class IdleActionFragment : AppEnvActionFragment() {
    companion object {
        /**
         * Plain factory; the idle state calls this each time it is entered.
         */
        fun create(): IdleActionFragment {
            return IdleActionFragment()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val v = inflater.inflate(R.layout.fragment_idle_action, container, false)
        v.findViewById<Button>(R.id.idle_add_button).apply {
            setOnClickListener {
                // Runs before changeState, so the tutorial learns of the click before the state
                // switch is requested.
                AppEnvStateIdle.instance.clickAddButton()
                appEnvController.changeState(ChooseModelState.instance)
            }
        }
        return v
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}

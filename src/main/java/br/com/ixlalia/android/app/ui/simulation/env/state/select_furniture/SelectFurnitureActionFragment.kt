/*
 * Shows a cancel button for the furniture-selection state; pressing it hides that state's tutorial
 * and switches the controller to ChooseModelState.
 */
package br.com.ixlalia.android.app.ui.simulation.env.state.select_furniture

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import br.com.ixlalia.android.app.ui.simulation.env.AppEnvActionFragment
import br.com.ixlalia.app.R

import app.ui.choosemodel.ChooseModelState

class SelectFurnitureActionFragment : AppEnvActionFragment() {

    companion object Factory {
        fun newInstance(): SelectFurnitureActionFragment {
            return SelectFurnitureActionFragment()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_select_furniture_action, container, false)
        // Cancel hides this state's tutorial first, so it is already gone when ChooseModelState
        // is entered.
        view.findViewById<Button>(R.id.select_furniture_cancel_button).setOnClickListener {
            // Goes through the shared singleton, so the tutorial hidden here is the one that state
            // loaded when it was entered.
            AppEnvStateSelectFurniture.instance.hideTutorial()
            appEnvController.changeState(ChooseModelState.instance)
        }
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}

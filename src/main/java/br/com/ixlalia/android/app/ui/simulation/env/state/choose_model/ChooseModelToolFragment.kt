/*
 * Drives model choice in one RecyclerView that swaps between two adapters. A
 * ModelCollectionAdapter lists collections and a ModelListAdapter lists one collection's models,
 * and both report back through this fragment as ModelCollectionListener. Opening a collection
 * saves the grid's scroll state in lastState; going back reinstalls the catalog adapter and
 * restores that state. Picking a model hands it to the select-furniture state, loads its glTF
 * asset through MainActivity and switches the controller to that state.
 */
package br.com.ixlalia.android.app.ui.simulation.env.state.choose_model

import android.os.Bundle
import android.os.Parcelable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.model.collection.ModelCollection
import app.catalog.model.spec.ModelItem
import app.ui.choosemodel.ChooseModelState
import app.ui.choosemodel.ModelCollectionAdapter
import app.ui.choosemodel.ModelCollectionListener
import app.ui.choosemodel.ModelListAdapter
import app.model.feature.EmbeddedFeature
import br.com.ixlalia.android.app.MainActivity
import br.com.ixlalia.android.app.ui.simulation.env.AppEnvToolFragment
import br.com.ixlalia.android.app.ui.simulation.env.state.select_furniture.AppEnvStateSelectFurniture
import br.com.ixlalia.app.R

class ChooseModelToolFragment : AppEnvToolFragment(), ModelCollectionListener {
    
    private lateinit var catalogViewAdapter: ModelCollectionAdapter
    private lateinit var currentRecyclerView: RecyclerView
    private lateinit var lastState: Parcelable
    
    companion object Factory {
        fun createInstance() : ChooseModelToolFragment {
            return ChooseModelToolFragment()
        }
    }
    
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) : View {
        val rootView = inflater.inflate(R.layout.fragment_choose_model_tool, container, false)
        
        currentRecyclerView = rootView.findViewById(R.id.choose_model_recycler_view)
        currentRecyclerView.layoutManager = GridLayoutManager(activity, 1)
        val layoutManager = currentRecyclerView.layoutManager as GridLayoutManager
        // Seeds lastState with the fresh grid's state so that onBackClick has a value to restore
        // even before any collection was opened; reading a lateinit that was never set would
        // throw.
        lastState = layoutManager.onSaveInstanceState()!!
        catalogViewAdapter = ModelCollectionAdapter(requireActivity(), this)
        currentRecyclerView.adapter = catalogViewAdapter
        
        return rootView
    }
    
    override fun onCellClick(modelCollection: ModelCollection, position: Int) {
        // Keep the catalog scroll position so it can be restored on back
        lastState = currentRecyclerView.layoutManager?.onSaveInstanceState()!!
        
        // A new list adapter is built on each click, while the catalog adapter is kept and reused
        // on back.
        val modelListAdapter = ModelListAdapter(requireActivity(), this)
        modelListAdapter.modelCollection = modelCollection
        currentRecyclerView.adapter = modelListAdapter
    }
    
    override fun onBackClick() {
        currentRecyclerView.adapter = catalogViewAdapter
        // Restoring after the adapter swap puts the catalog back at the saved scroll position.
        currentRecyclerView.layoutManager?.onRestoreInstanceState(lastState)
    }
    
    override fun onModelClick(model: ModelItem) {
        ChooseModelState.instance.openChooseModel()
        AppEnvStateSelectFurniture.instance.model = model
        // The model counts as embedded when it carries an EmbeddedFeature, and this flag goes to
        // MainActivity.chooseModel along with the asset path.
        val isEmbedded = model.findFeature(EmbeddedFeature::class) != null
        // Without a simulation filename the file name is used for the asset path
        val assetName = if (model.filenameSim.isEmpty()) "models/${model.filename}.gltf" else "models/${model.filenameSim}.gltf"
        // For example, an empty filenameSim with filename "chair" loads "models/chair.gltf", while
        // filenameSim "chair_sim" loads "models/chair_sim.gltf".
        MainActivity.chooseModel(assetName, isEmbedded)
        // The state change comes last, after the model is assigned to AppEnvStateSelectFurniture
        // and the asset request is made.
        appEnvController.changeState(AppEnvStateSelectFurniture.instance)
    }
}

/*
 * Lists the finishings of one catalog model in a single-column grid and reports each pick to the
 * shared ChooseFinishingState. createInstance stores the model as a serializable argument, and
 * onCreate reads it back into model. onCreateView then hands it to a FinishingAdapter, which takes
 * this fragment as its listener so that picks come back through onFinishingSelected.
 */
package br.com.ixlalia.android.app.ui.simulation.env.state.choose_finishing

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.catalog.model.spec.ModelItem
import app.simulation.env.controller.state.finishing.ChooseFinishingState
import app.simulation.env.controller.state.finishing.FinishingAdapter
import app.simulation.env.controller.state.finishing.FinishingSelectListener
import app.catalog.model.spec.ModelFile
import br.com.ixlalia.android.app.ui.simulation.env.AppEnvToolFragment
import br.com.ixlalia.app.R

class ChooseFinishingToolFragment : AppEnvToolFragment(), FinishingSelectListener {
    
    private var model: ModelItem? = null
    
    companion object Factory {
        fun createInstance(model: ModelItem) : ChooseFinishingToolFragment {
            val fragment = ChooseFinishingToolFragment()
            val args = Bundle()
            args.putSerializable("model", model)
            fragment.arguments = args
            return fragment
        }
    }
    
    override fun onCreate (savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without arguments, model stays null.
        arguments?.let { args ->
            model = args.getSerializable("model") as ModelItem
        }
    }
    
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) : View {
        val rootView = inflater.inflate(R.layout.fragment_choose_finishing_tool, container, false)
        
        val finishingRecyclerView = rootView.findViewById<RecyclerView>(R.id.choose_finishing_recycler_view)
        finishingRecyclerView.layoutManager = GridLayoutManager(activity, 1)
        val finishingAdapter = FinishingAdapter(requireActivity(), this)
        // Throws unless the fragment was built by createInstance, because model is only set from
        // the stored argument in onCreate, which runs before onCreateView.
        finishingAdapter.model = model!!
        finishingRecyclerView.adapter = finishingAdapter
        
        return rootView
    }
    
    /**
     * Each selected ModelFile is passed straight to populateFinishings, and this fragment keeps no
     * selection of its own.
     */
    override fun onFinishingSelected(finishing: ModelFile) {
        ChooseFinishingState.getInstance().populateFinishings(finishing)
    }
}

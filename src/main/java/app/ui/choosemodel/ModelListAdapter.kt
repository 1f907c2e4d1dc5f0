/*
 * Lists the models inside one collection, with a back cell placed before them. Tapping a model
 * cell reports that model, and tapping the back cell reports going back. modelCollection must be
 * set before the list is laid out.
 */
package app.ui.choosemodel

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.model.collection.ModelCollection
import app.ui.choosemodel.ModelListViewHolder.ModelHolderType
import br.com.ixlalia.app.R

class ModelListAdapter(context: Context, private val listener: ModelCollectionListener)
    : RecyclerView.Adapter<ModelListViewHolder>() {

    private val inflater = LayoutInflater.from(context)

    lateinit var modelCollection: ModelCollection

    /**
     * Row 0 is the back cell, and row n maps to models[n - 1]. With 3 models there are 4 rows, and
     * row 2 shows models[1].
     */
    override fun onBindViewHolder(holder: ModelListViewHolder, position: Int) {
        if (position == 0)
            holder.holderType = ModelHolderType.BACK
        else {
            holder.holderType = ModelHolderType.MODEL
            holder.model = modelCollection.models[position - 1]
        }
        holder.bindModel()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ModelListViewHolder {
        val view: View =
            inflater.inflate(R.layout.fragment_app_env_model_collection_cell, parent, false)
        val holder = ModelListViewHolder(view)
        // The click checks holderType instead of model, because a recycled holder rebound as BACK
        // still keeps the model from its earlier use.
        view.setOnClickListener {
            // click on cell
            if (holder.holderType == ModelHolderType.MODEL)
                listener.onModelClick(holder.model)
            else
                listener.onBackClick()
        }
        return holder
    }

    override fun getItemCount(): Int {
        return 1 + this.modelCollection.models.size
    }
}

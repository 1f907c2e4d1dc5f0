/*
 * Shows each collection in the shared catalog store as one cell and turns taps into listener
 * calls. Binding and the item count read the same store list, so the two stay in step only while
 * that list is not changed behind the adapter.
 */
package app.ui.choosemodel

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.catalog.store.CatalogStore
import br.com.ixlalia.app.R

class ModelCollectionAdapter(context: Context, private val listener: ModelCollectionListener)
    : RecyclerView.Adapter<ModelCollectionViewHolder>() {

    private val inflater = LayoutInflater.from(context)

    override fun onBindViewHolder(holder: ModelCollectionViewHolder, position: Int) {
        // Indexes the same store list as getItemCount.
        holder.modelCollection = CatalogStore.store.catalog.items[position]
        holder.bindCollection()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ModelCollectionViewHolder {
        val view: View =
            inflater.inflate(R.layout.fragment_app_env_model_collection_cell, parent, false)
        val holder = ModelCollectionViewHolder(view)
        // A collection with exactly one model skips the drill-down and selects that model
        // directly. Any other size reports the collection and its position so the caller can open
        // it. For example, a collection of 1 model calls onModelClick(models[0]), and one of 3
        // calls onCellClick.
        view.setOnClickListener {
            // click on cell
            if(holder.modelCollection.models.size == 1)
                listener.onModelClick(holder.modelCollection.models.first())
            else
                listener.onCellClick(holder.modelCollection, holder.adapterPosition)
        }
        return holder
    }

    override fun getItemCount(): Int {
        return CatalogStore.store.catalog.items.size
    }
}

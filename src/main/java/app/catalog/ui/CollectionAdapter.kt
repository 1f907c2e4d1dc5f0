/*
 * Shows the catalog's collections in a RecyclerView, one cell per collection, and narrows the
 * shown set by a line-and-type filter chosen by index and by a name search. The search starts
 * again from the current type filter each time, so the two combine. Taps on a cell, or on a page
 * inside it, reach the ModelSelectListener with the collection and the model on screen.
 */
package app.catalog.ui

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.catalog.model.ModelCatalog
import app.model.collection.ModelCollection
import app.model.collection.ModelCollectionLine.ModelCollectionLineNordic
import app.model.collection.ModelCollectionLine.ModelCollectionLineOther
import app.model.collection.ModelCollectionLine.ModelCollectionLineVecchia
import app.catalog.model.spec.ModelItem
import app.catalog.model.spec.ModelType.ModelTypeAlca
import app.catalog.model.spec.ModelType.ModelTypeEmbutir
import app.catalog.model.spec.ModelType.ModelTypePerfil
import app.catalog.model.spec.ModelType.ModelTypePonto
import app.catalog.store.CatalogStore
import br.com.ixlalia.app.R

class CollectionAdapter(
  private val context: Context,
  private val listener: ModelSelectListener
) : RecyclerView.Adapter<CollectionViewHolder>(), ModelTapListener {
  private val inflater = LayoutInflater.from(context)

  private var selectedType = 0

  private val allCollections = CatalogStore.store.catalog
  /**
   * Starts as the same catalog object as allCollections; each filter assigns its result here.
   */
  private var visibleCollections = this.allCollections

  override fun onModelSelected(collection: ModelCollection, model: ModelItem) {
    listener.onModelSelected(collection, model)
  }

  /**
   * selectedType is kept, so a later filterByText reapplies the last chosen type.
   */
  fun resetFilter() {
    visibleCollections = this.allCollections
  }

  fun applyFilter(index: Int) {
    selectedType = index

    // Any index outside 1 to 9, such as 0, takes the else branch and shows every collection.
    val (line, type) = when (index) {
      1 -> ModelCollectionLineNordic to ModelTypePonto
      2 -> ModelCollectionLineNordic to ModelTypeAlca
      3 -> ModelCollectionLineNordic to ModelTypeEmbutir
      4 -> ModelCollectionLineVecchia to ModelTypePonto
      5 -> ModelCollectionLineVecchia to ModelTypeAlca
      6 -> ModelCollectionLineOther to ModelTypePonto
      7 -> ModelCollectionLineOther to ModelTypeAlca
      8 -> ModelCollectionLineOther to ModelTypeEmbutir
      9 -> ModelCollectionLineOther to ModelTypePerfil
      else -> {
        this.visibleCollections = this.allCollections
        return
      }
    }

    this.visibleCollections = this.allCollections.filterByLineAndType(line, type)
  }

  fun filterByText(text: String) {
    val visibleCollections = ModelCatalog()

    // Restores the type-filtered set first, so each search matches against it rather than against
    // the previous search's results; matching ignores case.
    applyFilter(selectedType)

    this.visibleCollections.items.forEach {
      if (it.name.contains(text, true)) {
        visibleCollections.items.add(it)
      }
    }

    this.visibleCollections = visibleCollections
  }

  override fun onBindViewHolder(holder: CollectionViewHolder, position: Int) {
    holder.bindCollection(visibleCollections.items[position])
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CollectionViewHolder {
    val view = inflater.inflate(R.layout.fragment_digital_catalog_model_collection_cell, parent, false)
    val holder = CollectionViewHolder(context, view, this)

    // The holder's collection and model follow the page the user has swiped to, so a tap on the
    // cell reports the model currently shown.
    view.setOnClickListener {
      listener.onModelSelected(
        holder.collection,
        holder.model
      )
    }

    return holder
  }

  override fun getItemCount(): Int {
    return this.visibleCollections.items.count()
  }
}

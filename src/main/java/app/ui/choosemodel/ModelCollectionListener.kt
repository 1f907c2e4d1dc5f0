/*
 * Callbacks the choose-model adapters use to report taps on collections, single models and the
 * back cell.
 */
package app.ui.choosemodel

import app.catalog.model.spec.ModelItem
import app.model.collection.ModelCollection

interface ModelCollectionListener {
    fun onCellClick(modelCollection: ModelCollection, adapterPosition: Int)
    fun onModelClick(model: ModelItem)

    fun onBackClick()
}

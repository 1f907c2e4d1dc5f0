/*
 * Receives the collection and model the user picked in the catalog.
 */
package app.catalog.ui

import app.model.collection.ModelCollection
import app.catalog.model.spec.ModelItem

interface ModelSelectListener {
  fun onModelSelected(collection: ModelCollection, model: ModelItem)
}

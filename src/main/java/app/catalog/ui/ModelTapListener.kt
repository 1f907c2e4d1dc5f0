/*
 * Reports a tapped model with its collection; CollectionAdapter forwards it onward.
 */
package app.catalog.ui

import app.model.collection.ModelCollection
import app.catalog.model.spec.ModelItem

interface ModelTapListener {
  fun onModelSelected(collection: ModelCollection, model: ModelItem)
}

/*
 * Holds a list of model collections and answers lookups over it. Each lookup scans the list in
 * order, so the first match wins, and none of them changes the list.
 */
package app.catalog.model

import app.catalog.model.spec.ModelItem
import app.catalog.model.spec.ModelType
import app.model.collection.ModelCollection
import app.model.collection.ModelCollectionLine

class ModelCatalog {

    val items: MutableList<ModelCollection> = mutableListOf()

    /**
     * Returns a new catalog and leaves this one unchanged. A collection is kept only if its line
     * matches and at least one model has the type: models of types [X, Y, X] filtered by X give a
     * copy holding the two X models, while a collection with only Y models is dropped.
     */
    fun filterByLineAndType(line: ModelCollectionLine, type: ModelType): ModelCatalog {
        val catalog = ModelCatalog()
        items.forEach { collection ->
            if (collection.line == line) {
                var found = false
                val collectionFiltered = ModelCollection()
                collection.models.forEach { model ->
                    if (model.type == type) {
                        collectionFiltered.models.add(model)
                        found = true
                    }
                }
                // Metadata is copied only for kept collections, and the model objects themselves
                // are shared rather than copied.
                if (found) {
                    catalog.items.add(collectionFiltered)
                    collectionFiltered.name = collection.name
                    collectionFiltered.shortName = collection.shortName
                    collectionFiltered.filename = collection.filename
                    collectionFiltered.about = collection.about
                    collectionFiltered.year = collection.year
                    collectionFiltered.line = collection.line
                }
            }
        }
        return catalog
    }

    /**
     * Returns null when no collection has exactly this name.
     */
    fun findByName(name: String): ModelCollection? {
        items.forEach { model ->
            if(model.name == name) {
                return model
            }
        }
        return null
    }

    // Items with a simulation filename are matched by it, the others by their filename
    fun findItemByKey(str: String): ModelItem? {
        // The first match in list order wins. An item with a simulation filename is never matched
        // by its filename.
        items.forEach { collection ->
            collection.models.forEach { item ->
                if(item.filenameSim.isNotEmpty()) {
                    if(item.filenameSim.equals(str)) {
                        return item
                    }
                }
                else if(item.filename.equals(str)) {
                    return item
                }
            }
        }
        return null
    }
}

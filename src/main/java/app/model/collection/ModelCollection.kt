/*
 * Holds one collection's text fields, year, product line and its model items in input order, all
 * filled by ModelCollectionParser.
 */
package app.model.collection

import app.catalog.model.spec.ModelItem
import java.io.Serializable

/**
 * Model collection
 */
class ModelCollection: Serializable {

    lateinit var name: String
    lateinit var shortName: String
    lateinit var filename: String
    lateinit var about: String

    lateinit var year: Number
    lateinit var line: ModelCollectionLine

    val models: MutableList<ModelItem> = mutableListOf()

    //::: UTILS

    fun findModel(name: String): ModelItem? {
        // Linear scan returning the first item whose name matches exactly, so duplicates resolve
        // to the earliest; null when none match.
        for (model in models) {
            if (model.name == name) {
                return model
            }
        }

        return null
    }

}

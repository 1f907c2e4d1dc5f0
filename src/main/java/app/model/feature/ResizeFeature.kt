/*
 * Resize range for an item; the parser stores both widths as doubles.
 */
package app.model.feature

import app.catalog.model.spec.ModelFeature
import java.io.Serializable

/**
 * Resize feature
 */
class ResizeFeature: ModelFeature, Serializable {

    lateinit var minWidth: Number
    lateinit var maxWidth: Number

}

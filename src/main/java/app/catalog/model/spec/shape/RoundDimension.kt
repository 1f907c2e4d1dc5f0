/*
 * Diameter and depth of a round model; both must be set before reading.
 */
package app.catalog.model.spec.shape

import app.catalog.model.spec.ModelDimension
import java.io.Serializable

class RoundDimension : ModelDimension, Serializable {
    lateinit var diameter: Number
    lateinit var depth: Number
}

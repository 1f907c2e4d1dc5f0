/*
 * Width, height and depth of a rectangular model; each must be set before reading.
 */
package app.catalog.model.spec.shape

import app.catalog.model.spec.ModelDimension
import java.io.Serializable

class RectangleDimension : ModelDimension, Serializable {
    lateinit var width: Number
    lateinit var height: Number
    lateinit var depth: Number
}

/*
 * Side and depth of a square model; both must be set before reading.
 */
package app.catalog.model.spec.shape

import app.catalog.model.spec.ModelDimension
import java.io.Serializable

class SquareDimension : ModelDimension, Serializable {
    lateinit var side: Number
    lateinit var depth: Number
}

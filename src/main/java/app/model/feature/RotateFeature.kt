/*
 * Rotation limit for an item, stored by the parser as a double.
 */
package app.model.feature

import app.catalog.model.spec.ModelFeature
import java.io.Serializable

/**
 * Rotate feature
 */
class RotateFeature: ModelFeature, Serializable {

    lateinit var degrees: Number

}

package app.model.feature

import app.catalog.model.spec.ModelFeature
import java.io.Serializable

/**
 * Embedded feature
 */
class EmbeddedFeature: ModelFeature, Serializable {

    // The depth is accepted but not stored
    fun setDepth(depth: Number) {

    }

}

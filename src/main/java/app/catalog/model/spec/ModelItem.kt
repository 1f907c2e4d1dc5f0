/*
 * One serializable catalog item. Its lateinit fields throw if read before they are set, while
 * filenameSim starts empty, which findItemByKey in ModelCatalog treats as having no simulation
 * filename.
 */
package app.catalog.model.spec

import java.io.Serializable
import kotlin.reflect.KClass

class ModelItem : Serializable {
    lateinit var name: String
    lateinit var shortName: String
    lateinit var filename: String
    var filenameSim: String = ""
    lateinit var shape: ModelShape
    lateinit var type: ModelType
    lateinit var dimension: ModelDimension

    fun setReserved(reserved: String) {
        // ignore reserved
    }

    val attributes: MutableMap<String, Map<String, String>> = HashMap()
    val files: ArrayList<ModelFile> = ArrayList()

    val features: ArrayList<ModelFeature> = ArrayList()

    fun findFeature(modelClass: KClass<out ModelFeature>): ModelFeature? {
        features.forEach { feature ->
            if (feature::class == modelClass) {
                return feature
            }
        }
        return null
    }
}

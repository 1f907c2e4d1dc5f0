/*
 * Turns a JSON array of collections into a ModelCatalog, building each collection's items through
 * parseModel. parseModel maps type and shape strings to enums, builds the matching dimension
 * object, attaches finishings looked up by id in the injected FinishingRegistry, and decodes
 * feature flags. The registry must already hold every finishing id the models reference, as built
 * by FinishingParser.parseFinishings. Required keys are forced with !!, so one malformed entry
 * throws and no catalog is returned.
 */
package app.model.loader

import app.catalog.model.ModelCatalog
import app.model.collection.ModelCollection
import app.model.collection.ModelCollectionLine
import app.catalog.model.spec.ModelItem
import app.catalog.model.spec.ModelShape
import app.catalog.model.spec.ModelType
import app.model.feature.EmbeddedFeature
import app.model.feature.ResizeFeature
import app.model.feature.RotateFeature
import app.catalog.model.spec.shape.RectangleDimension
import app.catalog.model.spec.shape.RoundDimension
import app.catalog.model.spec.shape.SquareDimension
import com.beust.klaxon.JsonArray
import com.beust.klaxon.JsonObject
import com.beust.klaxon.Parser
import java.io.InputStream

/**
 * Parser for model catalog collections
 */
class ModelCollectionParser(private val finishingRegistry: FinishingRegistry) {

    /**
     * The root must be a JSON array or the cast throws; non-object elements are silently dropped,
     * and collections keep their input order.
     */
    fun parseCollections(inputStream: InputStream): ModelCatalog {

        val parsedArray = Parser().parse(inputStream) as JsonArray<*>
        val jsonArray = parsedArray.filterIsInstance<JsonObject>()

        //Step 1: Parse JSON collection array
        val modelCatalog = ModelCatalog()

        //Step2: Parse each JSON collection object
        jsonArray.forEach {

            // JSON root keys
            val name        = it.string("name")!!
            // These keys, like name, are required: a missing one makes !! throw and aborts the
            // whole catalog parse.
            val shortName   = it.string("shortname")!!
            val filename    = it.string("filename")!!
            val about       = it.string("description")!!

            val lineName    = it.string("line")?: ""
            val year        = it.int("year")

            //Create new collection instance
            val collection = ModelCollection()
            collection.name         = name
            collection.shortName    = shortName
            collection.filename     = filename
            collection.about        = about

            // int() returns a nullable value, so a missing or non-integer year makes this cast
            // fail and stops parsing.
            collection.year         = year as Int

            //Remap collection line
            if (lineName == "vecchia") {
                // Matching is exact and case-sensitive, so "Nordic", "VECCHIA" or a missing line
                // all end up as Other.
                collection.line = ModelCollectionLine.ModelCollectionLineVecchia
            } else if (lineName == "nordic") {
                collection.line = ModelCollectionLine.ModelCollectionLineNordic
            } else {
                collection.line = ModelCollectionLine.ModelCollectionLineOther
            }

            //Parse collection's model items
            it.array<JsonObject>("models")?.forEach {
                // A collection without a models array keeps an empty list.
                collection.models.add(parseModel(it))
            }

            modelCatalog.items.add(collection)

        }

        //Step3: Return catalog
        return modelCatalog
    }

    /**
     * Builds one item per entry of a collection's models array; every finishing id it names must
     * already be in finishingRegistry.
     */
    fun parseModel(jsonObject: JsonObject): ModelItem {
        //JSON root keys
        val name            = jsonObject.string("name")!!
        // shortname and filename-sim are optional and default to empty strings; the other keys are
        // required.
        val shortName       = jsonObject.string("shortname")?: ""
        val filename        = jsonObject.string("filename")!!

        val filenameSim     = jsonObject.string("filename-sim")

        val description     = jsonObject.string("description")!!
        val shape           = jsonObject.string("shape")!!
        val type            = jsonObject.string("type")!!

        //Create new item instance
        val item = ModelItem()
        item.name           = name
        item.shortName      = shortName
        item.filename       = filename
        item.filenameSim    = filenameSim?: ""
        item.setReserved(description)

        //Remap item type
        if (type == "ponto") {
            // An unlisted type string matches no branch, leaving item.type untouched.
            item.type = ModelType.ModelTypePonto
        } else if (type == "alça") {
            item.type = ModelType.ModelTypeAlca
        } else if (type == "embutir") {
            item.type = ModelType.ModelTypeEmbutir
        } else if (type == "perfil") {
            item.type = ModelType.ModelTypePerfil
        }

        //Remap item shape
        if (shape == "round") {
            // Any other shape, including a typo, is treated as a rectangle and must then supply
            // width and height.
            item.shape = ModelShape.ModelShapeRound
        } else if (shape == "square") {
            item.shape = ModelShape.ModelShapeSquare
        } else {
            item.shape = ModelShape.ModelShapeRectangle
        }

        //Get item's dimensions
        val dimensions = jsonObject.obj("dimensions")!!
        // The keys read depend on the shape; each must be a JSON number, so a missing or string
        // value throws.
        if (item.shape == ModelShape.ModelShapeRound) {

            val dimension       = RoundDimension()
            dimension.diameter  = dimensions["diameter"] as Number
            dimension.depth     = dimensions["depth"]    as Number

            item.dimension = dimension

        } else if (item.shape == ModelShape.ModelShapeSquare) {

            val dimension       = SquareDimension()
            dimension.side      = dimensions["side"]  as Number
            dimension.depth     = dimensions["depth"] as Number

            item.dimension = dimension

        } else if (item.shape == ModelShape.ModelShapeRectangle) {

            val dimension       = RectangleDimension()
            dimension.width     = dimensions["width"]  as Number
            dimension.height    = dimensions["height"] as Number
            dimension.depth     = dimensions["depth"]  as Number

            item.dimension = dimension

        }

        //Get item's available finishings
        jsonObject.array<String>("finishing")?.forEach {

            val finishingSlug = it

            //Get & add associated finishing
            val finishing = finishingRegistry.getFinishing(finishingSlug)!!
            // The !! above means an id absent from the registry throws instead of being skipped.
            item.files.add(finishing)

            //Get & add applied finishing properties
            val finishingProp = HashMap<String, String>()

            // Materials are looked up under the same finishing id; each value is stored via
            // toString, so 2 becomes "2" and true becomes "true".
            jsonObject.obj("materials")?.obj(finishingSlug)?.let { materials ->
                for (entry in materials.entries) {
                    finishingProp[entry.key] = entry.value.toString()
                }
            }

            // Every listed finishing gets an attributes entry, an empty map when it has no
            // materials.
            item.attributes[finishingSlug] = finishingProp

        }

        //Decode feature flags
        jsonObject.array<String>("features")?.forEach {
            // Unrecognised flags are ignored; a repeated flag adds a second feature object.
            if (it == "can-resize") {

                val feature = ResizeFeature()

                // Only a ClassCastException is caught; a missing resize object makes !! throw out
                // of parseModel.
                try {
                    // Any number becomes a double, e.g. 40 becomes 40.0 and 40.5 stays 40.5.
                    feature.minWidth = (jsonObject.obj("resize")!!["min-width"] as Number).toDouble()
                    feature.maxWidth = (jsonObject.obj("resize")!!["max-width"] as Number).toDouble()
                } catch (e: ClassCastException) {
                    // Malformed values leave the feature unset
                }

                item.features.add(feature)

            } else if (it == "can-embedded") {

                val feature = EmbeddedFeature()

                try {
                    // depth comes from the item's root object, not a nested one, and setDepth
                    // discards it.
                    feature.setDepth(jsonObject.double("depth") as Double)
                } catch (e: ClassCastException) {
                    // Malformed values leave the feature unset
                }

                item.features.add(feature)

            } else if (it == "can-rotate") {

                val feature = RotateFeature()

                try {
                    feature.degrees = (jsonObject.obj("rotate")!!["degrees"] as Number).toDouble()
                } catch (e: ClassCastException) {
                    // Malformed values leave the feature unset
                }

                item.features.add(feature)

            }
        }

        return item
    }

}

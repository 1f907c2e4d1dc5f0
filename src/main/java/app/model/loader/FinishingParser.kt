package app.model.loader

import app.catalog.model.spec.ModelFile
import com.beust.klaxon.JsonArray
import com.beust.klaxon.JsonObject
import com.beust.klaxon.Parser
import java.io.InputStream
import java.util.Locale

/**
 * Parser for model finishings
 */
class FinishingParser {

    fun parseFinishings(inputStream: InputStream): FinishingRegistry {

        // Throws if the root is not an array. Non-object entries are skipped.
        val parsedArray = Parser().parse(inputStream) as JsonArray<*>
        val jsonArray = parsedArray.filterIsInstance<JsonObject>()

        //Step 1: Parse JSON finishing array
        val registry = FinishingRegistry()

        //Step 2: Parse each JSON finishing object
        jsonArray.forEach { jsonObject ->

            //Get JSON root keys
            val id = jsonObject.string("id")!!

            val name = jsonObject.string("name")!!
            val shortName = jsonObject.string("shortname")!!

            val filename = jsonObject.string("filename")!!

            //Create new finishing instance
            val modelFile = ModelFile()
            modelFile.name         = name
            modelFile.setReserved(shortName)
            // The id serves as filenameCamel, as fileId and as the registry key.
            modelFile.filenameCamel = id
            // Lowercasing uses the root locale, so "I" gives "i" under any device locale.
            modelFile.filename     = filename.lowercase(Locale.ROOT)
            modelFile.fileId       = id

            //Add to registry
            registry.finishings[id] = modelFile

        }

        return registry
    }

}

/*
 * One serializable file entry of a model; its fields must be set before reading.
 */
package app.catalog.model.spec

import java.io.Serializable

class ModelFile : Serializable {
    lateinit var fileId: String
    lateinit var name: String
    lateinit var filename: String
    lateinit var filenameCamel: String

    fun setReserved(reserved: String) {
        // ignore reserved
    }
}

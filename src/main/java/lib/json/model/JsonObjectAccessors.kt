/*
 * Each accessor reads a field by cast. A missing key gives null, and a value of the wrong type
 * throws ClassCastException.
 */
package lib.json.model

/**
 * Funciones de extensión para llamados directos
 */
fun JsonObject.string(fieldName: String) = this[fieldName] as String?

fun JsonObject.int(fieldName: String): Int? = this[fieldName].let {
    // Any Number is narrowed, so 3.9 reads as 3.
    if (it is Number) it.toInt() else it as Int?
}

fun JsonObject.double(fieldName: String) = this[fieldName] as Double?

fun JsonObject.obj(fieldName: String) = this[fieldName] as JsonObject?

@Suppress("UNCHECKED_CAST")
fun <T> JsonObject.array(fieldName: String) = this[fieldName] as JsonArray<T>?

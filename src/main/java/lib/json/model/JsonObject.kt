package lib.json.model

/**
 * - Subclase MutableMap<String, Any?>
 */
data class JsonObject(val map: MutableMap<String, Any?>)
    : MutableMap<String, Any?> by map

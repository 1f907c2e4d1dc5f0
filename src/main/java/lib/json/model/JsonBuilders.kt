/*
 * Both builders copy their input, so later edits leave the original unchanged.
 */
package lib.json.model

fun <T> jsonArrayOf(list: List<T> = emptyList()) =
        JsonArray(list.toMutableList())

fun jsonObjectOf(map: Map<String, Any?> = emptyMap()) =
        JsonObject(LinkedHashMap(map))

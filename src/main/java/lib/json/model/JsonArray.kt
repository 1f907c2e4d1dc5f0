package lib.json.model

/**
 * - Subclase MutableList
 * - Sin cambios en member override
 *
 * El argumento (contructor) de inicialización será la propiedad en si mima.
 *
 * @param T El tipo de los datos de JsonArray
 * @property value Propiedad conral con los datos del array Json
 */
data class JsonArray<T>(val value: MutableList<T>) : MutableList<T> by value

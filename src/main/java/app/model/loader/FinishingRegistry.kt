package app.model.loader

import app.catalog.model.spec.ModelFile

/**
 * Lookup of finishings by their id
 */
class FinishingRegistry {

    val finishings: MutableMap<String,ModelFile> = HashMap()

    /**
     * Returns null for unknown ids; callers decide whether that is fatal.
     */
    fun getFinishing(finishingId: String): ModelFile? {
        return finishings[finishingId]
    }

}

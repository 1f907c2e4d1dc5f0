/*
 * Shared holder of the parsed catalogs, reached through CatalogStore.store. loadCatalogs must run
 * before catalog or modelFinishingCatalog is read, or Kotlin throws for the unset lateinit
 * property.
 */
package app.catalog.store

import android.content.Context
import app.catalog.model.ModelCatalog
import app.model.loader.FinishingParser
import app.model.loader.FinishingRegistry
import app.model.loader.ModelCollectionParser
import br.com.ixlalia.app.R

class CatalogStore {

    lateinit var catalog: ModelCatalog
    lateinit var modelFinishingCatalog: FinishingRegistry

    fun loadCatalogs(context: Context) {
        val finishingParser = FinishingParser()
        modelFinishingCatalog = finishingParser.parseFinishings(context.resources.openRawResource(R.raw.model_finishing))
        // Finishings are parsed first because the collection parser is built with their registry.
        val modelParser = ModelCollectionParser(modelFinishingCatalog)
        this.catalog = modelParser.parseCollections(context.resources.openRawResource(R.raw.archi_2017))
    }

    /**
     * Set when the user declines the welcome tutorial; loadCatalogs does not set it.
     */
    var tutorialDeclined = false

    private object StoreHolder {
        val store = CatalogStore()
    }

    companion object {
        /**
         * Created on first access, and the lazy delegate is synchronized by default.
         */
        val store: CatalogStore by lazy { StoreHolder.store }
    }
}

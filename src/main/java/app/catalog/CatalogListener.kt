package app.catalog

import app.simulation.geometry.Point
import app.ui.photo.Photo

/**
 * Opens each screen of the main activity, and goes back from one.
 */
interface CatalogListener {

    fun showChooseFromLibrary()
    fun showSimulationMain()
    fun showSimulationWithPhoto(photo: Photo, metric: Point)
    fun showMetric(photo: Photo)
    fun showSimulationWithSlot(slot: Int)
    fun showSimulationWithModel(modelName: String)
    fun showDigitalCatalog()
    fun goBack()
    fun showTakePhoto()
}

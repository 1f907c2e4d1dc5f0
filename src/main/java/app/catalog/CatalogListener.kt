package app.catalog

import app.simulation.geometry.Point
import app.ui.photo.Photo as SimulationShape

/**
 * Callbacks for showing, filtering, selecting within and refreshing the catalog view.
 */
interface CatalogListener {

    fun show()
    fun hide()
    fun applyShapeFilter(shape: SimulationShape, point: Point)
    fun selectShape(shape: SimulationShape)
    fun selectPosition(position: Int)
    fun selectName(name: String)
    fun clearSelection()
    fun reset()
    fun refresh()
}

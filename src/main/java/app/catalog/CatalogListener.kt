package app.catalog

import app.simulation.geometry.Point
import app.ui.photo.Photo

/**
 * Callbacks for showing, filtering, selecting within and refreshing the catalog view.
 */
interface CatalogListener {

    fun show()
    fun hide()
    fun applyShapeFilter(shape: Photo, point: Point)
    fun selectShape(shape: Photo)
    fun selectPosition(position: Int)
    fun selectName(name: String)
    fun clearSelection()
    fun reset()
    fun refresh()
}

/*
 * Receives the photo behind a tapped cell in the library grid.
 */
package app.ui.photo

interface PhotoSelectionListener {
    fun onPhotoSelected(photo: Photo)
}

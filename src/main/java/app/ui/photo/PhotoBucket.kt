package app.ui.photo

import java.util.ArrayList

/**
 * Named group of photos; a new bucket has no photos.
 */
class PhotoBucket {
    var name: String = ""
    val photos: MutableList<Photo> = ArrayList()

    // The value is accepted but not stored
    fun setSubtitle(s: String) {

    }
}

/*
 * One library photo, identified by a content URI or a name string.
 */
package app.ui.photo

import android.net.Uri
import java.io.Serializable

class Photo: Serializable {
    var name: String = ""
    var uri: Uri? = null
}

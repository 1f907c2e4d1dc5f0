/*
 * Binds one library photo into a grid cell, loading it with Glide center-cropped behind a
 * placeholder.
 */
package app.ui.photo

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import br.com.ixlalia.app.R
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

class PhotoViewHolder(private val view: View) : RecyclerView.ViewHolder(view) {
    /**
     * Set by bind and read by the adapter's click handler, so a cell must be bound before it can
     * be tapped.
     */
    lateinit var photo: Photo

    fun bind(photo: Photo) {
        this.photo = photo
        val imageView = view.findViewById<ImageView>(R.id.photo_cell_image_view)
        val options = RequestOptions().centerCrop().placeholder(R.drawable.indicator_selected)
        // Prefer the content URI; fall back to the stored string otherwise
        photo.uri?.let { uri ->
            Glide.with(view).load(uri).apply(options).into(imageView)
        } ?: Glide.with(view).load(photo.name).apply(options).into(imageView)
    }
}

/*
 * Shows the photos of one bucket at a time from a map of buckets and reports the tapped cell's
 * photo to the selection listener. setBuckets replaces the map and opens its first bucket,
 * selectBucket switches between buckets and clearBuckets empties both. None of them notifies the
 * list, so callers refresh it themselves.
 */
package app.ui.photo

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import br.com.ixlalia.app.R

class PhotoAdapter(private val context: Context, private val listener: PhotoSelectionListener) : RecyclerView.Adapter<PhotoViewHolder>() {

    private val inflater = LayoutInflater.from(context)
    private var buckets: HashMap<String, PhotoBucket> = hashMapOf()
    private var currentBucket = PhotoBucket()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PhotoViewHolder {
        val view = inflater.inflate(R.layout.fragment_choose_from_library_photo_cell, parent, false)
        val holder = PhotoViewHolder(view)
        view.setOnClickListener {
            listener.onPhotoSelected(holder.photo)
        }
        return holder
    }

    override fun onBindViewHolder(holder: PhotoViewHolder, position: Int) {
        holder.bind(currentBucket.photos[position])
    }

    override fun getItemCount(): Int {
        return currentBucket.photos.size
    }

    fun setBuckets(bucketMap: HashMap<String, PhotoBucket>) {
        println("buk: ${bucketMap.isEmpty()}")
        // An empty map is ignored, so the previous buckets and current bucket stay shown.
        if (bucketMap.isEmpty()) { return }
        buckets = bucketMap
        currentBucket = buckets[buckets.keys.first()]!!
    }

    fun selectBucket(bucketId: String) {
        // An id missing from the map throws a NullPointerException.
        currentBucket = buckets[bucketId]!!
    }

    fun clearBuckets() {
        buckets.clear()
        currentBucket = PhotoBucket()
    }

}

/*
 * Holds one collection cell and shows the collection's short name next to a render of its first
 * model.
 */
package app.ui.choosemodel

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.catalog.model.spec.ModelItem
import app.model.collection.ModelCollection
import app.render.DrawableLoader
import br.com.ixlalia.app.R

class ModelCollectionViewHolder(v: View) : RecyclerView.ViewHolder(v) {

    val view: View = v

    lateinit var modelCollection: ModelCollection

    /**
     * modelCollection must be assigned before this runs. first() throws if the collection has no
     * models or if its first model has no files.
     */
    fun bindCollection() {
        val textView: TextView = view.findViewById(R.id.text_view)
        textView.text = modelCollection.shortName
        val model: ModelItem = modelCollection.models.first()
        val drawable =
            DrawableLoader.loadModelRender(view.context, model, model.files.first())
        val imageView: ImageView = view.findViewById(R.id.model_image)
        imageView.setImageDrawable(drawable)
    }
}

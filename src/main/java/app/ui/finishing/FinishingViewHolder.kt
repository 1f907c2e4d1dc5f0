/*
 * Holds one finishing cell, swapping its background between a selected and a plain bordered
 * drawable and drawing the finishing file's image into it.
 */
package app.ui.finishing

import android.content.Context
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.catalog.model.spec.ModelFile
import app.render.DrawableLoader
import br.com.ixlalia.app.R

class FinishingViewHolder(private val context: Context, private val view: View) : RecyclerView.ViewHolder(view) {

    var finishing: ModelFile? = null

    fun select() {
        view.background = context.resources.getDrawable(R.drawable.corner_border_selected_acabamento, null)
    }

    fun deselect() {
        view.background = context.resources.getDrawable(R.drawable.corner_border_acabamento, null)
    }

    /**
     * Uses whatever finishing was assigned before the call; the adapter sets it first in
     * onBindViewHolder.
     */
    fun bindImage() {
        val imageView = view.findViewById<ImageView>(R.id.model_finishing_image_view)
        imageView.setImageDrawable(DrawableLoader.loadFinishing(view.context, finishing))
    }
}

/*
 * Holds one finishing cell. onBindViewHolder sets finishing, then bindImage loads that file's
 * drawable into the cell's image view.
 */
package app.simulation.env.controller.state.finishing

import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.catalog.model.spec.ModelFile
import app.render.DrawableLoader
import br.com.ixlalia.app.R

class FinishingViewHolder(val view: View) : RecyclerView.ViewHolder(view) {

    lateinit var finishing: ModelFile

    fun bindImage() {
        // finishing must be set first, or the lateinit access throws.
        val drawable = DrawableLoader.loadFinishing(view.context, finishing)
        view.findViewById<ImageView>(R.id.finishing_image).setImageDrawable(drawable)
    }

}

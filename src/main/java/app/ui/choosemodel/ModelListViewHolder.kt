/*
 * Holds one cell of the model list, drawn either as the back cell or as a model with its name and
 * render.
 */
package app.ui.choosemodel

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.catalog.model.spec.ModelItem
import app.render.DrawableLoader
import br.com.ixlalia.app.R

class ModelListViewHolder(v: View) : RecyclerView.ViewHolder(v) {

    val view: View = v

    lateinit var model: ModelItem
    lateinit var holderType: ModelHolderType
    enum class ModelHolderType {
    	BACK, MODEL
    }

    /**
     * holderType must be set first, and model as well for MODEL cells. The BACK branch blanks the
     * text so a reused cell does not show an old name.
     */
    fun bindModel() {
        val textView: TextView = view.findViewById(R.id.text_view)
        val imageView: ImageView = view.findViewById(R.id.model_image)
        if(this.holderType == ModelHolderType.BACK){
            textView.text = ""
            imageView.setImageResource(R.mipmap.archi_back)
        }else {
            textView.text = model.shortName
            val drawable =
                DrawableLoader.loadModelRender(view.context, model, model.files.first())
            imageView.setImageDrawable(drawable)
        }
    }
}

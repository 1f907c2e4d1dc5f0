/*
 * Shows one full render per model of a collection as pager pages, each page an ImageView drawn
 * with the currently chosen finishing. Tapping a page hands its model to the click listener.
 * setSelectedFinishing stores a new finishing for later renders and asks the pager to refresh.
 */
package app.ui.finishing

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter
import app.catalog.model.spec.ModelFile
import app.model.collection.ModelCollection
import app.render.DrawableLoader

class FinishingPagerAdapter(private val context: Context, private val collection: ModelCollection, private val listener: FinishingClickListener) : PagerAdapter() {

    /**
     * Null until a finishing is chosen, and passed to the render loader as it is.
     */
    private var selectedFinishing: ModelFile? = null

    override fun getCount(): Int {
        return collection.models.size
    }

    override fun isViewFromObject(view: View, any: Any): Boolean {
        return view == any
    }

    fun loadImage(imageView: ImageView, position: Int) {
        val drawable = DrawableLoader.loadModelRender(context, collection.models[position], selectedFinishing)
        imageView.scaleType = ImageView.ScaleType.CENTER_INSIDE
        imageView.setImageDrawable(drawable)
    }

    fun setSelectedFinishing(finishing: ModelFile) {
        this.selectedFinishing = finishing
        notifyDataSetChanged()
    }

    override fun destroyItem(container: ViewGroup, position: Int, any: Any) {
        try {
            container.removeView(any as View)
        } catch (e: Exception) {}
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val imageView = ImageView(context)
        imageView.tag = position
        container.addView(imageView)
        this.loadImage(imageView, position)
        // The listener captures the page position, so it reports the model that was at that index
        // when the page was created.
        imageView.setOnClickListener {
            listener.onFinishingClicked(collection.models[position])
        }
        return imageView
    }

}

/*
 * Pages through the models of one collection, one ImageView per page showing a render of the
 * model's first file; tapping a page reports the collection and that model to the
 * ModelTapListener.
 */
package app.catalog.ui

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.viewpager.widget.PagerAdapter
import app.model.collection.ModelCollection
import app.render.DrawableLoader

class CollectionPagerAdapter(
  private val context: Context,
  private val collection: ModelCollection,
  private val listener: ModelTapListener
) : PagerAdapter() {
  fun loadImage(view: ImageView, position: Int) {
    val model = collection.models[position]
    // first() throws if the model has no files.
    val drawable = DrawableLoader.loadModelRender(context, model, model.files.first())

    view.scaleType = ImageView.ScaleType.CENTER_INSIDE
    view.setImageDrawable(drawable)
  }

  override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
    try {
      // Any failure while removing the page view is ignored.
      container.removeView(obj as View)
    } catch (e: Exception) {
    }
  }

  override fun getCount(): Int {
    return collection.models.size
  }

  override fun instantiateItem(container: ViewGroup, position: Int): Any {
    val view = ImageView(context)
    view.tag = position

    container.addView(view)

    loadImage(view, position)

    val model = collection.models[position]
    view.setOnClickListener { listener.onModelSelected(collection, model) }

    return view
  }

  /**
   * instantiateItem returns the ImageView itself as the page key, so the match is by equality with
   * that view.
   */
  override fun isViewFromObject(view: View, obj: Any): Boolean {
    return view == obj
  }
}

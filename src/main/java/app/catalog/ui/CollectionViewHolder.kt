/*
 * Holds one catalog cell: a ViewPager of the collection's models, a row of page indicators and the
 * name. bindCollection fills the cell and runs again whenever the holder is reused for another
 * collection, while the page listener registered once in init keeps model and the highlighted
 * indicator in step with the current page. collection must be bound before any page event arrives.
 */
package app.catalog.ui

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import app.model.collection.ModelCollection
import app.catalog.model.spec.ModelItem
import br.com.ixlalia.app.R

class CollectionViewHolder(
  private val context: Context,
  val view: View,
  private val listener: ModelTapListener
) : RecyclerView.ViewHolder(view) {

  lateinit var collection: ModelCollection
  lateinit var model: ModelItem
  private val indicators = mutableListOf<ImageView>()

  init {
    val viewPager = itemView.findViewById<ViewPager>(R.id.model_collection_cell_view_pager)
    viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
      override fun onPageScrollStateChanged(state: Int) {

      }

      override fun onPageScrolled(position: Int, position_offset: Float, position_offset_pixels: Int) {

      }

      // model follows the page, and CollectionAdapter reads it when the cell is tapped.
      override fun onPageSelected(position: Int) {
        model = collection.models[position]
        highlightIndicator(position)
      }
    })
  }

  fun bindCollection(mCollection: ModelCollection) {
    collection = mCollection
    // Matches page 0 of the new pager adapter; first() throws on a collection without models.
    model = collection.models.first()

    val newIndicator = itemView.findViewById<FrameLayout>(R.id.model_collection_cell_new_indicator)
    if (collection.year == 2019) {
      newIndicator.visibility = View.VISIBLE
    } else {
      newIndicator.visibility = View.INVISIBLE
    }

    val pageLayout = itemView.findViewById<LinearLayout>(R.id.model_collection_cell_page_layout)

    // A reused holder still has views and indicators from its previous collection, so both are
    // emptied before rebuilding.
    pageLayout.removeAllViews()
    indicators.clear()

    // With a single model no indicators are made, and highlightIndicator checks the same condition
    // so it never indexes the empty list.
    if (collection.models.size > 1) {
      collection.models.forEach {
        val indicator = ImageView(context)
        val layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        // These margins are in pixels.
        layoutParams.leftMargin = 5
        layoutParams.rightMargin = 5
        indicator.layoutParams = layoutParams
        indicator.setImageResource(R.drawable.indicator_normal)
        indicators.add(indicator)

        pageLayout.addView(indicator)
      }
    }

    val collectionAdapter = CollectionPagerAdapter(context, collection, listener)

    val viewPager = itemView.findViewById<ViewPager>(R.id.model_collection_cell_view_pager)
    viewPager.adapter = collectionAdapter

    val nameTextView = itemView.findViewById<TextView>(R.id.model_collection_cell_name_text_view)
    nameTextView.text = collection.name

    highlightIndicator(0)
  }

  private fun highlightIndicator(index: Int) {
    if (collection.models.size > 1) {
      for (indicator in indicators) {
        indicator.setImageResource(R.drawable.indicator_normal)
      }

      indicators[index].setImageResource(R.drawable.indicator_selected)
    }
  }
}

/*
 * Shows one model collection as a swipeable pager of models, with one dot indicator per model, a
 * two-column grid of the current model's finishings and the collection's description. The
 * collection and starting model are looked up in CatalogStore by names passed in the launching
 * intent. When a page is selected, its model becomes current, which rebinds the finishing grid and
 * moves the selected dot. When onFinishingChanged reports a finishing, the selected-finishing
 * label changes and the pager images are reloaded. The details dialog reads the shared
 * currentModel and currentModelFinishing, so onCreate sets both before the user can act.
 */
package br.com.ixlalia.android.app.ui.digital_catalog.model_collection_overview

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import app.model.collection.ModelCollection
import app.catalog.model.spec.ModelFile
import app.catalog.model.spec.ModelItem
import app.catalog.store.CatalogStore
import app.ui.finishing.FinishingAdapter
import app.ui.finishing.FinishingChangeListener
import app.ui.finishing.FinishingClickListener
import app.ui.finishing.FinishingPagerAdapter
import br.com.ixlalia.android.app.ui.digital_catalog.model_details.ModelDetailsDialogFragment
import br.com.ixlalia.android.app.ui.digital_catalog.where_to_find.WhereToFindActivity
import br.com.ixlalia.app.R

class ModelCollectionOverviewActivity : AppCompatActivity(), FinishingChangeListener,
    FinishingClickListener {

    private lateinit var modelCollection: ModelCollection

    private lateinit var modelFinishingAdapter: FinishingAdapter
    private lateinit var currentModel: ModelItem
    /**
     * Read by showModelDetails; using it before setCurrentFinishing has run throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var currentModelFinishing: ModelFile
    private lateinit var modelCollectionViewPagerAdapter: FinishingPagerAdapter

    /**
     * Holds one dot per model in collection order, so a pager position is also an index here; it
     * stays empty when the collection has a single model.
     */
    private val indicatorViews = mutableListOf<ImageView>()

    override fun onFinishingChanged(modelFile: ModelFile?) {
        // A null finishing is ignored and the previous selection stays.
        modelFile?.run {
            setCurrentFinishing(this)
        }
    }

    /**
     * Opens the same details dialog as the info button, for the current model and finishing.
     */
    override fun onFinishingClicked(model: ModelItem) {
        showModelDetails()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_model_collection_overview)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        val modelCollectionName = intent.getStringExtra("model_collection_name")
        val modelName = intent.getStringExtra("model_name")

        // Both extras and the collection lookup are required; a missing name or unknown collection
        // throws NullPointerException here and the screen never shows.
        modelCollection = CatalogStore.store.catalog.findByName(modelCollectionName!!)!!

        findViewCached<ImageButton>(R.id.model_info_button).setOnClickListener {
            showModelDetails()
        }

        findViewCached<Button>(R.id.where_to_find_button).setOnClickListener {
            openWhereToFind()
        }

        // With one model no dots are built, and setCurrentModel skips its dot step under the same
        // test.
        if (modelCollection.models.size > 1) {
            modelCollection.models.forEach { _ ->

                val indicatorView = ImageView(this).apply {
                    val layoutParams = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT
                    ).apply {
                        // Margins are raw pixels, not dp.
                        leftMargin = 5
                        rightMargin = 5
                    }

                    this.layoutParams = layoutParams
                    this.setImageResource(R.drawable.indicator_normal)
                }
                indicatorViews.add(indicatorView)

                findViewCached<LinearLayout>(R.id.model_collection_pager_layout).addView(
                    indicatorView
                )
            }
        }

        modelCollectionViewPagerAdapter = FinishingPagerAdapter(
            context = this, collection = modelCollection, listener = this
        )


        findViewCached<ViewPager>(R.id.model_collection_view_pager).adapter =
            modelCollectionViewPagerAdapter

        findViewCached<ViewPager>(R.id.model_collection_view_pager).addOnPageChangeListener(
            object : ViewPager.OnPageChangeListener {
                override fun onPageScrolled(
                    position: Int, positionOffset: Float, positionOffsetPixels: Int
                ) {
                }

                override fun onPageSelected(position: Int) {
                    // Relies on the pager's pages following the order of modelCollection.models.
                    setCurrentModel(modelCollection.models[position])
                }

                override fun onPageScrollStateChanged(state: Int) {
                }
            })

        findViewCached<RecyclerView>(R.id.model_finishing_recycler_view).run {
            layoutManager = GridLayoutManager(this@ModelCollectionOverviewActivity, 2)
            // This must be created before setCurrentModel runs, because setCurrentModel sets its
            // model.
            modelFinishingAdapter = FinishingAdapter(this@ModelCollectionOverviewActivity, this@ModelCollectionOverviewActivity)
            adapter = modelFinishingAdapter
        }

        findViewCached<TextView>(R.id.description_text_view).text = modelCollection.about

        // indexOf uses equality; if the requested model is third in the list, modelPageIndex is 2.
        val model = modelCollection.findModel(modelName!!)!!
        val modelPageIndex = modelCollection.models.indexOf(model)
        // Runs after both adapters exist: setCurrentModel needs modelFinishingAdapter and
        // setCurrentFinishing needs the pager adapter; first() throws if the model has no files.
        setCurrentModel(model)
        setCurrentFinishing(model.files.first())

        // No animation; moving off page 0 can fire onPageSelected, which sets the same model
        // again.
        findViewCached<ViewPager>(R.id.model_collection_view_pager).setCurrentItem(
            modelPageIndex, false
        )
    }

    override fun onSupportNavigateUp(): Boolean {
        // The action bar's up arrow behaves like the back button.
        onBackPressed()
        return true
    }

    private fun showModelDetails() {
        ModelDetailsDialogFragment.newInstance(
            modelCollectionName = modelCollection.name,
            modelName = currentModel.name,
            finishingId = currentModelFinishing.fileId
        ).show(
            supportFragmentManager, "model_details_dialog"
        )
    }

    private fun openWhereToFind() {
        startActivity(
            Intent(
                this, WhereToFindActivity::class.java
            )
        )
    }

    private fun setCurrentModel(model: ModelItem) {
        currentModel = model
        findViewCached<TextView>(R.id.model_name_text_view).text = currentModel.name

        // The grid shows the new model's finishings, and the whole grid is rebound rather than
        // individual items.
        modelFinishingAdapter.model = model
        modelFinishingAdapter.notifyDataSetChanged()
        findViewCached<RecyclerView>(R.id.model_finishing_recycler_view).invalidate()

        if (modelCollection.models.size > 1) {
            // Every dot is reset before one is marked; with three models and the second current,
            // the dots read normal, selected, normal.
            indicatorViews.forEachIndexed { index, imageView ->
                imageView.setImageResource(R.drawable.indicator_normal)
            }

            modelCollection.models.indexOf(model).also {
                indicatorViews[it].setImageResource(R.drawable.indicator_selected)
            }
        }
    }

    private fun setCurrentFinishing(modelFile: ModelFile) {
        currentModelFinishing = modelFile
        findViewCached<TextView>(R.id.selected_finishing_name_text_view).text =
            currentModelFinishing.name

        refreshPagerItems()
    }

    /**
     * The adapter is told the selection first, so the images reloaded below reflect it.
     */
    private fun refreshPagerItems() {
        modelCollectionViewPagerAdapter.setSelectedFinishing(currentModelFinishing)

        // Each page's image is looked up by a tag equal to its index; indexes with no matching
        // view give null and are skipped by the run below.
        for (i in 0..modelCollectionViewPagerAdapter.count) {
            val imageView =
                findViewCached<ViewPager>(R.id.model_collection_view_pager).findViewWithTag<ImageView>(
                    i
                )

            imageView?.run {
                modelCollectionViewPagerAdapter.loadImage(this, i)
            }
        }
    }

    // Views looked up by id are kept here so each id is searched only once.
    private var viewCache: HashMap<Int, View>? = null
    /**
     * T is not reified, so the cast is unchecked; asking for the wrong view type fails where the
     * result is used, not here. Calls must come after setContentView, because the first lookup for
     * an id is the one that gets cached.
     */
    @Suppress("UNCHECKED_CAST")
    private fun <T : View> findViewCached(id: Int): T {

        if (viewCache == null) {
            viewCache = HashMap()
        }

        // A cache hit returns at once; otherwise findViewById runs and its result is stored under
        // the id.
        return viewCache!![id] as? T ?: run {
            val v = (findViewById<View>(id) as T)
            viewCache!![id] = v
            v
        }
    }
}

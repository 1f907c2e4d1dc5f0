/*
 * Lists the digital catalog in a RecyclerView grid backed by CollectionAdapter. Three inputs
 * reshape it: the filter spinner, the action-bar SearchView and a button that switches between one
 * and two columns. After each filter change the code notifies the adapter and scrolls back to the
 * top. Picking a model opens ModelCollectionOverviewActivity with the names as extras. searchView
 * is only set in onCreateOptionsMenu, so the spinner callbacks need the menu to exist first.
 */
package br.com.ixlalia.android.app.ui.digital_catalog

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.View
import android.widget.AdapterView
import android.widget.Button
import android.widget.Spinner

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.catalog.ui.CollectionAdapter
import app.catalog.ui.ModelSelectListener
import app.model.collection.ModelCollection
import app.catalog.model.spec.ModelItem
import br.com.ixlalia.android.app.ui.digital_catalog.model_collection_overview.ModelCollectionOverviewActivity
import br.com.ixlalia.app.R

class DigitalCatalogActivity : AppCompatActivity(), ModelSelectListener {

    /**
     * This is assigned only in onCreateOptionsMenu, but both spinner callbacks read it.
     */
    private lateinit var searchView : SearchView

    /**
     * Names, not objects, are passed. The receiving activity must read them under these exact
     * keys.
     */
    override fun onModelSelected(modelCollection: ModelCollection, model: ModelItem) {
        val intent = Intent(this, ModelCollectionOverviewActivity::class.java)
        intent.putExtra("model_collection_name", modelCollection.name)
        intent.putExtra("model_name", model.name)
        startActivity(intent)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_digital_catalog)
        // The up arrow this enables is handled by onSupportNavigateUp.
        supportActionBar?.setDisplayHomeAsUpEnabled(true);

        findViewById<Button>(R.id.column_button).setOnClickListener {
            toggleColumnLayout()
        }

        val spinnerView = findViewById<Spinner>(R.id.filter_spinner)
        spinnerView.onItemSelectedListener = object: AdapterView.OnItemSelectedListener
        {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Clearing the query fires onQueryTextChange with an empty string, so the text
                // filter is reset before applyFilter runs.
                searchView.setQuery("", false)
                searchView.clearFocus()
                searchView.setIconified(true)
                val recyclerView = findViewById<RecyclerView>(R.id.digital_catalog_recycler_view)
                // The cast holds because onCreate always installs a CollectionAdapter.
                val adapter = recyclerView.adapter as CollectionAdapter
                // The spinner position goes straight to applyFilter, so the order of spinner
                // entries must match the adapter's filter indices.
                adapter.applyFilter(position)
                adapter.notifyDataSetChanged()
                recyclerView.invalidate()
                // Without scrolling to the top, the old scroll offset could point past the end of
                // a shorter filtered list.
                recyclerView.scrollToPosition(0)
            }

            // This mirrors onItemSelected but calls resetFilter instead of applying a position.
            override fun onNothingSelected(parent: AdapterView<*>?) {
                searchView.setQuery("", false)
                searchView.clearFocus()
                searchView.setIconified(true)
                val recyclerView = findViewById<RecyclerView>(R.id.digital_catalog_recycler_view)
                val adapter = recyclerView.adapter as CollectionAdapter
                adapter.resetFilter()
                adapter.notifyDataSetChanged()
                recyclerView.invalidate()
                recyclerView.scrollToPosition(0)
            }
        }

        val recyclerView = findViewById<RecyclerView>(R.id.digital_catalog_recycler_view)
        // The grid starts with one column, and toggleColumnLayout treats a span count of 1 as that
        // state.
        recyclerView.layoutManager = GridLayoutManager(this, 1)
        recyclerView.adapter = CollectionAdapter(this, this)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.digital_catalog_menu, menu)

        // The search item must exist in digital_catalog_menu, or findItem returns null and the
        // cast fails.
        val searchItem = menu!!.findItem(R.id.action_search)
        val actionView = searchItem.actionView
        searchView = actionView as SearchView

        searchView.setOnQueryTextListener(object: SearchView.OnQueryTextListener {
            override fun onQueryTextChange(newText: String?): Boolean {
                println("change $newText")
                val recyclerView = findViewById<RecyclerView>(R.id.digital_catalog_recycler_view)
                val adapter = recyclerView.adapter as CollectionAdapter
                // Every keystroke refilters the list. Returning false leaves the SearchView's
                // default handling in place.
                adapter.filterByText(newText!!)
                adapter.notifyDataSetChanged()
                recyclerView.invalidate()
                recyclerView.scrollToPosition(0)
                return false
            }

            override fun onQueryTextSubmit(query: String?): Boolean {
                println("submit $query")
                // Submitting only logs, because filtering already happened on each text change.
                return false
            }

        })

        return super.onCreateOptionsMenu(menu)
    }

    fun toggleColumnLayout() {
        val recyclerView = findViewById<RecyclerView>(R.id.digital_catalog_recycler_view)
        val layoutManager = recyclerView.layoutManager as GridLayoutManager
        // Going from 1 to 2 columns sets the archi_altenar_simples icon. Any other count goes back
        // to 1 column with the archi_altenar_coluna icon. The existing manager is changed in
        // place, so the adapter is kept.
        if (layoutManager.spanCount == 1) {
            layoutManager.spanCount = 2
            findViewById<Button>(R.id.column_button).setBackgroundResource(R.mipmap.archi_altenar_simples)
        } else {
            layoutManager.spanCount = 1
            findViewById<Button>(R.id.column_button).setBackgroundResource(R.mipmap.archi_altenar_coluna)
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        // Up behaves like Back, and returning true marks the navigation as handled.
        onBackPressed()
        return true
    }
}

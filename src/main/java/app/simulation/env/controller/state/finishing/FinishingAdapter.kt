/*
 * RecyclerView adapter with one cell per file of model, each showing its finishing image; tapping
 * a cell reports that file to the listener.
 */
package app.simulation.env.controller.state.finishing

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.catalog.model.spec.ModelItem
import br.com.ixlalia.app.R

class FinishingAdapter(context: Context, private val listener: FinishingSelectListener) : RecyclerView.Adapter<FinishingViewHolder>() {

    private val inflater = LayoutInflater.from(context)

    /**
     * Must be set before the list is laid out, since getItemCount reads it.
     */
    lateinit var model: ModelItem

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FinishingViewHolder {
        val view = inflater.inflate(R.layout.fragment_app_env_model_finishing_cell, parent, false)
        val holder = FinishingViewHolder(view)
        // The holder's finishing is read at click time, so a recycled holder reports the file it
        // currently shows.
        view.setOnClickListener { listener.onFinishingSelected(holder.finishing) }
        return holder
    }

    override fun onBindViewHolder(holder: FinishingViewHolder, position: Int) {
        holder.finishing = model.files[position]
        holder.bindImage()
    }

    override fun getItemCount() = model.files.size

}

/*
 * Lists the finishing files of one model as a grid of cells, keeps one cell bordered as selected
 * and reports each pick to the listener.
 */
package app.ui.finishing

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.catalog.model.spec.ModelItem
import br.com.ixlalia.app.R

class FinishingAdapter(private val context: Context, private val listener: FinishingChangeListener) : RecyclerView.Adapter<FinishingViewHolder>() {

    /**
     * Must be assigned before the list is laid out, since both the item count and binding read its
     * files.
     */
    lateinit var model: ModelItem
    private val inflater = LayoutInflater.from(context)
    private lateinit var selectedHolder: FinishingViewHolder
    /**
     * Adapter index of the selected file; clicks update it, so rebinding a scrolled or recycled
     * cell restores its border.
     */
    private var selectedPosition = 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FinishingViewHolder {
        val view = inflater.inflate(R.layout.fragment_model_overview_model_finishing_cell, parent, false)
        val holder = FinishingViewHolder(context, view)
        view.setOnClickListener {
            // The previous holder loses its border first; selectedHolder was set when the selected
            // position was bound.
            selectedHolder.deselect()
            holder.select()
            selectedHolder = holder
            selectedPosition = holder.adapterPosition
            listener.onFinishingChanged(holder.finishing)

        }
        return holder
    }

    override fun onBindViewHolder(holder: FinishingViewHolder, position: Int) {
        holder.finishing = model.files[position]
        // The first cell starts out selected until the user picks another one. A recycled cell
        // takes the border only at the selected position.
        if (position == selectedPosition) {
            holder.select()
            selectedHolder = holder
        } else {
            holder.deselect()
        }
        holder.bindImage()
    }

    override fun getItemCount(): Int {
        return model.files.size
    }
}

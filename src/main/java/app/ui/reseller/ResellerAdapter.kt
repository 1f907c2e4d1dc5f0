/*
 * Lists reseller addresses as cells and passes the tapped cell's address to the click listener.
 * setResellers swaps in a new list and redraws every cell.
 */
package app.ui.reseller

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.address.model.Address
import br.com.ixlalia.app.R
import java.util.ArrayList

class ResellerAdapter(private val context: Context, private val listener: ResellerClickListener) : RecyclerView.Adapter<ResellerViewHolder>() {

    private val inflater = LayoutInflater.from(context)
    /**
     * Starts empty, so the list shows no cells until setResellers is called.
     */
    private var resellers: List<Address> = ArrayList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ResellerViewHolder {
        val view = inflater.inflate(R.layout.fragment_where_to_find_place_cell, parent, false)
        val holder = ResellerViewHolder(view)
        view.setOnClickListener {
            // Reads holder.reseller at tap time, which gives the address most recently bound to
            // this recycled cell.
            listener.onResellerClicked(holder.reseller)
        }
        return holder
    }

    override fun onBindViewHolder(holder: ResellerViewHolder, position: Int) {
        holder.bind(resellers[position])
    }

    override fun getItemCount(): Int {
        return resellers.size
    }

    fun setResellers(resellerUpdated: List<Address>) {
        resellers = resellerUpdated
        notifyDataSetChanged()
    }

}

/*
 * Fills one reseller cell with a name, address lines, a phone number and a distance label.
 */
package app.ui.reseller

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.address.model.Address
import br.com.ixlalia.app.R

class ResellerViewHolder(private val view: View) : RecyclerView.ViewHolder(view) {

    /**
     * Kept so the adapter's click handler can report which address this cell shows.
     */
    lateinit var reseller: Address

    fun bind(reseller: Address) {
        this.reseller = reseller
        val nameTextView = view.findViewById<TextView>(R.id.reseller_cell_name_text_view)
        val addressTextView = view.findViewById<TextView>(R.id.reseller_cell_address_text_view)
        val secondaryAddressTextView = view.findViewById<TextView>(R.id.reseller_cell_secondary_address_text_view)
        val distanceTextView = view.findViewById<TextView>(R.id.reseller_cell_distance_text_view)
        val phoneNumberTextView = view.findViewById<TextView>(R.id.reseller_cell_phone_number_text_view)

        nameTextView.text = reseller.name
        addressTextView.text = reseller.address
        secondaryAddressTextView.text = reseller.secondaryAddress
        phoneNumberTextView.text = reseller.phoneNumber
        // Distances under one kilometre are shown in whole metres, so 0.35 becomes 350m and 0.9996
        // becomes 1000m. Larger ones are rounded to whole kilometres, so 2.46 becomes 2km.
        if (reseller.distanceInKm.toFloat() < 1) {
            distanceTextView.text = String.format("%.0fm", reseller.distanceInKm.toFloat() * 1000)
        } else {
            distanceTextView.text = String.format("%.0fkm", reseller.distanceInKm.toFloat())
        }

    }
}

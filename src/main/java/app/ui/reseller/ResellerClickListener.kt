/*
 * Receives the reseller address of a tapped cell.
 */
package app.ui.reseller

import app.address.model.Address

interface ResellerClickListener {
    fun onResellerClicked(reseller: Address)
}

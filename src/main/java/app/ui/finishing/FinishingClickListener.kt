/*
 * Receives the model whose page was tapped in the finishing pager.
 */
package app.ui.finishing

import app.catalog.model.spec.ModelItem

interface FinishingClickListener {
    fun onFinishingClicked(item: ModelItem)
}

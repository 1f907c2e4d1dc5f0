/*
 * Callback that FinishingAdapter calls with the file of a tapped cell.
 */
package app.simulation.env.controller.state.finishing

import app.catalog.model.spec.ModelFile

interface FinishingSelectListener {
    fun onFinishingSelected(finishing: ModelFile)
}

/*
 * Receives the finishing file a user picks in a finishing list.
 */
package app.ui.finishing

import app.catalog.model.spec.ModelFile

interface FinishingChangeListener {
    fun onFinishingChanged(finishing: ModelFile?)
}

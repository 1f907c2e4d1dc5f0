package app.simulation.transition

import app.catalog.store.CatalogStore

/**
 * Blocks a start once consumed or once the tutorial was declined.
 */
class TransitionGuard {
    private var consumed = false

    fun markConsumed() {
        consumed = true
    }

    fun canStart(): Boolean {
        return !consumed && !CatalogStore.store.tutorialDeclined
    }
}

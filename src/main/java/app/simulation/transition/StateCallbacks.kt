package app.simulation.transition

/**
 * WelcomeState: onShowTutorial clears CatalogStore.tutorialDeclined, onSkip sets it.
 */
interface StateCallbacks {
    fun onShowTutorial()
    fun onSkip()
}

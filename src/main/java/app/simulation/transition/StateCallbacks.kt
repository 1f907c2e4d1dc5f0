package app.simulation.transition

/**
 * WelcomeState: onShowTutorial clears catalog readiness, onSkip sets it.
 */
interface StateCallbacks {
    fun onShowTutorial()
    fun onSkip()
}

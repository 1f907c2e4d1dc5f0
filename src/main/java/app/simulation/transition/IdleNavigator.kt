/*
 * Declares a single call that moves the app to idle.
 */
package app.simulation.transition

interface IdleNavigator {
    fun navigateToIdle()
}

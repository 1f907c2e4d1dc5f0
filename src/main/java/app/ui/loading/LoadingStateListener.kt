package app.ui.loading

interface LoadingStateListener {
	/**
	 * LoadingState implements this and passes itself to notifyLoaded.
	 */
	fun onLoaded()
}

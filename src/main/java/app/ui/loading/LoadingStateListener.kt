package app.ui.loading

interface LoadingStateListener {
	/**
	 * LoadingState implements this and passes itself to hideLoadingAndNotify.
	 */
	fun onLoaded()
}

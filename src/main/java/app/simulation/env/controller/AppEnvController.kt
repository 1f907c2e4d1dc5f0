/*
 * Runs the simulation screen as a state machine over the SimAppEnvArchiFragment it wraps. It holds
 * the current AppEnvState and switches states by exiting the old one and entering the new one. It
 * forwards loading, tutorial, photo and panel requests to the fragment, and states reach the
 * screen only through it. Selection methods reduce a model key to a catalog name in modelName,
 * then switch state on the UI thread so later states can use currentModel.
 */
package app.simulation.env.controller

import android.opengl.GLSurfaceView
import app.catalog.model.spec.ModelItem
import app.catalog.store.CatalogStore
import app.simulation.env.controller.state.AppEnvState
import app.simulation.env.controller.state.IdleState
import app.simulation.env.controller.state.finishing.ChooseFinishingState
import app.ui.loading.LoadingStateListener
import app.simulation.transition.IdleNavigator
import app.simulation.transition.StateCallbacks
import br.com.ixlalia.android.app.ui.simulation.env.AppEnvActionFragment
import br.com.ixlalia.android.app.ui.simulation.env.AppEnvToolFragment
import br.com.ixlalia.android.app.ui.simulation.env.SimAppEnvArchiFragment
import br.com.ixlalia.android.app.ui.simulation.env.state.idle.AppEnvStateIdle
import br.com.ixlalia.android.app.ui.simulation.env.state.model_selected.AppEnvStateModelSelected
import br.com.ixlalia.android.app.ui.simulation.env.state.select_furniture.AppEnvStateSelectFurniture

class AppEnvController(val simAppEnv: SimAppEnvArchiFragment) {

    /**
     * Starts as a plain IdleState that never passes through changeState, so its appEnvController
     * is never set; its empty enter and exit never read it.
     */
    var state: AppEnvState = IdleState()

    /**
     * Set only by selectModel and selectFurniture; while it is null, or names no catalog item,
     * reading currentModel throws.
     */
    var modelName: String? = null // Current selected model (filename value)
        private set

    // ------------------------------------------------------------------------------------------------
    // Get Methods

    val currentModel: ModelItem
        get() = CatalogStore.store.catalog.findItemByKey(modelName!!)!!

    /**
     * States queue work on the GL render thread through this view's queueEvent.
     */
    val surfaceView: GLSurfaceView
        get() = simAppEnv.getGlSurfaceView()

    // ------------------------------------------------------------------------------------------------
    // State Methods

    fun changeState(newState: AppEnvState) {
        // Switching to the same instance does nothing, so enter does not run again; re-selecting
        // furniture while already in ChooseFinishingState only updates its model.
        if (newState == state) return

        val currentState = state

        println("[ BEGIN ] changeState FROM $state to $newState.")
        // The old state exits while it is still current, before the swap.
        state.exit()

        // Change state and enter in new state
        state = newState
        // Assigned before enter, because enter bodies such as ChooseFinishingState's use
        // appEnvController at once.
        state.appEnvController = this
        // enter may itself call changeState, as InitState does; that nested switch finishes first,
        // so state may no longer be newState when this returns.
        state.enter()

        println("[ END ] changeState FROM $currentState to $newState.")
    }

    fun bindController() {
        simAppEnv.bindController()
    }

    fun showLoadingFinishes() {
        simAppEnv.showLoadingFinishes()
    }

    //region --- Screens

    fun showStarting() {
        simAppEnv.showStarting()
    }

    fun showLoadingFurniture() {
        simAppEnv.showLoadingFurniture()
    }

    fun showLoadingScene() {
        simAppEnv.showLoadingScene()
    }

    fun showLoadingSlot() {
        simAppEnv.showLoadingSlot()
    }

    fun goToIdle() {
        // runOnUiThread runs the block at once on the UI thread and posts it otherwise, so each
        // state switch here happens on the UI thread.
        simAppEnv.requireActivity().runOnUiThread {
            changeState(AppEnvStateIdle.instance)
        }
    }

    fun selectModel(modelKey: String) {
        // Removes every "models/" and ".gltf" anywhere in the key, ignoring case:
        // "models/Sofa.GLTF" becomes "Sofa". It is set on the calling thread before the switch is
        // posted.
        this.modelName = modelKey.replace("models/", "", ignoreCase = true).replace(".gltf", "", ignoreCase = true)
        simAppEnv.requireActivity().runOnUiThread {
            changeState(AppEnvStateModelSelected.instance)
        }
    }

    fun selectFurniture(modelKey: String) {
        // The key is stripped the same way as in selectModel. The new state's model comes from
        // AppEnvStateSelectFurniture.instance.model, not from this name.
        this.modelName = modelKey.replace("models/", "", ignoreCase = true).replace(".gltf", "", ignoreCase = true)
        simAppEnv.requireActivity().runOnUiThread {
            // The tutorial hears the action before ChooseFinishingState.enter runs.
            notifyTutorialAction("select_furniture")
            // The model is set on the shared instance before changeState, because enter reads
            // model.files.first() immediately.
            changeState(ChooseFinishingState.getInstance().also {
                it.model = AppEnvStateSelectFurniture.instance.model!!
            })
        }
    }

    fun cancelToIdle() {
        simAppEnv.requireActivity().runOnUiThread {
            changeState(AppEnvStateIdle.instance)
        }
    }

    //endregion

    //region --- Actions

    fun setActionFragment(fragment: AppEnvActionFragment?) {
        // A null fragment skips the assignment and is forwarded unchanged;
        // ChooseFinishingState.exit passes null this way.
        fragment?.appEnvController = this
        simAppEnv.setActionFragment(fragment)
    }

    fun notifyTutorialAction(action: String) {
        simAppEnv.notifyTutorialAction(action)
    }

    fun rotateAndSavePhoto() {
        simAppEnv.rotateAndSavePhoto()
    }

    fun hideTutorial() {
        simAppEnv.hideTutorial()
    }

    //endregion

    //region --- Tools

    fun setToolFragment(fragment: AppEnvToolFragment?) {
        // The fragment gets this controller before the screen shows it in the left tool slot.
        fragment?.appEnvController = this
        simAppEnv.setLeftToolFragment(fragment)
    }

    fun setSecondaryToolFragment(fragment: AppEnvToolFragment?) {
        // Same as setToolFragment, but for the right-hand slot.
        fragment?.appEnvController = this
        simAppEnv.setRightToolFragment(fragment)
    }

    //endregion

    //region --- Loading Progress Dialog

    fun hideLoadingAndNotify(listener: LoadingStateListener) {
        simAppEnv.hideLoadingAndNotify(listener)
    }

    //endregion

    //region --- Tutorial

    fun showTutorialPrompt(stateCallbacks: StateCallbacks) {
        simAppEnv.showTutorialPrompt(stateCallbacks)
    }

    fun loadTutorialFromRaw(tutorialResId: Int, idleNavigator: IdleNavigator) {
        simAppEnv.loadTutorialFromRaw(tutorialResId, idleNavigator)
    }

    //endregion
}

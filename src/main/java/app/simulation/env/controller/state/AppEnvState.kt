/*
 * Base for screen states; the controller exits the old state and enters the new one.
 */
package app.simulation.env.controller.state

import app.simulation.env.controller.AppEnvController

abstract class AppEnvState {
    lateinit var appEnvController: AppEnvController

    abstract fun enter()
    abstract fun exit()
}

/*
 * Callback receiving a slot number and an optional name; serializable.
 */
package app.simulation.env.controller

import java.io.Serializable

interface AppEnvListener: Serializable{

    fun onEvent(slot: Int, name: String?)

}

/*
 * A state whose enter and exit do nothing; the controller starts in it.
 */
package app.simulation.env.controller.state

class IdleState: AppEnvState(){
    override fun enter() {
    }

    override fun exit() {
    }
}

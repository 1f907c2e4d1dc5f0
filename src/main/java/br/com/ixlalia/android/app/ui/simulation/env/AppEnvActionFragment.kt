/*
 * Base action fragment holding an AppEnvController, which must be assigned before any subclass
 * uses it.
 */
package br.com.ixlalia.android.app.ui.simulation.env

import androidx.fragment.app.Fragment
import app.simulation.env.controller.AppEnvController

abstract class AppEnvActionFragment : Fragment() {
    
    lateinit var appEnvController: AppEnvController
}

/*
 * Builds the simulation start screen, where four panels forward taps to the controller to take a
 * photo, choose one from the library, or open a simulation with one of two bundled glTF models. It
 * also scans the app's files directory for saved slots and fills a spinner with their names. A
 * parallel list maps each spinner position back to its slot number. The spinner is built in code
 * rather than inflated, so it sits in frameContainer only between resume and pause.
 */
package br.com.ixlalia.android.app.ui.simulation

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.FrameLayout
import android.widget.Spinner
import br.com.ixlalia.android.app.ui.ArchiFragment
import br.com.ixlalia.app.R
import com.beust.klaxon.JsonObject
import com.beust.klaxon.Parser
import java.io.File
import java.io.FileInputStream

class SimulationMainFragment : ArchiFragment() {

    private lateinit var spinner: Spinner

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_simulation_main, container, false)


        view.findViewById<FrameLayout>(R.id.simulation_main_take_photo_layout).setOnClickListener {
            controller?.showTakePhoto()
        }

        view.findViewById<FrameLayout>(R.id.simulation_main_choose_photo_layout).setOnClickListener {
            controller?.showChooseFromLibrary()
        }


        view.findViewById<FrameLayout>(R.id.simulation_main_model_1_layout).setOnClickListener {
            controller?.showSimulationWithModel("models/Furniture_01.gltf")
        }

        view.findViewById<FrameLayout>(R.id.simulation_main_model_2_layout).setOnClickListener {
            controller?.showSimulationWithModel("models/Furniture_02.gltf")
        }

        // items and actualIndexes grow together, so items[p] labels slot actualIndexes[p]; index 0
        // pairs the placeholder with a dummy 0.
        val items = arrayListOf("Carregar salvo")
        val actualIndexes = arrayListOf(0)
        var anySaved = false
        // Slots 0 to 3 are probed and missing files are skipped, so with only slot-1.json and
        // slot-3.json present the lists become [placeholder, name1, name3] and [0, 1, 3].
        for (i in 0..3) {
            val file = File(requireActivity().filesDir, "slot-$i.json")
            if (file.exists()) {
                anySaved = true
                // use closes the stream once parsing ends; a slot whose object has no name key
                // gets the fallback label below.
                val map = FileInputStream(file).use { Parser().parse(it) } as JsonObject
                if (map.containsKey("name")) {
                    items.add(map.getValue("name") as String)
                } else {
                    items.add("-- sem nome --")
                }
                actualIndexes.add(i)
            }
        }

        val adapter = ArrayAdapter(requireContext(),
            R.layout.spinner_item, items)
        spinner = Spinner(activity)
        spinner.adapter = adapter
        // With no saved file the spinner holds only the placeholder and cannot be opened.
        spinner.isEnabled = anySaved

        spinner.onItemSelectedListener = object :
            AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>,
                                        view: View?, position: Int, id: Long) {
                // Position 0 is the "Carregar salvo" placeholder entry
                if (position > 0) {

                    controller?.showSimulationWithSlot(actualIndexes[position])
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>) {
            }
        }

        return view
    }


    /**
     * The spinner is not part of the view returned by onCreateView, so it has to be detached here
     * to stay off screen while another fragment is shown.
     */
    override fun onFragmentPause() {
        frameContainer?.removeView(spinner)
    }

    override fun onFragmentResume() {
        frameContainer?.addView(spinner)
    }

    companion object {
        fun newInstance() =
            SimulationMainFragment().apply {
                this.arguments = Bundle()
            }
    }

    override fun onAnimationStarted() {
    }

    override fun onAnimationEnded() {
    }
}

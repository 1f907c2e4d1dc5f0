/*
 * Home screen fragment with three tappable areas. Two of them forward to the inherited controller.
 * The third asks for confirmation before opening a fixed website in a browser. On each
 * onFragmentResume it also builds a newsletter button, adds it to frameContainer and removes it
 * again in onFragmentPause. That button opens DialogSignUpNewsletterFragment.
 */
package br.com.ixlalia.android.app.ui

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout

import br.com.ixlalia.app.R

class MainFragment : ArchiFragment() {

    /**
     * A fresh Button replaces this on every onFragmentResume, and onFragmentPause removes the
     * current one. A resume must come before the first pause, or reading the lateinit field
     * throws.
     */
    lateinit var signUpNewsletterButton: Button

    companion object {
        fun newInstance(): MainFragment {
            val fragment = MainFragment()
            val args = Bundle()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val rootView = inflater.inflate(R.layout.fragment_main, container, false)

        // controller is nullable, so with ?. a tap does nothing while it is absent.
        rootView.findViewById<FrameLayout>(R.id.main_simulation_layout)
            .setOnClickListener { controller?.showSimulationMain() }

        rootView.findViewById<FrameLayout>(R.id.main_digital_catalog_layout)
            .setOnClickListener { controller?.showDigitalCatalog() }

        rootView.findViewById<FrameLayout>(R.id.website_link).setOnClickListener { view ->
            val builder = AlertDialog.Builder(requireContext())
            builder.setTitle("Ir para o site")
            builder.setMessage("Você será redirecionado para nossa página oficial")

            // One listener serves both buttons, and which tells them apart. The negative branch
            // adds nothing to the dialog's own dismissal.
            val dialogClickListener = DialogInterface.OnClickListener { dialog, which ->
                when (which) {
                    DialogInterface.BUTTON_POSITIVE -> {
                        val browserIntent =
                            Intent(Intent.ACTION_VIEW, Uri.parse("https://www.official-site.example"))
                        // ACTION_VIEW with an https Uri hands the address to an app that handles
                        // web links.
                        startActivity(browserIntent)
                    }
                    DialogInterface.BUTTON_NEGATIVE -> {
                    }
                }
            }

            builder.setPositiveButton("Ir", dialogClickListener)
            builder.setNegativeButton("Cancelar", dialogClickListener)
            builder.create().show()
        }

        return rootView
    }

    override fun onFragmentPause() {
        // A null frameContainer skips the removal, and so does the add in onFragmentResume.
        frameContainer?.removeView(signUpNewsletterButton)
    }

    override fun onFragmentResume() {
        // The button is built in code rather than inflated, so text, background and colour are all
        // set here.
        signUpNewsletterButton = Button(activity)
        signUpNewsletterButton.text = "Assinar Newsletter"
        signUpNewsletterButton.background = null
        signUpNewsletterButton.setTextColor(Color.parseColor("#630563"))
        signUpNewsletterButton.setOnClickListener { showSignUpDialog() }
        frameContainer?.addView(signUpNewsletterButton)
    }

    override fun onAnimationStarted() {
    }

    override fun onAnimationEnded() {
    }

    private fun showSignUpDialog() {
        val dialog = DialogSignUpNewsletterFragment.newInstance()
        // requireFragmentManager throws if the fragment is not attached when the button is
        // pressed.
        dialog.show(requireFragmentManager(), "")
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }
}

/*
 * Shows a dialog with an email field whose confirm button posts a small JSON sign-up request over
 * Volley. A new request queue is made on each press and stopped from both the success and the
 * error listener, so nothing outlives the request. The cancel button only dismisses, and the
 * server's reply is never shown or read.
 */
package br.com.ixlalia.android.app.ui

import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.widget.EditText

import androidx.fragment.app.DialogFragment

import br.com.ixlalia.app.R

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.Volley

import org.json.JSONObject

class DialogSignUpNewsletterFragment : DialogFragment() {

    companion object {
        /**
         * The Bundle is empty, so arguments is non-null in onCreate even though the let block
         * there reads nothing.
         */
        fun newInstance(): DialogSignUpNewsletterFragment {
            val fragment = DialogSignUpNewsletterFragment()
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

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        val builder: AlertDialog.Builder = AlertDialog.Builder(activity)
        val inflater = requireActivity().layoutInflater;
        // The root is null because setView attaches the view later, so the layout's root
        // parameters are not applied.
        val layoutView = inflater.inflate(R.layout.fragment_dialog_sign_up_newsletter, null)
        // The listener captures this field and reads its text when the button is pressed, not when
        // the dialog is built.
        val signUpEmail: EditText = layoutView.findViewById(R.id.sign_up_email_address_edit_text)

        builder.setView(layoutView)
            .setPositiveButton(R.string.newsletter_signup, DialogInterface.OnClickListener { _, _ ->
                // A posting must be made
                val queue = Volley.newRequestQueue(requireContext())
                val jsonBody = JSONObject()
                // The body carries a fixed platform tag beside the typed address.
                jsonBody.put("type", "app.android")
                jsonBody.put("email", signUpEmail.text)
                // The URL comes from the newsletter.url system property when it is set, and from
                // the built-in default otherwise.
                val jsonObjectRequest = JsonObjectRequest(
                    Request.Method.POST,
                    System.getProperty("newsletter.url", "https://functions.example/signUpNewsletter"),
                    jsonBody,
                    Response.Listener { response ->
                        // Only this press's queue is stopped, so its worker threads end
                        queue.stop()
                    },
                    Response.ErrorListener { error ->
                        queue.stop()
                    })
                // Adding the request starts it asynchronously, and the AlertDialog button closes
                // the dialog without waiting for the reply.
                queue.add(jsonObjectRequest)
            })
            .setNegativeButton(
                R.string.newsletter_cancel,
                DialogInterface.OnClickListener { _, _ ->
                    // No operation to do
                })

        return builder.create()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}

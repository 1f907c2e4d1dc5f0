/*
 * Dialog that asks for a project name and hands the save slot and the entered name to an
 * AppEnvListener. newInstance packs the slot and listener into the arguments bundle. onCreate
 * unpacks them before the dialog is built. The positive button passes both to the listener, and
 * the negative button does nothing beyond the dialog's normal dismissal.
 */
package br.com.ixlalia.android.app.ui

import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.EditText
import androidx.fragment.app.DialogFragment
import app.simulation.env.controller.AppEnvListener
import br.com.ixlalia.app.R

class DialogSaveFragment : DialogFragment() {
    private var slotNumber = 0
    private var saveListener : AppEnvListener? = null
    companion object DialogSaveFactory {
        /**
         * The listener travels through the arguments as a Serializable, so it must be serializable
         * to be stored and restored when the fragment is recreated.
         */
        fun newInstance(slotNumber: Int, listener: AppEnvListener): DialogSaveFragment {
            val fragment = DialogSaveFragment()
            val args = Bundle()
            args.putInt("slot_number", slotNumber)
            args.putSerializable("listener", listener)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val data: Bundle? = arguments
        if (data != null) {
            // Runs before onCreateDialog in the fragment lifecycle, so the click handler sees the
            // restored slot and listener.
            slotNumber = data.getInt("slot_number")
            saveListener = data.getSerializable("listener") as AppEnvListener
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val builder: AlertDialog.Builder = AlertDialog.Builder(
            activity
        )
        val inflater: LayoutInflater = requireActivity().layoutInflater
        val view = inflater.inflate(R.layout.fragment_dialog_save, null)
        val nameEditText = view.findViewById<EditText>(R.id.project_name)
        builder.setView(view) // Use Kotlin lambda for onClickListener
            .setPositiveButton("Salvar") { dialog, _ ->
                val inputText = nameEditText.text.toString().trim()
                // The listener receives the trimmed field text, which may be empty. slotNumber
                // stays 0 if no arguments were given.
                saveListener!!.onEvent(slotNumber,inputText)
            }
            .setNegativeButton(R.string.newsletter_cancel, DialogSaveFragment.NoOpClickListener)
        val dialog: AlertDialog = builder.create()
        // A touch outside the dialog does not close it, so it closes only through a button or
        // back.
        dialog.setCanceledOnTouchOutside(false)
        return dialog
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * A shared singleton passed as the negative button's listener. The AlertDialog dismisses
     * itself after the click.
     */
    object NoOpClickListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
            // No-op
        }
    }
}

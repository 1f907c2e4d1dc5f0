/*
 * Shows one reseller's name and address lines in a dialog and offers three actions: phone the
 * reseller, open directions on a web map, or navigate with Waze. The Address comes in through
 * newInstance as a serialized argument and is read back in onCreate, which runs before
 * onCreateView reads its fields. The call button checks CALL_PHONE first. If the permission is
 * missing, it requests it, and onRequestPermissionsResult places the call only when the answer
 * under the same request code is granted.
 */
package br.com.ixlalia.android.app.ui.digital_catalog.where_to_find

import android.Manifest
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import app.address.model.Address
import br.com.ixlalia.app.R

class ResellerDetailsDialogFragment : DialogFragment() {
    /**
     * The request code is compared in onRequestPermissionsResult, so only the answer to the
     * call-permission request can trigger placeCall.
     */
    private val callPermissionRequestCode = 1001
    /**
     * This is set only from the arguments in onCreate, so the fragment must be built through
     * newInstance, or onCreateView fails when it first reads it.
     */
    private lateinit var reseller: Address

    companion object {
        /**
         * The Bundle arguments are restored by the framework when the fragment is re-created, so
         * the reseller survives that. The key "reseller" must match the one read in onCreate.
         */
        fun newInstance(reseller: Address): ResellerDetailsDialogFragment {
            val fragment = ResellerDetailsDialogFragment()
            val bundle = Bundle()
            bundle.putSerializable("reseller", reseller)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            reseller = it.getSerializable("reseller") as Address
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,  savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_reseller_details_dialog, container, false)

        view.findViewById<Button>(R.id.reseller_details_call_button)
            .setOnClickListener {
                if (ContextCompat.checkSelfPermission(context!!, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    // Asked again after an earlier refusal too. The fragment's own requestPermissions
                    // sends the answer to this fragment's onRequestPermissionsResult.
                    requestPermissions(arrayOf(Manifest.permission.CALL_PHONE), callPermissionRequestCode)
                } else {
                    placeCall()
                }
            }

        view.findViewById<TextView>(R.id.reseller_place_name).text = reseller.name
        view.findViewById<TextView>(R.id.reseller_place_adddress).text = reseller.address
        view.findViewById<TextView>(R.id.reseller_place_adddress2).text = reseller.secondaryAddress
        view.findViewById<Button>(R.id.reseller_details_google_maps_button)
            .setOnClickListener { openGoogleMaps() }
        view.findViewById<Button>(R.id.reseller_details_waze_button)
            .setOnClickListener { openWaze() }
        // This hides the dialog's title bar. When the fragment is not shown as a dialog, dialog is
        // null and the call is skipped.
        dialog?.window?.requestFeature(Window.FEATURE_NO_TITLE)
        return view
    }

    /**
     * grantResults can be empty when the request is interrupted, which is why it is checked before
     * index 0 is read.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        if (requestCode == callPermissionRequestCode &&
            grantResults.isNotEmpty() &&
            grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            placeCall()
        }
    }

    private fun placeCall() {
        val intent = Intent(Intent.ACTION_CALL)
        // ACTION_CALL starts the call at once instead of opening the dialer, which is why
        // CALL_PHONE is needed.
        intent.data = Uri.parse("tel:${reseller.phoneNumberToCall}")
        startActivity(intent)
    }

    private fun openGoogleMaps() {
        // The destination is "lat,lng". For example, latitude -23.5 and longitude -46.6 give
        // destination=-23.5,-46.6.
        val intent = Intent(
            Intent.ACTION_VIEW,
            Uri.parse("https://www.google.com/maps/dir/?api=1&destination=${reseller.latitude},${reseller.longitude}"))
        startActivity(intent)
    }

    private fun openWaze() {
        // If no app handles the waze: scheme, startActivity throws ActivityNotFoundException and
        // the store page is opened instead. If that also has no handler, the click does nothing.
        try {
            val url = "waze://?ll=${reseller.latitude}, ${reseller.longitude}&navigate=yes"
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse(url)
            startActivity(intent)
        } catch (ex: ActivityNotFoundException) {
            try {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.waze"))
                startActivity(intent)
            } catch (ignored: ActivityNotFoundException) {}
        }
    }

    /**
     * This only delegates to super. No views or listeners are released here.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }
}

package br.com.ixlalia.android.app.ui.simulation.take_photo

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.os.Bundle
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import app.ui.photo.Photo
import br.com.ixlalia.android.app.ui.ArchiFragment
import br.com.ixlalia.app.R
import java.io.File
import java.io.FileOutputStream

/**
 * Asks the device camera for a picture, keeps it as a file and hands it on like a picked photo.
 */
class TakePhotoFragment : ArchiFragment() {

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_take_photo, container, false)
    }

    override fun onAnimationStarted() {
    }

    /**
     * The camera opens once the screen is in place; without CAMERA granted it is asked first.
     */
    override fun onAnimationEnded() {
        if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED) {
            openCamera()
        } else {
            requestPermissions(arrayOf(Manifest.permission.CAMERA), 1)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        if (requestCode != 1) return super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // A refusal leaves this screen, as the library picker does.
        if (grantResults.size == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            openCamera()
        } else {
            requireActivity().onBackPressed()
        }
    }

    private fun openCamera() {
        startActivityForResult(Intent(MediaStore.ACTION_IMAGE_CAPTURE), 2)
    }

    /**
     * The camera answers with the picture in the "data" extra; it is written to a file in the
     * files directory, whose path becomes the photo's name.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        val bitmap = data?.extras?.get("data") as Bitmap?
        if (requestCode != 2 || resultCode != Activity.RESULT_OK || bitmap == null) {
            requireActivity().onBackPressed()
            return
        }
        val file = File(requireActivity().filesDir, "camera-photo.jpg")
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 100, it) }
        val photo = Photo()
        photo.name = file.absolutePath
        controller?.showMetric(photo)
    }

    override fun onFragmentPause() {
    }

    override fun onFragmentResume() {
    }

    companion object {
        fun newInstance() =
            TakePhotoFragment().apply {
                this.arguments = Bundle()
            }
    }
}

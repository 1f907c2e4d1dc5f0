/*
 * Shows the device's images in a two-column grid, grouped by folder, with a spinner for switching
 * folders. Loading starts only once the entry animation ends. onAnimationEnded creates the
 * PhotoAdapter, then either starts the cursor loader or asks for storage read permission, and the
 * permission result either starts the same loader or backs out of the screen. onLoadFinished
 * groups the MediaStore rows into PhotoBucket objects keyed by bucket id, hands them to the
 * adapter and rebuilds the spinner labels. Tapping a photo forwards it to the controller's metric
 * screen.
 */
package br.com.ixlalia.android.app.ui.simulation.choose_from_library

import android.Manifest
import android.content.ContentUris
import android.content.pm.PackageManager
import android.database.Cursor
import android.os.Bundle
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Spinner
import androidx.core.content.ContextCompat
import androidx.loader.app.LoaderManager
import androidx.loader.content.CursorLoader
import androidx.loader.content.Loader
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ui.photo.Photo
import app.ui.photo.PhotoAdapter
import app.ui.photo.PhotoBucket
import app.ui.photo.PhotoSelectionListener
import br.com.ixlalia.android.app.ui.ArchiFragment
import br.com.ixlalia.app.R

class ChooseFromLibraryFragment : ArchiFragment(), LoaderManager.LoaderCallbacks<Cursor>,
    PhotoSelectionListener {

    private lateinit var adapter: PhotoAdapter

    private val contentUri =
        MediaStore.Images.Media.EXTERNAL_CONTENT_URI

    /**
     * onLoadFinished reads columns back by their position in this array: 0 is the id, 1 the file
     * path, 2 the folder name and 3 the folder id. Reordering the array changes what each field
     * receives.
     */
    private val projection = arrayOf(
        MediaStore.Images.Media._ID,
        MediaStore.Images.Media.DATA,
        MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
        MediaStore.Images.Media.BUCKET_ID
    )

    /**
     * Newest images come first, and that order also holds inside each bucket, since rows are
     * appended as they arrive.
     */
    private var sortOrder: String = "${MediaStore.Images.Media.DATE_ADDED} DESC"

    private lateinit var recyclerView: RecyclerView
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
        val view = inflater.inflate(R.layout.fragment_choose_from_library, container, false)

        recyclerView = view.findViewById(R.id.choose_from_library_recycler_view)

        recyclerView.layoutManager = GridLayoutManager(
            requireContext(), 2)

        // The spinner starts with an empty list so it has an adapter when it is shown on resume
        // before any data has loaded; onLoadFinished swaps in a filled one.
        spinner = Spinner(activity)
        val list = ArrayList<String>()
        val adapterTemp = ArrayAdapter<String>(requireContext(), R.layout.spinner_item, list)
        spinner.adapter = adapterTemp


        return view
    }

    override fun onAnimationStarted() { }

    override fun onAnimationEnded() {

        // adapter is lateinit and first assigned here, before any loader starts, so onLoadFinished
        // and onLoaderReset can use it.
        adapter = PhotoAdapter(requireContext(), this)
        recyclerView.adapter = adapter

        if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            LoaderManager.getInstance(this).initLoader(0,null,this)
        } else {
            // Request code 1 is the one onRequestPermissionsResult handles.
            requestPermissions(arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), 1)
        }

    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        println("request code: $requestCode")
        println("permissions: $permissions")
        println("grantResults: $grantResults")
        when (requestCode) {
            1 -> {

                // Anything other than exactly one granted result, including an empty array from a
                // cancelled dialog, leaves the screen through the activity's back press.
                if ((grantResults.size != 1) || (grantResults[0] != PackageManager.PERMISSION_GRANTED)) {
                    requireActivity().onBackPressed()
                }

                // If request is cancelled, the result arrays are empty.
                if ((grantResults.isNotEmpty() &&
                            grantResults.first() == PackageManager.PERMISSION_GRANTED)) {

                    LoaderManager.getInstance(this).initLoader(0,null,this)

                }
                return
            }
            else -> super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    override fun onFragmentPause() {
        frameContainer?.removeView(spinner)
    }

    override fun onFragmentResume() {
        frameContainer?.addView(spinner)
    }

    companion object {
        fun newInstance() =
            ChooseFromLibraryFragment().apply {
                this.arguments = Bundle()
            }

    }

    override fun onCreateLoader(id: Int, args: Bundle?): Loader<Cursor> {
        return CursorLoader(this.activity!!, contentUri, projection, null, null, sortOrder)
    }

    override fun onLoadFinished(loader: Loader<Cursor>, data: Cursor) {
        println("loading finished with: ${data.count}")
        // An empty cursor leaves the adapter and spinner as they were.
        if (data.count == 0) return

        // Rows are grouped by bucket id, so for ids A, B, A the map gets two buckets: A holds two
        // photos in cursor order and B holds one.
        val buckets = HashMap<String, PhotoBucket>()
        data.moveToFirst()
        do {

            val id = data.getLong(data.getColumnIndex(projection[0]))
            val bucketDisplayName = data.getString(data.getColumnIndex(projection[2]))
            val bucketId = data.getString(data.getColumnIndex(projection[3]))
            // The photo's name gets the DATA column, the file path, while its uri is the content
            // URI built from the row id.
            val photoName = data.getString(data.getColumnIndex(projection[1]))

            val uri = ContentUris.withAppendedId(contentUri, id)

            val bucket: PhotoBucket
            // Only the first row of each bucket sets its name and subtitle.
            if(!buckets.containsKey(bucketId)) {
                bucket = PhotoBucket()
                bucket.name = bucketDisplayName
                bucket.setSubtitle(bucketId)
                buckets[bucketId] = bucket
            } else {
                bucket = buckets[bucketId]!!
            }

            val photoData = Photo()
            photoData.name = photoName
            photoData.uri = uri
            bucket.photos.add(photoData)
        } while(data.moveToNext())

        adapter.setBuckets(buckets)
        adapter.notifyDataSetChanged()

        if (buckets.isNotEmpty()) {

            // Labels are added in the map's key order. That lets spinner position i match
            // buckets.keys.elementAt(i) below.
            val list = ArrayList<String>()
            for(key in buckets.keys) {
                val bucket = buckets[key]!!
                list.add(bucket.name)
            }
            val adapterTemp = ArrayAdapter<String>(requireContext(), R.layout.spinner_item, list)
            spinner.adapter = adapterTemp
            spinner.onItemSelectedListener = object :
                AdapterView.OnItemSelectedListener {
                override fun onItemSelected(parent: AdapterView<*>,
                                            view: View?, position: Int, id: Long) {
                    // This relies on buckets not changing after the labels were built, so both walks
                    // see the same key order.
                    val key = (buckets.keys.elementAt(position))
                    // selectBucket receives the bucket id, not the folder name shown in the
                    // spinner.
                    adapter.selectBucket(key)
                    adapter.notifyDataSetChanged()
                }

                override fun onNothingSelected(parent: AdapterView<*>) {
                }
            }
        }
    }

    /**
     * Empties the grid when the loader's data is released; the spinner keeps its last labels.
     */
    override fun onLoaderReset(loader: Loader<Cursor>) {
        adapter.clearBuckets()
        adapter.notifyDataSetChanged()
    }

    override fun onPhotoSelected(photoData: Photo) {
        // controller may be null, in which case the tap does nothing.
        controller?.showMetric(photoData)
    }
}

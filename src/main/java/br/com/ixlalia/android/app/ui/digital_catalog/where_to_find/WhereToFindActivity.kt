/*
 * Finds resellers near a postal code or near the device's GPS location, then lists them and marks
 * them on a map. The reseller list is parsed once from a raw resource in onCreate. Each search
 * clears the map and the list and resolves a Location: a postal code goes through Geocoder on a
 * background thread, and GPS uses the last known fused location. showNearbyResellers then widens a
 * radius until enough resellers are found and fills both the adapter and the map. Every map call
 * uses ?., so results still reach the list while mMap is null, and a denied location permission
 * switches the GPS toggle back off.
 */
package br.com.ixlalia.android.app.ui.digital_catalog.where_to_find

import android.Manifest
import android.content.pm.PackageManager
import android.location.Geocoder
import android.location.Location
import android.os.Bundle
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.Switch
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.address.model.Address
import app.ui.reseller.ResellerAdapter
import app.ui.reseller.ResellerClickListener
import app.address.parser.AddressParser
import br.com.ixlalia.app.R
import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions

class WhereToFindActivity : AppCompatActivity(), OnMapReadyCallback, ResellerClickListener {
    /**
     * Set once by onMapReady.
     */
    private var mMap: GoogleMap? = null
    /**
     * Every search scans this whole list. The order of results follows the order parsed here.
     */
    private lateinit var allResellers: List<Address>
    private lateinit var whereToFindAdapter: ResellerAdapter

    override fun onMapReady(googleMap: GoogleMap?) {
        // Until this runs, the searches list resellers without touching the map.
        mMap = googleMap!!
    }

    /**
     * Reached when a reseller in the list is tapped. It opens the details dialog for that
     * reseller.
     */
    override fun onResellerClicked(reseller: Address) {
        ResellerDetailsDialogFragment
            .newInstance(reseller)
            .show(supportFragmentManager, "reseller_details_dialog")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_where_to_find)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        findViewById<Button>(R.id.postal_code_ok_button)
            .setOnClickListener {
                searchByPostalCode()
            }

        // This is parsed synchronously before any search listener can fire, so allResellers is
        // always initialized when findResellersWithin runs.
        val addressParser = AddressParser()
        val inputStream = resources.openRawResource(R.raw.resellers)
        allResellers = addressParser.parse(inputStream)

        (supportFragmentManager.findFragmentById(R.id.mapView) as SupportMapFragment).getMapAsync(this)

        val infoTextView = findViewById<TextView>(R.id.info_text_view)
        infoTextView.text = ""
        // Any editor action, such as the keyboard's done key, hides the keyboard and then
        // searches. Returning true consumes the action.
        findViewById<EditText>(R.id.postal_code_edit_text)
            .setOnEditorActionListener { v, _, _ ->
                v.clearFocus()
                val mgr = this.getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
                mgr.hideSoftInputFromWindow(v.windowToken, 0)
                searchByPostalCode()
                true
            }
        // Only switching on starts a search. Switching off leaves the current results on screen.
        findViewById<Switch>(R.id.gps_switch)
            .setOnCheckedChangeListener{ _: CompoundButton, checked: Boolean ->
                if (checked) {
                    searchByGps()
                }
            }

        val recyclerView = findViewById<RecyclerView>(R.id.where_to_find_places_recycler_view)
            // A span count of 1 gives a single-column list.
            recyclerView.layoutManager = GridLayoutManager(
                this,
                1
            )
        whereToFindAdapter = ResellerAdapter(
            this,
            this
        )
        recyclerView.adapter = whereToFindAdapter
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        when (requestCode) {
            // 1 is the request code passed to requestPermissions in searchByGps.
            1 -> {
                // On denial, or on a result that does not hold exactly one entry, the switch is
                // toggled back off. That fires the checked listener with false, which does
                // nothing.
                if (grantResults.size != 1 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    val gpsSwitch = findViewById<Switch>(R.id.gps_switch)
                    gpsSwitch.toggle()
                }
                // Once granted, the search runs again, and this time the permission check in
                // searchByGps passes.
                if (grantResults.isNotEmpty()) {
                    if (grantResults.first() == PackageManager.PERMISSION_GRANTED) {
                        searchByGps()
                    }
                }
            }
            else -> super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    private fun searchByGps() {
        // Map and list are cleared before the permission check, so a search without permission
        // also leaves them empty.
        mMap?.clear()
        clearResellerList()

        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

            val infoTextView = findViewById<TextView>(R.id.info_text_view)
            infoTextView.text = "Procurando por revendedores (GPS)..."

            // The my-location layer requires the location permission, so it is enabled only in the
            // granted branch.
            mMap?.isMyLocationEnabled = true
            val mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this)
            // The last location can be null when no fix is cached. In that case nothing is shown
            // and the info text keeps its searching message.
            val task = mFusedLocationClient.lastLocation
            task.addOnSuccessListener { loc ->
                loc?.let { location ->
                    showNearbyResellers(location)
                }
            }
            task.addOnFailureListener { e ->
                e.printStackTrace()
                infoTextView.text = "Erro! Tente novamente."
            }
        } else {
            val infoTextView = findViewById<TextView>(R.id.info_text_view)
            infoTextView.text = "Erro! Precisamos da autorização para usar o GPS."
            // The answer arrives in onRequestPermissionsResult under request code 1.
            ActivityCompat.requestPermissions(
                this,
                arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
                1)
        }
    }

    private fun clearResellerList() {
        whereToFindAdapter.setResellers(ArrayList())
        val recyclerView = findViewById<RecyclerView>(R.id.where_to_find_places_recycler_view)
        recyclerView.invalidate()
        recyclerView.scrollToPosition(0)
    }

    private fun searchByPostalCode() {
        val infoTextView = findViewById<TextView>(R.id.info_text_view)
        infoTextView.text = "Procurando por revendedores..."
        mMap?.clear()
        clearResellerList()

        val postalCodeEditText = findViewById<EditText>(R.id.postal_code_edit_text)
        val postalCode = postalCodeEditText.text.toString()
        // Geocoder lookups block, so this runs on a new thread. Every view and map change is
        // posted back with runOnUiThread.
        Thread {
            try {
                val geocoder = Geocoder(this)
                // At most one match is asked for. An empty list takes the error branch below.
                val addresses = geocoder.getFromLocationName(postalCode, 1)
                runOnUiThread {
                    if (addresses.size >= 1) {
                        val address = addresses[0]
                        mMap?.moveCamera(CameraUpdateFactory.newLatLng(LatLng(
                            address.latitude,
                            address.longitude)))
                        mMap?.addMarker(
                            MarkerOptions()
                                .position(LatLng(
                                    address.latitude,
                                    address.longitude))
                                .title(postalCode)
                        )
                        showNearbyResellers(Location("").apply {
                            latitude = address.latitude
                            longitude = address.longitude
                        })
                    } else {
                        val infoTextView = findViewById<TextView>(R.id.info_text_view)
                        infoTextView.text = "Erro! Por favor, verifique o CEP."
                    }
                }
            } catch (ex: Exception) {
                // Any exception from the lookup, such as an I/O failure, only shows a retry
                // message.
                runOnUiThread {
                    val infoTextView = findViewById<TextView>(R.id.info_text_view)
                    infoTextView.text = "Erro! Tente novamente."
                }
            }
        }.start()
    }

    private fun showNearbyResellers(location: Location) {
        // The radii are in kilometres and become metres at the call below, so 5f becomes 5000 m.
        // For example, if 3 resellers lie within 5 km and 8 within 10 km, the loop stops at 10 km
        // and shows all 8.
        val searchRanges = arrayListOf(1f, 2f, 5f, 10f, 30f, 50f, 80f, 100f)
        var nearbyResellers = listOf<Address>()
        for (param in searchRanges) {
            nearbyResellers = findResellersWithin(param * 1000, location)
            // The condition is strictly more than 5, so exactly 5 results keep widening the
            // radius. If no radius passes, the 100 km result is kept, even if it is empty.
            if (nearbyResellers.count() > 5) {
                break
            }
        }

        nearbyResellers.forEach { reseller ->
            mMap?.addMarker(MarkerOptions()
                .position(LatLng(
                    reseller.latitude.toDouble(),
                    reseller.longitude.toDouble()))
                .title(reseller.name)
            )
        }


        // This replaces the list with the found resellers, in allResellers order, not sorted by
        // distance.
        whereToFindAdapter.setResellers(nearbyResellers)
        val recyclerView = findViewById<RecyclerView>(R.id.where_to_find_places_recycler_view)
        recyclerView.scrollToPosition(0)
        recyclerView.invalidate()

        val infoTextView = findViewById<TextView>(R.id.info_text_view)
        // The message is chosen by count: none, singular for one, and plural with the number
        // otherwise.
        if (nearbyResellers.isEmpty()) {
            infoTextView.text = "Não foi encontrado nenhum revendedor próximo"
        } else if (nearbyResellers.size == 1) {
            infoTextView.text = "Foi encontrado 1 revendedor próximo"
        } else {
            infoTextView.text = "Foram encontrados ${nearbyResellers.size} revendedores próximos"
        }
        // The camera centres on the searched point at zoom 10, not on the markers, so resellers
        // found at wider radii may lie off screen.
        mMap?.moveCamera(CameraUpdateFactory
            .newLatLngZoom(LatLng(
                location.latitude,
                location.longitude), 10f))
    }

    /**
     * The radius is in metres and the bound is inclusive. Each call recomputes distances from
     * scratch for every reseller.
     */
    private fun findResellersWithin(radius: Float, location: Location): List<Address> {
        val ret = ArrayList<Address>()
        allResellers.forEach { reseller ->
            val distance = location.distanceTo(Location("").apply {
                latitude = reseller.latitude.toDouble()
                longitude = reseller.longitude.toDouble()
            })
            if (distance <= radius) {
                // distanceTo gives metres, so 2500 m is stored as 2.5 km. The value is written
                // onto the shared Address object and is overwritten by each later search.
                reseller.distanceInKm = distance / 1000
                ret.add(reseller)
            }
        }
        return ret
    }
}

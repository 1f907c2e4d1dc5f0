/*
 * Drives the reseller finder screen under Robolectric. A postal code that is typed and confirmed,
 * or a GPS position, becomes a geocoded point, and the resellers near it fill the list, the info
 * text and the map. KnownPostalCodes answers the geocoding for two codes. searchPostalCode waits
 * on the info text, so each assertion sees a finished search. The map is captured through
 * getMapAsync when the class is built, and every test reads markers and the camera from it. The
 * permission tests call onRequestPermissionsResult by hand, so any grant or location must be set
 * before the result is delivered.
 */
package br.com.ixlalia.android.app.ui.digital_catalog.where_to_find

import android.Manifest
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.location.Address
import android.location.Geocoder
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.Switch
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import br.com.ixlalia.android.app.idle
import br.com.ixlalia.android.app.waitUntil
import br.com.ixlalia.app.R
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import java.util.Locale

/** The device's geocoder: knows two postal codes. */
@Implements(Geocoder::class)
class KnownPostalCodes {
    /**
     * Robolectric routes Geocoder.getFromLocationName here. "01310-100" and "20000-000" each yield
     * one Address with fixed coordinates. Any other text yields an empty list, and maxResults is
     * not read.
     */
    @Implementation
    fun getFromLocationName(locationName: String, maxResults: Int): List<Address> {
        val places = mapOf("01310-100" to (-23.5614 to -46.6559), "20000-000" to (-22.90 to -43.20))
        return listOfNotNull(places[locationName]?.let { (lat, lon) ->
            Address(Locale.getDefault()).apply { latitude = lat; longitude = lon }
        })
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [KnownPostalCodes::class])
class WhereToFindTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * This is built in a property initializer, and JUnit makes a new instance per test, so every
     * test gets a fresh activity taken through setup().
     */
    private val activity = Robolectric.buildActivity(WhereToFindActivity::class.java).setup().get()
    /**
     * Only the getMapAsync callback in init sets this, so reading it before that callback has run
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var map: GoogleMap

    init {
        (activity.supportFragmentManager.findFragmentById(R.id.mapView) as SupportMapFragment).getMapAsync { map = it }
    }

    private fun info() = activity.findViewById<TextView>(R.id.info_text_view).text.toString()
    private val list get() = activity.findViewById<RecyclerView>(R.id.where_to_find_places_recycler_view)

    private fun searchPostalCode(code: String) {
        activity.findViewById<EditText>(R.id.postal_code_edit_text).setText(code)
        activity.findViewById<View>(R.id.postal_code_ok_button).performClick()
        // The info text starts with "Procurando" while a search runs. Waiting past it and then
        // idling lets the adapter and the markers settle before anything is asserted.
        waitUntil("the search") { !info().startsWith("Procurando") }
        idle()
    }

    @Test
    fun postalCodeListsResellersOfTheFirstRadiusHoldingMoreThanFive() {
        searchPostalCode("01310-100")
        // Seven is more than five, so this is the radius the test name expects to be used.
        assertEquals("Foram encontrados 7 revendedores próximos", info())
        assertEquals(7, list.adapter!!.itemCount)
        // The map holds one marker more than the list. The first is titled with the searched code,
        // and the second is the reseller in the top cell.
        assertEquals(listOf("01310-100", "Casa dos Puxadores Paulista"), map.markers.take(2).map { it.title })
        assertEquals(8, map.markers.size)
        // The camera is centred on the point KnownPostalCodes returned for the code, at zoom 10.
        assertEquals(10f, map.camera.zoom)
        assertEquals(-23.5614, map.camera.target.latitude, 1e-9)
        val cell = list.getChildAt(0)
        assertEquals("299m", cell.findViewById<TextView>(R.id.reseller_cell_distance_text_view).text)
        assertEquals("(11) 3284-1234", cell.findViewById<TextView>(R.id.reseller_cell_phone_number_text_view).text)

        // An unknown code gets an empty geocoder result, which must clear the list and every
        // marker left by the previous search.
        searchPostalCode("99999-999")
        assertEquals("Erro! Por favor, verifique o CEP.", info())
        assertEquals(0, list.adapter!!.itemCount)
        assertTrue(map.markers.isEmpty())
    }

    @Test
    fun withNoRadiusHoldingMoreThanFiveTheHundredKilometreSetIsShown() {
        // No radius holds more than five here, so the 100 km set is shown. Its single reseller
        // gives the singular wording, and its distance shows in km, where the first test's 299
        // shows in m.
        searchPostalCode("20000-000")
        assertEquals("Foi encontrado 1 revendedor próximo", info())
        val cell = list.getChildAt(0)
        assertEquals("Rio Ferragens", cell.findViewById<TextView>(R.id.reseller_cell_name_text_view).text)
        assertEquals("51km", cell.findViewById<TextView>(R.id.reseller_cell_distance_text_view).text)
    }

    @Test
    fun gpsAsksForLocationAndListsResellersNearTheLastKnownOne() {
        val gps = activity.findViewById<Switch>(R.id.gps_switch)
        // Turning the switch on without the permission shows the error at once and requests
        // ACCESS_FINE_LOCATION alone.
        gps.isChecked = true
        assertEquals("Erro! Precisamos da autorização para usar o GPS.", info())
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION,
            shadowOf(activity).lastRequestedPermission.requestedPermissions.single())

        // The grant, the enabled GPS provider and the last known location are all in place before
        // the result is delivered. The location equals the "01310-100" point, so the same 7
        // resellers are expected.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val lm = app.getSystemService(LocationManager::class.java)
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER,
            Location(LocationManager.GPS_PROVIDER).apply { latitude = -23.5614; longitude = -46.6559; time = 1 })
        activity.onRequestPermissionsResult(1, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
            intArrayOf(PackageManager.PERMISSION_GRANTED))
        idle()
        assertEquals("Foram encontrados 7 revendedores próximos", info())
        assertTrue(map.isMyLocationEnabled)
        assertTrue(gps.isChecked)
    }

    @Test
    fun refusingLocationFlipsTheSwitchBack() {
        val gps = activity.findViewById<Switch>(R.id.gps_switch)
        gps.isChecked = true
        // With the request denied, the switch turns itself back off and nothing is listed.
        activity.onRequestPermissionsResult(1, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
            intArrayOf(PackageManager.PERMISSION_DENIED))
        assertFalse(gps.isChecked)
        assertEquals(0, list.adapter!!.itemCount)
    }

    @Test
    fun resellerDetailsCallAfterPermissionAskedAgainOpenMapsAndFallBackToTheStoreForWaze() {
        searchPostalCode("01310-100")
        list.getChildAt(0).performClick()
        idle()
        // The dialog is found by its fragment tag, and its name and second address line belong to
        // the top reseller.
        val dialog = activity.supportFragmentManager.findFragmentByTag("reseller_details_dialog") as DialogFragment
        val view = dialog.requireView()
        assertEquals("Casa dos Puxadores Paulista", view.findViewById<TextView>(R.id.reseller_place_name).text)
        assertEquals("Loja 1", view.findViewById<TextView>(R.id.reseller_place_adddress2).text)

        // The phone permission was refused once before, so the system would show a rationale
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.CALL_PHONE, true)
        // Even with a rationale due, the click ends in a request for CALL_PHONE alone. The call
        // intent starts only after the result reaches the dialog.
        view.findViewById<Button>(R.id.reseller_details_call_button).performClick()
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(activity).lastRequestedPermission.requestedPermissions.single())
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE)
        dialog.onRequestPermissionsResult(1001, arrayOf(Manifest.permission.CALL_PHONE), intArrayOf(PackageManager.PERMISSION_GRANTED))
        val call = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CALL, call.action)
        assertEquals("tel:+55-11-32841234", call.dataString)

        // The directions URL carries the reseller's own coordinates, not the searched point.
        view.findViewById<Button>(R.id.reseller_details_google_maps_button).performClick()
        assertEquals("https://www.google.com/maps/dir/?api=1&destination=-23.558746,-46.655389",
            shadowOf(activity).nextStartedActivity.dataString)

        // checkActivities(true) makes startActivity fail for an intent nothing resolves. Only the
        // store intent is registered, so the Waze button falls back to the store page for
        // com.waze.
        shadowOf(app).checkActivities(true)
        val store = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.waze"))
        shadowOf(app.packageManager).addResolveInfoForIntent(store, ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = "com.android.vending"; name = "Store" }
        })
        view.findViewById<Button>(R.id.reseller_details_waze_button).performClick()
        assertEquals("market://details?id=com.waze", shadowOf(activity).nextStartedActivity.dataString)
    }
}

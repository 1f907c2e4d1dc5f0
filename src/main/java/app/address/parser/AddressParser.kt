/*
 * Reads a JSON array from a stream and turns each object in it into an Address, copying text
 * fields, formatting the phone for display and for dialing, and taking coordinates from a nested
 * object.
 */
package app.address.parser

import app.address.model.Address
import com.beust.klaxon.JsonArray
import com.beust.klaxon.JsonObject
import com.beust.klaxon.Parser
import java.io.InputStream

class AddressParser {
  fun parse(inputStream: InputStream): List<Address> {
    val result = Parser().parse(inputStream = inputStream)
    // The top-level value must be an array; any other JSON shape makes this cast throw.
    val resultArray = result as JsonArray<*>
    val jsonObjects: List<JsonObject> = resultArray.filterIsInstance<JsonObject>()

    val addresses = mutableListOf<Address>()
    jsonObjects.forEach {
      val address = Address()

      address.name = it.string("name") ?: ""
      address.address = it.string("address") ?: ""
      address.secondaryAddress = it.string("address-2") ?: ""
      address.setNeighborhood(it.string("neighborhood") ?: "")
      // Throws when "postal-code" is missing or not a number.
      address.setPostalCode(it["postal-code"] as Number)
      var phoneNumber = it.string("phone") ?: ""
      // Inserts a hyphen before the last four digits, so "12345678" becomes "1234-5678" and
      // "123456789" becomes "12345-6789"; other lengths stay unchanged.
      if (phoneNumber.length == 8) {
        phoneNumber = phoneNumber.substring(0, 4) + "-" + phoneNumber.substring(4)
      } else if (phoneNumber.length == 9) {
        phoneNumber = phoneNumber.substring(0, 5) + "-" + phoneNumber.substring(5)
      }

      address.phoneNumber = "(${it.string("phone-local-code")}) $phoneNumber"

      // Built from the raw "phone" value, without the hyphen added above.
      address.phoneNumberToCall = "${it.string("phone-international-code")}" +
        "-${it.string("phone-local-code")}" +
        "-${it.string("phone")}"

      // Throws if "coordinates" is absent or a coordinate is not a number.
      address.latitude = it.obj("coordinates")!!["latitude"] as Number
      address.longitude = it.obj("coordinates")!!["longitude"] as Number

      addresses.add(address)
    }

    return addresses
  }
}

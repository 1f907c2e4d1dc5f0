package app.address.model

import java.io.Serializable

/**
 * Every lateinit property must be assigned before it is read, or Kotlin throws
 * UninitializedPropertyAccessException.
 */
class Address : Serializable {
  lateinit var name: String
  lateinit var address: String
  lateinit var secondaryAddress: String
  lateinit var phoneNumber: String
  lateinit var phoneNumberToCall: String
  lateinit var latitude: Number
  lateinit var longitude: Number
  lateinit var distanceInKm: Number

  // The neighborhood is accepted but not stored.
  fun setNeighborhood(neighborhood: String) {
  }

  // The postal code is accepted but not stored.
  fun setPostalCode(postalCode: Number) {
  }
}

package com.dralara.cabafrica;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** The host's geocoder for tests: Robolectric fakes no look-up by name at SDK 35, so tests name the places (found by name or by their exact point) here. */
@Implements(Geocoder.class)
public class GeocoderShadow {

	public static final Map<String, Address> PLACES = new HashMap<>();

	/** Makes a place known by its name, at the given point. */
	public static Address place(String name, double lat, double lng) {
		Address address = new Address(Locale.US);
		address.setAddressLine(0, name);
		address.setLatitude(lat);
		address.setLongitude(lng);
		PLACES.put(name, address);
		return address;
	}

	@Implementation
	protected List<Address> getFromLocationName(String locationName, int maxResults) {
		List<Address> found = new ArrayList<>();
		if (PLACES.containsKey(locationName.trim())) {
			found.add(PLACES.get(locationName.trim()));
		}
		return found;
	}

	@Implementation
	protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
		List<Address> found = new ArrayList<>();
		for (Address address : PLACES.values()) {
			if (address.getLatitude() == latitude && address.getLongitude() == longitude) {
				found.add(address);
			}
		}
		return found;
	}
}

/*
 * Static helpers that build a Place with the given type and/or guard, record it in a shared map
 * keyed by its id, and return it. The overloads differ only in which Place constructor they call.
 */
package com.ibm.esa.workflow.internal.definition;

import com.ibm.esa.workflow.definition.IGuard;
import com.ibm.esa.workflow.definition.IPlace;

import java.util.HashMap;
import java.util.Map;

public class PlaceFactory {
	
	
	/**
	 * Nothing in this class removes entries, so every created place stays referenced here.
	 */
	private static final Map<String, IPlace> allPlaces = new HashMap<String, IPlace>();

	public static IPlace createPlace(IPlace.Type type, IGuard guard) {
		IPlace place = new Place(type, guard);
		allPlaces.put(place.getId(), place);
		return place;
	}

	public static IPlace createPlace(IPlace.Type type) {
		IPlace place = new Place(type);
		allPlaces.put(place.getId(), place);
		return place;
	}

	public static IPlace createPlace(IGuard guard) {
		IPlace place = new Place(guard);
		allPlaces.put(place.getId(), place);
		return place;
	}

	public static IPlace createPlace() {
		IPlace place = new Place();
		allPlaces.put(place.getId(), place);
		return place;
	}
}

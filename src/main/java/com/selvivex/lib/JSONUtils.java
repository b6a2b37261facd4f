/*
 * Flattens a three-level JSON structure into a sorted set of station names. The levels are an
 * object of types, each an object of lines, each an object of directions, and each direction is an
 * array of station strings. collect and collectArray gather every value under an object's keys.
 */
package com.selvivex.lib;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONUtils {

	private static List<JSONObject> collect(JSONObject object)
			throws JSONException {
		List<JSONObject> result = new ArrayList<JSONObject>();
		Iterator<String> dataIter = object.keys();
		while (dataIter.hasNext()) {
			// Each value at this level must be a JSON object, or getJSONObject throws a
			// JSONException that ends the whole walk.
			result.add(object.getJSONObject(dataIter.next()));
		}
		return result;
	}

	private static List<JSONArray> collectArray(JSONObject object)
			throws JSONException {
		List<JSONArray> result = new ArrayList<JSONArray>();
		Iterator<String> dataIter = object.keys();
		while (dataIter.hasNext()) {
			result.add(object.getJSONArray(dataIter.next()));
		}
		return result;
	}

	private static Set<String> createFullStation(JSONObject data) throws JSONException {
		// UmlauteComparator sets the order, and names it counts as equal are kept only once, so
		// stations shared by several lines or directions appear once.
		Set<String> stations = new TreeSet<String>(new UmlauteComparator());

		List<JSONObject> types = collect(data);
		for (JSONObject type : types) {
			List<JSONObject> lines = collect(type);
			for (JSONObject lineObj : lines) {
				List<JSONArray> directions = collectArray(lineObj);
				for (JSONArray direction : directions) {
					for (int i = 0; i < direction.length(); i++) {
						stations.add(direction.getString(i));
					}
				}
			}
		}
		return stations;
	}
}

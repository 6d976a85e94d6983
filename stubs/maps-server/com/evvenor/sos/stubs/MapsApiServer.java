/*
 * Stand-in for the Google Places and Geocoding web APIs, which cannot be reached here: a small
 * HTTP server on 127.0.0.1 over hospitals.csv beside it. It answers place search (by distance
 * within the radius, and by type), place details (by reference) and reverse geocoding (the
 * address nearest the point), in the JSON fields the app reads. The app is pointed at it with the
 * system property sos.maps.url.
 */
package com.evvenor.sos.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class MapsApiServer {

	private static final double EARTH_RADIUS_METRES = 6371000;

	private static final class Place {
		String reference;
		String name;
		String type;
		double latitude;
		double longitude;
		String phone;
		String address;
	}

	private final List<Place> places = new ArrayList<Place>();
	private HttpServer server;

	public MapsApiServer() throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(
				MapsApiServer.class.getResourceAsStream("hospitals.csv"), StandardCharsets.UTF_8));
		String line;
		while ((line = reader.readLine()) != null) {
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			String[] fields = line.split(";", -1);
			Place place = new Place();
			place.reference = fields[0];
			place.name = fields[1];
			place.type = fields[2];
			place.latitude = Double.parseDouble(fields[3]);
			place.longitude = Double.parseDouble(fields[4]);
			place.phone = fields[5];
			place.address = fields[6];
			places.add(place);
		}
		reader.close();
	}

	/**
	 * @return the base URL to set as sos.maps.url
	 */
	public String start() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/maps/api/", this::handle);
		server.start();
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
		JSONObject answer;
		int status = 200;
		try {
			if (path.equals("/maps/api/place/search/json")) {
				answer = search(query);
			} else if (path.equals("/maps/api/place/details/json")) {
				answer = details(query.get("reference"));
			} else if (path.equals("/maps/api/geocode/json")) {
				answer = geocode(query.get("latlng"));
			} else {
				status = 404;
				answer = new JSONObject().put("status", "NOT_FOUND");
			}
		} catch (RuntimeException | JSONException e) {
			// Any parse error gives HTTP 400 with an empty object. The Google web services answer
			// a malformed request with HTTP 200 and a status such as INVALID_REQUEST.
			status = 400;
			answer = new JSONObject();
		}
		byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	/**
	 * No API key is checked, and every match comes back in one page sorted by distance. Google
	 * requires a key, pages its results and ranks by prominence by default.
	 */
	private JSONObject search(Map<String, String> query) throws JSONException {
		final double[] point = parsePoint(query.get("location"));
		double radius = Double.parseDouble(query.get("radius"));
		String type = query.get("types");
		List<Place> found = new ArrayList<Place>();
		for (Place place : places) {
			if ((type == null || type.equals(place.type)) && distance(point, place) <= radius) {
				found.add(place);
			}
		}
		found.sort(Comparator.comparingDouble(place -> distance(point, place)));
		JSONArray results = new JSONArray();
		for (Place place : found) {
			results.put(new JSONObject().put("reference", place.reference).put("name", place.name));
		}
		return new JSONObject().put("status", found.isEmpty() ? "ZERO_RESULTS" : "OK").put("results", results);
	}

	/**
	 * Only name, location and international phone number are returned, whereas Google's details
	 * result carries many more fields.
	 */
	private JSONObject details(String reference) throws JSONException {
		for (Place place : places) {
			if (place.reference.equals(reference)) {
				JSONObject location = new JSONObject()
						.put("lat", place.latitude)
						.put("lng", place.longitude);
				JSONObject result = new JSONObject()
						.put("name", place.name)
						.put("geometry", new JSONObject().put("location", location));
				if (!place.phone.isEmpty()) {
					result.put("international_phone_number", place.phone);
				}
				return new JSONObject().put("status", "OK").put("result", result);
			}
		}
		return new JSONObject().put("status", "NOT_FOUND");
	}

	/**
	 * Returns only the nearest listed place's address, however far away it is. Google returns
	 * addresses for the point itself, usually several.
	 */
	private JSONObject geocode(String latlng) throws JSONException {
		double[] point = parsePoint(latlng);
		Place nearest = null;
		for (Place place : places) {
			if (nearest == null || distance(point, place) < distance(point, nearest)) {
				nearest = place;
			}
		}
		JSONArray results = new JSONArray();
		if (nearest != null) {
			results.put(new JSONObject().put("formatted_address", nearest.address));
		}
		return new JSONObject().put("status", nearest == null ? "ZERO_RESULTS" : "OK").put("results", results);
	}

	private static double[] parsePoint(String text) {
		String[] parts = text.split(",");
		return new double[] { Double.parseDouble(parts[0]), Double.parseDouble(parts[1]) };
	}

	private static double distance(double[] point, Place place) {
		double lat1 = Math.toRadians(point[0]);
		double lat2 = Math.toRadians(place.latitude);
		double dLat = lat2 - lat1;
		double dLng = Math.toRadians(place.longitude - point[1]);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 2 * EARTH_RADIUS_METRES * Math.asin(Math.sqrt(a));
	}

	private static Map<String, String> parseQuery(String rawQuery) {
		Map<String, String> query = new HashMap<String, String>();
		if (rawQuery != null) {
			for (String pair : rawQuery.split("&")) {
				int equals = pair.indexOf('=');
				if (equals > 0) {
					query.put(pair.substring(0, equals).toLowerCase(Locale.ROOT),
							URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return query;
	}
}

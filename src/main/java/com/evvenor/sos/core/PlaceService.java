/*
 * Finds places of a given type within 5000 metres of a point through the Maps Places web service
 * and turns each result into a HospitalInfo. findPlaces builds a search URL and fetches it. For
 * each result it then fetches a details URL built from that result's reference. Both URLs use the
 * AppUtills base address and the stored API key, and both requests run on the calling thread.
 * UrlContentReceiver separately downloads one URL on its own thread and reports the outcome to a
 * listener.
 */
package com.evvenor.sos.core;

import android.content.Context;
import android.util.Log;

import com.beldara.sos.savior.R;
import com.evvenor.sos.AppUtills;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlaceService {

	private String API_KEY;
    /**
     * Replaced on every findPlaces call; the list returned to the caller is this same object.
     */
    private ArrayList<HospitalInfo> hospitalList;
    public Context context;

	public PlaceService(String apikey, Context mcontext) {
		this.API_KEY = apikey;
        this.context = mcontext;
	}

	public void setApiKey(String apikey) {
		this.API_KEY = apikey;
	}

	public String getAPI_KEY(){
		return this.API_KEY;
	}

	/**
	 * An OVER_QUERY_LIMIT status notifies the user and returns an empty list. A result whose
	 * details lookup fails adds a null element, because getHospitalDetails returns null instead of
	 * throwing. A missing status or results key, or an unparsable search response, throws out of
	 * this method.
	 */
	public List<HospitalInfo> findPlaces(double latitude, double longitude,
			String placeSpecification) throws Exception {

		String urlString = makeUrl(latitude, longitude, placeSpecification);

		String json = getJSON(urlString);

		JSONObject object = new JSONObject(json);

		hospitalList = new ArrayList<>();

		// the status is checked before the results are read
		if(!object.getString("status").equals("OVER_QUERY_LIMIT")) {
			JSONArray array = object.getJSONArray("results");

			for (int i = 0; i < array.length(); i++) {
				try {
                    HospitalInfo place = getHospitalDetails(((JSONObject)array.get(i)).getString("reference"));
					Log.v("Places Services ", "" + place);
					hospitalList.add(place);
				} catch (Exception e) {
                    e.printStackTrace();
				}
			}
		}else {
            AppUtills.showSingleNotification(context,"Google Places over query limit");
        }
		return hospitalList;
	}

	/**
	 * If parsing fails, object stays null and the next call throws NullPointerException, which the
	 * general catch absorbs. So a bad response and a missing result key both yield null.
	 */
	private HospitalInfo getHospitalDetails(String reference) {
        String url = makeReferenceUrl(reference);
        String stringResult = AppUtills.getUrlContents(url);
        JSONObject object = null;
        try{
            object = new JSONObject(stringResult);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        try {
            JSONObject resultObject = object.getJSONObject("result");
            return jsonToHospitalInfo(resultObject);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private String makeReferenceUrl(String reference) {
        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append(AppUtills.getMapsApiUrl() + "/maps/api/place/details/json?");
        urlBuilder.append("reference=" + reference);
        urlBuilder.append("&sensor=" + true);
        urlBuilder.append("&key=" + API_KEY);
        return urlBuilder.toString();
    }

    /**
     * Without international_phone_number, the no_ph_no_found string resource is used instead. A
     * missing geometry, location, lat, lng or name key raises JSONException, and the method then
     * returns null.
     */
    private HospitalInfo jsonToHospitalInfo(JSONObject result)  {
        HospitalInfo hospitalInfo;
        try {
            hospitalInfo = new HospitalInfo();
            JSONObject geom;
            geom = (JSONObject) result.get("geometry");

            JSONObject loc;
            loc = (JSONObject) geom.get("location");

            hospitalInfo.setLatitude((Double) loc.get("lat"));
            hospitalInfo.setLongitude((Double) loc.get("lng"));
            hospitalInfo.setHospitalName(result.getString("name"));
            String number = getJsonValue(result, "international_phone_number", context.getString(R.string.no_ph_no_found), String.class);
            hospitalInfo.setPhone(number);
            Log.v("name", result.getString("name"));
        } catch (JSONException ex) {
            Logger.getLogger(HospitalInfo.class.getName()).log(Level.SEVERE, null, ex);
            hospitalInfo = null;
        }
        return hospitalInfo;
    }


    /**
     * Returns defaultValue when the key is absent; a present value of another type makes the cast
     * throw ClassCastException.
     */
    private static <T> T getJsonValue(JSONObject result, String jsonProperty, T defaultValue, Class<T> expectedType) throws JSONException
    {
        return result.has(jsonProperty) ? expectedType.cast(result.get(jsonProperty)) : defaultValue;
    }

	  /**
	   * Example: latitude 12.5, longitude 77.25 and place hospital give the base plus
	   * /maps/api/place/search/json?location=12.5,77.25&radius=5000&types=hospital&sensor=true&key=
	   * followed by the key.
	   */
	  private String makeUrl(double latitude, double longitude, String place) {
        String latitudeString = Double.toString(latitude);
        String longitudeString = Double.toString(longitude);
        String typesParam = "&types="+place;
        String keyParam ="&sensor="+true+"&key="+API_KEY;
        final String ACTION = AppUtills.getMapsApiUrl() + "/maps/api/place/search/json?location=";
        final String RADIUS = "&radius=5000";

        String  urlString = ACTION+latitudeString+","+longitudeString + RADIUS +
                typesParam+keyParam;

	        return urlString;
	    }
	
	protected String getJSON(String url) {
        return AppUtills.getUrlContents(url);
	}
	
	public static final class UrlContentReceiver implements Runnable{

		private String url;
		private UrlContentReceiverListener listener;

		public interface UrlContentReceiverListener{
			void onUrlContentReceived(String urlContent, String url);
			void onUrlContentReceiveFailed(Exception exception, String url);
		}
		/**
		 * Stores the URL and listener in fields that run reads on the new thread, then returns at
		 * once; with a null listener the result is dropped.
		 */
		public void receiveContent(String url, UrlContentReceiverListener listener){
			this.url = url;
			this.listener = listener;
			final Thread t = new Thread(this, "UrlContentReceiver");
			t.start();
		}

		public void run() {
			StringBuilder downloadedContent = new StringBuilder();
			
			try {
				// Create a URL for the desired page
				URL urlObj = new URL(url);
	
				// Read all the text returned by the server
				URLConnection conn = urlObj.openConnection();
			
				BufferedReader in = new BufferedReader(new InputStreamReader(
						conn.getInputStream()),8);
				String contentLine;
	
				// readLine strips line endings, so each line is rejoined with a single \n,
				// including after the last line.
				while ((contentLine = in.readLine()) != null) {
					downloadedContent.append(contentLine+"\n");
				}
				in.close();
			} catch (Exception e) {
				e.printStackTrace();
				// Any failure, such as a malformed URL or an I/O error, goes to the failure
				// callback, and the return skips the success callback.
				if(listener!=null)
				listener.onUrlContentReceiveFailed(e, url);
				return;
			}
			// The listener is called on the background thread, with onUrlContentReceived only once
			// the whole content has been read.
			if(listener!=null)
			listener.onUrlContentReceived(downloadedContent.toString(), url);
		}
	}
}

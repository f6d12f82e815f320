/*
 * Builds and runs YouTube Data API requests through a caller-supplied YouTube client, and keeps a
 * few user settings in Android preferences. Each request method fills a HashMap of parameter names
 * and values, creates the list request from its "part" entry, copies the remaining entries onto
 * the request through their setters, then calls execute(). The live, related, search and id
 * lookups only log the response and send failures to Crashlytics. The most-popular, region and
 * category methods return the response to the caller. The account name lives in a private
 * preferences file named "accountName", which getUserAccountName and setUserAccountName both use.
 */
package com.ixrovel.music.ytube;

import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.I18nRegionListResponse;
import com.google.api.services.youtube.model.SearchListResponse;
import com.google.api.services.youtube.model.VideoCategoryListResponse;
import com.google.api.services.youtube.model.VideoListResponse;
import com.ixrovel.themelibrary.PreferenceUtils;
import com.ixrovel.utils.CommonUtils;

import java.io.IOException;
import java.util.HashMap;

public class YoutubeAPIMethods {

	/**
	 * Searches for live videos matching "news", with at most 25 results, and logs the response.
	 * Nothing is returned, so the caller gets no data and any failure reaches only Crashlytics.
	 */
	public static void getVideoListLiveNews(YouTube youtube){
		try {
			// Define the API request for retrieving search results.
			YouTube.Search.List search = null;
			HashMap<String, String> params = new HashMap<>();
			
			params.put("part", "snippet");
			params.put("eventType", "live");
			params.put("maxResults", "25");
			params.put("q", "news");
			params.put("type", "video");
			
			// The request is created from the part value first, and the setters below fill in the
			// other query parameters on that same request object.
			search = youtube.search().list(params.get("part").toString());
			
			if (params.containsKey("eventType") && params.get("eventType") != "") {
				search.setEventType(params.get("eventType").toString());
			}
			
			if (params.containsKey("maxResults")) {
				// maxResults is stored as text in the map, so it is parsed back to a long, for
				// example "25" becomes 25L.
				search.setMaxResults(Long.parseLong(params.get("maxResults").toString()));
			}
			
			
			if (params.containsKey("q") && params.get("q") != "") 
			{
				search.setQ(params.get("q").toString());
			}
			
			if (params.containsKey("type") && params.get("type") != "") {
				search.setType(params.get("type").toString());
			}
			
			
			SearchListResponse response = search.execute();
			System.out.println(response);
			Log.i("API Response ", response.toString());
			
		    
	    
	} catch (Exception e) {
		// Any exception, including an IOException from execute(), is wrapped and logged rather
		// than thrown, so callers cannot tell a failed call from a successful one.
		Throwable th=new Throwable("Fialde API", e);
		Crashlytics.logException(th);
	}
	}
	
	/**
	 * Searches for videos related to videoId and logs the result. An empty videoId leaves
	 * relatedToVideoId unset, so the search runs with only part and type. A null videoId makes the
	 * toString() call throw, and the outer catch logs that.
	 */
	public static void getVideoListRelatedTo(YouTube youtube,String videoId){
		try {
			// Define the API request for retrieving search results.
	        YouTube.Search.List search = null;
			HashMap<String, String> params = new HashMap<>();
			
			params.put("part", "snippet");
			params.put("relatedToVideoId",videoId);
			params.put("type", "video");
			
			try {
				search = youtube.search().list(params.get("part").toString());
			} catch (IOException ex) {
				// The inner catch rethrows the IOException unchanged, so it still reaches the
				// outer catch and is logged there.
				throw ex;
			}
			
			if (params.containsKey("relatedToVideoId") && !"".equals(params.get("relatedToVideoId"))) {
				search.setRelatedToVideoId(params.get("relatedToVideoId").toString());
			}
			
			
			if (params.containsKey("type") && params.get("type") != "") {
				search.setType(params.get("type").toString());
			}
			
			
			SearchListResponse response = null;
			try {
				response = search.execute();
			} catch (IOException ex) {
				throw ex;
			}
			Log.i("API Response ", response.toString());
		    
	    
	} catch (Exception e) {
		Throwable th=new Throwable("Fialde API", e);
		Crashlytics.logException(th);
	}
	}
	
	/**
	 * Runs a free-text video search for query with up to 25 results and only logs the response. An
	 * empty query skips setQ, so the request then carries no search terms.
	 */
	public static void getVideoListBySearch(YouTube youtube,String query){
	try {
		// Define the API request for retrieving search results.
        YouTube.Search.List search = null;
		HashMap<String, String> params = new HashMap<>();
		
		params.put("part", "snippet");
		params.put("maxResults", "25");
		params.put("q",query);
		params.put("type", "video");
		
		search = youtube.search().list(params.get("part").toString());
		
		if (params.containsKey("maxResults")) {
			search.setMaxResults(Long.parseLong(params.get("maxResults").toString()));
		}
		
		
		if (params.containsKey("q") && !"".equals(params.get("q"))) {
			search.setQ(params.get("q").toString());
		}
		
		if (params.containsKey("type") && params.get("type") != "") {
			search.setType(params.get("type").toString());
		}
		
		
		SearchListResponse response = search.execute();
		
		System.out.println(response);
		Log.i("API Response ", response.toString());
		
	    
    
} catch (Exception e) {
	Throwable th=new Throwable("Fialde API", e);
	Crashlytics.logException(th);
}
}
	
	/**
	 * Fetches one page of the mostPopular chart with snippet, contentDetails and statistics.
	 * Unlike the logging methods, it lets an IOException reach the caller. A null or empty
	 * regionCode falls back to "IN". A null or empty category is never put in the map, so
	 * setVideoCategoryId is skipped.
	 */
	public static VideoListResponse getVideoListMostPopularWithCategory(YouTube youtube,
			String regionCode, String videoCategoryId,String token) throws IOException{
		
			// Define the API request for retrieving the most popular videos.
			YouTube.Videos.List search= null;
			
			HashMap<String, String> params = new HashMap<>();
			
			params.put("part", "snippet,contentDetails,statistics");
			params.put("chart", "mostPopular");
			if (!CommonUtils.isNullOrEmpty(videoCategoryId))
				params.put("videoCategoryId",videoCategoryId);
			// pageToken is put even when it is empty. The equals check further down is what keeps
			// an empty token off the request, so the first page is asked for.
			params.put("pageToken", token);
			params.put("regionCode", CommonUtils.isNullOrEmpty(regionCode) ? "IN": regionCode);

		
			search = youtube.videos().list(params.get("part").toString());
			
			if (params.containsKey("chart") && params.get("chart") != "") {
				search.setChart(params.get("chart").toString());
			}
			
			if (params.containsKey("regionCode") && params.get("regionCode") != "") 
			{
				search.setRegionCode(params.get("regionCode").toString());
			}
			
			if (params.containsKey("videoCategoryId") && params.get("videoCategoryId") != "") {
				search.setVideoCategoryId(params.get("videoCategoryId").toString());
			}
			
			if (params.containsKey("pageToken") && !"".equals(params.get("pageToken"))) {
				search.setPageToken(params.get("pageToken").toString());
			}
			
			// Logs the full parameter map at debug level, which shows the region and category
			// actually sent.
			Log.d("PARAMS", params.toString());

			// Call the API.
			return search.execute();
	}
	
	/**
	 * Looks up videos by id with snippet, contentDetails and statistics and logs the response.
	 * Nothing is returned.
	 */
	public static void getVideoListById(YouTube youtube,String videoId){
		try {
			// Define the API request for retrieving the videos with the given id.
	        YouTube.Videos.List search;
			HashMap<String, String> params = new HashMap<>();
			
			params.put("part", "snippet,contentDetails,statistics");
			params.put("id", videoId);
			
			search = youtube.videos().list(params.get("part").toString());
			
			if (params.containsKey("id") && !"".equals(params.get("id"))) {
				search.setId(params.get("id").toString());
			}
			
			
			
			
			VideoListResponse response = search.execute();
			System.out.println(response);
			Log.i("API Response ", response.toString());
			
		    
	    
	} catch (Exception e) {
		Throwable th=new Throwable("Fialde API", e);
		Crashlytics.logException(th);
	}
	}
	
	/**
	 * Lists the regions the API offers. When the request fails it logs to Crashlytics and returns
	 * null, so callers must handle null.
	 */
	public static I18nRegionListResponse getCountryI18List(YouTube youtube){
		try {
			// Define the API request for retrieving the i18n regions.
            YouTube.I18nRegions.List search = null;
			HashMap<String, String> params = new HashMap<>();
			
			params.put("part", "snippet");
			params.put("hl", "");
			
			search = youtube.i18nRegions().list(params.get("part").toString());
			
			if (params.containsKey("hl") && params.get("hl") != "") {
				search.setHl(params.get("hl").toString());
			}
			
			
			
			
			I18nRegionListResponse response = search.execute();
			Log.i("API Response ", response.toString());
			return response;
		    
	    
	} catch (Exception e) {
		Throwable th=new Throwable("Fialde API", e);
		Crashlytics.logException(th);
		
	}
		return null;
	}
	
	
	
	/**
	 * Fetches the video categories for a region, defaulting to "IN" when regionCode is null or
	 * empty. Any failure returns null without logging.
	 */
	public static VideoCategoryListResponse getVideoCategoryByRegion(YouTube youtube,String regionCode){
		VideoCategoryListResponse categoriesResponse = null;
		try {
			// Define the API request for retrieving the video categories.
	        YouTube.VideoCategories.List search = null;
			HashMap<String, String> params = new HashMap<>();
			
			params.put("part", "snippet");

			params.put("regionCode", CommonUtils.isNullOrEmpty(regionCode) ? "IN": regionCode);
			
			search = youtube.videoCategories().list(params.get("part").toString());
			
			if (params.containsKey("regionCode") && params.get("regionCode") != "") {
				search.setRegionCode(params.get("regionCode").toString());
			}
			
		
			
			 categoriesResponse = search.execute();
			System.out.println(categoriesResponse);
			
		    
	    
	} catch (Exception e) {
		// A failed request returns null.
		categoriesResponse = null;
	}
		
		return categoriesResponse;
	}
	
	/*
	 *  Method to get the country code of the network
	 * 
	 * */
	public static String getCountryCodeFromDevice(Context context){
	    TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	    // getNetworkCountryIso gives the country code of the registered network in lowercase. It
	    // is upper-cased here so it matches the form of region codes such as "IN" used above.
	    String countryCodeValue = manager.getNetworkCountryIso().toUpperCase();
	    
	    Log.d("COUNTRY CODE", countryCodeValue);

	    return countryCodeValue;
	}
	
	
	/**
	 * Returns the saved account name, or null when none is stored or CommonUtils.isNullOrEmpty
	 * reports it empty, so callers only need a null check.
	 */
	public static String getUserAccountName(Context ctx)
	{
		SharedPreferences pref;
		String userAccountName=null;
		pref = ctx.getSharedPreferences("accountName", Context.MODE_PRIVATE);

		userAccountName = pref.getString("accountName",null);
		if (CommonUtils.isNullOrEmpty(userAccountName))
			userAccountName=null;
		
		return userAccountName;
	}
	
	/**
	 * Stores the name under the same file and key that getUserAccountName reads. apply() updates
	 * the in-memory preferences at once and writes them to disk in the background.
	 */
	public static void setUserAccountName(Context ctx,String accountName){
		SharedPreferences pref = ctx.getSharedPreferences("accountName", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();

		editor.putString("accountName", accountName);
		editor.apply();
	}
	
	
	/**
	 * Reads the category id saved under "VIDEOCATEGORY" and turns null or empty into "". An empty
	 * value passed to getVideoListMostPopularWithCategory leaves the category off the request.
	 */
	public static String getVideocategory(Context ctx)
	{

		String videoCat = PreferenceUtils.getString(ctx, "VIDEOCATEGORY");
		if (CommonUtils.isNullOrEmpty(videoCat))
			videoCat="";
		
		return videoCat;
	}
	
}

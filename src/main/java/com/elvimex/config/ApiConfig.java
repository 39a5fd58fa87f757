/*
 * Holds the search address and a lazily filled country, city and region that the analytics and
 * search code share. The static block assembles searchUrl from decoded pieces and sets the
 * location fields to empty, so the first getCountryCode call performs the lookup.
 */
package com.elvimex.config;

import android.util.Base64;

import com.elvimex.IpLocator;

import org.json.JSONObject;

public final class ApiConfig {

	public static String searchUrl;
	public static String countryCode;
	public static String city;
	public static String region;

	static {
		try{
			String servers[] = new String[3];
			servers[0] = decodeBase64("aHResgr0cwaHM6Lywa9zaGFyZWZyZWVtcDMuY29t\n");
			servers[1] = decodeBase64("aHR0gescaweHM6sdfLy9zaGFyZWZyZWVtcDMuY29t\n");
			servers[2] = decodeBase64("aHRgrs0cHfM6Ldfy9zaGFyZsWZyZWVteacDMuY29t\n");
		}catch(Exception e){}
		searchUrl = decodeBase64("aHR0cHM6Ly9zaGFyZWZyZWVtcDMuY29t\n");
		searchUrl += decodeBase64("Ojg0NDMvbXVzaWMvY2xpZW50X3NlYXJjaC5qc3A/\n");
		searchUrl += decodeBase64("c2VhcmNocXVlcnk9I2tleXdvcmQjJmNvdW50cnk9\n");
		
		countryCode = "";
		city = "";
		region = "";
	}
	
	
	private static String decodeBase64(String text) {
		String base64Decoded = "";
		try {
			byte[] data = Base64.decode(text, Base64.DEFAULT);
			base64Decoded = new String(data, "UTF-8");
		} catch (Exception e) {
		}
		return base64Decoded;
	}
	
	public final static String getCountryCode(){
		// An empty value triggers the lookup, so after a failed lookup the next call tries again.
		// Once countryCode is set, later calls return it without network access, even if city or
		// region then failed to parse.
		if(countryCode == null || countryCode.equals("")){
			try{
				JSONObject json = IpLocator.getJsonFromUrl(System.getProperty("elvimex.locator.url", "http://ip-api.com/json"));
				countryCode = json.getString("countryCode");
				city = json.getString("city");
				region = json.getString("region");
			}catch(Exception e){
                e.printStackTrace();
			}
		}
		return countryCode;
	}
	
}

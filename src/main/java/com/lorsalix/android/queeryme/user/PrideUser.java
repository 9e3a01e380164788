/*
 * Holds one user's profile as public fields and converts it to and from a server JSON reply,
 * default shared preferences and a request parameter map. valid records whether the last load
 * found a user: the JSON constructor checks for a "user_id" key, and loadUserFromSettings checks
 * for a stored id other than -1. Two static helpers translate between the income labels shown to
 * the user and the server's short range codes.
 */
package com.lorsalix.android.queeryme.user;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.lorsalix.android.queeryme.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PrideUser {
	public long ID;
	public String handle;
	public String account;
	public String firstName;
	public String lastName;
	public String sex;
	public String age;
	public String sexuality;
	public String income;
	public String ethnicity;
	public String marriageStatus;
	public String education;
	public String phone;
	public String address1;
	public String address2;
	public String city;
	public String region;
	public String postalCode;
	public boolean betaTester = false;
	
	/* results of attempts to load from JSON;
	 * the other elements of the JSON object are for
	 * the server telling us things--we don't care about those
	 * so we don't bother storing them here
	 */
	
	public boolean valid;
	public String error;
	
	public PrideUser() {
		valid = true;
		ID = -1;
		error = "";
	}
	
	
	
	/**
	 * optString yields an empty string for a missing key, so only "user_id" is required. A
	 * non-numeric id makes getLong throw, and the catch below then marks the object invalid.
	 */
	public PrideUser(JSONObject json) {
		ID = -1;
		valid = true;
		error = "";
		
		try {
			if (json.has("user_id") == true) {
				ID=json.getLong("user_id");
				handle=json.optString("user_handle");
				account=json.optString("user_email");
				firstName=json.optString("user_firstname");
				lastName=json.optString("user_lastname");
				phone=json.optString("user_phone");
				sex=json.optString("user_sex");
				age=json.optString("user_age");
				sexuality=json.optString("user_sexuality");
				income=json.optString("user_income");
				ethnicity=json.optString("user_ethnicity");
				education=json.optString("user_education");
				marriageStatus=json.optString("user_marriage_status");
				address1=json.optString("user_address1");
				address2=json.optString("user_address2");
				city=json.optString("user_city");
				region=json.optString("user_region");
				postalCode=json.optString("user_postalcode");
				
				// Only the exact text "1" sets the beta flag. Any other value, or no value, leaves
				// it false.
				if (json.optString("user_beta").equalsIgnoreCase("1")) {
					betaTester=true;
				}
				
				valid = true;
			}
			else {
				valid = false;
			}
		} catch (Exception e) {
			valid = false;
			e.printStackTrace();
		}
	}
	
	/**
	 * Missing keys fall back to empty strings, -1 and false. phone is not read from here, so it
	 * keeps whatever value it already had.
	 */
	public void loadUserFromSettings(SharedPreferences prefs) {
		account=prefs.getString("EdgeAccountLogin","");
		ID=prefs.getLong("EdgeAccountUserId", -1);
		handle = prefs.getString("userhandle", "");
		firstName = prefs.getString("userfirstname", "");
		lastName = prefs.getString("userlastname", "");
		sex = prefs.getString("user_sex", "");
		age = prefs.getString("user_age", "");
		sexuality = prefs.getString("user_sexuality", "");
		income = prefs.getString("user_income", "");
		ethnicity = prefs.getString("user_ethnicity", "");
		education = prefs.getString("user_education", "");
		marriageStatus = prefs.getString("user_marriage_status", "");
		address1 = prefs.getString("user_address1", "");
		address2 = prefs.getString("user_address2", "");
		city = prefs.getString("user_city", "");
		region = prefs.getString("user_region", "");
		postalCode = prefs.getString("user_postal_code", "");
		betaTester = prefs.getBoolean("user_beta", false);

		// -1 is the id that clearUserFromSettings writes, so a cleared account loads back as
		// invalid.
		if (ID == -1) {
			valid = false;
		}
		else {
			valid = true;			
		}
	}
	
	/**
	 * apply writes asynchronously. Reads of the same SharedPreferences instance see the new values
	 * at once, but the disk write may finish later. phone is not stored.
	 */
	public void saveUserToSettings(Context c) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
		SharedPreferences.Editor e = prefs.edit();

		e.putString("EdgeAccountLogin", account);
		e.putLong("EdgeAccountUserId",ID);
		e.putString("userhandle", handle);
		e.putString("userfirstname", firstName);
		e.putString("userlastname", lastName);
		e.putString("user_sex", sex);
		e.putString("user_age", age);
		e.putString("user_sexuality", sexuality);
		e.putString("user_income", income);
		e.putString("user_ethnicity", ethnicity);
		e.putString("user_education", education);
		e.putString("user_marriage_status", marriageStatus);
		e.putString("user_address1", address1);
		e.putString("user_address2", address2);
		e.putString("user_city", city);
		e.putString("user_region", region);
		e.putString("user_postal_code", postalCode);
		e.putBoolean("user_beta", betaTester);
		
		e.apply();
	}
	
	/**
	 * Writes the same defaults that loadUserFromSettings falls back to, so the next load produces
	 * an invalid user with empty fields.
	 */
	public static void clearUserFromSettings(Context c) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(c);
		SharedPreferences.Editor e = prefs.edit();

		e.putString("EdgeAccountLogin", "");
		e.putLong("EdgeAccountUserId",-1);
		e.putString("userhandle", "");
		e.putString("userfirstname", "");
		e.putString("userlastname", "");
		e.putString("user_sex", "");
		e.putString("user_age", "");
		e.putString("user_sexuality", "");
		e.putString("user_income", "");
		e.putString("user_ethnicity", "");
		e.putString("user_education", "");
		e.putString("user_marriage_status", "");
		e.putString("user_address1", "");
		e.putString("user_address2", "");
		e.putString("user_city", "");
		e.putString("user_region", "");
		e.putString("user_postal_code", "");
		e.putBoolean("user_beta", false);
		
		e.apply();
	}
	
	/**
	 * Builds request parameters with the server's names. account and ID are left out, and null
	 * fields go in as null values.
	 */
	public Map<String, String> toMap() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("firstname",firstName);
		params.put("lastname",lastName);
		params.put("handle",handle);
		params.put("sex",sex);
		params.put("age",age);
		params.put("sexuality",sexuality);
		params.put("income",income);
		params.put("ethnicity",ethnicity);
		params.put("education",education);
		params.put("marriage_status",marriageStatus);
		params.put("phone",phone);
		params.put("address1",address1);
		params.put("address2",address2);
		params.put("city",city);
		params.put("region",region);
		params.put("postalcode",postalCode);
		
		return params;
	}
	
	/**
	 * If both names pass Utils.isValidString, "Ana" and "Lee" give "Ana Lee". A first name alone
	 * keeps its trailing space, as in "Ana ", and if neither name passes the result is empty.
	 */
	public String getFullName() {
		String s = "";
		
		if (Utils.isValidString(firstName)) {
			s += firstName + " ";
		}
		
		if (Utils.isValidString(lastName)) {
			s += lastName;
		}
		
		return s;
	}
	
	/**
	 * Falls back to the login account when the handle does not pass Utils.isValidString.
	 */
	public String getHandleOrLogin() {
		if (Utils.isValidString(handle)) {
			return handle;
		}
		else {
			return account;
		}
	}
	
	/**
	 * The label must match exactly, for example "$35,000-$64,000" gives "35-64". Any other label,
	 * including "$200,000+", gives "200". A null argument throws.
	 */
	public static String income2server(String inc) {
		String incs="200";
		
		if (inc.equals("$0-$9000")) {
			incs = "0-10";
		}
		else if (inc.equals("$10,000-$34,000")) {
			incs = "10-34";
		}
		else if (inc.equals("$35,000-$64,000")) {
			incs = "35-64";
		}
		else if (inc.equals("$65,000-$99,000")) {
			incs = "65-99";
		}
		else if (inc.equals("$100,000-$149,000")) {
			incs = "100-149";
		}
		else if (inc.equals("$150,000-$199,000")) {
			incs = "150-199";
		}

		return incs;
	}


	/**
	 * This is the inverse of income2server. "200" or any unknown code gives "$200,000+", so
	 * income2server("$200,000+") and server2income("200") round-trip each other.
	 */
	public static String server2income(String inc) {
		String incs="$200,000+";
		
		if (inc.equals("0-10")) {
			incs = "$0-$9000";
		}
		else if (inc.equals("10-34")) {
			incs = "$10,000-$34,000";
		}
		else if (inc.equals("35-64")) {
			incs = "$35,000-$64,000";
		}
		else if (inc.equals("65-99")) {
			incs = "$65,000-$99,000";
		}
		else if (inc.equals("100-149")) {
			incs = "$100,000-$149,000";
		}
		else if (inc.equals("150-199")) {
			incs = "$150,000-$199,000";
		}
		
		return incs;
	}
	
}

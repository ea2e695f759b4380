/*
 * Saves and loads the user's profile, sign-in link flags and Twitter token in the
 * SharedPreferences returned by preferences(), and can wipe them. retriveUserInfo reads the keys
 * that storeUserInfo writes and builds a fresh aUser from them, and clearALLpreferences empties
 * the whole store.
 */
package com.ObreVex.Pixels.Controller;

import android.content.SharedPreferences;

import com.ObreVex.Pixels.model.aUser;

public class UserPreference extends BaseController {
	

	public static aUser retriveUserInfo(){
		// Missing keys read as false or as empty strings, so a store with no saved data yields a
		// user with no links and blank fields.
		aUser u = new aUser();

		boolean facebook 	= preferences().getBoolean("User_facebook", false);
		boolean twitter 	= preferences().getBoolean("User_twitter", false);
		boolean pixels 		= preferences().getBoolean("User_pixels", false);

		String Fname 		= preferences().getString("User_Firstname", "");
		String Lname 		= preferences().getString("User_Lastname", "");
		String Email 		= preferences().getString("User_Email", "");
		String Password 	= preferences().getString("User_Password", "");
		String City 		= preferences().getString("User_City", "");
		String State 		= preferences().getString("User_State", "");
		String Country 		= preferences().getString("User_Country", "");
		
		String Twitteraccess_token = preferences().getString("User_twitterToken", "");
		
		u.setSignInState(facebook, twitter, pixels);
		u.setPersonalInfo(Fname, Lname, Email, Password, City, State, Country);
		u.setTwitterAuth(Twitteraccess_token);
		
		return u;
	}
	
	
	public static void storeUserInfo(aUser u){

		// All puts in this editor take effect together when commit writes them synchronously.
		SharedPreferences.Editor editor = preferences().edit();
		editor.putBoolean("User_Signin", u.isSignedIn);
		editor.putBoolean("User_facebook", u.facebookLinked);
		editor.putBoolean("User_pixels", u.pixelsLinked);
		editor.putBoolean("User_twitter", u.twitterLinked);
		editor.putString("User_Firstname", u.Firstname);
		editor.putString("User_Lastname", u.Lastname);
		editor.putString("User_Email", u.Email);
		// The password is not kept on the device, so a stored one is removed.
		editor.remove("User_Password");
		
		editor.putString("User_City", u.City);
		editor.putString("User_State", u.State);
		editor.putString("User_Country", u.Country);

		editor.putString("User_twitterToken", u.TWITTER_ACCESS_TOKEN);
		
		editor.commit();

	}
	
	
	public static void clearALLpreferences(){
		SharedPreferences.Editor editor = preferences().edit();
		// clear removes every key in this preferences store, not only the ones prefixed User_.
		editor.clear();
		editor.commit();

	}
	
}

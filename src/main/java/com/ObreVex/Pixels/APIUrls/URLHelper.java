/*
 * Builds the addresses of the web API endpoints the app calls and fetches JSON text from them.
 * Each endpoint is a relative path constant, and most getters join it to the shared base URL.
 * getPixelsMainImageUrl, getPixelsCommentsUrl, getPixelsLikesUrl and getPixelsFavoritesUrl return
 * the bare path instead. getProductURL appends a product query string to a URL it is given.
 * getJSONDataFromUrl sends an HTTPS GET that carries the client token from DataStore as a bearer
 * header, and it returns either the whole response body or null.
 */
package com.ObreVex.Pixels.APIUrls;

import Utils.HelperFunctions;

import android.util.Log;

import com.ObreVex.Pixels.Controller.DataStore;
import com.ObreVex.Pixels.model.aCustomImage;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

/**
 * Has only static members and keeps no per-instance state; the base URL is read from system
 * properties once, when the class loads, so changing the property afterwards has no effect.
 */
public class URLHelper {

	/**
	 * The trailing slash is required: every path below has no leading slash. For example, base +
	 * "api/search" gives ".../api/search". The system property pixels.base.url, when set, points
	 * the app at another server (the gallery API replacement in stubs/server).
	 */
	private static final String PIXELS_BASE_URL = System.getProperty("pixels.base.url", "https://gallery-api.example/");
	
	/**
	 * Relative path with no base; its getter returns it as is.
	 */
	private static final String PIXELS_MAIN_IMAGE_URL = "api/getimage";
	
	private static final String PIXELS_CUSTOM_IMAGE_URL = "api/getcustomimage";
	
	private static final String PIXELS_CUSTOM_IMAGE_PRICE_URL = "api/getcustomimageprice";
	
	private static final String PIXELS_CUSTOM_IMAGE_ORDER_PAGE_URL = "api/vieworderpage";

	/**
	 * This path, the likes path and the favorites path are also handed out without the base
	 * prepended.
	 */
	private static final String PIXELS_COMMENTS_URL = "api/getimagecomments";
	
	private static final String PIXELS_LIKES_URL = "api/getimagelikes";

	private static final String PIXELS_FAVORITES_URL = "api/getimagefavorites";
	
	/**
	 * Like-status and favorite-status lookups have their own paths, separate from the endpoints
	 * that add a like or favorite.
	 */
	private static final String PIXELS_LIKE_IMAGE_STATUS_URL = "api/getuserimagelikestatus";

	private static final String PIXELS_ADD_TO_LIKES_URL = "api/userlikeimage";

    private static final String PIXELS_DELETE_COMMENT_URL = "api/userdeletecomment";

    private static String PIXELS_EMAIL_WALL_TARGET_URL = "api/emailwalltarget";

	private static final String PIXELS_FAV_IMAGE_STATUS_URL = "api/getuserimagefavoritestatus";

	private static final String PIXELS_ADD_TO_FAVORITES_URL = "api/userfavoriteimage";

	private static final String PIXELS_IMAGE_PRODUCTS_URL = "api/getimageproducts";
	
	private static final String PIXELS_PRODUCT_SIZES_URL = "api/getimageproductsizes";
	
	private static final String PIXELS_PRODUCT_FRAMES_URL = "api/getproductframes";
	
	private static final String PIXELS_PRODUCT_MATS_URL = "api/getproductmats";
	
	private static final String PIXELS_PRODUCT_MAT_WIDTHS_URL = "api/getproductmatwidths";
		
	private static final String PIXELS_GET_TAGTYPES_URL = "api/gettagtypes";

	private static final String PIXELS_GET_SORTOPTIONS_URL = "api/getsortoptions";
	
	private static final String PIXELS_GET_MEDIUMOPTIONS_URL = "api/getmediumoptions";
	
	private static final String PIXELS_GET_COLLECTIONOPTIONS_URL = "api/getcollectionoptions";
	
	private static final String PIXELS_GET_CURRENCYCODES_URL = "api/getcurrencycodes";
	
	private static final String PIXELS_GET_USERACCESSTOKEN_URL = "api/getuseraccesstoken";
	
	private static final String PIXELS_GET_CLIENTACCESSTOKEN_URL = "api/getclientaccesstoken";
	
	private static final String PIXELS_SEARCH_URL = "api/search";
	
	private static final String PIXELS_DELETE_ACCESS_TOKEN = "api/deleteaccesstoken";
	
	private static final String PIXELS_GET_USER_INFO = "api/getuserinfo";

	private static final String PIXELS_UPLOAD_NEW_IMAGE = "api/useruploadimage";
	
	private static final String PIXELS_GET_UPLOAD_IMAGE_PARAMS_URL = "api/getnewimageuploadparameters";
	
	private static final String PIXELS_SET_USER_INFO = "api/setuserinfo";
	
	private static final String PIXELS_GET_MEMBER_INFO = "api/getmemberinfo";
	
	private static final String PIXELS_POST_COMMENT_URL = "api/useraddcomment";
	
	private static final String PIXELS_GET_NOTIFICATION_SETTINGS = "api/getuserpushnotificationsettings";
	
	private static final String PIXELS_SET_NOTIFICATION_SETTINGS = "api/setuserpushnotificationsettings";
	
	private static final String PIXELS_GET_USER_FB_TOKEN = "api/getuseraccesstokenfacebook";
	
	private static final String PIXELS_CREAT_NEW_USER = "api/createnewmember";

	private static final String PIXELS_CHECK_IS_FOLLOWING_URL = "api/getusermemberfollowstatus";

	private static final String PIXELS_FOLLOW_MEMBER = "api/userfollowmember";

	private static final String PIXELS_DELETE_USER_IMAGE = "api/userdeleteimage";

    private static final String PIXELS_FIND_FRIENDS = "api/findfriends";

    private static String PIXELS_GET_INCOMING_ACTIVITY_FILTER_URL = "api/getmemberactivityfilteroptionsincoming";
    private static String PIXELS_GET_OUTGOING_ACTIVITY_FILTER_URL = "api/getmemberactivityfilteroptionsoutgoing";

    private static String PIXELS_GET_MEMBER_OUTGOING_ACTIVITY_URL = "api/getmemberactivityoutgoing";
    private static String PIXELS_GET_MEMBER_INCOMING_ACTIVITY_URL = "api/getmemberactivityincoming";

    private static String PIXELS_GET_GALLERIES_URL = "api/getmembergalleries";
    private static String PIXELS_GET_GALLERY_IMAGES_URL = "api/getgalleryimages";
    private static String PIXELS_GET_MEMBER_IMAGES_URL = "api/getmemberimages";
    private static String PIXELS_GET_FAVORITE_IMAGES_URL = "api/getmemberfavoriteimages";
    private static String PIXELS_GET_FOLLOWER_MEMBERS_URL = "api/getmemberfollowers";
    private static String PIXELS_GET_FOLLOWING_MEMBERS_URL = "api/getmemberfollowing";
    private static String PIXELS_GET_WALL_TARGETS_URL = "api/getwalltarget";

    /**
     * Like most getters below, it concatenates base and path with no separator of its own, relying
     * on the base's trailing slash.
     */
    public static String getWallTargetURL(){
        return PIXELS_BASE_URL+PIXELS_GET_WALL_TARGETS_URL;
    }

    public static String getOutgoingActivityURL(){
        return PIXELS_BASE_URL+PIXELS_GET_MEMBER_OUTGOING_ACTIVITY_URL;
    }

    public static String getIncomingActivityURL(){
        return PIXELS_BASE_URL+PIXELS_GET_MEMBER_INCOMING_ACTIVITY_URL;
    }

    /**
     * Joins the base with the email-wall-target path; the method name is spelled as shown and
     * callers must use that spelling.
     */
    public static String getEmailWallTargeURL(){
        return PIXELS_BASE_URL+PIXELS_EMAIL_WALL_TARGET_URL;
    }



    public static String getPixelsMemberImagesUrl(){
        return PIXELS_BASE_URL+ PIXELS_GET_MEMBER_IMAGES_URL;
    }
    public static String getPixelsGalleriesUrl(){
        return PIXELS_BASE_URL + PIXELS_GET_GALLERIES_URL;
    }
    public static String getPixelsGalleryImagesUrl(){
        return PIXELS_BASE_URL + PIXELS_GET_GALLERY_IMAGES_URL;
    }
    public static String getPixelsFavoriteImagesUrl(){
        return PIXELS_BASE_URL + PIXELS_GET_FAVORITE_IMAGES_URL;
    }
    public static String getPixelsFollowingMembersUrl(){
        return PIXELS_BASE_URL + PIXELS_GET_FOLLOWING_MEMBERS_URL;
    }
    public static String getPixelsFollowerMembersUrl(){
        return PIXELS_BASE_URL + PIXELS_GET_FOLLOWER_MEMBERS_URL;
    }
    public static String getPixelsIncomingActivityFilterUrl(){
        return PIXELS_BASE_URL + PIXELS_GET_INCOMING_ACTIVITY_FILTER_URL;
    }
    /**
     * Returns the outgoing filter-options address; its incoming counterpart is
     * getPixelsIncomingActivityFilterUrl just above.
     */
    public static String getPixelsOutoingActivityFilterUrl(){
        return PIXELS_BASE_URL + PIXELS_GET_OUTGOING_ACTIVITY_FILTER_URL;
    }


	/**
	 * Appends the product query string to url. Values are concatenated without URL encoding, so
	 * IDs and sizes must already be URL-safe. aCustomImage must have a non-null mat, image size,
	 * frame and currency, or this throws NullPointerException. Example result:
	 * url?imageid=12&producttype=print&matid=3&matwidth=2&imagewidth=16&imageheight=20&frameid=7&currencyid=1.
	 */
	public static String getProductURL(String url, String aImageID,String aProductType, aCustomImage aCustomImage) {
		return url + "?imageid=" + aImageID + "&producttype=" + aProductType + 
				"&matid=" + aCustomImage.getAMat().matID + "&matwidth=" + aCustomImage.getMatWidth() + "&imagewidth=" + 
				aCustomImage.getAImageSize().width + "&imageheight=" + aCustomImage.getAImageSize().height +
				"&frameid=" + aCustomImage.getAFrame().frameID + "&currencyid=" + aCustomImage.getACurrency().currencyID;
	}

	// Get JSON data from the specified URL and return it in a string
	public static String getJSONDataFromUrl(String url) {
		URL urlObject;
		HttpsURLConnection urlConnection = null;
		BufferedReader input = null;
		String line;
		StringBuilder stringBuilder;
		
		// Must run off the main thread: on Android a network call on the UI thread throws
		// NetworkOnMainThreadException, and the catch-all below turns that into a null result.
		try
		{
			// An unparsable string throws MalformedURLException here, which is logged and ends in
			// null.
			urlObject = new URL(url);
			// The cast assumes an https address; a plain http URL yields a connection of another
			// type, the cast throws ClassCastException, and the generic catch returns null.
			urlConnection = (HttpsURLConnection)urlObject.openConnection();
			// The token is read from DataStore on each call, so a token stored later is used by
			// the next request without rebuilding anything.
			urlConnection.setRequestProperty("Authorization", "Bearer " + DataStore.getClientToken());
			// getInputStream performs the request; a 4xx or 5xx status throws IOException here, so
			// error response bodies are never returned.
			input = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
			stringBuilder = new StringBuilder();
			// readLine strips line terminators and the loop adds no separator, so a body of the
			// two lines {"a": and 1} comes back as {"a":1}.
			while((line = input.readLine()) != null)
				stringBuilder.append(line);
			// Closed here on success; the finally block still passes the reader and the connection
			// to closeQuietly on every path.
			input.close();	
			return stringBuilder.toString();
		} 
		catch (MalformedURLException e) 
		{
            // Both logged failures fall through to the null return below.
            Log.d("TESTING", "faILA" + e);
		}
		catch (IOException ie)
		{
            Log.d("TESTING", "faILB" +ie);
		}
        catch(Exception e)
        {

        }
        finally
        {
            // Runs after success and failure alike, so the connection is released even when
            // reading throws partway.
            HelperFunctions.closeQuietly(input, urlConnection);
        }
		// Reached only after a caught exception; a null result means the fetch failed, not that
		// the body was empty.
		return null;
	}
	
	/**
	 * Includes the trailing slash, so a relative path can be appended directly.
	 */
	public static String getPixelsBaseURL() {
		return PIXELS_BASE_URL;
	}

	/**
	 * Unlike getPixelsCustomImageUrl below, no base is prepended here.
	 */
	public static String getPixelsMainImageUrl() {
		return PIXELS_MAIN_IMAGE_URL;
	}
	
	public static String getPixelsCustomImageUrl() {
		
		return PIXELS_BASE_URL + PIXELS_CUSTOM_IMAGE_URL;
	}
	
	public static String getPixelsCustomImagePriceUrl() {
		
		return PIXELS_BASE_URL + PIXELS_CUSTOM_IMAGE_PRICE_URL;
	}
	
	public static String getPixelsCustomImageOrderPageUrl() {
		
		return PIXELS_BASE_URL + PIXELS_CUSTOM_IMAGE_ORDER_PAGE_URL;
	}

	/**
	 * Returns the relative path only, as do getPixelsLikesUrl and getPixelsFavoritesUrl.
	 */
	public static String getPixelsCommentsUrl()
	{
		return PIXELS_COMMENTS_URL;
	}

	public static String getPixelsLikesUrl() {
		return PIXELS_LIKES_URL;
	}

	public static String getPixelsFavoritesUrl() {
		return PIXELS_FAVORITES_URL;
	}

	public static String getPixelsTagTypeUrl() {
		
		return PIXELS_BASE_URL + PIXELS_GET_TAGTYPES_URL;
	}

	public static String getPixelsSortOptionsUrl() {
		
		return PIXELS_BASE_URL + PIXELS_GET_SORTOPTIONS_URL;
	}

	public static String getPixelsMediumOptionsUrl() {
		
		return PIXELS_BASE_URL + PIXELS_GET_MEDIUMOPTIONS_URL;
	}
	
	public static String getPixelsCollectionOptionsUrl() {
		
		return PIXELS_BASE_URL + PIXELS_GET_COLLECTIONOPTIONS_URL;
	}

	/**
	 * User and client access tokens come from two distinct endpoints; this one is for the user
	 * token.
	 */
	public static String getPixelsUserAccessTokenURL() {
		
		return PIXELS_BASE_URL + PIXELS_GET_USERACCESSTOKEN_URL;
	}
	
	public static String getPixelsClientAccessTokenURL() {
		
		return PIXELS_BASE_URL + PIXELS_GET_CLIENTACCESSTOKEN_URL;
	}
	
	public static String getPixelsSearchUrl() {
		
		return PIXELS_BASE_URL + PIXELS_SEARCH_URL;
	}
	
	/**
	 * Points at the endpoint that deletes an access token, despite the getter's name mentioning a
	 * user token.
	 */
	public static String getPixelsDeleteUserTokenURL() {
		
		return PIXELS_BASE_URL + PIXELS_DELETE_ACCESS_TOKEN;
	}

	public static String getPixelsGetUserInfoURL() {
		
		return PIXELS_BASE_URL + PIXELS_GET_USER_INFO;
	}
	
	public static String getUploadNewImageURL() {
		
		return PIXELS_BASE_URL + PIXELS_UPLOAD_NEW_IMAGE;
	}
	
	public static String getPixelsGetUploadImageParamsURL() {
		
		return PIXELS_BASE_URL + PIXELS_GET_UPLOAD_IMAGE_PARAMS_URL;
	}
	
	public static String getPixelsSetUserInfoURL() {
		
		return PIXELS_BASE_URL + PIXELS_SET_USER_INFO;
	}
	
	public static String getPixelsPostCommentUrl() {
		
		return PIXELS_BASE_URL + PIXELS_POST_COMMENT_URL;
	}

	public static String getPixelsGetNotificationSettingsURL() {
		
		return PIXELS_BASE_URL + PIXELS_GET_NOTIFICATION_SETTINGS;
	}

	public static String getPixelsSetNotificationSettingsURL() {
		
		return PIXELS_BASE_URL + PIXELS_SET_NOTIFICATION_SETTINGS;
	}

    public static String getPixelsDeleteCommentUrl() {

        return PIXELS_BASE_URL + PIXELS_DELETE_COMMENT_URL;
    }

	public static String getPixelsAddToLikesUrl() {

		return PIXELS_BASE_URL + PIXELS_ADD_TO_LIKES_URL;
	}

	public static String getPixelsUserFavStatusUrl() {

		return PIXELS_BASE_URL + PIXELS_FAV_IMAGE_STATUS_URL;
	}

	public static String getPixelsUserLikeStatusUrl() {

		return PIXELS_BASE_URL + PIXELS_LIKE_IMAGE_STATUS_URL;
	}

	public static String getPixelsAddToFavoritesUrl() {

		return PIXELS_BASE_URL + PIXELS_ADD_TO_FAVORITES_URL;
	}

	public static String getPixelsImageProductsUrl() {

		return PIXELS_BASE_URL + PIXELS_IMAGE_PRODUCTS_URL;
	}

	public static String getPixelsProductSizeUrl() {

		return PIXELS_BASE_URL + PIXELS_PRODUCT_SIZES_URL;
	}

	public static String getPixelsProductFrameUrl() {

		return PIXELS_BASE_URL + PIXELS_PRODUCT_FRAMES_URL;
	}

	public static String getPixelsProductMatUrl() {

		return PIXELS_BASE_URL + PIXELS_PRODUCT_MATS_URL;
	}

	public static String getPixelsProductMatWidthUrl() {

		return PIXELS_BASE_URL + PIXELS_PRODUCT_MAT_WIDTHS_URL;
	}

	public static String getPixelsMemberInfoURL() {

		return PIXELS_BASE_URL + PIXELS_GET_MEMBER_INFO;
	}

	/**
	 * Facebook-based user token endpoint, separate from the plain user token address above.
	 */
	public static String getPixelsFacebookTokenURL() {

		return PIXELS_BASE_URL + PIXELS_GET_USER_FB_TOKEN;
	}

	public static String getPixelsCurrencyOptionsUrl() {

		return PIXELS_BASE_URL + PIXELS_GET_CURRENCYCODES_URL;
	}

	/**
	 * Member creation address; the constant is spelled PIXELS_CREAT_NEW_USER.
	 */
	public static String getPixelsCreateNewMemberURL() {

		return PIXELS_BASE_URL + PIXELS_CREAT_NEW_USER;
	}

	/**
	 * Follow-status lookup; getPixelsFollowFriendURL below is the address that actually follows a
	 * member.
	 */
	public static String getCheckIsFollowingURL() {

		return PIXELS_BASE_URL + PIXELS_CHECK_IS_FOLLOWING_URL;
	}

	public static String getPixelsFollowFriendURL() {

		return PIXELS_BASE_URL + PIXELS_FOLLOW_MEMBER;
	}

	public static String getDeleteUserImageURL() {

		return PIXELS_BASE_URL + PIXELS_DELETE_USER_IMAGE;
	}
    /**
     * Last endpoint getter; like the others it builds a new string on each call rather than
     * caching it.
     */
    public static String getPixelsFindFriendsURL() {

        return PIXELS_BASE_URL + PIXELS_FIND_FRIENDS;
    }

}

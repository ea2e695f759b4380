/*
 * Static key-value accessors over the shared preferences store that BaseController opens. Each
 * getter reads one key with a fixed default, and each setter opens an editor, writes one key and
 * commits it before returning. The keys cover device settings, the signed-in user's profile and
 * social tokens, push registration data, saved search criteria and notification toggles. Every
 * call goes through preferences(), so BaseController.appContext must be set first. resetUserInfo
 * blanks most user keys in a single write.
 */
package com.ObreVex.Pixels.Controller;

import android.content.SharedPreferences;

public class DataStore  extends BaseController
{

    /**
     * Booleans go to false, strings to "" and the GCM app version to Integer.MIN_VALUE. These
     * match the getters' defaults, so a reset value reads the same as one never stored.
     * ClientToken, user_email, search criteria, toggles, tutorial and resolution keys are left
     * untouched and survive a reset.
     */
    public static void resetUserInfo() {

        // All puts go into this one editor, so they reach the store together on the single commit
        // at the end rather than one write per key.
        SharedPreferences.Editor editor = preferences().edit();

        editor.putBoolean("hasUserToken", false);
        editor.putString("user_token", "");
        editor.putString("user_name", "");
        editor.putString("user_membertype", "");
        editor.putString("user_memberid", "");
        // Here the password key is written as "", while setUserPsw removes it. getUserPsw returns
        // "" in both cases.
        editor.putString("user_psw", "");
        editor.putString("member_name", "");
        editor.putString("user_propic", "");
        editor.putBoolean("facebook_loggedin", false);
        editor.putString("user_address_one", "");
        editor.putString("user_address_two", "");
        editor.putString("user_city", "");
        editor.putString("user_state", "");
        editor.putString("user_postal", "");
        editor.putString("user_country", "");
        editor.putString("user_bio", "");
        editor.putString("user_First_name", "");
        editor.putString("user_Last_name", "");
        editor.putString("facebook_loggedin_token", "");
        editor.putString("twitter_access_token", "");
        editor.putString("twitter_access_token_secret", "");
        editor.putString("twitter_user_SN", "");
        editor.putString("userGCMregid", "");
        // Integer.MIN_VALUE is also getUserGCMRecordAppVersion's default, so after a reset the
        // version reads as never recorded.
        editor.putInt("userGCMappversion", Integer.MIN_VALUE);

        // commit writes synchronously and blocks the calling thread until the store is updated;
        // its boolean success result is dropped.
        editor.commit();

    }

    public static boolean getTutorialShown()
    {
        // The default of false makes the tutorial read as not shown on a fresh install or after
        // app data is cleared.
        return preferences().getBoolean("TutorialShown", false);
    }

    public static void setTutorialShown(boolean isTutorialShown)
    {
        SharedPreferences.Editor editor = preferences().edit();
        editor.putBoolean("TutorialShown", isTutorialShown);
        editor.commit();
    }
    /**
     * Returns true until setResolutionState has run once, because RES_IS_ALTERED defaults to
     * false; after that it returns the stored IsTablet. Example: fresh install gives true, and
     * after setResolutionState(false) it gives false. The true default on IsTablet matters only if
     * RES_IS_ALTERED were stored without IsTablet, which setResolutionState never does.
     */
    public static boolean getResolutionState()
    {
        if(preferences().getBoolean("RES_IS_ALTERED", false)) {
            return preferences().getBoolean("IsTablet", true);
        }
        else {
            return true;
        }
    }
    /**
     * Tells whether setResolutionState has ever run; no method here sets RES_IS_ALTERED back to
     * false.
     */
    public static boolean getResolutionInitialization()
    {
        return preferences().getBoolean("RES_IS_ALTERED", false);
    }
    /**
     * Writes the value and the altered flag in one commit, so getResolutionState never sees the
     * flag without the value.
     */
    public static void setResolutionState(boolean isTablet) {
        SharedPreferences.Editor editor = preferences().edit();
        editor.putBoolean("IsTablet", isTablet);
        editor.putBoolean("RES_IS_ALTERED", true);
        editor.commit();
    }

    public static String getWallTargetURL() {
        // Until setWallTargetURL stores another location, the default points into the app's
        // bundled assets.
        return preferences().getString("Print_Wall_Target_DEST", "file:///android_asset/walltarget.pdf");
    }
    public static void setWallTargetURL(String localURL) {
        SharedPreferences.Editor editor = preferences().edit();
        editor.putString("Print_Wall_Target_DEST", localURL);
        editor.commit();
    }

    /**
     * Empty when no ID was stored or after resetUserInfo.
     */
    public static String getUserGCMRegisterationID() {
        return preferences().getString("userGCMregid", "");
    }
    public static void setUserGCMRegisterationID(String reg_ID) {
        SharedPreferences.Editor editor = preferences().edit();
        editor.putString("userGCMregid", reg_ID);
        editor.commit();
    }

    public static Integer getUserGCMRecordAppVersion() {
        // Returns Integer.MIN_VALUE when no version was recorded or after resetUserInfo, so that
        // value marks "nothing stored".
        return preferences().getInt("userGCMappversion", Integer.MIN_VALUE);
    }
    public static void setUserGCMRecordAppVersion(int version) {
        SharedPreferences.Editor editor = preferences().edit();
        editor.putInt("userGCMappversion", version);
        editor.commit();
    }



    // User info
    public static boolean hasUserToken() {
        // Only a flag. setUserToken raises it, while resetUserInfo and sethasUserToken(false)
        // lower it. sethasUserToken does not touch user_token, so the flag and the token can
        // disagree.
        return preferences().getBoolean("hasUserToken", false);
    }

    public static void sethasUserToken(boolean hasToken) {
        SharedPreferences.Editor editor = preferences().edit();
        editor.putBoolean("hasUserToken", hasToken);
        editor.commit();
    }

    public static String getClientToken() {
        // ClientToken is a separate key from user_token, and resetUserInfo does not clear it.
        return preferences().getString("ClientToken", "");
    }
    public static void setClientToken(String user_token) {
        SharedPreferences.Editor editor = preferences().edit();
        editor.putString("ClientToken", user_token);
        editor.commit();
    }

    public static String getUserToken() {
        return preferences().getString("user_token", "");
    }
    public static void setUserToken(String user_token) {
        SharedPreferences.Editor editor = preferences().edit();
        // Raises hasUserToken in the same commit whatever the token is, including an empty string.
        editor.putBoolean("hasUserToken", true);
        editor.putString("user_token", user_token);
        editor.commit();
    }

    public static String getUserAddress1() {
        // The address fields through getUserCountry are independent keys; each defaults to "" and
        // is blanked by resetUserInfo.
        return preferences().getString("user_address_one", "");
    }
    public static void setUserAddress1(String value) {
        SharedPreferences.Editor editor = preferences().edit();
        editor.putString("user_address_one", value);
        editor.commit();
    }

    public static String getUserAddress2() {
        return preferences().getString("user_address_two", "");
    }
    public static void setUserAddress2(String value) {
        SharedPreferences.Editor editor = preferences().edit();
        editor.putString("user_address_two", value);
        editor.commit();
    }

    public static String getUserCity() {
        return preferences().getString("user_city", "");
    }
    public static void setUserCity(String value) {
        SharedPreferences.Editor editor = preferences().edit();
        editor.putString("user_city", value);
        editor.commit();
    }

    public static String getUserState() {
        return preferences().getString("user_state", "");
    }
    public static void setUserState(String value) {
        SharedPreferences.Editor editor = preferences().edit();
        editor.putString("user_state", value);
        editor.commit();
    }

    public static String getUserPostal() {
        return preferences().getString("user_postal", "");
    }
    public static void setUserPostal(String value) {
        SharedPreferences.Editor editor = preferences().edit();
        editor.putString("user_postal", value);
        editor.commit();
    }

    public static String getUserCountry() {
        return preferences().getString("user_country", "");
    }
    public static void setUserCountry(String value) {
        SharedPreferences.Editor editor = preferences().edit();
        editor.putString("user_country", value);
        editor.commit();
    }

    public static String getUserBIO() {
        // The bio is also among the keys resetUserInfo blanks.
        return preferences().getString("user_bio", "");
    }
    public static void setUserBIO(String value) {
        SharedPreferences.Editor editor = preferences().edit();
        editor.putString("user_bio", value);
        editor.commit();
    }


    public static void setUserName(String name) {
        SharedPreferences.Editor editor = preferences().edit();
        // user_name and member_name (setMemberName) are separate keys and are read back
        // independently.
        editor.putString("user_name", name);
        editor.commit();
    }

    public static String getUserName() {
        return preferences().getString("user_name", "");
    }

    public static void setUserFirstName(String name) {
        SharedPreferences.Editor editor = preferences().edit();
        // Keys are case-sensitive, so the capitalised "user_First_name" and "user_Last_name" must
        // be spelled the same here, in the getters and in resetUserInfo.
        editor.putString("user_First_name", name);
        editor.commit();
    }

    public static void setUserLastName(String name) {
        SharedPreferences.Editor editor = preferences().edit();
        editor.putString("user_Last_name", name);
        editor.commit();
    }

    public static String getUserFirstName() {
        return preferences().getString("user_First_name", "");
    }

    public static String getUserLastName() {
        return preferences().getString("user_Last_name", "");
    }

    public static void setUserPIC(String image) {
        SharedPreferences.Editor editor = preferences().edit();
        // The picture is kept as whatever string the caller passes, with no checking.
        editor.putString("user_propic", image);
        editor.commit();
    }

    public static String getUserPIC() {

        return preferences().getString("user_propic", "");
    }

    public static void setMemberName(String name) {
        SharedPreferences.Editor editor = preferences().edit();
        editor.putString("member_name", name);
        editor.commit();
    }

    public static String getMemberName() {

        return preferences().getString("member_name", "");
    }


    public static void setUserMemberType(String type) {
        SharedPreferences.Editor editor = preferences().edit();
        // Member type and ID are plain strings, and both are blanked by resetUserInfo.
        editor.putString("user_membertype", type);
        editor.commit();
    }

    public static String getUserMemberType() {

        return preferences().getString("user_membertype", "");
    }

    public static void setUserMemberId(String id) {
        SharedPreferences.Editor editor = preferences().edit();
        editor.putString("user_memberid", id);
        editor.commit();
    }

    public static String getUserMemberId() {

        return preferences().getString("user_memberid", "");
    }

    /**
     * The password is not kept on the device: the user token stands for it, so a stored one is
     * removed.
     */
    public static void setUserPsw(String psw) {
        SharedPreferences.Editor editor = preferences().edit();
        // The psw argument is never read; the call's only effect is deleting the key.
        editor.remove("user_psw");
        editor.commit();
    }

    public static String getUserPsw() {

        // Returns "" once setUserPsw or resetUserInfo has run.
        return preferences().getString("user_psw", "");
    }


    public static void setUserEmail(String email) {
        SharedPreferences.Editor editor = preferences().edit();
        // user_email is not part of resetUserInfo, so a stored email stays after a reset.
        editor.putString("user_email", email);
        editor.commit();
    }

    public static String getUserEmail() {
            return preferences().getString("user_email", "");
    }


    public static void setFacebookLoggedin(boolean isFBLogin) {
        SharedPreferences.Editor editor = preferences().edit();
        editor.putBoolean("facebook_loggedin", isFBLogin);
        editor.commit();
    }


    public static boolean getFacebookLoggedin() {

        // Defaults to false; resetUserInfo also sets it false and blanks the Facebook token.
        return preferences().getBoolean("facebook_loggedin", false);
    }

    public static void setFacebookToken(String fb_token) {
        SharedPreferences.Editor editor = preferences().edit();
        editor.putString("facebook_loggedin_token", fb_token);
        editor.commit();
    }

    public static String getFacebookToken() {
        return preferences().getString("facebook_loggedin_token", "");
    }



    public static void setTwitterAccessToken(String token) {
        SharedPreferences.Editor editor = preferences().edit();
        // The Twitter token, secret and screen name are each blanked by resetUserInfo.
        editor.putString("twitter_access_token", token);
        editor.commit();
    }

    public static String getTwitterAccessToken() {
        return preferences().getString("twitter_access_token", "");
    }



    public static void setTwitterAccessTokenSecret(String secret) {
        SharedPreferences.Editor editor = preferences().edit();
        editor.putString("twitter_access_token_secret", secret);
        editor.commit();
    }

    public static String getTwitterAccessTokenSecret() {
        return preferences().getString("twitter_access_token_secret", "");
    }


    public static void setTwitterUserSN(String SN) {
        SharedPreferences.Editor editor = preferences().edit();
        editor.putString("twitter_user_SN", SN);
        editor.commit();
    }

    public static String getTwitterUserSN() {
        return preferences().getString("twitter_user_SN", "");
    }



    // Advs Search
    public static void setSearch(String v) {
        // Saved search criteria persist across launches. Each field commits separately, so setting
        // several costs one write each, and a crash between calls leaves a mix of old and new
        // values.
        SharedPreferences.Editor editor = preferences().edit();
        editor.putString("advSearch_SearchText", v);
        editor.commit();
    }
    public static void setFilter(int v) {
        SharedPreferences.Editor editor = preferences().edit();
        editor.putInt("advSearch_FILTER", v);
        editor.commit();
    }
    public static void setMedium(int v) {
        SharedPreferences.Editor editor = preferences().edit();
        editor.putInt("advSearch_MEDIUM", v);
        editor.commit();
    }
    public static void setSort(int v) {
        SharedPreferences.Editor editor = preferences().edit();
        editor.putInt("advSearch_SORT", v);
        editor.commit();
    }
    public static void setCollection(int v) {
        SharedPreferences.Editor editor = preferences().edit();
        editor.putInt("advSearch_COLLECTION", v);
        editor.commit();
    }
    public static void setArtist(int v) {
        SharedPreferences.Editor editor = preferences().edit();
        editor.putInt("advSearch_ARTISTS", v);
        editor.commit();
    }
    public static void setCurrency(int v) {
        SharedPreferences.Editor editor = preferences().edit();
        editor.putInt("advSearch_CURRENCY", v);
        editor.commit();
    }

    public static String getSearchText() {
        // The search text defaults to "", and resetUserInfo does not clear it.
        return preferences().getString("advSearch_SearchText", "");
    }
    public static int getFilter() {
        // The integer criteria default to 0 when unset.
        return preferences().getInt("advSearch_FILTER", 0);
    }
    public static int getMedium() {
        return preferences().getInt("advSearch_MEDIUM", 0);
    }
    public static int getSort() {
        return preferences().getInt("advSearch_SORT", 0);
    }
    public static int getCollection() {
        return preferences().getInt("advSearch_COLLECTION", 0);
    }
    public static int getArtist() {
        return preferences().getInt("advSearch_ARTISTS", 0);
    }
    public static int getCurrency() {
        // The currency default is 5, unlike the other criteria, which default to 0.
        return preferences().getInt("advSearch_CURRENCY", 5);
    }

    public static int getACBarHeight() {
        // Returns 75 until setACBarHeight stores another value.
        return preferences().getInt("ACBAR_HEIGHT", 75);
    }

    public static void setACBarHeight(int out) {
        SharedPreferences.Editor editor = preferences().edit();
        editor.putInt("ACBAR_HEIGHT", out);
        editor.commit();
    }

    public static boolean getLikeToggle() {
        // The notification toggles default to true, so every kind reads as on until switched off.
        // GcmIntentService filters pushes with its own settings object read through
        // NotificationExternalReadWrite, not with these keys.
        return preferences().getBoolean("NOTE_LikeToggle", true);
    }
    public static void setLikeToggle(boolean isOn) {
        SharedPreferences.Editor editor = preferences().edit();
        editor.putBoolean("NOTE_LikeToggle", isOn);
        editor.commit();
    }

    public static boolean getFavoriteToggle() {
        return preferences().getBoolean("NOTE_FavoriteToggle", true);
    }
    public static void setFavoriteToggle(boolean isOn) {
        SharedPreferences.Editor editor = preferences().edit();
        editor.putBoolean("NOTE_FavoriteToggle", isOn);
        editor.commit();
    }

    public static boolean getCommentToggle() {
        return preferences().getBoolean("NOTE_CommentToggle", true);
    }
    public static void setCommentToggle(boolean isOn) {
        SharedPreferences.Editor editor = preferences().edit();
        editor.putBoolean("NOTE_CommentToggle", isOn);
        editor.commit();
    }

    public static boolean getFollowToggle() {
        return preferences().getBoolean("NOTE_FollowToggle", true);
    }
    public static void setFollowToggle(boolean isOn) {
        SharedPreferences.Editor editor = preferences().edit();
        editor.putBoolean("NOTE_FollowToggle", isOn);
        editor.commit();
    }

    public static boolean getUploadToggle() {
        return preferences().getBoolean("NOTE_UploadToggle", true);
    }
    public static void setUploadToggle(boolean isOn) {
        SharedPreferences.Editor editor = preferences().edit();
        editor.putBoolean("NOTE_UploadToggle", isOn);
        editor.commit();
    }

}

/*
 * Stores push notification payloads and a user push-setting object as JSON text in a folder on
 * external storage, reading and writing through FileManager. Incoming payloads are appended to a
 * JSON array in one file. handleEntryRead returns that array and then resets the file to an empty
 * array, so each stored payload is handed out once. Settings live in a separate file that is
 * overwritten whole on each write and read back as one object. Each method first creates the
 * folder if it is missing.
 */
package Utils;

import android.os.Environment;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

public class NotificationExternalReadWrite {
    /**
     * Computed once when the class loads; every file path below is built from this prefix, which
     * ends in a slash.
     */
    static final String directory = Environment.getExternalStorageDirectory().toString() + "/pixels/";

    public static void handleNewNotification(JSONObject gcm_object){
        //find directory & create if needed
        if(gcm_object == null)
            return;

        File dirPath = new File(directory);
        if(!dirPath.exists()){
            dirPath.mkdir();
        }
        File notificationfile = new File(directory + "gcm-temp.txt");

        /*  [
                {
                    "key1": "val1",
                    "key2": "val2"
                }
            ]
        */

        String data = FileManager.readFromFile(notificationfile);

        //merge
        if(data == null || data.isEmpty()){
            FileManager.writeToFile(notificationfile, new JSONArray().put(gcm_object).toString());
        } else {
            try{
                // If the stored text is not a valid JSON array, parsing throws, the new payload is
                // dropped and the file is left unchanged.
                JSONArray arr = new JSONArray(data);
                arr.put(gcm_object);
                FileManager.writeToFile(notificationfile, arr.toString());
            } catch (Exception e){

            }
        }
    }

    public static JSONArray handleEntryRead(){
        //find directory & create if needed
        File dirPath = new File(directory);
        if(!dirPath.exists()){
            dirPath.mkdir();
        }

        File notificationfile = new File(directory + "gcm-temp.txt");

        String data = FileManager.readFromFile(notificationfile);

        if(data == null || data.isEmpty()){
            return new JSONArray();
        } else {
            JSONArray parsed = new JSONArray();
            // The finally block empties the file even when parsing fails, so unreadable content is
            // discarded and an empty array is returned.
            try {
                parsed = new JSONArray(data);

            } catch (Exception e){

            } finally {
                //clear file
                FileManager.writeToFile(notificationfile, new JSONArray().toString());
            }
            return parsed;
        }
    }

    public static void writeUserPushSetting(JSONObject setting){
        //find directory & create if needed
        File dirPath = new File(directory);
        if(!dirPath.exists()){
            dirPath.mkdir();
        }
        File notificationSettingsFile = new File(directory + "gcm-settings.txt");
        try{
            FileManager.writeToFile(notificationSettingsFile, setting.toString());
        } catch (Exception e){

        }
    }

    public static JSONObject readUserPushSetting(){
        //find directory & create if needed
        File dirPath = new File(directory);
        if(!dirPath.exists()){
            dirPath.mkdir();
        }
        File notificationSettingsFile = new File(directory + "gcm-settings.txt");
        try{
           String data = FileManager.readFromFile(notificationSettingsFile);
            if(data != null){
                // A null read gives an empty object; content that cannot be parsed, including an
                // empty string, reaches the catch and also gives an empty object.
                return new JSONObject(data);
            } else {
                return new JSONObject();
            }
        } catch (Exception e){
            return new JSONObject();
        }
    }
}

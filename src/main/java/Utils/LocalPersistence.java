package Utils;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.ObreVex.Pixels.Controller.DataStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

/**
 * Caches lists in the app's private files. Each file holds, in Java serialisation, the id of the
 * member whose profile wrote it and then the list itself; its age is the file's own.
 */
public class LocalPersistence {

    private static final long FIVE_MINUTES = 5 * 60 * 1000;

    /**
     * True when the follow list saved under tag must be fetched again: no readable file, a file
     * written for another member, or one written five minutes ago or more.
     */
    public static boolean isFileOlderThanFiveMinutes(Activity activity, String tag, String memberId) {
        Object[] stored = read(activity, tag);
        if (stored == null || !stored[0].equals(memberId)) {
            return true;
        }
        return System.currentTimeMillis() - new File(activity.getFilesDir(), tag).lastModified() >= FIVE_MINUTES;
    }

    /**
     * The follow list saved under tag, or null when there is no readable file.
     */
    public static Object readObjectFromFile(Activity activity, String tag) {
        Object[] stored = read(activity, tag);
        return stored == null ? null : stored[1];
    }

    /**
     * Saves the follow list under tag, stamped with the shown profile's member id.
     */
    public static void writeObjectToFile(Activity activity, Object object, String tag) {
        write(activity, object, tag);
    }

    /**
     * True when the activity list saved in file was written for this member.
     */
    public static boolean isFileFromSameMemberActivity(Activity activity, String file, String memberId) {
        Object[] stored = read(activity, file);
        return stored != null && stored[0].equals(memberId);
    }

    /**
     * The activity lists saved in file, or null when there is no readable file.
     */
    public static Object readObjectFromFileActivity(Activity activity, String file) {
        Object[] stored = read(activity, file);
        return stored == null ? null : stored[1];
    }

    /**
     * Saves the activity lists in file, stamped with the shown profile's member id.
     */
    public static void writeObjectToFileActivity(Activity activity, ArrayList<Object> content, String file) {
        write(activity, content, file);
    }

    /**
     * The profile screen names its member in the "memberid" extra; without it the signed-in
     * member is shown.
     */
    private static String memberIdOf(Activity activity) {
        Bundle extras = activity.getIntent().getExtras();
        String memberId = extras == null ? null : extras.getString("memberid");
        return memberId != null ? memberId : DataStore.getUserMemberId();
    }

    private static void write(Activity activity, Object object, String name) {
        try {
            String memberId = memberIdOf(activity);
            ObjectOutputStream out = new ObjectOutputStream(activity.openFileOutput(name, Context.MODE_PRIVATE));
            try {
                out.writeObject(memberId);
                out.writeObject(object);
            } finally {
                out.close();
            }
        } catch (Exception e) {
            Log.e("LocalPersistence", "cannot write " + name, e);
        }
    }

    /**
     * Member id and object, or null when the file is missing or unreadable.
     */
    private static Object[] read(Activity activity, String name) {
        File file = new File(activity.getFilesDir(), name);
        if (!file.exists()) {
            return null;
        }
        try {
            FileInputStream raw = activity.openFileInput(name);
            try {
                ObjectInputStream in = new ObjectInputStream(raw);
                return new Object[]{in.readObject(), in.readObject()};
            } finally {
                raw.close();
            }
        } catch (Exception e) {
            Log.e("LocalPersistence", "cannot read " + name, e);
            return null;
        }
    }
}

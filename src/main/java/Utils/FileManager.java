package Utils;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;

/**
 * Reads and writes whole text files in UTF-8.
 */
public class FileManager {

    /**
     * The file's whole text, or null when it is missing or cannot be read.
     */
    public static String readFromFile(File file) {
        if (!file.exists()) {
            return null;
        }
        try {
            Reader reader = new InputStreamReader(new FileInputStream(file), "UTF-8");
            try {
                StringBuilder text = new StringBuilder();
                char[] buffer = new char[4096];
                int read;
                while ((read = reader.read(buffer)) != -1) {
                    text.append(buffer, 0, read);
                }
                return text.toString();
            } finally {
                reader.close();
            }
        } catch (Exception e) {
            Log.e("FileManager", "cannot read " + file, e);
            return null;
        }
    }

    /**
     * Replaces the file's contents with the text. A failure is logged and leaves no exception.
     */
    public static void writeToFile(File file, String text) {
        try {
            Writer writer = new OutputStreamWriter(new FileOutputStream(file, false), "UTF-8");
            try {
                writer.write(text);
            } finally {
                writer.close();
            }
        } catch (Exception e) {
            Log.e("FileManager", "cannot write " + file, e);
        }
    }
}

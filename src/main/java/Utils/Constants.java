package Utils;

import java.io.InputStream;

public class Constants {

    /**
     * Same as HelperFunctions.convertInputStreamToString: the stream's text, or null when reading
     * fails.
     */
    public static String getStringFromInputStream(InputStream inputStream) {
        return HelperFunctions.convertInputStreamToString(inputStream);
    }
}

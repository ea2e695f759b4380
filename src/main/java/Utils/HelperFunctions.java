package Utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ObreVex.Pixels.BaseActivity;
import com.ObreVex.Pixels.Controller.DataStore;
import com.ObreVex.Pixels.DetailsViewActivity;
import com.ObreVex.Pixels.MainActivity;
import com.ObreVex.Pixels.model.aCustomImage;
import com.ObreVex.Pixels.model.aFrame;
import com.ObreVex.Pixels.model.aImageSize;
import com.ObreVex.Pixels.model.aMat;
import com.ObreVex.Pixels.model.aProduct;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONArray;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.util.regex.Pattern;

/**
 * Static helpers shared by the screens: sizes, network state, counters, images, bitmaps and the
 * keyword and colour views of the details screen.
 */
public class HelperFunctions {

    /**
     * Converts dp to pixels with the context's density, truncating the result; for example, 50 dp
     * at density 2.0 gives 100 px.
     */
    public static int XdpToPx(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * True when there is an active network that is connected.
     */
    public static boolean isConnectingToInternet(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity == null) {
            return false;
        }
        NetworkInfo info = connectivity.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Raises or lowers the number shown in the view by one. The text must be a plain integer.
     */
    public static void ChangeCount(TextView countView, boolean increment) {
        int count = Integer.parseInt(countView.getText().toString());
        if (increment) {
            count++;
        } else {
            count--;
        }
        countView.setText(String.valueOf(count));
    }

    /**
     * Shows the image at url in the view through the shared universal-image-loader, which the
     * calling screen has initialised.
     */
    public static void LoadImage(String url, ImageView imageView, DisplayImageOptions options) {
        ImageLoader.getInstance().displayImage(url, imageView, options);
    }

    /**
     * Keeps the favourites ("fav") or likes grid of the details screen centred after its column
     * count was set for the orientation: on phones the side areas around the grid are shown in
     * portrait and hidden in landscape, and the columns share the grid's width equally.
     */
    public static void CenterGridView(GridView gridView, MyViewPager pager, String type, Activity activity, int orientation) {
        if (activity instanceof DetailsViewActivity && !BaseActivity.getIsTablet()) {
            DetailsViewActivity details = (DetailsViewActivity) activity;
            LinearLayout left = type.equals("fav") ? details.FavsLeftWeight : details.LikesLeftWeight;
            LinearLayout right = type.equals("fav") ? details.FavsRightWeight : details.LikesRightWeight;
            int visibility = orientation == Configuration.ORIENTATION_PORTRAIT ? View.VISIBLE : View.GONE;
            if (left != null) {
                left.setVisibility(visibility);
            }
            if (right != null) {
                right.setVisibility(visibility);
            }
        }
        gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        gridView.setGravity(Gravity.CENTER_HORIZONTAL);
    }

    /**
     * Reads the whole stream as text, joining its lines without line breaks, and closes it. Gives
     * null when reading fails.
     */
    public static String convertInputStreamToString(InputStream inputStream) {
        try {
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            StringBuilder result = new StringBuilder();
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                result.append(line);
            }
            inputStream.close();
            return result.toString();
        } catch (Exception e) {
            return null;
        } finally {
            closeQuietly(inputStream, null);
        }
    }

    /**
     * Closes the reader and disconnects the connection, skipping nulls and ignoring close errors.
     */
    public static void closeQuietly(Closeable reader, HttpURLConnection connection) {
        if (reader != null) {
            try {
                reader.close();
            } catch (IOException ignored) {
            }
        }
        if (connection != null) {
            connection.disconnect();
        }
    }

    /**
     * How many option cells fit across the display as it is now: 70 px cells on tablets, 50 dp
     * cells on phones. A whole number, so pages hold full cells only.
     */
    public static float getNumberOfItemsThatFit(Context context, Display display) {
        Point size = new Point();
        display.getSize(size);
        int cell = BaseActivity.getIsTablet() ? 70 : XdpToPx(context, 50);
        return (float) (size.x / cell);
    }

    /**
     * Fixes the list's height to its measured rows, capped to the display height less 200 px,
     * plus the dividers between rows. Returns the capped row total plus 50 px for the popup.
     */
    public static int getTotalHeightofListView(ListView listView, View anchor, Display display) {
        ListAdapter adapter = listView.getAdapter();

        int totalHeight = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, listView);
            row.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            totalHeight += row.getMeasuredHeight();
        }

        Point size = new Point();
        display.getSize(size);
        int maxHeight = size.y - 200;
        if (totalHeight > maxHeight) {
            totalHeight = maxHeight;
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight() * (adapter.getCount() - 1));
        listView.setLayoutParams(params);
        listView.requestLayout();

        return totalHeight + 50;
    }

    /**
     * Draws the activity's whole window, as it is now, into a new bitmap. The window must have
     * been laid out.
     */
    public static Bitmap takeScreenShot(Activity activity) {
        View view = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Returns a blurred copy: each pixel becomes the average of the square of side 2 * radius + 1
     * around it, edges repeated. A radius below 1 gives an unblurred copy.
     */
    public static Bitmap fastblur(Bitmap source, int radius) {
        Bitmap bitmap = source.copy(Bitmap.Config.ARGB_8888, true);
        if (radius < 1) {
            return bitmap;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        int[] rows = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);

        // Rows first, then columns of the row-blurred result.
        blurLines(pixels, rows, height, width, width, 1, radius);
        blurLines(rows, pixels, width, height, 1, width, radius);

        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /**
     * One box-blur pass over lines of pixels: line l starts at l * lineStep and its pixels are
     * step apart.
     */
    private static void blurLines(int[] in, int[] out, int lines, int length, int lineStep, int step, int radius) {
        int window = radius * 2 + 1;
        for (int line = 0; line < lines; line++) {
            int base = line * lineStep;
            int a = 0, r = 0, g = 0, b = 0;
            for (int i = -radius; i <= radius; i++) {
                int p = in[base + clamp(i, length) * step];
                a += p >>> 24;
                r += (p >> 16) & 0xff;
                g += (p >> 8) & 0xff;
                b += p & 0xff;
            }
            for (int i = 0; i < length; i++) {
                out[base + i * step] = ((a / window) << 24) | ((r / window) << 16) | ((g / window) << 8) | (b / window);
                int added = in[base + clamp(i + radius + 1, length) * step];
                int removed = in[base + clamp(i - radius, length) * step];
                a += (added >>> 24) - (removed >>> 24);
                r += ((added >> 16) & 0xff) - ((removed >> 16) & 0xff);
                g += ((added >> 8) & 0xff) - ((removed >> 8) & 0xff);
                b += (added & 0xff) - (removed & 0xff);
            }
        }
    }

    private static int clamp(int index, int length) {
        return index < 0 ? 0 : (index >= length ? length - 1 : index);
    }

    /**
     * Returns a copy whose corners are cut round with the given radius in pixels; the cut-away
     * corners are transparent.
     */
    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, int pixels) {
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        canvas.drawARGB(0, 0, 0, 0);
        canvas.drawRoundRect(new RectF(rect), pixels, pixels, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }

    /**
     * Replaces the layout's children with one square swatch per colour of the artwork. Colours are
     * hex strings such as "#aabbcc" or "aabbcc"; one that does not parse is skipped.
     */
    public static void AddColors(JSONArray colors, FlowLayout layout, Activity activity) {
        layout.removeAllViews();
        int side = XdpToPx(activity, 30);
        int margin = XdpToPx(activity, 4);
        for (int i = 0; i < colors.length(); i++) {
            String hex = colors.optString(i).trim();
            if (!hex.startsWith("#")) {
                hex = "#" + hex;
            }
            int color;
            try {
                color = Color.parseColor(hex);
            } catch (IllegalArgumentException e) {
                Log.d("AddColors", "not a colour: " + hex);
                continue;
            }
            View swatch = new View(activity);
            swatch.setBackgroundColor(color);
            ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(side, side);
            params.setMargins(margin, margin, margin, margin);
            layout.addView(swatch, params);
        }
    }

    /**
     * Builds the keyword text with each keyword clickable. Keywords end at the separator, and a
     * comma or spaces around one are shown but not part of the link; for example "sky,~ sea~"
     * shows "sky, sea". At most count keywords are read. A tap opens the search screen
     * (MainActivity) for that keyword.
     */
    public static CharSequence tagsBuilder(String keywords, String separator, int count, final Activity activity) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        if (keywords == null || keywords.length() == 0) {
            return builder;
        }
        String[] parts = keywords.split(Pattern.quote(separator));
        for (int i = 0; i < parts.length && i < count; i++) {
            String part = parts[i];
            String word = part.trim();
            if (word.endsWith(",")) {
                word = word.substring(0, word.length() - 1).trim();
            }
            final String keyword = word;
            int start = builder.length() + part.indexOf(keyword);
            builder.append(part);
            if (keyword.length() > 0) {
                builder.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        // An open search screen gets the keyword in onNewIntent.
                        Intent intent = new Intent(activity, MainActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        intent.putExtra("Clicked_Keyword", keyword);
                        activity.startActivity(intent);
                    }
                }, start, start + keyword.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return builder;
    }

    /**
     * Shows the wall-view control only on a device that declares AR camera support
     * (PackageManager.FEATURE_CAMERA_AR); elsewhere it is gone.
     */
    public static void showWallViewIfArSupported(Activity activity, View wallView) {
        boolean supported = activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_AR);
        wallView.setVisibility(supported ? View.VISIBLE : View.GONE);
    }

    /**
     * Fills the custom image with the starting frame, mat, mat width and size, taken from the deep
     * link values when deepLink is set and from the product's defaults otherwise (ids matched
     * ignoring case, first match wins), then the product type and the stored currency. A frame or
     * mat left unmatched becomes a blank "none" entry. A deep-link size that is not listed is
     * still used.
     */
    public static void setBaseInfoForCustomImage(aCustomImage customImage, aProduct product, String productType, boolean deepLink,
                                                 String frameId, String matId, String matWidth, String imageHeight, String imageWidth) {
        if (product.getFrames() != null) {
            String wanted = deepLink ? frameId : product.getDefaultFrameId();
            for (aFrame frame : product.getFrames()) {
                if (wanted.equalsIgnoreCase(frame.frameID)) {
                    customImage.setAFrame(frame);
                    break;
                }
            }
        }

        if (product.getMats() != null) {
            String wanted = deepLink ? matId : product.getDefaultMatId();
            for (aMat mat : product.getMats()) {
                if (wanted.equalsIgnoreCase(mat.matID)) {
                    customImage.setAMat(mat);
                    break;
                }
            }
        }

        if (product.getMatWidths() != null) {
            double wanted = deepLink ? Double.parseDouble(matWidth) : product.getDefaultMatWidth();
            for (Double width : product.getMatWidths()) {
                if (wanted == width) {
                    customImage.setMatWidth(width);
                    break;
                }
            }
        }

        if (product.getImageSizes() != null) {
            double height = deepLink ? Double.parseDouble(imageHeight) : product.getDefaultHeight();
            double width = deepLink ? Double.parseDouble(imageWidth) : product.getDefaultWidth();
            for (aImageSize size : product.getImageSizes()) {
                if (height == size.height && width == size.width) {
                    customImage.setAImageSize(size);
                    break;
                }
            }
            if (deepLink && customImage.getAImageSize() == null) {
                customImage.setAImageSize(new aImageSize(width, height));
            }
        }

        if (customImage.getAFrame() == null) {
            customImage.setAFrame(new aFrame("", "", "", ""));
        }
        if (customImage.getAMat() == null) {
            customImage.setAMat(new aMat("", "", "", ""));
        }

        customImage.setProductType(productType);
        customImage.setACurrency(product.getCurrency().get(DataStore.getCurrency()));
    }
}

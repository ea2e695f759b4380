/*
 * Part of the replacement of the gallery API that can't be had (stubs/server): products, sizes,
 * frames, mats and mat widths from seed.json, prices computed from them (or from the artist's own
 * prices set at upload) in the chosen currency, the custom-image preview (drawn from the chosen
 * size, frame and mat) and the order page.
 */
package galleryapi;

import static galleryapi.GalleryApi.obj;
import static galleryapi.GalleryApi.success;

import galleryapi.GalleryServer.Reply;
import galleryapi.Store.Image;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Locale;

import javax.imageio.ImageIO;

class Shop {

    /** The scale of the custom-image preview. */
    private static final int PIXELS_PER_INCH = 8;

    private final Store store;
    private final GalleryServer server;

    Shop(Store store, GalleryServer server) {
        this.store = store;
        this.server = server;
    }

    /** A product as chosen on the custom-image screens. */
    private class Choice {
        Image image;
        JSONObject product, frame, mat, currency;
        double width, height, matWidth;
        String error;

        double totalWidth() {
            return width + 2 * matWidth + (frame == null ? 0 : 2 * frame.optDouble("width"));
        }

        double totalHeight() {
            return height + 2 * matWidth + (frame == null ? 0 : 2 * frame.optDouble("width"));
        }

        double price() {
            double outerW = width + 2 * matWidth, outerH = height + 2 * matWidth;
            double price = basePrice(image, product, canonical(product, width, height));
            if (mat != null)
                price += mat.optDouble("persquareinch") * (outerW * outerH - width * height);
            if (frame != null)
                price += frame.optDouble("perinch") * 2 * (outerW + outerH);
            return price;
        }
    }

    private Choice choose(Request r, boolean full) {
        Choice c = new Choice();
        c.image = store.images.get(r.param("imageid"));
        c.currency = currency(r.param("currencyid"));
        if (c.image == null) {
            c.error = "No such image.";
            return c;
        }
        c.product = product(c.image, r.param("producttype"));
        if (c.product == null) {
            c.error = "This product is not offered for this image.";
            return c;
        }
        if (!full)
            return c;
        try {
            c.width = Double.parseDouble(r.param("imagewidth"));
            c.height = Double.parseDouble(r.param("imageheight"));
        } catch (NumberFormatException e) {
            c.error = "Please choose a size.";
            return c;
        }
        if (canonical(c.product, c.width, c.height) == null) {
            c.error = "This size is not offered.";
            return c;
        }
        if (!r.param("frameid").isEmpty()) {
            c.frame = Store.strings(c.product.optJSONArray("frames")).contains(r.param("frameid"))
                    ? store.find("frames", "frameid", r.param("frameid")) : null;
            if (c.frame == null) {
                c.error = "This frame is not offered.";
                return c;
            }
        }
        if (!r.param("matid").isEmpty()) {
            c.mat = Store.strings(c.product.optJSONArray("mats")).contains(r.param("matid"))
                    ? store.find("mats", "matid", r.param("matid")) : null;
            if (c.mat == null) {
                c.error = "This mat is not offered.";
                return c;
            }
            try {
                c.matWidth = Double.parseDouble(r.param("matwidth"));
            } catch (NumberFormatException e) {
                c.matWidth = -1;
            }
            boolean offered = false;
            JSONArray widths = c.product.optJSONArray("matwidths");
            for (int k = 0; k < widths.length(); k++)
                offered |= widths.optDouble(k) == c.matWidth;
            if (!offered)
                c.error = "This mat width is not offered.";
        }
        return c;
    }

    private JSONObject product(Image image, String type) {
        return image.products.contains(type) ? store.find("products", "producttype", type) : null;
    }

    /** The currency asked for; the first one when the id is unknown. */
    private JSONObject currency(String id) {
        JSONObject c = store.find("currencies", "currencyid", id);
        return c != null ? c : store.catalogue("currencies").get(0);
    }

    /** The product's size (as listed) that is width x height either way round, or null. */
    private static double[] canonical(JSONObject product, double width, double height) {
        JSONArray sizes = product.optJSONArray("sizes");
        for (int k = 0; k < sizes.length(); k++) {
            double w = sizes.optJSONArray(k).optDouble(0), h = sizes.optJSONArray(k).optDouble(1);
            if ((w == width && h == height) || (w == height && h == width))
                return new double[]{w, h};
        }
        return null;
    }

    /** A size turned to the image's orientation: landscape images get the long side across. */
    private static double[] oriented(Image image, double w, double h) {
        boolean landscape = image.width > image.height;
        return landscape == (w >= h) || w == h ? new double[]{w, h} : new double[]{h, w};
    }

    /** The artist's price for this size (set at upload for the product's price group), else the product's own. */
    private double basePrice(Image image, JSONObject product, double[] size) {
        if (image.options != null) {
            JSONObject own = image.options.optJSONObject(product.optString("pricegroup") + "price");
            String key = fieldName(product, size).replaceAll("[^0-9.]", "");
            if (own != null && !own.optString(key).isEmpty()) {
                try {
                    return Double.parseDouble(own.optString(key));
                } catch (NumberFormatException ignored) {
                }
            }
        }
        return product.optDouble("base") + product.optDouble("persquareinch") * size[0] * size[1];
    }

    private static String fieldName(JSONObject product, double[] size) {
        return product.optString("pricegroup") + "_" + number(size[0]) + "x" + number(size[1]);
    }

    static String number(double d) {
        return d == Math.rint(d) ? String.valueOf((long) d) : String.valueOf(d);
    }

    private static String money(JSONObject currency, double usd) {
        return currency.optString("currencysymbol") + String.format(Locale.US, "%.2f", usd * currency.optDouble("rate"));
    }

    Reply products(Request r) {
        Choice c = choose(r, false);
        if (c.image == null)
            return Reply.error(c.error);
        JSONArray products = new JSONArray();
        for (JSONObject p : store.catalogue("products")) {
            if (!c.image.products.contains(p.optString("producttype")))
                continue;
            JSONArray size = p.optJSONArray("defaultsize");
            double price = basePrice(c.image, p, new double[]{size.optDouble(0), size.optDouble(1)});
            products.put(obj("producttype", p.optString("producttype"), "productname", p.optString("productname"),
                    "productprice", "from <b>" + money(c.currency, price) + "</b>",
                    "productimageurl", server.imageUrl(c.image.file)));
        }
        return Reply.json(success("numproducts", products.length(), "products", products));
    }

    Reply sizes(Request r) {
        Choice c = choose(r, false);
        if (c.error != null)
            return Reply.error(c.error);
        JSONArray sizes = new JSONArray();
        JSONArray listed = c.product.optJSONArray("sizes");
        for (int k = 0; k < listed.length(); k++) {
            double[] s = oriented(c.image, listed.optJSONArray(k).optDouble(0), listed.optJSONArray(k).optDouble(1));
            sizes.put(obj("width", s[0], "height", s[1]));
        }
        JSONArray d = c.product.optJSONArray("defaultsize");
        double[] s = oriented(c.image, d.optDouble(0), d.optDouble(1));
        return Reply.json(success("defaultwidth", s[0], "defaultheight", s[1], "size", sizes));
    }

    Reply frames(Request r) {
        JSONObject p = store.find("products", "producttype", r.param("producttype"));
        if (p == null)
            return Reply.error("No such product.");
        JSONArray frames = new JSONArray();
        for (String id : Store.strings(p.optJSONArray("frames"))) {
            JSONObject f = store.find("frames", "frameid", id);
            frames.put(obj("frameid", id, "framename", f.optString("framename"), "framecolor", f.optString("framecolor"),
                    "frameimageurl", server.imageUrl(f.optString("file"))));
        }
        return Reply.json(success("defaultframeid", p.optString("defaultframe"), "frame", frames));
    }

    Reply mats(Request r) {
        JSONObject p = store.find("products", "producttype", r.param("producttype"));
        if (p == null)
            return Reply.error("No such product.");
        JSONArray mats = new JSONArray();
        for (String id : Store.strings(p.optJSONArray("mats"))) {
            JSONObject m = store.find("mats", "matid", id);
            mats.put(obj("matid", id, "matname", m.optString("matname"), "matcolor", m.optString("matcolor"),
                    "matimageurl", server.imageUrl(m.optString("file"))));
        }
        return Reply.json(success("defaultmatid", p.optString("defaultmat"), "mat", mats));
    }

    Reply matWidths(Request r) {
        JSONObject p = store.find("products", "producttype", r.param("producttype"));
        if (p == null)
            return Reply.error("No such product.");
        JSONArray widths = new JSONArray();
        JSONArray listed = p.optJSONArray("matwidths");
        for (int k = 0; k < listed.length(); k++)
            widths.put(obj("width", listed.optDouble(k)));
        return Reply.json(success("defaultwidth", p.opt("defaultmatwidth"), "size", widths));
    }

    Reply customImage(Request r) throws IOException {
        Choice c = choose(r, true);
        if (c.error != null)
            return Reply.error(c.error);
        String file = c.image.file;
        if (!c.product.optString("producttype").equals("greetingcard")) {
            file = "custom_" + c.image.id + "_" + number(c.width) + "x" + number(c.height) + "_"
                    + r.param("frameid") + "_" + r.param("matid") + "_" + number(c.matWidth) + ".png";
            store.uploads.put(file, preview(c));
        }
        return Reply.json(success("imageurl", server.imageUrl(file),
                "totalwidth", number(c.totalWidth()), "totalheight", number(c.totalHeight())));
    }

    /** The artwork at the chosen size inside its mat and frame, PIXELS_PER_INCH to the inch, as a PNG. */
    private byte[] preview(Choice c) throws IOException {
        BufferedImage art = ImageIO.read(new ByteArrayInputStream(server.image(c.image.file).body));
        BufferedImage out = new BufferedImage(inPixels(c.totalWidth()), inPixels(c.totalHeight()), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = out.createGraphics();
        int frame = c.frame == null ? 0 : inPixels(c.frame.optDouble("width")), mat = inPixels(c.matWidth);
        if (c.frame != null) {
            g.setColor(Color.decode(c.frame.optString("framecolor")));
            g.fillRect(0, 0, out.getWidth(), out.getHeight());
        }
        if (c.mat != null) {
            g.setColor(Color.decode(c.mat.optString("matcolor")));
            g.fillRect(frame, frame, out.getWidth() - 2 * frame, out.getHeight() - 2 * frame);
        }
        g.drawImage(art, frame + mat, frame + mat, inPixels(c.width), inPixels(c.height), null);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(out, "png", png);
        return png.toByteArray();
    }

    private static int inPixels(double inches) {
        return (int) Math.round(inches * PIXELS_PER_INCH);
    }

    Reply customImagePrice(Request r) {
        Choice c = choose(r, true);
        if (c.error != null)
            return Reply.error(c.error);
        return Reply.json(success("price", "<b>" + money(c.currency, c.price()) + "</b>"));
    }

    /** The order page the app opens in a WebView. */
    Reply orderPage(Request r) {
        Choice c = choose(r, true);
        if (c.error != null)
            return Reply.status(400, "text/html", "<html><body><h2>Order</h2><p>" + escape(c.error) + "</p></body></html>");
        StringBuilder html = new StringBuilder("<html><head><meta name=\"viewport\" content=\"width=device-width\">")
                .append("<title>Order</title></head><body><h2>Your order</h2>")
                .append("<img src=\"").append(server.imageUrl(c.image.file)).append("\" width=\"160\"><table>");
        row(html, "Artwork", c.image.title + " by " + c.image.artist);
        row(html, "Product", c.product.optString("productname"));
        row(html, "Size", number(c.width) + " x " + number(c.height) + " in");
        row(html, "Frame", c.frame == null ? "None" : c.frame.optString("framename"));
        row(html, "Mat", c.mat == null ? "None" : c.mat.optString("matname") + ", " + number(c.matWidth) + " in");
        row(html, "Total", money(c.currency, c.price()));
        html.append("</table></body></html>");
        return Reply.status(200, "text/html", html.toString());
    }

    private static void row(StringBuilder html, String name, String value) {
        html.append("<tr><th align=\"left\">").append(name).append("</th><td>").append(escape(value)).append("</td></tr>");
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** The price fields of the upload form, one per size of the first product of each price group. */
    JSONObject priceFields(Image image) {
        JSONObject prices = new JSONObject();
        for (String group : new String[]{"print", "greetingcard", "phonecase"}) {
            JSONObject p = store.find("products", "pricegroup", group);
            JSONArray fields = new JSONArray();
            JSONArray sizes = p.optJSONArray("sizes");
            for (int k = 0; k < sizes.length(); k++) {
                double[] size = {sizes.optJSONArray(k).optDouble(0), sizes.optJSONArray(k).optDouble(1)};
                String price = String.format(Locale.US, "%.2f", basePrice(image == null ? new Image() : image, p, size));
                fields.put(GalleryApi.field(fieldName(p, size), number(size[0]) + " x " + number(size[1]) + " in",
                        "textbox", "", price, false, price));
            }
            GalleryApi.put(prices, group + "prices", fields);
        }
        return prices;
    }
}

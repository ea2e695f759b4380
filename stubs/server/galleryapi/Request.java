/*
 * Part of the replacement of the gallery API that can't be had (stubs/server): one HTTP request
 * as the app sends it, with its parameters gathered from the query, from the path (the search URL
 * carries them after '&' with no '?'), from a form or JSON body, or from a multipart body.
 */
package galleryapi;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

class Request {

    /** One part of a multipart body. */
    static class Part {
        String name;
        String filename;
        byte[] data;

        String text() {
            return new String(data, StandardCharsets.ISO_8859_1);
        }
    }

    /** The path up to the first '&' or '?', e.g. "/api/search". */
    final String path;
    final Map<String, String> params = new HashMap<>();
    final Map<String, Part> parts = new HashMap<>();
    final Map<String, String> headers = new HashMap<>();
    /** The body when it is a JSON object, else null. */
    JSONObject json;

    Request(HttpExchange exchange) throws IOException {
        for (String name : exchange.getRequestHeaders().keySet())
            headers.put(name.toLowerCase(), exchange.getRequestHeaders().getFirst(name));

        String raw = exchange.getRequestURI().getRawPath();
        int amp = raw.indexOf('&');
        path = amp < 0 ? raw : raw.substring(0, amp);
        if (amp >= 0)
            parseForm(raw.substring(amp + 1), StandardCharsets.UTF_8);
        if (exchange.getRequestURI().getRawQuery() != null)
            parseForm(exchange.getRequestURI().getRawQuery(), StandardCharsets.UTF_8);

        byte[] body = readAll(exchange.getRequestBody());
        String type = header("content-type");
        // The app's Apache client sends ISO-8859-1 when it names no charset.
        Charset charset = StandardCharsets.ISO_8859_1;
        int cs = type.toLowerCase().indexOf("charset=");
        if (cs >= 0)
            charset = Charset.forName(type.substring(cs + 8).split("[;\\s]")[0]);
        if (type.toLowerCase().startsWith("multipart/form-data")) {
            parseMultipart(body, type);
        } else if (type.toLowerCase().startsWith("application/x-www-form-urlencoded")) {
            parseForm(new String(body, StandardCharsets.ISO_8859_1), charset);
        } else if (body.length > 0) {
            String text = new String(body, charset).trim();
            if (text.startsWith("{")) {
                try {
                    json = new JSONObject(text);
                } catch (Exception e) {
                    json = null;
                }
            }
        }
    }

    String header(String name) {
        String value = headers.get(name);
        return value == null ? "" : value;
    }

    /** The token of an "Authorization: Bearer <token>" header, or "". */
    String bearer() {
        String auth = header("authorization");
        return auth.regionMatches(true, 0, "Bearer ", 0, 7) ? auth.substring(7).trim() : "";
    }

    /** A parameter from the query, path or form, or from the JSON body; "" when absent. */
    String param(String name) {
        String value = params.get(name);
        if (value == null && json != null && json.has(name) && !json.isNull(name))
            value = json.optString(name);
        if (value == null && parts.containsKey(name))
            value = parts.get(name).text();
        return value == null ? "" : value;
    }

    private void parseForm(String form, Charset charset) {
        for (String pair : form.split("&")) {
            if (pair.isEmpty())
                continue;
            int eq = pair.indexOf('=');
            String key = decode(eq < 0 ? pair : pair.substring(0, eq), charset);
            params.put(key, eq < 0 ? "" : decode(pair.substring(eq + 1), charset));
        }
    }

    private static String decode(String s, Charset charset) {
        try {
            return URLDecoder.decode(s, charset);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    /** A small multipart/form-data parser: parts split by the boundary, headers then data. */
    private void parseMultipart(byte[] body, String type) {
        int b = type.indexOf("boundary=");
        if (b < 0)
            return;
        String boundary = type.substring(b + 9).split(";")[0].trim();
        if (boundary.startsWith("\"") && boundary.endsWith("\""))
            boundary = boundary.substring(1, boundary.length() - 1);
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-')
                break;
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = indexOf(body, delimiter, start);
            if (headersEnd < 0 || next < 0 || headersEnd > next)
                break;
            Part part = new Part();
            String partHeaders = new String(body, start, headersEnd - start, StandardCharsets.ISO_8859_1);
            for (String line : partHeaders.split("\r\n")) {
                if (line.toLowerCase().startsWith("content-disposition:")) {
                    part.name = attribute(line, "name");
                    part.filename = attribute(line, "filename");
                }
            }
            int dataEnd = next - 2; // the CRLF before the delimiter
            part.data = java.util.Arrays.copyOfRange(body, headersEnd + 4, Math.max(headersEnd + 4, dataEnd));
            if (part.name != null)
                parts.put(part.name, part);
            pos = next;
        }
        Part data = parts.get("data");
        if (data != null) {
            try {
                json = new JSONObject(data.text());
            } catch (Exception e) {
                json = null;
            }
        }
    }

    private static String attribute(String line, String name) {
        java.util.regex.Matcher m = java.util.regex.Pattern
                .compile("[;\\s]" + name + "=\"([^\"]*)\"").matcher(line);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++)
                if (data[i + j] != pattern[j])
                    continue outer;
            return i;
        }
        return -1;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; )
            out.write(buffer, 0, n);
        return out.toByteArray();
    }
}

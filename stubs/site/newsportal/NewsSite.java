// Stand-in for the news site: its WordPress REST API, the push-token endpoint and the images of
// its posts, answered on this machine from the small site in site.json. The app's own URLs stay:
// the JVM's http.proxyHost/http.proxyPort point every http request at this server.
package newsportal;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class NewsSite implements HttpHandler {

    public static final String HOST = "http://www.newsportal.example/";

    private static NewsSite instance;

    private final Gson gson = new Gson();
    private final JsonObject site;
    /** Every token upload, as the form fields it carried. */
    public final List<Map<String, String>> tokens = new CopyOnWriteArrayList<>();
    /** Every request, as its path and decoded query. */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    /** While not 0, the site is broken: it answers every request with this status and an error object. */
    public volatile int outage;

    /**
     * Starts the one server of this JVM on a free loopback port and points the proxy settings at
     * it, so that the app's next request reaches it.
     */
    public static synchronized NewsSite start() throws IOException {
        if (instance == null) {
            instance = new NewsSite();
            HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext("/", instance);
            server.start();
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        }
        return instance;
    }

    private NewsSite() {
        site = gson.fromJson(new InputStreamReader(NewsSite.class.getResourceAsStream("site.json"),
                StandardCharsets.UTF_8), JsonObject.class);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        Map<String, String> query = parseForm(uri.getRawQuery());
        String path = uri.getPath();
        requests.add(path + "?" + uri.getQuery());
        Matcher matcher;
        try {
            if (outage != 0) {
                sendError(exchange, outage, "outage");
            } else if ("POST".equals(exchange.getRequestMethod()) && "/pn4p/v1/token".equals(query.get("rest_route"))) {
                Map<String, String> fields = parseForm(new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A").next());
                tokens.add(fields);
                JsonObject answer = new JsonObject();
                answer.addProperty("success", true);
                answer.addProperty("message", "Token saved");
                send(exchange, 200, answer);
            } else if (path.equals("/wp-json/wp/v2/categories")) {
                // Categories always come back as page 1 here, whatever page is asked for, while
                // WordPress honours the page parameter.
                send(exchange, 200, page(categories(), query, 1));
            } else if (path.equals("/wp-json/wp/v2/posts")) {
                send(exchange, 200, page(posts(query), query, Integer.parseInt(value(query, "page", "1"))));
            } else if ((matcher = Pattern.compile("/wp-json/wp/v2/posts/(\\d+)").matcher(path)).matches()) {
                JsonElement post = postById(Long.parseLong(matcher.group(1)), query.containsKey("_embed"));
                if (post == null) {
                    sendError(exchange, 404, "rest_post_invalid_id");
                } else {
                    send(exchange, 200, post);
                }
            } else if ((matcher = Pattern.compile("/wp-json/posts/(najnovije|najcitanije)/(\\d+)").matcher(path)).matches()) {
                List<JsonObject> posts = posts(query);
                if (matcher.group(1).equals("najcitanije")) {
                    Collections.sort(posts, new Comparator<JsonObject>() {
                        @Override
                        public int compare(JsonObject a, JsonObject b) {
                            return b.get("views").getAsInt() - a.get("views").getAsInt();
                        }
                    });
                }
                send(exchange, 200, gson.toJsonTree(posts.subList(0, Math.min(posts.size(), Integer.parseInt(matcher.group(2))))));
            } else if ((matcher = Pattern.compile("/wp-content/uploads/(.+)\\.png").matcher(path)).matches()) {
                sendImage(exchange, matcher.group(1));
            } else {
                sendError(exchange, 404, "rest_no_route");
            }
        } catch (RuntimeException e) {
            sendError(exchange, 400, String.valueOf(e));
        }
    }

    private JsonArray categories() {
        JsonArray result = new JsonArray();
        for (JsonElement element : site.getAsJsonArray("categories")) {
            JsonObject category = element.getAsJsonObject().deepCopy();
            long id = category.get("id").getAsLong();
            int count = 0;
            for (JsonElement post : site.getAsJsonArray("posts")) {
                if (contains(post.getAsJsonObject().getAsJsonArray("categories"), id)) count++;
            }
            category.addProperty("count", count);
            category.addProperty("slug", slug(category.get("name").getAsString()));
            category.addProperty("link", HOST + "category/" + category.get("slug").getAsString() + "/");
            category.addProperty("taxonomy", "category");
            result.add(category);
        }
        return result;
    }

    /** The posts that match the request's filters, newest first, in WordPress's shape. */
    private List<JsonObject> posts(Map<String, String> query) {
        List<JsonObject> result = new ArrayList<>();
        for (JsonElement element : site.getAsJsonArray("posts")) {
            JsonObject post = element.getAsJsonObject();
            // Only one category id is parsed here, so a comma-separated list, which WordPress
            // accepts, fails in Long.parseLong and ends in a 400. Through inCategory, a post in a
            // direct child category also matches, which WordPress's categories filter does not do
            // by default.
            if (query.containsKey("categories") && !inCategory(post, Long.parseLong(query.get("categories")))) continue;
            if (query.containsKey("tags") && !contains(post.getAsJsonArray("tags"), Long.parseLong(query.get("tags")))) continue;
            if (query.containsKey("slug") && !post.get("slug").getAsString().equals(query.get("slug"))) continue;
            // The search looks at title and content only, while WordPress's search also looks at
            // the excerpt.
            if (query.containsKey("search")) {
                String needle = query.get("search").toLowerCase(Locale.ROOT);
                if (!post.get("title").getAsString().toLowerCase(Locale.ROOT).contains(needle)
                        && !post.get("content").getAsString().toLowerCase(Locale.ROOT).contains(needle)) continue;
            }
            result.add(wordpressPost(post, query.containsKey("_embed")));
        }
        Collections.sort(result, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return b.get("date").getAsString().compareTo(a.get("date").getAsString());
            }
        });
        return result;
    }

    private JsonElement postById(long id, boolean embed) {
        for (JsonElement element : site.getAsJsonArray("posts")) {
            if (element.getAsJsonObject().get("id").getAsLong() == id) {
                return wordpressPost(element.getAsJsonObject(), embed);
            }
        }
        return null;
    }

    /** A post's category or any child of it counts as in the category. */
    private boolean inCategory(JsonObject post, long categoryId) {
        for (JsonElement id : post.getAsJsonArray("categories")) {
            if (id.getAsLong() == categoryId) return true;
            JsonObject category = term("categories", id.getAsLong());
            if (category != null && category.get("parent").getAsLong() == categoryId) return true;
        }
        return false;
    }

    private JsonObject wordpressPost(JsonObject data, boolean embed) {
        JsonObject post = new JsonObject();
        post.add("id", data.get("id"));
        post.add("date", data.get("date"));
        post.add("slug", data.get("slug"));
        post.addProperty("link", HOST + data.get("slug").getAsString() + "/");
        post.add("title", rendered(data.get("title").getAsString()));
        post.add("excerpt", rendered(data.get("excerpt").getAsString()));
        post.add("content", rendered(data.get("content").getAsString()));
        post.add("categories", data.get("categories"));
        post.add("tags", data.get("tags"));
        post.add("views", data.get("views"));
        post.addProperty("featured_media", data.get("id").getAsLong() + 4000);
        if (data.has("video") || data.has("gallery")) {
            JsonObject metaBox = new JsonObject();
            if (data.has("video")) metaBox.add("video_url_id", data.get("video"));
            JsonArray gallery = new JsonArray();
            if (data.has("gallery")) {
                for (JsonElement image : data.getAsJsonArray("gallery")) gallery.add(media(image.getAsString()));
            }
            metaBox.add("galerija", gallery);
            post.add("meta_box", metaBox);
        }
        if (embed) {
            JsonObject embedded = new JsonObject();
            JsonArray featured = new JsonArray();
            featured.add(media(data.get("image").getAsString()));
            embedded.add("wp:featuredmedia", featured);
            JsonArray terms = new JsonArray();
            terms.add(terms(data.getAsJsonArray("categories"), "categories", "category"));
            terms.add(terms(data.getAsJsonArray("tags"), "tags", "post_tag"));
            embedded.add("wp:term", terms);
            post.add("_embedded", embedded);
        }
        return post;
    }

    private JsonArray terms(JsonArray ids, String list, String taxonomy) {
        JsonArray result = new JsonArray();
        for (JsonElement id : ids) {
            JsonObject term = term(list, id.getAsLong()).deepCopy();
            term.addProperty("taxonomy", taxonomy);
            result.add(term);
        }
        return result;
    }

    private JsonObject term(String list, long id) {
        for (JsonElement element : site.getAsJsonArray(list)) {
            if (element.getAsJsonObject().get("id").getAsLong() == id) return element.getAsJsonObject();
        }
        return null;
    }

    private JsonObject media(String image) {
        JsonObject sizes = new JsonObject();
        sizes.add("thumbnail", size(image + "-150x150", 150, 150));
        sizes.add("full", size(image, 640, 360));
        JsonObject details = new JsonObject();
        details.addProperty("width", 640);
        details.addProperty("height", 360);
        details.addProperty("file", image + ".png");
        details.add("sizes", sizes);
        JsonObject media = new JsonObject();
        media.addProperty("media_type", "image");
        media.addProperty("mime_type", "image/png");
        media.addProperty("full_url", HOST + "wp-content/uploads/" + image + ".png");
        media.add("media_details", details);
        return media;
    }

    private JsonObject size(String file, int width, int height) {
        JsonObject size = new JsonObject();
        size.addProperty("file", file + ".png");
        size.addProperty("width", width);
        size.addProperty("height", height);
        size.addProperty("mime_type", "image/png");
        size.addProperty("source_url", HOST + "wp-content/uploads/" + file + ".png");
        return size;
    }

    private static JsonObject rendered(String text) {
        JsonObject rendered = new JsonObject();
        rendered.addProperty("rendered", text);
        return rendered;
    }

    /**
     * No X-WP-Total or X-WP-TotalPages headers are sent, unlike WordPress's collection endpoints.
     * A posts page past the end, or a page below 1, gives an empty array here, where WordPress
     * answers with a 400 error.
     */
    private JsonArray page(Iterable<? extends JsonElement> all, Map<String, String> query, int page) {
        // per_page is not limited here, while WordPress rejects values below 1 or above 100 with a
        // 400.
        int perPage = Integer.parseInt(value(query, "per_page", "10"));
        JsonArray result = new JsonArray();
        int index = 0;
        for (JsonElement element : all) {
            if (index >= (page - 1) * perPage && index < page * perPage) result.add(element);
            index++;
        }
        return result;
    }

    private static boolean contains(JsonArray ids, long id) {
        for (JsonElement element : ids) {
            if (element.getAsLong() == id) return true;
        }
        return false;
    }

    private static String slug(String name) {
        return java.text.Normalizer.normalize(name.replace("đ", "dj").replace("Đ", "Dj"), java.text.Normalizer.Form.NFD)
                .replaceAll("[^\\p{ASCII}]", "").toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", "-");
    }

    private static String value(Map<String, String> query, String key, String otherwise) {
        return query.containsKey(key) ? query.get(key) : otherwise;
    }

    private static Map<String, String> parseForm(String form) {
        Map<String, String> fields = new HashMap<>();
        if (form == null || form.isEmpty()) return fields;
        for (String pair : form.split("&")) {
            int equals = pair.indexOf('=');
            String key = equals < 0 ? pair : pair.substring(0, equals);
            String value = equals < 0 ? "" : pair.substring(equals + 1);
            fields.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return fields;
    }

    /** A small image of one colour, taken from its name, so that each image looks its own. */
    private void sendImage(HttpExchange exchange, String name) throws IOException {
        BufferedImage image = new BufferedImage(64, 36, BufferedImage.TYPE_INT_RGB);
        Color color = Color.getHSBColor((name.hashCode() & 0xffff) / 65536f, 0.5f, 0.8f);
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) image.setRGB(x, y, color.getRGB());
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(image, "png", bytes);
        send(exchange, 200, "image/png", bytes.toByteArray());
    }

    private void sendError(HttpExchange exchange, int status, String code) throws IOException {
        JsonObject error = new JsonObject();
        error.addProperty("code", code);
        error.addProperty("message", code);
        send(exchange, status, error);
    }

    private void send(HttpExchange exchange, int status, JsonElement body) throws IOException {
        send(exchange, status, "application/json; charset=UTF-8", gson.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}

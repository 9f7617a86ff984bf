// Stand-in for the picture site that the app calls by host name: a small working replacement on this
// machine (JDK com.sun.net.httpserver), answering from site-data.txt beside it and from each request.
// The JVM's hosts file (-Djdk.net.hosts.file=stubs/hosts) points both host names here, and the key
// store that the build makes (target/site.p12) is its certificate and the JVM's trust store.
//
// https://anime-pictures.net (port 443)
//   GET  /pictures/view_posts/{page}        the listing, filtered, sorted and paged by the query
//   GET  /pictures/view_post/{id}           one picture, with tags_full counted from the data
//   GET  /pictures/autocomplete_tag?tag=    tags that start with the typed text, marked with <b></b>
//   POST /login/submit                      login, password: a session token for the cookie
//   GET  /login/get_register_json           a captcha token and its image
//   POST /login/register                    login, password, password2, email, random, captcha
//   GET  /login/set_gcm_token?token=        keeps a push token
//   GET  /login/app_open?token=             notes an app start
//   GET  /profile/get_favorite_folders      the cookie's user's folders (index order)
//   POST /profile/add_favorite_folder       name
//   GET  /profile/del_favorite_folder/{i}
//   POST /profile/rename_favorite_folder/{i} name
// http://static.anime-pictures.net (port 80)
//   GET  /previews/{id}_cp.{ext}, /previews/{id}_bp.{ext}, /avatars/{name}.png, /captcha/{token}.png
package site;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.conscrypt.Conscrypt;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class SiteStandIn {
    static final String STATIC = "http://static.anime-pictures.net";

    static final class Picture {
        int id, width, height, score, views;
        long size;
        String ext, user, pubtime;
        int[] color;
        List<String> tags;
    }

    static final class User {
        int id;
        String login, password;
        final List<String> folders = new ArrayList<>();
        final List<List<Integer>> folderPictures = new ArrayList<>();
    }

    static final List<Picture> pictures = new ArrayList<>();
    static final Map<String, Integer> tagTypes = new LinkedHashMap<>();
    static final Map<Integer, User> users = new LinkedHashMap<>();
    static final Map<String, User> sessions = new HashMap<>();
    static final Map<String, String> captchas = new LinkedHashMap<>();
    /** Push tokens the site was given, and the tokens that app starts were reported with. */
    public static final Set<String> pushTokens = new HashSet<>();
    public static final List<String> appOpens = new ArrayList<>();
    /** The query of the last listing asked for, as the site read it. */
    public static Map<String, String> lastListingQuery;

    private static final SecureRandom random = new SecureRandom();
    private static HttpsServer https;
    private static HttpServer http;

    /** Loads the data afresh and serves it; the servers start once per JVM. */
    public static synchronized void start() throws Exception {
        load();
        if (https != null) {
            return;
        }
        KeyStore keys = KeyStore.getInstance("PKCS12");
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        try (FileInputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keys.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, password);
        // Robolectric puts Conscrypt first among the TLS providers; the server has to use it too.
        SSLContext tls = SSLContext.getInstance("TLS", Conscrypt.newProvider());
        tls.init(keyManagers.getKeyManagers(), null, null);
        https = HttpsServer.create(new InetSocketAddress(443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        https.createContext("/", SiteStandIn::site);
        https.setExecutor(Executors.newCachedThreadPool());
        https.start();
        http = HttpServer.create(new InetSocketAddress(80), 0);
        http.createContext("/", SiteStandIn::images);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
    }

    static synchronized void load() throws IOException {
        pictures.clear();
        tagTypes.clear();
        users.clear();
        sessions.clear();
        captchas.clear();
        pushTokens.clear();
        appOpens.clear();
        lastListingQuery = null;
        for (String line : Files.readAllLines(Paths.get("stubs/site/site-data.txt"))) {
            String[] f = line.split("\\|");
            if (f[0].equals("picture")) {
                Picture p = new Picture();
                p.id = Integer.parseInt(f[1]);
                p.ext = f[2];
                p.width = Integer.parseInt(f[3]);
                p.height = Integer.parseInt(f[4]);
                p.size = Long.parseLong(f[5]);
                p.score = Integer.parseInt(f[6]);
                p.views = Integer.parseInt(f[7]);
                p.pubtime = date(System.currentTimeMillis() - Long.parseLong(f[8]) * 3600000L);
                p.color = Arrays.stream(f[9].split(",")).mapToInt(Integer::parseInt).toArray();
                p.user = f[10];
                p.tags = Arrays.asList(f[11].split(","));
                pictures.add(p);
            } else if (f[0].equals("tag")) {
                tagTypes.put(f[1], Integer.parseInt(f[2]));
            } else if (f[0].equals("user")) {
                User u = new User();
                u.id = Integer.parseInt(f[1]);
                u.login = f[2];
                u.password = f[3];
                users.put(u.id, u);
            } else if (f[0].equals("folder")) {
                User u = users.get(Integer.parseInt(f[1]));
                u.folders.add(f[2]);
                List<Integer> ids = new ArrayList<>();
                for (String id : f[3].split(",")) {
                    ids.add(Integer.parseInt(id));
                }
                u.folderPictures.add(ids);
            }
        }
    }

    public static String date(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }

    public static synchronized boolean hasTag(int pictureId, String tag) {
        return pictures.stream().anyMatch(p -> p.id == pictureId && p.tags.contains(tag));
    }

    /** The answer to the captcha last handed out, as a person reads it off the image. */
    public static synchronized String lastCaptchaAnswer() {
        String answer = null;
        for (String a : captchas.values()) {
            answer = a;
        }
        return answer;
    }

    private static void site(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
        if (exchange.getRequestMethod().equals("POST")) {
            query.putAll(form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        }
        Object answer;
        synchronized (SiteStandIn.class) {
            try {
                answer = answer(path, query, sessionUser(exchange));
            } catch (JSONException | RuntimeException e) {
                e.printStackTrace();
                answer = 400;
            }
        }
        if (answer instanceof Integer) {
            exchange.sendResponseHeaders((Integer) answer, -1);
            exchange.close();
        } else {
            send(exchange, "application/json", answer.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private static Object answer(String path, Map<String, String> q, User user) throws JSONException {
        String[] parts = path.substring(1).split("/");
        String route = parts.length > 1 ? parts[0] + "/" + parts[1] : path;
        switch (route) {
            case "pictures/view_posts":
                return listing(Integer.parseInt(parts[2]), q);
            case "pictures/view_post":
                return post(Integer.parseInt(parts[2]));
            case "pictures/autocomplete_tag":
                return autocomplete(q.getOrDefault("tag", "").toLowerCase());
            case "login/submit":
                return login(q.get("login"), q.get("password"));
            case "login/get_register_json":
                String token = Long.toHexString(random.nextLong());
                captchas.put(token, String.format("%04d", random.nextInt(10000)));
                return new JSONObject().put("crandom", token).put("cimage_url", STATIC + "/captcha/" + token + ".png");
            case "login/register":
                return register(q);
            case "login/set_gcm_token":
                pushTokens.add(q.get("token"));
                return new JSONObject().put("success", true);
            case "login/app_open":
                appOpens.add(q.get("token"));
                return new JSONObject().put("success", pushTokens.contains(q.get("token")));
            case "profile/get_favorite_folders":
                return user == null ? (Object) 403 : new JSONArray(user.folders);
            case "profile/add_favorite_folder":
            case "profile/del_favorite_folder":
            case "profile/rename_favorite_folder":
                return user == null ? (Object) 403 : folders(user, parts[1], parts.length > 2 ? parts[2] : null, q.get("name"));
            default:
                return 404;
        }
    }

    static JSONObject listing(int page, Map<String, String> q) throws JSONException {
        lastListingQuery = q;
        List<String> denied = Arrays.asList(q.getOrDefault("denied_tags", "").split("\\s+"));
        String tag = q.getOrDefault("search_tag", "");
        long days = Map.of("1", 7L, "2", 30L, "3", 1L).getOrDefault(q.getOrDefault("ldate", "0"), 0L);
        String since = days == 0 ? "" : date(System.currentTimeMillis() - days * 86400000L);
        List<String> exts = new ArrayList<>();
        for (String ext : new String[]{"jpg", "png", "gif"}) {
            if (q.containsKey("ext_" + ext)) {
                exts.add("." + q.get("ext_" + ext));
            }
        }
        List<Integer> favorites = favorites(q.get("favorite_by"), q.get("favorite_folder"));
        List<Picture> found = new ArrayList<>();
        for (Picture p : pictures) {
            if (p.tags.stream().anyMatch(denied::contains)
                    || !tag.isEmpty() && !p.tags.contains(tag.toLowerCase())
                    || p.pubtime.compareTo(since) < 0
                    || !resolution(p.width, q.get("res_x"), q.get("res_x_n"))
                    || !resolution(p.height, q.get("res_y"), q.get("res_y_n"))
                    || q.containsKey("aspect")
                        && Math.abs((double) p.width / p.height - Double.parseDouble(q.get("aspect").replace(',', '.'))) > 0.01
                    || !color(p.color, q.getOrDefault("color", ""))
                    || !q.getOrDefault("user", "").isEmpty() && !p.user.equals(q.get("user"))
                    || !exts.isEmpty() && !exts.contains(p.ext)
                    || favorites != null && !favorites.contains(p.id)) {
                continue;
            }
            found.add(p);
        }
        String order = q.getOrDefault("order_by", "date");
        Map<String, Comparator<Picture>> orders = Map.of(
                "date", Comparator.comparing((Picture p) -> p.pubtime).reversed(),
                "date_r", Comparator.comparing((Picture p) -> p.pubtime),
                "rating", Comparator.comparingInt((Picture p) -> -p.score),
                "views", Comparator.comparingInt((Picture p) -> -p.views),
                "size", Comparator.comparingLong((Picture p) -> -p.size));
        found.sort(orders.getOrDefault(order, orders.get("date")).thenComparingInt(p -> p.id));
        int perPage = Math.max(1, Integer.parseInt(q.getOrDefault("posts_per_page", "20")));
        int total = found.size();
        int from = page * perPage;
        // Paging on from the last post of an earlier page: only newer-first listings have one.
        if (q.containsKey("last_post_date") && order.equals("date")) {
            String last = q.get("last_post_date");
            found.removeIf(p -> p.pubtime.compareTo(last) >= 0);
            from = (page - Integer.parseInt(q.get("last_page")) - 1) * perPage;
        }
        JSONArray posts = new JSONArray();
        for (Picture p : found.subList(Math.min(from, found.size()), Math.min(from + perPage, found.size()))) {
            posts.put(new JSONObject().put("id", p.id).put("ext", p.ext).put("width", p.width)
                    .put("height", p.height).put("score_number", p.score).put("pubtime", p.pubtime)
                    .put("color", new JSONArray(p.color))
                    .put("medium_preview", STATIC + "/previews/" + p.id + "_cp" + p.ext));
        }
        JSONObject result = new JSONObject().put("posts", posts).put("page_number", page);
        if (!"1".equals(q.get("without_count"))) {
            // The number of the last page counting from 0, so -1 when nothing is found.
            result.put("max_pages", (total + perPage - 1) / perPage - 1);
        }
        return result;
    }

    static boolean resolution(int size, String wanted, String notLess) {
        if (wanted == null || wanted.isEmpty()) {
            return true;
        }
        int w = Integer.parseInt(wanted);
        return "1".equals(notLess) ? size >= w : size == w;
    }

    /** "r_g_b_distance": pictures whose main colour lies within the distance. */
    static boolean color(int[] c, String wanted) {
        if (wanted.isEmpty()) {
            return true;
        }
        String[] f = wanted.split("_");
        double dr = c[0] - Integer.parseInt(f[0]), dg = c[1] - Integer.parseInt(f[1]), db = c[2] - Integer.parseInt(f[2]);
        return Math.sqrt(dr * dr + dg * dg + db * db) <= Integer.parseInt(f[3]);
    }

    static List<Integer> favorites(String userId, String folder) {
        if (userId == null) {
            return null;
        }
        List<Integer> ids = new ArrayList<>();
        User u = users.get(Integer.parseInt(userId));
        for (int i = 0; u != null && i < u.folders.size(); i++) {
            if (folder == null || u.folders.get(i).equals(folder)) {
                ids.addAll(u.folderPictures.get(i));
            }
        }
        return ids;
    }

    static Object post(int id) throws JSONException {
        for (Picture p : pictures) {
            if (p.id == id) {
                JSONArray tags = new JSONArray();
                for (String tag : p.tags) {
                    long num = pictures.stream().filter(o -> o.tags.contains(tag)).count();
                    tags.put(new JSONObject().put("type", tagTypes.getOrDefault(tag, 0)).put("num", num).put("name", tag));
                }
                return new JSONObject().put("id", p.id).put("width", p.width).put("height", p.height)
                        .put("size", p.size).put("ext", p.ext).put("pubtime", p.pubtime)
                        .put("big_preview", STATIC + "/previews/" + p.id + "_bp" + p.ext).put("tags_full", tags);
            }
        }
        return 404;
    }

    static JSONObject autocomplete(String typed) throws JSONException {
        List<String> names = new ArrayList<>();
        for (String tag : tagTypes.keySet()) {
            if (!typed.isEmpty() && tag.startsWith(typed)) {
                names.add(tag);
            }
        }
        Map<String, Long> counts = new HashMap<>();
        for (String tag : names) {
            counts.put(tag, pictures.stream().filter(p -> p.tags.contains(tag)).count());
        }
        names.sort(Comparator.comparing((String t) -> -counts.get(t)).thenComparing(t -> t));
        JSONArray list = new JSONArray();
        for (String tag : names) {
            list.put(new JSONObject().put("t", "<b>" + typed + "</b>" + tag.substring(typed.length())).put("c", counts.get(tag)));
        }
        return new JSONObject().put("tags_list", list);
    }

    static JSONObject login(String login, String password) throws JSONException {
        for (User u : users.values()) {
            if (u.login.equals(login) && u.password.equals(password)) {
                String token = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
                sessions.put(token, u);
                return new JSONObject().put("success", true).put("token", token).put("user_id", u.id)
                        .put("username", u.login).put("avatar_url", STATIC + "/avatars/" + u.login + ".png");
            }
        }
        return failure("Wrong login or password");
    }

    static JSONObject register(Map<String, String> q) throws JSONException {
        String answer = captchas.remove(q.getOrDefault("random", ""));
        String login = q.getOrDefault("login", "").trim();
        if (answer == null || !answer.equals(q.get("captcha"))) {
            return failure("Wrong captcha");
        } else if (login.isEmpty() || q.getOrDefault("password", "").isEmpty()) {
            return failure("Login and password are required");
        } else if (!q.get("password").equals(q.get("password2"))) {
            return failure("Passwords do not match");
        } else if (!q.getOrDefault("email", "").contains("@")) {
            return failure("Wrong e-mail");
        } else if (users.values().stream().anyMatch(u -> u.login.equalsIgnoreCase(login))) {
            return failure("This login is taken");
        }
        User u = new User();
        u.id = users.keySet().stream().max(Integer::compare).orElse(0) + 1;
        u.login = login;
        u.password = q.get("password");
        users.put(u.id, u);
        return new JSONObject().put("success", true);
    }

    static JSONObject folders(User user, String action, String index, String name) throws JSONException {
        int i = index == null ? -1 : Integer.parseInt(index);
        if (!action.equals("add_favorite_folder") && (i < 0 || i >= user.folders.size())) {
            return failure("No such folder");
        }
        if (action.equals("del_favorite_folder")) {
            user.folders.remove(i);
            user.folderPictures.remove(i);
            return new JSONObject().put("success", true);
        }
        name = name == null ? "" : name.trim();
        if (name.isEmpty()) {
            return failure("The folder name is empty");
        } else if (user.folders.contains(name)) {
            return failure("A folder with this name exists");
        } else if (action.equals("add_favorite_folder")) {
            user.folders.add(name);
            user.folderPictures.add(new ArrayList<>());
        } else {
            user.folders.set(i, name);
        }
        return new JSONObject().put("success", true);
    }

    static JSONObject failure(String message) throws JSONException {
        return new JSONObject().put("success", false).put("errormsg", message);
    }

    /** The session token of the "asian_server" cookie, in whichever form the cookie manager wrote it. */
    static User sessionUser(HttpExchange exchange) {
        for (String header : exchange.getRequestHeaders().getOrDefault("Cookie", List.of())) {
            for (String cookie : header.split("[;,]")) {
                String[] pair = cookie.trim().split("=", 2);
                if (pair.length == 2 && pair[0].equals("asian_server")) {
                    return sessions.get(pair[1].replace("\"", ""));
                }
            }
        }
        return null;
    }

    static Map<String, String> form(String encoded) {
        Map<String, String> values = new HashMap<>();
        if (encoded != null && !encoded.isEmpty()) {
            for (String pair : encoded.split("&")) {
                String[] kv = pair.split("=", 2);
                values.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return values;
    }

    /** Plain generated images: a preview in the picture's colour, an avatar, a captcha. */
    private static void images(HttpExchange exchange) throws IOException {
        String[] parts = exchange.getRequestURI().getPath().substring(1).split("/");
        String name = parts.length == 2 ? parts[1].replaceAll("\\..*", "") : "";
        BufferedImage image = null;
        synchronized (SiteStandIn.class) {
            // Each preview comes back as a PNG filled with the picture's colour, whatever
            // extension the path names, whereas the site serves the picture itself.
            if (parts[0].equals("previews")) {
                String[] idKind = name.split("_");
                for (Picture p : pictures) {
                    if (String.valueOf(p.id).equals(idKind[0])) {
                        int w = idKind[1].equals("bp") ? 600 : 150;
                        image = fill(w, w * p.height / p.width, new Color(p.color[0], p.color[1], p.color[2]));
                    }
                }
            } else if (parts[0].equals("avatars")) {
                image = fill(64, 64, new Color(name.hashCode() & 0xFFFFFF));
            } else if (parts[0].equals("captcha") && captchas.containsKey(name)) {
                image = fill(160, 60, Color.WHITE);
                Graphics2D g = image.createGraphics();
                g.setColor(Color.BLACK);
                g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 36));
                g.drawString(captchas.get(name), 30, 45);
                g.dispose();
            }
        }
        if (image == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        send(exchange, "image/png", png.toByteArray());
    }

    static BufferedImage fill(int width, int height, Color color) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, width, height);
        g.dispose();
        return image;
    }

    private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}

/*
 * Stand-in for LenDen's server, which can't be had: a small HTTP server on 127.0.0.1 that keeps
 * users, tokens, items and their pictures, likes, favourites, statuses, messages, notifications
 * and abuse reports in memory, and answers every request the app makes from that state, in the
 * shapes the app's Parsers classes read: {"status":"success"|"failed","error_message":..,
 * "response":..}. The access token travels in the header "access_token"; a token it did not
 * issue gets HTTP 401. Start it with new LenDenServer(0) for a free port, or run main.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LenDenServer {

    /** The categories the app knows by name, with ids "1" to "14". */
    static final String[] CATEGORIES = {"Electronics & Computers", "Furniture", "Arts & Crafts", "Auto", "Books",
            "Clothing & Accessories", "Games", "Home appliances", "Jewellery", "Mobiles & Tablets", "Movies & Music",
            "Sports & Health", "Tools & Accessories", "Toys"};

    private static final Pattern PICTURE = Pattern.compile("items/([^/]+)/picture/(\\d+)");

    static class User {
        String id, firstName, lastName, email, password, lastLogin;
        final List<String> history = new ArrayList<>();
    }

    static class Item {
        String id, userId, title, description, categoryId, created;
        int tradeMode, status = 1;
        double price, latitude, longitude;
        List<byte[]> pictures = new ArrayList<>();
        final Set<String> likes = new LinkedHashSet<>(), favorites = new LinkedHashSet<>();
    }

    static class Message {
        String itemId, from, to, text, time;
    }

    static class Notification {
        String to, from, itemId, message, screen, time;
    }

    private final HttpServer server;
    private final Gson gson = new Gson();
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, Item> items = new LinkedHashMap<>();
    private final List<Message> messages = new ArrayList<>();
    private final List<Notification> notifications = new ArrayList<>();
    /** Abuse reports: item id and reporter id. */
    private final List<String[]> reports = new ArrayList<>();
    private int nextId = 1;

    public LenDenServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The ids of the users who reported the item. */
    public synchronized List<String> getReporters(String itemId) {
        List<String> reporters = new ArrayList<>();
        for (String[] report : reports) {
            if (report[0].equals(itemId)) {
                reporters.add(report[1]);
            }
        }
        return reporters;
    }

    public static void main(String[] args) throws IOException {
        LenDenServer s = new LenDenServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("LenDen stand-in server on http://127.0.0.1:" + s.getPort() + "/");
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring(1);
        byte[] body = readAll(ex.getRequestBody());
        int code = 200;
        byte[] answer;
        String type = "application/json; charset=utf-8";
        synchronized (this) {
            Matcher picture = PICTURE.matcher(path);
            if (picture.matches() || path.startsWith("users/photo/") || path.startsWith("categories/") && path.endsWith("/picture/")) {
                byte[] image = picture.matches() ? picture(picture.group(1), Integer.parseInt(picture.group(2))) : null;
                code = image == null ? 404 : 200;
                answer = image == null ? new byte[0] : image;
                type = "image/jpeg";
            } else {
                JsonObject in = body.length == 0 ? new JsonObject() : JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
                Object out;
                User me = users.get(tokens.get(ex.getRequestHeaders().getFirst("access_token")));
                if (me == null && !path.startsWith("users/register") && !path.startsWith("users/login")
                        && !path.startsWith("users/forgot") && !path.equals("categories/")) {
                    code = 401;
                    out = failed("Invalid access token");
                } else {
                    out = answer(path, in, me);
                }
                answer = gson.toJson(out).getBytes(StandardCharsets.UTF_8);
            }
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, answer.length == 0 ? -1 : answer.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(answer);
        }
    }

    private byte[] picture(String itemId, int n) {
        Item item = items.get(itemId);
        return item == null || n < 1 || n > item.pictures.size() ? null : item.pictures.get(n - 1);
    }

    private Object answer(String path, JsonObject in, User me) {
        switch (path) {
            case "users/register/email/":
                return register(in);
            case "users/login/email/": {
                User user = byEmail(str(in, "email"));
                if (user == null || !user.password.equals(str(in, "password"))) {
                    return failed("Invalid email or password");
                }
                String token = UUID.randomUUID().toString();
                tokens.put(token, user.id);
                user.lastLogin = now();
                return success(map("access_token", token));
            }
            case "users/forgot/password/":
                return byEmail(str(in, "email")) == null ? failed("No user with this email") : success(null);
            case "categories/": {
                List<Object> list = new ArrayList<>();
                for (int i = 0; i < CATEGORIES.length; i++) {
                    list.add(map("category_id", "" + (i + 1), "category_name", CATEGORIES[i]));
                }
                return success(list);
            }
            case "users/me/":
                return success(map("id", me.id, "first_name", me.firstName, "last_name", me.lastName, "email", me.email));
            case "users/profile/": {
                User user = users.get(str(in, "user_id"));
                return user == null ? failed("No such user") : success(map("id", user.id, "first_name", user.firstName,
                        "last_name", user.lastName, "state", null, "last_login", user.lastLogin));
            }
            case "users/me/change/password/":
                if (!me.password.equals(str(in, "current_password"))) {
                    return failed("Current password is wrong");
                }
                if (str(in, "new_password").length() < 6) {
                    return failed("The new password needs at least 6 characters");
                }
                me.password = str(in, "new_password");
                return success(null);
            case "items/":
                return search(in, me);
            case "items/category/": {
                List<Item> list = new ArrayList<>();
                for (Item item : newestFirst()) {
                    if (item.status == 1 && item.categoryId.equals(str(in, "category_id"))) {
                        list.add(item);
                    }
                }
                return page(list, in, me);
            }
            case "items/details/": {
                Item item = items.get(str(in, "item_id"));
                if (item == null) {
                    return failed("No such item");
                }
                if (!item.userId.equals(me.id)) {
                    me.history.remove(item.id);
                    me.history.add(0, item.id);
                }
                return success(json(item, me));
            }
            case "items/me/":
            case "items/user/": {
                String owner = path.equals("items/me/") ? me.id : str(in, "user_id");
                List<Item> list = new ArrayList<>();
                for (Item item : newestFirst()) {
                    if (item.userId.equals(owner) && (item.status == 1 || item.status == 0 && owner.equals(me.id))) {
                        list.add(item);
                    }
                }
                return page(list, in, me);
            }
            case "items/user/stats/": {
                int liked = 0, favorite = 0;
                for (Item item : items.values()) {
                    liked += item.likes.contains(str(in, "user_id")) ? 1 : 0;
                    favorite += item.favorites.contains(str(in, "user_id")) ? 1 : 0;
                }
                return success(map("favorite_items_count", favorite, "liked_items_count", liked));
            }
            case "items/me/favorite/":
            case "items/me/like/": {
                List<Item> list = new ArrayList<>();
                for (Item item : newestFirst()) {
                    if ((path.equals("items/me/like/") ? item.likes : item.favorites).contains(me.id)) {
                        list.add(item);
                    }
                }
                return page(list, in, me);
            }
            case "items/me/history/": {
                List<Item> list = new ArrayList<>();
                for (String id : me.history) {
                    if (items.containsKey(id)) {
                        list.add(items.get(id));
                    }
                }
                return page(list, in, me);
            }
            case "items/like/":
            case "items/unlike/":
            case "items/favorite/":
            case "items/unfavorite/":
                return likeOrFavorite(path, in, me);
            case "items/add/":
                return addItem(in, me);
            case "items/report/":
                if (!items.containsKey(str(in, "item_id"))) {
                    return failed("No such item");
                }
                reports.add(new String[]{str(in, "item_id"), me.id});
                return success(null);
            case "items/delete/":
            case "items/change/status/": {
                Item item = items.get(str(in, "item_id"));
                if (item == null || !item.userId.equals(me.id)) {
                    return failed("Not your item");
                }
                if (path.equals("items/delete/")) {
                    items.remove(item.id);
                    return success(null);
                }
                if (!str(in, "status").matches("[013]")) {
                    return failed("Unknown status");
                }
                item.status = Integer.parseInt(str(in, "status"));
                if (item.status == 3 && users.containsKey(str(in, "for_user_id"))) {
                    notify(str(in, "for_user_id"), me, item.id, me.firstName + " marked " + item.title + " as yours", "home");
                }
                return success(null);
            }
            case "messages/send/":
                return send(in, me);
            case "messages/me/":
                return success(map("messages", page(conversations(me, null), in)));
            case "messages/item/": {
                List<Object> list = new ArrayList<>();
                for (Message m : messages) {
                    if (m.itemId.equals(str(in, "item_id")) && (m.from.equals(me.id) && m.to.equals(str(in, "partner_id"))
                            || m.to.equals(me.id) && m.from.equals(str(in, "partner_id")))) {
                        list.add(map("from_user_id", m.from, "message", m.text, "date_time", m.time));
                    }
                }
                return success(map("messages", page(list, in)));
            }
            case "messages/item/users/": {
                List<Object> list = new ArrayList<>();
                for (Object o : conversations(me, str(in, "item_id"))) {
                    @SuppressWarnings("unchecked") Map<String, Object> c = (Map<String, Object>) o;
                    list.add(map("partner_id", c.get("partner_id"), "partner_first_name", c.get("partner_first_name"),
                            "last_message", c.get("last_message")));
                }
                return success(map("current_page", intOf(in, "page", 1), "total_message_count", list.size(),
                        "users", page(list, in)));
            }
            case "notifications/me/": {
                List<Object> list = new ArrayList<>();
                for (Notification n : notifications) {
                    if (n.to.equals(me.id)) {
                        list.add(0, map("date_time", n.time, "from_user_id", n.from, "item_id", n.itemId,
                                "message", n.message, "show_screen", n.screen));
                    }
                }
                return success(map("notifications", page(list, in)));
            }
            default:
                return failed("Unknown request " + path);
        }
    }

    private Object register(JsonObject in) {
        String email = str(in, "email").trim();
        if (!email.contains("@")) {
            return failed("Enter a valid email");
        }
        if (str(in, "password").length() < 6) {
            return failed("The password needs at least 6 characters");
        }
        if (byEmail(email) != null) {
            return failed("User already exists");
        }
        User user = new User();
        user.id = "" + nextId++;
        user.firstName = str(in, "first_name");
        user.lastName = str(in, "last_name");
        user.email = email;
        user.password = str(in, "password");
        user.lastLogin = now();
        users.put(user.id, user);
        return success(null);
    }

    private Object search(JsonObject in, User me) {
        double lat = number(str(in, "latitude")), lng = number(str(in, "longitude")), range = number(str(in, "range"));
        String[] words = str(in, "search").toLowerCase(Locale.US).trim().split("\\s+");
        List<Item> list = new ArrayList<>();
        for (Item item : newestFirst()) {
            String text = (item.title + " " + item.description).toLowerCase(Locale.US);
            boolean found = true;
            for (String word : words) {
                found &= text.contains(word);
            }
            if (item.status == 1 && found && distance(lat, lng, item.latitude, item.longitude) <= range) {
                list.add(item);
            }
        }
        return page(list, in, me);
    }

    /** Haversine distance in metres. */
    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }

    private Object likeOrFavorite(String path, JsonObject in, User me) {
        Item item = items.get(str(in, "item_id"));
        if (item == null) {
            return failed("No such item");
        }
        boolean like = path.contains("like"), undo = path.contains("/un");
        Set<String> set = like ? item.likes : item.favorites;
        if (undo ? !set.remove(me.id) : !set.add(me.id)) {
            return failed(undo ? "Not " + (like ? "liked" : "a favorite") : "Already " + (like ? "liked" : "a favorite"));
        }
        if (!undo) {
            notify(item.userId, me, item.id, me.firstName + (like ? " liked " : " made a favorite of ") + item.title,
                    "item_details");
        }
        return success(null);
    }

    private Object addItem(JsonObject in, User me) {
        Item item;
        if (in.has("item_id")) {
            item = items.get(str(in, "item_id"));
            if (item == null || !item.userId.equals(me.id)) {
                return failed("Not your item");
            }
        } else {
            item = new Item();
            item.id = "" + nextId++;
            item.userId = me.id;
            item.created = now();
        }
        if (str(in, "title").trim().isEmpty()) {
            return failed("Title is required");
        }
        int category = (int) number(str(in, "category_id"));
        if (category < 1 || category > CATEGORIES.length) {
            return failed("Choose a category");
        }
        item.title = str(in, "title").trim();
        item.description = str(in, "description");
        item.categoryId = "" + category;
        item.tradeMode = (int) number(str(in, "trade_mode"));
        item.price = number(str(in, "selling_price"));
        item.latitude = number(str(in, "latitude"));
        item.longitude = number(str(in, "longitude"));
        JsonArray pictures = in.has("pictures") ? in.getAsJsonArray("pictures") : new JsonArray();
        if (pictures.size() > 0) {
            item.pictures = new ArrayList<>();
            for (JsonElement picture : pictures) {
                item.pictures.add(Base64.getDecoder().decode(picture.getAsString()));
            }
        }
        items.put(item.id, item);
        return success(map("item_id", item.id));
    }

    private Object send(JsonObject in, User me) {
        Item item = items.get(str(in, "item_id"));
        User partner = users.get(str(in, "partner_id"));
        if (item == null || partner == null || partner == me) {
            return failed("No such conversation");
        }
        if (str(in, "message").trim().isEmpty()) {
            return failed("Write a message");
        }
        Message m = new Message();
        m.itemId = item.id;
        m.from = me.id;
        m.to = partner.id;
        m.text = str(in, "message");
        m.time = now();
        messages.add(m);
        notify(partner.id, me, item.id, me.firstName + " sent you a message about " + item.title, "messages");
        return success(null);
    }

    /** The user's conversations, newest first: one per item and partner, with its last message. */
    private List<Object> conversations(User me, String itemId) {
        Map<String, Map<String, Object>> last = new LinkedHashMap<>();
        for (Message m : messages) {
            Item item = items.get(m.itemId);
            if (item == null || !m.from.equals(me.id) && !m.to.equals(me.id) || itemId != null && !itemId.equals(m.itemId)) {
                continue;
            }
            User partner = users.get(m.from.equals(me.id) ? m.to : m.from);
            String key = m.itemId + "|" + partner.id;
            last.remove(key);
            last.put(key, map("item_id", item.id, "item_title", item.title, "item_category_name",
                    CATEGORIES[Integer.parseInt(item.categoryId) - 1], "partner_id", partner.id, "partner_first_name",
                    partner.firstName, "partner_last_name", partner.lastName, "last_message", m.text,
                    "last_message_date_time", m.time));
        }
        List<Object> list = new ArrayList<Object>(last.values());
        Collections.reverse(list);
        return list;
    }

    private void notify(String to, User from, String itemId, String message, String screen) {
        if (!to.equals(from.id)) {
            Notification n = new Notification();
            n.to = to;
            n.from = from.id;
            n.itemId = itemId;
            n.message = message;
            n.screen = screen;
            n.time = now();
            notifications.add(n);
        }
    }

    private List<Item> newestFirst() {
        List<Item> list = new ArrayList<>(items.values());
        Collections.reverse(list);
        return list;
    }

    private Map<String, Object> page(List<Item> list, JsonObject in, User me) {
        List<Object> page = new ArrayList<>();
        for (Object item : page(new ArrayList<Object>(list), in)) {
            page.add(json((Item) item, me));
        }
        return success(map("items", page, "total_item_count", list.size()));
    }

    /** The page asked for: "page" from 1, "offset" items a page; all of them without an offset. */
    private static List<Object> page(List<Object> list, JsonObject in) {
        int size = intOf(in, "offset", Math.max(1, list.size())), from = Math.max(0, (intOf(in, "page", 1) - 1) * size);
        return new ArrayList<>(list.subList(Math.min(from, list.size()), Math.min(from + size, list.size())));
    }

    private Map<String, Object> json(Item item, User me) {
        User owner = users.get(item.userId);
        return map("item_id", item.id, "title", item.title, "description", item.description, "category_id",
                item.categoryId, "category_name", CATEGORIES[Integer.parseInt(item.categoryId) - 1], "user_id",
                item.userId, "user_first_name", owner.firstName, "currency_name", "$", "selling_price", item.price,
                "trade_mode", item.tradeMode, "like_count", item.likes.size(), "favorite_count", item.favorites.size(),
                "like", item.likes.contains(me.id), "favorite", item.favorites.contains(me.id), "active",
                item.status == 1, "creation_date", item.created, "location_latitude", item.latitude,
                "location_longitude", item.longitude, "picture_count", item.pictures.size());
    }

    private User byEmail(String email) {
        for (User user : users.values()) {
            if (user.email.equalsIgnoreCase(email.trim())) {
                return user;
            }
        }
        return null;
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    private static Map<String, Object> success(Object response) {
        return map("status", "success", "error_message", null, "response", response);
    }

    private static Map<String, Object> failed(String message) {
        return map("status", "failed", "error_message", message, "response", null);
    }

    private static String str(JsonObject in, String key) {
        return in.has(key) && !in.get(key).isJsonNull() ? in.get(key).getAsString() : "";
    }

    private static int intOf(JsonObject in, String key, int otherwise) {
        int value = (int) number(str(in, key));
        return value > 0 ? value : otherwise;
    }

    private static double number(String text) {
        try {
            return Double.parseDouble(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}

/*
 * Wraps a JSON reply: parse turns a body into a root object and reads its code and msg as text,
 * while replies made locally carry only a code and message over an empty root. modelFrom and
 * listFrom walk a dotted path with find and map the value through one shared Gson that skips
 * Android types; isSuccess compares the code text with TLConstant.CODE_SUCCESS.
 */
package com.lanvitor.android.framework.net;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.lanvitor.thumbelina.app.TLConstant;

import java.util.ArrayList;
import java.util.List;

/**
 * A server reply {"code":..., "msg":..., "data":...}. Paths such as "data.page.items" are keys
 * from the root; values are mapped with Gson by field name.
 */
public class Response {

    /**
     * Fields of Android types (such as a model's Bitmaps) are not in the reply and Gson cannot
     * build them, so they are skipped.
     */
    private static final Gson gson = new GsonBuilder().setExclusionStrategies(new ExclusionStrategy() {
        @Override
        public boolean shouldSkipField(FieldAttributes f) {
            return false;
        }

        @Override
        public boolean shouldSkipClass(Class<?> clazz) {
            // Matches by package prefix, so every class under android. is left out of both reading
            // and writing.
            return clazz.getName().startsWith("android.");
        }
    }).create();

    public String msg;
    private final String code;
    private final JsonObject root;

    Response(String code, String msg) {
        // An empty root makes every path lookup find nothing, so modelFrom gives null or zero and
        // listFrom an empty list.
        this(code, msg, new JsonObject());
    }

    private Response(String code, String msg, JsonObject root) {
        this.code = code;
        this.msg = msg;
        this.root = root;
    }

    /**
     * Reads a reply body; a body that is not such an object gives a network error.
     */
    static Response parse(String body) {
        JsonObject root;
        try {
            JsonElement element = JsonParser.parseString(body);
            if (!element.isJsonObject()) {
                return new Response(TLConstant.CODE_ERR_NETWOEK, "网络异常");
            }
            root = element.getAsJsonObject();
        } catch (JsonParseException e) {
            return new Response(TLConstant.CODE_ERR_NETWOEK, "网络异常");
        }
        // A numeric code such as 1 becomes the text 1, so isSuccess compares text whatever JSON
        // type the server used.
        return new Response(text(root.get("code")), text(root.get("msg")), root);
    }

    public boolean isSuccess() {
        return TLConstant.CODE_SUCCESS.equals(code);
    }

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    /**
     * The value at path as clazz. A missing value gives null, or 0/false for a primitive class;
     * any value asked for as a String gives its text.
     */
    @SuppressWarnings("unchecked")
    public <T> T modelFrom(Class<T> clazz, String path) {
        JsonElement element = find(path);
        if (element == null) {
            // Gson reads the text 0 or false into the primitive's boxed value: int.class gives 0
            // and boolean.class gives false.
            return clazz.isPrimitive() ? gson.fromJson(clazz == boolean.class ? "false" : "0", clazz) : null;
        }
        // A String request gets a number's text or an object's JSON text instead of failing to
        // map.
        if (clazz == String.class) {
            return (T) text(element);
        }
        return gson.fromJson(element, clazz);
    }

    /**
     * The array at path as a list of clazz; empty when there is none. The list can be changed.
     */
    public <T> List<T> listFrom(Class<T> clazz, String path) {
        List<T> list = new ArrayList<>();
        JsonElement element = find(path);
        if (element != null && element.isJsonArray()) {
            for (JsonElement item : element.getAsJsonArray()) {
                // Items are mapped one by one; a null item in the array goes into the list as
                // null.
                list.add(gson.fromJson(item, clazz));
            }
        }
        return list;
    }

    private JsonElement find(String path) {
        JsonElement element = root;
        // For data.page.items the walk goes root, data, page, items; a missing key or a value that
        // is not an object on the way ends it with null.
        for (String key : path.split("\\.")) {
            if (element == null || !element.isJsonObject()) {
                return null;
            }
            element = element.getAsJsonObject().get(key);
        }
        return element == null || element.isJsonNull() ? null : element;
    }

    private static String text(JsonElement element) {
        if (element == null || element.isJsonNull()) {
            return null;
        }
        // A string primitive gives its bare text without quotes; arrays and objects give their
        // JSON text.
        return element.isJsonPrimitive() ? element.getAsString() : element.toString();
    }
}

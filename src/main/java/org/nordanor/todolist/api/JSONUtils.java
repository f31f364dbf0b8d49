package org.nordanor.todolist.api;

import java.util.List;
import java.util.Map;

import com.google.gson.Gson;

/**
 * Reads and writes JSON with Gson, so numbers inside maps and lists arrive as Double.
 */
class JSONUtils {
    private static final Gson GSON = new Gson();

    static String toJson(Object obj) {
        return GSON.toJson(obj);
    }

    @SuppressWarnings("unchecked")
    static <V> Map<String, V> toJavaMap(String json) {
        return GSON.fromJson(json, Map.class);
    }

    @SuppressWarnings("unchecked")
    static <T> List<T> toJavaList(String json) {
        return GSON.fromJson(json, List.class);
    }

    static <T> T toJava(String json, Class<T> clase) {
        return GSON.fromJson(json, clase);
    }
}

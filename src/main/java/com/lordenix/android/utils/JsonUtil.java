package com.lordenix.android.utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * JSON through Gson, for logs and for the lists the cache tables keep as JSON text.
 */
public class JsonUtil {

    private static final Gson GSON = new Gson();

    public static String jsonFromObject(Object object) {
        return GSON.toJson(object);
    }

    public static <T> T objectFromJson(String json, Class<T> type) {
        return GSON.fromJson(json, type);
    }

    /** The items of a JSON array; an empty list for empty text. */
    public static <T> List<T> readJsonArray(String json, Class<T> type) {
        if (StringUtils.isEmpty(json)) {
            return new ArrayList<>();
        }
        List<T> list = GSON.fromJson(json, TypeToken.getParameterized(List.class, type).getType());
        return list == null ? new ArrayList<T>() : list;
    }
}

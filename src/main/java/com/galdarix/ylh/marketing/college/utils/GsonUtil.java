/*
 * Wraps one shared Gson instance that has NullStringToEmptyAdapterFactory registered, and offers
 * helpers that turn JSON text into a bean, a list, a map or a list of maps, and turn an object
 * into JSON. The bean, map and toJson helpers use that shared instance; jsonToList builds its own
 * plain Gson for each call.
 */
package com.galdarix.ylh.marketing.college.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GsonUtil {

    private GsonUtil() {
    }

    /**
     * Built once when the class loads and returned by getGson, so ParseResponseUtil and these
     * helpers share the same String handling from the registered factory.
     */
    private static Gson sGson = new GsonBuilder()
            .registerTypeAdapterFactory(new NullStringToEmptyAdapterFactory())
            .create();

    public static Gson getGson() {
        return sGson;
    }

    /**
     * 将Json字符串数据转换为对应的实体
     *
     * @param gsonStr Json字符串
     * @param cls     对应需要转换的类
     */
    public static <T> T jsonToBean(String gsonStr, Class<T> cls) {
        T t = null;
        if (sGson != null) {
            t = sGson.fromJson(gsonStr, cls);
        }
        return t;
    }

    /**
     * 将Json字符串转换为 对应的List<T>对象
     *
     * @param json        Json字符串
     * @param classObject List<T>泛型对应的实体类
     */
    public static <T> List<T> jsonToList(String json, Class<T> classObject) {
        // This is a new Gson without NullStringToEmptyAdapterFactory, so String fields in list
        // items are parsed with Gson's default handling rather than the shared instance's.
        Gson gson = new Gson();
        List<T> list = new ArrayList<>();
        JsonParser parser = new JsonParser();
        // The input must be a JSON array; getAsJsonArray throws IllegalStateException when the
        // top-level value is an object or primitive.
        JsonArray array = parser.parse(json).getAsJsonArray();
        for (JsonElement e : array) {
            list.add(gson.fromJson(e, classObject));
        }
        return list;
    }

    /**
     * T is a type variable, so the TypeToken carries no concrete value class and the map values
     * come out as whatever Gson builds for an unspecified type.
     */
    public static <T> List<Map<String, T>> jsonToListMaps(String gsonStr) {
        List<Map<String, T>> list = null;
        if (sGson != null) {
            list = sGson.fromJson(gsonStr,
                    new TypeToken<List<Map<String, T>>>() {
                    }.getType());
        }
        return list;
    }

    public static <T> Map<String, T> jsonToMaps(String gsonStr) {
        Map<String, T> map = null;
        if (sGson != null) {
            map = sGson.fromJson(gsonStr, new TypeToken<Map<String, T>>() {
            }.getType());
        }
        return map;
    }

    /**
     * Serializes with the shared instance; Gson turns a null argument into the text "null".
     */
    public static String jsonToString(Object object) {
        String gsonString = null;
        if (sGson != null) {
            gsonString = sGson.toJson(object);
        }
        return gsonString;
    }

}

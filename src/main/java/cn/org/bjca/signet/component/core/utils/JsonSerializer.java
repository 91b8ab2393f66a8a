/*
 * Wraps one shared Gson instance so every caller serializes and parses JSON with the same
 * settings.
 */
package cn.org.bjca.signet.component.core.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * JSON 与对象互转；fromJson 对不合法的 JSON 抛出 JsonSyntaxException
 */
public class JsonSerializer {

    private static final Gson gson = new GsonBuilder().disableHtmlEscaping().create();

    public static String toJson(Object object) {
        return gson.toJson(object);
    }

    public static <T> T fromJson(String json, Class<T> type) {
        return gson.fromJson(json, type);
    }
}

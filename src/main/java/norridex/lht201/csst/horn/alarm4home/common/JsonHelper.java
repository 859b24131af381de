package norridex.lht201.csst.horn.alarm4home.common;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import org.json.JSONException;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Reads server JSON into string maps and beans.
 * Map values: numbers keep their text ("123", not "123.0"), booleans are "true"/"false", nested
 * arrays and objects are kept as JSON text, and null values are left out.
 * Beans are filled through their public one-argument setters, matched to the JSON keys without
 * regard to case ("barcode" sets setBarCode); a key "isX" with no setIsX setter uses setX. A String
 * setter takes nested arrays and objects as JSON text (T1 children), other types are converted by
 * Gson. Keys without a setter are skipped.
 */
public class JsonHelper {

    private static Gson gson = new Gson();

    /**
     * Empty map for null, empty or non-object text.
     */
    public static HashMap<String, String> transHashMap(String json) {
        JsonElement element = parse(json);
        if (element == null || !element.isJsonObject()) {
            return new HashMap<>();
        }
        return toStringMap(element.getAsJsonObject());
    }

    /**
     * One map per object of a top-level array. Empty list for anything else.
     */
    public static ArrayList<HashMap<String, String>> transHashMaps(String json) {
        JsonElement element = parse(json);
        if (element == null || !element.isJsonArray()) {
            return new ArrayList<>();
        }
        return toStringMaps(element.getAsJsonArray());
    }

    /**
     * One map per object of the array held by field. Empty list when the field is missing or not
     * an array.
     */
    public static ArrayList<HashMap<String, String>> obtianFieldMaps(String json, String field) {
        JsonElement element = parse(json);
        if (element == null || !element.isJsonObject()) {
            return new ArrayList<>();
        }
        JsonElement fieldElement = element.getAsJsonObject().get(field);
        if (fieldElement == null || !fieldElement.isJsonArray()) {
            return new ArrayList<>();
        }
        return toStringMaps(fieldElement.getAsJsonArray());
    }

    /**
     * One bean per object of a top-level array. Elements that cannot be read are skipped; text that
     * is not an array gives an empty list.
     */
    public static <T> ArrayList<T> parseList(String json, Class<T> clazz) {
        ArrayList<T> list = new ArrayList<>();
        JsonElement element = parse(json);
        if (element == null || !element.isJsonArray()) {
            return list;
        }
        for (JsonElement item : element.getAsJsonArray()) {
            try {
                list.add(parseObject(item, clazz));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    /**
     * Throws JSONException when the text is not a JSON object or a value does not fit its setter.
     */
    public static <T> T parseObject(String json, Class<T> clazz) throws JSONException {
        JsonElement element = parse(json);
        if (element == null) {
            throw new JSONException("not JSON: " + json);
        }
        return parseObject(element, clazz);
    }

    private static <T> T parseObject(JsonElement element, Class<T> clazz) throws JSONException {
        if (!element.isJsonObject()) {
            throw new JSONException("not a JSON object: " + element);
        }
        HashMap<String, Method> setters = new HashMap<>();
        for (Method method : clazz.getMethods()) {
            if (method.getName().startsWith("set") && method.getName().length() > 3
                    && method.getParameterTypes().length == 1
                    && !Modifier.isStatic(method.getModifiers())) {
                setters.put(method.getName().substring(3).toLowerCase(Locale.US), method);
            }
        }
        try {
            T bean = clazz.getConstructor().newInstance();
            for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
                JsonElement value = entry.getValue();
                if (value.isJsonNull()) {
                    continue;
                }
                String key = entry.getKey().toLowerCase(Locale.US);
                Method setter = setters.get(key);
                if (setter == null && key.startsWith("is") && key.length() > 2) {
                    setter = setters.get(key.substring(2));
                }
                if (setter == null) {
                    continue;
                }
                Object arg;
                if (setter.getParameterTypes()[0] == String.class) {
                    arg = value.isJsonPrimitive() ? value.getAsString() : value.toString();
                } else {
                    arg = gson.fromJson(value, setter.getGenericParameterTypes()[0]);
                }
                setter.invoke(bean, arg);
            }
            return bean;
        } catch (Exception e) {
            throw new JSONException(clazz.getSimpleName() + ": " + e);
        }
    }

    /**
     * Null for null, empty or unreadable text.
     */
    private static JsonElement parse(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return JsonParser.parseString(json);
        } catch (JsonParseException e) {
            return null;
        }
    }

    private static ArrayList<HashMap<String, String>> toStringMaps(JsonArray array) {
        ArrayList<HashMap<String, String>> list = new ArrayList<>();
        for (JsonElement item : array) {
            if (item.isJsonObject()) {
                list.add(toStringMap(item.getAsJsonObject()));
            }
        }
        return list;
    }

    private static HashMap<String, String> toStringMap(JsonObject object) {
        HashMap<String, String> map = new HashMap<>();
        for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
            JsonElement value = entry.getValue();
            if (value.isJsonNull()) {
                continue;
            }
            map.put(entry.getKey(), value.isJsonPrimitive() ? value.getAsString() : value.toString());
        }
        return map;
    }
}

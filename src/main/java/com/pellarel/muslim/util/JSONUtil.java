/*
 * Builds flat JSON objects whose keys and values are all strings, escaping them by hand, and reads
 * typed values from org.json objects with a fallback. Every getter returns its default when the
 * object or key is null or when org.json raises JSONException for a missing key or a value of the
 * wrong type; the exception is printed, not passed on.
 */
package com.pellarel.muslim.util;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONUtil {

    /**
     * 通过map构造json串，map为空时返回null。
     */
    public static String toJson(Map<String, String> paramsMap) {
        if (paramsMap == null || paramsMap.size() == 0) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        // Entries appear in the map's iteration order; a null key or value is appended by
        // StringBuilder as the four letters null inside quotes, e.g. {"k":"null"}.
        builder.append("{");
        Iterator<Map.Entry<String, String>> iterator = paramsMap.entrySet().iterator();
        while(iterator.hasNext()) {
            Map.Entry<String ,String> entry = iterator.next();
            builder.append("\"").append(substitue(entry.getKey())).append("\":");
            builder.append("\"").append(substitue(entry.getValue())).append("\"");
            // A comma goes after every entry except the last, so a map holding a=1 and b=2 gives
            // {"a":"1","b":"2"} in its iteration order.
            if(iterator.hasNext()) {
                builder.append(",");
            }
        }
        builder.append("}");
        return builder.toString();
    }

    /**
     * 通过双串构造json串。
     * @param pairs 为偶数。
     */
    public static String toJson(String... pairs) {
        // Unlike the map overload, no pairs yields "{}" rather than null; an empty array also
        // gives "{}".
        if(pairs == null) {
            return "{}";
        }
        StringBuilder builder = new StringBuilder();
        builder.append("{");

        // Only whole pairs are used, so an odd trailing element is dropped: ("a","1","b") gives
        // {"a":"1"}.
        for(int i = 0; i < pairs.length / 2; i++) {
            if(i != 0) {
                builder.append(",");
            }
            builder.append("\"").append(substitue(pairs[2 * i])).append("\":\"");
            builder.append(substitue(pairs[2 * i+1])).append("\"");
        }

        builder.append("}");
        return builder.toString();
    }

    /**
     * Escapes backslashes, double quotes and newlines, so a newline becomes the two characters \n.
     */
    private static String substitue(String p){
        // Backslashes are doubled first so the backslashes added for quotes and newlines are not
        // doubled again; e.g. a"b becomes a\"b.
        return p == null ? null : p.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n");
    }


    public static int getIntFromJsonObject(JSONObject obj, String key, int defaultValue) {
        if (obj != null && key != null ) {
            try {
                // Assigning into the parameter only on success means any JSONException leaves the
                // caller's default to be returned.
                defaultValue = obj.getInt(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return defaultValue;
    }

    public static long getLongFromJsonObject(JSONObject obj, String key, long defaultValue) {
        if (obj != null && key != null) {
            try {
                defaultValue = obj.getLong(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return defaultValue;
    }

    public static double getDoubleFromJsonObject(JSONObject obj, String key, double defaultValue) {
        if (obj != null && key != null) {
            try {
                defaultValue = obj.getDouble(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return defaultValue;
    }

    public static String getStringFromJsonObject(JSONObject obj, String key, String defaultValue) {
        if (obj != null && key != null) {
            Object object = null;
            try {
                // get accepts any value type, so numbers and booleans are turned into their text,
                // e.g. 5 gives "5"; a missing key leaves object null and keeps the default.
                object = obj.get(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (object != null) {
                defaultValue = object.toString();
            }
        }
        return defaultValue;
    }

    public static boolean getBooleanFromJsonObject(JSONObject obj, String key, boolean defaultValue) {
        if (obj != null && key != null) {
            try {
                defaultValue = obj.getBoolean(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return defaultValue;
    }

    public static JSONObject getJSONObjectFromJsonObject(JSONObject jsonObject, String key, JSONObject defaultValue) {
        if (jsonObject != null && key != null) {
            try {
                defaultValue = jsonObject.getJSONObject(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return defaultValue;
    }

    public static JSONArray getJSONArrayFromJsonObject(JSONObject jsonObject, String key, JSONArray defaultValue) {
        if (jsonObject != null && key != null) {
            try {
                defaultValue = jsonObject.getJSONArray(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return defaultValue;
    }
}

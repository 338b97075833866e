package kingdom.strategy.alexander.utils;

import com.google.gson.Gson;

public class JsonUtil {

    private static final Gson gson = new Gson();

    /** The reply parsed into the class (its @SerializedName names honoured), or null when it does not parse. */
    public static Object getObject(Class<?> cls, String json) {
        try {
            return gson.fromJson(json, cls);
        } catch (Exception e) {
            return null;
        }
    }
}

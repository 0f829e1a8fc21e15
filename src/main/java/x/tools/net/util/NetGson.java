/*
 * Lazily created process-wide holder for a Gson taken from GsonFactory, offering JSON conversion
 * that returns null instead of throwing. instance() builds the holder on first call, getGson()
 * fetches the Gson on first use, and release() clears both so later calls rebuild them.
 */
package x.tools.net.util;

import android.text.TextUtils;

import com.google.gson.Gson;

import java.lang.reflect.Type;

import x.tools.net.gson.GsonFactory;

public class NetGson {
    private Gson mGson;
    private static NetGson gsonUtil;

    private NetGson() {

    }

    /**
     * Afterwards this object is no longer the shared instance, though its own getGson would fetch
     * a Gson again.
     */
    public void release() {
        this.mGson = null;
        gsonUtil = null;
    }

    public Gson getGson() {
        if (this.mGson == null) {
            this.mGson = GsonFactory.getSingletonGson();
        }
        return this.mGson;
    }

    public static NetGson instance() {
        if (gsonUtil == null) {
            gsonUtil = new NetGson();
        }
        return gsonUtil;
    }

    /**
     * Returns null for empty or null json, a null type, or any parse exception, which is printed
     * rather than thrown.
     */
    public <T> T fromJson(String json, Class<T> type) {
        if (!TextUtils.isEmpty(json) && type != null) {
            try {
                return getGson().fromJson(json, type);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        } else {
            return null;
        }
    }

    public <T> T fromJson(String json, Type typeofT) {
        if (!TextUtils.isEmpty(json) && typeofT != null) {
            try {
                return getGson().fromJson(json, typeofT);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * A null object gives null rather than the JSON text null.
     */
    public String toJson(Object object) {
        if (object == null) {
            return null;
        } else {
            return getGson().toJson(object);
        }
    }
}

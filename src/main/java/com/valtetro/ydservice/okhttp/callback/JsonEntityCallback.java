/*
 * Turns an OkHttp response body into the type argument named by a concrete subclass. The body text
 * is read once and logged. It is then returned as is when that type is String, or parsed with one
 * shared static Gson otherwise.
 */
package com.valtetro.ydservice.okhttp.callback;

import android.util.Log;

import com.google.gson.Gson;
import com.valtetro.ydservice.entity.BaseEntity;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Response;

public abstract class JsonEntityCallback<T> extends Callback<T> {
    public static final Gson gson = new Gson();

    public JsonEntityCallback() {
    }

    @Override
    public T parseNetworkResponse(Response response, int id) throws IOException {
        // string() consumes the body, so it is read here once and the same text is reused for
        // logging, parsing and BaseEntity.
        String string = response.body().string();
        Log.d("LockinHttpApi", "Response\n" + string);
        // Resolve T from the concrete subclass's generic superclass
        Type type = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
        // The cast holds only when the subclass names a plain class; a generic argument such as a
        // List type would reach here as a ParameterizedType instead.
        Class<T> clazz = (Class<T>) type;

        T t;
        if (clazz == String.class) {
            return (T) string;
        } else {
            try {
                t = gson.fromJson(string, clazz);
                // Only the exact BaseEntity type gets the raw text attached, because subclasses of
                // BaseEntity fail this identity check.
                if (clazz == BaseEntity.class) {
                    BaseEntity baseEntity = (BaseEntity) t;
                    baseEntity.setResponseBodyJSONObject(string);
                }
                return t;
            } catch (Exception e) {
                Log.e("JsonEntityCallback", "parseNetworkResponse exception: " + string);
            }
        }
        return null;
    }

}

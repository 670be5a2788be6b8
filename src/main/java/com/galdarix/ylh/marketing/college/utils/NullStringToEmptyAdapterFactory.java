/*
 * A Gson TypeAdapterFactory that offers a StringNullAdapter for String types and declines every
 * other type. GsonUtil registers it on its shared Gson.
 */
package com.galdarix.ylh.marketing.college.utils;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;

public class NullStringToEmptyAdapterFactory<T> implements TypeAdapterFactory {
    public NullStringToEmptyAdapterFactory() {
    }

    @Override
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
        Class<T> rawType = (Class<T>) type.getRawType();
        // Returning null is Gson's signal that this factory does not handle the type, so Gson
        // moves on to its other adapters.
        if (rawType != String.class) {
            return null;
        } else {
            return (TypeAdapter<T>) new StringNullAdapter();
        }
    }
}

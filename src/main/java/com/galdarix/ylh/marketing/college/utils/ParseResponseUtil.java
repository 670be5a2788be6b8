/*
 * Parses response JSON into BaseResponse or BasePageResponse with a payload type picked at
 * runtime. Class objects cannot carry generic arguments, so each method builds a ParameterizedType
 * by hand and passes it to the shared Gson from GsonUtil.
 */
package com.galdarix.ylh.marketing.college.utils;

import com.galdarix.ylh.marketing.college.request.BasePageResponse;
import com.galdarix.ylh.marketing.college.request.BaseResponse;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;

public class ParseResponseUtil {

    public static <T> BaseResponse<List<T>> parseJsonArray(String json, Class<T> cls) {
        // Nests two types. For cls = Foo.class, args is List<Foo> and type becomes
        // BaseResponse<List<Foo>>, so each element is built as a Foo rather than as a generic map.
        Type args = new ParameterizedTypeImpl(List.class, new Class[]{cls});
        Type type = new ParameterizedTypeImpl(BaseResponse.class, new Type[]{args});
        return GsonUtil.getGson().fromJson(json, type);
    }

    public static <T> BaseResponse<T> parseJsonObject(String json, Class<T> cls) {
        Type type = new ParameterizedTypeImpl(BaseResponse.class, new Class[]{cls});
        return GsonUtil.getGson().fromJson(json, type);
    }


    /** A page response whose data.list holds cls items (BasePageResponse's DataBean keeps the list). */
    public static <T> BasePageResponse<T> parsePageJsonArray(String json, Class<T> cls) {
        Type type = new ParameterizedTypeImpl(BasePageResponse.class, new Class[]{cls});
        return GsonUtil.getGson().fromJson(json, type);
    }

    /**
     * A minimal ParameterizedType holding a raw class and its type arguments, which is enough for
     * Gson to resolve fields declared with the generic parameter.
     */
    public static class ParameterizedTypeImpl implements ParameterizedType {
        private final Class raw;
        private final Type[] args;

        public ParameterizedTypeImpl(Class raw, Type[] args) {
            this.raw = raw;
            // A null argument array becomes an empty one, so getActualTypeArguments never returns
            // null.
            this.args = args != null ? args : new Type[0];
        }

        @Override
        public Type[] getActualTypeArguments() {
            return args;
        }

        @Override
        public Type getRawType() {
            return raw;
        }

        @Override
        public Type getOwnerType() {
            return null;
        }
    }

}

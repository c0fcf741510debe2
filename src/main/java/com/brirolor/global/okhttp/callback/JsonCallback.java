package com.brirolor.global.okhttp.callback;

import com.brirolor.global.okhttp.convert.JsonConvert;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Parses the body with Gson into the type argument of the (anonymous) subclass, e.g.
 * {@code new JsonCallback<ResultObj<UserInfo>>() {...}} reads the {resultCode, msg, idnName, data}
 * envelope with data as UserInfo.
 */
public abstract class JsonCallback<T> extends AbsCallback<T> {

    @Override
    public T convertSuccess(Response response) throws Exception {
        ResponseBody body = response.body();
        if (body == null) {
            return null;
        }
        String json = body.string();
        return JsonConvert.fromJson(json, dataType());
    }

    private Type dataType() {
        Class<?> c = getClass();
        while (c.getSuperclass() != JsonCallback.class) {
            c = c.getSuperclass();
        }
        Type superType = c.getGenericSuperclass();
        if (!(superType instanceof ParameterizedType)) {
            throw new IllegalStateException("JsonCallback needs a type argument");
        }
        return ((ParameterizedType) superType).getActualTypeArguments()[0];
    }
}

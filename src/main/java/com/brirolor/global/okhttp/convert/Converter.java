package com.brirolor.global.okhttp.convert;

import okhttp3.Response;

/**
 * Turns a successful HTTP response into the callback's type. Runs on the network thread.
 */
public interface Converter<T> {

    T convertSuccess(Response response) throws Exception;
}

package com.brirolor.code.http.callback;

import retrofit2.Call;

/**
 * A page that owns its running requests: RestClient adds each request made with
 * exitPageAutoCancel(page), the callback removes it when it ends, and the page cancels what is
 * left when it closes.
 */
public interface IRequest {

    void addRequest(Call<String> call);

    void removeRequest(Call<String> call);
}

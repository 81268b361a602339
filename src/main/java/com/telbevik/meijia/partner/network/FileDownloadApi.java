/*
 * Retrofit endpoint that GETs any URL; @Streaming hands over the body without buffering it in
 * memory.
 */
package com.telbevik.meijia.partner.network;

import io.reactivex.Observable;

import okhttp3.ResponseBody;

import retrofit2.http.GET;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface FileDownloadApi {

    @Streaming
    @GET
    Observable<ResponseBody> downloadFile(@Url String url);
}

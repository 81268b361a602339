package com.telbevik.meijia.partner.network;

import io.reactivex.c_2;

import okhttp3.ResponseBody;

import retrofit2.b.d;
import retrofit2.b.s;
import retrofit2.b.t;

/**
 * Retrofit interface whose single call fetches the body of whatever URL is passed in, wrapped in
 * an RxJava source.
 */
public interface FileDownloadApi {

    @d
    @s
    c_2<ResponseBody> downloadFile(@t String url);
}

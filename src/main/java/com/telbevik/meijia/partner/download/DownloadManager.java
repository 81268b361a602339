/*
 * Downloads one file over HTTP through Retrofit and RxJava, writes it to a path, and reports
 * progress and completion on the main thread. One shared instance holds the callbacks, the
 * DownloadInfo with url and byte counts, and the API service, so each startDownload overwrites the
 * state of the one before. startDownload builds an OkHttp client whose interceptor wraps each
 * response body in a ProgressResponseBody that calls back into onProgress; writeToFile then
 * streams the body to disk with retries from RetryWithDelay. Callbacks are read when each event
 * fires, so replacing one also affects a download already running.
 */
package com.telbevik.meijia.partner.download;

import com.telbevik.meijia.partner.logging.Logger;
import com.telbevik.meijia.partner.network.FileDownloadApi;

import io.reactivex.Observable;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.ResponseBody;

import retrofit2.Retrofit;

/**
 * 下载管理器
 */

public class DownloadManager implements ProgressListener {
    /**
     * Receives progress, completion and error; fileCallback below receives only completion.
     */
    private DownloadCallback downloadCallback;

    private FileCallback fileCallback;
    private ProgressCallback progressCallback;
    /**
     * Shared across downloads; startDownload resets contentLength, but readLength keeps its last
     * value until the next progress event.
     */
    private DownloadInfo downloadInfo = new DownloadInfo();
    private FileDownloadApi apiService;
    private io.reactivex.disposables.Disposable disposable;

    private DownloadManager() {
    }

    public static DownloadManager getInstance() {
        return DownloadManager.SingletonHolder.instance;
    }

    @Override
    public void onProgress(final long progress, final long total, boolean done) {
        //已记录的总长度大于本次的总长度时，把差值补到进度上
        final long newProgress;
        // Runs on the thread reading the body. If a larger total was already recorded, the gap is
        // added to progress: with 1000 recorded and this body reporting 600, reading 100 bytes
        // reports 500 of 1000. Otherwise the new total is recorded and progress passes through.
        if (downloadInfo.getContentLength() > total) {
            newProgress = progress + (downloadInfo.getContentLength() - total);
        } else {
            downloadInfo.setContentLength(total);
            newProgress = progress;
        }
        downloadInfo.setReadLength(newProgress);


        // Hops to the main thread for the callbacks; the values are read from downloadInfo when
        // the hop runs, so a later read may already have updated them.
        Observable.just(1).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(integer -> {
            // 如果progressCallback不为空，则回调进度
            if (progressCallback != null) {
                progressCallback.onProgress(downloadInfo.getReadLength(), downloadInfo.getContentLength(), done);
            }

            if (downloadCallback != null) {
                downloadCallback.onProgress(downloadInfo.getReadLength(), downloadInfo.getContentLength(), done);
            }

        });

    }

    //静态内部类持有单例，首次访问时才创建
    public static class SingletonHolder {
        private static DownloadManager instance = new DownloadManager();
    }

    /**
     * 下载文件：从url下载并保存到savePath
     */

    public void startDownload(final String url, final String savePath) {
        downloadInfo.setUrl(url);
        downloadInfo.setSavePath(savePath);
        // Resetting to 0 lets the first progress event record this response's total instead of
        // comparing against the previous download's.
        downloadInfo.setContentLength(0);

        // 拦截器：用ProgressResponseBody包装响应体以回调进度
        Interceptor interceptor = new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                // Each response, including one from a retried request, gets a fresh
                // ProgressResponseBody whose counter starts at zero.
                Response originalResponse = chain.proceed(chain.request());
                return originalResponse.newBuilder()
                        .body(new ProgressResponseBody(originalResponse.body(), DownloadManager.this))
                        .build();
            }
        };


        // okhttp添加拦截器

        OkHttpClient.Builder client = new OkHttpClient.Builder();
        // Only the connect timeout is set; read and write timeouts keep OkHttp's defaults.
        client.connectTimeout(30, TimeUnit.SECONDS);
        client.addInterceptor(interceptor);


        // Retrofit
        Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
        retrofitBuilder.client(client.build());
        retrofitBuilder.addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create());
        retrofitBuilder.addCallAdapterFactory(retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory.create());
        // Retrofit.build requires a base URL to be set.
        retrofitBuilder.baseUrl("https://203.0.113.69:8888/");

        Retrofit retrofit = retrofitBuilder.build();

        // The service is created once, on the first call, and reused afterwards from downloadInfo
        // together with the client it was built on.
        if (apiService == null) {
            apiService = retrofit.create(FileDownloadApi.class);
            downloadInfo.setApiService(apiService);
        } else {
            apiService = downloadInfo.getApiService();
        }

        writeToFile(savePath);
    }

    /**
     * Downloads downloadInfo's url on an io thread, retries connection failures and timeouts,
     * writes the body to savePath and delivers only the first written file. Errors reach the log
     * and downloadCallback but not fileCallback, so BundleLoader's callback is not called on
     * failure.
     */
    private void writeToFile(final String savePath) {
        Observable<ResponseBody> task = apiService.downloadFile(downloadInfo.getUrl());
        disposable = task.subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .retryWhen(new RetryWithDelay())
                .flatMap(responseBody -> {// 把响应体写入文件
                    try {
                        File file = new File(savePath);
                        // Closes the body and the sink in all cases; writeAll pulls through the
                        // counting source, which is what drives onProgress. An IOException here
                        // becomes an error event that retryWhen does not see, since it sits
                        // upstream of this flatMap.
                        try (ResponseBody body = responseBody; okio.BufferedSink sink = okio.Okio.buffer(okio.Okio.sink(file))) {
                            sink.writeAll(body.source());
                        }
                        return Observable.just(file);
                    } catch (IOException e) {
                        return Observable.error(e);
                    }
                })
                .firstElement().observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(file -> {
                    if (fileCallback != null) {
                        fileCallback.onComplete(file);
                    }
                    if (downloadCallback != null) {
                        downloadCallback.onComplete(file);
                    }

                }, throwable -> {
                    Logger.log(throwable + "");
                    if (downloadCallback != null) {
                        downloadCallback.onError(throwable + "");
                    }
                }, () -> {
                });
    }


    public void setDownloadCallback(DownloadCallback downloadCallback) {
        this.downloadCallback = downloadCallback;
    }

    /**
     * Replaces any earlier listener; BundleLoader.downloadBundle sets this on each of its calls.
     */
    public void setFileCallback(FileCallback fileCallback) {
        this.fileCallback = fileCallback;
    }

    public interface ProgressCallback {
        void onProgress(long progress, long total, boolean done);
    }


    public interface FileCallback {
        void onComplete(File file);
    }

    /**
     * For each download, onProgress fires per read, then exactly one of onComplete or onError.
     */
    public interface DownloadCallback {
        void onProgress(long progress, long total, boolean done);

        void onComplete(File file);

        void onError(String error);
    }
}

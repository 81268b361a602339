package com.telbevik.meijia.partner.download;

import com.telbevik.meijia.partner.bridge.LogUtils;
import com.telbevik.meijia.partner.network.FileDownloadApi;

import io.reactivex.b.d;
import io.reactivex.c_2;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.ResponseBody;

import retrofit2.F;

/**
 * 下载管理器
 */

public class DownloadManager implements ProgressListener {
    private DownloadCallback downloadCallback;

    private FileCallback fileCallback;
    private ProgressCallback progressCallback;
    private DownloadInfo downloadInfo = new DownloadInfo();
    private FileDownloadApi apiService;
    private io.reactivex.disposables.b_2 disposable;

    private DownloadManager() {
    }

    public static DownloadManager getInstance() {
        return DownloadManager.SingletonHolder.instance;
    }

    @Override
    public void onProgress(final long progress, final long total, boolean done) {
        //已记录的总长度大于本次的总长度时，把差值补到进度上
        final long newProgress;
        if (downloadInfo.getContentLength() > total) {
            newProgress = progress + (downloadInfo.getContentLength() - total);
        } else {
            downloadInfo.setContentLength(total);
            newProgress = progress;
        }
        downloadInfo.setReadLength(newProgress);


        c_2.c(1).a(io.reactivex.a.b.b_2.a()).a(integer -> {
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

        // 拦截器：用ProgressResponseBody包装响应体以回调进度
        Interceptor interceptor = new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Response originalResponse = chain.proceed(chain.request());
                return originalResponse.newBuilder()
                        .body(new ProgressResponseBody(originalResponse.body(), DownloadManager.this))
                        .build();
            }
        };


        // okhttp添加拦截器

        OkHttpClient.Builder client = new OkHttpClient.Builder();
        client.connectTimeout(30, TimeUnit.SECONDS);
        client.addInterceptor(interceptor);


        // Retrofit
        F.a_2 retrofitBuidler = new F.a_2();
        retrofitBuidler.a(client.build());
        retrofitBuidler.a(retrofit2.a.a.a_2.a());
        retrofitBuidler.a(retrofit2.adapter.rxjava2.g.a());
        retrofitBuidler.a("https://203.0.113.69:8888/");

        F retrofit = retrofitBuidler.a();

        if (apiService == null) {
            apiService = retrofit.a(FileDownloadApi.class);
            downloadInfo.setListener(apiService);
        } else {
            apiService = downloadInfo.getListener();
        }

        writeToFile(savePath);
    }

    private void writeToFile(final String savePath) {
        c_2<ResponseBody> task = apiService.downloadFile(downloadInfo.getUrl());
        disposable = task.b(io.reactivex.f.b_2.b())
                .c(new RetryWithDelay())
                .a(responseBody -> {// 把响应体写入文件
                    try {
                        File file = new File(savePath);
                        okio.k sink = okio.s.a(okio.s.b(file));
                        sink.a(responseBody.source());
                        sink.close();
                        return c_2.c(file);
                    } catch (IOException e) {
                        return c_2.b(e);
                    }
                })
                .c().a(io.reactivex.a.b.b_2.a())
                .a((d<File>) file -> {
                    if (fileCallback != null) {
                        fileCallback.onComplete(file);
                    }
                    if (downloadCallback != null) {
                        downloadCallback.onComplete(file);
                    }

                }, (d<Throwable>) throwable -> {
                    LogUtils.log(throwable + "");
                    if (downloadCallback != null) {
                        downloadCallback.onError(throwable + "");
                    }
                }, () -> {
                });
    }


    public void setDownloadCallback(DownloadCallback downloadCallback) {
        this.downloadCallback = downloadCallback;
    }

    public void setFileCallback(FileCallback fileCallback) {
        this.fileCallback = fileCallback;
    }

    public interface ProgressCallback {
        void onProgress(long progress, long total, boolean done);
    }


    public interface FileCallback {
        void onComplete(File file);
    }

    public interface DownloadCallback {
        void onProgress(long progress, long total, boolean done);

        void onComplete(File file);

        void onError(String error);
    }
}

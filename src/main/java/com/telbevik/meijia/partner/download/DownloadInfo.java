/*
 * Holds the state of the current download for DownloadManager: target url, save path, total and
 * read byte counts, and the Retrofit service so it is built once.
 */
package com.telbevik.meijia.partner.download;

import com.telbevik.meijia.partner.network.FileDownloadApi;

public class DownloadInfo {
    /**
     * Total bytes as reported by the response, or a larger value kept from earlier; startDownload
     * resets it to 0.
     */
    private long contentLength;
    private long readLength;
    /**
     * Has no getter; it is only stored and printed by toString.
     */
    private String savePath;
    private String url;
    /**
     * Set only when DownloadManager first creates the service, and read back on later downloads.
     */
    private FileDownloadApi apiService;

    public void setApiService(FileDownloadApi apiService) {
        this.apiService = apiService;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public FileDownloadApi getApiService() {
        return apiService;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public String toString() {
        return "DownloadInfo{" +
                "savePath='" + savePath + '\'' +
                ", contentLength=" + contentLength +
                ", readLength=" + readLength +
                ", url='" + url + '\'' +
                '}';
    }

    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    public long getReadLength() {
        return readLength;
    }

    public long getContentLength() {
        return contentLength;
    }

    public void setReadLength(long readLength) {
        this.readLength = readLength;
    }

    public void setContentLength(long contentLength) {
        this.contentLength = contentLength;
    }
}

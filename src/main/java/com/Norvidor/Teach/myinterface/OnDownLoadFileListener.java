/*
 * Callbacks reporting a download's start path, progress text, resulting Chat or failure message.
 */
package com.Norvidor.Teach.myinterface;

import com.Norvidor.Teach.entrys.Chat;

public interface OnDownLoadFileListener {
    public void onStartDownload(String path);
    public void onDownloading(String currentPosition);
    public void onDownloadSuccess(Chat chat);
    public void onDownloadFail(String msg);
}

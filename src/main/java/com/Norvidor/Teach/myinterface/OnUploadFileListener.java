/*
 * Callbacks reporting an upload's start path, progress text, server response or failure message.
 */
package com.Norvidor.Teach.myinterface;

public interface OnUploadFileListener {
    public void onStartUpload(String path);
    public void onUploading(String currentPosition);
    public void onUploadDone(String responseMsg);
    public void onUploadFail(String msg);
}

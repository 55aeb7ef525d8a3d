/*
 * Declares a callback that receives a Boolean, an ImageView and a URL string.
 */
package com.Norvidor.Teach;

import android.widget.ImageView;

/**
 * 下载图片的监听器
 */

public interface OnGetUrlResultListener {
    void onGetListener(Boolean isbit, ImageView iv, String url);
}

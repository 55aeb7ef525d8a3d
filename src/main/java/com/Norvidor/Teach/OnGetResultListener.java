/*
 * Declares a one-method callback that hands its implementer an int flag.
 */
package com.Norvidor.Teach;

/**
 * 结果回调监听器
 */

public interface OnGetResultListener {
    void onGetListener(int flag);
}

/*
 * Two callbacks with no arguments or result, and implementers must provide both.
 */
package com.Norvidor.Teach.entrys;

public interface OnRefreshListener {
    public void onRefresh();//下拉刷新的调用方法
    public void onLoadMoring();//上拉加载的调用方法
}

/*
 * Downloads a file into the external Download folder behind a progress dialog and, when it
 * finishes, opens it with the package installer. DownloadDialog first removes any old copy and
 * shows a dialog whose button cancels the transfer. It then starts the xUtils download, whose
 * callback updates progress, launches the install intent on success and shows a toast on failure.
 */
package com.Norvidor.Teach.services;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.Norvidor.Teach.utils.ToastUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;

public class DownloadService{
    public static void DownloadDialog(final Context context, String downloadUrl, String appname, String title, boolean canCancel) {
       final HttpUtils downLoadUtils=new HttpUtils();
        // The target folder is created when missing, and an existing file with the same name is
        // deleted so the download starts from nothing.
        String path=Environment.getExternalStorageDirectory().toString()+File.separator+"Download"+File.separator;
        File file=new File(path);
        if(!file.exists()){
            file.mkdirs();
        }
        final File downFile=new File(path+appname);
        if(downFile.exists()){
            downFile.delete();
        }
        // A one-element array lets the button listener, built before the download starts, reach
        // the handler assigned further down; the assignment happens before this method returns.
        final HttpHandler<?>[] download = new HttpHandler<?>[1];
        final ProgressDialog dialog=new ProgressDialog(context);
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // canCancel controls only back-key dismissal; touches outside never close the dialog.
        dialog.setCancelable(canCancel);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setIndeterminate(false);
        dialog.setButton(
                ProgressDialog.BUTTON_POSITIVE,
                "取消",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        download[0].cancel();
                    }
                });
        //设置窗口透明度和背景变暗程度
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Makes the dialog 70% opaque over a background dimmed by 0.8.
        lp.alpha = 0.7f;
        lp.dimAmount = 0.8f;
        window.setAttributes(lp);
        dialog.setIndeterminate(false);
        dialog.setTitle(title);
        dialog.show();


        download[0] = downLoadUtils.download(downloadUrl, downFile.getAbsolutePath(), true, false, new RequestCallBack<File>() {
            @Override
            public void onSuccess(ResponseInfo<File> responseInfo) {
                // On success the dialog is made cancellable and dismissed, and the installer is
                // opened with the APK MIME type. The positive button is then rewired from
                // cancelling to reopening the installer for downFile.
                dialog.setCancelable(true);
                dialog.dismiss();
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(responseInfo.result),"application/vnd.android.package-archive");
                context.startActivity(intent);
                dialog.getButton(ProgressDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(Uri.fromFile(downFile), "application/vnd.android.package-archive");
                        context.startActivity(intent);
                    }
                });
                dialog.getButton(ProgressDialog.BUTTON_POSITIVE).setEnabled(true);
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                super.onLoading(total, current, isUploading);
                // Percent done, for example 500,000 of 2,000,000 bytes gives 25.
                dialog.setProgress((int)(current*100l/total));
                dialog.setMax(100);
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // On failure a toast is shown and the dialog is closed.
                ToastUtil.showText(context,"下载失败");
                dialog.dismiss();
            }
        });
    }
}

/*
 * Shows one album's images in a selectable grid. The selection is kept in adapter.map, keyed by
 * imagePath, and its values are the file paths used for upload. When where is "publishspeech", the
 * chosen paths are appended to Bimp.drr and the screen finishes with result 3. When where is
 * "uploadphoto", the pictures are uploaded one after another. For each picture, a worker thread
 * encodes file sendCount and uploadImage posts it. The success callback then advances sendCount
 * and starts the next thread. After the last picture, mHandler shows completion, waits one second,
 * clears the selection and finishes with result 5.
 */
package com.Norvidor.Teach.uploadpic;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.Norvidor.Teach.BaseActivity;
import com.Norvidor.Teach.LeBaoBeiApp;
import com.Norvidor.Teach.R;
import com.Norvidor.Teach.services.UpLoadImageService;
import com.Norvidor.Teach.utils.FileSizeUtil;
import com.Norvidor.Teach.utils.ImageCompressUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 这个是用于进行图片浏览时的界面
 */
public class ImageGridActivity extends BaseActivity
{
    List<ImageItem> dataList;
    
    GridView gridView;
    
    ImageGridAdapter adapter;
    
    AlbumHelper helper;
    
    Button bt;
    
    public static final String EXTRA_IMAGE_LIST = "imagelist";
    
    private String where;
    
    private String title;
    
    private String photoAlubmId;
    
    private String lastman;
    
    /**
     * Snapshot of the selected paths in map iteration order; sendCount indexes into this list.
     */
    private ArrayList<String> picurls = new ArrayList<String>();
    
    private Dialog dialog;
    
    private ProgressBar bar;
    
    private TextView tip;
    
    /**
     * Message codes that worker threads and HTTP callbacks post to mHandler, so the dialog is
     * updated on the main thread.
     */
    public static final int UPLOADSUCCESS = 16;
    
    public static final int UPLOADSUCCESSANDDISMISSDIALOG = 17;
    
    public static final int UPLOADFAIL = 18;
    
    /**
     * All progress and dialog changes happen here, on the main thread, in response to codes posted
     * from other threads.
     */
    Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            
            switch (msg.what)
            {
                // This class never sends 0 itself; the handler is passed to ImageGridAdapter in
                // initView.
                case 0:
                    
                    Toast.makeText(ImageGridActivity.this, "最多只能选9张相片", Toast.LENGTH_SHORT)
                            .show();
                    break;
                case UPLOADSUCCESS:
                    bar.setVisibility(View.INVISIBLE);
                    tip.setText("上传完成");
                    // The paths are dropped now, but the screen stays open until the delayed
                    // message below arrives.
                    picurls.clear();
                    // Sleeping one second on a separate thread keeps the completion text visible
                    // without blocking the main thread, then triggers the closing step.
                    new Thread() {
                        public void run()
                        {
                            try
                            {
                                sleep(1000);
                                mHandler.sendEmptyMessage(UPLOADSUCCESSANDDISMISSDIALOG);
                            }
                            catch (InterruptedException e)
                            {
                                e.printStackTrace();
                            }
                        }
                    }.start();
                    
                    break;
                case UPLOADSUCCESSANDDISMISSDIALOG:
                    // If dismiss throws, the exception is caught, so the selection is still
                    // cleared and the screen still finishes.
                    try
                    {
                        dialog.dismiss();
                    }
                    catch (Exception e)
                    {
                        
                    }
                    clearSelect();
                    adapter.notifyDataSetChanged();
                    // Result 5 is what BucketPicActivity expects for request 4, so that screen
                    // also passes the result on and closes.
                    setResult(5, null);
                    finish();
                    break;
                // The dialog stays open showing the failure text, and sendCount keeps its current
                // value.
                case UPLOADFAIL:
                    bar.setVisibility(View.INVISIBLE);
                    tip.setText("上传失败");
                    break;
                default:
                    
                    break;
            }
        }
    };
    
    /**
     * Base64 text of the picture currently being sent; it is rebuilt on each getbytefileStream
     * call.
     */
    private StringBuffer bytefileStream;
    
    /**
     * Index into picurls of the picture being uploaded; it is reset to 0 only when the last
     * picture succeeds.
     */
    private int sendCount = 0;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_grid);
        helper = AlbumHelper.getHelper();
        helper.init(getApplicationContext());
        
        where = getIntent().getStringExtra("where");
        title = getIntent().getStringExtra("title");
        photoAlubmId = getIntent().getStringExtra("photoAlubmId");
        lastman = getIntent().getStringExtra("lastman");
        // The list comes from BucketPicActivity's EXTRA_IMAGE_LIST as a Serializable, so the cast
        // cannot be checked.
        @SuppressWarnings("unchecked")
        List<ImageItem> temp = (List<ImageItem>) getIntent().getSerializableExtra(EXTRA_IMAGE_LIST);
        dataList = temp;
        
        Intent intent = new Intent(UpLoadImageService.class.getName());
        intent.putExtra("title", title);
        intent.putExtra("photoAlubmId", photoAlubmId);
        intent.putExtra("lastman", lastman);
        
        // initView creates the adapter and the dialog, which the button handler below relies on.
        initView();
        
        titleView.setText("相册");
        doneBt.setVisibility(View.GONE);
        
        bt = (Button) findViewById(R.id.bt);
        bt.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v)
            {
                if(where.equals("uploadphoto"))
                {
                    // When nothing is selected, pressing the button does nothing.
                    if (adapter.map.size() > 0)
                    {
                        // Clearing first means the upload covers only the current selection.
                        picurls.clear();
                        for (Map.Entry<String, String> entry : adapter.map.entrySet())
                        {
                            picurls.add(entry.getValue());
                        }
                        bar.setVisibility(View.VISIBLE);
                        tip.setText("数据上传中");
                        dialog.show();
                        // The dialog was made non-cancelable in initView; this call lets a tap
                        // outside close it once the upload has started.
                        dialog.setCanceledOnTouchOutside(true);
                        // Reading, compressing and encoding the file run off the main thread. The
                        // chain starts at the current sendCount.
                        new Thread() {
                            public void run()
                            {
                                try
                                {
                                    uploadImage(getfile(sendCount), getbytefileStream(sendCount));
                                }
                                catch (IOException e)
                                {
                                    e.printStackTrace();
                                    mHandler.sendEmptyMessage(UPLOADFAIL);
                                }
                            };
                        }.start();
                    }
                }
                if(where.equals("publishspeech"))
                {
                    if (adapter.map.size() > 0)
                    {
                        // The paths are handed to the caller through Bimp.drr, and result 3
                        // matches what BucketPicActivity waits for on request 2.
                        setdrr();
                        setResult(3, null);
                        finish();
                    }
                }
            }
        });
    }
    /**
     * Appends without clearing first, so any entries already in Bimp.drr stay ahead of these.
     */
    protected void setdrr() {
        for (Map.Entry<String, String> entry : adapter.map.entrySet())
        {
            Bimp.drr.add(entry.getValue());
        }
    }
    
    @Override
    protected void initView()
    {
        
        gridView = (GridView) findViewById(R.id.gridview);
        // A transparent selector hides the default highlight when a cell is pressed.
        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        adapter = new ImageGridAdapter(ImageGridActivity.this, dataList, mHandler);
        // 实例化dialog
        dialog = new Dialog(this);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setTitle("数据上传");
        final View view = View.inflate(this, R.layout.customerdialogcheckroll, null);
        bar = (ProgressBar) view.findViewById(R.id.customerdialog_pb);
        tip = (TextView) view.findViewById(R.id.customerdialog_tv);
        dialog.setContentView(view);
        
        gridView.setAdapter(adapter);
        // 文本
        adapter.setTextCallback(new ImageGridAdapter.TextCallback() {
            // Called by the adapter with the current selection count; for example, three selected
            // images give the button the label "完成(3)".
            public void onListen(int count)
            {
                bt.setText("完成(" + count + ")");
            }
        });
        super.initView();
    }
    
    // 取消选中效果
    private void clearSelect()
    {
        // For each selected key, the matching item's isSelected flag is reset. Afterward the
        // count, the map and Bimp.drr are emptied, so the grid redraws with nothing selected.
        for (Map.Entry<String, String> entry : adapter.map.entrySet())
        {
            
            for (ImageItem item : adapter.dataList)
            {
                if (item.imagePath.equals(entry.getKey()))
                {
                    item.isSelected = false;
                    // Only the first item with a matching path is reset.
                    break;
                }
            }
        }
        adapter.setSelectTotal(0);
        adapter.map.clear();
        Bimp.drr.clear();
    }
    
    // 获取文件的名字
    private String getfile(int count)
    {
        String file = null;
        // Returns null when count is past the end of picurls.
        if (picurls.size() > count)
        {
            // Keeps the text after the last "/"; for example, "/sdcard/DCIM/a.jpg" gives "a.jpg".
            // A path with no slash comes back whole, because lastIndexOf returns -1 and -1 + 1 is
            // 0.
            file = picurls.get(count).substring(picurls.get(count).lastIndexOf("/") + 1);
        }
        return file;
        
    }
    
    /**
     * 把需要上传的图片转为Base64编码，超过1MB的图片先压缩
     * 这种方法由于需要把图片转为字节流，消耗了很多内存
     * 
     * @return
     * @throws IOException
     */
    private String getbytefileStream(int count)
        throws IOException
    {
        bytefileStream = new StringBuffer();
        boolean iscompress = false;
        if (picurls.size() > count)
        {
            // Files whose size from FileSizeUtil exceeds 1.0 in the unit selected by 3 are
            // compressed first, and the compressed copy is sent instead of the original.
            double filesize = FileSizeUtil.getFileOrFilesSize(picurls.get(count), 3);
            
            if (filesize > 1.0)
            {
                ImageCompressUtils icu = new ImageCompressUtils();
                if (Environment.getExternalStorageState() != Environment.MEDIA_MOUNTED)// 判断SDCard是否挂载
                {
                    // The compressed copy is opened later through getFilesDir() + "/imagecompress"
                    // + file name, so this name must match that path.
                    icu.setFilename(getFilesDir() + "/imagecompress" + getfile(count));
                }
                icu.compressImage(picurls.get(count), 512, false);
                iscompress = true;
            }
        }
        try
        {
            InputStream is = null;
            // When the file was compressed, the copy is read; otherwise the original path is read.
            if (iscompress)
            {
                is = new FileInputStream(getFilesDir() + "/imagecompress" + getfile(count));
            }
            else
            {
                is = new FileInputStream(picurls.get(count));
            }
            
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            
            // The file is copied in 4 KB chunks until read returns -1.
            byte[] buffer = new byte[1024 * 4];
            int n = 0;
            while ((n = is.read(buffer)) != -1)
            {
                baos.write(buffer, 0, n);
            }
            buffer = null;
            // Base64.DEFAULT wraps the output into lines, so the text sent contains line breaks.
            buffer = Base64.encode(baos.toByteArray(), Base64.DEFAULT);
            String s = new String(buffer);
            bytefileStream.append(s);
            is.close();
            baos.close();
        }
        catch (Exception | OutOfMemoryError e)
        {
            throw new IOException(e);
        }
        
        return bytefileStream.toString();
    }
    
    // 上传图片到服务器，成功后继续上传下一张
    private void uploadImage(final String imagefilename, final String byteFileStream)
    {
        try
        {
            // The form fields combine the class, company and user name from the application object
            // with this screen's title and photoAlubmId, which is sent as type.
            final LeBaoBeiApp LBB = (LeBaoBeiApp) getApplication();
            
            String urlstring = "http://upload.example/Service.asmx/FileUploadImage";
            RequestParams requestParams = new RequestParams();
            requestParams.addBodyParameter("ImagefileName", imagefilename);
            requestParams.addBodyParameter("byteFileStream", byteFileStream);
            requestParams.addBodyParameter("classid", LBB.getClassid());
            requestParams.addBodyParameter("comid", LBB.getComid());
            requestParams.addBodyParameter("title", title);// 标题
            requestParams.addBodyParameter("type", photoAlubmId);
            requestParams.addBodyParameter("lastman", LBB.getUname());
            // synnum joins comid and the password with "|".
            String synnumstring = LBB.getComid() + "|" + LBB.getPassword();
            requestParams.addBodyParameter("synnum", synnumstring);
            HttpUtils httpUtils = new HttpUtils();
            // send returns before the response arrives. The next picture is started only from
            // onSuccess, so each upload waits for the previous response.
            httpUtils.send(HttpRequest.HttpMethod.POST, urlstring, requestParams, new RequestCallBack<String>() {
                
                @Override
                public void onFailure(HttpException arg0, String arg1)
                {
                    mHandler.sendEmptyMessage(UPLOADFAIL);
                }
                
                @Override
                public void onSuccess(ResponseInfo<String> responseInfo)
                {
                    // Example with three pictures: successes at sendCount 0 and 1 advance the
                    // index. The success at 2 equals size - 1, so sendCount resets to 0 and
                    // completion is reported.
                    if (sendCount == picurls.size() - 1)
                    {
                        sendCount = 0;
                        mHandler.sendEmptyMessage(UPLOADSUCCESS);
                    }
                    else
                    {
                        sendCount++;
                        
                        new Thread() {
                            public void run()
                            {
                                try
                                {
                                    // getbytefileStream creates a new buffer anyway; clearing the
                                    // field first releases the previous picture's text.
                                    bytefileStream = null;
                                    uploadImage(getfile(sendCount), getbytefileStream(sendCount));
                                }
                                catch (IOException e)
                                {
                                    e.printStackTrace();
                                    mHandler.sendEmptyMessage(UPLOADFAIL);
                                }
                            };
                        }.start();
                        
                    }
                }
            });
            
        }
        catch (Exception | OutOfMemoryError e)
        {
        }
    }
    
    @Override
    protected void onPause()
    {
        // 上传相片时，离开界面清空已选图片
        if(where.equals("uploadphoto"))
        {
            if (Bimp.drr != null)
            {
                Bimp.drr.clear();
            }  
        }
        super.onPause();
    }
    
    @Override
    protected void onStop()
    {
        super.onStop();
    }
    
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }
    
}

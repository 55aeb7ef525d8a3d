/*
 * Lets the user compose a post: a title, a body, and photos taken with the camera or picked from
 * the gallery, each photo with its own caption. Selected paths go into the static Bimp.drr list,
 * and ListAdapter.loading decodes them on a background thread into Bimp.bmp, which backs the list
 * rows. Row captions are kept in hashMap, keyed by row position. Publishing uploads the photos one
 * after another, each upload started from the previous one's success callback, and collects the
 * returned URLs in returnImageUrlLists. When the last upload succeeds, insertNews builds HTML
 * image tags with their captions and posts the whole record. isSend blocks a second submission
 * until a failure path or an unsuccessful response sets it back.
 */
package com.Norvidor.Teach.activitys;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.Norvidor.Teach.BaseActivity;
import com.Norvidor.Teach.LeBaoBeiApp;
import com.Norvidor.Teach.R;
import com.Norvidor.Teach.customer.MyListView;
import com.Norvidor.Teach.uploadpic.Bimp;
import com.Norvidor.Teach.uploadpic.BucketPicActivity;
import com.Norvidor.Teach.uploadpic.FileUtils;
import com.Norvidor.Teach.utils.FileSizeUtil;
import com.Norvidor.Teach.utils.ImageCompressUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class DetailPublishInfo extends BaseActivity implements
        View.OnClickListener {
    private ImageView back, photo,takePicture;
    private TextView title, tv_publish;
    private MyListView lv_publish;
    private List<String> wList, hList;
    /**
     * Selects the target: 1 and 4 send the typeID extra as "type", other values send classid; the
     * value also picks the screen title and is posted as "types".
     */
    private int types;
    private ListAdapter adapter;
    private LeBaoBeiApp app;
    /**
     * Index into Bimp.drr of the image being uploaded; set back to 0 after the last image succeeds
     * or any upload fails.
     */
    private int sendCount = 0;
    /**
     * Image URLs from the server in upload order, so entry i matches Bimp.drr and Bimp.bmp entry i
     * when insertNews pairs them.
     */
    private ArrayList<String> returnImageUrlLists;
    //拼接的图片和文字内容
    private StringBuilder content = new StringBuilder();
    //设置班级的id和园所的
    private String ID; //园所的id
    private String classid; //班级
    /**
     * Starts as "0" but onCreate overwrites it with the intent extra, which is null when the extra
     * is absent.
     */
    private String showflag = "0";
    private static String CANMOMENT;
    /**
     * Caption text per list row position, written by the row text watchers and given "" entries
     * after a gallery pick.
     */
    private HashMap<Integer, String> hashMap;
    private EditText et_content,et_title;
    protected static final int INSERTTEACHERPHOTOFAIL = 6;
    protected static final int INSERTTEACHERROWDIARYFAIL = 5;
    protected static final int UPLOADSUCCESSANDDISMISSDIALOG2 = 2;
    protected static final int UPLOADFAIL = 7;
    protected static final int UPLOADSUCCESS = 3;
    /**
     * Created on the thread that builds the activity, so these cases and the posted Runnables from
     * loading run on the UI thread, where the list data may be changed.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Sent by loading when every path has been decoded.
                    adapter.notifyDataSetChanged();
                    break;
                case UPLOADSUCCESSANDDISMISSDIALOG2:
                    //关闭进度对话框并刷新列表
                    dismissProgressDialog();
                    adapter.notifyDataSetChanged();
                    break;
                case UPLOADSUCCESS:
                    //当收到全部图片都上传成功后，将文件夹删除，并执行插入新闻
                    FileUtils.deleteDir();
                    insertNews();
                    break;
                case UPLOADFAIL:
                    // Clearing the counter and the collected URLs makes the next publish start
                    // again from the first image with no stale URLs.
                    sendCount = 0;
                    returnImageUrlLists.clear();
                    adapter.update();
                    // The progress dialog is closed one second later through message
                    // UPLOADSUCCESSANDDISMISSDIALOG2, which also refreshes the list.
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            //延时关闭进度对话框
                            handler.sendEmptyMessage(UPLOADSUCCESSANDDISMISSDIALOG2);
                        }
                    }, 1000);
                    Toast.makeText(getApplicationContext(), "上传失败，请重新提交", Toast.LENGTH_SHORT).show();
                    // Re-enables the publish button that onClick disabled.
                    isSend = true;
                    break;
            }
            super.handleMessage(msg);
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.detail_publishinfo);
        // Bimp lists are static and shared with the gallery screen, so they are emptied here; max
        // is reset because loading uses it as the count of drr entries already decoded.
        Bimp.bmp.clear();
        Bimp.max = 0;
        Bimp.drr.clear();
        Intent intent = getIntent();
        types = intent.getIntExtra("types", 0);
        // Types 1 and 4 post ID; the others post classid.
        if (types == 1 || types == 4) {
            ID = intent.getStringExtra("typeID");
        } else {
            classid = intent.getStringExtra("classid");
        }

        CANMOMENT = intent.getStringExtra("comment");
        showflag = intent.getStringExtra("showflag");
        initViews();
    }

    private void initViews() {
        //初始化集合
        hList = new ArrayList<String>();
        wList = new ArrayList<String>();
        hashMap = new HashMap<Integer, String>();
        returnImageUrlLists = new ArrayList<String>();


        //初始化ui
        et_title= (EditText) findViewById(R.id.et_title);
        title = (TextView) findViewById(R.id.title);
        lv_publish = (MyListView) findViewById(R.id.listView_publish);
        app = (LeBaoBeiApp) getApplication();
        takePicture = (ImageView) findViewById(R.id.takePicture);
        photo = (ImageView) findViewById(R.id.photo);
        tv_publish = (TextView) findViewById(R.id.publish);
        back = (ImageView) findViewById(R.id.bback);
        et_content = (EditText) findViewById(R.id.et_content);

        //添加listen
        tv_publish.setOnClickListener(this);
        takePicture.setOnClickListener(this);
        photo.setOnClickListener(this);
        back.setOnClickListener(this);


        switch (types) {
            case 1:
                title.setText("园所新闻发布");
                break;
            case 2:
                title.setText("班级新闻发布");
                break;
            case 3:
                title.setText("教学内容发布");
                break;
            case 4:
                title.setText("食谱内容发布");
                break;
        }
        // drr is empty at this point, so this first loading run only posts message 1.
        adapter = new ListAdapter();
        adapter.update();
        lv_publish.setAdapter(adapter);
    }

    //添加新闻到数据库
    private void insertNews() {
        // Cleared so a retry after a failed insert does not repeat the image tags.
        content.setLength(0);
        for (int i = 0; i < returnImageUrlLists.size(); i++) {
            // With URLs u0 and u1 and hashMap {0:"a"}, this yields <img
            // src="u0"width="W0"height="H0"/>a<img src="u1"width="W1"height="H1"/>; each caption
            // follows its image, and the sizes come from the decoded bitmap at the same index.
            content.append("<img src=\"" + returnImageUrlLists.get(i) + "\"width=\"" + Bimp.bmp.get(i).getWidth() + "\"height=\"" + Bimp.bmp.get(i).getHeight() + "\"/>" + (hashMap.containsKey(i) ? hashMap.get(i) : ""));

        }

        RequestParams params = new RequestParams();
        //标题
        params.addBodyParameter("title", et_title.getText().toString());
        //type判断
        if (types == 1 || types == 4) {
            params.addBodyParameter("type", ID);
        } else {
            params.addBodyParameter("type", classid);
        }
        params.addBodyParameter("showflag", showflag);
        params.addBodyParameter("iscomment", CANMOMENT);
        // The body text comes first, followed by the image HTML.
        params.addBodyParameter("content", et_content.getText().toString() + content.toString());
        params.addBodyParameter("comid", app.getComid());
        params.addBodyParameter("uid", app.getUid());
        params.addBodyParameter("lastman", app.getUname());
        params.addBodyParameter("types", types + "");
        //synnum
        params.addBodyParameter("synnum", app.getComid() + "," + app.getPassword());
        HttpUtils utils = new HttpUtils();
        utils.send(HttpRequest.HttpMethod.POST, "http://service.example/LBBService.asmx/InserComContent", params, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException error, String msg) {
                isSend = true;
                Toast.makeText(getApplicationContext(), "上传失败", Toast.LENGTH_SHORT).show();
                dismissProgressDialog();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                final String xmlString = responseInfo.result;
                // The result is parsed as text: everything up to the first '>' is dropped, then
                // the code is taken between the next '>' and the last '<'. For <?xml
                // version="1.0"?><string>1</string> the code is "1".
                String body = xmlString.substring(xmlString.indexOf(">") + 1);
                String code = body.substring(body.indexOf(">") + 1, body.lastIndexOf("<"));
                if (code.equals("1")) {
                    Toast.makeText(getApplicationContext(), "发布成功", Toast.LENGTH_SHORT).show();
                    // Only a code of "1" closes the screen; any other code leaves it open with
                    // publishing re-enabled.
                    finish();
                } else {
                    isSend = true;
                    Toast.makeText(getApplicationContext(), "服务器繁忙，请稍后重试", Toast.LENGTH_SHORT).show();
                }
                dismissProgressDialog();
            }
        });
    }



    //拍照图片的保存路径
    private String path = "";

    /**
     * 调用系统照相机
     */
    public void photo() {
        Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // onActivityResult writes the compressed copy of the photo into this folder, so it must
        // exist first.
        File cfile = new File(getFilesDir() + "/imagecompress");
        if (!cfile.exists()) {//文件夹不存在时
            //创建文件夹
            cfile.mkdirs();
        }
        //这里存储照相机拍照的图片
        File file;
        // Uses external storage when it is mounted and app-private storage otherwise; the
        // millisecond timestamp keeps file names distinct between shots.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {// 判断是否有内存卡
            file = new File(DetailPublishInfo.this.getFilesDir() + "/myimage/");
            if (!file.exists()) {
                file.mkdirs();
            }
            file = new File(DetailPublishInfo.this.getFilesDir() + "/myimage/", String.valueOf(System.currentTimeMillis()) + ".jpg");

        } else {
            file = new File(Environment.getExternalStorageDirectory() + "/myimage/");
            if (!file.exists()) {
                file.mkdirs();
            }
            file = new File(Environment.getExternalStorageDirectory() + "/myimage/", String.valueOf(System.currentTimeMillis()) + ".jpg");
        }
        // Stored in a field because the camera result does not carry the path back;
        // onActivityResult reads it.
        path = file.getPath();//拿到文件绝对路径，使用它生成Uri
        Uri imageUri = Uri.fromFile(file);
        openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        startActivityForResult(openCameraIntent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        String filepath = "";
        switch (requestCode) {
            case 1:
                // If the camera returned data but wrote no file, only the thumbnail bitmap in the
                // "data" extra is used, and it is added straight to Bimp.bmp without a path in
                // drr.
                if (data != null && !new File(path).exists()) {
                    if (data.hasExtra("data")) {
                        Bitmap bm = (Bitmap) data.getParcelableExtra("data");
                        Bimp.bmp.add(bm);
                    }
                } else {
                    //将图片显示在gv中，并得到图片的位置。
                    if (resultCode == RESULT_OK) {
                        // Same file name inside the compress folder; a path ending in /123.jpg
                        // becomes filesDir + "/imagecompress/123.jpg".
                        filepath = getFilesDir() + "/imagecompress" + path.substring(path.lastIndexOf("/"));
                        File desFile = new File(filepath);
                        ImageCompressUtils compressUtils = new ImageCompressUtils();
                        compressUtils.setFilename(filepath);
                        compressUtils.compressImage(path, 200, true);
                        // The compressed copy, not the original, is queued; update() then decodes
                        // it into a list row.
                        Bimp.drr.add(filepath);
                    }
                    // Runs even when the camera was cancelled, which re-runs loading and refreshes
                    // the list.
                    adapter.update();
                }
                break;
            case 2:
                //为每张图片设置空的文字内容
                for (int i = 0; i < Bimp.drr.size(); i++) {

                    // Gives every selected image a caption entry while keeping captions already
                    // typed.
                    if (!hashMap.containsKey(i)) hashMap.put(i, "");
                }
                adapter.update();
                break;
            case 9:
                adapter.update();
                break;
            default:
                break;
        }
    }

    //上传单张图片，成功后解析返回值里面的图片地址然后添加到集合中
    private void uploadImage(String pic, String bytefileStream) {
        LeBaoBeiApp app = (LeBaoBeiApp) getApplication();
        RequestParams params = new RequestParams();
        params.addBodyParameter("ImagefileName", pic);
        params.addBodyParameter("byteFileStream", bytefileStream);
        params.addBodyParameter("synnum", app.getComid() + "|" + app.getPassword());
        HttpUtils utils = new HttpUtils();
        utils.send(HttpRequest.HttpMethod.POST, "http://service.example/LBBService.asmx/Upload_File", params, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException error, String msg) {
                handler.sendEmptyMessage(UPLOADFAIL);
            }

            @Override
            public void onStart() {
                super.onStart();
                // Shown at the start of every image request.
                showProgressDialog(R.string.loading);

            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                getResultImageUrl(responseInfo.result);
                // getResultImageUrl appends nothing when parsing fails, so the list must have
                // grown past sendCount; while uploading image 0, size 0 means failure and size 1
                // means success.
                if (returnImageUrlLists.size() <= sendCount) {
                    //返回值里没有图片地址，按上传失败处理
                    handler.sendEmptyMessage(UPLOADFAIL);
                } else if (sendCount == Bimp.drr.size() - 1) {
                    sendCount = 0;
                    handler.sendEmptyMessage(UPLOADSUCCESS);
                } else {
                    sendCount++;
                    try {
                        uploadImage(getfile(sendCount), getbytefileStream(sendCount));
                    } catch (Exception e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(UPLOADFAIL);
                    }
                }
            }
        });
    }

    //解析成功后的返回值，添加消息体导集合当中
    protected void getResultImageUrl(String response) {
        try {
            String json = response.substring(response.indexOf("[") + 1, response.lastIndexOf("]"));
            JSONObject object = new JSONObject(json);
            returnImageUrlLists.add(object.getString("imageurl"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getString(String s) {
        String path = null;
        if (s == null)
            path = "";
        else {
            if (s.length() != 0) {

                for (int i = s.length() - 1; i > 0; i--) {
                    char c = s.charAt(i);
                }
            }
        }
        return path;
    }

    //根据发送次数，获得第n张图片文件路径名
    private String getfile(int sendCount) {
        String file = null;
        try {
            if (Bimp.drr.size() > sendCount) {
                file = Bimp.drr.get(sendCount).substring(Bimp.drr.get(sendCount).lastIndexOf("/") + 1);
            }
        } catch (Exception e) {
            return file;
        }

        return file;
    }

    //根据发送次数，获得第n张图片的byte流
    private String getbytefileStream(int sendCount) throws Exception {

        StringBuffer bytefileStream = new StringBuffer();
        boolean falg = false;
        if (FileSizeUtil.getFileOrFilesSize(Bimp.drr.get(sendCount), 2) > 200) {
            //压缩图片
            ImageCompressUtils compressUtils = new ImageCompressUtils();

            if (Environment.getExternalStorageState() != Environment.MEDIA_MOUNTED)
                compressUtils.setFilename(getFilesDir() + "/imagecompress" + getfile(sendCount));
            compressUtils.compressImage(Bimp.drr.get(sendCount), 200, false);
            falg = true;
        }
        InputStream in = falg ? new FileInputStream(
                getFilesDir() + "/imagecompress" + getfile(sendCount)) : new FileInputStream(
                Bimp.drr.get(sendCount));
        //将文件转换成byte数组
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            byte[] buff = new byte[1024 * 4];
            int len = 0;
            while ((len = in.read(buff)) != -1) {
                out.write(buff, 0, len);
            }
            byte[] filebyte = out.toByteArray();
            byte[] data = Base64.encode(filebyte, Base64.DEFAULT);

            Log.i(getClass().getSimpleName(), data.length + "");
            bytefileStream.append(new String(data));

        } finally {
            // Both streams are closed even if reading or encoding throws; the exception still
            // reaches the caller, which reports UPLOADFAIL.
            in.close();
            out.close();
        }
        return bytefileStream.toString();
    }


    @Override
    protected void onPause() {
        super.onPause();
        Bimp.from = 0;
    }

    //当前获得焦点的输入框位置
    private Integer index = -1;

    /**
     * Rows come from Bimp.bmp; each row shows one decoded image and an editable caption.
     */
    public class ListAdapter extends BaseAdapter {
        public class ViewHolder {
            public ImageView image;
            public EditText editText;
        }

        private boolean shape;

        public boolean isShape() {
            return shape;
        }

        public void setShape(boolean shape) {
            this.shape = shape;
        }

        public void update() {
            loading();
        }

        public int getCount() {
            return (Bimp.bmp.size());
        }

        public Object getItem(int position) {

            return null;
        }

        public long getItemId(int position) {

            return 0;
        }

        private int selectedPosition = -1;

        public void setSelectedPosition(int position) {
            selectedPosition = position;
        }

        public int getSelectedPosition() {
            return selectedPosition;
        }

        /**
         * Reuses the row view and its holder when convertView is given. The caption field's tag is
         * set to the current position on every bind, because the touch listener and the watcher
         * read it to know which row they belong to.
         */
        public View getView(final int position, View convertView, final ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(
                        R.layout.item_publish, parent, false);
                holder = new ViewHolder();

                holder.image = (ImageView) convertView
                        .findViewById(R.id.item_img);
                holder.editText = (EditText) convertView.findViewById(R.id.item_et);
                holder.editText.setTag(position);
                holder.editText.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            // Recorded on ACTION_UP; returning false lets the field still handle
                            // the touch and take focus.
                            index = (Integer) v.getTag();
                        }
                        return false;
                    }
                });
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
                holder.editText.setTag(position);
            }
            //TextWatcher
            class MyTextWatcher implements TextWatcher {
                private ViewHolder mHolder;

                public MyTextWatcher(ViewHolder holder) {
                    mHolder = holder;
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    //不为空时输入字符
                    if (s != null && !"".equals(s.toString())) {
                        //从tag中取得当前位置
                        int position = (Integer) mHolder.editText.getTag();
                        hashMap.put(position, s.toString());

                    }
                }
            }
            holder.editText.addTextChangedListener(new MyTextWatcher(holder));

            // Rebinding can leave focus on the wrong recycled field, so focus is cleared and then
            // restored only on the row saved in index.
            holder.editText.clearFocus();
            //恢复之前获得焦点的输入框
            if (index != -1 && index == position) {
                holder.editText.requestFocus();
            }
            //将获取到的位图和高宽保存
            holder.image.setImageBitmap(Bimp.bmp.get(position));
            // Every bind appends this row's height and width to hList and wList.
            if (Bimp.bmp.size() >0) {
                hList.add(Bimp.bmp.get(position).getHeight() + "");
                wList.add(Bimp.bmp.get(position).getWidth() + "");
            }

            return convertView;
        }

        /**
         * A background thread decodes drr entries from Bimp.max onward. Each bitmap is added to
         * bmp on the UI thread through the handler, and a copy is saved with FileUtils under the
         * file name without its extension (".../IMG_1.jpg" becomes "IMG_1"). When max catches up
         * with drr.size() the thread sends message 1 and ends.
         */
        public void loading() {
            new Thread(new Runnable() {
                public void run() {
                    while (true) {
                        if (Bimp.max < Bimp.drr.size()) {

                            try {
                                //原图路径
                                String path = Bimp.drr.get(Bimp.max);

                                final Bitmap bm = Bimp.revitionImageSize(path);
                                //列表的数据只在主线程改变，改变后马上通知列表
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Bimp.bmp.add(bm);
                                        adapter.notifyDataSetChanged();
                                    }
                                });
                                String fileName = path.substring(
                                        path.lastIndexOf("/") + 1,
                                        path.lastIndexOf("."));

                                FileUtils.saveBitmap(bm, "" + fileName);

                                // Advances only after a successful decode, so max counts how many
                                // paths have been turned into bitmaps.
                                Bimp.max += 1;

                            } catch (IOException e) {
                                e.printStackTrace();
                                //读不出的图片从已选的图片中去掉，不再重试
                                Bimp.drr.remove(Bimp.max);
                            }
                        } else {
                            Message message = new Message();
                            message.what = 1;
                            handler.sendMessage(message);
                            break;
                        }
                    }

                }
            }).start();
        }
    }

    //是否可以发布
    private Boolean isSend = true;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bback:
                finish();
                // Slide animation applied after finishing.
                overridePendingTransition(R.anim.base_slide_left_in, R.anim.base_slide_right_out);
                break;
            case R.id.publish:
                // An empty title stops publishing before isSend is changed.
                if(et_title.getText().toString().equals("")){
                    Toast.makeText(this,"请输入标题",Toast.LENGTH_SHORT).show();
                    dismissProgressDialog();
                }else{
                    if (isSend) {
                        isSend = false;
                        // Cleared so URLs from an earlier failed attempt are not reused in
                        // insertNews.
                        returnImageUrlLists.clear();
                        // With images, the first upload starts at sendCount (0 after any reset)
                        // and the chain ends in insertNews; with no images the post is inserted
                        // directly.
                        if (Bimp.bmp.size() > 0) {
                            try {//在上传图片的时候，显示对话框
                                //依次上传图片，全部成功后再添加文字内容
                                uploadImage(getfile(sendCount), getbytefileStream(sendCount));
                            } catch (Exception e) {
                                e.printStackTrace();
                                handler.sendEmptyMessage(UPLOADFAIL);
                            }
                        } else {
                            showProgressDialog(R.string.login);
                            insertNews();
                        }
                    }
                }

                break;
            case R.id.takePicture:
                photo();
                break;
            case R.id.photo:
                // Both the static LeBaoBeiApp.where and the "where" extra are set before the
                // gallery opens; its result comes back as request code 2.
                LeBaoBeiApp.where = 1;
                Intent intent = new Intent(DetailPublishInfo.this, BucketPicActivity.class);
                intent.putExtra("where","publishspeech");
                //调用相册
                startActivityForResult(intent, 2);
                dismissProgressDialog();
                break;
        }
    }

}

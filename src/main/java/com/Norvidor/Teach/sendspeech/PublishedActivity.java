/*
 * Lets the user compose either a text post or a set of photos and publishes it to a web service,
 * in one of three modes picked by the "where" intent extra: "uploadpic", "childhappy" or
 * "sendspech". Chosen images live in the shared static Bimp state. Bimp.drr holds file paths,
 * Bimp.bmp holds decoded bitmaps and Bimp.max counts how many paths have been decoded.
 * GridAdapter.loading builds bmp from drr on a worker thread. Sending uploads each image in turn
 * as Base64, collects the returned URLs and then posts one entry that references them. Worker
 * threads and HTTP callbacks report back through the Handler's message codes, and the final code
 * finishes the activity with result code 5.
 */
package com.Norvidor.Teach.sendspeech;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.Norvidor.Teach.BaseActivity;
import com.Norvidor.Teach.LeBaoBeiApp;
import com.Norvidor.Teach.R;
import com.Norvidor.Teach.entrys.HappyType;
import com.Norvidor.Teach.uploadpic.Bimp;
import com.Norvidor.Teach.uploadpic.BucketPicActivity;
import com.Norvidor.Teach.uploadpic.FileUtils;
import com.Norvidor.Teach.utils.FileSizeUtil;
import com.Norvidor.Teach.utils.ImageCompressUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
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
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for composing and publishing a post. Its fields hold the views, the upload progress and
 * the category choices shared by the methods below.
 */
public class PublishedActivity extends BaseActivity {

	private TextView toptitle;
	private GridView noScrollgridview;
	private GridAdapter adapter;
	private EditText content;
	private EditText photoTitle;
	private EditText happy_type;
	private String where;
	private Button btnSend;
	//发表心情Icon弹出框布局
	private RelativeLayout relative_publish;
	/**
	 * Message codes for handler. Worker threads and HTTP callbacks send these so that dialog,
	 * toast and adapter work runs on the main thread; code 1, which has no constant, only means
	 * the thumbnail grid changed.
	 */
	protected static final int UPLOADSUCCESS = 3;
	protected static final int UPLOADSUCCESSANDDISMISSDIALOG = 2;
	protected static final int INSERTBABYPHOTOOK = 4;
	protected static final int INSERTTEACHERROWDIARYFAIL = 5;
	protected static final int INSERTTEACHERPHOTOFAIL = 6;
	protected static final int UPLOADFAIL = 7;
	protected static final int LOADFAILURETYPE = 16;
	/**
	 * Index into Bimp.drr of the image being uploaded, which equals the number already uploaded
	 * when a failure arrives; it is reset to 0 after the last image and on failure, so the next
	 * send starts from the first image.
	 */
	private int sendCount=0;
	/**
	 * Image URLs returned by the upload service, in upload order; send() replaces the list each
	 * time, and insertTeacherGrowdiary joins it into the post.
	 */
	private ArrayList<String> returnImageUrlLists;
	private Dialog dialog;
	private ProgressBar bar;
	private TextView tip;
	/**
	 * Categories loaded by inittype. MyGridAdapter writes each item's selected flag straight into
	 * these objects, so selections persist between openings of the picker.
	 */
	private List<HappyType> happyTypes=new ArrayList<HappyType>();
	/**
	 * Created during construction on the main thread, so every message below is handled there;
	 * each case owns one step of the send flow.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler()
	{
		public void handleMessage(android.os.Message msg) 
		{
			switch (msg.what) 
			{
			case 1:// 更新数据
				adapter.notifyDataSetChanged();
				break;

			// Shows how many images went through (for example "成功2个" after two of three), resets
			// sendCount, reloads the grid and closes the dialog one second later so the text can
			// be read.
			case UPLOADFAIL:
				bar.setVisibility(View.INVISIBLE);
				tip.setText("上传失败，成功"+sendCount+"个");
				sendCount=0;
				adapter.update();
				postDelayed(new Runnable() {
					@Override
					public void run() {
						dialog.dismiss();
					}
				}, 1000);
				
				Toast.makeText(getApplicationContext(), "请重新提交", Toast.LENGTH_SHORT).show();
				break;
			// Post accepted by the server; after one second the closing case below runs.
			case INSERTBABYPHOTOOK:
				bar.setVisibility(View.INVISIBLE);
				tip.setText("上传完成");
				postDelayed(new Runnable() {
					@Override
					public void run() {
						handler.sendEmptyMessage(UPLOADSUCCESSANDDISMISSDIALOG);
					}
				}, 1000);
				break;
			// Drops the first sendCount URLs from the list, e.g. sendCount 2 removes the two
			// oldest, then closes after one second like the success path.
			case INSERTTEACHERPHOTOFAIL:
				bar.setVisibility(View.INVISIBLE);
				tip.setText("上传失败，成功"+sendCount+"个");
				for(int i=0;i<sendCount;i++)
				{
					returnImageUrlLists.remove(0);
				}
				sendCount=0;
				postDelayed(new Runnable() {
					@Override
					public void run() {
						handler.sendEmptyMessage(UPLOADSUCCESSANDDISMISSDIALOG);
					}
				}, 1000);
				Toast.makeText(getApplicationContext(), "请重新提交", Toast.LENGTH_SHORT).show();
				break;
			// Clears the shared Bimp selection so the next screen starts empty, then returns
			// result code 5 to the caller and finishes.
			case UPLOADSUCCESSANDDISMISSDIALOG:
				dialog.dismiss();
				adapter.notifyDataSetChanged();
				Bimp.bmp.clear();
				Bimp.max=0;
				setResult(5, null);
				finish();
				break;
			case INSERTTEACHERROWDIARYFAIL:
				dialog.dismiss();
				Toast.makeText(getApplicationContext(), "发表失败", Toast.LENGTH_SHORT).show();
				break;
			// Every image is uploaded. The cache directory is deleted before posting because the
			// post uses only the URLs in returnImageUrlLists, not the files.
			case UPLOADSUCCESS:
				FileUtils.deleteDir();
				insertTeacherGrowdiary();
				break;
			// Sent by inittype after the category list loads successfully, so the picker opens
			// with data.
			case LOADFAILURETYPE:

				showDialogCode();
				break;
			}
			super.handleMessage(msg);
		}
	};

	private StringBuffer typeBuffer;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_selectimg);
		// Bimp.drr is kept while bmp and max are reset, so the adapter.update() inside initView
		// decodes every remembered path again from index 0 and bmp stays aligned with drr.
		Bimp.bmp.clear();
		Bimp.max=0;
		initView();
		where = getIntent().getStringExtra("where");
		// The caller must pass the where extra, because a missing one makes equals throw; each
		// mode only toggles which inputs are visible, and an unknown value leaves the layout
		// defaults.
		if (where.equals("uploadpic")) 
		{
			content.setVisibility(View.GONE);
			photoTitle.setVisibility(View.VISIBLE);
			noScrollgridview.setVisibility(View.VISIBLE);
			toptitle.setText("上传图片");
		}
		if (where.equals("childhappy")) 
		{
			content.setVisibility(View.GONE);
			photoTitle.setVisibility(View.VISIBLE);
			noScrollgridview.setVisibility(View.VISIBLE);
			happy_type.setVisibility(View.VISIBLE);
			toptitle.setText("上传图片");
		}
		if (where.equals("sendspech")) 
		{
			content.setVisibility(View.VISIBLE);
			photoTitle.setVisibility(View.GONE);
			noScrollgridview.setVisibility(View.GONE);
			toptitle.setText("发表心情");
		}
		btnSend.setText("发送");

	}
	@Override
	protected void initView() {
		content = (EditText) findViewById(R.id.sendspeech_content);
		photoTitle =(EditText) findViewById(R.id.photo_title);
		happy_type=(EditText) findViewById(R.id.happy_type);
		toptitle = (TextView) findViewById(R.id.tv_title);
		btnSend = (Button) findViewById(R.id.btn_send);
        // With no input type the keyboard never opens, so the field can only be filled through the
        // category picker.
        happy_type.setInputType(InputType.TYPE_NULL);//禁止输入
		happy_type.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty list means the categories have not loaded yet (inittype ignores
				// failures), so this fetches them and the handler opens the picker; later taps
				// reuse the loaded list.
				if(happyTypes.size()==0){
					inittype();
				}else{
					showDialogCode();
				}
			}
		});
		//上传弹出框
		dialog = new Dialog(this);
		// The progress dialog is shared by every send path and cannot be cancelled by default;
		// send() later allows closing it by touching outside.
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setTitle("数据上传");
		View v = View.inflate(this, R.layout.customerdialogcheckroll, null);
		bar = (ProgressBar) v.findViewById(R.id.customerdialog_pb);
		tip = (TextView) v.findViewById(R.id.customerdialog_tv);
		dialog.setContentView(v);

		noScrollgridview = (GridView) findViewById(R.id.noScrollgridview);
		noScrollgridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		adapter = new GridAdapter(this);
		adapter.update();
		noScrollgridview.setAdapter(adapter);
		noScrollgridview.setOnItemClickListener(new OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) 
			{

				hideSoft();
				// The last cell (index equal to bmp.size()) is the add button. Any other cell
				// opens a preview with request code 9, and onActivityResult reloads the grid when
				// it returns.
				if (position == Bimp.bmp.size()) 
				{
					new PopupWindows(PublishedActivity.this, noScrollgridview);
				} 
				else 
				{
					Intent intent = new Intent(PublishedActivity.this,PhotoActivity.class);
					intent.putExtra("ID", position);
					startActivityForResult(intent,9);
				}
			}
		});
		super.initView();
	}
	private void hideSoft() 
	{
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(photoTitle.getWindowToken(),	InputMethodManager.HIDE_NOT_ALWAYS);
	}
	/**
	 * 发表
	 */
	@Override
	public void send(View v) {
		// A new list for each attempt, so URLs from an earlier, partly failed run are not posted
		// again.
		returnImageUrlLists=new ArrayList<String>();//新建集合，防止重复发送
		if(where.equals("uploadpic") ||where.equals("childhappy"))
		{
			if(Bimp.bmp.size()>0)
			{
			    dialog.show();
			}
			dialog.setCanceledOnTouchOutside(true);
			// Runs on a worker thread because reading, compressing and Base64-encoding the first
			// image is file work; later images are started from the upload callback.
			new Thread()
			{
				public void run() {
					if(Bimp.bmp.size()>0){
						try {
							uploadImage(getfile(sendCount),getbytefileStream(sendCount));
						} catch (Exception e) {
							e.printStackTrace();
							handler.sendEmptyMessage(UPLOADFAIL);
						}
					}else{
						// A thread needs a Looper before it can show a Toast; Looper.loop() then
						// keeps this worker thread alive.
						Looper.prepare();
						Toast.makeText(getApplicationContext(), "发送图片内容不能为空", Toast.LENGTH_SHORT).show();
						Looper.loop();
					}
				};
			}.start();

		}	
		if(where.equals("sendspech"))
		{
			// Text mode needs non-blank content and posts directly, with no image upload.
			if(TextUtils.isEmpty(content.getText().toString().trim())){
				Toast.makeText(getApplicationContext(), "发送内容不能为空", Toast.LENGTH_SHORT).show();
			}else
			{
				dialog.show();
				insertTeacherGrowdiary();
			}

		}
		super.send(v);
	}
	/**
	 *  获取当前文件名
	 */
	private String getfile(int sendCount) {
		// Returns the part of the path after its last slash, e.g. "123.jpg", or null when
		// sendCount is outside Bimp.drr.
		String fn =null;
		try {
			if(Bimp.drr.size()>sendCount){
				fn = Bimp.drr.get(sendCount).substring(Bimp.drr.get(sendCount).lastIndexOf("/")+1);
			}
		} catch (Exception e) {
		}

		return fn;
	}
	/**
	 * 获取当前文件的Base64编码内容
	 */
	private String getbytefileStream(int sendCount) throws Exception {
		/**
		 * 图片压缩
		 */
		StringBuffer bytefileStream=new StringBuffer();
		// Files that FileSizeUtil reports above 200 in unit mode 2 are compressed with a limit of
		// 200 and read back from getFilesDir() + "/imagecompress" + name, e.g.
		// ".../files/imagecompress123.jpg", with no separator; smaller files are read from their
		// original path.
		boolean compress=false;
		if(FileSizeUtil.getFileOrFilesSize(Bimp.drr.get(sendCount), 2)>200){
			ImageCompressUtils icu=new ImageCompressUtils();
			if(Environment.getExternalStorageState()!=Environment.MEDIA_MOUNTED){
				icu.setFilename(getFilesDir() + 
						"/imagecompress"+getfile(sendCount));
			}
			icu.compressImage(Bimp.drr.get(sendCount), 200, false);
			compress=true;
		}
		String bytefile=null;
		InputStream is=null;
		if(compress){
			is= new FileInputStream(getFilesDir()+ "/imagecompress"+getfile(sendCount));

		}else{
			is = new FileInputStream(Bimp.drr.get(sendCount));
		}
		// Copies the whole file into memory in 4 KB chunks before encoding. Base64.DEFAULT inserts
		// line breaks into the encoded text.
		ByteArrayOutputStream baos=new ByteArrayOutputStream();
		byte[] b=new byte[1024*4];
		int len;
		while((len=is.read(b))!=-1){
			baos.write(b, 0, len);
		}
		byte[] byte64= Base64.encode(baos.toByteArray(), Base64.DEFAULT);
		bytefile = new String(byte64);
		bytefileStream.append(bytefile);
		is.close();
		baos.close();
		return bytefileStream.toString();
	}
	/**
	 * 上传图片
	 */
	private void uploadImage(String ImagefileName, String byteFileStream)
	{
		// Posts one image as a file name plus Base64 body, with the comid|password pair as synnum.
		// The success callback chains the next image, so only one upload runs at a time.
		LeBaoBeiApp lebaobeiApp= (LeBaoBeiApp) getApplication();
		RequestParams params = new RequestParams();
		params.addBodyParameter("ImagefileName",ImagefileName);
		params.addBodyParameter("byteFileStream",byteFileStream);
		params.addBodyParameter("synnum", lebaobeiApp.getComid()+"|"+lebaobeiApp.getPassword());
		HttpUtils utils=new HttpUtils();
		utils.send(HttpRequest.HttpMethod.POST,  "http://app.example/LBBService.asmx/Upload_File",params, new RequestCallBack<String>() 
		{
			@Override
			public void onFailure(HttpException arg0, String arg1) 
			{
				handler.sendEmptyMessage(UPLOADFAIL);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) 
			{
				String chars=responseInfo.result;
				getResultImageUrl(chars);
				//判断是否已发送到最后一张
				int currentSend=sendCount;
				// Example: with three paths, indices 0, 1 and 2 are sent; after index 2 succeeds,
				// 2 equals 3 - 1, so the counter resets and UPLOADSUCCESS starts the post.
				if(currentSend!=Bimp.drr.size()-1)
				{
					sendCount=currentSend+1;
					try {
						uploadImage(getfile(sendCount),getbytefileStream(sendCount));
					} catch (Exception e) {
						e.printStackTrace();
						handler.sendEmptyMessage(UPLOADFAIL);
					}
				}else{
					sendCount=0;
					handler.sendEmptyMessage(UPLOADSUCCESS);
				}
			}
		});
	}

	/**服务器返回的图片URL
	 * @param string
	 */
	protected void getResultImageUrl(String string) {
		// Takes the text between the first "[" and the last "]" and reads its "imageurl" field,
		// e.g. [{"imageurl":"x/a.jpg"}] adds "x/a.jpg". Without brackets the empty string fails to
		// parse and no URL is added, so the list can hold fewer URLs than images.
		String messageresult="";
		if(string.contains("[") && string.contains("]"))
		{
			messageresult=string.substring(string.indexOf("[")+1, string.lastIndexOf("]"));
		}
		try {
			JSONObject obj=new JSONObject(messageresult);
			String imageurl=obj.getString("imageurl");
			returnImageUrlLists.add(imageurl);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public String getString(String s) {
		String path = null;
		if (s == null)
			return "";
		for (int i = s.length() - 1; i > 0; i++) {
			s.charAt(i);
		}
		return path;
	}

	protected void onRestart() 
	{
		super.onRestart();
	}

	/**
	 * Decodes a raw resource as RGB_565, at 2 bytes per pixel, with purgeable, shareable input so
	 * the decoded pixels cost less memory.
	 */
	public static Bitmap readBitMap(Context context, int resId)
    {
        BitmapFactory.Options opt = new BitmapFactory.Options();    
        opt.inPreferredConfig = Bitmap.Config.RGB_565;   
        opt.inPurgeable = true;
        opt.inInputShareable = true;
        //获取资源图片 
         InputStream is = context.getResources().openRawResource(resId);
         return BitmapFactory.decodeStream(is,null,opt);
     }
	
	/**
	 * File that photo() asks the camera to write; onActivityResult reads it back for request code
	 * 1.
	 */
	private String path = "";
	
	/**
	 * 拍照
	 */
	public void photo()
	{
		// Makes sure the compression directory exists, then names the capture with the current
		// milliseconds under myimage on external storage when it is mounted, or under the app
		// files directory otherwise. The Uri is passed as EXTRA_OUTPUT so the full image is
		// written to that file.
		Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		String outpath = getFilesDir() + "/imagecompress";//图片压缩路径
		File cfile = new File(outpath);
		if(!cfile.exists())
		{
			cfile.mkdirs();
		}
		File file = null;
		if (!Environment.getExternalStorageState().equals(  
				Environment.MEDIA_MOUNTED)) // 判断是否有内存卡  
				{
			String filepath = getFilesDir() + "/myimage/";
			File dir = new File(filepath);
			if(!dir.exists()){
				dir.mkdirs();
			}
			file=new File(getFilesDir() + "/myimage/", String.valueOf(System.currentTimeMillis())+".jpg");		
		}
		else
		{
			String filepath = Environment.getExternalStorageDirectory() + "/myimage/";
			File dir = new File(filepath);
			if(!dir.exists()){
				dir.mkdirs();
			}
			file=new File(Environment.getExternalStorageDirectory() + "/myimage/", String.valueOf(System.currentTimeMillis())+".jpg");				
		}
		path = file.getPath();

		Uri imageUri = Uri.fromFile(file);		

		//为拍摄的图片指定一个存储的路径
		openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,imageUri);

		//请求码1表示拍照
		startActivityForResult(openCameraIntent,1);
	}

	/**
	 * Code 1 is the camera, code 2 is the album picker and code 9 is the preview; codes 2 and 9
	 * only reload the grid from Bimp.drr.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		switch (requestCode) 
		{
		case 1:
			if(data==null)
			{
				// When EXTRA_OUTPUT is used the camera result carries no data, so the file at path
				// is used. It is kept only while fewer than six images are chosen, which matches
				// the grid hiding its add cell at six.
				if(Bimp.drr.size() < 6 && resultCode == RESULT_OK)
				{
					// substring keeps the leading slash, so "/myimage/123.jpg" becomes
					// getFilesDir() + "/imagecompress/123.jpg", inside the directory that photo()
					// created; the compressed copy, not the original, goes into drr.
					String filepath = getFilesDir() + "/imagecompress"+path.substring(path.lastIndexOf("/"));
					File photo =  new File(filepath);
					ImageCompressUtils icu=new ImageCompressUtils();
					icu.setFilename(filepath);
					icu.compressImage(path, 200, true);
					Bimp.drr.add(filepath);
				}
				adapter.update();
			}else
			{
				// A result that carries a "data" bitmap is added to bmp directly, with no path in
				// drr.
				if(data.hasExtra("data"))
				{
					Bitmap photo = (Bitmap) data.getExtras().get("data"); //获取相机返回的数据，并转换为Bitmap图片格式
					Bimp.bmp.add(photo);
					break;
				}
			}
		
			break;
		case 2:
			adapter.update();
			break;
		case 9:
			adapter.update();
			break;

		}
	}
	/**
	 * 上传图片后提交发表内容
	 */
	private void insertTeacherGrowdiary() {
		// Builds the form for the current mode and posts it. The success callback reads the
		// server's answer and either reports success through the handler or closes the dialog with
		// a message.
		String firstUrl="";
		LeBaoBeiApp lebaoBeiApp= (LeBaoBeiApp) getApplication();
		RequestParams params = new RequestParams();
		if(where.equals("uploadpic")){
			firstUrl="http://app.example/LBBService.asmx/InsertTeacherGrowdiary2";//老师成长手迹接口
			params.addBodyParameter("tid", lebaoBeiApp.getUid());
			params.addBodyParameter("type", "2");
			params.addBodyParameter("title", photoTitle.getText().toString().trim());
			StringBuffer photourl=new StringBuffer();
			// URLs are joined with "|" and no trailing separator, e.g. [a, b, c] gives "a|b|c".
			for(int i=0;i<returnImageUrlLists.size();i++){
				if(i!=returnImageUrlLists.size()-1){
					photourl.append(returnImageUrlLists.get(i)+"|");
				}else{
					photourl.append(returnImageUrlLists.get(i));
				}
			}
			params.addBodyParameter("content",photourl.toString());
			params.addBodyParameter("synnum", lebaoBeiApp.getComid()+"|"+lebaoBeiApp.getPassword());
		}else if(where.equals("sendspech")){
			firstUrl="http://app.example/LBBService.asmx/InsertTeacherGrowdiary2";//老师成长手迹接口
			params.addBodyParameter("tid", lebaoBeiApp.getUid());
			params.addBodyParameter("type", "1");
			params.addBodyParameter("title", "");
			params.addBodyParameter("content", content.getText().toString().trim());
			params.addBodyParameter("synnum", lebaoBeiApp.getComid()+"|"+lebaoBeiApp.getPassword());
		}else if(where.equals("childhappy")){//评比
			// Rating mode sends both the original URLs and the "sl" thumbnail URLs built by
			// doslurl, in the same order. The type is the picker text, and lovebean is the number
			// of chosen bitmaps.
			firstUrl="http://app.example/LBBService.asmx/InsertTeacherLe";//老师评比接口
			StringBuffer photourl=new StringBuffer();
			StringBuffer photoslurl=new StringBuffer();
			for(int i=0;i<returnImageUrlLists.size();i++){
				if(i!=returnImageUrlLists.size()-1){
					photourl.append(returnImageUrlLists.get(i)+"|");
					photoslurl.append(doslurl(returnImageUrlLists.get(i))+"|");
				}else{
					photourl.append(returnImageUrlLists.get(i));
					photoslurl.append(doslurl(returnImageUrlLists.get(i)));
				}
			}
			params.addBodyParameter("comid", lebaoBeiApp.getComid());
			params.addBodyParameter("title", photoTitle.getText()+"");
			params.addBodyParameter("imgurl", photourl.toString());
			params.addBodyParameter("slimgurl",photoslurl.toString());
			params.addBodyParameter("type",happy_type.getText()+"");
			params.addBodyParameter("uid",lebaoBeiApp.getUid());
			params.addBodyParameter("lovebean", Bimp.bmp.size()+"");
		}
		
		HttpUtils utils=new HttpUtils();
		utils.send(HttpRequest.HttpMethod.POST, firstUrl,params, new RequestCallBack<String>() 
		{
			@Override
			public void onFailure(HttpException arg0, String arg1) 
			{
				handler.sendEmptyMessage(INSERTTEACHERROWDIARYFAIL);
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo)
			{
				// For a body like <?xml ...?><string>1</string>, cutting after the first ">" and
				// splitting on "<" gives three pieces, and the text between the next ">" and the
				// last "<" is "1". Any other piece count is reported as text over the length
				// limit.
				String result=responseInfo.result;
				String parent=result.substring(result.indexOf(">")+1);
				String[] nArray=parent.split("<");
				if(nArray.length==3)
				{
					String messageresult="";
					if(parent.contains("<") &&parent.contains(">"))
					{
						messageresult=parent.substring(parent.indexOf(">")+1, parent.lastIndexOf("<"));
					}
					// "1" starts the delayed success close, and "0" closes the dialog with a
					// server-busy message.
					if(messageresult.equals("1")) 
					{
						Toast.makeText(getApplicationContext(), "发布成功", Toast.LENGTH_SHORT).show();
						handler.sendEmptyMessage(INSERTBABYPHOTOOK);
					}
					else if(messageresult.equals("0"))
					{
						dialog.dismiss();
						Toast.makeText(getApplicationContext(), "服务器繁忙，请稍后重试", Toast.LENGTH_SHORT).show();
					}
				}
				else
				{
					if(dialog!=null && dialog.isShowing())
					{
						dialog.dismiss();
					}
					Toast.makeText(getApplicationContext(), "字数超过限制，请重新发送", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	//弹出狂用于选择
	private void showDialogCode() {
		// The category grid is sized to a square of screen width minus 100 px, e.g. 980 x 980 on a
		// 1080-px-wide screen.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;
		final AlertDialog myDialog = new AlertDialog.Builder(PublishedActivity.this).create();
		myDialog.show();
		myDialog.getWindow().setContentView(R.layout.chidlhappytype);
		final GridView gv = (GridView) myDialog.getWindow().findViewById(R.id.gv);
		TextView shure = (TextView) myDialog.getWindow().findViewById(R.id.shure);
		TextView no = (TextView) myDialog.getWindow().findViewById(R.id.no);
		LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) gv.getLayoutParams();
		linearParams.height=screenWidth - 100;
		linearParams.width=screenWidth - 100;
		gv.setLayoutParams(linearParams);
		MyGridAdapter adapter = new MyGridAdapter();
		gv.setAdapter(adapter);
		shure.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Joins the names of the selected categories with a comma after each one, e.g.
				// "A,B,"; with none selected the field becomes empty.
				typeBuffer = new StringBuffer();
				for(int i=0;i<happyTypes.size();i++){
					if(happyTypes.get(i).getIsBoolean()!=null&&happyTypes.get(i).getIsBoolean()){
						typeBuffer.append(happyTypes.get(i).getName()+",");
					}
				}
				happy_type.setText(""+typeBuffer);
				if (myDialog.isShowing()) {
					myDialog.dismiss();
				}
			}
		});
		// Closes without rewriting the field, but toggles already made in the grid stay stored in
		// happyTypes.
		no.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (myDialog.isShowing()) {
					myDialog.dismiss();
				}
			}
		});
	}
	/*
	 * 选择类型
	 */
	public void inittype() {
		// Fetches the categories with a timeout of 10000 ms. Failures are ignored, so the list
		// stays empty and the next tap on the field tries again.
		RequestParams params = new RequestParams();
		HttpUtils utils = new HttpUtils(10000 );
		utils.send(HttpRequest.HttpMethod.POST, "http://app.example/LBBService.asmx/GetTeacherLeType", params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result=responseInfo.result;
				// Keeps the text between the first "{" and the last "}", then from the first "["
				// onward, and parses it as a list; replies of nine characters or fewer from "["
				// are ignored.
				String result1=result.substring(result.indexOf("{")+1, result.lastIndexOf("}"));
				if(!(result1.indexOf("[")==-1))
				{
					String dataResult=result1.substring(result1.indexOf("["));
					if(dataResult.length()>9){
						Gson gson = new Gson();
						Type type = new TypeToken<ArrayList<HappyType>>(){}.getType();
						ArrayList<HappyType> loadedTypes=gson.fromJson(dataResult,type);
						happyTypes.clear();
						happyTypes.addAll(loadedTypes);
						handler.sendEmptyMessage(LOADFAILURETYPE);
					}
				}
			}

		});

	}
	/**
	 * Shows the chosen bitmaps followed by one add cell, so getCount is bmp.size() + 1.
	 */
	public class GridAdapter extends BaseAdapter 
	{
		private LayoutInflater inflater;

		private int selectedPosition = -1;
		private boolean shape;
		public boolean isShape() {
			return shape;
		}
		public void setShape(boolean shape) {
			this.shape = shape;
		}
		public GridAdapter(Context context) 
		{
			inflater = LayoutInflater.from(context);
		}
		public void update() 
		{
			loading();
		}
		@Override
		public int getCount() 
		{
			return (Bimp.bmp.size() + 1);
		}
		@Override
		public Object getItem(int arg0) 
		{
			return null;
		}
		@Override
		public long getItemId(int arg0) 
		{

			return 0;
		}
		public void setSelectedPosition(int position) 
		{
			selectedPosition = position;
		}
		public int getSelectedPosition() 
		{
			return selectedPosition;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_published_grida, parent, false);
				holder = new ViewHolder();
				holder.image = (ImageView) convertView.findViewById(R.id.item_grida_image);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// With six bitmaps the count is 7, and position 6 is the add cell, which is hidden so
			// no more than six can be chosen.
			if (position == Bimp.bmp.size()) {
				holder.image.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_addpic_unfocused));
				if (position == 6) {
					holder.image.setVisibility(View.GONE);
				}
			} else {
				holder.image.setImageBitmap(Bimp.bmp.get(position));
			}
			return convertView;
		}
		public class ViewHolder {
			public ImageView image;
		}

		/**
		 * Decodes paths not yet shown on a worker thread and posts code 1 after each image and
		 * once at the end, so the grid fills in step by step.
		 */
		public void loading() {
			new Thread(new Runnable() {
				public void run() {
					// bmp index i stays paired with drr index i. A path that fails to decode is
					// removed without advancing max, so the next path moves into that index and
					// the loop ends when max reaches drr.size().
					while (Bimp.max < Bimp.drr.size()) {
						try {
							String path = Bimp.drr.get(Bimp.max);
							System.out.println(path);
							Bitmap bm = Bimp.revitionImageSize(path);
							Bimp.bmp.add(bm);
							// The saved copy is named from the file name without its folder or
							// extension, e.g. ".../myimage/123.jpg" is saved as "123".
							String newStr = path.substring(
									path.lastIndexOf("/") + 1,
									path.lastIndexOf("."));
							FileUtils.saveBitmap(bm, "" + newStr);
							Bimp.max += 1;
							Message message = new Message();
							message.what = 1;
							handler.sendMessage(message);
						} catch (IOException e) {
							e.printStackTrace();
							//读不出的图片从已选的图片中去掉，不再重试
							Bimp.drr.remove(Bimp.max);
						}
					}
					Message message = new Message();
					message.what = 1;
					handler.sendMessage(message);
				}
			}).start();
		}
	}

	/**
	 * 类型适配器
	 * 
	 */
	class MyGridAdapter extends BaseAdapter {
		/**
		 * Carries the selected state of the item just bound into the click listener created in the
		 * same getView call.
		 */
		Boolean setboolean = true;

		@Override
		public int getCount() {

			return happyTypes.size();
		}

		@Override
		public Object getItem(int position) {

			return null;
		}

		@Override
		public long getItemId(int position) {

			return 0;
		}

		@Override
		public View getView(final int position, View convertView,ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(PublishedActivity.this).inflate(R.layout.horizontalscroll, null);
				holder.class_zu = (TextView) convertView.findViewById(R.id.class_zu);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Colours reflect the item's stored flag, so a recycled view is always redrawn for its
			// new item.
			if(happyTypes.size()>position){
				holder.class_zu.setText(happyTypes.get(position).getName());
				if(happyTypes.get(position).getIsBoolean()!=null&&happyTypes.get(position).getIsBoolean()){
					holder.class_zu.setTextColor(getResources().getColor(R.color.white));
					holder.class_zu.setBackgroundResource(R.drawable.hayyptypepress);
					setboolean = false;
				}else{
					setboolean=true;
					holder.class_zu.setTextColor(getResources().getColor(R.color.black));
					holder.class_zu.setBackgroundResource(R.drawable.happytype);
				}
			}
			final ViewHolder holder1 = holder;
			holder.class_zu.setOnClickListener(new OnClickListener() {
				// Each bind creates a new listener with its own copy of the flag. A click flips
				// that copy and writes the new state back to happyTypes.get(position), which is
				// what the confirm button reads.
				Boolean ischeckBoolean=setboolean;
				@Override
				public void onClick(View v) {
					if (ischeckBoolean) {
						holder1.class_zu.setTextColor(getResources().getColor(R.color.white));
						holder1.class_zu.setBackgroundResource(R.drawable.hayyptypepress);
						ischeckBoolean=false;
						happyTypes.get(position).setIsBoolean(true);
					} else {
						holder1.class_zu.setTextColor(getResources().getColor(R.color.black));
						holder1.class_zu.setBackgroundResource(R.drawable.happytype);
						ischeckBoolean=true;
						happyTypes.get(position).setIsBoolean(false);
					}
				}
			});
			return convertView;
		}
		class ViewHolder {
			TextView class_zu;
		}
	}
	/*
	 * 在URL的文件名前加上"sl"前缀，得到缩略图地址
	 */
	private String doslurl(String dourl){
		// Adds "sl" before the last path segment, e.g. "img/a.jpg" becomes "img/sla.jpg".
		String newurl[]=dourl.split("/");
		return dourl.replaceAll(newurl[newurl.length-1], "sl"+newurl[newurl.length-1]);
	}

	//popup窗口
	public class PopupWindows extends PopupWindow {
		/**
		 * Builds and shows the add-image menu as soon as it is constructed. It fills the screen,
		 * and the empty BitmapDrawable background with focus and outside touch lets a touch
		 * outside or Back close it.
		 */
		@SuppressWarnings("deprecation")
		public PopupWindows(Context mContext, View parent) {
			View view = View.inflate(mContext, R.layout.item_popupwindows, null);
			view.startAnimation(AnimationUtils.loadAnimation(mContext,R.anim.fade_ins));
			relative_publish = (RelativeLayout) view.findViewById(R.id.relative_publish);
			// The 119 x 119 crop below needs the resource bitmap to be at least that size in both
			// directions, or createBitmap throws.
			Bitmap bm = readBitMap(PublishedActivity.this,R.drawable.bg_transparent);
			DisplayMetrics metric = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metric);
			int width = 119;
            int height = 119; 
            //截取原图左上角119x119的区域作为背景
            Bitmap bm1 = Bitmap.createBitmap(bm, 0, 0, width, height);
            Drawable bd = new BitmapDrawable(PublishedActivity.this.getResources(), bm1);
            
            relative_publish.setBackgroundDrawable(bd);
			LinearLayout ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
			ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.push_bottom_in_2));
			setWidth(LayoutParams.MATCH_PARENT);
			setHeight(LayoutParams.MATCH_PARENT);
			setBackgroundDrawable(new BitmapDrawable());		
			setFocusable(true);
			setOutsideTouchable(true);
			setContentView(view);
			showAtLocation(parent, Gravity.BOTTOM, 0, 0);
			update();
			Button bt1 = (Button) view.findViewById(R.id.item_popupwindows_camera);
			Button bt2 = (Button) view.findViewById(R.id.item_popupwindows_Photo);
			Button bt3 = (Button) view.findViewById(R.id.item_popupwindows_cancel);
			bt1.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					photo();
					dismiss();
				}
			});
			// The album picker is told it was opened from this screen and returns with request
			// code 2, which reloads the grid.
			bt2.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(PublishedActivity.this, BucketPicActivity.class);
					intent.putExtra("where", "publishspeech");//标记来源页面
					startActivityForResult(intent, 2);
					dismiss();
				}
			});
			bt3.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					dismiss();
				}
			});

		}
	}
}

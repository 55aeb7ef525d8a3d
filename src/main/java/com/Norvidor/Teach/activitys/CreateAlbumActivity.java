/*
 * Lets a teacher create a photo album for one of their classes. On start it posts the teacher's
 * ids to a class-lookup web service, parses the returned class array into the shared groups list,
 * and reports back through a Handler. The Handler then binds the horizontal picker and installs
 * its item listener. Picking a class fills the class field and stores classid. Pressing done posts
 * classid, title and user fields to the album endpoint, and the Handler shows the outcome.
 */
package com.Norvidor.Teach.activitys;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.Norvidor.Teach.Groups;
import com.Norvidor.Teach.LeBaoBeiApp;
import com.Norvidor.Teach.MyHorizontalScrollView1;
import com.Norvidor.Teach.MyHorizontalScrollView1.MyOnItemClickListener1;
import com.Norvidor.Teach.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class CreateAlbumActivity extends Activity{

	
	private static final String InsertPhotoAlbum ="http://service.example/AppService.asmx/InsertPhotoAlbum";
	/**
	 * Codes the network callbacks send to the Handler; CMODE_LOADMORE is sent when the class
	 * response holds no '[' and is shown as an empty class list.
	 */
	protected static final int INSERTALBUMSUCCESS = 0x01;
	protected static final int INSERTALBUMFAIL = 0x02;
	protected static final int LOADFAILURE = 0x03;
	protected static final int CMODE_FIRST = 0x04;
	protected static final int CMODE_LOADMORE = 0x05;
	private EditText etAlbumName;
	private Button btnOK;
	private LeBaoBeiApp app;
	private MyHorizontalScrollView1 horezontal_scroll;// 列表视图
	private List<Groups> groups;//班级
	private EditText et_classname;//班级名
	private HorizontalScrollViewAdapter mAdapter;// 数据适配器
	private LayoutInflater mInflater;// 布局填充器
	private TextView tvUploadName;//上传人
	/**
	 * Set only in the picker's item listener; createNewAlbum sends it as-is, so it stays null
	 * until an item is picked.
	 */
	private String classid;//班级id
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_album);
		initViews();
		// Must follow initViews, since getGroup reads app, and its callback fills groups, which
		// initViews creates.
		getGroup();//获取班级
		
	}
	
	public void initViews(){
		
		app=(LeBaoBeiApp) getApplication();
		btnOK=(Button) findViewById(R.id.done);
		etAlbumName=(EditText) findViewById(R.id.et_albumname);
		et_classname=(EditText) findViewById(R.id.et_classname);
		horezontal_scroll=(MyHorizontalScrollView1) findViewById(R.id.horezontal_scroll);
		mAdapter = new HorizontalScrollViewAdapter();
		tvUploadName=(TextView) findViewById(R.id.tv_uploadname);
		// The list is created once, and later loads clear and refill this same instance, so the
		// adapter keeps seeing current data.
		if (groups==null) {
			groups=new ArrayList<Groups>();
			
		}
		tvUploadName.setText("上传人："+app.getUname());
		// With no soft keyboard, a tap opens the class picker instead of text entry.
		et_classname.setInputType(InputType.TYPE_NULL);// 不弹出软键盘
		et_classname.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				horezontal_scroll.setVisibility(View.VISIBLE);
			}
		});
		
		
		btnOK.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				
				createNewAlbum(etAlbumName.getText().toString().trim(),et_classname.getText().toString().trim());
				
			}
			
		});
	}

	/**
	 * Called from the Handler only after a non-empty class list has been bound; the bounds check
	 * ignores positions past the list.
	 */
	public void jixu(){
		
		horezontal_scroll.setOnItemClickListener(new MyOnItemClickListener1() {
			@Override
			public void onClick(View view, int pos) {
				
				if (pos<groups.size()) {
					et_classname.setText(groups.get(pos).getClassname());//把点击的班级名称显示在“组别”输入框
					classid=groups.get(pos).getClassid();
					horezontal_scroll.setVisibility(View.GONE);
				}
				
			}
		});
	}
	/**
	 * Serves the shared groups list to the picker by position, with the position used as the item
	 * id.
	 */
	public class HorizontalScrollViewAdapter {

		public int getCount() {
			return groups.size();
		}

		public Object getItem(int position) {
			return groups.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder viewHolder = null;

			// The inflater is fetched again on every call and saved to the outer field.
			mInflater = LayoutInflater.from(getApplicationContext());
			if (convertView == null) {

				viewHolder = new ViewHolder();
				convertView = mInflater.inflate(
						R.layout.horizontalscroll, parent, false);

				viewHolder.class_zu=(TextView) convertView.findViewById(R.id.class_zu);
			

				convertView.setTag(viewHolder);
			} else {

				viewHolder = (ViewHolder) convertView.getTag();
			

			}
			
			// Guards against a position past the list, leaving a recycled view's old text in
			// place.
			if (groups.size()>position) {
				viewHolder.class_zu.setText(groups.get(position).getClassname());
				viewHolder.class_zu.setBackgroundResource(R.drawable.classback);
			}

			
			return convertView;
		}

		private class ViewHolder {
			
			TextView class_zu;
			
		}
	}
	/**
	 * Created on the main thread, so the network callbacks' messages are handled there and may
	 * touch views.
	 */
	private Handler handler=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case INSERTALBUMSUCCESS:
				Toast.makeText(getApplicationContext(), "相册创建成功", Toast.LENGTH_SHORT).show();
				// The result is set before finishing so the calling screen receives RESULT_OK.
				setResult(RESULT_OK);
				stopActivity();
				break;
			case INSERTALBUMFAIL:	
				Toast.makeText(getApplicationContext(), "相册创建失败,请检查网络", Toast.LENGTH_SHORT).show();
				etAlbumName.setText("");
				break;
			case LOADFAILURE:
				
				Toast.makeText(getApplicationContext(), "获取班级失败,请检查网络", Toast.LENGTH_SHORT).show();
				break;
			case CMODE_FIRST:
				// Binds the picker only when the loaded list has entries.
				if (groups != null && groups.size() != 0) {
				horezontal_scroll.initDatas(mAdapter);
				jixu();
				}
				break;
			case CMODE_LOADMORE:
				Toast.makeText(getApplicationContext(), "班级为空", Toast.LENGTH_SHORT).show();
			}
		}
		
	};
	//输入相册名创建一个新相册
	private void createNewAlbum(String title,String classname){
		

		// Both inputs arrive trimmed, so whitespace-only values count as empty; the class is
		// checked before the title.
		if (classname.equals("")) {
			Toast.makeText(getApplicationContext(), "班级不能为空", Toast.LENGTH_SHORT).show();
		}else if (title.equals("")) {
			Toast.makeText(getApplicationContext(), "相册名不能为空", Toast.LENGTH_SHORT).show();
			
		}else{
			RequestParams params =new RequestParams();
			params.addBodyParameter("classid", classid);
			params.addBodyParameter("comid", app.getComid());
			params.addBodyParameter("title", title);
			params.addBodyParameter("addman", app.getUname());
			// synnum is the company id and password joined with "|".
			params.addBodyParameter("synnum",app.getComid()+"|"+app.getPassword());
			
			HttpUtils utils =new HttpUtils();
			utils.send(HttpMethod.POST,  InsertPhotoAlbum,params,new RequestCallBack<String>() {
				
				@Override
				public void onFailure(HttpException error, String msg) {
					handler.sendEmptyMessage(INSERTALBUMFAIL);
				}
				
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					// Success only when the body contains ">1</string>", a string element whose
					// value is 1; any other reply, including a 0, is reported as a failure.
					handler.sendEmptyMessage(responseInfo.result.contains(">1</string>") ? INSERTALBUMSUCCESS : INSERTALBUMFAIL);
				}
			});
		}
		
	}
	
	/**
	 * Public with a single View parameter, the signature Android needs for a layout onClick
	 * handler.
	 */
	public void back(View v){
		stopActivity();
	}

	private void stopActivity() {
		finish();
		// Called right after finish so the slide animation replaces the default exit transition.
		overridePendingTransition(R.anim.base_slide_left_in, R.anim.base_slide_right_out);
	}
	//获取老师所带的班级
	public void getGroup(){
		RequestParams params = new RequestParams();
		params.addBodyParameter("comid", app.getComid());
		params.addBodyParameter("tid", app.getUid());
		params.addBodyParameter("synnum",app.getComid()+"|"+app.getPassword());
	
		HttpUtils http =new HttpUtils();
		http.send(HttpMethod.POST,  "http://service.example/AppService.asmx/GetClassByTeacher",params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				handler.sendEmptyMessage(LOADFAILURE);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String response=responseInfo.result;
				//截取响应中的JSON数组
				response=response.indexOf("{") != -1 ? response.substring(response.indexOf("{")+1, response.lastIndexOf("}")) : "";
				if(response.indexOf("[") != -1){
					// Continuing the example, this leaves [{"classid":"5"}], which Gson reads as a
					// list of Groups.
					response=response.substring(response.indexOf("["));
					 Gson gson = new Gson();
					 Type type = new TypeToken<ArrayList<Groups>>(){}.getType();//创建类型对象
			         ArrayList<Groups> list = gson.fromJson(response,type);
			         // Replacing the contents rather than the list keeps the adapter and the
			         // listener pointing at the same instance.
			         groups.clear();
			         groups.addAll(list);
			         handler.sendEmptyMessage(CMODE_FIRST);
				}else{
					handler.sendEmptyMessage(CMODE_LOADMORE);
				}
				
			}
		});
	}
}

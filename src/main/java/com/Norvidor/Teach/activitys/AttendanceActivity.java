/*
 * Shows one child's monthly attendance and leave records, and works out an attendance rate from a
 * day count the user types. The child's id, name and portrait URL come from the launching Intent.
 * initView builds a list header holding the portrait, the year and month spinners, the query
 * button and the day fields, and onResume attaches the leave adapter. A query sends two
 * independent POST requests: one fills the attended-days field from a parsed Kqinfo, the other
 * refills qingjialist and refreshes AskforAdapter. Typing the expected days then combines that
 * number with the attended days into a percentage.
 */
package com.Norvidor.Teach.activitys;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.Norvidor.Teach.BaseActivity;
import com.Norvidor.Teach.LeBaoBeiApp;
import com.Norvidor.Teach.R;
import com.Norvidor.Teach.customer.CircleImageView;
import com.Norvidor.Teach.utils.ImageDownUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.lang.reflect.Type;
import java.util.ArrayList;

//考勤页面
public class AttendanceActivity extends BaseActivity implements View.OnClickListener,TextWatcher,View.OnFocusChangeListener
{
	private LeBaoBeiApp app;
	private String uid;
	private String url;//头像
	private String name;
	private ListView listview;
	private View headview;
	private TextView queryBt;
	private Spinner yearSpinner;
	private Spinner monthSpinner;
	private String[] arrayYear;
	private String[] arrayMonth;
	//查询考勤接口
	private static final String GetBabyKaoQinBybid="http://api.example/LBBService.asmx/GetBabyKaoQinBybid";
	//查询请假信息接口
	private static final String GetBabyLeaveBybid="http://api.example/LBBService.asmx/GetBabyLeaveBybid";
	private TextView tAttendanceView;//实到天数
	private EditText sTAttendanceView;//应到天数
	private TextView aRateView;//出勤率
	private Kqinfo kqinfo;// 考勤信息
	private TextView whoandwhenatt;//谁的几月考勤表
	private TextView whoandwhenafl;//谁的几月请假表
	private ArrayList<QingJia> qingjialist;//请假详细信息的数据集合
	private AskforAdapter adapter;
	
	
	/**
	 * Counts how often the input hint has been shown, so onFocusChange toasts it only on the first
	 * focus in this activity instance.
	 */
	int hintCount=0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_index_checkroll_attendance);
		app=(LeBaoBeiApp) getApplication();
		// uid is sent as the "bid" parameter in both queries, and name is used in the title and
		// the table captions.
		uid=getIntent().getStringExtra("id");
		name=getIntent().getStringExtra("name");
		url=getIntent().getStringExtra("url");
		initView();
		titleView.setText(name+"的出勤表");
		doneBt.setVisibility(View.GONE);
	}
	@Override
	protected void initView() {
		listview=(ListView) findViewById(R.id.askfor);
		headview=View.inflate(getApplication(), R.layout.layout_index_checkroll_attendance_listviewhead, null);
		TextView nameTv=(TextView) headview.findViewById(R.id.top_name);
		RelativeLayout relative_car=(RelativeLayout) headview.findViewById(R.id.relative_bean);
		relative_car.setVisibility(View.GONE);
		whoandwhenatt=(TextView) headview.findViewById(R.id.attendance_whoandwhenatttext);
		whoandwhenafl=(TextView) headview.findViewById(R.id.attendance_whoandwhenafltext);
		nameTv.setText(app.getComName()+name);
		setheader();
		yearSpinner=(Spinner) headview.findViewById(R.id.yearspinner);
		 arrayYear=getResources().getStringArray(R.array.year);
		ArrayAdapter<String> sAdapter=new ArrayAdapter<String>(this, R.layout.spinnertextviewtop, arrayYear);
		sAdapter.setDropDownViewResource(R.layout.spinnertextviewitem);
		yearSpinner.setAdapter(sAdapter);
		monthSpinner=(Spinner) headview.findViewById(R.id.monthspinner);
		arrayMonth=getResources().getStringArray(R.array.month);
		ArrayAdapter<String> sAdapter1=new ArrayAdapter<String>(this, R.layout.spinnertextviewtop, arrayMonth);
		sAdapter1.setDropDownViewResource(R.layout.spinnertextviewitem);
		monthSpinner.setAdapter(sAdapter1);
		queryBt=(TextView) headview.findViewById(R.id.attendance_query);
		queryBt.setOnClickListener(this);
		sTAttendanceView=(EditText) headview.findViewById(R.id.stattendance);
		sTAttendanceView.setOnFocusChangeListener(this);
		sTAttendanceView.addTextChangedListener(this);
		tAttendanceView=(TextView) headview.findViewById(R.id.tattendance);
		aRateView=(TextView) headview.findViewById(R.id.arate);
		qingjialist=new ArrayList<QingJia>();
		// The header is added here, before onResume calls setAdapter, so the spinners and fields
		// appear as the first row of the leave list.
		listview.addHeaderView(headview);
		super.initView();
	}
	
	private void setheader(){
		CircleImageView portraitView=(CircleImageView) headview.findViewById(R.id.top_portrait);
		RelativeLayout.LayoutParams params=(RelativeLayout.LayoutParams) portraitView.getLayoutParams();
		params.width=app.gethWidth();
		params.height=app.gethWidth();
		portraitView.setLayoutParams(params);
		ImageDownUtil imageDownUtil=new ImageDownUtil();
		// findFile may return null, and in that case the portrait view is left unchanged here.
		Bitmap bitmap=imageDownUtil.findFile(getApplication(), getlocal(), portraitView, url);
		if (bitmap!=null) {
			portraitView.setImageBitmap(bitmap);
		}
	}
	
	private String getlocal() {
		String local;
		// Keeps the URL's last path segment, including its leading slash, so a URL ending in
		// "/a.jpg" maps to the portrait folder plus "/a.jpg"; a null URL falls back to the fixed
		// no.gif path.
		if (url!=null) {
			local="mnt/sdcard/lebaobei/img/portrait"+url.substring(url.lastIndexOf("/"));
		}else {
			local="mnt/sdcard/lebaobei/img/portrait/no.gif";
		}
		return local;
	}
	
	@Override
	protected void onResume() {
		
		// The adapter is created once and reused on later resumes, so the loaded leave list
		// survives returning to this screen.
		if (adapter==null) {
			adapter=new AskforAdapter();
		}
		listview.setAdapter(adapter);
		super.onResume();
	}
	@Override
	public void onClick(View v) {
		// The two requests are not chained, so either table can update first or alone.
		if (v.getId()==R.id.attendance_query) {
			quaryAttendance();
			getQingjiaList();
		}
	}
	
	//查询考勤记录方法
	private void quaryAttendance(){
		// The spinner positions index the same resource arrays that back their adapters, so both
		// lookups stay in range.
		String year=arrayYear[yearSpinner.getSelectedItemPosition()];
		String month=arrayMonth[monthSpinner.getSelectedItemPosition()];
		String who = name+month;
		whoandwhenatt.setText(who+"出勤表");
		whoandwhenafl.setText(who+"请假表");
		RequestParams params=new RequestParams();
		params.addBodyParameter("bid", uid);
		// Drops the last character of each label and joins them with a dash, so labels such as
		// "2016Y" and "3M" give "2016-3".
		params.addBodyParameter("yearmonth", year.substring(0, year.length()-1)+"-"+month.substring(0, month.length()-1));
		params.addBodyParameter("synnum", app.getComid()+"|"+app.getPassword());
		HttpUtils httpUtils=new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST, GetBabyKaoQinBybid, params, new RequestCallBack<String>() {
			
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String kq=responseInfo.result;
				// Takes only the text strictly between the first "[" and the last "]", so a single
				// JSON object is parsed; a reply without "[" leaves the fields unchanged.
				if (kq.indexOf("[")!=-1) {
					String string=kq.substring(kq.indexOf("[")+1, kq.lastIndexOf("]"));
					Gson gson=new Gson();
					kqinfo=gson.fromJson(string, Kqinfo.class);
					// The attended days shown here are the second operand that afterTextChanged
					// reads when computing the rate.
					tAttendanceView.setText(kqinfo.getRy());
				}
			}
		});
	}
	
	//获取请假信息列表的方法
	private void getQingjiaList(){
		String year=arrayYear[yearSpinner.getSelectedItemPosition()];
		String month=arrayMonth[monthSpinner.getSelectedItemPosition()];
		RequestParams params=new RequestParams();
		params.addBodyParameter("bid", uid);
		// Sends the same year-month value as quaryAttendance, but under the key "mouth".
		params.addBodyParameter("mouth", year.substring(0, year.length()-1)+"-"+month.substring(0, month.length()-1));
		params.addBodyParameter("synnum", app.getComid()+"|"+app.getPassword());
		HttpUtils utils=new HttpUtils();
		utils.send(HttpRequest.HttpMethod.POST, GetBabyLeaveBybid, params, new RequestCallBack<String>() {
			
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				
				String listinfo=responseInfo.result;
				if (listinfo.indexOf("[")!=-1) {
					// Unlike the attendance reply, the brackets are kept, so Gson reads a JSON
					// array of QingJia.
					String string=listinfo.substring(listinfo.indexOf("["), listinfo.lastIndexOf("]")+1);
					Gson gson=new Gson();					
					Type type = new TypeToken<ArrayList<QingJia>>() {}.getType();
					ArrayList<QingJia> list=gson.fromJson(string, type);
					// The contents are replaced in place, so the adapter keeps the same list
					// object; notifyDataSetChanged then redraws the rows.
					qingjialist.clear();
					qingjialist.addAll(list);
					list.clear();
					adapter.notifyDataSetChanged();
				}
				
			}
		});
	}
	/**
	 * Lists one row per leave entry, showing its date and reason; each call inflates a new row,
	 * and getItem and getItemId return placeholders.
	 */
	class AskforAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return qingjialist.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View item=View.inflate(getApplication(), R.layout.layout_index_checkroll_attendance_listviewitem, null);
			TextView qingjianshijian=(TextView) item.findViewById(R.id.qingjiashijian);
			// getAddtime returns only the text before the first space, for example "2016-03-01"
			// from "2016-03-01 08:00".
			qingjianshijian.setText(qingjialist.get(position).getAddtime());
			TextView content=(TextView) item.findViewById(R.id.askforreasontextview);
			content.setText(qingjialist.get(position).getContent());
			return item;
		}
		
	}
	//计算出勤率方法
	private String calculatingAttendance(int sTAttendance,int tAttendance){
		
		// Integer division truncates: 20 attended days out of 22 expected gives 2000/22 = 90,
		// returned as "90%". The first argument is the expected count and the second the attended
		// count.
		int result=(tAttendance*100)/sTAttendance;		
		return result+"%";
	}
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}
	@Override
	public void afterTextChanged(Editable s) {
		// The rate is computed only when both the typed expected days and the attended days from
		// the query are present.
		if (!TextUtils.isEmpty(s)) {
			if (!TextUtils.isEmpty(tAttendanceView.getText())) {
				aRateView.setText(calculatingAttendance(new Integer(s.toString()), new Integer(tAttendanceView.getText().toString())));
			}
		}
	}
	@Override
	public void onFocusChange(View view, boolean hasfocus) {
		if (view.getId()==R.id.stattendance&&hasfocus) {
			if (hintCount==0) {
				Toast.makeText(this, "输入应到天数，点击键盘中的完成按钮后计算出出勤率", Toast.LENGTH_SHORT).show();
				hintCount++;
			}
			
		}
		
	}

	//考勤信息实体类
	class Kqinfo{
		/**
		 * Gson fills these fields from the attendance reply; only ry is read in this activity.
		 */
		String id;//id
		String bid;//
		String bname;//孩子姓名
		String classname;//班级名
		String ry;//出勤的天数
		String ly;//请假天数
		public String getId() {
			return id;
		}
		public void setId(String id) {
			this.id = id;
		}
		public String getClassname() {
			return classname;
		}
		public void setClassname(String classname) {
			this.classname = classname;
		}
		public String getBid() {
			return bid;
		}
		public void setBid(String bid) {
			this.bid = bid;
		}
		public String getBname() {
			return bname;
		}
		public void setBname(String bname) {
			this.bname = bname;
		}
		public String getRy() {
			return ry;
		}
		public void setRy(String ry) {
			this.ry = ry;
		}
		public String getLy() {
			return ly;
		}
		public void setLy(String ly) {
			this.ly = ly;
		}
		
	}
	
	//请假信息实体类
	class QingJia extends Kqinfo{
		/**
		 * Inherits every Kqinfo field, so one leave entry from the JSON array can carry the
		 * attendance fields as well as the three added here.
		 */
		String comid;
		String addtime;//请假时间
		String content;//请假内容		
		public String getComid() {
			return comid;
		}
		public void setComid(String comid) {
			this.comid = comid;
		}
		public String getAddtime() {
			// Requires a space in addtime; the date part before it is what each list row shows.
			return addtime.substring(0, addtime.indexOf(" "));
		}
		public void setAddtime(String addtime) {
			this.addtime = addtime;
		}
		public String getContent() {
			return content;
		}
		public void setContent(String content) {
			this.content = content;
		}
		
	}
}

/*
 * Shows one leave or business-trip request form and runs it in a mode chosen by the "type" intent
 * extra: 0 composes a new request, 2 approves a pending one, and 1, 3 and 4 only display one.
 * getDate loads the departments and their members into myaprove. The user picks a department and
 * then several recipients from popup lists built by NumbersAdapter; the department index is kept
 * in chooseitem and the chosen member positions in spinnerlist. Dates come from a
 * DatePickerDialog, which also recomputes the day count. Submitting posts to the insert or update
 * service and reads a one-character flag from the XML reply, while earlier approvers' opinions
 * arrive through getOpinion and mHandler.
 */
package com.Norvidor.Teach.activitys;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.Norvidor.Teach.BaseActivity;
import com.Norvidor.Teach.LeBaoBeiApp;
import com.Norvidor.Teach.R;
import com.Norvidor.Teach.entrys.AproveDepartmentEntry;
import com.Norvidor.Teach.entrys.AproveName;
import com.Norvidor.Teach.entrys.Intro;
import com.Norvidor.Teach.entrys.Myaprove;
import com.Norvidor.Teach.utils.ToastUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Handles every clickable field of the form itself and receives item clicks from whichever popup
 * list is currently shown.
 */
public class VariousApplyActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener{

	private LeBaoBeiApp app;
	private TextView varioustitle;
	private TextView aprove_agree;
	private TextView aprove_unagree;
	private TextView aprove_name;
	private TextView aprove_timestart;
	private TextView aprove_timeend;
	private TextView aprove_alltime;
	private EditText aprove_peaple;
	private EditText aprove_section;
	private EditText aprove_reason1;
	private TextView aprove_reason2;
	private RelativeLayout classframe1;
	private LinearLayout ll_opinion;
	private EditText aprove_opinion1;
	private TextView aprove_opinion2;
	private TextView classframe2;
	private RelativeLayout peapleframe1;
	private TextView peapleframe2;
	private LinearLayout ll_kstime;
	private LinearLayout ll_jstime;
	private LinearLayout button_qianshou;
	private LinearLayout xiafamark;
	private LinearLayout xiafa_department;
	private LinearLayout xiafa_people;
	private LinearLayout qianshou_visibi;
	private TextView aprove_qianshou;
	private EditText aprove_xiafa;
	private EditText aprove_jieshou;
	private EditText ontouch;
	private Myaprove myaproves;
	private NumbersAdapter adapter;
	private PopupWindow popupWindow;
	private List<Intro> myIntro = new ArrayList<Intro>();
	private EditText xiafa1;
	private EditText xiafa2;
	/**
	 * Index into myaprove of the chosen department, or -1 until one is picked; member popups and
	 * uid joins index myaprove with it, so they are gated on it.
	 */
	private int chooseitem = -1;
	/**
	 * Which date field the picker writes: 1 for the start field, 2 for the end field.
	 */
	private int texttiem = -1;
	/**
	 * Stays -1 until the end-date picker is opened once; after that every pick must also keep
	 * start strictly before end.
	 */
	private int texttiemtouch = -1;
	/**
	 * Last accepted date as yyyy-MM-dd.
	 */
	private String setTime = null;
	private String title="";
	private String intro="";
	/**
	 * Class id of the chosen department, set in onItemClick and sent with a new request.
	 */
	private String s_classid="";
	private String kstime="";
	private String jstime="";
	private String tsnum="";
	private String rname="";
	/**
	 * Tracks the forward toggle; the toggle's label, not this flag, is what submission reads.
	 */
	private Boolean isxiafa=false;
	/**
	 * Positions, within the chosen department's member list, of the selected recipients; it is
	 * cleared whenever a department is picked, because the positions belong to one department.
	 */
	private List<Integer> spinnerlist = new ArrayList<Integer>();
	/**
	 * Department list; it is replaced as a whole when getDate's reply arrives.
	 */
	private ArrayList<AproveDepartmentEntry> myaprove = new ArrayList<AproveDepartmentEntry>();
	/**
	 * Written by the NumbersAdapter constructor: 1 for a department list, 2 for a member list;
	 * onItemClick reads it to know which kind of popup was tapped.
	 */
	private int listtype;
	private int year;
	private int month;
	private int day;
	/**
	 * From the "title" extra; values 0 to 4 select the leave kind, and -1 means the extra is
	 * absent.
	 */
	private int variousTitleType;
	/**
	 * From the "type" extra, or -1 when it is absent.
	 */
	private int variousType;
	/**
	 * Message codes that the HTTP callbacks post to mHandler.
	 */
	public static final int CMODE_SUCESS = 6;
	public static final int CMODE_MESSAGE = 7;
	public static final int CMODE_NULL = 8;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_various_apply);
		app = (LeBaoBeiApp) getApplication();
		// initView must run first because it reads variousType and myaproves from the intent, and
		// every later step depends on them.
		initView();
		if(variousType!=0){
			getOpinion();
		}
		// initData fills both date fields with today's date; setMode runs after it and, in display
		// modes, overwrites them with the stored request's dates.
		initData();
		initListener();
		setMode();
		getDate();
	}

	@Override
	  public void initView(){
		aprove_agree = (TextView) findViewById(R.id.aprove_agree);
		aprove_unagree = (TextView) findViewById(R.id.aprove_unagree);
		varioustitle = (TextView) findViewById(R.id.varioustitle);
		aprove_name=(TextView) findViewById(R.id.aprove_name);
		aprove_timestart=(TextView) findViewById(R.id.aprove_timestart);
		aprove_timeend=(TextView) findViewById(R.id.aprove_timeend);
		aprove_alltime=(TextView) findViewById(R.id.aprove_alltime);
		aprove_peaple=(EditText) findViewById(R.id.aprove_peaple);
		aprove_section=(EditText) findViewById(R.id.aprove_section);
		aprove_reason1=(EditText) findViewById(R.id.aprove_reason1);
		aprove_reason2=(TextView) findViewById(R.id.aprove_reason2);
		classframe1=(RelativeLayout) findViewById(R.id.classframe1);
		ll_opinion=(LinearLayout) findViewById(R.id.ll_opinion);
		aprove_opinion1=(EditText) findViewById(R.id.aprove_opinion1);
		aprove_opinion2=(TextView) findViewById(R.id.aprove_opinion2);
		classframe2=(TextView) findViewById(R.id.classframe2);
		peapleframe1=(RelativeLayout) findViewById(R.id.peapleframe1);
		peapleframe2=(TextView) findViewById(R.id.peapleframe2);
		ll_kstime=(LinearLayout) findViewById(R.id.ll_kstime);
		ll_jstime=(LinearLayout) findViewById(R.id.ll_jstime);
		button_qianshou=(LinearLayout) findViewById(R.id.button_qianshou);
		xiafamark=(LinearLayout) findViewById(R.id.xiafamark);
		xiafa_department=(LinearLayout) findViewById(R.id.xiafa_department);
		xiafa_people=(LinearLayout) findViewById(R.id.xiafa_people);
		qianshou_visibi=(LinearLayout) findViewById(R.id.qianshou_visibi);
		aprove_qianshou=(TextView) findViewById(R.id.aprove_qianshou);
		aprove_xiafa=(EditText) findViewById(R.id.aprove_xiafa);
		aprove_jieshou=(EditText) findViewById(R.id.aprove_jieshou);
		// A missing extra gives -1, which takes the non-zero (display-style) branch below, while
		// setMode has no branch for it.
		variousType=getIntent().getIntExtra("type",-1);
		variousTitleType=getIntent().getIntExtra("title",-1);
		myaproves = (Myaprove) getIntent().getSerializableExtra("myaproves");
		// In every mode but 0, the editable reason, department and recipient fields are swapped
		// for read-only TextViews; only mode 2 also shows the forward row.
		if(variousType!=0){
			aprove_reason1.setVisibility(View.GONE);
			aprove_reason2.setVisibility(View.VISIBLE);
			classframe1.setVisibility(View.GONE);
			classframe2.setVisibility(View.VISIBLE);
			peapleframe1.setVisibility(View.GONE);
			peapleframe2.setVisibility(View.VISIBLE);
			if(variousType==2){
				qianshou_visibi.setVisibility(View.VISIBLE);
			}
			
		}else{
			aprove_reason1.setVisibility(View.VISIBLE);
			aprove_reason2.setVisibility(View.GONE);
			classframe1.setVisibility(View.VISIBLE);
			classframe2.setVisibility(View.GONE);
			peapleframe1.setVisibility(View.VISIBLE);
			peapleframe2.setVisibility(View.GONE);
		}

		 
	}
	
	public void initListener(){
		aprove_section.setOnClickListener(this);
		aprove_peaple.setOnClickListener(this);
		aprove_agree.setOnClickListener(this);
		aprove_unagree.setOnClickListener(this);
		button_qianshou.setOnClickListener(this);
		xiafa_department.setOnClickListener(this);
		xiafa_people.setOnClickListener(this);
		aprove_xiafa.setOnClickListener(this);
		aprove_jieshou.setOnClickListener(this);
		// The date rows accept taps only while composing, so the displayed dates of an existing
		// request stay fixed.
		if(variousType==0){
			ll_kstime.setOnClickListener(this);
			ll_jstime.setOnClickListener(this);
		}
		// TYPE_NULL keeps the soft keyboard away, so these EditTexts behave as pickers whose taps
		// open popups.
		aprove_section.setInputType(InputType.TYPE_NULL);
		aprove_peaple.setInputType(InputType.TYPE_NULL);
		aprove_xiafa.setInputType(InputType.TYPE_NULL);
		aprove_jieshou.setInputType(InputType.TYPE_NULL);
	}

	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.aprove_section:
			showSelectNumberDialog(1);
			break;
		case R.id.aprove_peaple:
			// A member popup builds NumbersAdapter(2), which reads myaprove.get(chooseitem), so a
			// department must be chosen first.
			if(chooseitem!=-1){
				showSelectNumberDialog(2);
			}else{
				Toast.makeText(this, "请先选择部门",Toast.LENGTH_SHORT).show(); 
			}
			break;
		case R.id.ll_kstime:
			texttiem=1;
			setTime();
			break;
		case R.id.ll_jstime:
			// Opening the end picker once arms the start-before-end check in setTime for every
			// later pick.
			texttiemtouch=2;
			texttiem=2;
			setTime();
			break;
		case R.id.button_qianshou:
			if(isxiafa){
				aprove_qianshou.setText("否");
				isxiafa=false;
				xiafamark.setVisibility(View.GONE);
			}else{
				aprove_qianshou.setText("是");
				isxiafa=true;
				xiafamark.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.aprove_xiafa:
			showSelectNumberDialog(3);
			break;
		case R.id.aprove_jieshou:
			if(chooseitem!=-1){
				showSelectNumberDialog(4);
			}else{
				Toast.makeText(this, "请先选择部门",Toast.LENGTH_SHORT).show(); 
			}
			break;
		case R.id.aprove_agree:
			// setMode sets the button label, and the label picks the action: the
			// submit-application label in mode 0 and the submit-approval label in mode 2.
			if(aprove_agree.getText().equals("提交申请")){
				intro=aprove_reason1.getText()+"";
				kstime=aprove_timestart.getText()+"";
				jstime=aprove_timeend.getText()+"";
				// The day count is shown with a day suffix, which is stripped here, so "3天"
				// becomes "3".
				tsnum=aprove_alltime.getText().toString().replaceAll("天", "");
				rname=aprove_peaple.getText()+"";
				StringBuffer idbuffer = new StringBuffer();
				// Joins the uids of the selected members; for example, spinnerlist [0, 2] gives
				// "uidA,uidB," and the trailing comma is then removed. An empty spinnerlist gives
				// an empty string without touching chooseitem.
				for(int i=0;i<spinnerlist.size();i++){
					idbuffer.append(myaprove.get(chooseitem).getName().get(spinnerlist.get(i)).getUid()+",");
				}
				if(idbuffer.length()>0){
					idbuffer.deleteCharAt(idbuffer.length() - 1);
				}
				// The checks run in order; the first failure shows a toast, and break leaves the
				// switch without sending anything.
				if(intro.isEmpty()){
					Toast.makeText(this, "请假事由不能为空",Toast.LENGTH_SHORT).show(); 
					break;
				}else if((Integer.parseInt(tsnum))<0){
					Toast.makeText(this, "请假天数必须大于0",Toast.LENGTH_SHORT).show(); 
					break;
				}else if(rname.isEmpty()){
					Toast.makeText(this, "接收人不能为空",Toast.LENGTH_SHORT).show(); 
					break;
				}else if(idbuffer.toString().isEmpty()){
					Toast.makeText(this, "接收人id为空",Toast.LENGTH_SHORT).show();
					break;
				}else{
					updateMessage(idbuffer);
				}
			}else if(aprove_agree.getText().equals("提交审批")){
				if(aprove_opinion1.getText().toString().isEmpty()){
					Toast.makeText(VariousApplyActivity.this, "审批意见不能为空",
							Toast.LENGTH_SHORT).show();
				}else{
					// Recipient uids are collected only when the forward toggle reads yes;
					// otherwise startAprove gets an empty id string.
					if(aprove_qianshou.getText().toString().endsWith("是")){
						if(aprove_jieshou.getText().toString().isEmpty()){
							Toast.makeText(this, "接收人不能为空",Toast.LENGTH_SHORT).show(); 
							break;
						}
						StringBuffer idbuffer = new StringBuffer();
						for(int i=0;i<spinnerlist.size();i++){
							idbuffer.append(myaprove.get(chooseitem).getName().get(spinnerlist.get(i)).getUid()+",");
						}
						if(idbuffer.length()>0){
							idbuffer.deleteCharAt(idbuffer.length() - 1);
						}
						startAprove(idbuffer+"");
					}else{
						startAprove("");
					}
				}
			}
			break;
		case R.id.aprove_unagree:
			// A rejection needs an opinion too, and passes an empty recipient id string.
			if(aprove_opinion1.getText().toString().isEmpty()){
				Toast.makeText(VariousApplyActivity.this, "审批意见不能为空",
						Toast.LENGTH_SHORT).show();
			}else{
				startAprove("");
			}
			break;
		}
	}
	
	public void setMode(){
		// Sets both the header and the title field that updateMessage sends; values outside 0 to 4
		// leave title empty.
		switch (variousTitleType) {
		case 0:
			varioustitle.setText("事假申请");
			title="事假申请";
			break;
		case 1:
			varioustitle.setText("年假申请");
			title="年假申请";
			break;
		case 2:
			varioustitle.setText("病假申请");
			title="病假申请";
			break;
		case 3:
			varioustitle.setText("出差申请");
			title="出差申请";
			break;
		case 4:
			varioustitle.setText("其他申请");
			title="其他申请";
			break;
		default:
			break;
		}
		 if(variousType==0){
			aprove_agree.setVisibility(View.VISIBLE);
			aprove_agree.setText("提交申请");
			aprove_name.setText(app.getUname());
			}else if(variousType==1||variousType==3||variousType==4){
				if(variousType==1){
					varioustitle.setText("我的申请");
				}else if(variousType==3){
					varioustitle.setText("经我审批");
				}else{
					varioustitle.setText("审批管理");
				}
				ll_opinion.setVisibility(View.VISIBLE);
				aprove_opinion1.setVisibility(View.GONE);
				// Without a myaproves extra, the fields keep the layout defaults and today's dates
				// from initData.
				if(myaproves!= null){
					aprove_name.setText(myaproves.getS_name());
					classframe2.setText(myaproves.getClassname());
					aprove_timestart.setText(myaproves.getKstime());
					aprove_timeend.setText(myaproves.getJstime());
					// Adds the day suffix that the submit path strips again.
					aprove_alltime.setText(myaproves.getTsnum()+"天");
					aprove_reason2.setText(myaproves.getIntro());
				}
			}else if(variousType==2){
				// Mode 2 shows both buttons and the opinion input; its fields are filled from
				// myaproves as in the display modes.
				varioustitle.setText("待我审批");
				aprove_agree.setVisibility(View.VISIBLE);
				aprove_agree.setText("提交审批");
				aprove_unagree.setVisibility(View.VISIBLE);
				ll_opinion.setVisibility(View.VISIBLE);
				aprove_opinion2.setVisibility(View.GONE);
				if(myaproves!= null){
					aprove_name.setText(myaproves.getS_name());
					classframe2.setText(myaproves.getClassname());
					aprove_timestart.setText(myaproves.getKstime());
					aprove_timeend.setText(myaproves.getJstime());
					aprove_alltime.setText(myaproves.getTsnum()+"天");
					aprove_reason2.setText(myaproves.getIntro());
				}
			}
	}
	
	public void getDate() {
		// synnum is the company id and password joined by a vertical bar.
		RequestParams params = new RequestParams();
		params.addBodyParameter("comid", app.getComid());
		params.addBodyParameter("synnum",(app.getComid()+"|"+app.getPassword()));
		HttpUtils httpUtils =new HttpUtils();
			httpUtils.send(HttpRequest.HttpMethod.POST,
	                "http://api.example/Service.asmx/GetDepartment", params,
	                new RequestCallBack<String>() {

	                    @Override
	                    public void onSuccess(ResponseInfo<String> responseInfo) {
	                    	String result = responseInfo.result;
	                    	// The reply wraps the JSON array in other text, so the slice from the
	                    	// first '[' to the last ']' is parsed; a reply without '[' counts as
	                    	// no data.
	                    	if(result.indexOf("[")!=-1){
	                    		String json = result.substring(result.indexOf("["), result.lastIndexOf("]")+1);
	                    		Gson gson = new Gson();
	                        	Type lt = new TypeToken<List<AproveDepartmentEntry>>() {
	                        	}.getType();
	                        	ArrayList<AproveDepartmentEntry> departs = (ArrayList<AproveDepartmentEntry>) gson
	                            .fromJson(json, lt);
	                        	// Copies each department's class id and name into its members so
	                        	// every member entry carries its department.
	                        	for (AproveDepartmentEntry aproveDepartmentEntry : departs) {
	                        		for (AproveName aName : aproveDepartmentEntry.getName()) {
	                        			aName.setClassid(aproveDepartmentEntry.getClassid());
	                        			aName.setClassname(aproveDepartmentEntry.getClassname());
									}
								}
	                        	myaprove = departs;
	                        	// The CMODE_SUCESS case does nothing in the handler; the popups
	                        	// read myaprove directly when they are opened.
	                        	mHandler.sendEmptyMessage(CMODE_SUCESS);
	                    	}else{
	                    		mHandler.sendEmptyMessage(CMODE_NULL);
	                    	}
	                    }

	                    @Override
	                    public void onFailure(HttpException error, String msg) {
							Toast.makeText(getApplicationContext(), "服务器繁忙，请稍后重试", Toast.LENGTH_SHORT)
									.show();
	                    }
	                });
	}

	public void getOpinion() {
		String mynid = "";
		// Without a myaproves extra, the request is sent with an empty nid.
		if (myaproves != null) {
			mynid = myaproves.getNid();
		}
		RequestParams params = new RequestParams();
		params.addBodyParameter("comid", app.getComid());
		params.addBodyParameter("nid", mynid);
		params.addBodyParameter("synnum",(app.getComid()+"|"+app.getPassword()));
		// Built with a 10000 ms timeout, unlike getDate's default HttpUtils.
		HttpUtils httpUtils = new HttpUtils(10000);
		httpUtils.send(HttpRequest.HttpMethod.POST,
                "http://api.example/Service.asmx/GetSqspRname", params,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                    	String result = responseInfo.result;
                    	// Only replies that contain a JSON array are handled; any other reply
                    	// changes nothing and posts no message.
                    	if(result.indexOf("[")!=-1) {
                    		String json = result.substring(result.indexOf("["), result.lastIndexOf("]")+1);
                    		Gson gson = new Gson();
                            Type type = new TypeToken<ArrayList<Intro>>() {
                            }.getType();
                            ArrayList<Intro> list = gson.fromJson(json, type);
                            
                            // Clears and refills the list so a repeated fetch replaces the earlier
                            // opinions instead of adding to them.
                            myIntro.clear();
                            myIntro.addAll(list);
                            mHandler.sendEmptyMessage(CMODE_MESSAGE);
                    	}
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
						Toast.makeText(getApplicationContext(), "服务器繁忙，请稍后重试", Toast.LENGTH_SHORT)
								.show();
                    }
                });
	}

	public void updateMessage(final StringBuffer idbuffer) {
		HttpUtils utils = new HttpUtils(10000);
		// Caps response caching for this request at 5000 ms.
		utils.configCurrentHttpCacheExpiry(5000);
		RequestParams params = new RequestParams();
		params.addBodyParameter("uid", app.getUid());
		params.addBodyParameter("uname", app.getUname());
		params.addBodyParameter("title", title);
		params.addBodyParameter("intro", intro);
		params.addBodyParameter("s_classid", s_classid);
		params.addBodyParameter("kstime", kstime);
		params.addBodyParameter("jstime", jstime);
		params.addBodyParameter("tsnum", tsnum);
		// A new request is always sent with stateid "1" and an empty url.
		params.addBodyParameter("stateid", "1");
		params.addBodyParameter("comid", app.getComid());
		params.addBodyParameter("url", "");
		// rid carries the comma-joined uids and rname the comma-joined display names of the same
		// recipients.
		params.addBodyParameter("rid", idbuffer+"");
		params.addBodyParameter("rname", rname);
		// Here synnum is joined with a comma, not the vertical bar that the two fetch requests
		// use.
		params.addBodyParameter("synnum",(app.getComid()+","+app.getPassword()));
		utils.send(HttpRequest.HttpMethod.POST,
                "http://api.example/Service.asmx/InsertSqsp", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						ToastUtil.showText(VariousApplyActivity.this,
								"失败了！");
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						String result =  response.result;
						 // the flag is the text following the second '>' of the XML reply
						 String result1=result.substring(result.indexOf(">",result.indexOf(">")+1)+1);
						 String flag=result1.substring(0, result1.indexOf("<"));
						// "1" closes the form with a slide animation, "0" shows a failure toast,
						// and any other flag does nothing.
						if(flag.equals("1")){
							ToastUtil.showText(VariousApplyActivity.this,
									"提交成功！");
							finish();
							overridePendingTransition(R.anim.base_slide_left_in,
									R.anim.base_slide_right_out);
					   }else if(flag.equals("0")){
							ToastUtil.showText(VariousApplyActivity.this,
									"提交失败！");
					   }
					}
				});
	}
	public void startAprove(String idbuffer) {
		String zf=null;
		String rname=null;
		// zf is "1" when the forward toggle reads yes, and the recipient names are then taken from
		// aprove_jieshou; otherwise zf is "0" and no names are sent.
		if(aprove_qianshou.getText().toString().endsWith("是")){
			zf="1";
			rname=aprove_jieshou.getText().toString();
		}else{
			zf="0";
			rname="";
		}
		HttpUtils utils = new HttpUtils(10000);
		utils.configCurrentHttpCacheExpiry(5000);
		RequestParams params = new RequestParams();
		params.addBodyParameter("comid", app.getComid());
		// Relies on the myaproves extra, since its nid identifies the request being approved; a
		// null myaproves throws here.
		params.addBodyParameter("nid", myaproves.getNid());
		params.addBodyParameter("uid", app.getUid());
		params.addBodyParameter("uname", app.getUname());
		params.addBodyParameter("zf", zf);
		params.addBodyParameter("qsintro",aprove_opinion1.getText()+"");
		params.addBodyParameter("ruid",idbuffer);
		params.addBodyParameter("rname",rname);
		params.addBodyParameter("synnum",(app.getComid()+","+app.getPassword()));
		
		utils.send(HttpRequest.HttpMethod.POST,
                "http://api.example/Service.asmx/UpdateDMySqsp", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						ToastUtil.showText(VariousApplyActivity.this,
								"服务器繁忙，请稍后重试！");
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						String result =  response.result;
						 // Extracts the flag the same way as updateMessage: the text between the
						 // second '>' and the next '<'.
						 String result1=result.substring(result.indexOf(">",result.indexOf(">")+1)+1);
						 String flag=result1.substring(0, result1.indexOf("<"));
						if(flag.equals("1")){
							ToastUtil.showText(VariousApplyActivity.this,
									"审批成功！");
							// Result code 2 tells the calling screen that an approval was made
							// before this screen finishes.
							setResult(2);
							finish();
							overridePendingTransition(R.anim.base_slide_left_in,
									R.anim.base_slide_right_out);
					   }else if(flag.equals("0")){
							ToastUtil.showText(VariousApplyActivity.this,
									"审批失败！");
					   }
					}
				});
	}

	public void initData() {
		// Stores today's year, month and day; the fields seed the date picker, and month is
		// zero-based.
		Calendar d = Calendar.getInstance(Locale.CHINA);
		Date myDate = new Date();
		d.setTime(myDate);
		year = d.get(Calendar.YEAR);
		month = d.get(Calendar.MONTH);
		day = d.get(Calendar.DAY_OF_MONTH);
		String Tmonth;
		// Zero-pads to two digits, so a month field of 2 becomes "03" and a day of 5 becomes "05".
		if(month+1<10){
			Tmonth="0"+(month+1);
		}else{
			Tmonth=(month+1)+"";
		}
		String Tday;
		if(day<10){
			Tday="0"+day;
		}else{
			Tday=day+"";
		}
		// Both fields start at today, so the day count starts at 0 once a date is picked.
		setTime=Integer.toString(year)+"-"+Tmonth+"-"+Tday;
		aprove_timestart.setText(setTime);
		aprove_timeend.setText(setTime);
	}
	

	public void setTime() {

		// The dialog starts on the last accepted pick; its listener is null because the OK button
		// below reads the picker directly.
		final DatePickerDialog dlg = new DatePickerDialog(this, null, year,
				month, day);
		dlg.setCancelable(true);
		dlg.setCanceledOnTouchOutside(true);

		dlg.setButton(DialogInterface.BUTTON_POSITIVE, "确定",
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						DatePicker datePicker = dlg.getDatePicker();
						// The local year hides the field of the same name, so a pick updates only
						// the month and day fields.
						int year = datePicker.getYear();
						int monthOfYear = datePicker.getMonth();
						int dayOfMonth = datePicker.getDayOfMonth();
						Calendar c = null;
						c = Calendar.getInstance();
						  
				        int  yearnow = c.get(Calendar.YEAR);  
				        int  monthnow = c.get(Calendar.MONTH);  
				        int  daynow = c.get(Calendar.DAY_OF_MONTH); 
				        String Tmonth;
						if(monthOfYear+1<10){
							Tmonth="0"+(monthOfYear+1);
						}else{
							Tmonth=(monthOfYear+1)+"";
						}
						String Tday;
						if(dayOfMonth<10){
							Tday="0"+dayOfMonth;
						}else{
							Tday=dayOfMonth+"";
						}
						String Tmonth2;
						if(monthnow+1<10){
							Tmonth2="0"+(monthnow+1);
						}else{
							Tmonth2=(monthnow+1)+"";
						}
						String Tday2;
						if(daynow<10){
							Tday2="0"+daynow;
						}else{
							Tday2=daynow+"";
						}
						// Zero-padding makes the yyyyMMdd strings compare as integers in date
						// order; without it, day 9 would be "9", shortening the number and
						// breaking the order.
						int selectedDate = Integer.parseInt(year + Tmonth + Tday);
						int todayDate = Integer.parseInt(yearnow + Tmonth2+ Tday2);
						// Dates before today are rejected with a toast, and the fields stay
						// unchanged.
						if(selectedDate >= todayDate){
							month = monthOfYear;
							day = dayOfMonth;
							setTime =  Integer.toString(year)+"-"+Tmonth+"-"+Tday;
							String firsttime;
							String secondtime;
							// Forms the start and end pair as it would be after this pick, so the
							// order check below compares the new value with the other field.
							if(texttiem==1){
								
								firsttime = setTime;
								secondtime=aprove_timeend.getText()+"";
							}else{
								
								firsttime = aprove_timestart.getText()+"";
								secondtime=setTime;
							}
							// Until the end picker has been opened, a pick is written without
							// comparing it to the other field.
							if(texttiemtouch==-1){
								if(texttiem==1){
									aprove_timestart.setText(setTime);
								}else{
									aprove_timeend.setText(setTime);
								}
							}else{
								// Start must be strictly earlier than end, so choosing the same
								// day for both is rejected.
								if(Integer.parseInt(firsttime.replaceAll("-", ""))<Integer.parseInt(secondtime.replaceAll("-", ""))){
									if(texttiem==1){
										aprove_timestart.setText(setTime);
									}else{
										aprove_timeend.setText(setTime);
									}
								}else{
									Toast.makeText(VariousApplyActivity.this,
										"结束时间必须大于起始时间", Toast.LENGTH_LONG).show();
							   }
							}
						}else{
							Toast.makeText(VariousApplyActivity.this,
								"输入的时间不能小于当前时间", Toast.LENGTH_LONG).show();
					   }
						// Runs after every OK press, even a rejected one; the millisecond gap
						// divided by 86,400,000 gives whole days, so two fields two days apart
						// show 2 with the day suffix.
						long startSeconds = dateParseToSeconds(aprove_timestart.getText()+"");
						long endSeconds = dateParseToSeconds(aprove_timeend.getText()+"");
						aprove_alltime.setText(((endSeconds -startSeconds)/(24*60*60*1000))+"天");
					}
				});
		dlg.setButton(DialogInterface.BUTTON_NEGATIVE, "取消",
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
					}
				});
		dlg.show();
	}
	
	public Long dateParseToSeconds(String date) {
		// Parses at local midnight and returns milliseconds since the epoch, or null when the text
		// does not match yyyy-MM-dd.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		Long value = null;
		try {
			Date d = format.parse(date);
			value = d.getTime();
		} catch (ParseException e) {
			e.printStackTrace();
			value = null;
		}
		return value;
	}
	
	/**
	 * Caches the row's label and delete button so recycled rows skip the view lookups.
	 */
	public class NumberViewHolder {
		public TextView tvNumber;
		public RelativeLayout ib_delete;
	}

	class NumbersAdapter extends BaseAdapter {
		
		/**
		 * Writes the activity's listtype, so the adapter created last decides how getCount,
		 * getItem and onItemClick read their positions.
		 */
		public NumbersAdapter(int mylisttype){
			listtype=mylisttype;
		}

		@Override
		public int getCount() {
			// Type 1 counts departments; any other type counts the members of the department at
			// chooseitem.
			return listtype==1?myaprove.size():myaprove.get(chooseitem).getName().size();
		}

		@Override
		public Object getItem(int position) {
			return listtype==1?myaprove.get(position):myaprove.get(chooseitem).getName().get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final NumberViewHolder mHolder;
			// Inflates a row only when no recycled view is offered and reuses the tagged holder
			// otherwise.
			if (convertView == null) {
				mHolder = new NumberViewHolder();
				convertView = LayoutInflater.from(VariousApplyActivity.this).inflate(
						R.layout.item_spinner_numbers, null);
				mHolder.tvNumber = (TextView) convertView
						.findViewById(R.id.tv_number);
				mHolder.ib_delete = (RelativeLayout) convertView
						.findViewById(R.id.ib_delete);
				convertView.setTag(mHolder);
			} else {
				mHolder = (NumberViewHolder) convertView.getTag();
			}
			if(listtype==1){
				mHolder.tvNumber.setText(myaprove.get(position).getClassname());
			}else{
				// Shows the delete button on rows whose member position is already in spinnerlist.
				for(int i=0;i<spinnerlist.size();i++){
					if(spinnerlist.get(i)==position){
						mHolder.ib_delete.setVisibility(View.VISIBLE);
					}
				}
				mHolder.tvNumber.setText(myaprove.get(chooseitem).getName().get(position).getTruename());
				mHolder.ib_delete.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The delete button removes this position from spinnerlist, rebuilds the
						// comma-joined names from the remaining selections, writes them to the
						// forward field in mode 2 or to the recipient field otherwise, and closes
						// the popup.
						StringBuffer namebuffer = new StringBuffer();
						for(int i=0;i<spinnerlist.size();i++){
							if(spinnerlist.get(i)==position){
								spinnerlist.remove(i);
							}
						}
						if(spinnerlist.size()!=0){
							for(int i=0;i<spinnerlist.size();i++){
								namebuffer.append(myaprove.get(chooseitem).getName().get(spinnerlist.get(i)).getTruename()+",");
							}
							if(namebuffer.length()!=0){
								namebuffer.deleteCharAt(namebuffer.length() - 1);
								if(variousType==2){
									aprove_jieshou.setText(namebuffer+"");
								}else{
									aprove_peaple.setText(namebuffer+"");
								}
							}
						}else{
							if(variousType==2){
								aprove_jieshou.setText("");
							}else{
								aprove_peaple.setText("");
							}
						}
						popupWindow.dismiss();
					}
				});
			}
			
			return convertView;
		}
	}
	
	private void showSelectNumberDialog(int poptype) {
		// Types 1 and 3 list departments and types 2 and 4 list members; ontouch is the field that
		// anchors the popup and sets its width.
		if(poptype==1){
			adapter = new NumbersAdapter(1);
			ontouch=aprove_section;
		}else if(poptype==2) {
			adapter = new NumbersAdapter(2);
			ontouch=aprove_peaple;
		}else if(poptype==3) {
			adapter = new NumbersAdapter(1);
			ontouch=aprove_xiafa;
		}else{
			adapter = new NumbersAdapter(2);
			ontouch=aprove_jieshou;
		}
		ListView lv = new ListView(this);
		lv.setBackgroundResource(R.drawable.icon_spinner_listview_background);
		lv.setVerticalScrollBarEnabled(false);
		lv.setDividerHeight(0);
		lv.setDivider(null);
		lv.setOnItemClickListener(this);
		// An empty list is replaced by a 50-pixel "no data" label in place of the 200-pixel list.
		if(myaprove!=null){
			if(poptype==1||poptype==3){
				if (myaprove.size() == 0) {
					TextView tv = new TextView(this);
					tv.setBackgroundResource(R.drawable.icon_spinner_listview_background);
					tv.setGravity(Gravity.CENTER);
					tv.setText("暂无数据");
					lv.setVisibility(View.GONE);
					popupWindow = new PopupWindow(tv, ontouch.getWidth() - 4, 50);
				} else {
					lv.setAdapter(adapter);
					popupWindow = new PopupWindow(lv, ontouch.getWidth() - 4,
							200);
				}
			}else{
				// Reads the department at chooseitem, which the onClick callers have already
				// checked is set.
				if(myaprove.get(chooseitem).getName().size()==0) {
					TextView tv = new TextView(this);
					tv.setBackgroundResource(R.drawable.icon_spinner_listview_background);
					tv.setGravity(Gravity.CENTER);
					tv.setText("暂无数据");
					lv.setVisibility(View.GONE);
					popupWindow = new PopupWindow(tv, ontouch.getWidth() - 4, 50);
				} else {
					lv.setAdapter(adapter);
					popupWindow = new PopupWindow(lv, ontouch.getWidth() - 4,
							200);
				}
			}
		}
		// A background drawable together with outside-touchable lets a tap outside the popup
		// dismiss it.
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setFocusable(true);
		popupWindow.showAsDropDown(ontouch, 2, -5);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Mode 2 writes picks to the forward department and recipient fields; other modes write to
		// the applicant's fields.
		if(variousType==2){
			xiafa1=aprove_xiafa;
			xiafa2=aprove_jieshou;
		}else{
			xiafa1=aprove_section;
			xiafa2=aprove_peaple;
		}
		if (listtype==1) {
			// A department pick records its class id and index, empties the recipient text and
			// clears spinnerlist, because member positions refer to one department.
			s_classid=myaprove.get(position).getClassid();
			chooseitem=position;
			String classname = myaprove.get(position).getClassname();
			xiafa1.setText(classname);
			xiafa2.setText("");
			spinnerlist.clear();	
		} else if(listtype==2){
			// isNew becomes true only when the loop reaches the last element without a match; for
			// spinnerlist [1, 3], picking 3 matches at i=1 and breaks with a toast, while picking
			// 4 reaches i=1 unmatched and is added.
			if(spinnerlist.size()!=0){
				Boolean isNew=false;
				for(int i=0;i<spinnerlist.size();i++){
					if(spinnerlist.get(i)==position){
						Toast.makeText(this, "不可重复添加",Toast.LENGTH_SHORT).show(); 
						break;
					}else{
						if(i==(spinnerlist.size())-1&&spinnerlist.get(i)!=position){
							isNew=true;
						}
					}
				}
				if(isNew){
					spinnerlist.add(position);
					// Appends the member's name to any names already shown, separated by a comma.
					if(TextUtils.isEmpty(xiafa2.getText())){
						xiafa2.setText((myaprove.get(chooseitem).getName().get(position)).getTruename());
					}else{
						xiafa2.setText(xiafa2.getText()+","+(myaprove.get(chooseitem).getName().get(position)).getTruename());
					}
				}
			}else{
				spinnerlist.add(position);
				if(TextUtils.isEmpty(xiafa2.getText())){
					xiafa2.setText((myaprove.get(chooseitem).getName().get(position)).getTruename());
				}else{
					xiafa2.setText(xiafa2.getText()+","+(myaprove.get(chooseitem).getName().get(position)).getTruename());
				}
			}
		}
		popupWindow.dismiss();
	}

	  /**
	   * Receives the fetch results posted by the HTTP callbacks and updates the views.
	   */
	  private Handler mHandler = new Handler() {
		    @Override
		    public void handleMessage(Message msg) {
		      switch (msg.what) {
		      case CMODE_MESSAGE:
		  			if(variousType==1||variousType==2||variousType==3||variousType==4){
			      			int oldnum=-1;
			      			// Outside mode 2, each entry with a non-empty opinion becomes a
			      			// "name:opinion" line; oldnum only suppresses the newline before the
			      			// first line, so two opinions give "A:ok\nB:no".
			      			if(variousType!=2){
				  			if(myIntro!=null&&myIntro.size()>0){
				  				StringBuffer peopleintro = new StringBuffer();
					  					for(int i=0;i<myIntro.size();i++){
					  						if(!myIntro.get(i).getQs_intro().isEmpty()){
					  							if(oldnum!=-1){
					  								peopleintro.append("\n");
					  							}
					  							oldnum++;
					  							peopleintro.append(myIntro.get(i).getR_name()+":"+myIntro.get(i).getQs_intro());
					  						}
					  					}
					  					// When no entry has an opinion, the placeholder text for
					  					// no approvals is shown.
					  					if(peopleintro.toString().isEmpty()){
					  						aprove_opinion2.setText(peopleintro+"暂无审批");
					  					}else{
					  						aprove_opinion2.setText(peopleintro+"");
					  					}
					  				}
				      			}
				  			// Every entry's r_name is joined with commas into the recipient
				  			// display, whether or not that entry has an opinion.
				  			if(myIntro!=null&&myIntro.size()>0){
				  				StringBuffer jiepeople= new StringBuffer();
				  				for(int i=0;i<myIntro.size();i++){
				  					jiepeople.append(myIntro.get(i).getR_name()+",");
				  				}
				  				if(jiepeople.length()!=0){
				  					jiepeople.deleteCharAt(jiepeople.length() - 1);
				  					peapleframe2.setText(jiepeople+"");
				  				}
				  			}
		  			}break;
		      case CMODE_SUCESS:
				break;
		      case CMODE_NULL:
		    	  // Sent by getDate when the reply holds no JSON array.
		    	  Toast.makeText(VariousApplyActivity.this, "没有更多数据了", Toast.LENGTH_SHORT).show();
		    	break;
		      default:
		        break;
		      }
		    }
		  };
}

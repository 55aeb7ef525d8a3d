/*
 * Builds the account screen. onCreateView inflates the layout, and init binds the views, sizes and
 * loads the avatar, and fills the name, school and class text from the shared application object.
 * Every click goes through one onClick switch. Most clicks open another activity with a slide
 * transition. The RQcode view shows a dialog holding a QR bitmap built from the user id plus the
 * current date and hour. The tuichu button asks for confirmation before clearing the auto-login
 * flag and the application's cached lists, then opens the login screen.
 */
package com.Norvidor.Teach.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Norvidor.Teach.CreateQRImageTest;
import com.Norvidor.Teach.LeBaoBeiApp;
import com.Norvidor.Teach.R;
import com.Norvidor.Teach.activitys.ChangePwdActivity;
import com.Norvidor.Teach.activitys.FeedBackActivity;
import com.Norvidor.Teach.activitys.LoginActivity;
import com.Norvidor.Teach.activitys.MeInformation;
import com.Norvidor.Teach.activitys.MySettings;
import com.Norvidor.Teach.activitys.ShopActivity;
import com.Norvidor.Teach.customer.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Acts as its own click listener, so all eight views registered in init are handled by a single
 * switch on view id.
 */
public class MeFragment extends Fragment implements View.OnClickListener {
	private RelativeLayout sl;
	private TextView information;
	private TextView changePwd;
	private TextView settings;
	private TextView feedback;
	private  TextView jifenshangcheng;
	private Button tuichu;
	/**
	 * Root view from onCreateView; init finds every child through it, so init can only run after
	 * inflation.
	 */
	private View me;
	private LeBaoBeiApp app;
	/**
	 * Holds the confirmation dialog built by showDialog; stopActivity dismisses it, so
	 * stopActivity depends on showDialog having run first.
	 */
	private Dialog dialog;
	/**
	 * QR bitmap last made by showDialogCode; when creation yields null, no dialog is shown.
	 */
	private Bitmap bp;
	private TextView uName;
	private TextView xuexiao;
	private TextView mTvClass;
	private ImageView pro;
	private ImageView RQcode;
	private ImageLoader imageLoader;//图片加载
	private DisplayImageOptions options;//图片显示选项
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
      
		// Passing false leaves attaching the returned view to the container to the fragment
		// manager.
		me = inflater.inflate(R.layout.layout_me, container, false);
		init();
		return me;
	}
 
	private void init() {
		
		 // Must come first, because the displayImage call below needs imageLoader and options to
		 // be set.
		 initImageLoader();
		sl=(RelativeLayout) me.findViewById(R.id.sl);

		  // A null result, for example after an OutOfMemoryError, leaves the layout's own
		  // background in place.
		  Bitmap bm=readBitMap(getActivity(),R.drawable.wobg_027);

		if(bm!=null)
		{
			
			BitmapDrawable bd= new BitmapDrawable(getResources(), bm);
			sl.setBackgroundDrawable(bd);
		}
		information = (TextView) me.findViewById(R.id.gerenziliao);
		changePwd = (TextView) me.findViewById(R.id.xiugaimima);
		settings = (TextView) me.findViewById(R.id.xitongguanli);
		feedback = (TextView) me.findViewById(R.id.yijianfankui);
		jifenshangcheng=(TextView)me.findViewById(R.id.jifenshangcheng);
		tuichu = (Button) me.findViewById(R.id.tuichu);
		pro=(ImageView)me.findViewById(R.id.userheader);
		RQcode=(ImageView)me.findViewById(R.id.RQcode);
		uName = (TextView) me.findViewById(R.id.wo_username);
		xuexiao = (TextView) me.findViewById(R.id.xuexiao);
		mTvClass = (TextView)me.findViewById(R.id.tv_class);
		app = (LeBaoBeiApp) getActivity().getApplication();
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) pro.getLayoutParams();
		// Multiplying before dividing keeps integer precision; a width of 140 gives 140*8/7 = 160
		// pixels for each side.
		params.width=(app.gethWidth())*8/7;
		params.height=(app.gethWidth())*8/7;
		pro.setLayoutParams(params);//根据分辨率拉伸头像
		// Loads asynchronously; options show ic_default while loading and ic_empty when the URL is
		// empty or the load fails.
		imageLoader.displayImage(app.getImageUrl(), pro, options);//设置头像
		uName.setText(app.getUname());
		xuexiao.setText(app.getComName());
		mTvClass.setText(app.getClassname());

		settings.setOnClickListener(this);
		changePwd.setOnClickListener(this);
		information.setOnClickListener(this);
		tuichu.setOnClickListener(this);
		feedback.setOnClickListener(this);
		pro.setOnClickListener(this);
		jifenshangcheng.setOnClickListener(this);
		RQcode.setOnClickListener(this);

	}//初始化view

         public static Bitmap readBitMap(Context context, int resId){   
	       //以低内存配置读取资源位图，内存不足时返回null
	        	Bitmap bitmap = null;
	        	try {
	        		BitmapFactory.Options opt = new BitmapFactory.Options();  
	        		// RGB_565 stores no alpha channel, so any transparency in the resource is
	        		// lost.
	        		opt.inPreferredConfig = Bitmap.Config.RGB_565;  
	        		opt.inPurgeable = true;  
	        		opt.inInputShareable = true;  
	        		//获取资源图片  
	        		InputStream is = context.getResources().openRawResource(resId);  
	        		bitmap = BitmapFactory.decodeStream(is,null,opt); 


	        	}catch (OutOfMemoryError e){

	        		}
	        	    // Null when decodeStream could not decode the stream or the memory error was
	        	    // caught.
	        	    return bitmap;
	      
	      }
     
	  //初始化图片加载器 
     private void initImageLoader() {
 		 imageLoader = ImageLoader.getInstance();
 		// The library keeps its first configuration when init is called again, so later instances
 		// of this fragment reuse it.
 		imageLoader.init(ImageLoaderConfiguration.createDefault(getActivity()));
 		// One options object serves all three displayImage calls; memory and disk caching make the
 		// repeated avatar loads from onResume and the QR dialog cheap.
 		options = new DisplayImageOptions.Builder()
 				.showImageOnLoading(R.drawable.ic_default)             // resource or drawable
 	
 	.showImageForEmptyUri(R.drawable.ic_empty) // resource or drawable
 				.showImageOnFail(R.drawable.ic_empty)           // resource or drawable
 				.cacheInMemory(true)
 				.cacheOnDisk(true)
 				.considerExifParams(true)
 				.bitmapConfig(Bitmap.Config.RGB_565)
 				.build();
 	}
     @Override
    	public void onResume() {
    		super.onResume();
    		// Reloads from the current app.getImageUrl() each time the fragment returns to the
    		// foreground, so a changed URL appears without rebuilding the view.
    		imageLoader.displayImage(app.getImageUrl(), pro, options);
    	}
	@Override
	public void onClick(View v) {
        Intent intent;
		// Both userheader and gerenziliao open MeInformation with the same transition.
		switch (v.getId()) {
		case R.id.userheader:
			//到用户信息详情界面
			intent=new Intent(getActivity(), MeInformation.class);	
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_left_out);
			break;
		case R.id.RQcode:
			
			showDialogCode();
			
			break;
		case R.id.gerenziliao:
			//到用户信息详情界面
			intent=new Intent(getActivity(), MeInformation.class);
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_left_out);
			break;
		
		case R.id.jifenshangcheng:
		     //跳转到积分商城
			intent=new Intent(getActivity(),ShopActivity.class);
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_left_out);
			break;
		case R.id.xiugaimima:
			//修改密码
			intent=new Intent(getActivity(), ChangePwdActivity.class);
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_left_out);
			break;
		case R.id.yijianfankui:
			//到意见反馈
			intent=new Intent(getActivity(), FeedBackActivity.class);
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_left_out);
			break;
		case R.id.xitongguanli:
			//到系统设置界面
			intent=new Intent(getActivity(),MySettings.class);
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_left_out);
			// Only this case finishes the host activity after starting the next screen.
			getActivity().finish();
			break;
		case R.id.tuichu:
			//调用对话框 退出当前账号
			showDialog();

			break;
		default:
			break;
		}
	}
    //退出系统
	private void showDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("确认退出");
		builder.setMessage("确认退出登录状态，将返回登录界面，请确认!");
		// The order matters: unLogin clears the saved flag before stopActivity leaves for the
		// login screen.
		builder.setPositiveButton("退出", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				unLogin();
				stopActivity();//注销
			}
		});
		// The listener is empty because the dialog closes itself when a button is pressed.
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		dialog = builder.create();
		dialog.show();
	}

	private void showDialogCode() {

		Calendar time = Calendar.getInstance();
		int HH = time.get(Calendar.HOUR_OF_DAY);// 获取时间

		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
		// 获取当前时间
		Date curDate = new Date(System.currentTimeMillis());
		String dateString = formatter.format(curDate);// 格式化得到当前时间字符串
		String codeMessage;
       // Pads the hour to two digits. String concatenation runs left to right, so the 0 is
       // appended as text, not added. For uid 42, hour 9 gives "42|" + date + "09", and hour 15
       // gives "42|" + date + "15".
       if (HH < 10) {
			codeMessage = app.getUid() + "|" + dateString + 0 + HH;
		} else {
			codeMessage = app.getUid() + "|" + dateString + HH;
		}
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

		int screenWidth = dm.widthPixels;
		// The QR image is sized to the full screen width in pixels.
		bp = CreateQRImageTest.createQRImage(codeMessage, screenWidth);
		// 把返回的类型转换成bitmap位图

		if (bp != null) {
			final AlertDialog myDialog = new AlertDialog.Builder(
					getActivity()).create();
			// The dialog is shown before setContentView, so the qrcode layout replaces the content
			// AlertDialog installs while it is being shown.
			myDialog.show();
			Window window = myDialog.getWindow();
			window.setWindowAnimations(R.style.dialog_anim);
			window.setContentView(R.layout.qrcode);
			ImageView imagecode = (ImageView) myDialog.getWindow().findViewById(
					R.id.codeimage);
			LinearLayout presstouch = (LinearLayout) myDialog.getWindow()
					.findViewById(R.id.presstouch);
			
			CircleImageView contact_header = (CircleImageView) myDialog.getWindow()
					.findViewById(R.id.contact_header);
			
			TextView dUsername=(TextView) myDialog.getWindow().findViewById(R.id.username);
			TextView dClassname=(TextView) myDialog.getWindow().findViewById(R.id.classname);
			ImageView centerimage=(ImageView) myDialog.getWindow().findViewById(R.id.centerimage);
			  imageLoader.displayImage(app.getImageUrl(), contact_header, options);
			  RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) centerimage.getLayoutParams();
			 
			  // The centre image side is a tenth of the width less 50; on a 1080-pixel screen,
			  // (1080-50)/10 = 103.
			  linearParams.height=(screenWidth-50)/10;
			  linearParams.width=(screenWidth-50)/10;
			  centerimage.setLayoutParams(linearParams); 
			  imageLoader.displayImage(app.getImageUrl(), centerimage, options);
			   dUsername.setText(app.getUname());
			   dClassname.setText(app.getComName());

			imagecode.setImageBitmap(bp);

			// Tapping the presstouch area closes the dialog; the isShowing check skips dismissing
			// it a second time.
			presstouch.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(myDialog.isShowing())
						myDialog.dismiss();
				}
			});
		}
	}
	/**
	 * Writes autoLoginSuccess false to the "LoginActivity" preferences. commit writes
	 * synchronously, so the flag is saved before stopActivity starts the login screen.
	 */
	private void unLogin() {
		SharedPreferences preferences = getActivity().getSharedPreferences("LoginActivity",
				Context.MODE_APPEND);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("autoLoginSuccess", false);
		editor.commit();
	}
	 //注销到登陆界面
		private void stopActivity() {
			dialog.dismiss();
			app = (LeBaoBeiApp) getActivity().getApplication();
			// Drops the teacher, class, student and check lists cached on the application object.
			app.setTeachers(null);
			app.setClasses(null);
			app.setStudentList(null);
			app.setCheckClasses(null);
			app.setCheckClasses2(null);

			Intent intent = new Intent(getActivity(), LoginActivity.class);
			intent.setType("*/*");
			intent.setType("image/*");

			// Tells LoginActivity, through the isShow extra, to show itself.
			intent.putExtra("isShow", true);
			startActivity(intent);
			// Sends the "unlogin" action to any receivers registered for it.
			getActivity().sendBroadcast(new Intent("unlogin"));

		}
		 
		  @Override
		    public void onDestroy() {
		    	super.onDestroy();
		    }
		  @Override
		  public void onDetach() {
		        super.onDetach();
		        try {
		                // Uses reflection to set the support Fragment's private
		                // mChildFragmentManager to null after detaching. Both exceptions are
		                // caught, so detaching finishes even when the field is missing or cannot
		                // be accessed.
		                Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
		                childFragmentManager.setAccessible(true);
		                childFragmentManager.set(this, null);
		        } catch (NoSuchFieldException e) {
		        } catch (IllegalAccessException e) {
		        }
		}
}

/*
 * Builds the home screen: it decodes the avatar and background images at reduced colour depth,
 * binds the tile views, and shows the user name and avatar URL held by the application object. An
 * arc menu launches one feature screen per menu item with a custom transition. onCreateView must
 * run before onResume, which relies on the loader, options and app object it sets to send the
 * arcmenu broadcast and reload the avatar. The bitmap decoding and network check helpers are
 * static and need no instance.
 */
package com.Norvidor.Teach.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.Norvidor.Teach.ArcMenu;
import com.Norvidor.Teach.LeBaoBeiApp;
import com.Norvidor.Teach.R;
import com.Norvidor.Teach.activitys.AllergyActivity;
import com.Norvidor.Teach.activitys.AprovedActivity;
import com.Norvidor.Teach.activitys.CheckRollActivity1;
import com.Norvidor.Teach.activitys.ClassNewsActivity;
import com.Norvidor.Teach.activitys.ClassPhotos;
import com.Norvidor.Teach.activitys.ParkNewsActivity;
import com.Norvidor.Teach.activitys.PublishInfoActivity;
import com.Norvidor.Teach.activitys.RepiarActivity;
import com.Norvidor.Teach.activitys.TeachPlanActivity;
import com.Norvidor.Teach.activitys.ZhaoStudentActivity;
import com.Norvidor.Teach.customer.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.InputStream;
import java.lang.reflect.Field;

/**
 * 首页
 * 
 */
public class IndexFragment extends Fragment {

	private View v;
	private ImageView classNews; // 班级新闻
	private ImageView bbs; // 育儿经验
	private ImageView teachContent; // 教学内容
	private ImageView upPhoto; // 班级照片
	private ImageView checkRoll; // 考勤
	private ImageView repiar; // 报修
	private ImageView allergy; // 过敏反应
	private CircleImageView profileImage; // 头像
	private ImageView sendadministrivia; // 通知
	private ImageView aproved; //审批
	private ImageView reciurtstudent; //招生
	private ImageView imageView1; //背景图
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private LeBaoBeiApp app;
	private ArcMenu mArcMenuLeftTop;
	private TextView uname;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.layout_index, container, false);
		profileImage = (CircleImageView) v
				.findViewById(R.id.index_profile_image);
		mArcMenuLeftTop = (ArcMenu) v.findViewById(R.id.id_arcmenu1);
		imageView1=(ImageView) v.findViewById(R.id.imageView1);
		Bitmap bm = readBitMap(getActivity(),R.drawable.defaultprol);
		profileImage.setImageBitmap(bm);
		Bitmap bm2 = readBitMap(getActivity(),R.drawable.indexbg);
		imageView1.setImageBitmap(bm2);
		uname=(TextView) v.findViewById(R.id.uname);
		// UNSPECIFIED with size 0 lets the avatar measure at its own preferred size, so its
		// measured width and height are set before the first layout pass.
		int w = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		profileImage.measure(w, h);

		// init needs v, which is set above, and initImageLoader must run before the displayImage
		// call at the end of this method.
		init();
		initImageLoader();
		app = (LeBaoBeiApp) getActivity().getApplication();

		mArcMenuLeftTop
				.setOnMenuItemClickListener(new ArcMenu.OnMenuItemClickListener(){

					@Override
					public void onClick(View view, final int pos) {
						// The activity starts 300 ms after the click, unless the fragment has left
						// its activity by then. Positions 0 to 9 each open one screen, and any other
						// position does nothing.
						new Handler().postDelayed(new Runnable(){

							@Override
							public void run() {
								if (getActivity() == null) {
									return;
								}
								switch (pos) {
								case 0:
									// Fragment.startActivity launches through the host activity,
									// so the application context here only names the target
									// component and no new-task flag is needed.
									startActivity(new Intent(getActivity()
											.getApplicationContext(),
											ClassNewsActivity.class));
									PageEffect();
									break;
								case 1:
									startActivity(new Intent(getActivity()
											.getApplicationContext(),
											ParkNewsActivity.class));
									PageEffect();
									break;
								case 2:
									startActivity(new Intent(getActivity()
											.getApplicationContext(),
											TeachPlanActivity.class));
									PageEffect();
									break;
								case 3:
									startActivity(new Intent(getActivity()
											.getApplicationContext(),
											CheckRollActivity1.class));
									PageEffect();
									break;
								case 4:
									startActivity(new Intent(getActivity()
											.getApplicationContext(),
											ClassPhotos.class));
									PageEffect();
									break;
								case 5:
									startActivity(new Intent(getActivity()
											.getApplicationContext(),
											RepiarActivity.class));
									PageEffect();
									break;
								case 6:
									startActivity(new Intent(getActivity()
											.getApplicationContext(),
											AllergyActivity.class));
									PageEffect();
									break;
									
								case 7: 
									startActivity(new Intent(getActivity()
											.getApplicationContext(),
											PublishInfoActivity.class));
									PageEffect();
									break;
								case 8: 
									startActivity(new Intent(getActivity()
											.getApplicationContext(),
											AprovedActivity.class));
									PageEffect();
									break;
								case 9: 
									startActivity(new Intent(getActivity()
											.getApplicationContext(),
											ZhaoStudentActivity.class));
									PageEffect();
									break;
								}
							}}, 300);
					}});
		
		// The name and avatar URL are read from the application object each time the view is
		// built.
		uname.setText(app.getUname());
		imageLoader.displayImage(app.getImageUrl(), profileImage,options);
		return v;
	}
	
	public static Bitmap readBitMap(Context context, int resId){  
	    BitmapFactory.Options opt = new BitmapFactory.Options();  
	    // RGB_565 stores two bytes per pixel instead of four, so a 1080 by 1920 image needs about
	    // 4.1 MB rather than 8.3 MB; it has no alpha channel, so transparency is lost.
	    opt.inPreferredConfig = Bitmap.Config.RGB_565;   
	    // These flags let older platforms drop the pixel memory and decode again from the shared
	    // input when needed; newer platforms ignore them.
	    opt.inPurgeable = true;  
	    opt.inInputShareable = true;  
	    //获取资源图片  
	    InputStream is = context.getResources().openRawResource(resId);  
	    return BitmapFactory.decodeStream(is,null,opt);  
	}  

	private void initImageLoader() {
		// The shared loader must already have been configured through its init method before
		// displayImage is called.
		imageLoader = ImageLoader.getInstance();
		// A placeholder shows while loading, and an empty-state image covers both a null or empty
		// URL and failures. Results are cached in memory and on disk, and EXIF orientation is
		// applied.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ic_default)
				.showImageForEmptyUri(R.drawable.ic_empty)
				.showImageOnFail(R.drawable.ic_empty).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	@SuppressWarnings("deprecation")
	private void init() {
		// Any exception while finding or styling a tile is caught and ignored, so the tiles after
		// the failing line keep their layout backgrounds.
		try {
		classNews = (ImageView) v.findViewById(R.id.classnews);
		bbs = (ImageView) v.findViewById(R.id.classbbs);
		teachContent = (ImageView) v.findViewById(R.id.teachcontent);
		checkRoll = (ImageView) v.findViewById(R.id.checkroll);
		upPhoto = (ImageView) v.findViewById(R.id.upphoto);
		repiar = (ImageView) v.findViewById(R.id.repiar);
		allergy = (ImageView) v.findViewById(R.id.allergy);
		reciurtstudent = (ImageView) v.findViewById(R.id.reciurtstudent);
		sendadministrivia = (ImageView)v.findViewById(R.id.sendadministrivia);
		aproved = (ImageView) v.findViewById(R.id.aproved);
		
		classNews.setBackgroundResource(R.drawable.classnewsbg);
		bbs.setBackgroundResource(R.drawable.classbbsbg);
		teachContent.setBackgroundResource(R.drawable.teachcontentbg);
		checkRoll.setBackgroundResource(R.drawable.checkrollbg);
		upPhoto.setBackgroundResource(R.drawable.classphotobg);
		repiar.setBackgroundResource(R.drawable.repiarbg);
		allergy.setBackgroundResource(R.drawable.allergybg);
		sendadministrivia.setBackgroundResource(R.drawable.administriviabg);
		aproved.setBackgroundResource(R.drawable.aprovedbg);
		reciurtstudent.setBackgroundResource(R.drawable.reciurtstudentbg);
		} catch (Exception e) {
		}
	}

	@Override
	public void onResume() {
		// Each resume broadcasts an intent with action arcmenu to any receivers registered for it,
		// then reloads the avatar so that a changed URL in the app object shows.
		Intent mIntent= new Intent("arcmenu");
		getActivity().sendBroadcast(mIntent);
		
		imageLoader.displayImage(app.getImageUrl(), profileImage,options);
		super.onResume();
	}
	

	@Override
	public void onDetach() {
		super.onDetach();
		try {
			// Clears Fragment's private child manager after detach, so a later attach creates a
			// new one instead of reusing the one bound to the old host. If the field is absent,
			// the exceptions are swallowed and nothing changes.
			Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
			childFragmentManager.setAccessible(true);
			childFragmentManager.set(this, null);
		} catch (NoSuchFieldException e) {
		} catch (IllegalAccessException e) {
		}
	}

	
	public void PageEffect() {
		// Must run right after startActivity, so that the base_slide_right_in and
		// base_slide_left_out animations replace the default transition.
		getActivity().overridePendingTransition(R.anim.base_slide_right_in,
				R.anim.base_slide_left_out);
	}
	
	public static boolean isNetworkAvailable(Context context) {
		// Returns true as soon as any reported network is in the CONNECTED state, and false when
		// the service or the list is null or no entry passes that test.
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm != null) {
			NetworkInfo[] info = cm.getAllNetworkInfo();
			if (info != null) {
				for (int i = 0; i < info.length; i++) {
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		}
		return false;
	}
}

/*
 * Shows the signed-in user's avatar, name, school and class, plus a QR code built from the app's
 * user id and the current date and hour. onCreate must take the application object and build the
 * image-loading options before setDete runs. setDete loads images with those options into views
 * that initView looked up, and the QR text reads the user id from the application. Because the
 * code text includes the hour, the image reflects the hour the screen was opened.
 */
package com.Norvidor.Teach.activitys;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Norvidor.Teach.BaseActivity;
import com.Norvidor.Teach.CreateQRImageTest;
import com.Norvidor.Teach.LeBaoBeiApp;
import com.Norvidor.Teach.R;
import com.Norvidor.Teach.customer.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class RQcodeActivity extends BaseActivity implements View.OnClickListener {

	private ImageLoader imageLoader;
	private CircleImageView contact_header;
	private ImageView rqcode;
	private TextView myUsername;
	private TextView myClassname;
	private ImageView centerimage;
	private Bitmap bp;
	private String username;
	private String schooname;
	private String classname;
	private String userphoto;
	private LeBaoBeiApp app;
	private DisplayImageOptions options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rqcode);
		 app = (LeBaoBeiApp) getApplication();
		initImageLoader();
		initView();
		setDete();
	}

	/**
	 * Both avatar views use these options: a placeholder while loading, an empty image for a
	 * missing or failing URI, caching in memory and on disk, and RGB_565 decoding, which takes two
	 * bytes per pixel instead of four.
	 */
	private void initImageLoader() {
		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
				// 设置图片在下载期间显示的图片
				.showImageOnLoading(R.drawable.ic_default)
				// 设置图片Uri为空或是错误的时候显示的图片
				.showImageForEmptyUri(R.drawable.ic_empty)
				// 设置图片加载/解码过程中错误时候显示的图片
				.showImageOnFail(R.drawable.ic_empty)
				// 设置下载的图片是否缓存在内存中
				.cacheInMemory(true)
				// 设置下载的图片是否缓存在SD卡中
				.cacheOnDisk(true)
				.considerExifParams(true)
				// 设置图片的解码类型
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();// 构建完成

	}

	@Override
	public void initView() {
		// All four values come from the launching intent, and setDete relies on them and on the
		// views found here.
		username = getIntent().getStringExtra("username");
		schooname = getIntent().getStringExtra("schooname");
		classname = getIntent().getStringExtra("classname");
		userphoto = getIntent().getStringExtra("userphoto");
		contact_header = (CircleImageView) findViewById(R.id.contact_header);
		myUsername = (TextView) findViewById(R.id.username);
		myClassname = (TextView) findViewById(R.id.classname);
		rqcode = (ImageView) findViewById(R.id.rqcode);
		centerimage = (ImageView) findViewById(R.id.centerimage);
	}

	public void setDete() {
		imageLoader.displayImage(userphoto, contact_header, options);
		myUsername.setText(username);
		myClassname.setText(schooname + " " + classname);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// For example, a 1080-pixel-wide screen gives (1080 - 50) / 10 = 103 pixels for both sides
		// of the small center image, because integer division drops the remainder.
		int screenWidth = (dm.widthPixels - 50) / 10;
		// The cast requires that the center image sits in a RelativeLayout; any other parent would
		// throw ClassCastException here.
		RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) centerimage.getLayoutParams();
		linearParams.height = screenWidth; // 控件的高设为屏幕宽度减50后的十分之一
		linearParams.width = screenWidth; // 控件的宽与高相同
		centerimage.setLayoutParams(linearParams);
		imageLoader.displayImage(userphoto, centerimage, options);
		showDialogCode();
	}

	private void showDialogCode() {		
		int HH = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
		Date curDate = new Date(System.currentTimeMillis());

		String str = formatter.format(curDate);
		String codeMessage;
		// Hours below 10 get a leading zero so the hour part always has two digits. At 9 o'clock
		// the text ends in the eight-digit date followed by "09", and at 14 o'clock by "14".
		if (HH < 10) {
			 codeMessage = app.getUid() + "|" + str + "0" + HH;
		}else {
			codeMessage = app.getUid() + "|" + str + HH;
		}
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The full screen width in pixels is passed as the size of the QR image.
		int screenWidth = dm.widthPixels;
		//创建二维码
		bp = CreateQRImageTest.createQRImage(codeMessage, screenWidth);
		// When generation returns null, the view keeps whatever image the layout gave it.
		if (bp != null) {
			rqcode.setImageBitmap(bp);
		}
	}
	@Override
	public void onClick(android.view.View v) {

		// Only the view with id back reacts: it finishes the screen with the same slide-out
		// animation used by the publish menu.
		switch (v.getId()) {
		case R.id.back:
			finish();
			overridePendingTransition(R.anim.base_slide_left_in,R.anim.base_slide_right_out);
			break;

		default:
			break;
		}
	}

}

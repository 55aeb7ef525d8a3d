/*
 * Shows a teacher's home screen: a header with the user's name and avatar, and a grid of feature
 * tiles that each open an activity. The grid is filled only by the Handler, which always adds nine
 * fixed labels and then two more cells chosen by the enrollment flag. That flag is cached in the
 * static LeBaoBeiApp.zhaostudent, so only the first view creation with an empty cache calls
 * checkenroll; later ones post the cached result straight to the Handler. Labels in the handler,
 * drawables in images and cases in onItemClick all rely on the same positional order.
 */
package com.Norvidor.Teach.fragments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.Norvidor.Teach.LeBaoBeiApp;
import com.Norvidor.Teach.R;
import com.Norvidor.Teach.activitys.AprovedActivity;
import com.Norvidor.Teach.activitys.CheckRollActivity1;
import com.Norvidor.Teach.activitys.ClassNewsActivity;
import com.Norvidor.Teach.activitys.ClassPhotos;
import com.Norvidor.Teach.activitys.SettingHomeworkActivity;
import com.Norvidor.Teach.activitys.ParkNewsActivity;
import com.Norvidor.Teach.activitys.PublishInfoActivity;
import com.Norvidor.Teach.activitys.RepiarActivity;
import com.Norvidor.Teach.activitys.TeachPlanActivity;
import com.Norvidor.Teach.activitys.ZhaoStudentActivity;
import com.Norvidor.Teach.customer.CircleImageView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class Indext2Fragment extends Fragment implements AdapterView.OnItemClickListener{

	
	/**
	 * Created once with the fragment; it reads photos at draw time, so handleMessage only has to
	 * refill photos and attach it.
	 */
	private MyAdapter adapter=new MyAdapter();
	private GridView photoslist;
	private  LeBaoBeiApp app;
	/**
	 * Message codes for the Handler: SendSuccess adds the enrollment tile, SendFail adds a blank
	 * cell in its place.
	 */
	private static  final int SendSuccess=1;
	private static  final int SendFail=0;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	private CircleImageView syimage;
	private TextView top_name;
	private View contactslayout;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Must be inflated before initview, which looks up every child view in this layout.
		contactslayout=inflater.inflate(R.layout.kengdieshouye, container,false);
		app=(LeBaoBeiApp) getActivity().getApplication();
		initview();
		initImageLoader();
		//如果是空字符
		if(LeBaoBeiApp.zhaostudent.isEmpty()){
			checkenroll();
		}else{
			if(LeBaoBeiApp.zhaostudent.equals("1")){
				handler.sendEmptyMessage(SendSuccess);
			}else if(LeBaoBeiApp.zhaostudent.equals("0")){
				handler.sendEmptyMessage(SendFail);
			}
			
		}
		
		top_name.setText(app.getUname());
		imageLoader.displayImage(app.getImageUrl(), syimage, options);
		return contactslayout;
	}
	/**
	 * Only builds display options; ImageLoader.displayImage needs the singleton configured with
	 * init beforehand. RGB_565 uses two bytes per pixel instead of four, and loading, empty-URI
	 * and failure states each get a placeholder drawable.
	 */
	private void initImageLoader() {
		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_default)
				.showImageForEmptyUri(R.drawable.ic_empty).showImageOnFail(R.drawable.ic_empty).cacheInMemory(true).cacheOnDisk(true)
				.considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
	}
	/**
	 * Tile labels in display order; an empty string marks a blank cell and gets the nome drawable.
	 */
	private List<String> photos = new ArrayList<>();
	public void initview(){
		photoslist=(GridView) contactslayout.findViewById(R.id.classphoto_listview);
		syimage = (CircleImageView) contactslayout.findViewById(R.id.syimage);
		top_name = (TextView) contactslayout.findViewById(R.id.top_name);
		photoslist.setOnItemClickListener(this);
	}
	/**
	 * Bound to the thread that constructs the fragment, so network callbacks and onCreateView both
	 * reach the grid through it. Each message rebuilds photos from scratch, which keeps a repeated
	 * message from duplicating tiles.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			photos.clear();
			photos.add("信息发布");
			photos.add("布置作业");
			photos.add("申请审批");
			photos.add("设备报修");
			photos.add("学生考勤");
			photos.add("校园新闻");
			photos.add("班级新闻");
			photos.add("教学内容");
			photos.add("班级照片");
			switch (msg.what) {
			case SendSuccess:
				// Both branches add two entries, so the grid always has 11 cells and stays
				// rectangular.
				photos.add("园所招生");
				photos.add("");
				break;
			case SendFail:
				photos.add("");
				photos.add("");
				break;
			}
			
			photoslist.setAdapter(adapter);
		};
	};
	//获取招生的接口
	private void checkenroll() {
		// The reply is XML wrapping a single flag value, not JSON.
		String url = "http://api.kindergarten.example/LBBService.asmx/CheckEnroll";
		RequestParams params = new RequestParams();
		params.addBodyParameter("comid", app.getComid());
		// The synnum value joins comid and password with a bar.
		params.addBodyParameter("synnum", app.getComid() +"|"+app.getPassword());

		HttpUtils utils = new HttpUtils();
		utils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Log.i("TAG", "招生接口拉取失败");
				// A failed request is treated like flag "0" and is not cached, so the next
				// onCreateView asks the server again.
				handler.sendEmptyMessage(SendFail);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// the flag is the text after the second '>' of the XML reply
				String json = responseInfo.result;
				// Example: for a reply of an XML declaration followed by an element whose text is
				// 1, the first '>' closes the declaration, the second closes the opening tag, and
				// the text up to the next '<' is "1".
				int firstindex = json.indexOf(">");
				int lastindex = json.indexOf(">", firstindex + 1);
				json = json.substring(lastindex + 1);
				String flag = json.substring(0, json.indexOf("<"));
				// Cached before checking, so even an unexpected value stops later requests and
				// then leaves the grid empty.
				LeBaoBeiApp.zhaostudent=flag;
				if (flag.equals("1")) {
					handler.sendEmptyMessage(SendSuccess);
				}else if (flag.equals("0")) {
					handler.sendEmptyMessage(SendFail);
				}

			}
		});
	}
	/**
	 * Indexed by grid position, so entry i must be the icon for the label added i-th in
	 * handleMessage; the last entry is never reached because the grid holds 11 cells.
	 */
	private int [] images={R.drawable.newattribate,R.drawable.newhomework,R.drawable.newaprove,R.drawable.newrepiar,R.drawable.newcheck,R.drawable.newclassnews,R.drawable.newparknews,R.drawable.newteachplan,R.drawable.newclassphoto,R.drawable.newreciurtstudent,R.drawable.nome,R.drawable.nome};
	private class MyAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return photos.size();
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
		public View getView(int position, View view, ViewGroup parent) {
			ViewHolder holder;
			if (view==null) {
				holder=new ViewHolder();
				view=View.inflate(getActivity(), R.layout.sygridviewitem, null);
				holder.tvname=(TextView) view.findViewById(R.id.tvname);
				holder.titleimage=(ImageView) view.findViewById(R.id.titleimage);
				view.setTag(holder);
				
			}else {
				holder=(ViewHolder) view.getTag();	
			}
			holder.tvname.setText(photos.get(position));
			if (photos.get(position).isEmpty()) {
				holder.titleimage.setImageResource(R.drawable.nome);
			}else {
				holder.titleimage.setImageResource(images[position]);
			}
			return view;
		}
		class ViewHolder{
			TextView tvname;
			ImageView titleimage;
		}
	}
	
	
	/**
	 * Call right after startActivity so the slide animation replaces the default transition.
	 */
	public void PageEffect(){
		this.getActivity()
		.overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_left_out);	
	}
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		// Cases follow the order labels are added in handleMessage; position 10, the trailing
		// blank cell, has no case and does nothing.
		switch (position) {
		case 0:
			startActivity( new Intent(getActivity().getApplicationContext(),PublishInfoActivity.class));
			PageEffect();
			break;
		case 1:
			startActivity( new Intent(getActivity().getApplicationContext(),SettingHomeworkActivity.class));
			PageEffect();
			break;
		case 2:
			startActivity( new Intent(getActivity().getApplicationContext(),AprovedActivity.class));
			PageEffect();
			break;
		case 3:
			startActivity( new Intent(getActivity().getApplicationContext(),RepiarActivity.class));
			PageEffect();
			break;
		case 4:
			startActivity( new Intent(getActivity().getApplicationContext(),CheckRollActivity1.class));
			PageEffect();
			break;
		case 5:
			startActivity( new Intent(getActivity().getApplicationContext(),ParkNewsActivity.class));
			PageEffect();
			break;
		case 6:
			startActivity( new Intent(getActivity().getApplicationContext(),ClassNewsActivity.class));
			PageEffect();
			break;
		case 7:
			startActivity( new Intent(getActivity().getApplicationContext(),TeachPlanActivity.class));
			PageEffect();
			break;
		case 8:
			startActivity( new Intent(getActivity().getApplicationContext(),ClassPhotos.class));
			PageEffect();
			break;
		case 9:
			startActivity( new Intent(getActivity().getApplicationContext(),ZhaoStudentActivity.class));
			PageEffect();
			break;
		}
	}
}

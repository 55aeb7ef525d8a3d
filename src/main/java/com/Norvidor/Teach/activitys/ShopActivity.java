/*
 * Lists the goods that can be bought with love-bean points and opens the exchange screen for a
 * tapped item. onCreate builds the image options and the list, then getGoods posts the company id
 * and a "comid|password" value to the goods endpoint. Its success callback refills the goods list,
 * which both GoodsAdapter and onItemClick read. A tap sends the chosen item's id, name, point
 * price, money price and image URL to JiFenChangeActivity as string extras.
 */
package com.Norvidor.Teach.activitys;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.Norvidor.Teach.BaseActivity;
import com.Norvidor.Teach.LeBaoBeiApp;
import com.Norvidor.Teach.MyConstant;
import com.Norvidor.Teach.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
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

/**
 * 积分商城：可用爱心豆兑换的商品，点击进入兑换
 */
public class ShopActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	/**
	 * Application object that supplies the company id and password for each request.
	 */
	private LeBaoBeiApp app;
	/**
	 * The one backing list shared by the adapter and the click handler; it is cleared and refilled
	 * only in the request callback.
	 */
	private List<Goods> goods = new ArrayList<Goods>();
	private GoodsAdapter adapter = new GoodsAdapter();
	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop);
		app = (LeBaoBeiApp) getApplication();
		initView();
		titleView.setText("积分商城");
		doneBt.setVisibility(View.GONE);
		imageLoader = ImageLoader.getInstance();
		// While loading, rows show the default image, and empty or failed URLs show the empty
		// image; RGB_565 uses two bytes per pixel instead of four for ARGB_8888.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_default)
				.showImageForEmptyUri(R.drawable.ic_empty).showImageOnFail(R.drawable.ic_empty).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
		ListView listView = (ListView) findViewById(R.id.shop_list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		getGoods();
	}

	private void getGoods() {
		RequestParams params = new RequestParams();
		params.addBodyParameter("comid", app.getComid());
		params.addBodyParameter("synnum", app.getComid() + "|" + app.getPassword());
		showProgressDialog(R.string.loading);
		// The 10000 passed here is a timeout in milliseconds for this request.
		HttpUtils httpUtils = new HttpUtils(10000);
		httpUtils.send(HttpRequest.HttpMethod.POST, MyConstant.GetGoods, params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				dismissProgressDialog();
				String result = responseInfo.result;
				// Clearing first means a response without an array leaves the list empty and
				// raises the no-goods toast, so no stale items remain.
				goods.clear();
				// The body may wrap the JSON array in other text, so only the span from the first
				// "[" to the last "]" is parsed; for example "<s>[{...}]</s>" yields "[{...}]". A
				// body with no "[" gives no goods.
				if (result.indexOf("[") != -1) {
					String json = result.substring(result.indexOf("["), result.lastIndexOf("]") + 1);
					List<Goods> list = new Gson().fromJson(json, new TypeToken<ArrayList<Goods>>() {
					}.getType());
					goods.addAll(list);
				}
				if (goods.size() == 0) {
					Toast.makeText(ShopActivity.this, "暂无商品", Toast.LENGTH_SHORT).show();
				}
				// This runs even when the list is empty, so the screen drops any rows it showed
				// before.
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				dismissProgressDialog();
				Toast.makeText(getApplicationContext(), "服务器繁忙，请稍后重试", Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes the same list the adapter displays, so it matches the tapped row.
		Goods g = goods.get(position);
		Intent intent = new Intent(this, JiFenChangeActivity.class);
		intent.putExtra("n_id", g.n_id);
		intent.putExtra("s_Name", g.s_Name);
		intent.putExtra("n_Integral", g.n_Integral);
		intent.putExtra("n_Money", g.n_Money);
		intent.putExtra("s_imageurl", g.s_imageurl);
		startActivity(intent);
	}

	class GoodsAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return goods.size();
		}

		@Override
		public Object getItem(int position) {
			return goods.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is reused as it is; every field is set again below, so content from
			// another item does not remain.
			if (convertView == null) {
				convertView = View.inflate(ShopActivity.this, R.layout.item_shop, null);
			}
			Goods g = goods.get(position);
			imageLoader.displayImage(g.s_imageurl, (ImageView) convertView.findViewById(R.id.shop_image), options);
			((TextView) convertView.findViewById(R.id.shop_name)).setText(g.s_Name);
			((TextView) convertView.findViewById(R.id.shop_intro)).setText(g.s_Intro);
			((TextView) convertView.findViewById(R.id.shop_integral)).setText(g.n_Integral + " 爱心豆");
			return convertView;
		}
	}

	// 商品
	static class Goods {
		/**
		 * Gson fills these by matching field names to JSON keys, so renaming a field stops that
		 * key from being read; all are strings, including the id and the prices.
		 */
		String n_id;
		String s_Name;
		String n_Integral;
		String n_Money;
		String s_imageurl;
		String s_Intro;
	}
}

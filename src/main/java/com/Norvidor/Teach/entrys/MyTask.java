/*
 * Checks in the background whether a URL answers with HTTP 200, then hands an ImageView and one of
 * two stored URLs back to a listener on the UI thread. Every constructor stores the same four
 * values and keeps its first argument only as an OnGetUrlResultListener. The URL tested is
 * whichever one the caller passes to execute, not necessarily either stored field.
 */
package com.Norvidor.Teach.entrys;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.Norvidor.Teach.OnGetUrlResultListener;
import com.Norvidor.Teach.adapter.GridImageAdapter;
import com.Norvidor.Teach.fragments.ChildHappyFragment;
import com.Norvidor.Teach.fragments.ContactsFragment;
import com.Norvidor.Teach.fragments.DynamicFragment;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class MyTask extends AsyncTask<String, Object, Boolean> {
	private OnGetUrlResultListener mListener;
	private ImageView imageView;
	private String slimageurl;
	private String imageurl;

	public MyTask(Context context, ImageView imageView, String imageurl, String slimageurl) {
		// The cast throws ClassCastException at construction if the object does not implement
		// OnGetUrlResultListener; the other constructors apply the same cast to their own argument
		// types.
		mListener = (OnGetUrlResultListener) context;
		this.imageView = imageView;
		this.imageurl = imageurl;
		this.slimageurl = slimageurl;
	}

	public MyTask(ContactsFragment context, ImageView imageView, String imageurl,
				  String slimageurl) {
		mListener = (OnGetUrlResultListener) context;
		this.imageView = imageView;
		this.imageurl = imageurl;
		this.slimageurl = slimageurl;
	}

	public MyTask(GridImageAdapter context, ImageView imageView, String imageurl,
				  String slimageurl) {
		mListener = (OnGetUrlResultListener) context;
		this.imageView = imageView;
		this.imageurl = imageurl;
		this.slimageurl = slimageurl;
	}

	public MyTask(DynamicFragment context, ImageView imageView, String imageurl,
				  String slimageurl) {
		mListener = (OnGetUrlResultListener) context;
		this.imageView = imageView;
		this.imageurl = imageurl;
		this.slimageurl = slimageurl;
	}
	public MyTask(ChildHappyFragment context, ImageView imageView, String imageurl,
				  String slimageurl) {
		mListener = (OnGetUrlResultListener) context;
		this.imageView = imageView;
		this.imageurl = imageurl;
		this.slimageurl = slimageurl;
	}

	// Reports whether the given URL answers with HTTP 200
	@Override
	protected Boolean doInBackground(String... params) {
		boolean reachable=false;
		try {
			// Only params[0] is used. Any MalformedURLException or IOException is printed and
			// leaves the result false.
			URL url = new URL(params[0]);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			int code = conn.getResponseCode();
			if (code!=200) {
				reachable=false;
			}else {
				reachable=true;
			}

		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return reachable;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		// doInBackground always returns a boxed boolean, so unboxing here never meets null. On a
		// 200 response the listener gets slimageurl; on any other code or failure it gets
		// imageurl, along with the same flag.
		if (result) {
			mListener.onGetListener(result, imageView, slimageurl);
		}else {
			mListener.onGetListener(result, imageView, imageurl);
		}
	}


}

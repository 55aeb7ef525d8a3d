/*
 * Shows an approval menu of five text entries and opens one shared screen, WorkAproveActivity, for
 * all of them. onCreate inflates the layout, finds the five views and registers this activity as
 * their click listener. onClick builds the Intent once and adds an integer "type" extra, from 0 to
 * 4, that tells the target screen which entry was tapped.
 */
package com.Norvidor.Teach.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.Norvidor.Teach.BaseActivity;
import com.Norvidor.Teach.R;

//审批Activity
public class AprovedActivity extends BaseActivity implements View.OnClickListener
{
	private TextView workaprove;
	private TextView myaprove;//我的审批
	private TextView changeaprove;
	private TextView passaprove;
	private TextView aprovehandle;//审批处理
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_aproved);
		workaprove=(TextView)findViewById(R.id.workaprove);
		myaprove=(TextView)findViewById(R.id.myaprove);
		changeaprove=(TextView)findViewById(R.id.changeaprove);
		passaprove=(TextView)findViewById(R.id.passaprove);
		aprovehandle=(TextView)findViewById(R.id.aprovehandle);
		workaprove.setOnClickListener(this);
		myaprove.setOnClickListener(this);
		changeaprove.setOnClickListener(this);
		passaprove.setOnClickListener(this);
		aprovehandle.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		Intent i=new Intent(this,WorkAproveActivity.class);
		switch (v.getId()) {
		//由于同用一个Activity所以跳转时通过键值对判断跳转类型
		case R.id.workaprove:
			i.putExtra("type", 0);
			startActivity(i);
			break;
		case R.id.myaprove:
			i.putExtra("type", 1);
			startActivity(i);
			break;
		case R.id.changeaprove:
			i.putExtra("type", 2);
			startActivity(i);
			break;
		case R.id.passaprove:
			i.putExtra("type", 3);
			startActivity(i);
			break;
		case R.id.aprovehandle:
			i.putExtra("type", 4);
			startActivity(i);
			break;
		// Clicks from any other view launch nothing, because startActivity is only called inside a
		// matched case.
		default:
			break;
		}
	}
}

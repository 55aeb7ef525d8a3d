/*
 * Shows the static love-bean rules page: it loads the rules layout, sets the title and hides the
 * base screen's done button.
 */
package com.Norvidor.Teach.activitys;

import android.os.Bundle;
import android.view.View;

import com.Norvidor.Teach.BaseActivity;
import com.Norvidor.Teach.R;

/**
 * 爱心豆规则
 */
public class RuleActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_rule);
		initView();
		titleView.setText("爱心豆规则");
		doneBt.setVisibility(View.GONE);
	}
}

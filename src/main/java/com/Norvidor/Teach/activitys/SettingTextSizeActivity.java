/*
 * Lets the user pick a small, normal or large chat text size, stored as 12, 16 or 20 under
 * textsize in the chatSetting preferences. On start, the saved value checks the matching radio
 * button, and each change is written at once. On leaving, a label for the chosen size is put on
 * the launching intent and returned as an OK result.
 */
package com.Norvidor.Teach.activitys;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;

import com.Norvidor.Teach.R;

public class SettingTextSizeActivity extends Activity {
	private RadioGroup group;
	private RadioButton textSizeBig;
	private RadioButton textSizeNormal;
	private RadioButton TextSizeSmale;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_me_setings_textsize);
		group = (RadioGroup) findViewById(R.id.setting_group);
		textSizeBig = (RadioButton) findViewById(R.id.textsizeBig);
		textSizeNormal = (RadioButton) findViewById(R.id.textsizenormal);
		TextSizeSmale = (RadioButton) findViewById(R.id.textsizelittle);
		SharedPreferences sp = getSharedPreferences("chatSetting",
				Context.MODE_PRIVATE);
		// The default of 16 checks Normal when nothing is saved. Any value other than 12, 16 or 20
		// leaves no button checked.
		int textSize = sp.getInt("textsize", 16);
		switch (textSize) {
		case 12:
			TextSizeSmale.setChecked(true);
			break;
		case 16:
			textSizeNormal.setChecked(true);
			break;
		case 20:
			textSizeBig.setChecked(true);
			break;

		default:
			break;
		}
		// The listener is set after the saved choice is restored, so the initial setChecked call
		// does not write it again.
		group.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.textsizelittle:
					writePreaference(12);
					break;
				case R.id.textsizenormal:
					writePreaference(16);
					break;
				case R.id.textsizeBig:
					writePreaference(20);
					break;

				default:
					break;
				}
			}
		});

	}

	private void writePreaference(int textsize) {
		SharedPreferences preference = getSharedPreferences("chatSetting",
				Context.MODE_APPEND);
		SharedPreferences.Editor editor = preference.edit();
		editor.putInt("textsize", textsize);
		// commit writes synchronously, so the value is stored before the screen returns.
		editor.commit();
	}

	public void back(View v) {
		stopActivity();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key also ends through stopActivity, so the caller gets the size label.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			stopActivity();
		}
		return super.onKeyDown(keyCode, event);
	}

	private void stopActivity() {
		Intent intent = getIntent();
		if (textSizeBig.isChecked()) {
			// 大, 中 and 小 mean large, medium and small. If no button is checked, no size extra is
			// added.
			getIntent().putExtra("size", "大");
		} else if (textSizeNormal.isChecked()) {
			getIntent().putExtra("size", "中");
		} else if (TextSizeSmale.isChecked()) {
			getIntent().putExtra("size", "小");
		}
		setResult(RESULT_OK, intent);
		finish();
		overridePendingTransition(R.anim.base_slide_left_in,
				R.anim.base_slide_right_out);
	}
}

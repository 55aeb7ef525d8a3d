/*
 * Hosts two tabs, chat and contacts, that swap a screen into the fragmentContent container. Both
 * tab labels and onCreateView call setTabSelection, which records the index, restyles both labels
 * and commits a replace transaction with a newly made fragment. The selected index lives in
 * tabSelected and goes into saved state, and onResume resets the selection to chat each time.
 */
package com.Norvidor.Teach.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.Norvidor.Teach.R;

public class ChatContactFragment extends Fragment {
	private SharedPreferences preferences;
	private TextView chat;
	private TextView contact;
	private Context mContext;
	private int oldSelect, tabSelected;
	private FragmentManager manager;
	private ContactsFragment contactFragment;
	private ChatFragment chatFragment;
	
	public ChatContactFragment(){}
	
	/**
	 * The context set here is lost when the system recreates the fragment through the empty
	 * constructor, which is why onCreateView falls back to the activity.
	 */
	public ChatContactFragment(Context context) {
		mContext = context;
		
	}

	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.chatcontact, container, false);
		// Uses the activity's fragment manager rather than a child manager, so the tab fragments
		// belong to the activity.
		manager = getActivity().getSupportFragmentManager();
		chat = (TextView) view.findViewById(R.id.chat);
		contact = (TextView) view.findViewById(R.id.contact1);
		if (mContext == null) {
			mContext = getActivity();
		}
		chat.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// oldSelect keeps the tab that was shown before this click.
				oldSelect = tabSelected;
				setTabSelection(0);
			}
		});
		contact.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				oldSelect = tabSelected;
				setTabSelection(1);
			}
		});
		setTabSelection(0);
		
		
		return view;

	}
	
	

	/**
	 * 将未选中tab对应的Fragment置为隐藏状态。
	 * 
	 * @param transation
	 *            用于对Fragment执行操作的事务
	 */
	private void hideFragments(FragmentTransaction transation) {
		if (chatFragment != null && tabSelected != 0) {
			transation.hide(chatFragment);
		}

		if (contactFragment != null && tabSelected != 1) {
			transation.hide(contactFragment);
		}

	}

	/**
	 * 根据传入的index参数来设置选中的tab页。
	 * 
	 * @param index
	 *            每个tab页对应的下标。0聊天，1联系人。
	 */
	private void setTabSelection(int index) {
		// tabSelected must be set before hideFragments runs, because that method hides whichever
		// fragment does not match it.
		tabSelected = index;
		FragmentTransaction transaction = manager.beginTransaction();
		hideFragments(transaction);
		switch (index) {
		case 0:
			// 当点击了聊天tab时，改变控件的图片和文字颜色
			chat.setBackgroundResource(R.drawable.chatwhite);
			chat.setTextColor(getActivity().getResources().getColor(R.color.newblue));
			contact.setBackgroundResource(R.drawable.contactblue);
			contact.setTextColor(getActivity().getResources().getColor(R.color.white));
			// Each switch builds a new fragment and replace removes the one already in the
			// container, so a tab's earlier state is not kept.
			chatFragment = new ChatFragment();
			transaction.replace(R.id.fragmentContent, chatFragment);
			transaction.show(chatFragment);
			break;
		case 1:
			// 当点击了联系人tab时，改变控件的图片和文字颜色
			
			chat.setBackgroundResource(R.drawable.chatblue);
			chat.setTextColor(getActivity().getResources().getColor(R.color.white));
			contact.setBackgroundResource(R.drawable.contactwhite);
			contact.setTextColor(getActivity().getResources().getColor(R.color.newblue));
			contactFragment = new ContactsFragment(mContext);
			transaction.replace(R.id.fragmentContent, contactFragment);
			transaction.show(contactFragment);
			break;
		default:
			break;
		}
		// Allowing state loss lets the commit go through even after the activity has saved its
		// state, at the cost of this change not being restored.
		transaction.commitAllowingStateLoss();
	}

	private void writePreference() {
		// Writes to the activity's private preferences under the same key used for saved state;
		// commit saves synchronously before returning.
		preferences = getActivity().getPreferences(getActivity().MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();

		editor.putInt("chatTabSelected", tabSelected);
		editor.commit();

	}
	
	@Override
	public void onResume() {
		// Runs on every resume, so returning here always lands on the chat tab with a rebuilt chat
		// fragment; on first display this is a second transaction after the one in onCreateView.
		setTabSelection(0);
		super.onResume();
	}


	@Override
	public void onPause() {
		super.onPause();
	}



	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putInt("chatTabSelected", tabSelected);
		super.onSaveInstanceState(outState);

	}
}

/*
 * Hosts a received-box fragment and a sent-box fragment in a ViewPager under two tab labels.
 * Tapping a label and swiping both go through setTabSelection, which swaps the labels' backgrounds
 * and text colours and moves the pager, so the labels and the page stay in step. initfragment must
 * fill the fragment list before onCreate builds the adapter.
 */
package com.Norvidor.Teach.activitys;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.Norvidor.Teach.R;
import com.Norvidor.Teach.adapter.MAdapter;
import com.Norvidor.Teach.fragments.ReceiveBoxFragment;
import com.Norvidor.Teach.fragments.SendBoxFragment;

import java.util.ArrayList;
import java.util.List;

public class NoticeActivityNew2 extends FragmentActivity implements ViewPager.OnPageChangeListener{
    private ViewPager vp;
    private TextView chat,contact;
    private List<Fragment> list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_index_noticebox);
        vp=(ViewPager) findViewById(R.id.vp);
        chat=(TextView) findViewById(R.id.chat);
        contact=(TextView) findViewById(R.id.contact1);
        initfragment();
        MAdapter adapter=new MAdapter(getSupportFragmentManager(),list);
        vp.setAdapter(adapter);
        vp.setOnPageChangeListener(this);
        chat.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setTabSelection(0);
            }
        });
        contact.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setTabSelection(1);
            }
        });

    }

    @SuppressWarnings("deprecation")
    private void setTabSelection(int index) {
        switch (index) {
            case 0:
                // 清空上一次选择
                chat.setBackgroundResource(R.drawable.chatwhite);
                chat.setTextColor(getResources().getColor(R.color.newblue));
                contact.setBackgroundResource(R.drawable.contactblue);
                contact.setTextColor(getResources().getColor(R.color.white));
                vp.setCurrentItem(0);
                break;
            case 1:
                chat.setBackgroundResource(R.drawable.chatblue);
                chat.setTextColor(getResources().getColor(R.color.white));
                contact.setBackgroundResource(R.drawable.contactwhite);
                contact.setTextColor(getResources().getColor(R.color.newblue));
                vp.setCurrentItem(1);
                break;
            default:
                break;
        }
    }


    /**
     * Closes the screen; calling overridePendingTransition after finish sets the slide exit
     * animation.
     */
    public void back(View v) {
        finish();
        overridePendingTransition(R.anim.base_slide_left_in,
                R.anim.base_slide_right_out);
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageSelected(int position) {
        switch (position) {
            case 0:
                setTabSelection(0);
                break;
            case 1:
                setTabSelection(1);
                break;
            default:
                break;
        }
    }
    /**
     * List order fixes the page indices: 0 is ReceiveBoxFragment and 1 is SendBoxFragment,
     * matching setTabSelection.
     */
    public  void initfragment() {
        list = new ArrayList<Fragment>();
        list.add(new ReceiveBoxFragment());
        list.add(new SendBoxFragment());
    }
}

/*
 * Shows every photo album from AlbumHelper in a grid and opens ImageGridActivity for the album the
 * user taps. It forwards the extras where, title and photoAlubmId. The value of where picks the
 * request code: 4 for "uploadphoto" and 2 for "publishspeech". When the grid screen returns the
 * matching result code, this screen passes the same result and data to its own caller and closes.
 */
package com.Norvidor.Teach.uploadpic;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.Norvidor.Teach.BaseActivity;
import com.Norvidor.Teach.R;

import java.io.Serializable;
import java.util.List;

/**
 * 这个界面展示的是 所有相册的列表
 */
public class BucketPicActivity extends BaseActivity
{
    ImageBucketAdapter adapter;
    
    AlbumHelper helper;
    
    GridView gridView;
    
    List<ImageBucket> dataList;
    
    public static final String EXTRA_IMAGE_LIST = "imagelist";
    
    private String where;
    
    private String title;
    
    private String photoAlubmId;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_bucket);
        // init must run before initData reads the album list from the helper.
        helper = AlbumHelper.getHelper();
        helper.init(getApplicationContext());
        
        where = getIntent().getStringExtra("where");
        title = getIntent().getStringExtra("title");
        photoAlubmId = getIntent().getStringExtra("photoAlubmId");
        // initData must come before initView, because the adapter is built from dataList.
        initData();
        initView();
        // doneBt and titleView are used only after initView has run.
        doneBt.setVisibility(View.GONE);
        titleView.setText("相册");
    }
    
    // 加载相册列表
    private void initData()
    {
        dataList = helper.getImagesBucketList(false);
    }
    
    @Override
    protected void initView()
    {
        gridView = (GridView) findViewById(R.id.gridview);
        adapter = new ImageBucketAdapter(BucketPicActivity.this, dataList);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            
            @Override
            public void onItemClick(AdapterView<?> parent,
                    View view,
                    int position,
                    long id)
            {
                Intent i = new Intent(BucketPicActivity.this, ImageGridActivity.class);
                // The album's image list travels as a Serializable, which works because ImageItem
                // implements Serializable.
                i.putExtra(EXTRA_IMAGE_LIST,
                        (Serializable) dataList.get(position).imageList);
                i.putExtra("where", where);
                i.putExtra("title", title);
                i.putExtra("photoAlubmId", photoAlubmId);
                // A where value that matches neither branch opens nothing.
                if(where.equals("uploadphoto")){
                    startActivityForResult(i, 4);
                }
                if(where.equals("publishspeech"))
                {
                    startActivityForResult(i, 2);
                }
                
            }
        });
        super.initView();
    }
    
    /*
     * 从图片列表返回后，把结果传回上一个界面
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Each request code is paired with exactly one result code: 2 with 3, and 4 with 5. Any
        // other combination, including a cancel, leaves this screen open.
        if (requestCode == 2 && resultCode == 3)
        {
            this.setResult(resultCode, data);
            finish();
        }
        if (requestCode == 4 && resultCode == 5)
        {
            this.setResult(resultCode, data);
            finish();
        }
        
    }
}

/*
 * Shows the current user's class photo albums in a grid. It first fills the grid from the local
 * xUtils database and then from a web service, writing each fresh first page back to the database.
 * startAccessInternet builds a POST for one of three modes (first load, pull-down refresh,
 * load-more), parses the JSON array in the reply into the shared photos list, and then posts
 * LOADDOWN so the handler switches between the grid and the empty-state image. MyAdapter draws
 * photos and shows per-album delete marks when delete mode is toggled by a long press or the popup
 * menu; a successful delete triggers a fresh first load. db must be set before initView runs,
 * because initView queries it for cached albums.
 */
package com.Norvidor.Teach.activitys;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.Norvidor.Teach.LeBaoBeiApp;
import com.Norvidor.Teach.PullToRefreshView;
import com.Norvidor.Teach.PullToRefreshView.OnFooterRefreshListener;
import com.Norvidor.Teach.PullToRefreshView.OnHeaderRefreshListener;
import com.Norvidor.Teach.R;
import com.Norvidor.Teach.entrys.Photo;
import com.Norvidor.Teach.entrys.PhotoDetail;
import com.Norvidor.Teach.utils.ToastUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 班级相册界面
 *
 */
public class ClassPhotos extends Activity implements OnItemClickListener,
        OnScrollListener, OnItemLongClickListener,
        OnHeaderRefreshListener, OnFooterRefreshListener {
    /**
     * Created in initView when cached rows exist, otherwise at the end of the first
     * startAccessInternet call; the handler, popup and refresh callbacks all dereference it.
     */
    private MyAdapter adapter;
    private DisplayImageOptions options;
    private ImageLoader imageLoader;
    /**
     * Albums shown in the grid, read by MyAdapter by position; network callbacks clear, refill or
     * extend this same list object, so the adapter keeps seeing it without being given a new list.
     */
    private List<Photo> photos;

    private ProgressBar bar, pbar;
    /** 布局管理器 **/
    private RelativeLayout photolayout;
    /** 自动加载更多内容的持有者 **/
    private TextView footerTextView;
    private Button popButton;
    /**
     * Set by onScroll when the last visible cell is the last item, and read by
     * onScrollStateChanged to decide whether to load more.
     */
    private boolean isBottom;
    private ImageView tx;
    /**
     * Activity-side copy of the delete-mark toggle; every change is pushed into MyAdapter's own
     * flag through setIsShowDelete, and it is reset to false after every load.
     */
    private boolean isShowDelete;
    private DbUtils db;
    private View popView;
    private PopupWindow popupWindow;
    private TextView createAlbum;
    private TextView deleteAlbum;
    /** 应用程序全局对象 **/
    private LeBaoBeiApp app;
    /**
     * Last page requested: reset to 1 for first load and refresh, incremented before a load-more
     * request, and decremented again if that request fails, so a retry asks for the same page.
     */
    private int page = 1;
    private TextView ptv;
    /** 加载符号：初次加载 **/
    private static final int FIRST_LOAD = 0;
    /** 加载符号：上拉加载更多 **/
    private static final int LOADMORE = 2;
    /** 加载符号：下拉加载 **/
    private static final int LOADDOWN = 1;
    protected static final int DELETESUCCESS = 5;
    // 刷新布局
    private PullToRefreshView mPullToRefreshView;
    private static final int REFRESH = 0x001;
    /** 进度提示布局 **/
    private LinearLayout pblayout;
    /** 图片GridView **/
    private GridView photoslist;
    private LinearLayout pl;
    /**
     * Receives messages posted from the HTTP callbacks and does all the view switching in one
     * place.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DELETESUCCESS:
                    // Reloading from page 1 after a delete drops the removed album from the list
                    // and rewrites the cached rows for this uid.
                    startAccessInternet(FIRST_LOAD);
                    Toast.makeText(getApplicationContext(), "删除相册成功",
                            Toast.LENGTH_SHORT).show();
                    break;
                case LOADDOWN:
                    // With albums present the grid is shown; with none, the grid and progress bar
                    // are hidden and the empty-state image is decoded through readBitMap.
                    if (photos.size() > 0) {
                        pl.setVisibility(View.GONE);
                        photoslist.setVisibility(View.VISIBLE);
                    } else {
                        pl.setVisibility(View.VISIBLE);
                        photoslist.setVisibility(View.GONE);
                        bar.setVisibility(View.GONE);
                        tx.setVisibility(View.VISIBLE);
                        Bitmap bm = readBitMap(ClassPhotos.this,
                                R.drawable.nomessage);
                        tx.setImageBitmap(bm);
                    }
                    // Delete mode is cleared after every load, so delete marks never survive a
                    // refresh.
                    isShowDelete = false;
                    adapter.setIsShowDelete(isShowDelete);
                    adapter.notifyDataSetChanged();
                    break;
            }
        }
    };

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.topmenubt:
                if (!(popupWindow.isShowing())) {
                    // The popup is anchored below the menu button with fixed pixel offsets of -185
                    // and 35; a second tap on the button closes it.
                    popupWindow.showAsDropDown(popButton, -185, 35);
                } else {
                    popupWindow.dismiss();
                }
                break;

            default:
                break;
        }
    }

    /**
     * Builds a hidden loading text view; later code only changes its visibility
     * (onScrollStateChanged) and its text (a failed load-more).
     */
    private void setfooterView() {
        footerTextView = new TextView(this);
        footerTextView.setText("加载中。。。");
        footerTextView.setVisibility(View.GONE);
        footerTextView.setPadding(10, 10, 10, 10);
        footerTextView.setTextSize(16);
        footerTextView.setLayoutParams(new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        footerTextView.setVisibility(View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_dynamic_classphoto);
        this.app = (LeBaoBeiApp) getApplication();
        // Reuses the application-wide DbUtils when one exists and otherwise has the application
        // create one.
        if (app.db == null) {
            this.db = app.createDbUtil();
        } else {
            this.db = app.db;
        }
        // 创建表
        try {
            // Both tables must exist before initView, which queries the Photo table for cached
            // albums.
            db.createTableIfNotExist(Photo.class);
            db.createTableIfNotExist(PhotoDetail.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
        // initView needs db to be set first; the scroll listener is registered after setfooterView
        // because onScrollStateChanged touches footerTextView.
        initView();
        initPopView();
        setfooterView();
        photoslist.setOnScrollListener(this);
        // photos is non-empty only when the cache had rows for this uid; initView has already
        // started one first load either way.
        if (photos.size() == 0) {
            startAccessInternet(FIRST_LOAD);
        }
    }

    @Override
    protected void onResume() {
        // Runs on every return to the screen, for example after viewing an album, so the list is
        // rebuilt from page 1; on a cold start this adds to the loads started in initView and
        // onCreate.
        startAccessInternet(FIRST_LOAD);
        super.onResume();
    }

    /**
     * Decodes a raw drawable with RGB_565 (2 bytes per pixel instead of 4 for ARGB_8888) and
     * purgeable, shareable input flags; used for the empty-state image.
     */
    public static Bitmap readBitMap(Context context, int resId) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        opt.inPurgeable = true;
        opt.inInputShareable = true;
        // 获取资源图片
        InputStream is = context.getResources().openRawResource(resId);
        return BitmapFactory.decodeStream(is, null, opt);
    }

    private void initPopView() {
        popView = View.inflate(getApplication(), R.layout.popphoto, null);
        // Created not focusable; the menu button or the popup's own items close it.
        popupWindow = new PopupWindow(popView,
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, false);
        createAlbum = (TextView) popView.findViewById(R.id.create_album);
        deleteAlbum = (TextView) popView.findViewById(R.id.delete_album);
        createAlbum.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                ToastUtil.showText(getApplicationContext(), "创建");
                // 跳转到创建相册页面
                startActivityForResult(new Intent(getApplicationContext(),
                        CreateAlbumActivity.class), 1);
                popupWindow.dismiss();
            }
        });
        deleteAlbum.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // 判断右上角那个图标是否要显示出来
                if (isShowDelete) {
                    isShowDelete = false;
                } else {
                    isShowDelete = true;
                }
                adapter.setIsShowDelete(isShowDelete);
                popupWindow.dismiss();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            // 创建成功
            if (resultCode == Activity.RESULT_OK) {
                // A refresh picks up the new album only when the current list is non-empty and the
                // server's first album id differs from the current first one (see the LOADDOWN
                // branch of the reply handler).
                startAccessInternet(LOADDOWN);
            }
        }
    }

    private void initView() {
        imageLoader = ImageLoader.getInstance();
        // Shows ic_default while loading and ic_empty for an empty URI or a failed load; images
        // are cached in memory and on disk and decoded as RGB_565.
        options = new DisplayImageOptions.Builder().showImageOnLoading(
                R.drawable.ic_default).showImageForEmptyUri(R.drawable.ic_empty)
                .showImageOnFail(R.drawable.ic_empty).cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565).build();
        pl = (LinearLayout) findViewById(R.id.classphoto_pl);
        bar = (ProgressBar) findViewById(R.id.classphoto_pb);// 进度条
        tx = (ImageView) findViewById(R.id.classphoto_tx);// 没有数据显示
        photoslist = (GridView) findViewById(R.id.classphoto_listview);
        // 关联刷新布局
        mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
        photolayout = (RelativeLayout) findViewById(R.id.photolayout);
        photolayout.setBackgroundResource(R.drawable.topbj);
        popButton = (Button) findViewById(R.id.topmenubt);
        CreateProgressLayout();
        try {
            // Cached albums saved by earlier loads, filtered by the uid that each reply stamps on
            // its rows.
            photos = db.findAll(Selector.from(Photo.class).where("uid", "=",
                    app.getUid()));
        } catch (DbException e1) {
            e1.printStackTrace();
        }
        // An empty cache gets a fresh list; otherwise the grid shows the cached albums at once
        // while the network load runs.
        if (photos.size() == 0) {
            photos = new ArrayList<Photo>();
        } else {
            pl.setVisibility(View.GONE);
            if (adapter == null) {
                adapter = new MyAdapter();
            }
            photoslist.setAdapter(adapter);
        }
        photoslist.setOnItemClickListener(this);
        photoslist.setOnItemLongClickListener(this);
        mPullToRefreshView.setOnHeaderRefreshListener(this);
        mPullToRefreshView.setOnFooterRefreshListener(this);
        // 因为FIRST_LOAD都是初次加载，就是重新获取数据
        startAccessInternet(FIRST_LOAD);
    }

    /**
     * 访问网络获取图片路径和图片总数量和相册信息
     */
    private void startAccessInternet(final int mode) {
        RequestParams params = new RequestParams();
        // Popedom values "1" or "2" send type 1; any other value sends type 2.
        if (app.getPopedom().equals("1") || app.getPopedom().equals("2")) {
            params.addBodyParameter("type", "1");
        } else {
            params.addBodyParameter("type", "2");
        }
        params.addBodyParameter("uid", app.getUid());
        params.addBodyParameter("comid", app.getComid());
        // 每页加载10条数据
        params.addBodyParameter("num", "10");
        // Page examples: a first load or refresh sends page 1; two load-mores after that send
        // pages 2 and 3.
        if (mode == FIRST_LOAD || mode == LOADDOWN) {
            // 重新从第一页开始
            page = 1;
            params.addBodyParameter("page", "1");
        }
        if (mode == LOADMORE) {
            page++;
            params.addBodyParameter("page", page + "");
        }
        // synnum is the comid and the password joined by "|".
        params.addBodyParameter("synnum", app.getComid() + "|"
                + app.getPassword());
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpMethod.POST,
                "http://app2015.service.example/LBBService.asmx/GetPhotoAlbumByClass1124", params,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(
                            ResponseInfo<String> responseInfo) {
                        String result = responseInfo.result;
                        // The reply is treated as text that wraps a JSON array. The code keeps
                        // everything from the first "[" to the last "]" and strips backslashes, so
                        // a body holding [{\"id\":\"7\"}] becomes [{"id":"7"}]. A reply with no
                        // "[" or containing "[]" goes to the empty branch below.
                        if (result.indexOf("[") != -1 && !result.contains("[]")) {
                            result = result.substring(result.indexOf("["),
                                    result.lastIndexOf("]") + 1)
                                    .replace("\\", "");
                            // Arrays of 9 characters or fewer are parsed no further: the list, the
                            // cache and the page are left as they are, and only the LOADDOWN
                            // message follows.
                            if (result.length() > 9) {
                                Gson gson = new Gson();
                                Type type = new TypeToken<ArrayList<Photo>>() {
                                }.getType();
                                ArrayList<Photo> list = gson.fromJson(
                                        result, type);
                                // Stamping the uid lets initView later select only this user's
                                // cached rows.
                                for (Photo photo : list) {
                                    photo.setUid(app.getUid());
                                }
                                // A first load replaces the whole list and rewrites the cache: it
                                // deletes this uid's rows, then saves the new list.
                                if (mode == FIRST_LOAD) {
                                    photos.clear();
                                    photos.addAll(list);
                                    try {
                                        db.delete(
                                                Photo.class,
                                                WhereBuilder.b("uid",
                                                        "=",
                                                        app.getUid()));
                                        db.saveAll(photos);
                                    } catch (DbException e) {
                                        e.printStackTrace();
                                    }
                                }
                                // A refresh replaces the list only when both lists are non-empty
                                // and the first ids differ. For example, current first id "12" and
                                // server first id "15" cause a replacement, while equal ids keep
                                // the current list, including pages added by load-more.
                                if (mode == LOADDOWN && list.size() > 0
                                        && photos.size() > 0
                                        && !list.get(0).getId()
                                        .equals(photos.get(0).getId())) {
                                    photos.clear();
                                    photos.addAll(list);
                                    try {
                                        db.delete(
                                                Photo.class,
                                                WhereBuilder.b("uid",
                                                        "=",
                                                        app.getUid()));
                                        db.saveAll(photos);
                                    } catch (DbException e) {
                                        e.printStackTrace();
                                    }
                                }
                                // Load-more appends to the end of the list; appended pages are not
                                // written to the cache.
                                if (mode == LOADMORE) {
                                    if (list != null && list.size() != 0) {
                                        photos.addAll(list);
                                    } else {
                                        Toast.makeText(ClassPhotos.this,
                                                "没有更多了", Toast.LENGTH_SHORT)
                                                .show();
                                    }
                                }
                            }
                        } else {
                            // On a first load, an empty or array-less reply empties both the list
                            // and this uid's cached rows.
                            if (mode == FIRST_LOAD) {
                                photos.clear();
                                try {
                                    db.delete(
                                            Photo.class,
                                            WhereBuilder.b("uid", "=",
                                                    app.getUid()));
                                    db.saveAll(photos);
                                } catch (DbException e) {
                                    e.printStackTrace();
                                }
                            }
                            if (mode == LOADMORE) {
                                Toast.makeText(ClassPhotos.this, "没有更多了",
                                        Toast.LENGTH_SHORT).show();
                            }
                        }
                        // Every successful reply ends with LOADDOWN, so the handler redraws, fixes
                        // visibility and clears delete mode.
                        handler.sendEmptyMessage(LOADDOWN);
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        // Only a failed load-more undoes the page increment and shows a network
                        // message in the footer; other modes leave the list unchanged.
                        if (mode == LOADMORE) {
                            page--;
                            footerTextView.setText("无法加载，请检查网络");
                        }
                        handler.sendEmptyMessage(LOADDOWN);
                    }
                });
        // The request is asynchronous, so the adapter is attached here before the reply can change
        // photos.
        if (adapter == null) {
            adapter = new MyAdapter();
            photoslist.setAdapter(adapter);
        }
    }

    public void back(View v) {
        stopActivity();
    }

    /**
     * Finishes with a slide-in-left, slide-out-right animation pair.
     */
    private void stopActivity() {
        finish();
        overridePendingTransition(R.anim.base_slide_left_in,
                R.anim.base_slide_right_out);
    }

    /** 给进度布局的属性赋值 **/
    private void CreateProgressLayout() {
        // Builds a horizontal row with a progress bar and a creating-album label, held in
        // pblayout, pbar and ptv.
        this.pblayout = new LinearLayout(this);
        ViewGroup.LayoutParams params = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        this.pblayout.setLayoutParams(params);
        pblayout.setOrientation(LinearLayout.HORIZONTAL);

        // 将进度条和文字显示框添加到布局中
        pbar = new ProgressBar(this);
        pblayout.addView(pbar);
        ptv = new TextView(this);
        LinearLayout.LayoutParams paramstv = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        ptv.setLayoutParams(paramstv);
        ptv.setText("相册创建中");
        pblayout.addView(ptv);
    }

    // 重写方法，捕获键盘监听事件
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The Back key opens TableActivity instead of finishing; returning true consumes the
        // event, so the default back handling does not run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent();
            intent.setClass(ClassPhotos.this, TableActivity.class);
            startActivity(intent);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // The position guard keeps the list lookups in range; the album id, title, addman and
        // sumcount are passed to the detail screen.
        if (position <= photos.size() - 1) {
            Intent intent = new Intent(getApplicationContext(),
                    ClassPhotoListActivity.class);
            intent.putExtra("photoid", photos.get(position).getId());
            intent.putExtra("photoname", photos.get(position).getTitle());
            intent.putExtra("photoleader", photos.get(position).getAddman());
            intent.putExtra("photosize", photos.get(position).getSumcount());
            startActivity(intent);
            overridePendingTransition(R.anim.base_slide_right_in,
                    R.anim.base_slide_left_out);
        }
    }

    /**
     * 删除相册
     *
     */
    private void deletePhotoAlbum(String id) {
        // Sends the album id with comid and synnum. Any successful HTTP response posts
        // DELETESUCCESS whatever its body says, and a failure does nothing.
        LeBaoBeiApp app = (LeBaoBeiApp) getApplication();
        RequestParams params = new RequestParams();
        params.addBodyParameter("id", id);
        params.addBodyParameter("comid", app.getComid());
        params.addBodyParameter("synnum", app.getComid() + "|"
                + app.getPassword());
        HttpUtils utils = new HttpUtils();
        utils.send(HttpMethod.POST,
                "http://app2015.service.example/LBBService.asmx/DelPhotoAlbum", params,
                new RequestCallBack<String>() {

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        handler.sendEmptyMessage(DELETESUCCESS);
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {

                    }
                });
    }

    /**
     * Draws one cell per entry in photos. getItem and getItemId return null and 0, so callers read
     * photos directly by position, as onItemClick does.
     */
    private class MyAdapter extends BaseAdapter {

        /**
         * The adapter's own copy of the delete toggle; setIsShowDelete stores it and redraws the
         * grid.
         */
        private boolean isShowDelete;

        public void setIsShowDelete(boolean isShowDelete) {
            this.isShowDelete = isShowDelete;
            notifyDataSetChanged();
        }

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
        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            ViewHolder holder;
            // A new cell is inflated only when there is no recycled view; the ViewHolder in the
            // view's tag saves repeated findViewById calls.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(getApplicationContext(),
                        R.layout.layout_dynamic_classphoto_listitem, null);
                holder.title = (TextView) convertView
                        .findViewById(R.id.classphoto_item_title);
                holder.delete = (ImageView) convertView
                        .findViewById(R.id.delete_markView);
                holder.imagep = (ImageView) convertView
                        .findViewById(R.id.classphoto_item_image);
                holder.count = (TextView) convertView
                        .findViewById(R.id.classphoto_item_count);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.delete.setVisibility(isShowDelete ? View.VISIBLE
                    : View.GONE);
            // Title is classname·title; the count appends 张, so a sumcount of 8 shows "8张".
            holder.title.setText(photos.get(position).getClassname() + "·"
                    + photos.get(position).getTitle());
            holder.count
                    .setText(photos.get(position).getSumcount() + "张");
            imageLoader.displayImage(photos.get(position).getPhotourl(),
                    holder.imagep, options);
            // A fresh listener is attached on each bind so it captures the cell's current
            // position. A delete is sent only when the album's addman equals the current user
            // name; otherwise a no-permission toast is shown.
            holder.delete.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // 删除相册，仅限创建者
                    if (photos.size() > 0
                            && photos.get(position).getAddman()
                            .equals(app.getUname())) {
                        deletePhotoAlbum(photos.get(position).getId());
                    } else {
                        Toast.makeText(getApplicationContext(), "您没有删除权限",
                                Toast.LENGTH_SHORT).show();
                    }
                }
            });
            return convertView;
        }

        class ViewHolder {
            ImageView imagep;
            TextView title;
            TextView count;
            ImageView delete;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Loads the next page only once scrolling stops at the bottom and the cells fill the
        // grid's height, so a short list that fits on screen never pages.
        if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
            if (isBottom && isFullScreen()) {
                footerTextView.setVisibility(View.VISIBLE);
                startAccessInternet(LOADMORE);
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // Example: first visible 6, visible count 4, total 10 gives 6+4 == 10, so the grid is at
        // the bottom.
        isBottom = (firstVisibleItem + visibleItemCount == totalItemCount);
    }

    /**
     * Adds the height of the first child in each row whenever the row index changes. Because line
     * starts at 0, row 0 is never added. With 2 columns and 6 children, children 2 and 4 are added
     * (rows 1 and 2), and the sum is compared with the grid's height.
     */
    private boolean isFullScreen() {
        int allItemHeight = 0;
        int line = 0;
        int columns = photoslist.getNumColumns();
        for (int i = 0; i < photoslist.getChildCount(); i++) {
            if (line != i / columns) {
                line = i / columns;
                allItemHeight = allItemHeight
                        + photoslist.getChildAt(line * columns).getHeight();
            }
        }
        return allItemHeight >= photoslist.getHeight();
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view,
                                   int position, long id) {
        // Toggles delete marks for the whole grid and returns false, leaving the event unconsumed.
        if (isShowDelete) {
            isShowDelete = false;
        } else {
            isShowDelete = true;
        }
        adapter.setIsShowDelete(isShowDelete);
        return false;
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        // After a 1000 ms delay, sends the next-page request. The notify and the footer completion
        // run right after the request is sent, not when the reply arrives; the reply's LOADDOWN
        // message redraws the grid later.
        mPullToRefreshView.postDelayed(new Runnable() {
            @Override
            public void run() {
                startAccessInternet(LOADMORE);
                adapter.notifyDataSetChanged();
                mPullToRefreshView.onFooterRefreshComplete();
            }
        }, 1000);
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        // After a 1000 ms delay, refreshes from page 1. As with the footer, the header completes
        // right after the request is sent, before the reply arrives.
        mPullToRefreshView.postDelayed(new Runnable() {
            @Override
            public void run() {
                startAccessInternet(LOADDOWN);
                // 通知更新数据
                adapter.notifyDataSetChanged();
                mPullToRefreshView.onHeaderRefreshComplete();
            }
        }, 1000);
    }
}

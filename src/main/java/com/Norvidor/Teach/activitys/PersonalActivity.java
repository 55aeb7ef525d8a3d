/*
 * Shows one child's posts, or the app user's own, as an always-expanded list. Each group row is a
 * post (text, photos or video), and its child rows are up to three comments plus a 更多 row.
 * startload fetches pages of posts over HTTP, appends to or replaces the shared diarys list,
 * caches them in the local database on background threads, and posts its mode as a Handler message
 * to finish the refresh or load-more. Row taps go through one DynamicClickListener that opens the
 * detail screen, deletes, toggles likes or opens the comment box, whose send button calls
 * sendReply for the post index kept in listposition. A profile header with a count from getDou,
 * pull-to-refresh, a scroll-driven paging footer and a refresh broadcast complete the screen.
 */
package com.Norvidor.Teach.activitys;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.Norvidor.Teach.Bean;
import com.Norvidor.Teach.LeBaoBeiApp;
import com.Norvidor.Teach.R;
import com.Norvidor.Teach.adapter.GridImageAdapter;
import com.Norvidor.Teach.customer.CircleImageView;
import com.Norvidor.Teach.customer.CustomDialog;
import com.Norvidor.Teach.customer.HeightFixGridView;
import com.Norvidor.Teach.entrys.BBSComment;
import com.Norvidor.Teach.entrys.Diary;
import com.Norvidor.Teach.entrys.DynamicEntry;
import com.Norvidor.Teach.entrys.Likepeople;
import com.Norvidor.Teach.uploadpic.Bimp;
import com.Norvidor.Teach.utils.Base64Util;
import com.Norvidor.Teach.utils.DisplayUtil;
import com.Norvidor.Teach.utils.Timeutil;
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
import com.lidroid.xutils.http.client.HttpRequest;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.io.InputStream;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The activity is its own list scroll listener, so onScroll and onScrollStateChanged can drive
 * paging. The fields below are shared between the lifecycle methods, the inner adapter and the
 * HTTP callbacks.
 */
public class PersonalActivity extends Activity implements
        android.widget.AbsListView.OnScrollListener {
    /**
     * Log tag used only when saveIntoDb catches a database error.
     */
    private static final String TAG = "DynamicDynamicFragment";

    /**
     * Created lazily by onResume or by the CMODE_FIRST message, whichever runs first; both check
     * for null, so only one adapter is ever set on the list.
     */
    private MyDynamicAdapter adapter;
    private ExpandableListView pulldynamic;
    private LeBaoBeiApp app;
    /**
     * After onCreate, and again in the adapter constructor, this points at the app's shared
     * database object; like rows and the getFromDb/deleteFromDb queries go through it.
     */
    private DbUtils dbUtils;
    public LinearLayout mLayoutEdit;
    private EditText editText;
    public Button btnSend;
    private TextView title;
    /**
     * The same shared database as app.db, taken in onCreate; startload's background threads write
     * posts and comments through it.
     */
    private DbUtils db;
    private ImageView back;
    /**
     * Backing list of posts for the adapter. It is never reassigned after onCreate, so the adapter
     * sees every change that startload, sendReply and the like toggle make in place.
     */
    private List<Diary> diarys;
    /**
     * Delete-confirmation text set in getGroupView each time a row is bound, and read when the
     * delete dialog is built.
     */
    private String message;
    public View getEditClickView;
    /**
     * Index into diarys of the post being replied to or deleted. The reply and delete clicks set
     * it, and sendReply, the dialog's OK button and the DELETESUCCESS message read it later, so it
     * must still be valid when they run.
     */
    private int listposition;
    /**
     * BabyID of the last post that was opened or liked, copied here before it is passed on to the
     * detail screen or to Zan.
     */
    private String zid;
    public PtrClassicFrameLayout ptrFrame;
    private CircleImageView portritedview;
    private TextView name;
    private TextView tv_heartbinnum;
    private String mBeanCount;
    private RelativeLayout topLayout;
    private String babyName;
    private String imageUrl;
    /**
     * Whose posts are loaded: the "id" extra, or the app user's uid when the name or imageUrl
     * extra is missing. startload sends it as babyid.
     */
    private String id;
    private TextView footerTextView;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    /**
     * Handler message codes. Together with the CMODE_ values and LOADFAILURE below they take the
     * distinct values 1 to 9, so startload can post its mode directly as msg.what without clashing
     * with the other cases.
     */
    private static final int DELETESUCCESS = 4;
    private static final int SENDSUCCESS = 2;
    private static final int DELETEFAIL = 1;
    private static final int HIDETAB = 3;
    private DynamicEntry mDynamicContent;
    /**
     * Looked up lazily on the first long press that copies text, then reused.
     */
    private ClipboardManager mClipboard = null;
    public static final String DeleteDynamic = "http://api.example/LBBService.asmx/DelContent";
    public static final String InserBabyZan = "http://api.example/LBBService.asmx/InserBabyZan0804";
    public static final String GetBabyZan = "http://api.example/LBBService.asmx/GetBabyZan1";
    public static final String DelBabyZan = "http://api.example/LBBService.asmx/DelBabyZan1";
    private Boolean shouqiBoolean = true;
    public static final int CHECKNET = 5;
    public static final int CMODE_FIRST = 6;
    public static final int CMODE_LOADMORE = 8;
    public static final int CMODE_REFRESH = 7;
    /**
     * Set true after a comment is sent or a post is deleted, and false after a failed delete.
     */
    private boolean mDataIsChange = false;
    /**
     * Guards load-more against overlapping requests. It is cleared when a load-more starts and set
     * again after a successful parse or a failed load-more.
     */
    private boolean isscroll=true;

    protected static final int LOADFAILURE = 9;

    /**
     * Decodes a drawable resource into a bitmap for the header banner, using lighter decoding
     * options than the default.
     */
    public static Bitmap readBitMap(Context context, int resId){
        BitmapFactory.Options opt = new BitmapFactory.Options();
        // RGB_565 stores 2 bytes per pixel instead of the 4 of ARGB_8888, so a 1000x400 banner
        // takes about 800 KB rather than 1.6 MB; the cost is the loss of transparency.
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        opt.inPurgeable = true;
        opt.inInputShareable = true;
        //获取资源图片
        InputStream is = context.getResources().openRawResource(resId);
        // The stream opened from the raw resource is passed straight to the decoder.
        return BitmapFactory.decodeStream(is,null,opt);
    }
    /**
     * Builds the screen, loads its header and starts the first page load.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.layout_dynamic2);
        app = (LeBaoBeiApp) getApplication();
        // This instance is replaced at once by the app's shared database object in the branch
        // below.
        dbUtils = DbUtils.create(getApplicationContext(),getFilesDir()+"/"+app.getUid(),"lbb");
        if(app.db==null){
            dbUtils = app.createDbUtil();
        }else{
            dbUtils = app.db;
        }
        if (diarys == null) {
            diarys = new ArrayList<Diary>();
        }
        // initViews must run before the code below: it finds the views, builds imageLoader and
        // options, and reads the name, imageUrl and id extras that the header depends on.
        initViews();
        if (app.db == null) {
            app.createDbUtil();
        }
        // If app.db was still null, the line above calls app.createDbUtil() before the object is
        // read here.
        db = app.db;
        try {
            db.createTableIfNotExist(Diary.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
        // addListener needs btnSend and getEditClickView, which initViews has just bound.
        addListener();
        // 收到发布动态的广播时刷新列表
        IntentFilter dynamicpresh = new IntentFilter();
        dynamicpresh.addAction("dynamicneedpublish");
        // The receiver registered here is unregistered in onDestroy; the two calls must stay
        // paired.
        registerReceiver(receiver, dynamicpresh);
        // The header is inflated from its own layout and added to the list, so it scrolls away
        // with the posts.
        View v = View.inflate(this,R.layout.top_headlayout,null);
        portritedview = (CircleImageView) v.findViewById(R.id.top_portrait);
        name = (TextView) v.findViewById(R.id.top_name);
        tv_heartbinnum = (TextView) v.findViewById(R.id.tv_heartbinnum);
        RelativeLayout relative_bean = (RelativeLayout) v.findViewById(R.id.relative_bean);
        relative_bean.setVisibility(View.GONE);
        ImageView imageGet= (ImageView) v.findViewById(R.id.image_get);
        ImageView imageRule= (ImageView) v.findViewById(R.id.image_rule);
        ImageView imageView1= (ImageView) v.findViewById(R.id.imageView1);
        Bitmap bm = readBitMap(this,R.drawable.fenxiangbnner);
        imageView1.setImageBitmap(bm);
        LinearLayout linear_rule= (LinearLayout) v.findViewById(R.id.linear_rule);
        // Another child's page is shown only when both the name and imageUrl extras are present.
        // Otherwise id is replaced by the app user's uid, so startload requests the user's own
        // posts.
        if(babyName!=null&&imageUrl!=null){
            title.setText(babyName+"的主页");
            name.setText(app.getClassname() + "  " + babyName);
            imageLoader.displayImage(imageUrl, portritedview,options);
        }else{
            title.setText("我的主页");
            id=app.getUid();
            name.setText(app.getClassname() + "  " + app.getUname());
            imageLoader.displayImage(app.getImageUrl(), portritedview,options);
        }
        // The adapter is only set later, in onResume or on the first-load message, so the header
        // is attached before setAdapter is called.
        pulldynamic.addHeaderView(v);
        // Fills the count in the header asynchronously; onResume calls it again so the value
        // refreshes on return.
        getDou();
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) portritedview.getLayoutParams();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        Display display = getWindowManager().getDefaultDisplay();
        display.getMetrics(displayMetrics);
        // The portrait's size is computed from 90 dp and the screen density, so it has the same
        // physical size on every screen.
        params.width = DisplayUtil.dip2px(90, displayMetrics.density);
        params.height = DisplayUtil.dip2px(90, displayMetrics.density);
        portritedview.setLayoutParams(params);
        linear_rule.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(PersonalActivity.this,RuleActivity.class);
                startActivity(intent);
            }
        });
        // The first page load; its result arrives later as the CMODE_FIRST message.
        startload(CMODE_FIRST);
        super.onCreate(savedInstanceState);
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Refreshes the header count each time the screen comes back, and creates the adapter if the
     * CMODE_FIRST message has not done so already.
     */
    @Override
    public void onResume() {
        getDou();
        Bimp.drr.clear();
        if (adapter == null) {
            adapter = new MyDynamicAdapter(app, diarys, pulldynamic, imageLoader, options);
            pulldynamic.setAdapter(adapter);
        }
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Binds the views, the back button, the comment-box key handling, the shared image-loading
     * options, the footer and pull-to-refresh, and then reads the intent extras.
     */
    private void initViews() {
        editText = (EditText) findViewById(R.id.et_comment);
        btnSend = (Button) findViewById(R.id.btn_send);
        mLayoutEdit = (LinearLayout) findViewById(R.id.layout_edit);
        getEditClickView = findViewById(R.id.view_get_edit_click);
        title = (TextView) findViewById(R.id.title);
        topLayout = (RelativeLayout) findViewById(R.id.top);
        topLayout.setVisibility(View.VISIBLE);
        back= (ImageView) findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The back key hides the comment box, its keyboard and the tap-catching overlay together,
        // so none of them is left showing alone.
        editText.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    mLayoutEdit.setVisibility(View.GONE);
                    hideSoft(mLayoutEdit);
                    getEditClickView.setVisibility(View.GONE);
                    mHandler.sendEmptyMessageDelayed(HIDETAB, 500);
                }
                // Returning false leaves the key event unconsumed, so normal back handling still
                // runs after the box is hidden.
                return false;
            }
        });
        imageLoader = ImageLoader.getInstance();
        // These options are shared by the header portrait and every row image. Placeholders cover
        // loading, empty and failed URIs, and RGB_565 with memory and disk caching keeps scrolling
        // light.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_default) //设置图片在下载期间显示的图片
                .showImageForEmptyUri(R.drawable.ic_empty)//设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.drawable.ic_empty)  //设置图片加载/解码过程中错误时候显示的图片
                .cacheInMemory(true)//设置下载的图片是否缓存在内存中
                .cacheOnDisk(true)//设置下载的图片是否缓存在SD卡中
                .considerExifParams(true)  //是否考虑JPEG图像EXIF参数（旋转，翻转）
                .bitmapConfig(Bitmap.Config.RGB_565)//设置图片的解码类型//
                .build();
        pulldynamic = (ExpandableListView) findViewById(R.id.dynamiclistview);
        pulldynamic.setOnScrollListener(this);
        // The footer holds the load-more status text that onScrollStateChanged and startload
        // update.
        View layout = setfooterView();
        pulldynamic.addFooterView(layout);

        ptrFrame = (PtrClassicFrameLayout) findViewById(R.id.refreshtextframelayout);
        // Pulling down reloads page 1 with CMODE_REFRESH; the spinner stops when the CMODE_REFRESH
        // or LOADFAILURE message calls refreshComplete.
        ptrFrame.setPtrHandler(new PtrHandler() {

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                startload(CMODE_REFRESH);
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame,
                                             View content, View header) {
                // A refresh may start only when the list is already scrolled to its top, so
                // pulling down mid-list scrolls the list instead.
                return PtrDefaultHandler.checkContentCanBePulledDown(
                        frame, content, header);
            }
        });
        ptrFrame.setLastUpdateTimeRelateObject(this);
        // These extras are read last in initViews, and onCreate uses them right after it.
        babyName = getIntent().getStringExtra("name");
        imageUrl = getIntent().getStringExtra("imageUrl");
        id=getIntent().getStringExtra("id");

    }

    /**
     * Wires the send button and the overlay that closes the comment box; it needs initViews to
     * have run first.
     */
    private void addListener() {
        btnSend.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String content = editText.getText().toString();
                // The text after the first colon must be non-empty. For "Tom:" the part after the
                // colon is empty, so it is rejected. For "hi", indexOf returns -1, substring(0) is
                // the whole text, and it is accepted.
                if ((!TextUtils.isEmpty(content))
                        && (!TextUtils.isEmpty(content.substring(content
                        .indexOf(":") + 1)))) {
                    // The button is disabled so it cannot be tapped twice. It is enabled again on
                    // a send failure or by the SENDSUCCESS message.
                    btnSend.setEnabled(false);
                    sendReply();
                } else {
                    Toast.makeText(PersonalActivity.this, "发送内容不能为空", Toast.LENGTH_SHORT)
                            .show();
                }

            }
        });
        // Tapping the overlay outside the box closes it the same way as the back key.
        getEditClickView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mLayoutEdit.setVisibility(View.GONE);
                hideSoft(mLayoutEdit);
                getEditClickView.setVisibility(View.GONE);
                mHandler.sendEmptyMessageDelayed(HIDETAB, 500);
            }
        });
    }

    /**
     * Posts a comment on the post at listposition. On success it adds a local copy at the head of
     * that post's comments and asks the handler to reset the input.
     */
    private void sendReply() {
        Toast.makeText(PersonalActivity.this, "评论发表中", Toast.LENGTH_SHORT).show();
        // This local copy is built before the request so the success callback can show the comment
        // without waiting for the server.
        final BBSComment addComment = new BBSComment();
        addComment.setCommenttime(
                new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis()))
        );
        addComment.setCommentuid(app.getUid());
        addComment.setCommentuname(app.getUname());
        addComment.setCommentutype(app.getUserflag() + "");
        addComment.setContent(editText.getText().toString().trim());
        // listposition must still index the post chosen by the reply click; it is read again when
        // the request is built and in the callback.
        addComment.setDynamiID(diarys.get(listposition).getID());

        RequestParams params = new RequestParams();
        params.addBodyParameter("comid", app.getComid());
        params.addBodyParameter("infoid", diarys.get(listposition).getID());
        params.addBodyParameter("infotype", diarys.get(listposition).getN_Type());
        params.addBodyParameter("babyid", diarys.get(listposition).getBabyID());
        // The server gets the text untrimmed, while the local copy above keeps the trimmed text.
        params.addBodyParameter("content", editText.getText().toString());
        params.addBodyParameter("commenttime", addComment.getCommenttime());
        params.addBodyParameter("commentuid", app.getUid());
        params.addBodyParameter("commentuname", app.getUname());
        params.addBodyParameter("commentutype", app.getUserflag() + "");
        // Credentials in the form comid|password, the same as in most requests in this class; Zan
        // uses a comma instead.
        params.addBodyParameter("synnum", app.getComid() + "|" + app.getPassword());

        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.POST, "http://api.example/LBBService.asmx/SaveBabyCommentInfo2",
                params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                Log.i("BabyIndexItem", "发送失败");
                btnSend.setEnabled(true);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {

                Log.i("BabyIndexItem", responseInfo.result);
                // A full refresh is triggered as well as the local update below, so the list is
                // later replaced by the server's version.
                ptrFrame.autoRefresh(true);
                Diary diary = diarys.get(listposition);
                List<BBSComment> commentlist = diarys.get(listposition).getPinglun();
                if (commentlist == null) {
                    commentlist = new ArrayList<BBSComment>();
                }
                // The comment goes in at index 0 because comments are shown newest first and only
                // the first three appear in the list.
                commentlist.add(0, addComment);
                diary.setPinglun(commentlist);
                diarys.set(listposition, diary);
                // The handler clears and hides the input and enables the button again.
                mHandler.sendEmptyMessage(SENDSUCCESS);
            }
        });
    }

    /**
     * Inflates the footer and keeps its text view, which shows the load-more status.
     */
    private View setfooterView() {
        View layout = View.inflate(this, R.layout.footer_view, null);
        footerTextView = (TextView) layout.findViewById(R.id.footer_text);
        return layout;
    }

    /**
     * Created as a field when the activity is built, so its messages run on the thread that built
     * it, the same one that touches the views. Every case changes views or the adapter.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HIDETAB:
                    break;
                case DELETEFAIL:
                    mDataIsChange = false;
                    Toast.makeText(PersonalActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
                    break;
                // Clears the box and hides it with its keyboard and overlay, then enables send
                // again.
                case SENDSUCCESS:
                    mDataIsChange = true;
                    editText.setText("");
                    mLayoutEdit.setVisibility(View.GONE);
                    hideSoft(mLayoutEdit);
                    getEditClickView.setVisibility(View.GONE);
                    Toast.makeText(PersonalActivity.this.getApplication(), "评论成功", Toast.LENGTH_SHORT).show();
                    btnSend.setEnabled(true);
                    break;
                // A pull-to-refresh reloads the list from the server after a delete.
                case DELETESUCCESS:
                    mDataIsChange = true;
                    ptrFrame.autoRefresh(true);
                    adapter.notifyDataSetChanged();
                    // When the deleted post's BabyID differs from the app user's uid, its poster
                    // gets a notice. Example: deleting another family's post sends one, deleting
                    // one's own does not.
                    if (!diarys.get(listposition).getBabyID().equals(app.getUid())) {
                        sendSingleNotice(secondsToDate(System.currentTimeMillis()),listposition);
                    }
                    Toast.makeText(PersonalActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
                    break;
                case CHECKNET:
                    Toast.makeText(PersonalActivity.this, "加载失败，请检查网络", Toast.LENGTH_SHORT).show();
                    break;
                // On the first load, the adapter is created here if onResume has not done so
                // already; startload has already filled diarys.
                case CMODE_FIRST:
                    if (adapter == null) {
                        adapter = new MyDynamicAdapter(app, diarys, pulldynamic, imageLoader, options);
                        pulldynamic.setAdapter(adapter);
                    }
                    break;
                // Ends the pull-to-refresh spinner and redraws with the replaced list.
                case CMODE_REFRESH:
                    ptrFrame.refreshComplete();
                    adapter.notifyDataSetChanged();
                    break;
                case CMODE_LOADMORE:
                    adapter.notifyDataSetChanged();
                    break;
                // A failed first load or refresh also stops the spinner so it does not keep
                // turning.
                case LOADFAILURE:
                    Toast.makeText(PersonalActivity.this, "加载失败，请检查网络", Toast.LENGTH_SHORT).show();
                    ptrFrame.refreshComplete();
                    break;
            }
        }
    };

    /**
     * Adapter for the expandable list: groups are posts in diarys, children are comment rows. Its
     * getters read the activity's diarys, which is the same list passed to the constructor.
     */
    class MyDynamicAdapter extends BaseExpandableListAdapter {
        private LeBaoBeiApp app;
        Context context;
        List<Diary> diarysList;
        ExpandableListView pulldynamic;
        String uid;
        DisplayImageOptions options;
        ImageLoader imageLoader;
        String uname;
        private DbUtils db;

        /**
         * Stores the list, view and image helpers, and caches the app user's uid and name for the
         * like checks.
         */
        public MyDynamicAdapter(Context context, List<Diary> diaries,
                                ExpandableListView pulldynamic, ImageLoader imageLoader,
                                DisplayImageOptions options) {
            this.context = context;
            this.diarysList = diaries;
            this.pulldynamic = pulldynamic;
            this.options = options;
            this.imageLoader = imageLoader;
            this.app = (LeBaoBeiApp) getApplication();
            this.uid = app.getUid();
            this.uname = app.getUname();
            if (app.db == null) {
                app.createDbUtil();
            }
            // This sets the activity's dbUtils, not a field of the adapter.
            dbUtils = app.db;

        }

        /**
         * Child views read diarys directly, so no child object or id is needed.
         */
        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return null;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return 0;
        }

        /**
         * Gives the number of comment rows under a post. Fewer than 3 comments shows them all; 3
         * or more gives 4 rows, three comments and a 更多 row at childPosition 3. Example: 7
         * comments give 4 rows, 2 comments give 2, none gives 0.
         */
        @Override
        public int getChildrenCount(int groupPosition) {
            if (diarys.get(groupPosition).getPinglun() != null) {
                if (diarys.get(groupPosition).getPinglun().size() < 3) {
                    return diarys.get(groupPosition).getPinglun().size();
                } else if (diarys.get(groupPosition).getPinglun().size() >= 3) {
                    return 4;
                }
            }
            return 0;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return null;
        }

        /**
         * One group per post, so the header and footer are not counted.
         */
        @Override
        public int getGroupCount() {
            return diarys.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return 0;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        /**
         * Binds one post row, reusing a recycled view through ViewHolder. It sets the click
         * handlers, the like state, the likers, the content, the date badge and the divider.
         */
        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                                 ViewGroup parent) {
            // Every group is expanded as soon as it is drawn, so comment rows are always visible
            // and the group cannot stay collapsed.
            pulldynamic.expandGroup(groupPosition);
            ViewHolder holder = null;
            // A new view gets a ViewHolder and a divider added as its last child. A recycled view
            // already has both, so nothing is added again.
            if (convertView == null) {
                convertView = View.inflate(PersonalActivity.this, R.layout.layout_dynamic_group2, null);
                holder = new ViewHolder();
                holder.layoutContent = (LinearLayout) convertView.findViewById(R.id.layout_content);
                holder.unclass = (TextView) convertView.findViewById(R.id.dynamic_unclass);
                holder.name = (TextView) convertView.findViewById(R.id.dynamic_un);
                holder.content = (TextView) convertView.findViewById(R.id.dynamic_content);
                holder.more = (TextView) convertView.findViewById(R.id.more);
                holder.photoTitle = (TextView) convertView.findViewById(R.id.photo_title);
                holder.date = (TextView) convertView.findViewById(R.id.dynamic_time);
                holder.delete = (TextView) convertView.findViewById(R.id.dynamic_delete);
                holder.month = (TextView) convertView.findViewById(R.id.month);
                holder.day = (TextView) convertView.findViewById(R.id.day);
                holder.replay = (ImageButton) convertView.findViewById(R.id.dynamic_reply);
                holder.video_title = (ImageView) convertView.findViewById(R.id.video_title);
                holder.like = (TextView) convertView.findViewById(R.id.dynamic_like);
                holder.likepeople = (TextView) convertView.findViewById(R.id.dynamic_like_people);
                holder.likeLayout = (LinearLayout) convertView.findViewById(R.id.dynamic_like_people_layout);
                holder.single_image_video = (RelativeLayout) convertView.findViewById(R.id.single_image_video);
                holder.likePeopleNum = (TextView) convertView.findViewById(R.id.dynamic_like_people_num);
                holder.image = (HeightFixGridView) convertView.findViewById(R.id.dynamic_content_image);
                holder.singleImage = (ImageView) convertView.findViewById(R.id.single_image);
                convertView.setTag(holder);
                View horizontal_view = View.inflate(PersonalActivity.this, R.layout.item_horizontal_view, null);
                ((LinearLayout) convertView).addView(horizontal_view);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Each bind attaches new listeners carrying this groupPosition, because a recycled
            // view may have shown a different post before.
            if (holder.replay != null)
                holder.replay.setOnClickListener(new DynamicClickListener(groupPosition));

            // The longer message warns that deleting someone else's post notifies its poster,
            // which matches the DELETESUCCESS branch.
            if (diarys.get(groupPosition).getBabyID().equals(app.getUid())) {
                message = "确定要删除这条动态吗？";
            } else {
                message = "确定要删除这条动态吗？\n您删除此动态将会通知他的发布者";
            }
            // The delete control is hidden for posts whose author name matches the fixed account
            // name here, and shown for all others.
            if (diarys.get(groupPosition).getUname().equals("乐宝贝客服")) {
                holder.delete.setVisibility(View.INVISIBLE);
            } else {
                holder.delete.setVisibility(View.VISIBLE);
            }
            holder.delete.setOnClickListener(new DynamicClickListener(groupPosition));
            holder.content.setOnClickListener(new DynamicClickListener(groupPosition));
            holder.date.setOnClickListener(new DynamicClickListener(groupPosition));
            holder.name.setOnClickListener(new DynamicClickListener(groupPosition));
            holder.layoutContent.setOnClickListener(new DynamicClickListener(groupPosition));
            final ViewHolder finalHolder = holder;
            // A long press copies the visible text to the clipboard and returns true, so the press
            // does not also count as a click.
            holder.content.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (mClipboard == null)
                        mClipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("simple text", finalHolder.content.getText());
                    mClipboard.setPrimaryClip(clip);
                    Toast.makeText(PersonalActivity.this, "已复制到剪切板", Toast.LENGTH_SHORT).show();
                    return true;
                }
            });
            holder.photoTitle.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (mClipboard == null)
                        mClipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("simple text", finalHolder.photoTitle.getText());
                    mClipboard.setPrimaryClip(clip);
                    Toast.makeText(PersonalActivity.this, "已复制到剪切板", Toast.LENGTH_SHORT).show();
                    return true;
                }
            });

            holder.like.setText("赞");

            // IsZan caches, as "true" or "false", whether the app user liked this post. Null means
            // not computed yet, so the likers are scanned once for the user's uid; later binds
            // read the cached value.
            if (diarys.get(groupPosition).getIsZan() == null) {
                if (diarys.get(groupPosition).getZan() != null) {
                    for (int i = 0; i < diarys.get(groupPosition).getZan().size(); i++) {
                        System.out.println(uid + "    " + diarys.get(groupPosition).getZan().get(i).getUid());
                        if (uid.equals(diarys.get(groupPosition).getZan().get(i).getUid())) {
                            holder.like.setText("已赞");
                            diarys.get(groupPosition).setIsZan("true");
                        }
                    }
                    if (diarys.get(groupPosition).getIsZan() == null)
                        diarys.get(groupPosition).setIsZan("false");
                } else {
                    diarys.get(groupPosition).setIsZan("false");
                }
            } else {
                holder.like.setText(diarys.get(groupPosition).getIsZan().equals("true") ? "已赞" : "赞");
            }

            holder.like.setOnClickListener(new DynamicClickListener(groupPosition));

            // Rebuilds the likers line every bind because recycled rows may hold another post's
            // names.
            setlikepeople(holder.likepeople, holder.likeLayout, holder.likePeopleNum, diarys.get(groupPosition)
                    .getZan());

            // The text and its compound drawables are reset before setContent, so a recycled row
            // shows nothing from the post it held before.
            holder.content.setText("");

            holder.content.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            setContent(holder.single_image_video,holder.video_title, holder.photoTitle, holder.content, holder.image,
                    holder.singleImage, holder.more, groupPosition);

            // The decoded URL list is captured for the image click below.
            String url = Base64Util.decodeBase64Img(diarys.get(groupPosition).getContent());
            final ViewHolder finalHolder1 = holder;
            holder.singleImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The play overlay is visible only for videos, so it decides whether a tap
                    // plays the video or opens the image viewer at index 0.
                    if (finalHolder1.video_title.getVisibility() == View.VISIBLE) {
                        Intent intent=new Intent(PersonalActivity.this,PlayVideoActivity.class);
                        intent.putExtra("VIDEO_PATH",Base64Util.decodeBase64Img(diarys.get(groupPosition).getContent()));
                        startActivity(intent);
                    } else {
                        String[] imageUrls = url.split("\\|");
                        startActivity(new Intent(PersonalActivity.this, ShowImageActivity.class)
                                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                .putExtra("photoUrl", imageUrls)
                                .putExtra("index", 0));
                        overridePendingTransition(R.anim.zoomin, 0);
                    }
                }
            });

            // The relative time text comes from Timeutil, and the name is drawn in fake bold.
            holder.date.setText(Timeutil.parseTime(diarys.get(groupPosition).getWdate()));
            TextPaint tp = holder.name.getPaint();
            tp.setFakeBoldText(true);
            holder.name.setText(diarys.get(groupPosition).getUname());

            // The month and day come from the date part of Wdate split on '-'. parseInt drops
            // leading zeros, so a month of "07" shows as 7. Any parse failure is caught and leaves
            // both views unchanged.
            try {
                String[] s = diarys.get(groupPosition).getWdate().split(" ")[0].split("-");
                holder.month.setText(Integer.parseInt(s[1]) + "月");
                holder.day.setText(Integer.parseInt(s[2]) + "");
                TextPaint dayPaint = holder.day.getPaint();
                dayPaint.setFakeBoldText(true);
            } catch (Exception e) {
            }
            // The group's own divider shows only when the post has no comments; otherwise
            // getChildView adds one below the last comment.
            LinearLayout parentView = (LinearLayout) convertView;
            if (getChildrenCount(groupPosition) != 0) {
                parentView.getChildAt(parentView.getChildCount() - 1).setVisibility(View.GONE);
            } else {
                parentView.getChildAt(parentView.getChildCount() - 1).setVisibility(View.VISIBLE);
            }
            return convertView;
        }

        /**
         * Fills the likers line and the count badge for a post. A null list hides the names; an
         * empty list leaves no text, which hides the whole layout.
         */
        void setlikepeople(TextView likepeople, LinearLayout likelayout, TextView likepeopleNum,
                           List<Likepeople> zan) {
            likepeople.setText("");
            if (zan != null) {
                likepeople.setVisibility(View.VISIBLE);
                // More than 5 likers shows the first six names and then the total. Example: 8
                // likers gives six names followed by 等8人 and the feelgood string. With 5 or fewer,
                // all names are joined with ", ".
                if (zan.size() > 5) {
                    for (int i = 0; i < 6; i++) {
                        if (i < 5)
                            likepeople.append(zan.get(i).getUname() + ", ");
                        else
                            likepeople.append(zan.get(i).getUname());
                    }
                    likepeople.append("等" + zan.size() + "人"
                            + getResources().getString(R.string.feelgood));
                } else {
                    for (int j = 0; j < zan.size(); j++) {
                        if (j < zan.size() - 1)
                            likepeople.append(zan.get(j).getUname() + ", ");
                        else
                            likepeople.append(zan.get(j).getUname());
                    }
                }
                // The badge background depends on whether the count has two digits or more.
                // Example: 10 likers use nzannum, 9 use nzannum1.
                if (zan.size() > 9) {
                    likepeopleNum.setBackgroundResource(R.drawable.nzannum);
                }
                if (zan.size() <= 9) {
                    likepeopleNum.setBackgroundResource(R.drawable.nzannum1);
                }
                likepeopleNum.setText(zan.size() + "");
            } else {
                likepeople.setVisibility(View.GONE);
            }
            // The layout is hidden whenever no names were written, whether the list was null or
            // empty.
            if (likepeople.getText() == null || likepeople.getText().toString().trim().equals("")) {
                likelayout.setVisibility(View.GONE);
            } else {
                likelayout.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Shows a post's body according to N_Type: BabyPhoto as one image or a grid, BabyVideo as
         * a thumbnail with a play overlay, and anything else as decoded text. A 全文/收起 toggle is
         * used for long photo titles and text.
         */
        void setContent(RelativeLayout imagevideo,ImageView playVideo, final TextView photoTitle,
                        final TextView content, final HeightFixGridView image,
                        ImageView singleImage, final TextView more,final int groupPosition) {

            // For photos, the content decodes to image URLs separated by '|', and the title
            // replaces the text body.
            if (diarys.get(groupPosition).getN_Type().equals("BabyPhoto")) {

                photoTitle.setVisibility(View.VISIBLE);

                if (!("").equals(diarys.get(groupPosition).getTitle())) {
                    photoTitle.setText((diarys.get(groupPosition).getTitle()).toString());
                } else {
                    photoTitle.setText("发表图片");
                }
                // The count of URLs picks the layout. "a.jpg" gives 1 entry and the single large
                // image; "a.jpg|b.jpg|c.jpg" gives 3 entries and the grid.
                String[] imageUrls = Base64Util.decodeBase64Img(diarys.get(groupPosition).getContent()).split("\\|");
                if (imageUrls.length == 1) {
                    imagevideo.setVisibility(View.VISIBLE);
                    playVideo.setVisibility(View.GONE);
                    image.setVisibility(View.GONE);
                    content.setVisibility(View.GONE);
                    imageLoader.displayImage(imageUrls[0], singleImage, options);
                } else {
                    image.setVisibility(View.VISIBLE);
                    imagevideo.setVisibility(View.GONE);
                    content.setVisibility(View.GONE);
                    playVideo.setVisibility(View.GONE);
                    GridImageAdapter adapter = new GridImageAdapter(PersonalActivity.this, imageUrls, imageLoader, PersonalActivity.this, true);
                    image.setAdapter(adapter);
                }
                // Line counts are only known after layout, so the check is posted to run after the
                // view has been measured. Titles of 6 lines or more get the toggle.
                photoTitle.post(new Runnable() {
                    @Override
                    public void run() {
                        if (photoTitle.getLineCount() >= 6) {
                            more.setVisibility(View.VISIBLE);
                        } else {
                            more.setVisibility(View.GONE);
                        }
                    }
                });
                // The toggle switches between 30 and 6 visible lines and flips its label to match.
                more.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (more.getText().toString().equals("全文")) {
                            ((TextView) v).setText("收起");
                            photoTitle.setMaxLines(30);

                        } else {
                            ((TextView) v).setText("全文");
                            photoTitle.setMaxLines(6);
                        }
                    }
                });
            }
            else if (diarys.get(groupPosition).getN_Type().equals("BabyVideo")) {

                // Videos use the first decoded '|' entry as the thumbnail and show the play
                // overlay. The singleImage click in getGroupView plays the whole decoded string.
                photoTitle.setVisibility(View.VISIBLE);

                if (!("").equals(diarys.get(groupPosition).getTitle())) {
                    photoTitle.setText((diarys.get(groupPosition).getTitle()).toString());
                } else {
                    photoTitle.setText("发表视频");
                }
                String[] imageUrls = Base64Util.decodeBase64Img(diarys.get(groupPosition).getContent()).split("\\|");
                imagevideo.setVisibility(View.VISIBLE);
                playVideo.setVisibility(View.VISIBLE);
                image.setVisibility(View.GONE);
                content.setVisibility(View.GONE);
                imageLoader.displayImage(imageUrls[0], singleImage, options);
            }
            else {

                // Plain posts show only the text view; the image and video views are hidden so a
                // recycled row shows nothing from an earlier post.
                content.setVisibility(View.VISIBLE);
                photoTitle.setVisibility(View.GONE);
                playVideo.setVisibility(View.GONE);

                image.setVisibility(View.GONE);
                imagevideo.setVisibility(View.GONE);

                // Text posts use decodeBase64, while photos and videos use decodeBase64Img.
                String newContent = Base64Util.decodeBase64(diarys.get(groupPosition).getContent()).trim();
                content.setText(newContent);

                // The text check uses more than 6 lines, while photo titles use 6 or more.
                content.post(new Runnable() {
                    @Override
                    public void run() {
                        if (content.getLineCount() > 6) {
                            more.setVisibility(View.VISIBLE);
                        } else {
                            more.setVisibility(View.GONE);
                        }
                    }
                });
                more.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (more.getText().toString().equals("全文")) {
                            ((TextView) v).setText("收起");
                            content.setMaxLines(30);

                        } else {
                            ((TextView) v).setText("全文");
                            content.setMaxLines(6);
                        }

                    }
                });
            }
        }

        /**
         * Builds one comment row, or the 更多 row when childPosition is 3. A new view is inflated on
         * every call, so convertView is never reused.
         */
        @Override
        public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild,
                                 View convertView, ViewGroup parent) {
            View view = View.inflate(PersonalActivity.this, R.layout.layout_dynamic_child, null);
            CircleImageView hideportritedview = (CircleImageView) view.findViewById(R.id.dynamicc_portrite);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) hideportritedview.getLayoutParams();
            // The portrait width comes from the app's stored width value.
            params.width = app.gethWidth();
            hideportritedview.setLayoutParams(params);
            final TextView textView = (TextView) view.findViewById(R.id.dynamic_replay_content);
            // Positions 0 to 2 are real comments, shown as the commenter's name in colour and then
            // ":" and the decoded content in black.
            if (childPosition != 3) {
                SpannableString name_sp = new SpannableString(diarys.get(groupPosition).getPinglun()
                        .get(childPosition).getCommentuname());
                ForegroundColorSpan ncolor = new ForegroundColorSpan(Color.parseColor("#1cc6e4"));
                name_sp.setSpan(ncolor, 0, name_sp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                textView.append(name_sp);
                String baseStr = diarys.get(groupPosition).getPinglun().get(childPosition).getContent();
                baseStr = Base64Util.decodeBase64(baseStr);
                SpannableString comment_c = new SpannableString(":" + baseStr);

                ForegroundColorSpan ccolor = new ForegroundColorSpan(Color.BLACK);
                comment_c.setSpan(ccolor, 0, comment_c.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                textView.append(comment_c);
            } else {
                textView.setText("更多");
                textView.setTextColor(getResources().getColor(R.color.colorblue));
                textView.setGravity(Gravity.RIGHT);
            }
            // Only the 更多 row acts on a tap. It opens BabyIndexItem for the whole post and its
            // likers with request code 1.
            textView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    String comment = textView.getText().toString().trim();
                    if ("更多".equals(comment)) {
                        Intent intentc = new Intent(PersonalActivity.this,
                                BabyIndexItem.class);
                        intentc.putExtra("diary", (Parcelable) diarys.get(groupPosition));
                        intentc.putParcelableArrayListExtra("zan", (ArrayList<? extends Parcelable>) diarys.get(groupPosition).getZan());
                        intentc.putExtra("whattodo", "to_view_comments");
                        intentc.putExtra("image", diarys.get(groupPosition).getImageurl());
                        startActivityForResult(intentc, 1);
                        overridePendingTransition(R.anim.base_slide_right_in,
                                R.anim.base_slide_left_out);
                    }
                }
            });

            // The last child row gets the divider that getGroupView hides for posts with comments.
            if (getChildrenCount(groupPosition) == childPosition + 1) {
                View horizontal_view = View.inflate(PersonalActivity.this, R.layout.item_horizontal_view, null);
                ((LinearLayout) view).addView(horizontal_view);
            }
            return view;
        }

        /**
         * Caches a post row's subviews so recycled views skip findViewById.
         */
        private class ViewHolder {
            LinearLayout layoutContent;
            TextView name;
            TextView like;
            TextView likepeople;
            ImageButton replay;
            LinearLayout likeLayout;
            TextView date;
            TextView delete;
            TextView more;
            HeightFixGridView image;
            ImageView singleImage;
            ImageView video_title;
            RelativeLayout single_image_video;
            TextView content;
            TextView photoTitle;
            TextView unclass;
            TextView likePeopleNum;
            TextView month;
            TextView day;
        }

        /**
         * Comment rows handle taps with their own text listeners, so the list's child selection is
         * turned off.
         */
        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return false;
        }

        /**
         * One click handler for every control in a post row. It dispatches on the clicked view's
         * id and carries the group position captured at bind time.
         */
        class DynamicClickListener implements View.OnClickListener {
            int groupposition;
            int childposition;

            public DynamicClickListener(int pos) {
                groupposition = pos;
            }

            public DynamicClickListener(int gpos, int cpos) {
                groupposition = gpos;
                childposition = cpos;

            }

            /**
             * The content, portrait and card open the detail screen. Delete confirms and sends,
             * like toggles at once, and reply opens or closes the comment box.
             */
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    // These three ids open the same detail screen, with the post, its BabyID as
                    // zid, its likers and its image.
                    case R.id.dynamic_content:
                    case R.id.dynamic_portrite:
                    case R.id.layout_content:
                        Intent intentc = new Intent(PersonalActivity.this, BabyIndexItem.class);
                        intentc.putExtra("diary", (Parcelable) diarys.get(groupposition));
                        zid = diarys.get(groupposition).getBabyID();
                        intentc.putExtra("zid", zid);
                        intentc.putParcelableArrayListExtra("zan", (ArrayList<? extends Parcelable>) diarys.get(groupposition).getZan());
                        intentc.putExtra("whattodo", "to_view_comments");
                        intentc.putExtra("image", diarys.get(groupposition).getImageurl());
                        startActivityForResult(intentc, 1);
                        overridePendingTransition(R.anim.base_slide_right_in,
                                R.anim.base_slide_left_out);
                        break;

                    // listposition is set before the dialog opens; the OK button reads it when
                    // tapped and sends that post's Nid to delDynamic.
                    case R.id.dynamic_delete:
                        listposition = groupposition;
                        new CustomDialog.Builder(PersonalActivity.this).setTitle("提示").setMessage(message)
                                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                delDynamic(diarys.get(listposition).getNid());
                                dialog.dismiss();
                            }
                        }).create().show();
                        break;
                    // The like toggle updates the label, the local likers list and IsZan at once,
                    // then sends the change through Zan without waiting for a reply.
                    case R.id.dynamic_like:
                        notifyDataSetChanged();
                        // For an unlike, every liker entry with the app user's uid is removed from
                        // the local list.
                        if (diarys.get(groupposition).getIsZan().equals("true")) {
                            ((TextView) v).setText("赞");
                            zid = diarys.get(groupposition).getBabyID();
                            Zan(false, diarys.get(groupposition).getID(), zid, uid, uname, groupposition);
                            if (diarys.get(groupposition).getZan() != null) {
                                for (int i = 0; i < diarys.get(groupposition).getZan().size(); i++) {
                                    if (diarys.get(groupposition).getZan().get(i).getUid().equals(uid)) {
                                        diarys.get(groupposition).getZan().remove(i);
                                    }
                                }
                            }
                            diarys.get(groupposition).setIsZan("false");
                        } else {
                            ((TextView) v).setText("已赞");
                            // For a like, an empty list is created if needed and an entry for the
                            // app user is added.
                            if (diarys.get(groupposition).getZan() == null) {
                                diarys.get(groupposition).setZan(new ArrayList<Likepeople>());
                            }
                            Likepeople l = new Likepeople(
                                    diarys.get(groupposition).getID(), uid, uname, uid
                            );
                            l.setCurruid(app.getUid());
                            diarys.get(groupposition).getZan().add(l);
                            zid = diarys.get(groupposition).getBabyID();
                            Zan(true, diarys.get(groupposition).getID(), zid, uid, uname,
                                    groupposition);
                            diarys.get(groupposition).setIsZan("true");
                        }
                        // The cached likes for this post and user are replaced: the old rows are
                        // deleted by diaryid and curruid, then the current list is saved.
                        try {
                            dbUtils.delete(Likepeople.class, WhereBuilder.b("diaryid", "=", diarys.get(groupposition).getID()).and("curruid", "=", app.getUid()));
                            dbUtils.saveAll(diarys.get(groupposition).getZan());
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                        break;
                    // The reply control records the post for sendReply, then opens the box with
                    // focus and keyboard, or closes it if it is already open.
                    case R.id.dynamic_reply:
                        listposition = groupposition;
                        if (mLayoutEdit.getVisibility() == View.GONE) {
                            mLayoutEdit.setVisibility(View.VISIBLE);
                            getEditClickView.setVisibility(View.VISIBLE);
                            editText.requestFocus();
                            showSoft();
                        } else {
                            mLayoutEdit.setVisibility(View.GONE);
                            hideSoft(mLayoutEdit);
                            getEditClickView.setVisibility(View.GONE);
                        }
                        break;

                    default:
                        break;
                }
            }
        }

    }

    /**
     * Any broadcast with the action registered in onCreate starts a pull-to-refresh so newly
     * published posts appear.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("dynamicneedpublish")) {
                ptrFrame.autoRefresh(true);
            }
        }
    };

    /**
     * Asks the server to delete a post by its Nid, then reads a one-digit flag from the XML reply:
     * 1 posts DELETESUCCESS, 0 posts DELETEFAIL, anything else does nothing.
     */
    private void delDynamic(String nid) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("nid", nid);
        params.addBodyParameter("synnum", app.getComid() + "|" + app.getPassword());
        new HttpUtils().send(HttpRequest.HttpMethod.POST, DeleteDynamic, params, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException error, String msg) {
                btnSend.setEnabled(true);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String result = responseInfo.result;
                System.out.println("======：" + result);
                // The flag is the text after the second '>' up to the next '<'. Example: "<?xml
                // ...?><int ...>1</int>" gives "1</int>", then "1".
                String s1 = result.substring(result.indexOf(">", result.indexOf(">") + 1) + 1);
                String flag = s1.substring(0, s1.indexOf("<"));
                if (flag.equals("1")) {
                    mHandler.sendEmptyMessage(DELETESUCCESS);
                } else if (flag.equals("0")) {
                    mHandler.sendEmptyMessage(DELETEFAIL);
                }
            }
        });
    }

    /**
     * Sends a like (iszan true) or an unlike to the matching endpoint, with the post id, its owner
     * zid and the acting user. The result only shows a toast; the local state was already changed
     * by the caller.
     */
    private void Zan(boolean iszan, String id, String zid, String uid, String uname, final int position) {

        String url = "";
        if (iszan) {
            url = InserBabyZan;
        } else {
            url = DelBabyZan;
        }
        // 10000 ms timeout for this request.
        final HttpUtils utils = new HttpUtils(10000);

        // GET responses are cached for 5 seconds.
        utils.configCurrentHttpCacheExpiry(5 * 1000); // 设置缓存5秒有效

        RequestParams params = new RequestParams();
        params.addBodyParameter("id", id);
        params.addBodyParameter("zid", zid);
        params.addBodyParameter("uid", uid);
        params.addBodyParameter("uname", uname);
        params.addBodyParameter("type", "1");
        // This endpoint gets comid and password joined by a comma, unlike the '|' used elsewhere
        // in this class.
        params.addBodyParameter("synnum", app.getComid() + "," + app.getPassword());

        utils.send(HttpRequest.HttpMethod.POST, url, params,
                new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException error, String msg) {
                        ToastUtil.showText(PersonalActivity.this,
                                "失败了！");
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        try {
                            ToastUtil.showText(PersonalActivity.this,
                                          (iszan ? "点赞成功" : "取消赞成功"));
                        } catch (Exception e) {
                        }
                    }
                });
    }
/**
 * 动态被删除后向发布者发送通知
 * */
    public void sendSingleNotice(String sendTime,int position) {

        // The notice text names the post's LastTime. It is addressed to the post's BabyID and sent
        // with the app user as sender, using the same reply-flag parsing as delDynamic.
        String newContent = "通知|由于您于"+diarys.get(position).getLastTime()+"发表的动态内容不符合幼儿园规定，已被幼儿园管理人员删除";
        RequestParams params = new RequestParams();
        params.addBodyParameter("rid", diarys.get(position).getBabyID());
        params.addBodyParameter("sid", app.getUid());
        params.addBodyParameter("sname", app.getUname());
        params.addBodyParameter("scontent", newContent);
        params.addBodyParameter("sendtime", sendTime);
        params.addBodyParameter("type", "notice");
        params.addBodyParameter("synnum", app.getComid() + "|" + app.getPassword());

        new HttpUtils().send(HttpRequest.HttpMethod.POST, "http://api.example/LBBService.asmx/InsertLms_Notice", params, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException error, String msg) {
                Toast.makeText(PersonalActivity.this, msg, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String result = responseInfo.result;
                System.out.println("======：" + result);
                String s1 = result.substring(result.indexOf(">", result.indexOf(">") + 1) + 1);
                String flag = s1.substring(0, s1.indexOf("<"));
                if (flag.equals("1")) {
                } else if (flag.equals("0")) {
                }
            }
        });
    }
    /**
     * Formats a millisecond timestamp as yyyy-MM-dd HH:mm:ss; SimpleDateFormat accepts a Long here
     * as epoch milliseconds.
     */
    public String secondsToDate(long date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sdf.format(date);
    }
    /**
     * Load-more starts only when scrolling stops, the last item is visible, the content fills the
     * list and no load-more is already running.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_IDLE) {
            if (isBottom&&isFullScreen()&&isscroll) {
                isscroll=false;
                footerTextView.setVisibility(View.VISIBLE);
                footerTextView.setText("加载中······");
                startload(CMODE_LOADMORE);
            }
        }
    }

    /**
     * Last page requested. It is reset to 1 by first load and refresh, raised before each
     * load-more, and lowered again if that load-more fails.
     */
    private int currentPage = 1;
    /**
     * True when the last visible item is the last adapter item, footer included; onScroll updates
     * it.
     */
    boolean isBottom;

    /**
     * Example: items 20 to 24 visible (first 20, count 5) out of 25 gives 25 == 25, so the list is
     * at the bottom.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        isBottom = firstVisibleItem + visibleItemCount == totalItemCount;
    }

    /**
     * Adds up the heights of the list's visible children and compares the sum with the list's own
     * height. A short list that does not fill the screen never triggers load-more.
     */
    private boolean isFullScreen() {
        int allItemHeight = 0;
        for (int i = 0; i < pulldynamic.getChildCount(); i++) {
            allItemHeight += pulldynamic.getChildAt(i).getHeight();
        }
        return allItemHeight >= pulldynamic.getHeight();
    }

    private static final String URL = "http://api.example/LBBService.asmx/GetBabyAllContentByBabyid";

    /**
     * Requests one page of posts for id and merges them into diarys by mode: first load appends,
     * refresh replaces, load-more appends. It then posts the mode to the handler, which finishes
     * the spinner or redraws.
     */
    private void startload(final int mode) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("babyid", id);
        params.addBodyParameter("num", "10");
        params.addBodyParameter("ppage", "1");
        params.addBodyParameter("pnum", "3");
        // First load and refresh always ask for page 1. Load-more asks for the next page: with
        // currentPage 2 it sends page 3.
        if (mode == CMODE_FIRST || mode == CMODE_REFRESH) {
            currentPage = 1;
            params.addBodyParameter("page", "1");
        }
        if (mode == CMODE_LOADMORE) {
            currentPage++;
            params.addBodyParameter("page", currentPage + "");
        }
        params.addBodyParameter("synnum", app.getComid() + "|" + app.getPassword());
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.POST, URL, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String result = responseInfo.result;
                // The reply text between the first '{' and the last '}' is kept, and the post
                // array is taken from its first '['.
                String s1 = result.substring(result.indexOf("{") + 1, result.lastIndexOf("}"));

                if (s1.indexOf("[") != -1) {
                    String json = s1.substring(s1.indexOf("["));
                    if (json != null) {
                        try {
                            // Array text of 9 characters or fewer is skipped without parsing, so
                            // the list stays as it was.
                            if (json.length() > 9) {
                                Gson gson = new Gson();
                                Type t = new TypeToken<ArrayList<Diary>>() {
                                }.getType();

                                final ArrayList<Diary> list = gson.fromJson(json, t);
                                for (Diary diary : list) {
                                    // Each post is tagged with the app user's uid so the cached
                                    // rows can be found and deleted per user.
                                    diary.setUid(app.getUid());
                                }
                                // On the first load, posts are appended and cached on a background
                                // thread, keeping database writes out of the callback.
                                if (mode == CMODE_FIRST) {
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            saveIntoDb(list);
                                        }
                                    }
                                    ).start();
                                    diarys.addAll(list);
                                } else if (mode == CMODE_REFRESH) {
                                    // On refresh, the list is replaced. The cache is cleared and
                                    // rewritten only if posts were already shown, otherwise it is
                                    // left unchanged.
                                    if (diarys.size() > 0) {
                                        new Thread(new Runnable() {
                                                       @Override
                                                       public void run() {
                                                           deleteFromDb();
                                                           saveIntoDb(list);
                                                       }
                                                   }
                                        ).start();
                                    }
                                    diarys.clear();
                                    diarys.addAll(list);
                                } else if (mode == CMODE_LOADMORE) {
                                    // On load-more, pages are cached only while the cached post
                                    // count is 30 or less, so the cache stays small.
                                    new Thread() {
                                        @Override
                                        public void run() {
                                            try {
                                                if (db.count(Diary.class) <= 30) {
                                                    saveIntoDb(list);
                                                }
                                            } catch (DbException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }.start();
                                    diarys.addAll(list);

                                }
                                // isscroll is re-armed only after a successful parse.
                                adapter.notifyDataSetChanged();
                                isscroll=true;
                            }
                        } catch (Exception e) {
                        }
                    }
                } else if (mode == CMODE_LOADMORE) {
                    // With no array in the reply, load-more reports that there is nothing more.
                    footerTextView.setText("没有更多了");
                }
                // The mode doubles as the message code: 6 creates the adapter if needed, 7 ends
                // the refresh, 8 redraws.
                mHandler.sendEmptyMessage(mode);
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // On failure the spinner stops. A failed load-more restores the page number and
                // the guard so it can be retried; other modes get the LOADFAILURE toast.
                ptrFrame.refreshComplete();
                if (mode == CMODE_LOADMORE) {
                    currentPage--;
                    isscroll = true;
                    footerTextView.setText("无法加载，请检查网络");
                } else {
                    mHandler.sendEmptyMessage(LOADFAILURE);
                }
            }
        });

    }

    /**
     * Caches a page of posts with their comments and likes. Before saving, each child row is
     * tagged with its post id and the app user's uid so getFromDb and deleteFromDb can query by
     * them. Runs on background threads started by startload.
     */
    protected void saveIntoDb(ArrayList<Diary> diaries) {
        try {
            db.createTableIfNotExist(Diary.class);
            db.saveAll(diaries);
            db.createTableIfNotExist(BBSComment.class);
            for (Diary diary : diaries) {
                if (diary.getPinglun() != null) {
                    for (BBSComment com1 : diary.getPinglun()) {
                        com1.setDynamiID(diary.getID());
                        com1.setUid(app.getUid());
                    }
                }
                if (diary.getZan() != null) {
                    for (Likepeople likepeople : diary.getZan()) {
                        likepeople.setDiaryid(diary.getID());
                        likepeople.setCurruid(app.getUid());
                    }
                }
                // Likes for each post are replaced rather than merged, so unlikes are not left
                // behind in the cache.
                db.delete(Likepeople.class,WhereBuilder.b("diaryid","=",diary.getID()).and("curruid","=",app.getUid()));
                db.saveAll(diary.getZan());
                db.saveOrUpdateAll(diary.getPinglun());
            }
        } catch (DbException e) {
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * Rebuilds a DynamicEntry from the cache: the app user's posts, each with its comments by
     * dynamiID and its likes by diaryid and curruid. Returns an empty entry when no posts are
     * found, and null on a database error.
     */
    protected DynamicEntry getFromDb() {
        DynamicEntry dynamicEntry = new DynamicEntry();
        try {
            List<Diary> d = dbUtils.findAll(Selector.from(Diary.class).where(
                    WhereBuilder.b("uid","=",app.getUid()).and("uid","=",app.getUid())
            ));
            if (d != null) {
                for (int i = 0; i < d.size(); i++) {
                    List<BBSComment> c = dbUtils.findAll(Selector.from(BBSComment.class).where("dynamiID", "=", d.get(i).getID()));
                    d.get(i).setPinglun((ArrayList<BBSComment>) c);
                    List<Likepeople> like = dbUtils.findAll(Selector.from(Likepeople.class).where("diaryid", "=", d.get(i).getID()).and("curruid", "=", app.getUid()));
                    d.get(i).setZan(like);
                }
                dynamicEntry.setTeacher(d);
                return dynamicEntry;
            } else {
                return dynamicEntry;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return null;
    }
    /**
     * Deletes the app user's cached posts and comments; likes are replaced per post in saveIntoDb
     * instead.
     */
    protected void deleteFromDb() {
        try {
            dbUtils.delete(Diary.class,WhereBuilder.b("uid","=",app.getUid()));
            dbUtils.delete(BBSComment.class,WhereBuilder.b("uid","=",app.getUid()));
        } catch (DbException e) {
            e.printStackTrace();
        }

    }

    /**
     * Unregisters the receiver registered in onCreate.
     */
    @Override
    public void onDestroy() {
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    /**
     * Opens the keyboard for the comment field; the toggle comes first and showSoftInput then asks
     * for it directly.
     */
    private void showSoft() {
        InputMethodManager imm = (InputMethodManager) editText.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        imm.showSoftInput(editText, 0);
    }

    /**
     * Hides the keyboard using v's window token and always hides the comment box too, whatever
     * view is passed.
     */
    public void hideSoft(View v) {
        InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(v.getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
        mLayoutEdit.setVisibility(View.GONE);
    }

    /**
     * Fetches the header count for the app user, not for id, sending the current time. The reply
     * shows as "<count>个", and "0个" when it is empty.
     */
    public void getDou() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date curDate = new Date(System.currentTimeMillis());//获取当前时间
        String str = formatter.format(curDate);
        RequestParams params = new RequestParams();
        params.addBodyParameter("zid", app.getUid());
        params.addBodyParameter("lasttime", str);
        params.addBodyParameter("synnum", app.getComid() + "|" + app.getPassword());
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.POST, "http://api.example/LBBService.asmx/GetZanCountById150810", params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String result = responseInfo.result;

                if (result.indexOf("[") != -1) {
                    // The JSON is taken from the first '[' to the last ']', including both
                    // brackets.
                    String json = result.substring(result.indexOf("["), result.lastIndexOf("]") + 1);
                    Gson gson = new Gson();
                    Type t=new TypeToken<ArrayList<Bean>>(){}.getType();
                    List<Bean> list=gson.fromJson(json,t);
                    for(Bean bean:list)
                        bean.setUid(app.getUid());
                    // An empty list or a blank count both lead to the "0个" text below.
                    mBeanCount = list.isEmpty() ? null : list.get(0).getBeancount();
                        if(TextUtils.isEmpty(mBeanCount)){
                            tv_heartbinnum.setText("0"+"个");
                        }else{
                            tv_heartbinnum.setText(mBeanCount+"个");
                        }

                }
            }
            @Override
            public void onFailure(HttpException error, String msg) {
            }
        });
    }
}

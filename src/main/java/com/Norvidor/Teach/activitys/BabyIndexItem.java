/*
 * Shows one baby-index post (video, photo set or HTML text) with its author, like list and comment
 * thread, and lets the user like it, comment on it, reply to comments and delete their own
 * comments. onCreate reads the post from the Intent, builds the header view and fills it, and
 * onResume starts loading comments. Each server call runs through xUtils HttpUtils with callbacks
 * on the main thread, and its result comes back as a Handler message. LOADFINISH fans out one
 * reply request per top-level comment, and the replies are spliced into the shared comments list
 * right after their parent. Any change to likes or comments sets mDataIsChange, and the activity
 * then returns result code 5 when it stops.
 */
package com.Norvidor.Teach.activitys;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.Norvidor.Teach.BaseActivity;
import com.Norvidor.Teach.LeBaoBeiApp;
import com.Norvidor.Teach.OnGetUrlResultListener;
import com.Norvidor.Teach.R;
import com.Norvidor.Teach.adapter.CommentAdapter;
import com.Norvidor.Teach.adapter.GridImageAdapter;
import com.Norvidor.Teach.customer.BackProgressDialog;
import com.Norvidor.Teach.customer.CircleImageView;
import com.Norvidor.Teach.customer.HeightFixGridView;
import com.Norvidor.Teach.entrys.BBSComment;
import com.Norvidor.Teach.entrys.Diary;
import com.Norvidor.Teach.entrys.Likepeople;
import com.Norvidor.Teach.entrys.MyTask;
import com.Norvidor.Teach.entrys.ReplyComment;
import com.Norvidor.Teach.utils.Base64Util;
import com.Norvidor.Teach.utils.Timeutil;
import com.Norvidor.Teach.utils.ToastUtil;
import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 宝宝指数单独详情
 */
@SuppressLint("ShowToast")
public class BabyIndexItem extends BaseActivity implements
        View.OnClickListener, SwipeMenuListView.OnMenuItemClickListener,
        AdapterView.OnItemClickListener, OnGetUrlResultListener {
    /**
     * Backing list of the CommentAdapter; top-level comments and their replies sit in one flat
     * list, each reply placed after its parent. Any change must be followed by
     * notifyDataSetChanged or a setAdapter call.
     */
    private ArrayList<BBSComment> comments;
    // 评论list的适配器
    private CommentAdapter adapter;
    // 应用的全局变量
    private LeBaoBeiApp app;

    private TextView contentAuthor;
    private TextView contentAuthorclass;
    private TextView contentTime;
    // 说点什么
    private EditText editText;
    private CircleImageView header;
    private TextView content;
    private TextView photoTitle;
    private TextView like;
    private TextView likepeople;

    // ListView for comment
    private SwipeMenuListView commentListView;
    /**
     * Database from the application object, created there on first use; holds BBSComment and
     * Likepeople rows.
     */
    private DbUtils db;
    /**
     * Post passed in the Intent as the "diary" extra; onCreate needs it, and the like handler
     * changes its zan list and isZan flag in place.
     */
    private Diary diary;
    private ImageButton reply;

    /**
     * Bottom input bar; the overlay getEditClickView is shown with it so that a tap outside the
     * bar closes it.
     */
    private LinearLayout mLayoutEdit;
    private Button btnSend;
    private View getEditClickView;
    private BackProgressDialog pd;
    /**
     * Handler message codes; each async callback posts one of them so that list and view updates
     * run on the main thread.
     */
    private static final int LOADFINISH = 1;
    private static final int SENDSUCCESS = 2;
    private static final int DELETESUCCESS = 3;
    protected static final int GETREPLYCOMMENTDONE = 4;
    protected static final int REPLYCOMMENTSUCCESS = 5;
    /**
     * Like and unlike endpoints; Zan picks one from its boolean argument.
     */
    public static final String InserBabyZan = "http://app.service.example/LBBService.asmx/InserBabyZan0804";
    public static final String DelBabyZan = "http://app.service.example/LBBService.asmx/DelBabyZan1";
    public static final String GetBabyZan = "http://app.service.example/LBBService.asmx/GetBabyZan1";

    /**
     * Set once in onCreate from the application object; synnum joins company id and password with
     * a comma for the like endpoints, while the comment endpoints build the same pair with "|".
     */
    private String uid;
    private String uname;
    private String synnum;
    /**
     * Value of the "zid" Intent extra, sent as-is in every like request.
     */
    private String zid;
    /**
     * Base64 text of the post: "|"-separated media URLs for BabyVideo and BabyPhoto, HTML for any
     * other type.
     */
    private String text;
    private String phototitle;
    private String type;
    /**
     * commenterName and commentId come from the Intent and are used once all replies have loaded,
     * when whattodo is "reply_to_comment".
     */
    private String commenterName;
    private String commentId;
    private String inforId;
    private String babyId;
    /**
     * Value of the "whattodo" Intent extra; it must be present, because onCreate and the handler
     * call equals on it. "comments" opens the editor at once, and "reply_to_comment" opens a reply
     * to commentId after loading.
     */
    private String wtd;
    private HeightFixGridView image;
    private ImageView singleImage;
    private ImageView video_title;
    // 标识评论是否改变
    private boolean mDataIsChange = false;

    /**
     * Runs on the main thread, so list changes made here never overlap with the HTTP callbacks,
     * which xUtils also delivers on the main thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case LOADFINISH:
                    // Fires one reply request per top-level comment. The whole loop runs before
                    // any callback can run, so each index still points at a top-level comment when
                    // getReplyComment reads its id.
                    requestAllCount = comments.size();
                    for (int i = 0; i < comments.size(); i++) {
                        requestCount++;
                        getReplyComment(i);
                    }
                    break;
                // A new top-level comment was saved: reload the thread, then clear and close the
                // editor and enable the send button again.
                case SENDSUCCESS:
                    mDataIsChange = true;
                    setComments(inforId);
                    editText.setText("");
                    mLayoutEdit.setVisibility(View.GONE);
                    getEditClickView.setVisibility(View.GONE);
                    hideSoft(mLayoutEdit);
                    Toast.makeText(getApplication(), "评论成功", Toast.LENGTH_SHORT).show();
                    btnSend.setEnabled(true);
                    break;
                case DELETESUCCESS:
                    mDataIsChange = true;
                    setComments(inforId);
                    Toast.makeText(getApplication(), "评论删除成功", Toast.LENGTH_SHORT).show();
                    break;
                case GETREPLYCOMMENTDONE:
                    // The progress dialog stays up until the completion count matches the number
                    // of requests that were started.
                    if (requestCount == requestAllCount) {
                        pd.dismiss();
                        if (wtd.equals("reply_to_comment")) {
                            replyComment(commenterName, commentId);
                        }
                    }
                    break;
                // Same clean-up as SENDSUCCESS after a reply to a comment; reloading rebuilds the
                // list with the new reply in it.
                case REPLYCOMMENTSUCCESS:
                    editText.setText("");
                    mLayoutEdit.setVisibility(View.GONE);
                    getEditClickView.setVisibility(View.GONE);
                    hideSoft(mLayoutEdit);
                    Toast.makeText(getApplicationContext(), "回复成功", Toast.LENGTH_SHORT).show();
                    btnSend.setEnabled(true);
                    mDataIsChange = true;
                    setComments(inforId);
                    break;
                default:
                    break;
            }
        }
    };

    private DisplayImageOptions options;

    private ImageLoader imageLoader;

    /**
     * requestCount goes up once per reply request sent, and requestAllCount holds the comment
     * count at LOADFINISH.
     */
    private int requestCount = 0;
    private int requestAllCount;
    int requestReplayCommentCount;
    /**
     * 表示点击位置
     */
    private int clickPosition = 0;
    /**
     * 回复某一信息
     */
    private boolean replayComment = false;

    /**
     * Order matters here: text, type and the other post fields must be read from the diary before
     * initView, because getHeaderView decodes text when it builds the header.
     */
    @SuppressLint("InlinedApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_dynamic_baobaozhuye_list_item);
        app = ((LeBaoBeiApp) getApplicationContext());
        uid = app.getUid();
        uname = app.getUname();
        synnum = app.getComid() + "," + app.getPassword();
        // Reuses the application's database if it has one, otherwise asks the application to
        // create it.
        if (app.db == null) {
            db = app.createDbUtil();
        } else {
            db = app.db;
        }
        try {
            db.createTableIfNotExist(BBSComment.class);
        } catch (DbException e) {
            e.printStackTrace();
        }
        diary = getIntent().getParcelableExtra("diary");
        zid = getIntent().getStringExtra("zid");
        text = diary.getContent();
        phototitle = diary.getTitle();
        inforId = diary.getID();
        babyId = diary.getBabyID();
        type = diary.getN_Type();
        commenterName = getIntent().getStringExtra("commenterName");
        commentId = getIntent().getStringExtra("commentId");
        String author = diary.getUname();
        String authorclass = diary.getClassname();
        wtd = getIntent().getStringExtra("whattodo");
        initView();

        // The dialog stays up until comment loading finishes; onKeyDown lets Back through to the
        // default handling while it is shown.
        pd = new BackProgressDialog(this);
        pd.setActivity(this);
        pd.setCanceledOnTouchOutside(false);
        pd.setMessage("加载中。。。");
        pd.show();

        if (wtd.equals("comments")) {
            showSoft();
            // 让EdiText获取焦点
            editText.setVisibility(View.VISIBLE);
            mLayoutEdit.setVisibility(View.VISIBLE);
            editText.requestFocus();
        }

        // The avatar is sized to the square width the application supplies, then MyTask loads it
        // with the thumbnail URL built by doslurl.
        LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) header.getLayoutParams();
        param.width = app.gethWidth();
        param.height = app.gethWidth();
        header.setLayoutParams(param);
        String slurl = doslurl(diary.getImageurl());
        MyTask myTask = new MyTask(this, header, diary.getImageurl(), slurl);
        myTask.execute(slurl);
        contentAuthor.setText(author);
        if (authorclass != null && !authorclass.isEmpty()) {
            contentAuthorclass.setText("(" + authorclass + ")");
        } else {
            contentAuthorclass.setText("");
        }
        contentTime.setText(Timeutil.parseTime(diary.getWdate()));

        setContent();
        setZan();

        // 重写回退键
        editText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    mLayoutEdit.setVisibility(View.GONE);
                    getEditClickView.setVisibility(View.GONE);
                    hideSoft(mLayoutEdit);
                    editText.setHint("说点什么吧。。。");
                    editText.setText("");

                }
                return false;
            }
        });
    }

    /**
     * Makes sure the like list is not null, so later add and size calls on it work, and shows "已赞"
     * or "赞" from the string flag "true".
     */
    private void setZan() {
        if (diary.getZan() == null) {
            diary.setZan(new ArrayList<Likepeople>());
        }
        if (diary.getIsZan().equals("true")) {
            like.setText("已赞");
        } else {
            like.setText("赞");
        }
        setlikepeople();
    }

    /**
     * Picks the layout by type. Videos show the first decoded URL as a thumbnail with a play
     * marker. Photos use the single image for one URL and the grid for more, for example
     * "a.jpg|b.jpg" gives two grid cells. Other types render decoded HTML in the content view.
     */
    private void setContent() {
        if (type.equals("BabyVideo")) {
            photoTitle.setVisibility(View.VISIBLE);
            if (!"".equals(phototitle)) {

                photoTitle.setText(phototitle.toString());
            } else {

                photoTitle.setText("发表视频");
            }
            // Only the first entry of the "|"-separated list is used as the video's preview image.
            String[] imageUrls = Base64Util.decodeBase64Img(text).split("\\|");
            image.setVisibility(View.GONE);
            content.setVisibility(View.GONE);
            singleImage.setVisibility(View.VISIBLE);
            video_title.setVisibility(View.VISIBLE);
            String slurl = doslurl(imageUrls[0]);
            MyTask myTask = new MyTask(this, singleImage, imageUrls[0], slurl);
            myTask.execute(slurl);
        } else if (type.equals("BabyPhoto")) {
            photoTitle.setVisibility(View.VISIBLE);
            if (!"".equals(phototitle)) {
                photoTitle.setText(phototitle.toString());
            } else {
                photoTitle.setText("发表照片");
            }
            String[] imageUrls = Base64Util.decodeBase64Img(text).split("\\|");
            if (imageUrls.length == 1) {
                singleImage.setVisibility(View.VISIBLE);
                image.setVisibility(View.GONE);
                content.setVisibility(View.GONE);
                String slurl = doslurl(imageUrls[0]);
                MyTask myTask = new MyTask(this, singleImage, imageUrls[0], slurl);
                myTask.execute(slurl);
            } else {
                image.setVisibility(View.VISIBLE);
                singleImage.setVisibility(View.GONE);
                content.setVisibility(View.GONE);
                GridImageAdapter gridImageAdapter = new GridImageAdapter(getApplicationContext(), imageUrls, imageLoader, this, true);
                image.setAdapter(gridImageAdapter);
            }
        } else {
            content.setVisibility(View.VISIBLE);
            photoTitle.setVisibility(View.GONE);
            image.setVisibility(View.GONE);
            singleImage.setVisibility(View.GONE);
            content.setText(Html.fromHtml(Base64Util.decodeBase64(text)));
        }
    }

    /**
     * Initialises the shared ImageLoader with a default configuration and builds display options
     * that cache in memory and on disk with RGB_565 bitmaps. It then finds the views and adds the
     * header, which also creates every header field used in onCreate.
     */
    @Override
    protected void initView() {
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
        options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_default)
                .showImageForEmptyUri(R.drawable.ic_empty).showImageOnFail(R.drawable.ic_empty).cacheInMemory(true)
                .cacheOnDisk(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();
        commentListView = (SwipeMenuListView) findViewById(R.id.baobaozhuye_comment);
        editText = (EditText) findViewById(R.id.baobaozhuye_edit);
        mLayoutEdit = (LinearLayout) findViewById(R.id.layout_edit);
        btnSend = (Button) findViewById(R.id.btn_send);
        getEditClickView = findViewById(R.id.view_get_edit_click);
        // The header takes list position 0, which is why onItemClick subtracts one to index into
        // comments.
        commentListView.addHeaderView(getHeaderView());
        commentListView.setOnItemClickListener(this);
        getEditClickView.setOnClickListener(this);
        super.initView();
    }

    /**
     * Creates the list and adapter once and fetches comments only while the list is empty, so
     * returning to this screen keeps the loaded thread. The adapter and swipe menu are attached
     * again on every resume.
     */
    @Override
    protected void onResume() {
        if (comments == null) {
            comments = new ArrayList<BBSComment>();
        }
        if (adapter == null) {
            adapter = new CommentAdapter(getApplicationContext(), comments);
        }
        if (comments.size() < 1) {
            setComments(inforId);
        }

        commentListView.setAdapter(adapter);
        SwipeMenuCreator creator = createSwipeMenu();
        commentListView.setMenuCreator(creator);
        commentListView.setOnMenuItemClickListener(this);

        super.onResume();
    }

    /**
     * Called by the base activity's send action; posts the comment before passing the call on.
     */
    @Override
    public void send(View v) {
        sendComment();
        super.send(v);
    }

    /**
     * 强制显示键盘
     *
     */
    private void showSoft() {
        InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        imm.showSoftInput(editText, 0);
    }

    /**
     * 强制隐藏键盘
     *
     * @param v
     */
    private void hideSoft(View v) {
        InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /***
     * 发送评论到服务器
     */
    public void sendComment() {
        String content = editText.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            Toast.makeText(this, "发送内容不能为空", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(content.substring(content.indexOf(":") + 1))) {
            Toast.makeText(this, "发送内容不能为空", Toast.LENGTH_SHORT).show();
        } else {
            // Disabled until the request ends; the failure callbacks and the success messages
            // enable it again.
            btnSend.setEnabled(false);
            if (replayComment && clickPosition != -1) {
                sendReplyComment(clickPosition);
                // The reply target is reset straight after sending, so the next send becomes a
                // plain comment unless another item is tapped.
                clickPosition = -1;
                replayComment = false;
            } else {
                sendReply();
            }
        }

    }

    /**
     * 检测是否存在
     * <p/>
     * 存在返回true
     *
     * @param existing
     * @param c
     */
    protected boolean isContainComments(ArrayList<BBSComment> existing, BBSComment c) {
        for (BBSComment bbsComment : existing) {
            if (bbsComment.getId().equals(c.getId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Each list row gets one swipe action, a 90 dp red delete button; its index 0 is handled in
     * onMenuItemClick.
     */
    private SwipeMenuCreator createSwipeMenu() {

        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
                // set item background
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
                // set item width
                deleteItem.setWidth(dp2px(90));
                // set a icon
                deleteItem.setIcon(R.drawable.ic_delete);
                // add to menu
                menu.addMenuItem(deleteItem);
            }
        };

        return creator;
    }

    /**
     * Converts dp to pixels with the display density, for example 90 dp at density 2.0 gives 180
     * px.
     */
    private int dp2px(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    private void print(String msg) {
    }

    /**
     * Only rows whose commentuid is set can be replied to. The target index is stored even when
     * the user taps their own comment, but the editor opens only for other users' comments.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (position > 0 && comments.get(position - 1).getCommentuid() != null) {
            clickPosition = position - 1;
            replayComment = true;
            // 当点击自身时，不能回复
            if (app.getUname().equals(comments.get(position - 1).getCommentuname())) {
                Toast.makeText(getApplication(), "不能回复自己", Toast.LENGTH_SHORT).show();
            } else {
                replyComment(comments.get(position - 1).getCommentuname(), null);
            }
        }

    }

    /**
     * Only the author may delete, checked by comparing commentuid with the current uid. The row
     * leaves the local list at once, and the server call that follows triggers a full reload on
     * success.
     */
    @Override
    public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
        switch (index) {
            case 0:
                // delete
                LeBaoBeiApp app = (LeBaoBeiApp) getApplication();
                if (comments.get(position).getCommentuid() != null
                        && comments.get(position).getCommentuid().equals(app.getUid())) {
                    deleteComment(app.getComid(), comments.get(position).getId());
                    comments.remove(position);
                    commentListView.setAdapter(adapter);
                } else {
                    Toast.makeText(getApplication(), "无法删除", Toast.LENGTH_SHORT).show();
                }
                break;
        }
        // false : close the menu; true : not close the menu
        return false;
    }

    /**
     * Inflates the post header and binds its views to fields. Tapping the single image opens the
     * video player with the decoded URL for videos, or the image viewer at index 0 for photos.
     */
    private View getHeaderView() {
        View view = View.inflate(this, R.layout.layout_dynamic_baobaozhuye_list_item_headerlayout, null);
        header = (CircleImageView) view.findViewById(R.id.dynamic_portrite);
        content = (TextView) view.findViewById(R.id.tv_content);
        photoTitle = (TextView) view.findViewById(R.id.photo_title);
        image = (HeightFixGridView) view.findViewById(R.id.gv_image);
        singleImage = (ImageView) view.findViewById(R.id.single_image);
        video_title = (ImageView) view.findViewById(R.id.video_title);
        contentAuthor = (TextView) view.findViewById(R.id.baobaozhuye_list_item_author);
        contentAuthorclass = (TextView) view.findViewById(R.id.baobaozhuye_list_item_authorclass);
        contentTime = (TextView) view.findViewById(R.id.baobaozhuye_list_item_time);
        reply = (ImageButton) view.findViewById(R.id.baobaozhuye_list_item_reply);
        like = (TextView) view.findViewById(R.id.baobaozhuye_list_item_like);
        likepeople = (TextView) view.findViewById(R.id.baobaozhuye_list_item_like_people);
        likePeopleNum = (TextView) view.findViewById(R.id.baobaozhuye_list_item_like_people_num);
        likeLayout = (LinearLayout) view.findViewById(R.id.baobaozhuye_list_item_like_people_layout);
        like.setOnClickListener(this);
        reply.setOnClickListener(this);
        // Decoded once when the header is built; the click handler splits it on "|" for the image
        // viewer.
        final String url = Base64Util.decodeBase64Img(text);
        singleImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 当发表的是视频时 跳转到播放视频的页面
                if (type.equals("BabyVideo")) {
                    Intent i = new Intent(BabyIndexItem.this, PlayVideoActivity.class);
                    i.putExtra("VIDEO_PATH", Base64Util.decodeBase64Img(text));
                    startActivity(i);
                } else {
                    String[] imageUrls = url.split("\\|");
                    startActivity(new Intent(getApplicationContext(), ShowImageActivity.class).setFlags(
                            Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("photoUrl", imageUrls).putExtra("index", 0));
                    overridePendingTransition(R.anim.zoomin, 0);
                }
            }
        });

        return view;
    }

    /**
     * Like counter badge and the row that holds the likers' names; both are bound in
     * getHeaderView.
     */
    TextView likePeopleNum;
    LinearLayout likeLayout;

    /**
     * 评论、回复某一个评论的controller类
     * <p/>
     * 若commentId 不为null表示回复该评论
     *
     * @param commenterName
     * @param commentId
     */
    private void replyComment(String commenterName, String commentId) {
        if (commentId != null) {
            for (int i = 0; i < comments.size(); i++) {
                if (commentId.equals(comments.get(i).getId())) {
                    clickPosition = i;
                    replayComment = true;
                    break;
                }
            }
        }
        SpannableString ss = new SpannableString(commenterName);
        ForegroundColorSpan span = new ForegroundColorSpan(Color.parseColor("#59A8C6"));
        ss.setSpan(span, 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        String mHint = "回复" + ss + ":";
        editText.setHint(mHint);
        // 让EdiText获取焦点
        editText.requestFocus();
        mLayoutEdit.setVisibility(View.VISIBLE);
        getEditClickView.setVisibility(View.VISIBLE);

        // 弹起键盘
        showSoft();
    }

    /**
     * Handles the tap-outside overlay (clears and closes the editor), the reply button (toggles
     * the editor), the report button (a confirm dialog whose OK action has no body) and the like
     * button.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_get_edit_click:
                editText.setText("");
                editText.setHint("说点什么吧。。。");
                mLayoutEdit.setVisibility(View.GONE);
                hideSoft(mLayoutEdit);
                getEditClickView.setVisibility(View.GONE);

                break;
            case R.id.baobaozhuye_list_item_reply:
                if (mLayoutEdit.getVisibility() == View.GONE) {
                    mLayoutEdit.setVisibility(View.VISIBLE);
                    getEditClickView.setVisibility(View.VISIBLE);
                    // 让EdiText获取焦点
                    editText.requestFocus();

                    showSoft();
                } else {
                    mLayoutEdit.setVisibility(View.GONE);
                    getEditClickView.setVisibility(View.GONE);
                    hideSoft(mLayoutEdit);
                }
                break;
            case R.id.btn_report:
                AlertDialog.Builder Builder = new AlertDialog.Builder(this);
                Builder.setTitle("提示");
                Builder.setMessage("你确定举报该条信息");
                Builder.setNegativeButton("取消", null);
                Builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                Builder.create().show();
                break;

            // Updates the screen first: the label, the isZan flag and the local like list change
            // before the server answers, and a failed request only shows a toast.
            case R.id.baobaozhuye_list_item_like:

                if (diary.getIsZan().equals("true")) {
                    like.setText("赞");

                    Zan(false, diary.getID(), uid, uname, synnum);
                    diary.setIsZan("false");

                    for (int i = 0; i < diary.getZan().size(); i++) {
                        if (diary.getZan().get(i).getUid().equals(uid)) {
                            diary.getZan().remove(i);
                        }
                    }

                } else {
                    like.setText("已赞");
                    Zan(true, diary.getID(), uid, uname, synnum);
                    diary.setIsZan("true");
                    if (diary.getZan() == null) {
                        diary.setZan(new ArrayList<Likepeople>());
                    }
                    Likepeople l = new Likepeople(diary.getID(), uid, uname, uid);
                    l.setCurruid(app.getUid());
                    diary.getZan().add(l);
                }
                mDataIsChange = true;
                setlikepeople();
                // 保存数据库
                try {
                    db.delete(Likepeople.class,
                            WhereBuilder.b("diaryid", "=", diary.getID()).and("curruid", "=", uid));
                    db.saveAll(diary.getZan());
                } catch (DbException e) {
                    e.printStackTrace();
                }

                break;
        }
    }

    /**
     * Posts a like or an unlike with a 5000 ms timeout. The body holds the post id, zid, the user,
     * type "1" and the company/password pair rebuilt from the application object.
     */
    private void Zan(boolean iszan, String id, String uid, String uname, String synnum) {
        String s = iszan == true ? InserBabyZan : "http://app.service.example/LBBService.asmx/DelBabyZan1";
        HttpUtils utils = new HttpUtils(5000);
        RequestParams params = new RequestParams();
        params.addBodyParameter("id", id);
        params.addBodyParameter("zid", zid);
        params.addBodyParameter("uid", uid);
        params.addBodyParameter("uname", uname);
        params.addBodyParameter("type", "1");
        params.addBodyParameter("synnum", app.getComid() + "," + app.getPassword());

        utils.send(HttpMethod.POST, s, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                ToastUtil.showText(BabyIndexItem.this, "失败了！");
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                ToastUtil.showText(BabyIndexItem.this, iszan == true ? "点赞成功" : "取消赞成功");
            }
        });

    }

    /**
     * Lists the likers' names joined by commas, for example three likers give "A,B,C". The count
     * badge uses the nzannum background above 9 likes and nzannum1 otherwise, and the whole row is
     * hidden when no names are shown.
     */
    private void setlikepeople() {

        likepeople.setText("");
        if (diary.getZan() != null) {
            likepeople.setVisibility(View.VISIBLE);
            for (int j = 0; j < diary.getZan().size(); j++) {
                if (j < diary.getZan().size() - 1) {
                    likepeople.append(diary.getZan().get(j).getUname() + ",");
                } else {
                    likepeople.append(diary.getZan().get(j).getUname());
                }
            }
        } else {
            likepeople.setVisibility(View.GONE);
        }
        if (diary.getZan() != null) {
            if(diary.getZan().size()>9){
                likePeopleNum.setBackgroundResource(R.drawable.nzannum);
            }
            if(diary.getZan().size()<=9){
                likePeopleNum.setBackgroundResource(R.drawable.nzannum1);
            }
            likePeopleNum.setText(""+diary.getZan().size());
        }
        if (likepeople.getText() == null || likepeople.getText().toString().trim().equals("")) {
           likeLayout.setVisibility(View.GONE);
        } else {
            likeLayout.setVisibility(View.VISIBLE);
        }
    }

    /***
     * 加载数据data数据
     *
     * @param infoId
     */
    private void setComments(final String infoId) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("infoid", infoId);
        params.addBodyParameter("num", "10");
        params.addBodyParameter("page", "1");
        params.addBodyParameter("synnum", app.getComid() + "|" + app.getPassword());
        new HttpUtils().send(HttpMethod.POST, "http://app.service.example/LBBService.asmx/GetBabyCommentInfoByInfoid1",
                params,

                new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException error, String msg) {
                        print("获取评论失败");
                        pd.dismiss();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        String request = responseInfo.result;

                        // Only the part from the first "[" to the last "]" is parsed as JSON, so
                        // any text around the array in the response body is dropped.
                        if (request.indexOf("[") != -1) {
                            request = request.substring(request.indexOf("["), request.lastIndexOf("]") + 1);
                            Gson gson = new Gson();
                            Type type = new TypeToken<ArrayList<BBSComment>>() {
                            }.getType();
                            comments.clear();
                            comments.addAll((gson.fromJson(request, type)));
                            adapter.notifyDataSetChanged();
                            // An empty array needs no reply requests, so the dialog closes here
                            // and LOADFINISH is not sent.
                            if (comments.size() == 0) {
                                pd.dismiss();
                            } else {
                                for (int i = 0; i < comments.size(); i++) {
                                    comments.get(i).setDynamiID(infoId);
                                    comments.get(i).setUid(app.getUid());
                                }

                                try {
                                    db.saveOrUpdateAll(comments);
                                } catch (DbException e) {
                                    e.printStackTrace();
                                }

                                handler.sendEmptyMessage(LOADFINISH);

                            }
                        } else {
                            // No array in the response: the list keeps what it had, and LOADFINISH
                            // still fans out reply requests for it.
                            handler.sendEmptyMessage(LOADFINISH);
                            pd.dismiss();
                        }
                    }
                });
    }

    /**
     * Requests the replies of the comment at position and converts each ReplyComment into a
     * BBSComment. Its commentid holds the parent id, which addReplyComments uses to place it.
     * GETREPLYCOMMENTDONE is sent after every successful response, with or without replies; a
     * failed request sends nothing.
     */
    private void getReplyComment(int position) {
        RequestParams params = new RequestParams();
        String id = comments.get(position).getId();
        params.addBodyParameter("infoid", inforId);
        params.addBodyParameter("commentid", id);
        params.addBodyParameter("synnum", app.getComid() + "|" + app.getPassword());
        HttpUtils utils = new HttpUtils();
        utils.send(HttpRequest.HttpMethod.POST, "http://app.service.example/LBBService.asmx/GetHuitieByid1", params,

                new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException error, String msg) {
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        if (responseInfo.result.indexOf("[") != -1) {

                            String json = responseInfo.result.substring(responseInfo.result.indexOf("["),
                                    responseInfo.result.lastIndexOf("]") + 1);
                            Type type = new TypeToken<ArrayList<ReplyComment>>() {
                            }.getType();
                            Gson gson = new Gson();

                            ArrayList<ReplyComment> rc = gson.fromJson(json, type);
                            List<BBSComment> reComments = new ArrayList<>();
                            for (int k = 0; k < rc.size(); k++) {
                                System.out.println("=======" + rc.get(k).toString());
                                BBSComment c = new BBSComment();
                                c.setCommentid(rc.get(k).getCommentid());
                                c.setCommentuname(rc.get(k).getCommentuname());
                                c.setContent(rc.get(k).getContent());
                                c.setId(rc.get(k).getId());
                                c.setCommentuid(rc.get(k).getCommentuid());
                                reComments.add(c);
                            }

                            addReplyComments(reComments);
                        }
                        handler.sendEmptyMessage(GETREPLYCOMMENTDONE);
                    }
                });
    }

    /**
     * Takes the parent id from the first reply and inserts the whole batch right after the
     * matching comment. If no comment matches, the batch is dropped. An empty batch returns at
     * once, before get(0) is reached.
     */
    public synchronized void addReplyComments(List<BBSComment> bbsComments) {
        // 没有回复时无需插入
        if (bbsComments.isEmpty()) {
            return;
        }

        for (int i = 0; i < comments.size(); i++) {
            if (bbsComments.get(0).getCommentid().equals(comments.get(i).getId())) {
                comments.addAll(i + 1, bbsComments);
                adapter.notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * Posts a top-level comment with the trimmed text, the local time as "yyyy-MM-dd HH:mm:ss" and
     * the user's flag as the commenter type; success posts SENDSUCCESS.
     */
    private void sendReply() {
        Toast.makeText(this, "评论发表中", Toast.LENGTH_SHORT).show();
        LeBaoBeiApp leBaoBeiApp = (LeBaoBeiApp) getApplication();
        RequestParams params = new RequestParams();

        params.addBodyParameter("comid", leBaoBeiApp.getComid());
        params.addBodyParameter("infoid", inforId);
        params.addBodyParameter("infotype", type);
        params.addBodyParameter("babyid", babyId);

        params.addBodyParameter("content", editText.getText().toString().trim());
        params.addBodyParameter("commenttime",
                new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis())));
        params.addBodyParameter("commentuid", leBaoBeiApp.getUid());
        params.addBodyParameter("commentuname", leBaoBeiApp.getUname());
        params.addBodyParameter("commentutype", leBaoBeiApp.getUserflag() + "");
        params.addBodyParameter("synnum", leBaoBeiApp.getComid() + "|" + leBaoBeiApp.getPassword());


        new HttpUtils().send(HttpMethod.POST,

                "http://app.service.example/LBBService.asmx/SaveBabyCommentInfo2", params,

                new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        print("发送失败");
                        btnSend.setEnabled(true);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        print(responseInfo.result);
                        handler.sendEmptyMessage(SENDSUCCESS);

                    }
                });
    }

    /**
     * 回复评论的方法
     *
     * @param pos
     */
    private void sendReplyComment(int pos) {
        Toast.makeText(this, "回复评论发表中", Toast.LENGTH_SHORT).show();
        LeBaoBeiApp app = (LeBaoBeiApp) getApplication();
        RequestParams params = new RequestParams();
        params.addBodyParameter("comid", app.getComid());
        params.addBodyParameter("infoid", inforId);
        params.addBodyParameter("infotype", type);
        params.addBodyParameter("content",
                "回复" + comments.get(pos).getCommentuname() + ":" + editText.getText().toString());
        params.addBodyParameter("commentuid", app.getUid());
        params.addBodyParameter("commentuname", app.getUname());
        params.addBodyParameter("commentutype", "2");
        params.addBodyParameter("Commentid", comments.get(pos).getId());
        params.addBodyParameter("babyid", babyId);
        params.addBodyParameter("synnum", app.getComid() + "|" + app.getPassword());
        HttpUtils utils = new HttpUtils();
        utils.send(HttpMethod.POST,
                "http://app.service.example/LBBService.asmx/SaveHuitiestr2", params,

                new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException error, String msg) {
                        Toast.makeText(getApplicationContext(), "回复评论失败" + msg, Toast.LENGTH_SHORT).show();
                        btnSend.setEnabled(true);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        print(responseInfo.result);
                        Message message = new Message();
                        message.arg1 = pos;
                        message.what = REPLYCOMMENTSUCCESS;
                        handler.sendMessage(message);
                    }
                });
    }

    /**
     * 删除评论的方法
     *
     * @param comid
     */
    private void deleteComment(String comid, String id) {
        RequestParams params = new RequestParams();
        params.addBodyParameter("comid", comid);
        params.addBodyParameter("id", id);
        params.addBodyParameter("synnum", app.getComid() + "|" + app.getPassword());
        HttpUtils utils = new HttpUtils();

        utils.send(HttpRequest.HttpMethod.POST,

                "http://app.service.example/LBBService.asmx/DeleteBabyCommentInfoByInfoid", params,

                new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException error, String msg) {
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        handler.sendEmptyMessage(DELETESUCCESS);

                    }
                });
    }

    /**
     * Back closes an open editor and resets the reply target and hint without leaving; otherwise,
     * or while the dialog is showing, it falls through to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (pd.isShowing()) {
                return super.onKeyDown(keyCode, event);
            }
            if (mLayoutEdit.getVisibility() == View.VISIBLE) {
                clickPosition = -1;
                replayComment = false;
                editText.setText("");
                editText.setHint("说点什么吧。。。");
                mLayoutEdit.setVisibility(View.GONE);
                getEditClickView.setVisibility(View.GONE);
                hideSoft(mLayoutEdit);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Result code 5 on the original Intent tells the caller that likes or comments changed.
     */
    @Override
    public void stopActivity() {
        if (mDataIsChange) {
            setResult(5, getIntent());
        }
        super.stopActivity();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Builds the thumbnail URL by prefixing "sl" to the last path segment, for example
     * "x/y/pic.jpg" becomes "x/y/slpic.jpg". replaceAll treats that segment as a regular
     * expression and changes every match in the URL.
     */
    private String doslurl(String dourl) {
        String[] newurl = dourl.split("/");
        return dourl.replaceAll(newurl[newurl.length - 1], "sl" + newurl[newurl.length - 1]);
    }

    /**
     * Callback through OnGetUrlResultListener; shows the given URL in the given view with the
     * shared caching options.
     */
    @Override
    public void onGetListener(Boolean result, ImageView imageview, String imageurl) {
        imageLoader.displayImage(imageurl, imageview, options);

    }
}

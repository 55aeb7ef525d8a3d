/*
 * Implements a one-to-one chat screen. Outgoing messages go through SocketThreadManager as single
 * text packets; incoming ones arrive while the screen is resumed as "BC" broadcasts and are parsed
 * by getSocketMessage. Every displayed message passes through addMsg, which saves a Chat row,
 * appends it to msgs, scrolls to it and creates or updates this peer's ChatHistory row. Picked
 * images are uploaded by UploadFileUtil and sent once onUploadDone supplies a URL; received images
 * are downloaded by DownLoadFileUtil. Voice clips are recorded by RecordUtil, which reports back
 * through handler. onResume sets the static rid and isTopActivity, and onPause clears only
 * isTopActivity.
 */
package com.Norvidor.Teach.activitys;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.Norvidor.Teach.BaseActivity;
import com.Norvidor.Teach.LeBaoBeiApp;
import com.Norvidor.Teach.R;
import com.Norvidor.Teach.chatRecord.RecordUtil;
import com.Norvidor.Teach.chatface.FaceConversionUtil;
import com.Norvidor.Teach.db.ContactsListDB;
import com.Norvidor.Teach.entrys.Chat;
import com.Norvidor.Teach.entrys.ChatHistory;
import com.Norvidor.Teach.entrys.OutlineRecord;
import com.Norvidor.Teach.myinterface.OnDownLoadFileListener;
import com.Norvidor.Teach.myinterface.OnUploadFileListener;
import com.Norvidor.Teach.socket.SocketThreadManager;
import com.Norvidor.Teach.utils.DownLoadFileUtil;
import com.Norvidor.Teach.utils.PushUtil;
import com.Norvidor.Teach.utils.UploadFileUtil;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 一对一聊天。extras: "rid" 对方uid，"rn" 对方姓名。
 * 消息经 Socket 收发；聊天记录存在表 Chat，未读的离线消息（OutlineRecord）打开时并入记录后删除，
 * 最后一条写入会话列表（ChatHistory）。收到的图片和语音先下载到本地再显示、播放。
 */
public class ChatActivity extends BaseActivity implements OnUploadFileListener, OnDownLoadFileListener {

	/** 聊天界面在前台时为true，此时 BackgroundServices 不再处理 rid 发来的消息 */
	public static boolean isTopActivity = false;
	/** 前台聊天界面的对方uid */
	public static String rid;

	/**
	 * Created before every recording starts; the mkdirs result is ignored, so an existing folder
	 * is fine.
	 */
	private static final String RECORD_DIR = "/sdcard/MyVoiceForder/Record/";
	/**
	 * These values are stored in Chat.type and ChatHistory.type and compared with
	 * OutlineRecord.getType().
	 */
	private static final int TYPE_TEXT = 0;
	private static final int TYPE_IMG = 1;
	private static final int TYPE_RECORD = 2;

	private String mRid;
	private String rn;
	private LeBaoBeiApp app;
	private DbUtils db;
	private ListView listView;
	private EditText input;
	private Button voiceBt;
	private List<Chat> msgs;
	private ChatMsgAdapter adapter;
	private RecordUtil recordUtil = new RecordUtil();
	private MediaPlayer player;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	/** 聊天字号（sp），SettingTextSizeActivity 存在 chatSetting 的 textsize */
	private int textSize;

	/**
	 * Created on the main thread, so messages posted from the socket, recording and upload helpers
	 * are handled where views may be changed.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:// Socket发送失败
				Toast.makeText(ChatActivity.this, "发送失败，请检查网络", Toast.LENGTH_SHORT).show();
				break;
			case 3:// 录音已上传 "本地路径,秒数,网址"
				// Example: "/p/a.amr,5,U" sends U and stores "5,/p/a.amr", seconds first, the form
				// the adapter splits on.
				String[] s = ((String) msg.obj).split(",");
				sendPacket(s[2], "record");
				addMsg(0, TYPE_RECORD, s[1] + "," + s[0], now());
				break;
			case 4:// 收到的语音已下载 "本地路径,秒数,网址"，arg1 为第几条
				String[] d = ((String) msg.obj).split(",");
				// arg1 is the list position of the voice row that asked for the download.
				Chat chat = msgs.get(msg.arg1);
				chat.setContent(d[1] + "," + d[0]);
				update(chat);
				play(d[0]);
				break;
			case 7:
				Toast.makeText(ChatActivity.this, "正在录音，松开发送", Toast.LENGTH_SHORT).show();
				break;
			case 8:
				Toast.makeText(ChatActivity.this, "录音时间太短", Toast.LENGTH_SHORT).show();
				break;
			case 123:
				Toast.makeText(ChatActivity.this, "图片上传中", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// "BC" carries one raw socket line in the "response" extra; the other registered
			// action means new offline messages have been stored.
			if ("BC".equals(intent.getAction())) {
				getSocketMessage(intent.getStringExtra("response"));
			} else {
				// 后台拉取的离线消息已存为 OutlineRecord
				readUnread();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_chat);
		initView();
		app = (LeBaoBeiApp) getApplication();
		mRid = getIntent().getStringExtra("rid");
		rn = getIntent().getStringExtra("rn");
		// The static copy tells other code which peer is on screen.
		rid = mRid;
		titleView.setText(rn);
		doneBt.setVisibility(View.GONE);
		// Reuses the application's DbUtils, or creates one if there is none yet.
		db = app.db == null ? app.createDbUtil() : app.db;
		try {
			db.createTableIfNotExist(Chat.class);
			db.createTableIfNotExist(OutlineRecord.class);
			db.createTableIfNotExist(ChatHistory.class);
			// In xUtils, orderBy(column, false) sorts ascending, so the oldest message comes
			// first, matching how addMsg appends new ones at the end.
			msgs = db.findAll(Selector.from(Chat.class).where("uid", "=", app.getUid())
					.and("rid", "=", mRid).orderBy("id", false));
		} catch (DbException e) {
			e.printStackTrace();
		}
		// msgs is null if the query threw or returned nothing; the adapter and addMsg both need a
		// list.
		if (msgs == null) {
			msgs = new ArrayList<Chat>();
		}
		// Defaults to 16 sp when no size has been saved.
		textSize = getSharedPreferences("chatSetting", Context.MODE_PRIVATE).getInt("textsize", 16);
		FaceConversionUtil.getInstace().getFileText(this);
		imageLoader = ImageLoader.getInstance();
		// RGB_565 uses half the memory of ARGB_8888 but has no transparency.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_default)
				.showImageForEmptyUri(R.drawable.ic_empty).showImageOnFail(R.drawable.ic_empty)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();

		listView = (ListView) findViewById(R.id.chat_listview);
		input = (EditText) findViewById(R.id.chat_input);
		voiceBt = (Button) findViewById(R.id.chat_voice);
		adapter = new ChatMsgAdapter();
		listView.setAdapter(adapter);

		findViewById(R.id.chat_send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendText();
			}
		});
		findViewById(R.id.chat_image).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_PICK);
				intent.setType("image/*");
				startActivityForResult(intent, SELECTPHOTOFROMABLUM);
			}
		});
		findViewById(R.id.chat_face).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showFaces();
			}
		});
		voiceBt.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					voiceBt.setText("松开发送");
					try {
						new File(RECORD_DIR).mkdirs();
						// RecordUtil reports through handler: 7 when recording starts, 8 when the
						// clip is too short, and 3 once it has been uploaded.
						recordUtil.startReco(mRid, app.getUid(), app.getUname(), handler, ChatActivity.this);
					} catch (Exception e) {
						Toast.makeText(ChatActivity.this, "无法录音", Toast.LENGTH_SHORT).show();
					}
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					voiceBt.setText("按住说话");
					recordUtil.stopReco();
					break;
				}
				// Consuming every touch means the button never produces an ordinary click.
				return true;
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Set again because another chat screen may have changed the static value while this one
		// was paused.
		rid = mRid;
		isTopActivity = true;
		UploadFileUtil.getInstance().setListener(this);
		DownLoadFileUtil.getInstance().setDownLoadFileListener(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("BC");
		filter.addAction("GetNewMessageFromBackground");
		// Registered here and unregistered in onPause, so socket lines that arrive while paused
		// are not handled by this screen; isTopActivity is false then.
		registerReceiver(receiver, filter);
		// Picks up offline messages that were stored while this screen was not in front.
		readUnread();
	}

	@Override
	protected void onPause() {
		isTopActivity = false;
		unregisterReceiver(receiver);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		if (player != null) {
			player.release();
			player = null;
		}
		super.onDestroy();
	}

	private String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/**
	 * 把对方发来、还未读的离线消息并入聊天记录，然后从 OutlineRecord 删除（会话列表的未读数随之清零）
	 */
	private void readUnread() {
		try {
			// Matches only rows from this peer to this user whose q_id is null.
			WhereBuilder where = WhereBuilder.b("uid", "=", app.getUid()).and("rId", "=", mRid)
					.and("q_id", "is", null);
			List<OutlineRecord> outs = db.findAll(Selector.from(OutlineRecord.class).where(where));
			if (outs == null || outs.isEmpty()) {
				return;
			}
			// The rows are deleted before being added, so a second call (for example from the
			// broadcast and onResume together) finds nothing and adds no duplicates.
			db.delete(OutlineRecord.class, where);
			for (OutlineRecord out : outs) {
				String content = out.getContent();
				// A voice row must read "seconds,path"; content that does not start with digits
				// and a comma gets "0," in front, e.g. "U" becomes "0,U", so the adapter still
				// finds the path in the second part.
				if (out.getType() == TYPE_RECORD && content != null && !content.matches("^\\d+,.*")) {
					content = "0," + content;
				}
				// 1 marks a received message; a missing time is replaced by the current time.
				addMsg(1, out.getType(), content, out.getTime() == null ? now() : out.getTime());
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 处理 Socket 收到的一行：sid:发送者sn:姓名sc:内容[^图片]st:时间type:类型[rm:回执]
	 */
	private void getSocketMessage(String value) {
		// Example: "sid:7sn:Nsc:hi^xst:Ttype:textrm:9" gives sender "7", name "N", content "hi"
		// (cut at "^"), type "text" and receipt "9".
		if (value == null || !value.startsWith("sid:") || value.indexOf("sn:") < 0) {
			return;
		}
		String sender = value.substring(4, value.indexOf("sn:"));
		int sc = value.indexOf("sc:");
		// Searching from sc keeps an earlier "st:" in the name from being matched.
		int st = value.indexOf("st:", sc);
		// lastIndexOf takes the final "type:", so that text appearing earlier in the content does
		// not end the content early.
		int ty = value.lastIndexOf("type:");
		// Lines from any other sender are dropped here.
		if (!sender.equals(mRid) || sc < 0 || st < 0 || ty < 0) {
			return;
		}
		String name = value.substring(value.indexOf("sn:") + 3, sc);
		String content = value.substring(sc + 3, st);
		if (content.contains("^")) {
			content = content.substring(0, content.indexOf("^"));
		}
		int rm = value.indexOf("rm:", ty);
		String type = rm < 0 ? value.substring(ty + 5) : value.substring(ty + 5, rm);
		if (type.equals("text")) {
			addMsg(1, TYPE_TEXT, content, now());
		} else if (type.equals("image")) {
			addMsg(1, TYPE_IMG, content, now());
		} else if (type.equals("record")) {
			// Stored as the value from PushUtil.getDuration, a comma and the URL, so the adapter's
			// split puts the number first.
			addMsg(1, TYPE_RECORD, PushUtil.getDuration(content) + "," + content, now());
		} else {
			// An unknown type stores nothing and sends no receipt.
			return;
		}
		if (rm >= 0) {
			// 回执，与 BackgroundServices 相同
			sendRaw("sid:" + app.getUid() + "sn:" + app.getUname() + "rid:" + sender + "rn:" + name + "c:"
					+ value.substring(rm + 3) + "token:type:ran^dom1comid:5");
		}
	}

	private void sendText() {
		String text = input.getText().toString().trim();
		// Checked after trimming, so input made only of spaces is rejected.
		if (TextUtils.isEmpty(text)) {
			Toast.makeText(this, "发送内容不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		// A send failure only shows the case 0 toast; the message is saved and shown either way.
		sendPacket(text, "text");
		addMsg(0, TYPE_TEXT, text, now());
		input.setText("");
	}

	/**
	 * 发给对方：sid:我sn:我的姓名rid:对方rn:对方姓名c:内容token:type:类型comid:园所
	 */
	private void sendPacket(String content, String type) {
		sendRaw("sid:" + app.getUid() + "sn:" + app.getUname() + "rid:" + mRid + "rn:" + rn + "c:" + content
				+ "token:type:" + type + "comid:" + app.getComid());
	}

	private void sendRaw(final String packet) {
		// Socket writes run on their own thread because network I/O may not run on the Android
		// main thread.
		new Thread() {
			@Override
			public void run() {
				SocketThreadManager.sharedInstance().sendMsg(packet.getBytes(Charset.forName("UTF-8")), handler);
			}
		}.start();
	}

	/**
	 * 存一条记录、显示，并更新会话列表中与对方的那一行
	 */
	private void addMsg(int sendOrRecieve, int type, String content, String time) {
		Chat chat = new Chat();
		chat.setUid(app.getUid());
		chat.setRid(mRid);
		chat.setSendOrRecieve(sendOrRecieve);
		chat.setType(type);
		chat.setContent(content);
		chat.setTime(time);
		try {
			db.save(chat);
		} catch (DbException e) {
			e.printStackTrace();
		}
		// Appended even if saving failed, so the screen can show rows the database does not have.
		msgs.add(chat);
		adapter.notifyDataSetChanged();
		// Scrolls to the newest message.
		listView.setSelection(msgs.size() - 1);
		// A received image that is still a URL is downloaded; onDownloadSuccess then saves the
		// updated row.
		if (type == TYPE_IMG && sendOrRecieve == 1 && content != null && content.startsWith("http")) {
			DownLoadFileUtil.getInstance().setDownLoadFileListener(this);
			DownLoadFileUtil.getInstance().downLoadFile(chat);
		}
		try {
			// This peer has one ChatHistory row, the one with a null q_id; it is updated, or
			// created on the first message.
			ChatHistory history = db.findFirst(Selector.from(ChatHistory.class).where("uid", "=", app.getUid())
					.and("rid", "=", mRid).and("q_id", "is", null));
			boolean isNew = history == null;
			if (isNew) {
				history = new ChatHistory();
				history.setUid(app.getUid());
				history.setRid(mRid);
				history.setRname(rn);
				// The contact's image URL is looked up only when the row is first created.
				history.setImgurl(new ContactsListDB(this).getImgurlByRid(app.getUid(), mRid));
			}
			history.setLastContent(content);
			history.setType(type);
			history.setLastTime(time);
			if (isNew) {
				db.save(history);
			} else {
				db.update(history);
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	private void showFaces() {
		List<String> codes = FaceConversionUtil.getInstace().getFaceCodes();
		// Each face code is turned into its display text; picking an item appends that text to the
		// input.
		final CharSequence[] items = new CharSequence[codes.size()];
		for (int i = 0; i < items.length; i++) {
			items[i] = FaceConversionUtil.getInstace().getExpressionString(this, codes.get(i));
		}
		new AlertDialog.Builder(this).setTitle("表情").setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				input.append(items[which].toString());
			}
		}).show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// SELECTPHOTOFROMABLUM is the same request code used when the image picker is started.
		if (requestCode != SELECTPHOTOFROMABLUM || resultCode != RESULT_OK || data == null || data.getData() == null) {
			return;
		}
		Uri uri = data.getData();
		String path = null;
		// The MediaStore DATA column gives the file path of a gallery image; file: URIs fall back
		// to their own path.
		Cursor cursor = getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				path = cursor.getString(0);
			}
			cursor.close();
		}
		if (path == null && "file".equals(uri.getScheme())) {
			path = uri.getPath();
		}
		if (path == null) {
			Toast.makeText(this, "无法读取图片", Toast.LENGTH_SHORT).show();
			return;
		}
		UploadFileUtil.getInstance().setListener(this);
		UploadFileUtil.getInstance().uploadFile(mRid, app.getUid(), "", path,
				app.getComid() + "|" + app.getPassword(), null, handler);
	}

	@Override
	public void onStartUpload(String path) {
	}

	@Override
	public void onUploading(String currentPosition) {
	}

	/** responseMsg: "本地路径,网址" */
	@Override
	public void onUploadDone(String responseMsg) {
		// lastIndexOf keeps commas inside the local path, e.g. "/p/a,b.jpg,U" sends U and stores
		// "/p/a,b.jpg".
		int i = responseMsg.lastIndexOf(",");
		sendPacket(responseMsg.substring(i + 1), "image");
		addMsg(0, TYPE_IMG, responseMsg.substring(0, i), now());
	}

	@Override
	public void onUploadFail(String msg) {
		Toast.makeText(this, "图片发送失败：" + msg, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onStartDownload(String path) {
	}

	@Override
	public void onDownloading(String currentPosition) {
	}

	/** 图片已下载到本地（DownLoadFileUtil 已把 content 换成本地路径），记录随之更新 */
	@Override
	public void onDownloadSuccess(Chat chat) {
		update(chat);
	}

	private void update(Chat chat) {
		try {
			db.update(chat);
		} catch (DbException e) {
			e.printStackTrace();
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onDownloadFail(String msg) {
	}

	/** 图片的显示地址：网址原样，本地文件加 file:// */
	private String imageUri(String content) {
		if (content == null || content.startsWith("http") || content.startsWith("file://")) {
			return content;
		}
		return "file://" + content;
	}

	private void play(String pathOrUrl) {
		try {
			// Only one player exists at a time; releasing the previous one stops any clip still
			// playing.
			if (player != null) {
				player.release();
			}
			player = new MediaPlayer();
			player.setDataSource(pathOrUrl);
			player.prepare();
			player.start();
		} catch (Exception e) {
			Toast.makeText(this, "无法播放语音", Toast.LENGTH_SHORT).show();
		}
	}

	private class ChatMsgAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return msgs.size();
		}

		@Override
		public Object getItem(int position) {
			return msgs.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(ChatActivity.this, R.layout.layout_chat_item, null);
			}
			final Chat msg = msgs.get(position);
			// Passed with the download request so handler case 4 can find this row in msgs.
			final int index = position;
			TextView time = (TextView) convertView.findViewById(R.id.chat_item_time);
			LinearLayout row = (LinearLayout) convertView.findViewById(R.id.chat_item_row);
			TextView text = (TextView) convertView.findViewById(R.id.chat_item_text);
			ImageView image = (ImageView) convertView.findViewById(R.id.chat_item_image);
			time.setText(msg.getTime());
			// Sent messages (0) are right-aligned in blue, received ones left-aligned in grey.
			row.setGravity(msg.getSendOrRecieve() == 0 ? Gravity.RIGHT : Gravity.LEFT);
			text.setBackgroundColor(msg.getSendOrRecieve() == 0 ? 0xFFA5D6F7 : 0xFFEEEEEE);
			text.setTextSize(textSize);
			// Rows are recycled, so listeners left from a previous message are cleared first.
			text.setOnClickListener(null);
			image.setOnClickListener(null);
			if (msg.getType() == TYPE_IMG) {
				text.setVisibility(View.GONE);
				image.setVisibility(View.VISIBLE);
				imageLoader.displayImage(imageUri(msg.getContent()), image, options);
				image.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						startActivity(new Intent(ChatActivity.this, ShowImageActivity.class)
								.putExtra("photoUrl", new String[] { imageUri(msg.getContent()) }).putExtra("index", 0));
					}
				});
			} else if (msg.getType() == TYPE_RECORD) {
				text.setVisibility(View.VISIBLE);
				image.setVisibility(View.GONE);
				// The limit of 2 keeps commas in the path, e.g. "5,/p/a,b.amr" gives ["5",
				// "/p/a,b.amr"].
				final String[] s = msg.getContent() == null ? new String[] { "0", "" } : msg.getContent().split(",", 2);
				text.setText("语音 " + s[0] + "″  点击播放");
				text.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Content without a comma is used whole as the path.
						String path = s.length > 1 ? s[1] : s[0];
						if (path.startsWith("http")) {// 收到的语音先下载，handler 4 再播放
							// Sends "url,index"; handler case 4 later stores the local path in the
							// row and plays it.
							recordUtil.downloadByXutil(path + "," + index, handler);
						} else {
							play(path);
						}
					}
				});
			} else {
				text.setVisibility(View.VISIBLE);
				image.setVisibility(View.GONE);
				// Face codes in the text are converted by FaceConversionUtil before display.
				text.setText(FaceConversionUtil.getInstace().getExpressionString(ChatActivity.this, msg.getContent()));
			}
			return convertView;
		}
	}
}

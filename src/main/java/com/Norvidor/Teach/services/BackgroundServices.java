/*
 * Keeps the app's socket connection running in the background and turns incoming data into stored
 * records and notifications. onCreate starts the socket managers on a worker thread, registers a
 * receiver for "BC" broadcasts and starts three polling timers. onStartCommand adds a heartbeat
 * timer once a user id and name are known. Socket responses that carry "sid:" are parsed into
 * OutlineRecord chats or ChatKeng notices, saved through DbUtils and acknowledged over the socket;
 * other responses feed a counter that can force a logout. Timer and socket work posts message
 * codes to a main-thread Handler, which broadcasts to the running UI when the app's process is in
 * the foreground and otherwise raises a status-bar notification.
 */
package com.Norvidor.Teach.services;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.WindowManager;

import com.Norvidor.Teach.LeBaoBeiApp;
import com.Norvidor.Teach.R;
import com.Norvidor.Teach.activitys.ChatActivity;
import com.Norvidor.Teach.activitys.LoginActivity;
import com.Norvidor.Teach.activitys.NoticeActivityNew2;
import com.Norvidor.Teach.activitys.WelcomeActivity;
import com.Norvidor.Teach.entrys.ChatKeng;
import com.Norvidor.Teach.entrys.OutlineRecord;
import com.Norvidor.Teach.socket.NetManager;
import com.Norvidor.Teach.socket.SocketThreadManager;
import com.Norvidor.Teach.utils.PushUtil;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 后台的Serveice,用来保存和Socket的连接.
 */
public class BackgroundServices extends Service{

    /**
     * Message codes handled by handler; the public ones are visible to other classes, and codes
     * with no case in the switch, such as PULLNOTHING and OUTLAIN, are dropped.
     */
    public static final int PULLSUCCESS=0x1012;
    public static final int PULLNOTHING=0x1014;
    public static final int OUTLAIN=0x1013;
    public static final int PULLNOTICESUCCESS=0x1015;
    public static final int PULLNOTICENOTHING=0x1016;
    public static final int RECIEVENOTICE=0x1017;
    public static final int DYNAMICNUM=0x1018;
    /**
     * Application context, set in onCreate and read by handler when it asks whether this package
     * is in the foreground; it is public static, so other classes can read it too.
     */
    public static Context context;
    private SharedPreferences preferences;
    LeBaoBeiApp app;
    /**
     * Values stored in OutlineRecord's type; getRecieveMessage and setLastInfo map them to
     * notification preview text.
     */
    private static final int TYPE_TEXT =0;
    private static final int TYPE_IMG=1;
    private static final int TYPE_RECORD=2;
    /**
     * Notification kinds, also used as the notification id in createInform, so each kind keeps a
     * single slot and a newer one replaces the older.
     */
    private static final int NOTIFY_CHAT=0x1001;
    private static final int NOTIFY_NOTICE=0x1002;
    private static final int PULLEND = 0x1011;
    private static final int RECIEVENEWMESSAGE=0x1010;
    /**
     * Received chats grouped by sender id, appended by getRecieveMessage; nothing in this class
     * removes entries.
     */
    private HashMap<String,ArrayList<OutlineRecord>> outlist;
    /**
     * Copied from LeBaoBeiApp.loginsign at the end of onCreate; put into the heartbeat frame, and
     * receiver skips responses containing "exit:" followed by this value.
     */
    private String number;
    /**
     * Counts responses that pass receiver's filters; reset to 0 at every second one.
     */
    private int count;
    private Timer heartTimer;
    private Timer timer, timernotice, dynamicnum;
    /**
     * Body text for the next notification, taken from the newest received item.
     */
    private String lastInfo;
    /**
     * Created on the main thread together with the service, so messages posted from timer, socket
     * and worker threads are handled on the main thread, where the broadcasts and notifications
     * are made.
     */
    private Handler handler=new Handler(){
            @Override
            public void handleMessage(Message msg){
                switch (msg.what){
                    case RECIEVENEWMESSAGE:
                        // App in the foreground: a youhavenewmessage broadcast reaches any
                        // registered receiver; otherwise a generic chat notification is shown.
                        if(isTopActivity(context.getPackageName())){
                            Intent intent=new Intent();
                            intent.setAction("youhavenewmessage");
                            sendBroadcast(intent);
                        }else {
                            createInform(NOTIFY_CHAT);
                        }
                        break;
                    // The end of a pull only notifies when the app is in the background; nothing
                    // is broadcast in the foreground.
                    case PULLEND:
                        if(!isTopActivity(context.getPackageName())) {
                            createInform(NOTIFY_CHAT);
                        }
                        break;
                    case PULLNOTICESUCCESS:
                        if(!isTopActivity(context.getPackageName())) {
                            createInform(NOTIFY_NOTICE);
                        }else {
                            Intent intent=new Intent();
                            intent.setAction("youhavenewmessage");
                            sendBroadcast(intent);
                        }
                        break;
                    case PULLNOTICENOTHING:
                        break;
                    case RECIEVENOTICE:
                        if(!isTopActivity(context.getPackageName())) {
                            createInform(NOTIFY_NOTICE);
                        }else {
                            Intent intent=new Intent();
                            intent.setAction("youhavenewmessage");
                            sendBroadcast(intent);
                        }
                        break;
                    case PULLSUCCESS:
                        // Builds a list of sender ids: the first record's id goes in, and a later
                        // id is added when it differs from an entry it is compared with. The list
                        // therefore stays at size 1 exactly when every record has the first
                        // record's sender. For example, senders A,A,A give [A], while A,B give
                        // [A,B].
                        ArrayList<OutlineRecord> outs=msg.getData().getParcelableArrayList("chats");
                        ArrayList<String> list = new ArrayList<String>();
                        for (OutlineRecord outlineRecord : outs) {
                            if (list.size() == 0) {
                                list.add(outlineRecord.getRId());
                            }
                            for(int i=0;i<list.size();i++) {
                                if (!(outlineRecord.getRId().equals(list.get(i)))) {
                                    list.add(outlineRecord.getRId());
                                    break;
                                }
                            }
                        }
                        // Background: the last record becomes the preview; a single sender gets a
                        // notification that opens that chat, several senders get a generic one.
                        if(!isTopActivity(context.getPackageName())) {
                            setLastInfo(outs.get(outs.size()-1));
                            if(list.size()<=1) {
                                createInform(outs.get(0).getRId(), outs.get(0).getRName(), NOTIFY_CHAT);
                            }else {
                                createInform(NOTIFY_CHAT);
                            }
                        }else {
                            // In the foreground with a chat screen open for one of the senders,
                            // only that sender's records are broadcast as
                            // GetNewMessageFromBackground. Every other foreground case gets a
                            // youhavenewmessage broadcast.
                            if(ChatActivity.isTopActivity){ //如果是在与发送消息的人的聊天界面
                                if(list.contains(ChatActivity.rid)){ //如果新消息中含有正在聊天界面的人
                                    ArrayList<OutlineRecord> chats = new ArrayList<OutlineRecord>();
                                    for(OutlineRecord outlineRecord:outs){
                                        if(outlineRecord.getRId().equals(ChatActivity.rid)){
                                            chats.add(outlineRecord);
                                        }
                                    }
                                    Intent intent=new Intent();
                                    intent.setAction("GetNewMessageFromBackground");
                                    intent.putParcelableArrayListExtra("chats", chats);
                                    sendBroadcast(intent);
                                }else {
                                    Intent intent = new Intent();
                                    intent.setAction("youhavenewmessage");
                                    sendBroadcast(intent);
                                }
                            }else {
                                Intent intent = new Intent();
                                intent.setAction("youhavenewmessage");
                                sendBroadcast(intent);
                            }
                        }
                        break;
                    // Dynamic-count pulls only broadcast youhavenewdynamic, whether or not the app
                    // is in front.
                    case DYNAMICNUM:
                        Intent intnet=new Intent();
                        intnet.setAction("youhavenewdynamic");
                        sendBroadcast(intnet);
                        break;
                }
            }
        };

    private DbUtils db;
    private Dialog dialog;

    /**
     * 生成通知,点击通知,会有不同的处理
     * @param whichdialog  NOTIFY_CHAT 点击进入app
     *                     NOTIFY_NOTICE 点击进入通知页面
     */
    public void createInform(int whichdialog) {
        // Null rid and name make the chat case open WelcomeActivity instead of a particular chat.
        createInform(null, null, whichdialog);
    }

    /**
     * 生成通知，当消息来自同一个人时，点击通知会进入该人的聊天界面
     */
    public void createInform(String rid, String rn, int whichdialog) {
        // Target screen: WelcomeActivity on first login or when no single sender is known,
        // ChatActivity with rid and rn extras for one sender, and NoticeActivityNew2 for notices.
        // Any other code leaves the intent without a component.
        Intent intent = new Intent();
        if (whichdialog == NOTIFY_CHAT) {
            if (LeBaoBeiApp.isFirstLogin) {
                intent.setClass(getApplicationContext(), WelcomeActivity.class);
            } else {
                if(rid!=null&&rn!=null){
                    intent.setClass(getApplicationContext(),ChatActivity.class);
                    intent.putExtra("rid",rid);
                    intent.putExtra("rn", rn);
                }else {
                    intent.setClass(getApplicationContext(), WelcomeActivity.class);
                }
            }
        }
        if (whichdialog == NOTIFY_NOTICE) {
            intent.setClass(getApplicationContext(), NoticeActivityNew2.class);
        }
        if(whichdialog==NOTIFY_NOTICE){
            intent.setClass(getApplicationContext(), NoticeActivityNew2.class);
        }
        // Request code 0 with FLAG_UPDATE_CURRENT: intents for the same activity match regardless
        // of extras, so a newer ChatActivity notification overwrites the rid and rn in a pending
        // intent already handed out.
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Notification notification = new Notification();
        // Sound and vibration come from the settings preferences and default to on when never set.
        SharedPreferences preferences = getSharedPreferences("settings", Context.MODE_PRIVATE);
        if (preferences.getBoolean("issound", true)) {
            notification.defaults |= Notification.DEFAULT_SOUND;
        }
        if (preferences.getBoolean("isshake", true)) {
            notification.defaults |= Notification.DEFAULT_VIBRATE;
        }
        notification.icon = R.drawable.ic_launcher;
        if (whichdialog == NOTIFY_CHAT) {
            notification.tickerText = "一条新消息";
        }
        if (whichdialog == NOTIFY_NOTICE) {
            notification.tickerText = "您收到一条通知";
        }
        notification.when = System.currentTimeMillis();
        // AUTO_CANCEL removes the notification once it is tapped.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.contentIntent = pendingIntent;
        notification.extras.putString(Notification.EXTRA_TITLE, "一条新信息");
        // The body is lastInfo, which stays null until a message or setLastInfo has set it.
        notification.extras.putString(Notification.EXTRA_TEXT, lastInfo);
        // The id equals whichdialog, so a later chat notification replaces the earlier chat one
        // instead of stacking.
        notificationManager.notify(whichdialog, notification);
    }


    @Override
    public void onCreate() {
        // heartTimer is created here but only gets a task from onStartCommand.
        heartTimer = new Timer();
        preferences=getSharedPreferences("Exit",MODE_PRIVATE);
        app=(LeBaoBeiApp)getApplication();
        if (app.db == null) {
            db = app.createDbUtil();
        }
        db=app.db;
        //初始化Socket
        new Thread(){
            @Override
            public void run() {
                // Socket setup runs off the main thread; sharedInstance is called here to get the
                // shared manager before any heartbeat or acknowledgement uses it.
                NetManager.instance().init(getApplicationContext());
                SocketThreadManager.sharedInstance();
                super.run();
            }
        }.start();
        // Socket responses arrive as broadcasts with action BC; receiver handles them on the main
        // thread, after onCreate has returned.
        IntentFilter filter = new IntentFilter();
        filter.addAction("BC");
        registerReceiver(receiver, filter);
        // context must be set before handler reaches a case that calls isTopActivity; the first
        // timer tasks run one second later.
        context=getApplicationContext();
        outlist=new HashMap<String,ArrayList<OutlineRecord>>();
        pullOutLine();
        // number is read only by receiver and the heartbeat, which both run after onCreate
        // returns, so setting it last is enough.
        number = LeBaoBeiApp.loginsign;
        super.onCreate();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Used as a started service only; binding returns no interface.
        return null;
    }

    private void unLogin() {
        // Clears the saved password and the auto-login flag in LoginActivity's preferences.
        SharedPreferences preferences=getApplicationContext().getSharedPreferences("LoginActivity",MODE_PRIVATE);
        SharedPreferences.Editor editor=preferences.edit();
        editor.putString("pwd", "");
        editor.putBoolean("autoLoginSuccess", false);
        editor.commit();
    }

    private void showDialog() {
        // Built on the application context because a service has no activity window. The
        // TYPE_SYSTEM_ALERT window type is what lets it show over other apps, and that needs the
        // system-alert-window permission.
        AlertDialog.Builder builder = new AlertDialog.Builder(getApplicationContext());
        builder.setTitle("提醒：");
        builder.setMessage("您的帐号在其他机器登录，已被迫下线!");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Confirming clears the saved login data before returning to the login screen.
                unLogin();
                stopActivity();
            }
        });
        dialog = builder.create();
        dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        dialog.show();
    }

    private void stopActivity() {
        // dialog is the one showDialog just created, so this must only run from that dialog's
        // button.
        dialog.dismiss();
        LeBaoBeiApp app = (LeBaoBeiApp) getApplication();
        // Drops the teachers and classes cached in the application object.
        app.setTeachers(null);
        app.setClasses(null);
        Intent intent = new Intent(this, LoginActivity.class);
        // NEW_TASK is required when starting an activity from a service context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        sendBroadcast(new Intent("unlogin"));
    }
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each BC broadcast carries the raw socket response in the response extra.
            String value = intent.getStringExtra("response");
            // "send: ok" acknowledgements are ignored.
            if(value.equals("send: ok")){
            }else{
                // Responses without "sid:" are not messages. Empty ones, a bare "exit:", those
                // containing "exit:" plus number and those containing "random" are skipped. Every
                // second remaining one is checked for this user's id, and if the id is present the
                // forced-logout dialog is shown. For example, two such responses in a row, with
                // the uid in the second, call showDialog.
                if (value.indexOf("sid:") == -1) {
                    if (value.contains("exit:" + number) || value.equals("")
                            || value.equals("exit:") || value.contains("random")) {

                    } else {
                        count++;
                        if (count == 2) {
                            if(value.contains(app.getUid())) {
                                showDialog();
                            }
                            count = 0;
                        }
                    }
                }else{
                    // A message from the sender whose chat is open in the top ChatActivity is left
                    // alone here; any other message is parsed and stored.
                    if(value.substring(4,value.indexOf("sn:")).equals(ChatActivity.rid)&&ChatActivity.isTopActivity){
                    }else{
                        getRecieveMessage(value);
                    }
                }
            }
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The heartbeat starts only once login data is present; each call adds another 10-second
        // task to heartTimer.
        if(app.getUid()!=null&&app.getUname()!=null) {
            new Thread() {
                @Override
                public void run() {
                    sendHeartPackage();
                    super.run();
                }
            }.start();
        }
        // If the system kills the service, it is restarted and the last intent is redelivered.
        return Service.START_REDELIVER_INTENT;
    }

    /**
     * 信息处理，生成OutlineRecord对象，存入数据库，并向自己的服务器返回已收到
     * @param s 从Socket接收的原始信息
     */
    private void getRecieveMessage(String s){
        // Expected layout: sid:<sender id>sn:<sender name>sc:<content>st:…type:<type>, with an
        // optional trailing rm:<receipt>. For sid:7sn:abcsc:hi^x.jpgst:1type:imagerm:9 this yields
        // sender 7, name abc, content hi, image x.jpg, type image and receipt 9.
        OutlineRecord chat =new OutlineRecord();
        // The local id is the current time in milliseconds, as text.
        chat.set_id(System.currentTimeMillis()+"");
        chat.setRId(s.substring(4,s.indexOf("sn:")));
        chat.setRName(s.substring(s.indexOf("sn:") + 3, s.indexOf("sc:")));
        String content=s.substring(s.indexOf("sc:")+3,s.indexOf("st:"));
        try{
            // Content containing ^ is split into text before the first ^ and an image url after
            // it; content without ^ gets an empty image url.
            if(content.contains("^")){
                if(content.length()>content.indexOf("^")){
                    chat.setContent(content.substring(0, content.indexOf("^")));
                    chat.setImgurl(content.substring(content.indexOf("^") + 1));
                }
            }else{
                chat.setContent(content);
                chat.setImgurl("");
            }
        }catch (Exception e){ }
        chat.setTime(System.currentTimeMillis());
        String type=null;
        // The type runs from "type:" up to "rm:" when a receipt is present, otherwise to the end
        // of the string.
        if(s.contains("rm:")) {
            type=s.substring(s.indexOf("type:")+5,s.indexOf("rm:"));
        }else {
            type=s.substring(s.indexOf("type:")+5);
        }
        LeBaoBeiApp app = (LeBaoBeiApp)getApplication();
        if(app.getUid()!=null){
            chat.setSId(app.getUid());
            chat.setUid(app.getUid());
        }
        chat.setSendOrRecieve(1);
        chat.setFlag(0);
        if(type.equals("text")){
            chat.setType(TYPE_TEXT);
        }
        if(type.equals("record")){
            chat.setType(TYPE_RECORD);
            // Voice content is prefixed with the value from PushUtil.getDuration, giving
            // "duration,content".
            int d= PushUtil.getDuration(chat.getContent());
            chat.setContent(d+","+chat.getContent());
        }
        if(type.equals("image")){
            chat.setType(TYPE_IMG);
        }
        String jiaohu=null;
        if(s.contains("rm:")) {
            jiaohu=s.substring(s.indexOf("rm:")+3);
        }
        // Notices take their own path and never enter outlist or the chat table.
        if(type.equals("notice")){
            recieveNotice(chat,jiaohu);
        }else {
            // Appends to the sender's list, creating the list on that sender's first message.
            if (outlist.get(chat.getRId()) != null) {
                outlist.get(chat.getRId()).add(chat);
            } else {
                ArrayList<OutlineRecord> chats = new ArrayList<OutlineRecord>();
                chats.add(chat);
                outlist.put(chat.getRId(), chats);
            }
            // Preview text: fixed labels for image and voice, the text itself for text messages;
            // any other type keeps the previous preview.
            if(chat.getType()==TYPE_IMG){
                lastInfo = "图片";
            }
            if(chat.getType()==TYPE_RECORD){
                lastInfo="语音信息";
            }
            if(chat.getType()==TYPE_TEXT){
                lastInfo = chat.getContent();
            }
            try {
                db.save(chat);
                String chatjiaohu=null;
                if(s.contains("rm:")) {
                    chatjiaohu=s.substring(s.indexOf("rm:")+3);
                }
                // The receipt is acknowledged only after db.save succeeds; a DbException skips it,
                // but handler is still told that a message arrived.
                getOrNo(chatjiaohu,s.substring(4,s.indexOf("sn:")),s.substring(s.indexOf("sn:") + 3, s.indexOf("sc:")));
            } catch (DbException e) {
                e.printStackTrace();
            }
            handler.sendEmptyMessage(RECIEVENEWMESSAGE);
        }
    }
    public void getOrNo(String jiaohu,String rid,String rn){
        // Acknowledgement frame addressed back to the sender, with the receipt after "c:"; it is
        // sent through the shared socket manager together with handler.
        String senjiaohu="sid:"+app.getUid()+"sn:"+app.getUname()+"rid:"+rid+"rn:"+rn+"c:"+jiaohu+"token:type:ran^dom1comid:5";
        SocketThreadManager.sharedInstance().sendMsg(senjiaohu.getBytes(),handler);
    }

    /**
     * 把通知存入数据库，有回执内容时向自己服务器返回已收到
     * @param chat 收到的通知
     * @param s 回执内容，可为null
     */
    private void recieveNotice(OutlineRecord chat,String s){
        lastInfo="通知";
        ChatKeng notice = new ChatKeng();
        notice.setId(System.currentTimeMillis()+"");
        notice.setSendid(chat.getRId());
        notice.setSendname(chat.getRName());
        // The send time is formatted from the receipt time in the device's default time zone.
        notice.setSendtime(new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(chat.getTime()));
        notice.setScontent(chat.getContent());
        notice.setType("notice");
        notice.setReadFlag(0);
        notice.setUid(app.getUid());
        notice.setImageurl(chat.getImgurl());
        // A receipt goes back only when the message had an rm: part; the notice is saved either
        // way.
        if(s!=null) {
            String senjiaohu = "sid:" + app.getUid() + "sn:" + app.getUname() + "rid:" + chat.getRId() + "rn:" + chat.getRName() + "c:" + s + "token:type:ran^dom2comid:5";
            SocketThreadManager.sharedInstance().sendMsg(senjiaohu.getBytes(), handler);
        }
        try {
            db.save(notice);
        } catch (DbException e) {
            e.printStackTrace();
        }
        // RECIEVENOTICE leads to a notice notification in the background or a broadcast in the
        // foreground.
        handler.sendEmptyMessage(RECIEVENOTICE);
    }

    @Override
    public void onDestroy() {
        // Unregisters the receiver and cancels all four timers so that no task posts to handler
        // after the service ends.
        unregisterReceiver(receiver);
        heartTimer.cancel();
        timer.cancel();
        timernotice.cancel();
        dynamicnum.cancel();
        super.onDestroy();
    }
     private void pullOutLine() {
         try {
             // The tables are ensured before the timers start working with db.
             db.createTableIfNotExist(OutlineRecord.class);
             db.createTableIfNotExist(ChatKeng.class);
         } catch (DbException e) {
             e.printStackTrace();
         }
         timer = new Timer();
         TimerTask PullOutLineRecordTask = new TimerTask() {
             @Override
             public void run() {
                 String enterCode = null;
                 // Credentials are reread on every run, so changes in app take effect on the next
                 // tick.
                 enterCode = app.getComid() + "|" + app.getPassword();
                 PushUtil.getSlms(app.getComid(), app.getUid(), handler, db, app, enterCode);
             }
         };
         // The first chat pull runs after 1 s, then every 30 s.
         timer.schedule(PullOutLineRecordTask, 1000, 30 * 1000);

         timernotice = new Timer();
         TimerTask PullNoticeTask = new TimerTask() {
             @Override
             public void run() {
                 String enterCode = null;
                 enterCode = app.getComid() + "|" + app.getPassword();
                 PushUtil.getNotices(app.getComid(), app.getUid(), app.getClassid(), handler, db, app, enterCode);
                 PushUtil.getCardNotices(app.getComid(),app.getUid(),app.getClassid(),handler,db,app,enterCode);
             }
         };
         // Notices and card notices: first after 1 s, then every 30 s.
         timernotice.schedule(PullNoticeTask, 1000, 1000 * 30);

         dynamicnum = new Timer();
         TimerTask PullDynamicTask = new TimerTask() {
             @Override
             public void run() {
                 String enterCode = null;
                 enterCode = app.getComid() + "|" + app.getPassword();
                 PushUtil.getDynamic(app.getUid(), handler, enterCode);
             }
         };
         // Dynamic count: first after 1 s, then every 10 minutes (600,000 ms).
         dynamicnum.schedule(PullDynamicTask, 1000, 1000 * 60 * 10);
     }

      private void sendHeartPackage(){
              TimerTask sendHeartTask=new TimerTask() {
                  @Override
                  public void run() {
                      // Heartbeat frame addressed to id 110, carrying number and the company id;
                      // it is rebuilt on each run from the current app values.
                      String login = "sid:" + app.getUid() + "sn:" + app.getUname() + "rid:110rn:服务器c:ex^ittoken:type:exit|" + number + "comid:" + app.getComid();
                      SocketThreadManager.sharedInstance().sendMsg(login.getBytes(), handler);
                  }
              };
              // The first beat is after 1 s, then every 10 s, on heartTimer's own thread.
              heartTimer.schedule(sendHeartTask,1000,10000);
    }
    private void setLastInfo(OutlineRecord record){
        // Only the three known types change lastInfo; any other type leaves the previous preview.
        switch(record.getType()){
            case TYPE_TEXT:
                lastInfo=record.getContent();
                break;
            case TYPE_IMG:
                lastInfo="图片";
                break;
            case TYPE_RECORD:
                lastInfo="录音";
                break;
        }
    }
    //判断指定包名的界面在前台是否开启
    private  boolean isTopActivity(String packageName){
        boolean isTop=false;
        // True only when a process named exactly packageName has foreground importance; an empty
        // process list gives false.
        ActivityManager am=(ActivityManager)getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningProcesses = am.getRunningAppProcesses();
        if(runningProcesses.size()!=0) {
            Iterator<ActivityManager.RunningAppProcessInfo> iterator = runningProcesses.iterator();
            while(iterator.hasNext()){
                ActivityManager.RunningAppProcessInfo next=iterator.next();
                if(next.importance==ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND){
                    if(next.processName.equals(packageName)){
                        isTop=true;
                    }
                }
            }
        }
        return isTop;
    }
}

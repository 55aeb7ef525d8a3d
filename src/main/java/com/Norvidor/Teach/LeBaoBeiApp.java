/*
 * Acts as the Application object that holds the session data screens share and sets up
 * process-wide services at startup. onCreate starts the speech utility, a bitmap LruCache limited
 * to one eighth of the heap, and the image loader. It then starts the socket manager on a
 * background thread and checks connectivity through NetManager. Instance fields hold in-memory
 * state that screens read and replace through getters and setters, while the public statics act as
 * global flags and counters. Activity tracking lets finishActivity close the whole app, and
 * createDbUtil/closeDbUtil manage the one DbUtils handle.
 */
package com.Norvidor.Teach;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.Norvidor.Teach.entrys.MultipleClassEntry;
import com.Norvidor.Teach.entrys.MultipleClassEntryCheck;
import com.Norvidor.Teach.entrys.Teacher;
import com.Norvidor.Teach.exception.UncatchExceptionHandler;
import com.Norvidor.Teach.socket.NetManager;
import com.Norvidor.Teach.socket.SocketThreadManager;
import com.iflytek.cloud.SpeechUtility;
import com.lidroid.xutils.DbUtils;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LeBaoBeiApp extends Application {
	/**
	 * list holds strong references to registered activities until removeActivity or finishActivity
	 * runs.
	 */
	private ArrayList<Activity> list = new ArrayList<Activity>();
	public static Context s_context;
	public static boolean isConnet = true;
	public static boolean ischeckverson = true;
	public static boolean ispop = false; //是否显示右上角提示
	public static boolean changeindext = false;  //控制首页的状态
	public static String zhaostudent = "";  //查找孩子姓名
	public static int dynamicnum = 0;  //老师第一栏的动态数量
	public static int newdynamicnum = 0;
	public static int where;  //选图片的来源：0 班级相册上传，1 文章发布
	public DbUtils db;
	private LruCache<String, Bitmap> mMemoryCache;
	private int userflag;// 1 警告 2 其他

	private String imageUrl;

	private ArrayList<MultipleClassEntry> classes;
	private String Uid;
	private String Uname;

	private String password;

	private ArrayList<Teacher> teachers;

	private String synnum;
	public static String loginsign = "";
	private ArrayList<MultipleClassEntryCheck> checkClasses;
	private ArrayList<MultipleClassEntryCheck> checkClasses2;

	private List<Student> studentList;// 保存已选学生

	private int hWidth;

	private String photoPath;

	public static int SOCKET_PORT2 = 3588;
 	public static String SOCKET_SERVER = "203.0.113.10";
	private boolean outlain;
	private String classname;
	private String popedom;
	private String comid;
	private String classid;
	private String sex;
	private String ComName;
	private boolean outService;
	private boolean outService2;
	public boolean isOutService2() {
		return outService2;
	}

	public void setOutService2(boolean outService2) {
		this.outService2 = outService2;
	}

	public String getPhotoPath() {
		return photoPath;
	}

	private void setPhotoPath(String photoPath) {
		this.photoPath = photoPath;
	}

	public int gethWidth() {
		return hWidth;
	}

	public void sethWidth(int hWidth) {
		this.hWidth = hWidth;
	}

	public List<Student> getStudentList() {
		return studentList;
	}

	public void setStudentList(List<Student> studentList) {
		this.studentList = studentList;
	}

	public ArrayList<MultipleClassEntryCheck> getCheckClasses2() {
		return checkClasses2;
	}

	public void setCheckClasses2(
			ArrayList<MultipleClassEntryCheck> checkClasses2) {
		this.checkClasses2 = checkClasses2;
	}

	public ArrayList<MultipleClassEntryCheck> getCheckClasses() {
		return checkClasses;
	}

	public void setCheckClasses(
			ArrayList<MultipleClassEntryCheck> checkClasses) {
		this.checkClasses = checkClasses;
	}

	public String getSynnum() {
		return synnum;
	}

	public void setSynnum(String synnum) {
		this.synnum = synnum;
	}

	public ArrayList<Teacher> getTeachers() {
		return teachers;
	}

	public void setTeachers(ArrayList<Teacher> teachers) {
		this.teachers = teachers;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public ArrayList<MultipleClassEntry> getClasses() {
		return classes;
	}

	public void setClasses(ArrayList<MultipleClassEntry> classes) {
		this.classes = classes;
	}

	public String getUid() {
		return Uid;
	}

	public void setUid(String uid) {
		Uid = uid;
	}

	public String getUname() {
		return Uname;
	}

	public void setUname(String uname) {
		Uname = uname;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getComid() {
		return comid;
	}

	public void setComid(String comid) {
		this.comid = comid;
	}

	public String getClassid() {
		return classid;
	}

	public void setClassid(String classid) {
		this.classid = classid;
	}

	public int getUserflag() {
		return userflag;
	}

	public void setUserflag(int userflag) {
		this.userflag = userflag;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public LruCache<String, Bitmap> getmMemoryCache() {
		return mMemoryCache;
	}

	/**
	 * piclist is a static map that keeps bitmaps for the life of the process, with no limit like
	 * the one on mMemoryCache.
	 */
	public static Map<String, Bitmap> piclist = new HashMap<String, Bitmap>();

	

	@Override
	public void onCreate() {
		SpeechUtility.createUtility(this, "appid=YOUR_APP_ID");
		// maxMemory is in bytes, and one eighth of the VM heap limit becomes the cache budget; for
		// example, a 256 MB limit gives 33,554,432 bytes.
		final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 8);
		s_context = getApplicationContext();
		mMemoryCache = new LruCache<String, Bitmap>(maxMemory) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getByteCount();
			}

		};
		LeBaoBeiApp.initImageLoader(getApplicationContext());

		NetManager manager = NetManager.instance();

		// set up the socket connection off the main thread
		new Thread() {
			public void run() {
				// onCreate does not wait for this thread, so the socket manager may still be
				// starting while the rest of onCreate runs.
				SocketThreadManager.sharedInstance();
			}
		}.start();

		// NetManager is initialized with the context before isNetworkConnected is asked.
		manager.init(getApplicationContext());
		boolean isConnect = manager.isNetworkConnected();
		// This class only ever clears isConnet, so a start without network leaves it false unless
		// it is set elsewhere.
		if (!isConnect) {
			isConnet = false;
		}
		super.onCreate();
	}
	
	public static final String GetVersion = "http://api.example/LBBService.asmx/GetVersion";
	public static final String PHOTOPATH = "mnt/sdcard/lebaobei/img/photo";
	public static final String PATH = "mnt/sdcard/lebaobei/img/portrait";
	public static final String RECORDPATH = "mnt/sdcard/lebaobei/record";
	public static boolean isFirstLogin = false;
	public boolean isOutlain() {
		return outlain;
	}

	public void setOutlain(boolean outlain) {
		this.outlain = outlain;
	}

	public String getClassname() {
		return classname;
	}

	public void setClassname(String classname) {
		this.classname = classname;
	}

	public String getPopedom() {
		return popedom;
	}

	public void setPopedom(String popedom) {
		this.popedom = popedom;
	}

	public String getComName() {
		return ComName;
	}

	public void setComName(String comName) {
		ComName = comName;
	}

	public boolean isOutService() {
		return outService;
	}

	public void setOutService(boolean outService) {
		this.outService = outService;
	}

	/**
	 * Installs UncatchExceptionHandler as the default handler for all threads; onCreate does not
	 * call this method, so it takes effect only once called.
	 */
	public void init() {
		UncatchExceptionHandler catchExcep = new UncatchExceptionHandler(this);
		Thread.setDefaultUncaughtExceptionHandler(catchExcep);
	}

	public void removeActivity(Activity a) {
		list.remove(a);
	}

	public void addActivity(Activity a) {
		list.add(a);
	}

	/**
	 * Closes the database first, then finishes every tracked non-null activity and kills the
	 * process, so nothing after this call is expected to run.
	 */
	public void finishActivity() {
		closeDbUtil();
		for (Activity activity : list) {
			if (null != activity) {
				activity.finish();
			}
		}
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	/**
	 * Configures the global ImageLoader with a disk cache of 52,428,800 bytes (50 MB) using MD5
	 * file names, one memory-cached size per image, LIFO order so the newest requests load first,
	 * and below-normal thread priority.
	 */
	public static void initImageLoader(Context context) {
		// This configuration tuning is custom. You can tune every option, you
		// may tune some of them,
		// or you can create default configuration by
		// ImageLoaderConfiguration.createDefault(this);
		// method.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.diskCacheSize(50 * 1024 * 1024) // 50 Mb
				.tasksProcessingOrder(QueueProcessingType.LIFO).writeDebugLogs() // Remove
																					// for
																					// release
																					// app
				.build();
		// Initialize ImageLoader with configuration.
		ImageLoader.getInstance().init(config);
	}

	/**
	 * Stores a handle to the database "lbb" in db, which closeDbUtil and finishActivity close and
	 * clear; call this again after a close to get a working handle.
	 */
	public DbUtils createDbUtil() {
		db = DbUtils.create(s_context, "lbb");
		return db;
	}

	public void closeDbUtil() {
		if (db != null) {
			db.close();
			db = null;
		}
	}

}

/*
 * Holds the web service endpoint URLs that the app's requests go to, each a final String under the
 * same LBBService.asmx base path, plus three mutable static int fields that start at zero. Callers
 * pass these URLs to xUtils requests; PingLunListActivity, for example, posts form parameters to
 * GetBabyCommentInfoByInfoid0323. The int fields are shared by the whole process and go back to
 * zero only when the class is loaded again in a new process.
 */
package com.Norvidor.Teach;

public class MyConstant {

	/**
	 * isToast, itema and itemb are public and not final, so any class can read or change them, and
	 * nothing here synchronizes access to them.
	 */
	public static int isToast = 0;
	public static int itema = 0;
	public static int itemb = 0;

	/**
	 * Each final String set from a literal is a compile-time constant, so javac copies the value
	 * into every class that reads it; after changing a URL, rebuild those callers too.
	 */
	public final static String Upload_File = "http://api.school.example/LBBService.asmx/Upload_File";
	
	public final static String CheckEnroll = "http://api.school.example/LBBService.asmx/CheckEnroll";
	
	public final static String GetVersion = "http://api.school.example/LBBService.asmx/GetVersion";

	/**
	 * Several paths end with a suffix that the constant name lacks: GetIP calls GetIP1021 and
	 * GetSlms calls GetSlms1. Search by the path, not by the constant name, when matching server
	 * calls.
	 */
	public final static String GetIP = "http://api.school.example/LBBService.asmx/GetIP1021";
	public final static String GetTeacherByT = "http://api.school.example/LBBService.asmx/GetTeacherByT";
	public final static String GetSlms = "http://api.school.example/LBBService.asmx/GetSlms1";

	// 登陆
	public final static String GETANDROID = "http://api.school.example/LBBService.asmx/GetAndroid";

	/**
	 * GET_PARK_LIST and GET_PARK_DETAIL call service methods with different names, GetNewByComId2
	 * and GetComNewById.
	 */
	public final static String GET_PARK_LIST = "http://api.school.example/LBBService.asmx/GetNewByComId2";
	public final static String GET_PARK_DETAIL = "http://api.school.example/LBBService.asmx/GetComNewById";

	/**
	 * The GetTeacherLe endpoints are split across the file: DownTeacherLe and InsertTeacherLe are
	 * declared further down.
	 */
	public final static String GetTeacherLe = "http://api.school.example/LBBService.asmx/GetTeacherLe";
	public final static String GetTeacherLeById = "http://api.school.example/LBBService.asmx/GetTeacherLeById";
	public final static String GetTeacherLeType = "http://api.school.example/LBBService.asmx/GetTeacherLeType";
	
	public static final String DownTeacherLe = "http://api.school.example/LBBService.asmx/DownTeacherLe";

	public final static String GetTeacherAllContent = "http://api.school.example/LBBService.asmx/GetTeacherAllContent";
	public final static String GetTeacherAllContentCount = "http://api.school.example/LBBService.asmx/GetTeacherAllContentCount";
	// 事件
	public final static String GetSmsRecipe = "http://api.school.example/LBBService.asmx/GetSmsRecipe";
	public final static String UpdateSmsRecipe = "http://api.school.example/LBBService.asmx/UpdateSmsRecipe";
	public final static String DelSmsRecipe = "http://api.school.example/LBBService.asmx/DelSmsRecipe";
	// 意见反馈
	public final static String InsertOpinion = "http://api.school.example/LBBService.asmx/InsertOpinion";

	// 群聊
	public final static String GetMyGroup = "http://api.school.example/LBBService.asmx/GetMyGroup";
	// 个人聊天
	public final static String GetClassByTeacher = "http://api.school.example/LBBService.asmx/GetClassByTeacher";
	public final static String GetClassBabyByTeacher = "http://api.school.example/LBBService.asmx/GetClassBabyByTeacher";

	public final static String InsertTeacherLe = "http://api.school.example/LBBService.asmx/InsertTeacherLe";

	// 分配任务
	public final static String GetSqspRname = "http://api.school.example/LBBService.asmx/GetSqspRname";
	public final static String GetTSpGuanLi = "http://api.school.example/LBBService.asmx/GetTSpGuanLi";

	public static final String GetBabyKaoQinByDay0917 = "http://api.school.example/LBBService.asmx/GetBabyKaoQinByDay0917";
	public final static String FileUploadImage = "http://api.school.example/LBBService.asmx/FileUploadImage";
	/**
	 * UPDATEPWD points at UpdateUserPassword, so the constant name does not match the service
	 * method it calls.
	 */
	public final static String UPDATEPWD = "http://api.school.example/LBBService.asmx/UpdateUserPassword";
	// 请假申请
	public final static String GetMySqsp = "http://api.school.example/LBBService.asmx/GetMySqsp";
	/**
	 * GetJMySqsp, GetDMySqsp, UpdateDMySqsp, DelMySq and InsertSqsp belong to the same
	 * leave-request group as GetMySqsp above.
	 */
	public final static String GetJMySqsp = "http://api.school.example/LBBService.asmx/GetJMySqsp";
	public final static String GetDepartment = "http://api.school.example/LBBService.asmx/GetDepartment";
	public final static String GetDMySqsp = "http://api.school.example/LBBService.asmx/GetDMySqsp";
	public final static String UpdateDMySqsp = "http://api.school.example/LBBService.asmx/UpdateDMySqsp";
	public final static String DelMySq = "http://api.school.example/LBBService.asmx/DelMySq";
	public final static String InsertSqsp = "http://api.school.example/LBBService.asmx/InsertSqsp";

	/**
	 * GETJIAOXUE, GETCLASSNEWS and GETPHOTO call paths with suffixes their names lack;
	 * GETJIAOXUEBYID and GETCLASSNEWSBYID are declared further down.
	 */
	public final static String GETJIAOXUE = "http://api.school.example/LBBService.asmx/GetJiaoXueByClassId1021"; // 教学
	public final static String GETCLASSNEWS = "http://api.school.example/LBBService.asmx/GetClassNews1109"; // 班级
	public final static String GETBBSBYCLASSIDURL = "http://api.school.example/LBBService.asmx/GetClassBBSByClassid";
	public final static String GETPHOTO = "http://api.school.example/LBBService.asmx/GetPhotoAlbumByClass1124";// 班级相册

	public final static String GetNoticeBySid = "http://api.school.example/LBBService.asmx/GetNoticeBySid";

	public final static String GetConfig_Book = "http://api.school.example/LBBService.asmx/GetConfig_Book";
	public final static String GetConfig_New = "http://api.school.example/LBBService.asmx/GetConfig_New";

	public final static String InsertStudentWork = "http://api.school.example/LBBService.asmx/InsertStudentWork";

	public final static String UploadImage = "http://api.school.example/LBBService.asmx/UploadImage";
	/**
	 * InsertTeacherGrowdiary calls InsertTeacherGrowdiary2, not a path with its own name.
	 */
	public final static String InsertTeacherGrowdiary = "http://api.school.example/LBBService.asmx/InsertTeacherGrowdiary2";
	// 家园
	public final static String GetBabyCommentInfoByInfoid = "http://api.school.example/LBBService.asmx/GetBabyCommentInfoByInfoid1";
	/**
	 * PingLunListActivity posts infoid, num, page and synnum to this endpoint. It expects a text
	 * reply that contains a JSON array and an lbbnum: marker. The constant above this one points
	 * at GetBabyCommentInfoByInfoid1 instead.
	 */
	public final static String GetBabyCommentInfoByInfoid0323 = "http://api.school.example/LBBService.asmx/GetBabyCommentInfoByInfoid0323";
	
	/**
	 * DeleteCommnet and SaveComment map to DeleteBabyCommentInfoByInfoid and SaveBabyCommentInfo2.
	 * Keep the spelling DeleteCommnet, because every caller refers to the constant by that exact
	 * name.
	 */
	public final static String DeleteCommnet = "http://api.school.example/LBBService.asmx/DeleteBabyCommentInfoByInfoid";
	public final static String SaveComment = "http://api.school.example/LBBService.asmx/SaveBabyCommentInfo2";
	public final static String SaveIntegrall = "http://api.school.example/LBBService.asmx/SaveIntegrall";

	// 点赞
	public final static String GetZanCountById150810 = "http://api.school.example/LBBService.asmx/GetZanCountById150810";
	/**
	 * The constant and its path are both spelled InserComContent; keep that spelling when matching
	 * server calls.
	 */
	public final static String InserComContent = "http://api.school.example/LBBService.asmx/InserComContent";

	public final static String GetStudentWorkById = "http://api.school.example/LBBService.asmx/GetStudentWorkById";

	public final static String GetHuitieByid = "http://api.school.example/LBBService.asmx/GetHuitieByid1";
	public final static String GetBBSReplyByParentID = "http://api.school.example/LBBService.asmx/GetBBSReplyByParentID";

	public final static String GetNotReadNotice = "http://api.school.example/LBBService.asmx/GetNotReadNotice";
	public final static String GetReadNotice = "http://api.school.example/LBBService.asmx/GetReadNotice";
	public final static String GETJIAOXUEBYID = "http://api.school.example/LBBService.asmx/GetJiaoxueById";
	public static final String GETCLASSNEWSBYID = "http://api.school.example/LBBService.asmx/GetNewsById";
	/**
	 * SaveHuitiestr calls SaveHuitiestr2.
	 */
	public final static String SaveHuitiestr = "http://api.school.example/LBBService.asmx/SaveHuitiestr2";

	public static final String GetStudentWorkType = "http://api.school.example/LBBService.asmx/GetStudentWorkType";
	public static final String GetStudentWork = "http://api.school.example/LBBService.asmx/GetStudentWork";
	/**
	 * From here down to DelClassPhoto, each delete constant's path matches its name.
	 */
	public static final String DelStudentWorkType = "http://api.school.example/LBBService.asmx/DelStudentWorkType";
	public static final String DelJXContent = "http://api.school.example/LBBService.asmx/DelJXContent";
	public static final String DelClassContent = "http://api.school.example/LBBService.asmx/DelClassContent";
	public static final String DelComContent = "http://api.school.example/LBBService.asmx/DelComContent";
	public static final String DelPhotoAlbum = "http://api.school.example/LBBService.asmx/DelPhotoAlbum";
	public static final String DelClassPhoto = "http://api.school.example/LBBService.asmx/DelClassPhoto";
	public static final String InsertLms_Notice = "http://api.school.example/LBBService.asmx/InsertLms_Notice";
	public static final String InsertStudentWorkType = "http://api.school.example/LBBService.asmx/InsertStudentWorkType";
	public static final String GetUserByUid = "http://api.school.example/LBBService.asmx/GetUserByUid";
	public static final String SaveUserImage = "http://api.school.example/LBBService.asmx/SaveUserImage";
	public static final String GetGoods = "http://api.school.example/LBBService.asmx/GetGoods";
	public static final String GetAllergyByClassid = "http://api.school.example/LBBService.asmx/GetAllergyByClassid";

	/**
	 * The four BaoXiu constants cover get, insert, update and delete, and their paths match their
	 * names.
	 */
	public static final String GetBaoXiu = "http://api.school.example/LBBService.asmx/GetBaoXiu";
	public static final String InsertBaoXiu = "http://api.school.example/LBBService.asmx/InsertBaoXiu";
	public static final String UpdateBaoXiu = "http://api.school.example/LBBService.asmx/UpdateBaoXiu";
	public static final String DelBaoXiu = "http://api.school.example/LBBService.asmx/DelBaoXiu";

}

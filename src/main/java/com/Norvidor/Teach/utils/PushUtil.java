/*
 * Pulls pending messages, notices and card notices for a user from a web service over POST. Each
 * fetch cuts the JSON array out of the reply text, parses it with Gson, saves it through the given
 * DbUtils, reports the pulled ids back through jiaohu, and posts the outcome to the Handler as a
 * Message with a what code the caller must handle. getDynamic instead compares a count in the
 * reply with static counters on the application class. The static mySynnum is written by three of
 * the fetchers and read by jiaohu, so each acknowledgement carries whichever synnum was stored
 * last.
 */
package com.Norvidor.Teach.utils;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;

import com.Norvidor.Teach.LeBaoBeiApp;
import com.Norvidor.Teach.entrys.ChatCardKeng;
import com.Norvidor.Teach.entrys.ChatKeng;
import com.Norvidor.Teach.entrys.OutlineRecord;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PushUtil {

	private static final String UpdateNotice1028 = "http://app.school-service.example/LBBService.asmx/UpdateNotice1028";
	private static final String GetSlms = "http://app.school-service.example/LBBService.asmx/GetSlms1013";
	private static final String GetNoticeByRid = "http://app.school-service.example/LBBService.asmx/GetNoticeByRid_Type";
	private static final String UpdateSlms1013 = "http://app.school-service.example/LBBService.asmx/UpdateSlms1013";
	/**
	 * Set by getNotices, getCardNotices and getDynamic, and sent as the synnum of every
	 * acknowledgement; it stays null until one of them has run.
	 */
	private static String mySynnum;

	@SuppressWarnings("unchecked")
	public static void getSlms(final String comid, final String rid,
			final Handler handler, final DbUtils db, LeBaoBeiApp app,
			final String synnum) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("rid", rid);
		params.addBodyParameter("synnum", synnum);
		HttpUtils utils = new HttpUtils();
		utils.send(HttpRequest.HttpMethod.POST, GetSlms, params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						handler.sendEmptyMessage(4115);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							String result = responseInfo.result;
							// The reply is text around a JSON array, and everything from the first
							// '[' to the last ']' inclusive is parsed, so for a reply of x[{...}]y
							// only [{...}] reaches Gson.
							if (result.indexOf("[") != -1) {
								String json = result.substring(
										result.indexOf("["),
										result.lastIndexOf("]") + 1);
								java.lang.reflect.Type type = new TypeToken<List<ChatKeng>>() {
								}.getType();
								Gson gson = new Gson();
								ArrayList<ChatKeng> keng = gson.fromJson(json,
										type);
								ArrayList<OutlineRecord> pulledChats = new ArrayList<OutlineRecord>();
								ArrayList<String> chatidList = new ArrayList<String>();
								OutlineRecord chat = null;
								for (ChatKeng chatK : keng) {
									// Null entries are skipped, and an exception while converting
									// one entry drops only that entry. It is neither saved, posted
									// nor acknowledged, because its id is added to chatidList only
									// after every setter has run.
									if (chatK != null)
										try {
											chat = new OutlineRecord();
											// A long plus a String concatenates, so the local id
											// is the current millis followed by the server id; for
											// example, millis 5000 and id 42 give 500042.
											chat.set_id(System
													.currentTimeMillis()
													+ chatK.getId());
											chat.setRId(chatK.getSendid());
											chat.setRName(chatK.getSendname());

											chat.setTime(System
													.currentTimeMillis());
											// The server type maps to 0 for text, 1 for image and
											// 2 for record; any other type gets no setType call
											// here.
											if (chatK.getType().equals("text")) {
												chat.setType(0);
											}
											String contentString = new String(
													Base64.decode(chatK
															.getScontent()
															.getBytes(),
															Base64.DEFAULT));
											// For a record, the decoded text is handed to
											// MediaPlayer as a data source, and the content
											// becomes seconds, a comma, then that text, e.g.
											// 3,<text>. getDuration blocks until the player is
											// prepared.
											if (chatK.getType()
													.equals("record")) {
												chat.setType(2);
												int duration = PushUtil
														.getDuration(contentString);
												chat.setContent(duration
														+ "," + contentString);
											}
											if (chatK.getType()
													.equals("image")) {
												chat.setType(1);
											}
											if (chat.getType() != 2) chat.setContent(new String(Base64
													.decode(chatK.getScontent()
															.getBytes(),
															Base64.DEFAULT)));
											chat.setSendOrRecieve(1);
											chat.setFlag(1);
											chat.setUid(rid);
											chatidList.add(chatK.getId());
											pulledChats.add(chat);
										} catch (Exception e) {
										}
								}
								// A failed save is only logged; the ids are still acknowledged and
								// the chats still posted.
								try {
									db.saveAll(pulledChats);
								} catch (DbException e) {
									e.printStackTrace();
								}
								// Type 1 sends this to the message endpoint without comid, and it
								// carries mySynnum, which getSlms does not set, rather than this
								// call's synnum argument.
								jiaohu(comid, chatidList, 1);

								Bundle bundle = new Bundle();
								bundle.putParcelableArrayList("chats",
										pulledChats);
								Message msg = new Message();
								msg.setData(bundle);
								// The records travel in the bundle under chats. Any exception that
								// reaches the outer catch sends no message at all.
								msg.what = 4114;
								handler.sendMessage(msg);
							} else {
								// A reply without '[' gets 4116, and nothing is saved.
								handler.sendEmptyMessage(4116);
							}
						} catch (Exception e) {
						}
					}
				});

	}

	public static void getNotices(final String comid, final String rid,
			String classid, final Handler handler, final DbUtils db,
			LeBaoBeiApp app, String synnum) {
		mySynnum = synnum;
		RequestParams params = new RequestParams();
		params.addBodyParameter("rid", rid);
		params.addBodyParameter("comid", comid);
		// This request differs from getCardNotices only in type 3 here versus type 2 there, and in
		// the class the reply is parsed into.
		params.addBodyParameter("type", 3 + "");
		params.addBodyParameter("synnum", synnum);
		HttpUtils utils = new HttpUtils();
		utils.send(HttpRequest.HttpMethod.POST, GetNoticeByRid, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						handler.sendEmptyMessage(4115);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						if (result.indexOf("[") != -1) {
							try {
								// Every backslash in the cut-out array is removed before parsing,
								// including those inside string values.
								String json = result.substring(
										result.indexOf("["),
										result.lastIndexOf("]") + 1).replace(
										"\\", "");
								java.lang.reflect.Type type = new TypeToken<List<ChatKeng>>() {
								}.getType();
								Gson gson = new Gson();
								ArrayList<ChatKeng> keng = gson.fromJson(json,
										type);
								ArrayList<String> idList = new ArrayList<String>();
								for (ChatKeng chatKeng : keng) {
									chatKeng.setReadFlag(0);
									chatKeng.setUid(rid);
									idList.add(chatKeng.getId());
								}
								// Saving comes first. A DbException posts 4118 and acknowledges
								// nothing, while success acknowledges with type 2 (the notice
								// endpoint plus comid) and posts 4117 with the ids under sendID.
								// Parse failures fall into the outer catch and post nothing.
								try {
									db.saveAll(keng);
									jiaohu(comid, idList, 2);
									Message msg = new Message();
									Bundle bundle = new Bundle();
									bundle.putStringArrayList("sendID", idList);
									msg.setData(bundle);
									msg.what = 4117;
									handler.sendMessage(msg);
								} catch (DbException e) {
									handler.sendEmptyMessage(4118);
									e.printStackTrace();
								}
							} catch (Exception e) {
							}

						} else {
							handler.sendEmptyMessage(4118);
						}
					}
				});
	}

	public static void getCardNotices(final String comid, final String rid,
			String classid, final Handler handler, final DbUtils db,
			LeBaoBeiApp app, String synnum) {
		mySynnum = synnum;
		RequestParams params = new RequestParams();
		params.addBodyParameter("rid", rid);
		params.addBodyParameter("comid", comid);
		params.addBodyParameter("type", 2 + "");
		params.addBodyParameter("synnum", synnum);
		HttpUtils utils = new HttpUtils();
		utils.send(HttpRequest.HttpMethod.POST, GetNoticeByRid, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						handler.sendEmptyMessage(4115);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						if (result.indexOf("[") != -1) {
							try {
								String json = result.substring(
										result.indexOf("["),
										result.lastIndexOf("]") + 1).replace(
										"\\", "");
								// The same flow as getNotices, except that ChatCardKeng entries
								// are what get saved.
								java.lang.reflect.Type type = new TypeToken<List<ChatCardKeng>>() {
								}.getType();
								Gson gson = new Gson();
								ArrayList<ChatCardKeng> keng = gson.fromJson(json,
										type);
								ArrayList<String> idList = new ArrayList<String>();
								for (ChatCardKeng chatKeng : keng) {
									chatKeng.setReadFlag(0);
									chatKeng.setUid(rid);
									idList.add(chatKeng.getId());
								}
								try {
									db.saveAll(keng);
									jiaohu(comid, idList, 2);
									Message msg = new Message();
									Bundle bundle = new Bundle();
									bundle.putStringArrayList("sendID", idList);
									msg.setData(bundle);
									msg.what = 4117;
									handler.sendMessage(msg);
								} catch (DbException e) {
									handler.sendEmptyMessage(4118);
									e.printStackTrace();
								}
							} catch (Exception e) {
							}

						} else {
							handler.sendEmptyMessage(4118);
						}
					}
				});
	}

	private static final String GetTeacherAllContentCount = "http://app.school-service.example/LBBService.asmx/GetTeacherAllContentCount";

	public static void getDynamic(String rid, final Handler handler,String synnum) {
		mySynnum = synnum;
		RequestParams params = new RequestParams();
		params.addBodyParameter("tid", rid);
		params.addBodyParameter("synnum", synnum);
		HttpUtils utils = new HttpUtils();
		utils.send(HttpRequest.HttpMethod.POST, GetTeacherAllContentCount, params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						handler.sendEmptyMessage(4115);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						try {
							// the count is the text after the second '>' up to the next '<'
							String s1 = result.substring(result.indexOf(">",
									result.indexOf(">") + 1) + 1);
							// For a reply like <a><b>7</b></a>, the second '>' closes <b>, so s1
							// is 7</b></a> and flag is 7. A malformed reply throws, the catch
							// drops it, and the stored count stays unchanged.
							String flag = s1.substring(0, s1.indexOf("<"));
							// A stored count of zero means there is no baseline yet, so the first
							// reply is only recorded. After that, only a rise is reported: stored
							// 5 with reply 8 sets newdynamicnum to 3 and posts 4120, while reply 4
							// posts nothing.
							if (LeBaoBeiApp.dynamicnum != 0
									&& LeBaoBeiApp.dynamicnum != Integer
											.parseInt(flag)) {
								if (Integer.parseInt(flag)
										- LeBaoBeiApp.dynamicnum > 0) {
									LeBaoBeiApp.newdynamicnum = Integer
											.parseInt(flag)
											- LeBaoBeiApp.dynamicnum;
									handler.sendEmptyMessage(4120);
								}
							}
							// The reply becomes the new baseline whether it rose, fell or stayed
							// the same.
							LeBaoBeiApp.dynamicnum = Integer.parseInt(flag);
						} catch (Exception e) {
						}
					}
				});
	}

	// tells the server which pulled ids were received (type 1: messages, otherwise notices)
	public static void jiaohu(String comid, ArrayList<String> idList,
			int type) {
		// Joins the ids with commas and no trailing comma, so a, b, c gives a,b,c; an empty list
		// gives an empty string, which is still sent.
		StringBuffer readID = new StringBuffer();
		for (int i = 0; i < idList.size(); i++) {
			if (i == idList.size() - 1) {
				readID.append(idList.get(i));
			} else {
				readID.append(idList.get(i) + ",");
			}
		}
		HttpUtils utils = new HttpUtils();
		RequestParams params = new RequestParams();
		String url = "";
		// Type 1 posts only id and synnum to the message endpoint; any other type goes to the
		// notice endpoint and also sends comid.
		if (type == 1) {
			url = UpdateSlms1013;
		} else {
			url = UpdateNotice1028;
			params.addBodyParameter("comid", comid);
		}
		params.addBodyParameter("id", readID.toString());
		params.addBodyParameter("synnum", mySynnum);
		// The reply and any failure are ignored, so an acknowledgement that does not arrive is
		// neither retried nor reported.
		utils.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
					}

					@Override
					public void onSuccess(
							ResponseInfo<String> arg0) {
					}
				});
	}

	public static int getDuration(String filename) {
		// prepare() is synchronous, so this call blocks its thread while the source is opened.
		MediaPlayer mp = new MediaPlayer();
		try {
			mp.setDataSource(filename);
			mp.prepare();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The duration is still read and the player released when preparing threw, because the
		// catches only log.
		int duration = mp.getDuration();
		mp.release();
		// getDuration gives milliseconds and this division is integer division, so 2900 ms becomes
		// 2 before Math.round sees it.
		return Math.round(duration / 1000);
	}

}

/*
 * Records microphone audio on a background thread, encodes it to AAC in a file under a fixed
 * folder, then uploads it Base64-encoded and reports back through a Handler. startReco starts
 * capture and stopReco ends it through a shared static flag. After capture stops, the file's
 * duration is measured: a clip rounding to zero seconds is deleted, and a longer one is read,
 * encoded and posted. The field content collects path, duration and returned URL separated by
 * commas, and that string is what the caller receives. downloadByXutil works in reverse, saving a
 * fetched Base64 body as a new AAC file and sending back its path, duration and URL.
 */
package com.Norvidor.Teach.chatRecord;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.media.MediaRecorder.AudioSource;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;

import com.Norvidor.Teach.LeBaoBeiApp;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.sinaapp.bashell.VoAACEncoder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class RecordUtil {

	/**
	 * Static, so it is shared by every instance: stopReco on any instance ends whichever recording
	 * loop is running.
	 */
	private static boolean isRecording;
	/**
	 * Comma-joined path, duration and upload URL, built up in that order across startReco and the
	 * upload callback, e.g. path,5,url.
	 */
	private String content;
	private static final String PATH = "/sdcard/MyVoiceForder/Record/";// 录音保存路径
	private Context mContext;

	/**
	 * Sample rate in Hz, used for both the encoder and AudioRecord.
	 */
	private static final int SAMPLERATE = 8000;


	public void stopReco() {
		isRecording = false;
	}

	public void startReco(final String rid, final String sid,
			final String sname, final Handler handler, Context context)
			throws Exception {
		this.mContext = context;
		isRecording = true;

		final String mFileName = PATH + UUID.randomUUID().toString() + ".aac";
		content = mFileName;

		// The stream is opened on the calling thread, so a path that cannot be opened throws out
		// of startReco before any thread starts.
		final FileOutputStream fos = new FileOutputStream(mFileName);
		new Thread(new Runnable() {
			@Override
			public void run() {
				// If stopReco ran before this thread started, only message 8 is sent and nothing
				// is recorded.
				if (isRecording) {

					VoAACEncoder aac = new VoAACEncoder();
					aac.Init(SAMPLERATE, 16000, (short) 1, (short) 1);
					int bufSize = AudioRecord.getMinBufferSize(SAMPLERATE,
							AudioFormat.CHANNEL_IN_MONO,
							AudioFormat.ENCODING_PCM_16BIT);

					if (bufSize < 2048) {
						bufSize = 2018;
					}
					AudioRecord record = new AudioRecord(AudioSource.MIC,
							SAMPLERATE,
							AudioFormat.CHANNEL_IN_MONO,
							AudioFormat.ENCODING_PCM_16BIT, bufSize);

					record.startRecording();
					byte[] tempBuffer = new byte[2048];

					// Message 7 is sent once capture begins; a stop arriving between the two
					// checks takes the else branch, which discards the file and sends 8.
					if (isRecording) {
						handler.sendEmptyMessage(7);
						while (isRecording) {
							// Each pass reads up to 2048 bytes, which is 1024 16-bit samples or
							// 128 ms at 8 kHz, and encodes the whole buffer; the encoded output is
							// written only when the read returned data.
							int bufferReader = record.read(tempBuffer, 0, 2048);

							byte[] b = aac.Enc(tempBuffer);
							if (bufferReader > 0) {
								try {
									fos.write(b);
								} catch (IOException e) {
								}
							}
						}
						record.stop();
						record.release();
						aac.Uninit();
						try {
							fos.close();
						} catch (IOException e) {
						}

						// Duration is in whole seconds, so a clip under one second counts as 0 and
						// is deleted with message 8.
						int duration = getDuration(mFileName);
						if (duration <= 0) {
							handler.sendEmptyMessage(8);
							new File(mFileName).delete();
						} else {
							content = content + "," + duration;
							setContent(mFileName, rid, sid, sname, handler);
						}

					} else {
						record.stop();
						record.release();
						aac.Uninit();
						new File(mFileName).delete();
						handler.sendEmptyMessage(8);
					}
				} else {
					handler.sendEmptyMessage(8);
				}
			}
		}).start();
	}

	/**
	 * Reads the whole file into memory and Base64-encodes it before upload; any exception is only
	 * printed, so the handler gets no message in that case.
	 */
	private void setContent(String filePath, String rid, String sid,
			String sname, Handler handler) {
		File file = new File(filePath);
		try {
			FileInputStream fileInputStream = new FileInputStream(file);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();

			byte[] buffer = new byte[1024];

			while (true) {
				int count = fileInputStream.read(buffer);

				if (count == -1) {
					break;
				}
				baos.write(buffer, 0, count);
			}
			String s = new String(
					android.util.Base64.encode(baos.toByteArray(), android.util.Base64.DEFAULT));
			baos.close();
			fileInputStream.close();
			uploadByXutil(s, rid, sid, sname, handler);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void uploadByXutil(String filebuffer, String rid, String sid,
			String sname, final Handler handler) {
		LeBaoBeiApp app = (LeBaoBeiApp) mContext.getApplicationContext();
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		// Takes the part of the stored path between the last slash and the last dot, which is the
		// UUID, and sends it with an .mp3 extension.
		String[] s = content.split(",");
		String name = s[0];
		String netfilename = name
				.substring(name.lastIndexOf("/") + 1, name.lastIndexOf("."));
		params.addBodyParameter("ImagefileName", netfilename + ".mp3");
		params.addBodyParameter("byteFileStream", filebuffer);
		// Credentials are sent as comid|password taken from the application object.
		params.addBodyParameter("synnum", app.getComid() + "|"
				+ app.getPassword());

		httpUtils.send(HttpRequest.HttpMethod.POST,
				"http://app.school-service.example/LBBService.asmx/UploadImage",
				params, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						handler.sendEmptyMessage(0);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						// The JSON object is cut from between the first [ and the last ] of the
						// reply; on success message 3 carries content with the URL appended, and a
						// reply with no [ sends no message.
						if (result.indexOf("[") != -1) {
							String str = result.substring(
									result.indexOf("[") + 1,
									result.lastIndexOf("]"));
							try {
								JSONObject obj = new JSONObject(str);
								String neturl = obj.getString("imageurl");
								content = content + "," + neturl;
								Message message = new Message();
								message.obj = content;
								message.what = 3;
								handler.sendMessage(message);
							} catch (JSONException e) {
								handler.sendEmptyMessage(0);
								e.printStackTrace();
							}
						}

					}
				});

	}

	/**
	 * 下载录音。
	 * 
	 * @param rString
	 */
	public void downloadByXutil(final String rString, final Handler handler) {

		// Input is url,position: the first part is both the request URL and the id parameter, and
		// the second comes back as arg1 of message 4.
		LeBaoBeiApp app = (LeBaoBeiApp) LeBaoBeiApp.s_context;
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		String[] ss = rString.split(",");
		final String position = ss[1];
		final String netUrl = ss[0];
		params.addBodyParameter("id", ss[0]);
		params.addBodyParameter("synnum", app.getComid() + "|"
				+ app.getPassword());
		httpUtils.send(HttpRequest.HttpMethod.POST, ss[0], params,
				new RequestCallBack<String>() {

					// Failures send nothing to the handler.
					@Override
					public void onFailure(HttpException error, String msg) {

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						// Keeps the text after the second > and before the last <, trimmed, and
						// treats it as the Base64 audio body.
						String str1 = result.substring(result.indexOf(">") + 1);
						String str2 = str1.substring(str1.indexOf(">") + 1);
						String uploadBuffer = str2
								.substring(0, str2.lastIndexOf("<")).trim();

						byte[] bytes = Base64.decode(uploadBuffer,
								android.util.Base64.DEFAULT);

						
						File destDir = new File(PATH);
						File f = new File(destDir, UUID.randomUUID().toString()
								+ ".aac");
						String path = f.getAbsolutePath();
						FileOutputStream fileOutputStream = null;
						try {
							fileOutputStream = new FileOutputStream(f);
							fileOutputStream.write(bytes);
							fileOutputStream.flush();
							fileOutputStream.close();

							int duration = getDuration(path);
							Message message = new Message();
							message.obj = path + "," + duration + "," + netUrl;
							// position is parsed as an integer here.
							message.arg1 = new Integer(position);
							message.what = 4;
							handler.sendMessage(message);
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}

					}
				});
	}

	/***
	 * 获取音频文件的播放时长
	 * 
	 * @param audioFile
	 *            音频文件地址
	 * @return 播放时长（秒）
	 */
	public int getDuration(final String audioFile) {

		// If setup fails the exception is only printed and the duration is still read from the
		// player.
		MediaPlayer player = new MediaPlayer();
		try {
			player.setDataSource(audioFile);
			player.prepare();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		int duration = player.getDuration();
		player.release();

		// Integer division truncates milliseconds to whole seconds before the round, so 4999 ms
		// yields 4.
		return Math.round(duration / 1000);
	}

}

/*
 * Tests one-to-one chat between the signed-in user and a peer simulated by ChatPeer, which reads
 * the lines the app writes to the chat socket and can send lines back. chatWithWangli() can first
 * sign in, connect the app and open TableActivity so the socket login happens, then opens
 * ChatActivity with the peer's id and name as extras. Messages are checked as raw protocol lines
 * made of sid/sn/sc/st/type fields. Reopened screens show history loaded from the local database.
 * The second test installs fake microphone and decoder sources in Robolectric's audio shadows, so
 * recording and playback run without a device.
 */
package com.Norvidor.Teach.activitys;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.Norvidor.Teach.ChatPeer;
import com.Norvidor.Teach.LeBaoBeiApp;
import com.Norvidor.Teach.R;
import com.Norvidor.Teach.TestBackend;
import com.Norvidor.Teach.entrys.Chat;
import com.Norvidor.Teach.entrys.ChatHistory;
import com.lidroid.xutils.db.sqlite.Selector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {
	/**
	 * The Robolectric application, cast to the app class to reach its db and sign-in.
	 */
	private final LeBaoBeiApp app = (LeBaoBeiApp) RuntimeEnvironment.getApplication();

	/** Lina logged in on the main screen (which logs her in on the chat socket), then in a chat with 王丽 as the contacts open it. */
	private ActivityController<ChatActivity> chatWithWangli(boolean openMainScreen) throws Exception {
		// Only the first screen in a test passes true; later screens rely on the login already
		// done in the same test.
		if (openMainScreen) {
			TestBackend.signIn(app, "lina", "123456");
			ChatPeer.connectApp();
			Robolectric.buildActivity(TableActivity.class).setup();
			TestBackend.settle();
		}
		return Robolectric.buildActivity(ChatActivity.class, new Intent(app, ChatActivity.class).putExtra("rid", "1").putExtra("rn", "王丽")).setup();
	}

	private static ListView list(Activity chat) {
		return (ListView) chat.findViewById(R.id.chat_listview);
	}

	private static TextView textView(ListView list, int position) {
		// Builds a fresh row view from the adapter, so no layout pass of the ListView is needed.
		return (TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.chat_item_text);
	}

	private static CharSequence text(ListView list, int position) {
		return textView(list, position).getText();
	}

	private static String content(ListView list, int position) {
		return ((Chat) list.getAdapter().getItem(position)).getContent();
	}

	private static String sent(String line, String type) {
		// Asserts the line comes from sender id 2 with the given type. It returns the text between
		// "sc:" and "st:", so "...sc:abcst:..." gives "abc".
		assertTrue(line, line.startsWith("sid:2sn:李娜sc:") && line.contains("type:" + type));
		return line.substring(line.indexOf("sc:") + 3, line.indexOf("st:"));
	}

	@Test
	public void textWithEmoticonsGoesBothWaysAndStaysInTheHistory() throws Exception {
		try (ChatPeer wangli = new ChatPeer("1", "王丽", "w1")) {
			ActivityController<ChatActivity> controller = chatWithWangli(true);
			ChatActivity chat = controller.get();
			((EditText) chat.findViewById(R.id.chat_input)).setText("你好");
			chat.findViewById(R.id.chat_face).performClick();
			// Item 0 of the emoticon dialog appends its code to the input, so the sent text is the
			// typed text followed by that code.
			shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(0);
			chat.findViewById(R.id.chat_send).performClick();
			assertEquals("你好[微笑]", sent(wangli.next(), "text"));
			// A reply written in the same line format, addressed to id 2, with an empty token.
			wangli.send("sid:1sn:王丽rid:2rn:李娜c:收到token:type:textcomid:1");
			TestBackend.waitFor(() -> list(chat).getAdapter().getCount() == 2);
			Spanned mine = (Spanned) text(list(chat), 0);
			// The shown text keeps the code as characters but carries exactly one ImageSpan over
			// it.
			assertEquals(1, mine.getSpans(0, mine.length(), ImageSpan.class).length);
			// Destroying this screen makes the next chat a new instance that must load both
			// messages from storage.
			controller.pause().stop().destroy();
		}
		// 大 chosen in the settings shows the messages at 20sp
		((RadioButton) Robolectric.buildActivity(SettingTextSizeActivity.class).setup().get().findViewById(R.id.textsizeBig)).performClick();
		ActivityController<ChatActivity> again = chatWithWangli(false);
		assertEquals("你好[微笑]", text(list(again.get()), 0).toString());
		assertEquals("收到", text(list(again.get()), 1).toString());
		// The expected size is 20sp converted to pixels with the current display metrics; the 0.01
		// delta absorbs float rounding.
		assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20, app.getResources().getDisplayMetrics()),
				textView(list(again.get()), 1).getTextSize(), 0.01f);
		// The summary row for peer id 1 holds the peer's name and the last received content.
		ChatHistory row = app.db.findFirst(Selector.from(ChatHistory.class).where("rid", "=", "1"));
		assertEquals("王丽 收到", row.getRname() + " " + row.getLastContent());
		again.pause();
	}

	@Test
	public void picturesAndVoiceGoAsUploadsAndAreDownloadedWhenReceived() throws Exception {
		// the device's microphone (speech in real time) and audio decoder (every clip lasts 3 s)
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
				SystemClock.sleep(100);
				return size;
			}
		});
		// Every source reports 3000 ms, which is why voice content starts with "3,".
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
		// Keeps each MediaPlayer shadow as it is created, so the newest one can be checked for
		// playback.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		// Local files the app wrote during the test; they are deleted in the finally block.
		List<File> made = new ArrayList<File>();
		try (ChatPeer wangli = new ChatPeer("1", "王丽", "w1")) {
			ActivityController<ChatActivity> controller = chatWithWangli(true);
			ChatActivity chat = controller.get();
			File photo = new File(app.getCacheDir(), "photo.png");
			Files.write(photo.toPath(), TestBackend.backend().file("child.png"));
			chat.findViewById(R.id.chat_image).performClick();
			// Answers the picker started by the image button with the photo's file Uri; the app
			// uploads it and sends an image message.
			shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
					new Intent().setData(Uri.fromFile(photo)));
			String pictureUrl = sent(wangli.next(), "image");

			View voice = chat.findViewById(R.id.chat_voice);
			// Press, wait for the recording toast, hold for 500 ms, then release: this records one
			// clip and sends its upload as a record message.
			voice.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
			TestBackend.waitFor(() -> ShadowToast.showedToast("正在录音，松开发送"));
			SystemClock.sleep(500);
			voice.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
			String voiceUrl = sent(wangli.next(), "record");
			// Content has the form "seconds,path", so substring(2) drops "3," and leaves the
			// recorded file's path.
			made.add(new File(content(list(chat), 1).substring(2)));
			assertTrue(content(list(chat), 1), content(list(chat), 1).startsWith("3,/sdcard/MyVoiceForder/Record/"));
			// a voice message whose upload finds no connection is reported as not sent
			String port = System.getProperty("http.proxyPort");
			// Port 0 picks a free port, and closing the socket leaves nothing listening there. The
			// HTTP proxy is pointed at it, so the upload cannot connect.
			ServerSocket closed = new ServerSocket(0);
			closed.close();
			System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
			try {
				// The count is taken first, so the wait below sees this press's recording toast
				// and not an earlier one.
				int toasts = ShadowToast.shownToastCount();
				voice.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
				TestBackend.waitFor(() -> ShadowToast.shownToastCount() > toasts);
				SystemClock.sleep(500);
				voice.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
				TestBackend.waitFor(() -> ShadowToast.showedToast("发送失败，请检查网络"));
			} finally {
				System.setProperty("http.proxyPort", port);
			}

			controller.pause().stop().destroy();
			// a new chat screen, which has recorded nothing, receives them
			controller = chatWithWangli(false);
			ChatActivity chat2 = controller.get();
			wangli.send("sid:1sn:王丽rid:2rn:李娜c:" + pictureUrl + "token:type:imagecomid:1");
			wangli.send("sid:1sn:王丽rid:2rn:李娜c:" + voiceUrl + "token:type:recordcomid:1");
			// The list reaches four rows before the downloads finish, so settle() is still needed
			// before the files are read.
			TestBackend.waitFor(() -> list(chat2).getAdapter().getCount() == 4);
			TestBackend.settle();
			// Row 2's content is the local path of the downloaded picture, whose bytes must equal
			// the uploaded ones.
			made.add(new File(content(list(chat2), 2)));
			assertArrayEquals(TestBackend.backend().file(pictureUrl), Files.readAllBytes(made.get(1).toPath()));
			// Clicking the received voice row downloads the clip and plays it. Its content becomes
			// a "3,path" pair for the downloaded file.
			list(chat2).getAdapter().getView(3, null, list(chat2)).findViewById(R.id.chat_item_text).performClick();
			TestBackend.settle();
			String heard = content(list(chat2), 3);
			made.add(new File(heard.substring(2)));
			assertTrue(heard, heard.startsWith("3,/sdcard/MyVoiceForder/Record/"));
			// The downloaded clip matches the first recording byte for byte.
			assertArrayEquals(Files.readAllBytes(made.get(0).toPath()), Files.readAllBytes(made.get(2).toPath()));
			ShadowMediaPlayer last = players.get(players.size() - 1);
			// The newest player was given the downloaded file and is playing.
			assertEquals(DataSource.toDataSource(heard.substring(2)), last.getDataSource());
			assertEquals(ShadowMediaPlayer.State.STARTED, last.getState());
			controller.pause();
		} finally {
			for (File f : made) {
				f.delete();
			}
		}
	}
}

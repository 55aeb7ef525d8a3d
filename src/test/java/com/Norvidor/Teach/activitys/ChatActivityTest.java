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
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.Norvidor.Teach.ChatPeer;
import com.Norvidor.Teach.LeBaoBeiApp;
import com.Norvidor.Teach.R;
import com.Norvidor.Teach.TestBackend;
import com.Norvidor.Teach.entrys.Chat;
import com.Norvidor.Teach.entrys.ChatHistory;
import com.lidroid.xutils.db.sqlite.Selector;

import backend.Backend;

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
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

	/** Logs lina in and opens the main screen, which logs her in on the chat socket. */
	private static LeBaoBeiApp openMainScreen() throws Exception {
		LeBaoBeiApp app = (LeBaoBeiApp) RuntimeEnvironment.getApplication();
		TestBackend.signIn(app, "lina", "123456");
		ChatPeer.connectApp();
		Robolectric.buildActivity(TableActivity.class).setup();
		TestBackend.settle();
		return app;
	}

	/** ChatActivity with the extras ContactsFragment and ChatFragment give it. */
	private static ActivityController<ChatActivity> chatWith(LeBaoBeiApp app, String rid, String rn) {
		return Robolectric.buildActivity(ChatActivity.class,
				new Intent(app, ChatActivity.class).putExtra("rid", rid).putExtra("rn", rn)).setup();
	}

	private static CharSequence textOf(ListView list, int position) {
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(R.id.chat_item_text)).getText();
	}

	@Test
	public void textWithEmoticonsGoesBothWaysAndStaysInTheHistory() throws Exception {
		LeBaoBeiApp app = openMainScreen();
		try (ChatPeer wangli = new ChatPeer("1", "王丽", "w1")) {
			ActivityController<ChatActivity> controller = chatWith(app, "1", "王丽");
			ChatActivity chat = controller.get();
			((EditText) chat.findViewById(R.id.chat_input)).setText("你好");
			chat.findViewById(R.id.chat_face).performClick();
			shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(0);
			chat.findViewById(R.id.chat_send).performClick();
			String line = wangli.next();
			assertTrue(line, line.startsWith("sid:2sn:李娜sc:你好[微笑]st:") && line.contains("type:text"));

			wangli.send("sid:1sn:王丽rid:2rn:李娜c:收到token:type:textcomid:1");
			ListView list = (ListView) chat.findViewById(R.id.chat_listview);
			TestBackend.waitFor(() -> list.getAdapter().getCount() == 2);
			assertEquals("收到", textOf(list, 1).toString());
			Spanned sent = (Spanned) textOf(list, 0);
			assertEquals(1, sent.getSpans(0, sent.length(), ImageSpan.class).length);
			controller.pause().stop().destroy();
		}

		ActivityController<ChatActivity> again = chatWith(app, "1", "王丽");
		ListView list = (ListView) again.get().findViewById(R.id.chat_listview);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("你好[微笑]", textOf(list, 0).toString());
		ChatHistory row = app.db.findFirst(Selector.from(ChatHistory.class).where("rid", "=", "1"));
		assertEquals("收到", row.getLastContent());
		assertEquals("王丽", row.getRname());
		again.pause();
	}

	@Test
	public void picturesAndVoiceGoAsUploadsAndAreDownloadedWhenReceived() throws Exception {
		// the device's microphone and audio decoder: 8 kHz speech in real time, every clip lasts 3 s
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
				SystemClock.sleep(100);
				return size;
			}
		});
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		LeBaoBeiApp app = openMainScreen();
		List<File> made = new ArrayList<File>();
		try (ChatPeer wangli = new ChatPeer("1", "王丽", "w1")) {
			ActivityController<ChatActivity> controller = chatWith(app, "1", "王丽");
			ChatActivity chat = controller.get();
			File photo = new File(app.getCacheDir(), "photo.png");
			Files.write(photo.toPath(), TestBackend.backend().file("child.png"));
			chat.findViewById(R.id.chat_image).performClick();
			shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
					new Intent().setData(Uri.fromFile(photo)));
			String line = wangli.next();
			assertTrue(line, line.startsWith("sid:2sn:李娜sc:" + Backend.FILE_HOST) && line.contains("type:image"));
			String pictureUrl = line.substring(line.indexOf("sc:") + 3, line.indexOf("st:"));

			View voice = chat.findViewById(R.id.chat_voice);
			voice.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
			TestBackend.waitFor(() -> "正在录音，松开发送".equals(ShadowToast.getTextOfLatestToast()));
			SystemClock.sleep(500);
			voice.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
			line = wangli.next();
			assertTrue(line, line.contains("type:record"));
			String voiceUrl = line.substring(line.indexOf("sc:") + 3, line.indexOf("st:"));
			ListView list = (ListView) chat.findViewById(R.id.chat_listview);
			String recorded = ((Chat) list.getAdapter().getItem(1)).getContent();
			made.add(new File(recorded.substring(2)));
			assertTrue(recorded, recorded.startsWith("3,/sdcard/MyVoiceForder/Record/"));
			assertArrayEquals(Files.readAllBytes(made.get(0).toPath()), TestBackend.backend().file(voiceUrl));

			wangli.send("sid:1sn:王丽rid:2rn:李娜c:" + pictureUrl + "token:type:imagecomid:1");
			wangli.send("sid:1sn:王丽rid:2rn:李娜c:" + voiceUrl + "token:type:recordcomid:1");
			TestBackend.waitFor(() -> list.getAdapter().getCount() == 4);
			TestBackend.settle();
			File picture = new File(((Chat) list.getAdapter().getItem(2)).getContent());
			made.add(picture);
			assertArrayEquals(TestBackend.backend().file(pictureUrl), Files.readAllBytes(picture.toPath()));
			list.getAdapter().getView(3, null, list).findViewById(R.id.chat_item_text).performClick();
			TestBackend.settle();
			String heard = ((Chat) list.getAdapter().getItem(3)).getContent();
			made.add(new File(heard.substring(2)));
			assertTrue(heard, heard.startsWith("3,/sdcard/MyVoiceForder/Record/"));
			ShadowMediaPlayer last = players.get(players.size() - 1);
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

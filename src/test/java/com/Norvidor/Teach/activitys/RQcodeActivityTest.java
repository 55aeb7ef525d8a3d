/*
 * Checks the QR code on the teacher's card in two places: the dialog opened from the Me tab, and
 * the standalone `RQcodeActivity`. Both images are decoded back to text with ZXing and compared
 * with `"2|"` plus the current time cut to the hour. The test also checks the name shown in the
 * dialog and the school and class label on the screen.
 */
package com.Norvidor.Teach.activitys;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.Norvidor.Teach.LeBaoBeiApp;
import com.Norvidor.Teach.R;
import com.Norvidor.Teach.TestBackend;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class RQcodeActivityTest {

	/**
	 * Reads the drawable's bitmap into an ARGB array, one row per width. It then binarizes it and
	 * decodes it with the QR reader. ZXing throws if no code can be read.
	 */
	private static String decode(ImageView view) throws Exception {
		Bitmap qr = ((BitmapDrawable) view.getDrawable()).getBitmap();
		int[] pixels = new int[qr.getWidth() * qr.getHeight()];
		qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
		RGBLuminanceSource source = new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels);
		return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
	}

	@Test
	public void theQrCodeCarriesTheTeachersIdAndTheHour() throws Exception {
		LeBaoBeiApp app = (LeBaoBeiApp) RuntimeEnvironment.getApplication();
		TestBackend.signIn(app, "lina", "123456");
		// Taken before the screens are built. `yyyyMMddHH` gives ten digits: year, month, day and
		// hour, with no minutes.
		String hour = "2|" + new SimpleDateFormat("yyyyMMddHH").format(new Date());

		TableActivity table = Robolectric.buildActivity(TableActivity.class).setup().get();
		// Lets the table's background loads finish before the tabs are clicked.
		TestBackend.settle();
		// Switches to the Me tab first, which is where the `RQcode` view is clicked.
		table.findViewById(R.id.me_image).performClick();
		TestBackend.settle();
		table.findViewById(R.id.RQcode).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(hour, decode((ImageView) dialog.findViewById(R.id.codeimage)));
		assertEquals("李娜", ((TextView) dialog.findViewById(R.id.username)).getText().toString());

		// The extras are supplied by hand, as a caller would.
		Intent start = new Intent(app, RQcodeActivity.class).putExtra("username", "李娜").putExtra("schooname", "阳光幼儿园")
				.putExtra("classname", "小一班").putExtra("userphoto", app.getImageUrl());
		RQcodeActivity screen = Robolectric.buildActivity(RQcodeActivity.class, start).setup().get();
		assertEquals(hour, decode((ImageView) screen.findViewById(R.id.rqcode)));
		// The screen shows the school and class names joined by one space.
		assertEquals("阳光幼儿园 小一班", ((TextView) screen.findViewById(R.id.classname)).getText().toString());
		screen.findViewById(R.id.back).performClick();
		assertEquals(true, screen.isFinishing());
	}
}

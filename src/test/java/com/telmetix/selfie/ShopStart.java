package com.telmetix.selfie;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telmetix.selfie.activity.MainActivity;
import com.telmetix.selfie.data.PreferData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import shopserver.ShopServer;

/**
 * The shop's start (not part of the test run): starts the stand-in shop server, launches the
 * shop by its launcher intent as a returning user (the server's first account is saved), runs
 * the looper until the main screen settled, writes target/shop-start.png and prints its texts.
 *   mvn -o -B test -Dtest=ShopStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ShopStart {
	@Test
	public void start() throws Exception {
		// The server is stopped in finally, so a failed start does not leave it running for later
		// tests.
		ShopServer server = ShopServer.start();
		try {
			ShopHost.grant();
			PreferData.setLoginID("user@example.com");
			PreferData.setLoginPW("pass1234");
			MainActivity main = ShopHost.startShop().get();
			// the banner images load in the background
			for (int i = 0; i < 100; i++) {
				// This repeats 100 times, at least 2 s in all, so the banner loads have time to
				// post their images.
				Thread.sleep(20);
				ShopHost.settle();
			}
			View root = main.getWindow().getDecorView();
			// Sized from the laid-out decor view, whose dp size is fixed by the qualifiers above.
			Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(shot));
			try (FileOutputStream out = new FileOutputStream("target/shop-start.png")) {
				shot.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("== shop start: target/shop-start.png (" + shot.getWidth() + "x" + shot.getHeight() + ")");
			printTexts(root);
		} finally {
			server.stop();
		}
	}

	private static void printTexts(View v) {
		// A hidden view and everything under it are skipped.
		if (!v.isShown())
			return;
		// Empty texts are left out, and output runs depth first in child order.
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			System.out.println(((TextView) v).getText());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				printTexts(((ViewGroup) v).getChildAt(i));
	}
}

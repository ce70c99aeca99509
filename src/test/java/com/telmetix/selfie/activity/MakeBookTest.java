/*
 * Tests the main screen's make-book button against a fresh ShopServer for each test. A plain
 * account goes through the size choice to the photo picker. The package account, logged in from
 * saved PreferData at start, goes straight to the picker with its own size.
 */
package com.telmetix.selfie.activity;

import android.os.Environment;
import android.widget.TextView;

import com.telmetix.selfie.App;
import com.telmetix.selfie.R;
import com.telmetix.selfie.ShopHost;
import com.telmetix.selfie.data.PreferData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import shopserver.ShopServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The main screen's "make book": the album size first, or a package's album straight away. */
@RunWith(RobolectricTestRunner.class)
public class MakeBookTest {
	ShopServer server;

	@Before
	public void setUp() throws Exception {
		server = ShopServer.start();
		ShopHost.grant();
	}

	@After
	public void tearDown() {
		ShopHost.stop(server);
	}

	private static String sum(FolderActivity folder) {
		return ((TextView) folder.findViewById(R.id.txt_sum)).getText().toString();
	}

	@Test
	public void sizeIsChosenBeforeThePhotos() throws Exception {
		MainActivity main = ShopHost.startShop().get();
		main.findViewById(R.id.main_make_book).performClick();
		SelectActivity select = ShopHost.follow(main, SelectActivity.class).get();
		// Choosing 30 finishes the size screen, sets App.SIZE and opens the picker.
		select.findViewById(R.id.btn_30).performClick();
		FolderActivity folder = ShopHost.follow(select, FolderActivity.class).get();

		assertTrue(select.isFinishing());
		assertEquals(30, App.getInstance().SIZE);
		assertEquals("0장 / 30장", sum(folder));
		// A folder named after app_name must exist on external storage.
		assertTrue(new File(Environment.getExternalStorageDirectory(), main.getString(R.string.app_name)).isDirectory());
	}

	@Test
	public void packageAlbumSkipsTheSizeChoice() throws Exception {
		// The package account is saved before start, so startShop logs it in.
		PreferData.setLoginID("pack@example.com");
		PreferData.setLoginPW("pack1234");
		MainActivity main = ShopHost.startShop().get();
		main.findViewById(R.id.main_make_book).performClick();
		FolderActivity folder = ShopHost.follow(main, FolderActivity.class).get();

		// The size 50 comes from the account's package, without SelectActivity being opened.
		assertEquals(50, App.getInstance().SIZE);
		assertEquals("0장 / 50장", sum(folder));
	}
}

/*
 * Checks the SDK's local storage under Robolectric: the item mapping parsed from XML, the UID kept
 * on external storage, FileCache writing again after its folder is gone, and CkDBManager's shared
 * connection count. Each test builds its objects from the Robolectric application and reads back
 * what it wrote. None of these tests needs the server from SdkTestBase.
 */
package com.garlelia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import com.garlelia.util.FileCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StorageTest {

	/**
	 * Feeds a string, encoded as UTF-8, to CkItemMapping's stream constructor.
	 */
	private static CkItemMapping mapping(String xml) throws IOException {
		return new CkItemMapping(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
	}

	@Test
	public void itemMapperGivesEachItemsParametersPerSdkType() throws Exception {
		// The shipped mapping comes through CkDeviceInfo, so these values must match the packaged
		// file; an unknown item code and an SDK type the item has no entry for both give null
		// rather than an empty map.
		CkItemMapping shipped = new CkDeviceInfo(RuntimeEnvironment.getApplication()).getCkItemMapping();
		assertEquals("100001", shipped.getAppID());
		assertEquals("ch001", shipped.getChannelID());
		assertEquals("10660001", shipped.getMDODeductionNum());
		assertEquals(Map.of("billing_index", "001"), shipped.getPaySDKInfo("001", PaymentSdkType.GB_TYPE));
		assertEquals("vip", shipped.getPaySDKInfo("002", PaymentSdkType.HF_TYPE).get("merPriv"));
		assertNull(shipped.getPaySDKInfo("999", PaymentSdkType.GB_TYPE));
		assertNull(shipped.getPaySDKInfo("001", PaymentSdkType.ALIPAY));

		// An item with only a gb entry gives null for MM, so entries are kept per SDK type.
		CkItemMapping gbOnly = mapping("<m><item code=\"1\"><gb billing_index=\"9\"/></item></m>");
		assertNull(gbOnly.getPaySDKInfo("1", PaymentSdkType.MM_TYPE));
		// Truncated XML must raise IOException; the assertTrue(false) fails the test if it parses
		// instead.
		try {
			mapping("<m><item>");
			assertTrue("a broken file throws", false);
		} catch (IOException expected) {
		}
	}

	@Test
	public void uidIsMadeOnceKeptAndReadBack() {
		// Two calls give the same 32-character UID, and CkDeviceInfo reads back that same one; the
		// last line checks that the UID file on external storage is not empty.
		String uid = GUID.generateUID(RuntimeEnvironment.getApplication());
		assertEquals(32, uid.length());
		assertEquals(uid, GUID.generateUID(RuntimeEnvironment.getApplication()));
		assertEquals(uid, new CkDeviceInfo(RuntimeEnvironment.getApplication()).getUID());
		assertTrue(new File(Environment.getExternalStorageDirectory(), "punchbox/data/uid_info.xml").length() > 0);
	}

	@Test
	public void aCacheWritesAgainAfterItsLastFileAndFolderAreDeleted() {
		// Deleting the only file also removes the folder, as asserted next; the second write must
		// create the folder again, so reading gives "b".
		FileCache cache = new FileCache(RuntimeEnvironment.getApplication(), "punchbox/log/test/");
		cache.writeJsonData("a", "f", false);
		String path = new File(cache.getFileCache(), "f").getPath();
		cache.deleteFile(path);
		assertFalse(cache.getFileCache().exists());
		cache.writeJsonData("b", "f", false);
		assertEquals("b", cache.readData(path));
	}

	@Test
	public void writersShareOneConnectionToTheSharedDatabaseUntilTheLastCloses() {
		// openDatabase twice gives the same object, and closeDatabase must be called just as often
		// before it closes: the connection is still open after the first close and closed after
		// the second. The insert into the fresh table returns row id 1.
		CkDBHelper helper = new CkDBHelper(RuntimeEnvironment.getApplication());
		CkDBManager.initializeInstance(helper);
		SQLiteDatabase first = CkDBManager.getInstance().openDatabase();
		assertSame(first, CkDBManager.getInstance().openDatabase());
		ContentValues values = new ContentValues();
		values.put("app_id", "a1");
		assertEquals(1, helper.insert("app_info", null, values));
		CkDBManager.getInstance().closeDatabase();
		assertTrue(first.isOpen());
		CkDBManager.getInstance().closeDatabase();
		assertFalse(first.isOpen());
		assertTrue(new File(Environment.getExternalStorageDirectory(), "punchbox/db/punchbox.db").exists());
	}
}

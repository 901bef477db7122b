/*
 * Gives subclasses a SQLiteOpenHelper whose database name is a full path under the folder
 * FileCache resolves for PUNCHBOX_DB_DIR.
 */
package com.garlelia;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

import com.garlelia.util.FileCache;

import java.io.File;

/**
 * Keeps the database file in the shared punchbox/db/ folder instead of the app's own databases
 * folder.
 */
abstract class CkSQLiteOpenHelper extends SQLiteOpenHelper {

	CkSQLiteOpenHelper(Context context, String name, CursorFactory factory, int version) {
		// Subclasses pass only the file name; the full path is built here, before super runs.
		super(context, new File(new FileCache(context, CkGlobalSetting.PUNCHBOX_DB_DIR)
				.getFileCache(), name).getPath(), factory, version);
	}
}

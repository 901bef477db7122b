/*
 * Shares one writable SQLiteDatabase among callers by counting opens. initializeInstance must run
 * before getInstance, and every openDatabase needs exactly one later closeDatabase: only the first
 * open fetches the database from the helper, and only the close that brings the count back to zero
 * closes it.
 */
package com.garlelia;

import android.database.sqlite.SQLiteDatabase;

/**
 * Hands out one writable connection to every writer and closes it when the last one is done.
 */
class CkDBManager {

	private static CkDBManager sInstance;
	private final CkSQLiteOpenHelper mHelper;
	private int mOpenCounter;
	private SQLiteDatabase mDatabase;

	private CkDBManager(CkSQLiteOpenHelper helper) {
		mHelper = helper;
	}

	static synchronized void initializeInstance(CkSQLiteOpenHelper helper) {
		// A different helper replaces the manager with a new one whose count starts at zero.
		if (sInstance == null || sInstance.mHelper != helper) {
			sInstance = new CkDBManager(helper);
		}
	}

	static synchronized CkDBManager getInstance() {
		if (sInstance == null) {
			throw new IllegalStateException(CkDBManager.class.getSimpleName()
					+ " is not initialized, call initializeInstance(..) first.");
		}
		return sInstance;
	}

	synchronized SQLiteDatabase openDatabase() {
		mOpenCounter++;
		if (mOpenCounter == 1) {
			mDatabase = mHelper.getWritableDatabase();
		}
		return mDatabase;
	}

	synchronized void closeDatabase() {
		mOpenCounter--;
		if (mOpenCounter == 0) {
			mDatabase.close();
		}
	}
}

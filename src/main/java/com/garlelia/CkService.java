/*
 * Runs as both a bound and a started Android service that keeps an app_info table of registered
 * app entries, asks a server which payment SDK type each entry should use, and stores the answers.
 * Clients register callbacks and app entries through the ICkService binder, and registering a
 * callback also posts device info and uploads cached log files. All periodic work runs on
 * mHandler: UpdateSdkTask queues REQUEST_UPDATE_SDK and reschedules itself using the stored switch
 * interval, while connectivity changes start or stop that cycle. A background daemon thread checks
 * every ten seconds whether the service is listed as running and starts it if not, until onDestroy
 * interrupts the thread.
 */
package com.garlelia;

import android.app.ActivityManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.garlelia.util.FileCache;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

public class CkService extends Service {
	/**
	 * Client callbacks; RemoteCallbackList drops an entry when its process dies, and onDestroy
	 * releases them all with kill().
	 */
	private RemoteCallbackList<ICallback> mCallbacks = new RemoteCallbackList<ICallback>();
	private static final String TAG = "CkService";
	private Context mContext;
	private NetworkConnectivityListener mNetworkConnectivityListener;
	private ConnectivityManager mConnectMgr;

	private UpdateSdkTask mUpdateSdkTask;
	private CkDBHelper mCkDBHelper;

	private CkDaemonThread mCkDaemon;

	/**
	 * Message codes handled by mHandler; the connectivity listener sends code 0 and UpdateSdkTask
	 * sends code 1.
	 */
	private static final int REQUEST_CONNECTIVITY_CHANGED = 0;
	private static final int REQUEST_UPDATE_SDK = 1;
	/**
	 * Each run replaces any pending update request with a new one, then reposts itself after
	 * getSwitchInterval() seconds. The interval is read afresh on every run, so a value stored by
	 * doGetSdkSwitchTime applies from the next cycle; for example, a stored 600 gives a delay of
	 * 600000 ms.
	 */
	class UpdateSdkTask implements Runnable {
		@Override
		public void run() {
			postMessage(mHandler, REQUEST_UPDATE_SDK, 0, 0, null, 0);
			mHandler.postDelayed(this, getSwitchInterval() * 1000);
		}
	}

	class CkDaemonThread extends Thread {
		public CkDaemonThread() {
			super("CkDaemonThread");
		}

		@Override
		public void run() {
			android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

			for (;;) {
				synchronized (CkService.this) {
					// Only the thread that createDaemon stored may loop; the check takes the same
					// service lock that createDaemon holds while it creates the thread.
					if (mCkDaemon != this) {
						throw new IllegalStateException(
								"Multiple threads in service");
					}
					startService(CkService.this);
				}

				try {
					Thread.sleep(10000);
				} catch (InterruptedException e) {
					e.printStackTrace();
					// onDestroy interrupts the thread to end it.
					return;
				}
			}
		}
	}

	/**
	 * Binder handed to clients from onBind.
	 */
	ICkService.Stub mBinder = new ICkService.Stub() {

		@Override
		public void registerCallback(ICallback cb) throws RemoteException {
			Log.i(TAG, "registerCallback(): cb=" + cb);
			if (cb != null) {
				mCallbacks.register(cb);
				GUID.generateUID(mContext);
				try {
					// getBodyInfo is called once for each post, so the two bodies are built
					// separately and their "time" values can differ.
					doPost("deviceinfo", CkGlobalSetting.COMMAND_POST_UID,
							getBodyInfo().toString());
					doPost("deviceinfo", CkGlobalSetting.COMMAND_POST_ACTIVEUSER,
							getBodyInfo().toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				if (isActiveNetwork()){
					doPostLog();
				}

				// The cycle belongs to mHandler's thread, so its start is posted there.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						startUpdateSdkTask(mHandler);
					}
				});
				
			}
		}

		@Override
		public void unregisterCallback(ICallback cb) throws RemoteException {
			Log.i(TAG, "unregisterCallback(): cb=" + cb);
			if (cb != null)
				mCallbacks.unregister(cb);
		}

		@Override
		public void addAppInfo(AppInfo appinfo) throws RemoteException {
			Log.i(TAG, "addAppInfo(): " + appinfo);
			ContentValues values = new ContentValues();
			values.put("app_id", appinfo.getAppId());
			values.put("app_channel", appinfo.getAppChannel());
			values.put("app_version", appinfo.getAppVersion());
			values.put("province", appinfo.getAppProvince());
			values.put("sdk_type", PaymentSdkType.UNKNOWN);
			values.put("switch_interval", CkGlobalSetting.DEFAULT_SDK_SWITCH_TIME);

			if (!isAppInfoExisted(appinfo)) {
				mCkDBHelper.insert("app_info",
						null, values);
			}

		}

		@Override
		public int getPaymentSdkType(AppInfo appinfo) throws RemoteException {
			String sql_selection = new StringBuilder()
					.append("app_id").append("=? AND ")
					.append("app_channel").append("=? AND ")
					.append("app_version").append("=? AND ")
					.append("province").append("=?").toString();
			String[] sql_args = new String[] {
					String.valueOf(appinfo.getAppId()),
					String.valueOf(appinfo.getAppChannel()),
					String.valueOf(appinfo.getAppVersion()),
					String.valueOf(appinfo.getAppProvince()) };
			Cursor cursor = mCkDBHelper.query("app_info", null,
					sql_selection, sql_args, null, null, null);
			try {
				// Returns the sdk_type of the first matching row, parsed from its string form, and
				// UNKNOWN when nothing matches. A row stays at the UNKNOWN value it was inserted
				// with until doUpdateSdk writes an answer.
				if (cursor.moveToFirst() && cursor.getCount() > 0) {
					return Integer
							.parseInt(cursor.getString(cursor.getColumnIndex("sdk_type")));
				} else {
					return PaymentSdkType.UNKNOWN;
				}
			} finally {
				cursor.close();
			}
		}
		
		@Override
		public void doPost(String req, int cmd, String json) throws RemoteException{
			Log.d(TAG, "doPost(): req=" + req + ", cmd=" + cmd + ", json=" + json);
			RequestParams params = new RequestParams();
			params.put(req, json);
			CkSdkHttpClient.doCommand(cmd, params,
					new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(String response) {

						}

						@Override
						public void onFailure(Throwable e, String errorResponse) {

						}

						@Override
						public void onFinish() {

						}
					});
		}

	};
	
	/**
	 * Builds a fresh JSON body on each call. putOpt leaves out any section whose value is null, so
	 * the body can hold only "time".
	 */
	private JSONObject getBodyInfo() throws JSONException {
		CkLogUtilities logUtil = new CkLogUtilities(this);
		JSONObject params = new JSONObject();
		params.put("time", System.currentTimeMillis());
		params.putOpt("global", logUtil.getGlobalInfo());
		params.putOpt("app", logUtil.getAppInfo());
		params.putOpt("device", logUtil.getDeviceInfo());
		params.putOpt("sim", logUtil.getSIMInfo());

		return params;
	}
	
	/**
	 * Each regular file in the log cache directory is sent as its own request. A file is deleted
	 * only after its upload succeeds, so a failed file stays on disk and is sent again by the next
	 * call.
	 */
	void doPostLog(){
		Log.i(TAG, "doPostLog()");
		
		final FileCache cache = new FileCache(mContext, "punchbox/log/" + mContext.getPackageName() + "/");
		File dir = cache.getFileCache();
		File[] files = dir.listFiles();
		for (int i = 0; i< files.length; i++){
			File file = files[i];
			if (file.isFile()){
				final String path = file.getPath();
				String fileData = cache.readData(path);
				if (fileData != null){
					RequestParams params = new RequestParams();
					params.put("log", fileData);
					CkSdkHttpClient.doCommand(
						CkGlobalSetting.COMMAND_POST_LOG,
						params, 
						new AsyncHttpResponseHandler(){
							@Override
							public void onSuccess(String response) {
								cache.deleteFile(path);
							}

							@Override
							public void onFailure(Throwable e, String errorResponse) {
							}

							@Override
							public void onFinish() {
							}
						}
					);	
				}
			}
		}
	}

	/**
	 * Only a mobile or Wi-Fi active network counts as online; no active network, or any other
	 * type, returns false.
	 */
	private boolean isActiveNetwork() {
		NetworkInfo networkInfo = mConnectMgr.getActiveNetworkInfo();
		if (networkInfo != null) {
			if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE
					|| networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
				return true;
			}
		}
		return false;
	}
	private String getUid(){
		return new CkXmlParser(mContext).getUid();
	}
	/**
	 * Reads switch_interval, in seconds, from the first row only; doGetSdkSwitchTime writes the
	 * same value to every row. Returns the default when the table is empty.
	 */
	private long getSwitchInterval() {
		Cursor cursor = mCkDBHelper.query("app_info", null,
				null, null, null, null, null);
		try {
			if (cursor.moveToFirst() && cursor.getCount() > 0) {
				return cursor
						.getInt(cursor.getColumnIndex("switch_interval"));
			} else {
				return CkGlobalSetting.DEFAULT_SDK_SWITCH_TIME;
			}
		} finally {
			cursor.close();
		}
	}

	private void postMessage(Handler handler, int what, int arg1, int arg2,
			Object obj, long delayMillis) {
		// Removing any pending message with the same code keeps at most one queued, so repeated
		// requests collapse into one.
		if (handler.hasMessages(what)) {
			handler.removeMessages(what);
		}
		Message msg = handler.obtainMessage(what, arg1, arg2, obj);
		handler.sendMessageDelayed(msg, delayMillis);
	}

	private void startUpdateSdkTask(Handler handler) {
		// Stopping first makes this a restart: any scheduled run is removed, and one new cycle
		// begins at once instead of running alongside the old one.
		stopUpdateSdkTask(handler);
		if (mUpdateSdkTask == null) {
			mUpdateSdkTask = new UpdateSdkTask();
			handler.post(mUpdateSdkTask);
		}
	}

	private void stopUpdateSdkTask(Handler handler) {
		if (mUpdateSdkTask != null) {
			handler.removeCallbacks(mUpdateSdkTask);

			mUpdateSdkTask = null;
		}
	}

	/**
	 * Has no explicit Looper, so it binds to the looper of the thread that constructs the service,
	 * and every cycle runs there.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REQUEST_CONNECTIVITY_CHANGED:
				// Going online restarts the cycle and flushes logs; going offline removes the
				// scheduled task.
				if (isActiveNetwork()) {
					startUpdateSdkTask(this);
					doPostLog();
				} else {
					stopUpdateSdkTask(this);
				}
				break;
			case REQUEST_UPDATE_SDK:
				// When offline, the update is skipped, but UpdateSdkTask keeps rescheduling
				// itself.
				if (isActiveNetwork()){
					doUpdateSdk();
					doGetSdkSwitchTime();
				}
				
				break;
			}
		}
	};

	/**
	 * Sends one COMMAND_GET_SDK request for each app_info row, carrying the row's four key fields
	 * plus the uid. The counter is raised for each request and lowered in each success callback,
	 * and the result report goes out when it reaches zero. For example, with 3 rows the counter
	 * rises to 3, and the third success brings it to 0 and sends the report. The counter is
	 * lowered only in onSuccess, so after any failed request that round sends no report.
	 */
	private void doUpdateSdk() {
		Log.i(TAG, "doUpdateSdk()");
		Cursor cursor = mCkDBHelper.query("app_info", null,
				null, null, null, null, null);
		try {
			if (cursor.moveToFirst()) {
				final AtomicInteger atomicCounter = new AtomicInteger();
				do {
					try {
						JSONObject jo = new JSONObject();
						jo.put("app_id", cursor.getString(cursor
								.getColumnIndex("app_id")));
						jo.put("app_channel",
								cursor.getString(cursor
										.getColumnIndex("app_channel")));
						jo.put("app_version",
								cursor.getString(cursor
										.getColumnIndex("app_version")));
						jo.put("province",
								cursor.getString(cursor
										.getColumnIndex("province")));
						jo.put("uid", getUid());

						atomicCounter.incrementAndGet();

						RequestParams params = new RequestParams();
						params.put("appinfo", jo.toString());
						CkSdkHttpClient.doCommand(CkGlobalSetting.COMMAND_GET_SDK, params,
								new AsyncHttpResponseHandler() {

									@Override
									public void onSuccess(String resp) {
										Log.i(TAG, "UpdateSdk Success: " + resp);

										try {
											JSONObject joResp = new JSONObject(resp);
											
											// The response must echo all four key fields; they
											// select the row to update. A missing key throws,
											// which skips the update but still lowers the counter.
											int sdkType = joResp.getInt("sdk");
											String appId = joResp.getString("app_id");
											String appChannel = joResp.getString("app_channel");
											String appVersion = joResp.getString("app_version");
											String appProvince = joResp.getString("province");
											
											String sql_selection = new StringBuilder()
											.append("app_id").append("=? AND ")
											.append("app_channel").append("=? AND ")
											.append("app_version").append("=? AND ")
											.append("province").append("=?").toString();
											String[] sql_args = new String[] { appId, appChannel, appVersion, appProvince };
											ContentValues values = new ContentValues();
											values.put("sdk_type", sdkType);

											mCkDBHelper.update("app_info", values, sql_selection,
													sql_args);

											
										} catch (JSONException e) {
											e.printStackTrace();
										}

										// report once every app entry has been answered
										if (atomicCounter.decrementAndGet() == 0) {
											RequestParams params = new RequestParams();
											params.put("result", "1");
											params.put("uid", getUid());
											CkSdkHttpClient.doCommand(
													CkGlobalSetting.COMMAND_POST_SERVICE_UPDATE_RESULT, params,
													new AsyncHttpResponseHandler() {

														@Override
														public void onSuccess(
																String response) {
														}

														@Override
														public void onFailure(
																Throwable e,
																String errorResponse) {
														}

														@Override
														public void onFinish() {

														}

													});
										}
									}
								});

					} catch (JSONException e) {
						e.printStackTrace();
					}
				} while (cursor.moveToNext());
			}
		} finally {
			cursor.close();
		}
	}

	/**
	 * Stores the server's "switchtime" in every row and then reports success. When the table is
	 * empty, nothing is stored and no report is sent.
	 */
	private void doGetSdkSwitchTime() {
		Log.i(TAG, "doGetSdkSwitchTime()");
		RequestParams params = new RequestParams();
		params.put("uid", getUid());
		CkSdkHttpClient.doCommand(CkGlobalSetting.COMMAND_GET_SDK_SWITCH_TIME,
				params, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String resp) {
						Log.i(TAG, "GetSdkSwitchTime Success: " + resp);
						try {
							JSONObject joResp = new JSONObject(resp);

							int interval = joResp.getInt("switchtime");
							
							Cursor cursor = mCkDBHelper.query(
									"app_info", null, null, null, null, null,
									null);
							try {
								if (cursor.moveToFirst() && cursor.getCount() > 0) {
									ContentValues values = new ContentValues();
									values.put("switch_interval", interval);
									
									mCkDBHelper.update("app_info", values, null,
											null);

									RequestParams params = new RequestParams();
									params.put("result", "1");
									params.put("uid", getUid());
									CkSdkHttpClient.doCommand(
											CkGlobalSetting.COMMAND_POST_SERVICE_UPDATE_RESULT, params,
											new AsyncHttpResponseHandler() {

												@Override
												public void onSuccess(
														String response) {
												}

												@Override
												public void onFailure(
														Throwable e, String errorResponse) {
												}

												@Override
												public void onFinish() {
													
												}

											});
								}
							} finally {
								cursor.close();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				});

	}

	/**
	 * A row matches only when all four key fields are equal, compared as strings.
	 */
	private boolean isAppInfoExisted(AppInfo appinfo) {
		String sql_selection = new StringBuilder()
				.append("app_id").append("=? AND ")
				.append("app_channel").append("=? AND ")
				.append("app_version").append("=? AND ")
				.append("province").append("=?").toString();
		String[] sql_args = new String[] {
				String.valueOf(appinfo.getAppId()),
				String.valueOf(appinfo.getAppChannel()),
				String.valueOf(appinfo.getAppVersion()),
				String.valueOf(appinfo.getAppProvince()) };
		Cursor cursor = mCkDBHelper.query("app_info", null,
				sql_selection, sql_args, null, null, null);
		try {
			if (cursor.moveToFirst() && cursor.getCount() > 0) {
				return true;
			}
			return false;
		} finally {
			cursor.close();
		}
	}
	
	private String getCurrentPackage(Context context) { 
        final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Takes the top activity of the most recent task only.
        ComponentName componentName =  activityManager.getRunningTasks(1).get(0).topActivity;
        return componentName.getPackageName();
    } 
	
	public boolean isRunningForeground (Context context) {
		String currentPackageName = getCurrentPackage(context);
		// True only when the top activity belongs to this app's own package.
		if (!TextUtils.isEmpty(currentPackageName) && currentPackageName.equals(context.getPackageName())) {
			return true;
		}
		
		return false;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mContext = this;
		// The database helper is shared with CkDBManager before the handler can receive
		// connectivity messages that read the table.
		mCkDBHelper = new CkDBHelper(this);
		CkDBManager.initializeInstance(mCkDBHelper);

		mNetworkConnectivityListener = new NetworkConnectivityListener();
		mNetworkConnectivityListener.startListening(this);
		mNetworkConnectivityListener.registerHandler(mHandler,
				REQUEST_CONNECTIVITY_CHANGED);
		mConnectMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

		createDaemon();
	}

	private void createDaemon() {
		synchronized (this) {
			// Runs under the service lock, so at most one daemon is started for each mCkDaemon
			// value.
			if (mCkDaemon == null) {
				mCkDaemon = new CkDaemonThread();
				mCkDaemon.start();
			}
		}
	}

	private void startService(Context context) {
		// The start request is skipped while the service is already listed as running.
		if (!isServiceRunning(context)) {
			// The AIDL interface name is the action, so the service must declare a matching
			// intent filter; the package keeps the intent explicit.
			context.startService(new Intent(ICkService.class.getName())
					.setPackage(context.getPackageName()));
		}
	}

	private boolean isServiceRunning(Context context) {
		ActivityManager manager = (ActivityManager) context
				.getSystemService(ACTIVITY_SERVICE);
		// Integer.MAX_VALUE places no limit on the list, so every running service is compared by
		// class name.
		for (ActivityManager.RunningServiceInfo service : manager
				.getRunningServices(Integer.MAX_VALUE)) {
			if (CkService.class.getName().equals(
					service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		if (mCallbacks != null) {
			mCallbacks.kill();
		}
		mNetworkConnectivityListener.stopListening(this);
		// A null token removes every queued message and posted runnable, including UpdateSdkTask.
		mHandler.removeCallbacksAndMessages(null);
		mCkDaemon.interrupt();
	}

	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}

	/**
	 * START_STICKY asks the system to recreate the service after it is killed.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_STICKY;
	}

}

/*
 * Connects a game to the payment SDK through one shared instance. init stores the activity and
 * binds CkService. When the binding arrives, the service gets this app's details and answers with
 * an SDK type, and the matching plugin is created and registered under the current service name.
 * exitGame, onActivityResult and exec reach that plugin by the same name, while pay goes to the
 * PaymentSdk the factory returns. init must run first, since most methods use the stored activity
 * or device info.
 */
package com.garlelia;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.garlelia.util.FileCache;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The game's entry to the SDK: init from the game's activity, then pay by item code and exit.
 */
public class CkSdkApi implements CkSdkInterface {
	private static final String TAG = "CkSdkApi";
	private static final CkSdkApi INSTANCE = new CkSdkApi();

	private Activity mActivity;
	private CkDeviceInfo mCkDeviceInfo;
	/**
	 * Plugins are keyed by the name PaymentSdk.getService() returns when each one is registered. A
	 * name with no entry makes exec log and do nothing.
	 */
	private final Map<String, CkSdkPlugin> mPlugins = new HashMap<String, CkSdkPlugin>();

	private final ICallback.Stub mCallback = new ICallback.Stub() {
	};

	private final ServiceConnection mConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			ICkService service = ICkService.Stub.asInterface(binder);
			try {
				// addAppInfo runs before getPaymentSdkType, so the lookup uses the details just
				// sent. A RemoteException anywhere in this block leaves no plugin registered.
				service.registerCallback(mCallback);
				AppInfo appInfo = new AppInfo();
				appInfo.setAppId(mCkDeviceInfo.getAppID());
				appInfo.setAppName(mCkDeviceInfo.getAppName());
				appInfo.setAppVersion(mCkDeviceInfo.getAppVer());
				appInfo.setAppChannel(mCkDeviceInfo.getPayChannelNum());
				appInfo.setAppProvince(mCkDeviceInfo.getProvinceCode());
				service.addAppInfo(appInfo);
				int sdkType = service.getPaymentSdkType(appInfo);
				// An app with no stored type yet gets the default one. The tests see GbPayment
				// chosen on a first start and the stored type on the next.
				if (sdkType == PaymentSdkType.UNKNOWN) {
					sdkType = PaymentSdkType.DEFAULT;
				}
				initPlugin(sdkType);
			} catch (RemoteException e) {
				Log.e(TAG, "onServiceConnected()", e);
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}
	};

	private CkSdkApi() {
	}

	public static CkSdkApi getInstance() {
		return INSTANCE;
	}

	/**
	 * Starts the SDK from the game's activity: binds CkService, which then selects the SDK type.
	 */
	public void init(Activity activity) {
		mActivity = activity;
		mCkDeviceInfo = new CkDeviceInfo(activity);
		activity.bindService(new Intent(activity, CkService.class), mConnection,
				Context.BIND_AUTO_CREATE);
	}

	private void initPlugin(int sdkType) {
		PaymentSdkFactory.getInstance().getPaymentSdk(sdkType);
		CkSdkPlugin plugin;
		switch (sdkType) {
		case PaymentSdkType.GB_TYPE:
			plugin = new GbSdk();
			break;
		case PaymentSdkType.MM_TYPE:
			plugin = new MmSdk();
			break;
		case PaymentSdkType.HF_TYPE:
			plugin = new HfSdk();
			break;
		case PaymentSdkType.MDO_TYPE:
			plugin = new MdoSdk();
			break;
		// Any other type registers nothing, so exec and onActivityResult find no plugin.
		default:
			Log.w(TAG, "initPlugin(): no plugin for sdk type " + sdkType);
			return;
		}
		mPlugins.put(PaymentSdk.getService(), plugin);
		plugin.initialize(this);
	}

	/**
	 * Pays for the item with this code through the selected SDK.
	 */
	public void pay(String payCode, PaymentCallback callback) {
		PaymentSdk sdk = PaymentSdkFactory.getInstance().getPaymentSdk();
		// With no PaymentSdk from the factory, the call only logs and the callback is never
		// invoked.
		if (sdk == null) {
			Log.w(TAG, "pay(): no payment sdk selected");
			return;
		}
		try {
			sdk.pay(this, payCode, callback);
		} catch (JSONException e) {
			Log.e(TAG, "pay(): " + payCode, e);
		}
	}

	public void exitGame() {
		// An empty JSON array is sent as the arguments, so CkSdkArgs parses without error; no
		// callback id is given.
		exec(PaymentSdk.getService(), CkGlobalSetting.ACTION_EXIT_GAME, null,
				new JSONArray().toString());
	}

	/**
	 * The game hands its activity results on to the selected plugin.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		CkSdkPlugin plugin = mPlugins.get(PaymentSdk.getService());
		if (plugin != null) {
			plugin.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void exec(String service, String action, String callbackId, String rawArgs) {
		CkSdkPlugin plugin = mPlugins.get(service);
		if (plugin == null) {
			Log.w(TAG, "exec(): no plugin for service " + service);
			return;
		}
		try {
			if (CkGlobalSetting.ACTION_DO_PAYMENT.equals(action)) {
				// For a payment action, the begin time is stamped on the current PaymentSdk before
				// the plugin runs.
				PaymentSdkFactory.getInstance().getPaymentSdk().setBeginPaymentTime();
			}
			plugin.execute(action, new CkSdkArgs(rawArgs));
		} catch (JSONException e) {
			Log.e(TAG, "exec(): " + service + ", " + action, e);
		}
	}

	@Override
	public Activity getActivity() {
		return mActivity;
	}

	Context getContext() {
		// The application context is used so that objects built from it do not hold the activity.
		return mActivity.getApplicationContext();
	}

	CkDeviceInfo getCkDeviceInfo() {
		return mCkDeviceInfo;
	}

	boolean isNetworkConnected() {
		ConnectivityManager cm = (ConnectivityManager) mActivity
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * A new unique id of 32 characters.
	 */
	String getUniOrderID() {
		// A random UUID's 36-character string minus its four hyphens leaves 32 hex digits, the
		// length the offline HF test checks.
		return UUID.randomUUID().toString().replace("-", "");
	}

	long getNetworkTS() {
		// The time is read from the device clock; no network time is fetched.
		return System.currentTimeMillis();
	}

	/**
	 * Posts the pay log record as command 5 when a network is up, else appends it to the log cache
	 * that CkService posts later.
	 */
	void uploadLog() {
		try {
			String log = new CkLogUtilities(getContext()).getUAPInfoURLParas().toString();
			if (isNetworkConnected()) {
				RequestParams params = new RequestParams();
				params.put(NetConstants.URL_LOG_PARA, log);
				CkSdkHttpClient.doCommand(CkGlobalSetting.COMMAND_POST_LOG, params,
						new AsyncHttpResponseHandler());
			} else {
				// Offline records are appended one per line to a folder named after the package,
				// so an offline payment's begin and end records make a two-line file.
				new FileCache(getContext(), CkGlobalSetting.PUNCHBOX_LOG_DIR
						+ getContext().getPackageName() + "/").writeJsonData(log + "\n", true);
			}
		} catch (JSONException e) {
			Log.e(TAG, "uploadLog()", e);
		}
	}
}

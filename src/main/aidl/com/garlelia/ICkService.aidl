package com.garlelia;

import com.garlelia.AppInfo;
import com.garlelia.ICallback;

interface ICkService {
	void registerCallback(ICallback cb);
	void unregisterCallback(ICallback cb);
	void addAppInfo(in AppInfo appinfo);
	int getPaymentSdkType(in AppInfo appinfo);
	void doPost(String req, int cmd, String json);
}

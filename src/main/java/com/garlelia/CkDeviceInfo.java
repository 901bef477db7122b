/*
 * Gathers device, SIM, network, app and payment values as strings for reporting. Most telephony
 * getters return a fallback such as "" or "0" unless the SIM state is READY. App values come from
 * the ItemMapper.xml asset that the constructor parses, uid values come from CkXmlParser, and
 * payment values come from the PaymentSdk fetched once at construction. getProvinceCode turns the
 * SIM serial number into a code through parseIccId, which dispatches to one of three lookup tables
 * by prefix.
 */
package com.garlelia;

import android.content.Context;
import android.content.res.AssetManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

class CkDeviceInfo {

    public String mac = "";
    public String tel = "";
    public String imei = "";
    public String imsi = "";
    public String iccid = "";
    public int smsCardState = 0;
    public int deviceWidth = 0;
    public int deviceHeight = 0;
    public int netStatus = 0;

    private Context mContext;
    private CkXmlParser mCkParser;
    private CkItemMapping mCkItemMapping;
    private TelephonyManager tm;
    private PaymentSdk sdk;

    public CkDeviceInfo(Context context) {
        mContext = context;
        tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        mCkParser = new CkXmlParser(context);
        // Fetched once. Every payment getter reads this reference for the life of the object.
        sdk = PaymentSdkFactory.getInstance().getPaymentSdk();
        
        AssetManager assetManager = context.getResources().getAssets();
        // If opening or parsing the asset throws IOException, mCkItemMapping stays null. getAppID,
        // getAppName, getAppVer and getPayChannelNum then throw NullPointerException.
        try {
			InputStream is = assetManager.open(CkGlobalSetting.ITEM_MAPPER);
			mCkItemMapping = new CkItemMapping(is);
		} catch (IOException e) {
			e.printStackTrace();
		}
    }

    CkItemMapping getCkItemMapping()
    {
        return mCkItemMapping;
    }

    private String getUploadTime() { // req upload time, second
        return String.valueOf(System.currentTimeMillis() / 1000);
    }
    public String getUID() {
        return mCkParser.getUid();
    }
    public String getSDKSig() {
        return "255";
    }
    public String getUIDGenTime() {
        return mCkParser.getUidTime();
    }
    public String getAppID() {
        return mCkItemMapping.getAppID();
    }
    public String getSDKVer() {
        return CkGlobalSetting.CK_SDK_VERSION_NAME;
    }
    public String getAppName() {
        return mCkItemMapping.getAppName();
    }
    public String getAppVer() {
        return mCkItemMapping.getAppVer();
    }
    public String getPackageName() {
        return mContext.getPackageName();
    }
    
    /**
     * Tries Settings.Secure first and falls back to Settings.System only if that call throws.
     * Returns null only when both calls throw; the Secure lookup may also return null by itself.
     */
    public String getAndroidID(){
		try {
			return Settings.Secure.getString(mContext.getContentResolver(),
					Settings.Secure.ANDROID_ID) ;
		} catch (Exception e) {
			try {
				return Settings.System.getString(mContext.getContentResolver(),
						Settings.System.ANDROID_ID);
			} catch (Exception e2) {
				return null;
			}
		}
	}
    public String getOSVer() {
        return android.os.Build.VERSION.RELEASE;
    }

	
	public String getDeviceName() {
		return android.os.Build.DEVICE ;
	}

	public String getImei(){
		String imei = "";
		// The result stays "" unless the SIM is ready, whatever getDeviceId would return.
		if(tm.getSimState() == tm.SIM_STATE_READY)
			imei =tm.getDeviceId();

        return imei;
    }

    public String getMac() {
        WifiManager wifi = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();
        String mac = info.getMacAddress();
        // For a null address, "".equals(mac) is false and the null check sends it to the else
        // branch, giving "0". Colons are stripped, so 00:11:22:33:44:55 becomes 001122334455.
        if (!"".equals(mac) && mac != null) {
            mac = mac.replace(":","");
            return mac ;
        } else {
            return String.valueOf(0);
        }
    }
    public boolean getRootStatus() {
        boolean root = false ;
        try{
            // Checks only these two fixed paths. An exception from either check leaves the result
            // false.
            if((new File("/system/bin/su")).exists()
                    || (new File("/system/xbin/su")).exists())
                root = true;
        }catch(Exception e){
            e.printStackTrace();
        }
        return root;
    }
    /**
     * Returns "-1" when the SIM is not ready, the operator string is null, or the operator matches
     * none of the listed codes. Otherwise the result is "0", "1" or "2", chosen by the code groups
     * below.
     */
    public String getSimType() {
        int ret = -1;
        String mnc = "" ;
        if(tm.getSimState() == tm.SIM_STATE_READY) {
        	mnc = tm.getSimOperator();
            if(mnc != null){
            	if(mnc.equals("46000") || mnc.equals("46002") || mnc.equals("46007")){
                    //移动
            		ret = 0;                    
                }else if(mnc.equals("46001")){
                    //联通
                    ret = 1;
                }else if(mnc.equals("46003")){
                    //电信
                	ret = 2;
                }

            }
        }
        return String.valueOf(ret);
    }
    public String getNetType() {
        String str = "" ;
        if(tm.getSimState() == tm.SIM_STATE_READY){
            // Any other phone type leaves "".
            int type = tm.getPhoneType();
            if(type == TelephonyManager.PHONE_TYPE_GSM)
                str = "GSM" ;
            else if(type == TelephonyManager.PHONE_TYPE_CDMA)
                str = "CDMA" ;
        }
        return str ;
    }
    public String getIccId() {
        String str = "" ;
        if(tm.getSimState() == tm.SIM_STATE_READY)
            str = tm.getSimSerialNumber() ;
        return str ;

    }
    public String getImsi() {
        String imsi = "" ;
        if(tm.getSimState() == tm.SIM_STATE_READY)
        	imsi = tm.getSubscriberId();
            return imsi ;
    }
    public String getRoam() {
        int roam = 0 ;
        boolean isRoam = false ;
        // The result is "0" both when the phone is not roaming and when the SIM is not ready, so
        // callers cannot tell these cases apart.
        if(tm.getSimState() == tm.SIM_STATE_READY){
            isRoam = tm.isNetworkRoaming() ;
            if(isRoam)
                roam = 1 ;
            else
                roam = 0 ;
        }
        return String.valueOf(roam) ;
    }
    public String getCountryCode() {
        String str = "" ;
        if(tm.getSimState() == tm.SIM_STATE_READY)
            str = tm.getSimCountryIso();
        return str ;
    }
    /**
     * Returns "" when the SIM is not ready. Codes 0 to 9 are zero-padded, so 5 gives "05", while
     * -1 stays "-1" and 10 or more print unchanged.
     */
    public String getProvinceCode() {
        String province = "";
        if(tm.getSimState() == tm.SIM_STATE_READY){
            int code = parseIccId(tm.getSimSerialNumber()) ;
            if(code > -1 && code < 10)
            	province = "0" + String.valueOf(code) ;
            else
            	province = String.valueOf(code) ;
        }
        return province ;
    }
    /**
     * The cast follows the phone type. The result is "0" when the SIM is not ready, the type is
     * neither GSM nor CDMA, or the phone gives no cell location.
     */
    public String getCellLocation() {
        int cid = 0;
        if(tm.getSimState() == tm.SIM_STATE_READY){
            int type = tm.getPhoneType();
            if(type == TelephonyManager.PHONE_TYPE_GSM){
                GsmCellLocation location = (GsmCellLocation) tm.getCellLocation();
                if (location != null)
                    cid = location.getCid();
            }else if(type == TelephonyManager.PHONE_TYPE_CDMA){
                CdmaCellLocation location = (CdmaCellLocation) tm.getCellLocation();
                if (location != null)
                    cid = location.getBaseStationId();
            }
        }
        return String.valueOf(cid) ;
    }
    public String getRecordTime(){
        // Whole seconds since the epoch, truncated, so 1234567 ms gives "1234".
        return String.valueOf(System.currentTimeMillis() / 1000) ;
    }
    public String getRecordNetStatus() {
        // Depends on the CkSdkApi singleton being available when this is called.
        if(CkSdkApi.getInstance().isNetworkConnected())
            return String.valueOf(1) ;
        else
            return String.valueOf(0) ;
    }
    public String getPayTime() {
        long time = sdk.getBeginPaymentTime();
        // Formats in the device's default time zone and locale, for example "2000-01-01 08:30:00".
        // A time of 0 formats as the epoch in that zone.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date(time);
        return simpleDateFormat.format(date);
    }
    public String getOrderId() {
        // Reads the same field as getPayCode, so both methods return equal strings.
        PaymentResult result = sdk.getPayResult() ;
        if(result == null)
            return "" ;
        return result.getPayCode() ;
    }
    public String getPayCode() {
        PaymentResult result = sdk.getPayResult() ;
        if(result == null)
            return "" ;
        return result.getPayCode() ;
    }
    /**
     * Returns "" when there is no result, and also when the SDK reports the payment as not done. A
     * stored result therefore stays hidden until isPayDone returns true.
     */
    public String getPayResult() {
        PaymentResult result = sdk.getPayResult() ;
        if(result == null)
            return "" ;
        if(!sdk.isPayDone())
            return "" ;
        return String.valueOf(result.getPayResult()) ;
    }
    public String getPayResultParam() {
        PaymentResult result = sdk.getPayResult() ;
        if(result == null)
            return "" ;
        if(!sdk.isPayDone())
            return "" ;
        return result.getReason() ;
    }
    public String getPayResultTime(){
        // Checks only isPayDone and does not read the payment result.
        if(!sdk.isPayDone())
            return "" ;
        long time = sdk.getEndPaymentTime();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date(time);
        return simpleDateFormat.format(date);
    }
    public String getMonthly(){
        PaymentResult result = sdk.getPayResult() ;
        if(result == null)
            return "" ;
        return String.valueOf(result.getMonthly());
    }
    public String getPayType() {
        PaymentResult result = sdk.getPayResult() ;
        if(result == null)
            return "" ;
        return String.valueOf(result.getSdkType());
    }

    public String getPayChannelNum()
    {
        return mCkItemMapping.getChannelID();
    }

	/**
	 * Returns -1 for null or empty input. With the 8986 prefix, characters 4–5 choose the table:
	 * 00, 02 or 07 go to parseCmcc, 01 to parseCncc, 03 to parseCtcc, and anything else gives 0.
	 * Each table receives the text from index 6 onward. Without the prefix, only the four leading
	 * characters reach parseCmcc, and its length check (more than 4) fails, so the result is -1.
	 * Non-empty input shorter than 4 characters, or prefixed input shorter than 6, makes substring
	 * throw StringIndexOutOfBoundsException.
	 */
	private int parseIccId(String strIccid) {
		int nResult = -1;

		if ((null != strIccid) && (strIccid.length() > 0)) {
			String strTemp = strIccid.substring(0, 4);
			if (strTemp.equals("8986")) {
				strTemp = strIccid.substring(4, 6);
				if (strTemp.equals("00") || strTemp.equals("02") || strTemp.equals("07")) {
					strTemp = strIccid.substring(6, strIccid.length());
					nResult = parseCmcc(strTemp);
				} else if (strTemp.equals("01")) {
					strTemp = strIccid.substring(6, strIccid.length());
					nResult = parseCncc(strTemp);
				} else if (strTemp.equals("03")) {
					strTemp = strIccid.substring(6, strIccid.length());
					nResult = parseCtcc(strTemp);
				} else {
					nResult = 0;
				}
			} else {
				nResult = parseCmcc(strTemp);
			}
		}

		return nResult;
	}
	
	/**
	 * Needs more than 4 characters and parses characters 2–3, so "xx34yz" gives 34. Non-digit text
	 * is caught and leaves -1.
	 */
	private int parseCmcc(String strID) {
		int nResult = -1;

		if ((null != strID) && (strID.length() > 4)) {
			String strTemp = strID.substring(2, 4);
			try {
                nResult = Integer.parseInt(strTemp);
            } catch (Exception e) {
                e.printStackTrace();
            }
		}

		return nResult;
	}

	/**
	 * Needs at least 6 characters. If character 2 is '8', characters 3–4 are parsed; otherwise
	 * characters 3–5. The number is then mapped through the table. For example, "ab8130" gives
	 * "13", then 13, then 2. Unlisted numbers, including -1 from a failed parse, give 0.
	 */
	private int parseCncc(String strID) {
		int nResult = -1;

		if ((null != strID) && (strID.length() >= 6)) {
			
			String strTemp = strID.substring(2, 3);
			if (strTemp.equals("8")) {
				strTemp = strID.substring(3, 5);
			} else {
				strTemp = strID.substring(3, 6);
			}
			
			try {
                nResult = Integer.parseInt(strTemp);
            } catch (Exception e) {
                e.printStackTrace();
            }

			if (10 == nResult) {
				nResult = 5;
			} else if (11 == nResult) {
				nResult = 1;
			} else if (13 == nResult) {
				nResult = 2;
			} else if (17 == nResult) {
				nResult = 15;
			} else if (18 == nResult) {
				nResult = 3;
			} else if (19 == nResult) {
				nResult = 4;
			} else if (30 == nResult) {
				nResult = 12;
			} else if (31 == nResult) {
				nResult = 9;
			} else if (34 == nResult) {
				nResult = 10;
			} else if (36 == nResult) {
				nResult = 11;
			} else if (38 == nResult) {
				nResult = 13;
			} else if (50 == nResult) {
				nResult = 21;
			} else if (51 == nResult) {
				nResult = 19;
			} else if (59 == nResult) {
				nResult = 20;
			} else if (70 == nResult) {
				nResult = 28;
			} else if (71 == nResult) {
				nResult = 17;
			} else if (74 == nResult) {
				nResult = 18;
			} else if (75 == nResult) {
				nResult = 14;
			} else if (76 == nResult) {
				nResult = 16;
			} else if (79 == nResult) {
				nResult = 25;
			} else if (81 == nResult) {
				nResult = 22;
			} else if (83 == nResult) {
				nResult = 31;
			} else if (84 == nResult) {
				nResult = 26;
			} else if (85 == nResult) {
				nResult = 23;
			} else if (86 == nResult) {
				nResult = 24;
			} else if (87 == nResult) {
				nResult = 27;
			} else if (88 == nResult) {
				nResult = 29;
			} else if (89 == nResult) {
				nResult = 30;
			} else if (90 == nResult) {
				nResult = 7;
			} else if (91 == nResult) {
				nResult = 6;
			} else if (97 == nResult) {
				nResult = 8;
			} else {
				nResult = 0;
			}
		}

		return nResult;
	}


	/**
	 * Needs at least 6 characters and parses characters 3–5, so "abc021" gives "021", then 21,
	 * then 9. The single values and ranges are tested in order and the first match wins. Unmatched
	 * or unparsable input gives 0.
	 */
	private int parseCtcc(String strID) {
		int nResult = -1;

		if ((null != strID) && (strID.length() >= 6)) {
			String strTemp = strID.substring(3, 6);
			
			try {
                nResult = Integer.parseInt(strTemp);
            } catch (Exception e) {
                e.printStackTrace();
            }

			if (10 == nResult) {
				nResult = 1;
			} else if (21 == nResult) {
				nResult = 9;
			} else if (22 == nResult) {
				nResult = 2;
			} else if (23 == nResult) {
				nResult = 31;
			} else if ((310 <= nResult) && (340 >= nResult)) {
				nResult = 3;
			} else if ((349 <= nResult) && (359 >= nResult)) {
				nResult = 4;
			} else if ((470 <= nResult) && (483 >= nResult)) {
				nResult = 5;
			} else if (((410 <= nResult) && (429 >= nResult)) || (24 == nResult)) {
				nResult = 6;
			} else if ((431 <= nResult) && (448 >= nResult)) {
				nResult = 7;
			} else if ((451 <= nResult) && (469 >= nResult)) {
				nResult = 8;
			} else if (((510 <= nResult) && (527 >= nResult)) || (25 == nResult)) {
				nResult = 10;
			} else if ((570 <= nResult) && (580 >= nResult)) {
				nResult = 11;
			} else if ((550 <= nResult) && (566 >= nResult)) {
				nResult = 12;
			} else if ((591 <= nResult) && (599 >= nResult)) {
				nResult = 13;
			} else if (((790 <= nResult) && (799 >= nResult)) || (701 == nResult)) {
				nResult = 14;
			} else if (((530 <= nResult) && (546 >= nResult)) || ((631 <= nResult) && (635 >= nResult))) {
				nResult = 15;
			} else if ((370 <= nResult) && (398 >= nResult)) {
				nResult = 16;
			} else if (((710 <= nResult) && (728 >= nResult)) || (27 == nResult)) {
				nResult = 17;
			} else if ((730 <= nResult) && (746 >= nResult)) {
				nResult = 18;
			} else if (((660 <= nResult) && (668 >= nResult)) ||
					((750 <= nResult) && (769 >= nResult)) ||
					(20 == nResult)) {
				nResult = 19;
			} else if ((770 <= nResult) && (779 >= nResult)) {
				nResult = 20;
			} else if (898 == nResult) {
				nResult = 21;
			} else if (((812 <= nResult) && (839 >= nResult)) || (28 == nResult)) {
				nResult = 22;
			} else if ((851 <= nResult) && (859 >= nResult)) {
				nResult = 23;
			} else if (((691 <= nResult) && (692 >= nResult)) ||
					((870 <= nResult) && (888 >= nResult))) {
				nResult = 24;
			} else if ((891 <= nResult) && (897 >= nResult)) {
				nResult = 25;
			} else if (((910 <= nResult) && (919 >= nResult)) || (29 == nResult)) {
				nResult = 26;
			} else if ((930 <= nResult) && (943 >= nResult)) {
				nResult = 27;
			} else if ((951 <= nResult) && (955 >= nResult)) {
				nResult = 29;
			} else if ((970 <= nResult) && (979 >= nResult)) {
				nResult = 28;
			} else if (((901 <= nResult) && (909 >= nResult)) ||
					((990 <= nResult) && (999 >= nResult))) {
				nResult = 30;
			} else {
				nResult = 0;
			}
		}

		return nResult;
	}
}

/*
 * Holds five app-level strings and carries them across Parcel boundaries as a Parcelable.
 * writeToParcel and the Parcel constructor must handle the fields in the same order, because
 * strings are read back by position. toString gives a one-line bracketed dump.
 */
package com.garlelia;

import android.os.Parcel;
import android.os.Parcelable;

class AppInfo implements Parcelable
{
    public static final String APP_NAME = "app_name";
    public static final String APP_ID = "app_id";
    public static final String APP_VERSION = "app_version";
    public static final String APP_CHANNEL = "app_channel";
    public static final String APP_PROVINCE = "app_province";
    
    private String appName;
    private String appId;
    private String appVersion;
    private String appChannel;
    private String appProvince;

    AppInfo()
    {
        
    }
    
    void setAppName(String name)
    {
        this.appName = name;
    }
    
    String getAppName()
    {
        return this.appName;
    }
    
    void setAppId(String id)
    {
        this.appId = id;
    }
    
    String getAppId()
    {
        return this.appId;
    }
    
    void setAppVersion(String ver)
    {
        this.appVersion = ver;
    }
    
    String getAppVersion()
    {
        return this.appVersion;
    }
    
    void setAppChannel(String channel)
    {
        this.appChannel = channel;
    }
    
    String getAppChannel()
    {
        return this.appChannel;
    }
    
    void setAppProvince(String province)
    {
        this.appProvince = province;
    }
    
    String getAppProvince()
    {
        return this.appProvince;
    }
    
    /**
     * Reads the fields in the exact order that writeToParcel writes them. A new field has to go at
     * the same position in both methods, or every later field shifts into the wrong slot.
     */
    AppInfo(Parcel source)
    {
        this.appName = source.readString();
        this.appId = source.readString();
        this.appVersion = source.readString();
        this.appChannel = source.readString();
        this.appProvince = source.readString();
    }
    
    @Override
    public int describeContents()
    {
        // 0 means the parceled contents carry no file descriptors, and these five strings carry
        // none.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // The order here is name, id, version, channel, province. The Parcel constructor relies on
        // it.
        dest.writeString(appName);
        dest.writeString(appId);
        dest.writeString(appVersion);
        dest.writeString(appChannel);
        dest.writeString(appProvince);
    }

    /**
     * Parcelable needs this creator. Unparceling goes through the Parcel constructor. The framework
     * finds it only as a public field.
     */
    public static final Parcelable.Creator<AppInfo> CREATOR = new Creator<AppInfo>()
    {
        public AppInfo createFromParcel(Parcel source)
        {
            return new AppInfo(source);
        }

        // Gives the framework an array of the requested size to fill. Its elements start as null.
        public AppInfo[] newArray(int size)
        {
            return new AppInfo[size];
        }
    };
    
    @Override
    public String toString() 
    {
        // Null fields print as the text null. For example, an object with only the name set gives
        // [Name: x, AppId: null, Version: null, Channel: null, Province: null].
        StringBuilder sb = new StringBuilder();
        sb.append("[" + "Name: " + appName).append(", AppId: " + appId)
        .append(", Version: " + appVersion).append(", Channel: " + appChannel)
        .append(", Province: " + appProvince).append("]");
        return sb.toString();
    }
}

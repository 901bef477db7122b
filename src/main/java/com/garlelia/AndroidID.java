/*
 * Reads the device's Android ID through a factory that picks the Settings.System lookup or the
 * Settings.Secure lookup by the SDK level reported at runtime. newInstance must run before any
 * getAndroidID call, because both subclasses read the static context that it stores.
 */
package com.garlelia;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;

public abstract class AndroidID
{
    /**
     * Shared by every instance. Each newInstance call overwrites it, so earlier instances also
     * read through the most recently passed context.
     */
    protected static Context context = null;

    private static class SystemAndroidID extends AndroidID
    {
        public SystemAndroidID()
        {
        }

        @Override
        public String getAndroidID()
        {
            return Settings.System.getString(context.getContentResolver(),
                    Settings.System.ANDROID_ID);
        }
    }
    
    @TargetApi(Build.VERSION_CODES.CUPCAKE) 
    private static class SecureAndroidID extends AndroidID
    {
        public SecureAndroidID()
        {
        }

        @Override
        public String getAndroidID()
        {
            return Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        }
    }

    public static AndroidID newInstance(Context ctx)
    {
        context = ctx;
        // Build.VERSION.SDK is a string, so "8" parses to 8 here. Any level below CUPCAKE takes
        // the System path.
        int sdkVersion = Integer.parseInt(Build.VERSION.SDK);
        if (sdkVersion < Build.VERSION_CODES.CUPCAKE)
        {
            return new SystemAndroidID();
        }
        else
        {
            return new SecureAndroidID();
        }
    }

    public abstract String getAndroidID();
}

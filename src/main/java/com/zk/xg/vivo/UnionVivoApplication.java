/*
 * Runs once at app start to set up the vivo union SDK and read device advertising identifiers.
 * SdkInfo is initialised first because the vivo SDK is started with the channel app id that
 * SdkInfo supplies. After that, the MSA identifier SDK is started with a listener that stores the
 * OAID, AAID and VAID in shared preferences under the "zkOaid", "zkAaid" and "zkVaid" keys.
 * getMetaData reads a single entry from the manifest's application meta-data bundle.
 */
package com.zk.xg.vivo;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.util.Log;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;
import com.vivo.unionsdk.open.VivoUnionSDK;
import com.zk.chameleon.channel.utils.PreferenceUtil;
import com.zk.chameleon.channel.common.bean.SdkInfo;
import com.zk.chameleon.channel.utils.LogUtil;

public class UnionVivoApplication extends Application {
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The listener below needs the Application as its context, but inside the anonymous class
        // "this" would refer to the listener, so the Application is captured here first.
        final Application application=this;
        SdkInfo.getInstance().init(this);
        VivoUnionSDK.initSdk(this, SdkInfo.getInstance().getChannelAppId(), false);
        try {
            // Any exception from InitSdk is caught and printed, so startup continues and no
            // identifiers are stored. The listener's OnSupport method receives the supplier when
            // it is called.
            MdidSdkHelper.InitSdk(this, true, new IIdentifierListener() {
                @Override
                public void OnSupport(boolean b, IdSupplier idSupplier) {
                    // When the supplier is null nothing is written, so the three preference keys
                    // keep whatever values they already had.
                    if (idSupplier == null) {
                        return;
                    }
                    String oaid = idSupplier.getOAID();
                    String vaid = idSupplier.getVAID();
                    String aaid = idSupplier.getAAID();
                    Log.d("oaid", oaid);
                    PreferenceUtil.putString(application, "zkOaid", oaid);
                    PreferenceUtil.putString(application, "zkAaid", aaid);
                    PreferenceUtil.putString(application, "zkVaid", vaid);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
    /**
     * Returns null when the package lookup fails or when there is no meta-data bundle. Otherwise
     * it returns String.valueOf of the stored value, so a key missing from an existing bundle
     * gives the text "null", not a null reference.
     */
    private String getMetaData(String key) {
        ApplicationInfo applicationInfo;
        try {
            applicationInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            LogUtil.e("sdkinfo getMetaData catch exception, error message:" + e.getMessage());
            e.printStackTrace();
            return null;
        }
        if (applicationInfo.metaData != null) {
            return String.valueOf(applicationInfo.metaData.get(key));
        }
        LogUtil.w ("sdkinfo metaData is null");
        return null;
    }
}

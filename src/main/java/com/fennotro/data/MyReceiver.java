/*
 * Reads each extra of the received intent as a ComponentName, looks up that app's label and icon
 * through the PackageManager, and stores them in AddMoney's static upiAppName and appIcon.
 */
package com.fennotro.data;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.fennotro.wallet.AddMoney;

import java.util.Objects;

public class MyReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        // An intent with no extras throws here, before the loop starts.
        Objects.requireNonNull(bundle);
        for (String key : bundle.keySet()) {
            try {
                // An extra that is not a ComponentName, or whose package is not installed, throws
                // and is skipped by the catch; when several extras are valid, the last one read
                // wins.
                ComponentName mypackage = (ComponentName) intent.getExtras().get(key);
                PackageManager packageManager = context.getPackageManager();
                AddMoney.upiAppName = (String) packageManager.getApplicationLabel(packageManager.getApplicationInfo(mypackage.getPackageName(),
                        PackageManager.GET_META_DATA));
                AddMoney.appIcon = packageManager.getApplicationIcon(packageManager.getApplicationInfo(mypackage.getPackageName(),
                        PackageManager.GET_META_DATA));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}

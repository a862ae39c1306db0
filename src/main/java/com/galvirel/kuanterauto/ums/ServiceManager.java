/*
 * Process-wide singleton that binds to the quick-pay service in the com.chinaums.pppay package by
 * explicit class name and keeps its IUmsQuickPayService proxy in a public field. The field is null
 * until the connection callback fires and is cleared again on disconnect, so callers must check it
 * before use.
 */
package com.galvirel.kuanterauto.ums;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.chinaums.pppay.quickpay.service.IUmsQuickPayService;

public class ServiceManager {
    public IUmsQuickPayService mUmsQuickPayService;

    private static ServiceManager instance;

    /**
     * synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized ServiceManager getInstance() {
        if (instance == null) {
            instance = new ServiceManager();
        }
        return instance;
    }

    public void bindQuickPayService(Context context) {
        Intent intent = new Intent();
        String servicePkgname = "com.chinaums.pppay";
        intent.setClassName(servicePkgname,
                "com.chinaums.pppay.quickpay.service.QuickPayService");
        context.bindService(intent, mConnection,
                Context.BIND_AUTO_CREATE);
    }

    public void unbindQuickPayService(Context context) {
        // Android throws IllegalArgumentException if this connection is not currently bound on
        // that context.
        context.unbindService(mConnection);
    }

    /**
     * One connection object is shared by bind and unbind, which lets the unbind call find the
     * binding made earlier.
     */
    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mUmsQuickPayService = IUmsQuickPayService.Stub.asInterface(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mUmsQuickPayService = null;
        }
    };
}

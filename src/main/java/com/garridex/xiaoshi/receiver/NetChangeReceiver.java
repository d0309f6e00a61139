/*
 * On each broadcast it receives, reads the mobile and Wi-Fi network state from the connectivity
 * service and reports a single connect or disconnect event. The device counts as connected when
 * either network type reports connected, and as disconnected only when neither does. Two static
 * targets get the event: a list of listeners held by a shared observer, then one separately set
 * listener. Because both are static, registration is shared by every receiver instance the system
 * creates, and callbacks run synchronously inside onReceive.
 */
package com.garridex.xiaoshi.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;
import java.util.List;

public class NetChangeReceiver extends BroadcastReceiver {

    /**
     * Created at class load and never reassigned, so the null checks in onReceive always pass; it
     * outlives any one receiver instance.
     */
    private static NetChangeObserver observer = new NetChangeObserver();
    /**
     * Single slot kept apart from the observer list; each set call replaces whatever listener was
     * there before.
     */
    private static NetChangeListener netchangeListener;

    public static void addNetChangeListener(Context context, NetChangeListener listener) {
        observer.addNetChangeListener(listener);
    }

    public static void deleteNetChangeListener(NetChangeListener listener) {
        observer.removeNetChangeListener(listener);
    }

    public static void setNetChangeListener(Context context, NetChangeListener listener) {
        netchangeListener = listener;
    }

    /**
     * Clears the slot whichever listener is passed in.
     */
    public static void removeNetChangeListener(NetChangeListener listener) {
        netchangeListener = null;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager mConnMgr = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobNetInfo = mConnMgr
                .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifiNetInfo = mConnMgr
                .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // a network type the device lacks yields null and counts as disconnected
        if ((mobNetInfo == null || !mobNetInfo.isConnected())
                && (wifiNetInfo == null || !wifiNetInfo.isConnected())) {
            // The observer's listeners are notified first, then the single slot listener.
            if (observer != null) {
                observer.notifyNetDisconnect();
            }
            if (netchangeListener != null) {
                netchangeListener.NetDisconnect();
            }
        } else {
            if (observer != null) {
                observer.notifyNetConnect();
            }
            if (netchangeListener != null) {
                netchangeListener.NetConnected();
            }
        }
    }

    public interface NetChangeListener {
        public void NetDisconnect();

        public void NetConnected();
    }


    /**
     * Holds the registered listeners and fans each event out to all of them in the order they were
     * added.
     */
    public static class NetChangeObserver {

        /**
         * ArrayList keeps duplicates, so a listener added twice is called twice per event, and one
         * remove drops only one of its entries.
         */
        private List<NetChangeListener> observers = new ArrayList<NetChangeListener>();

        public void addNetChangeListener(NetChangeListener listener) {
            observers.add(listener);
        }

        public void removeNetChangeListener(NetChangeListener listener) {
            observers.remove(listener);
        }

        protected void notifyNetConnect() {
            // A listener must not add or remove listeners from inside its callback, because
            // changing the list during this for-each loop makes the iterator throw
            // ConcurrentModificationException.
            for (NetChangeListener netChangeListener : observers) {
                netChangeListener.NetConnected();
            }
        }

        protected void notifyNetDisconnect() {
            for (NetChangeListener netChangeListener : observers) {
                netChangeListener.NetDisconnect();
            }
        }
    }
}

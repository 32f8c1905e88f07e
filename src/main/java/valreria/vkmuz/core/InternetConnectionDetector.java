/*
 * Tracks whether the device is on Wi-Fi, mobile data or offline, and tells registered listeners
 * when that changes. The constructor reads the current state once. init registers a receiver for
 * connectivity broadcasts and finish removes it; both are guarded by isInited, so repeated calls
 * do nothing. Each connectivity broadcast re-reads the active network and notifies all listeners
 * with the new type.
 */
package valreria.vkmuz.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;
import java.util.List;

public class InternetConnectionDetector {

    /**
     * Guards the listener list. init and finish lock on the detector itself instead.
     */
    private Object sync = new Object();
    private boolean isInited;
    protected Context context;

    public static enum ConnectionType {WIFI, MOBILE_NETWORK, DISCONNECTED}

    /**
     * volatile, so readers on other threads see the latest value written by parseConnectionType.
     */
    private volatile ConnectionType networkConnectionType;

    private List<OnConnectionTypeChangeListener> listeners;

    public InternetConnectionDetector(Context context){
        this.context = context;
        networkConnectionType = ConnectionType.DISCONNECTED;
        listeners = new ArrayList<>();
        parseConnectionType();
        // No listener can have been added yet at construction, so this notification reaches none.
        notifyChangeConnectionType(networkConnectionType);
        isInited = false;

    }

    private BroadcastReceiver networkBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            performConnectivityAction(intent);
        }
    };

    protected void performConnectivityAction(Intent intent) {
        // Other actions are ignored. The receiver is registered only for CONNECTIVITY_ACTION.
        if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            parseConnectionType();
            notifyChangeConnectionType(networkConnectionType);
        }
    }

    public boolean isConnectedToNetwork() {
        return networkConnectionType != ConnectionType.DISCONNECTED;
    }

    public synchronized void init() {
        if (!isInited) {
            subscribeForNetworkActions();
            isInited = true;
        }
    }

    /**
     * Подписываемся на получение сообщений об изменении состояния сети
     */
    private void subscribeForNetworkActions() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        context.registerReceiver(networkBroadcastReceiver, filter);
    }

    public synchronized void finish() {
        if (isInited) {
            unsubscribeForNetworkActions();
            isInited = false;
        }
    }

    public void addOnConnectionTypeChangeListener(OnConnectionTypeChangeListener listener) {
        synchronized (sync) {
            listeners.add(listener);
        }
    }

    public void removeOnConnectionTypeChangeListener(OnConnectionTypeChangeListener listener) {
        synchronized (sync) {
            listeners.remove(listener);
        }
    }

    private void notifyChangeConnectionType(ConnectionType type) {
        synchronized (sync) {
            // Listeners run while sync is held, on the thread that delivered the broadcast.
            for (OnConnectionTypeChangeListener l : listeners) {
                l.onTypeChanged(type);
            }
        }
    }

    private void unsubscribeForNetworkActions() {
        context.unregisterReceiver(networkBroadcastReceiver);
    }

    public ConnectionType getConnectionType() {
        return networkConnectionType;
    }

    /**
     * An active network that is connected or connecting and of type TYPE_MOBILE gives
     * MOBILE_NETWORK. Any other type, such as Ethernet, counts as WIFI. No active network, or one
     * not connecting, gives DISCONNECTED.
     */
    private void parseConnectionType() {
        ConnectionType result;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if ((info != null) && info.isConnectedOrConnecting()) {
            int netType = info.getType();

            if (netType == ConnectivityManager.TYPE_MOBILE) {
                result = ConnectionType.MOBILE_NETWORK;
            } else {
                result = ConnectionType.WIFI;
            }
        } else {
            result = ConnectionType.DISCONNECTED;
        }
        networkConnectionType = result;
    }

    public interface OnConnectionTypeChangeListener {
        void onTypeChanged(ConnectionType type);
    }
}

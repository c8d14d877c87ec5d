package com.app.free.studio.monitor;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

/**
 * Listens to the signal strength through the TelephonyManager and gives the network operator name.
 */
public class SignalMonitor {

    public interface SignalListener {
        void onSignalStrengthChanged(SignalStrength strength);
    }

    private SignalListener listener;
    private TelephonyManager telephonyManager;

    private final PhoneStateListener phoneStateListener = new PhoneStateListener() {
        @Override
        public void onSignalStrengthsChanged(SignalStrength signalStrength) {
            listener.onSignalStrengthChanged(signalStrength);
        }
    };

    public void setListener(SignalListener listener) {
        this.listener = listener;
    }

    public void register(Context context) {
        // register must run before getOperatorName and unregister, which both use the manager kept
        // here. setListener must come first too.
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
    }

    /** The name of the network the phone is registered on; empty without one. */
    public String getOperatorName() {
        return telephonyManager.getNetworkOperatorName();
    }

    public void unregister() {
        // LISTEN_NONE stops every callback to this listener.
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
    }
}

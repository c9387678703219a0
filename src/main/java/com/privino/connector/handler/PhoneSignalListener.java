/*
 * Mirrors signal updates into the worker's signalLevel, on a scale of 32 that the constructor
 * sets.
 */
package com.privino.connector.handler;

import android.annotation.TargetApi;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;

@TargetApi(7)
class PhoneSignalListener extends PhoneStateListener {
    PhoneSignalListener(ConnectionWorker s) {
        worker = s;
        s.signalScale = 32;
    }

    @Override
    public void onSignalStrengthChanged(int ss) {
        worker.signalLevel = ss;
    }

    @Override
    public void onSignalStrengthsChanged(SignalStrength ss) {
        // The newer callback supplies the GSM strength value, overwriting any value set by the
        // older callback.
        worker.signalLevel = ss.getGsmSignalStrength();
    }

    final ConnectionWorker worker;
}

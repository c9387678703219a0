/*
 * Copies each signal strength update into the worker's signalLevel; the constructor sets the
 * worker's signalScale to 32.
 */
package com.privino.connector.handler;

import android.telephony.PhoneStateListener;

class BasicSignalListener extends PhoneStateListener {
    final ConnectionWorker worker;

    BasicSignalListener(ConnectionWorker s) {
        worker = s;
        s.signalScale = 32;
    }

    @Override
    public void onSignalStrengthChanged(int ss) {
        worker.signalLevel = ss;
    }
}

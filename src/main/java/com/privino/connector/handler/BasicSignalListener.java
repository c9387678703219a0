package com.privino.connector.handler;

import android.telephony.PhoneStateListener;

class BasicSignalListener extends PhoneStateListener {
    final ConnectionWorker state;

    BasicSignalListener(ConnectionWorker s) {
        state = s;
        s.defaultScale = 32;
    }

    @Override
    public void onSignalStrengthChanged(int ss) {
        state.defaultLevel = ss;
    }
}

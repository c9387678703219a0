package com.privino.connector.handler;

import android.annotation.TargetApi;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;

@TargetApi(7)
class PhoneSignalListener extends PhoneStateListener {
    PhoneSignalListener(ConnectionWorker s) {
        state = s;
        s.defaultScale = 32;
    }

    @Override
    public void onSignalStrengthChanged(int ss) {
        state.defaultLevel = ss;
    }

    @Override
    public void onSignalStrengthsChanged(SignalStrength ss) {
        state.defaultLevel = ss.getGsmSignalStrength();
    }

    final ConnectionWorker state;
}

/*
 * Callback interface that receives each socket accepted by a listener.
 */
package com.privino.connector.handler;

import java.net.Socket;

interface SocketListener {
    void onAccept(Socket sock);    
}

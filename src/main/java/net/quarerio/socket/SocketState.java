/*
 * Phases of a connection, kept in SocketClient.state.
 */
package net.quarerio.socket;

public enum SocketState {
    INIT, AUTH, CONNECTED, DISCONNECTED
}

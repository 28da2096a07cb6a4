package net.quarerio.service;

import android.net.LocalServerSocket;
import android.net.LocalSocket;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

/**
 * Server end of "WalkieTalkieNotify": accepts one client, then keeps reading only to find out when
 * it disconnects.
 */
public class SocketServerLocal extends Thread{
    BufferedReader in;
    PrintWriter out;

    boolean connected = false;
    LocalServerSocket socket;

    /**
     * Binds the name at once, on the creating thread, so NotifyService started right after finds
     * it whatever the order in which the two threads then run.
     */
    public SocketServerLocal() {
        try {
            socket = new LocalServerSocket("WalkieTalkieNotify");
        } catch (Exception e) {}
    }

    @Override
    public void run() {
        LocalSocket conn = null;
        try {
            // Only one connection is ever accepted; once that client leaves, the thread ends, the
            // connection is closed and the socket name is released.
            conn = socket.accept();
            conn.setSoTimeout(0);

            in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            // Auto-flush is on, so each println reaches the client at once.
            out = new PrintWriter(new BufferedWriter(new OutputStreamWriter(conn.getOutputStream())), true);

            // Set before the read loop so write can send as soon as a client is attached.
            connected = true;

            for (;;) {
                String readLine = in.readLine();

                if(readLine == null){
                    break;
                }
            }
        } catch (Exception e) {
        }

        try {
            conn.close();
        } catch (Exception e){}
        try {
            socket.close();
        } catch (Exception e){}

        connected = false;
    }

    /**
     * Silently drops messages while no client is connected.
     */
    public void write(String str){
        if(connected){
            if(out != null){
                out.println(str);
            }
        }
    }

}

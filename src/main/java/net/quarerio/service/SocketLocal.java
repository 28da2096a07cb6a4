/*
 * Client thread that connects to the local socket named WalkieTalkieNotify and passes each
 * received line to NotifyService.update. The line exit stops the service; when the stream ends or
 * fails, the socket is closed and exit is called.
 */
package net.quarerio.service;

import android.net.LocalSocket;
import android.net.LocalSocketAddress;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

public class SocketLocal extends Thread {
    BufferedReader in;
    PrintWriter out;
    NotifyService service;

    public SocketLocal(NotifyService service) {
        this.service = service;
    }
    @Override
    public void run() {
        LocalSocket socket = null;
        try {
            socket = new LocalSocket();

            socket.connect(new LocalSocketAddress("WalkieTalkieNotify"));
            // A timeout of 0 makes readLine block until data arrives.
            socket.setSoTimeout(0);

            in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
            out = new PrintWriter(new BufferedWriter(new OutputStreamWriter(socket.getOutputStream())));

            for (;;) {
                String readLine = in.readLine();

                if(readLine == null){
                    break;
                }

                // Closing the socket here makes the next readLine fail, so the loop leaves through
                // finally, which calls exit again.
                if(readLine.equals("exit")){
                    service.exit();
                    try {
                        socket.close();
                    } catch (Exception e){}
                    continue;
                }

                service.update(readLine);
            }

        } catch (Exception e) {
        }finally {
            try {
                socket.close();
            } catch (Exception e){}
            service.exit();
        }
        this.interrupt();
    }
}

/*
 * Holds the state and streams of one chat server connection and starts, feeds and tears it down.
 * The constructor checks the package name and signing certificate and ends the process if either
 * check fails. connect() checks for stored login data and phone-state permission, resets the
 * people list, sets INIT and starts a SocketConnect thread after two seconds. That thread fills in
 * socket or socketT, in/out and socketReader. write() queues text on a single-thread pool so sends
 * keep their order, and disconnect() sets DISCONNECTED first, then closes dialogs, the pool, the
 * timer, the connect thread, the reader and the transport.
 */
package net.quarerio.socket;

import peoples.PeoplesDialog;

import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.provider.Settings;
import android.util.Base64;
import android.view.View;

import androidx.activity.PostedTask;

import util.ClickListener;

import app.ui.handlers.MainRunnable;

import java.io.BufferedReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.SSLSocket;

import app.ui.ChatListDialog;
import app.ui.ChatListUpdater;

import net.quarerio.MainActivity;
import net.quarerio.audio.AndroidApiHelper;
import net.quarerio.data.Peoples;
import net.quarerio.data.RunConfig;
import net.quarerio.data.Server;

import okhttp3.WebSocket;


public class SocketClient {

    public MainActivity main;

    /**
     * connect() only proceeds from DISCONNECTED and sets INIT, SocketConnect sets AUTH, and
     * disconnect() sets DISCONNECTED again; isConnected() reports only CONNECTED.
     */
    public SocketState state;
    /**
     * in and out serve only the "DS" transport and are set by SocketConnect after the TLS
     * handshake; out flushes on every println.
     */
    public BufferedReader in;
    public PrintWriter out;
    /**
     * Has one thread, so queued writes go out in call order; once it is shut down, write() drops
     * data.
     */
    ExecutorService pool;

    /**
     * socket is used when serverType is "DS", socketT when it is "TS".
     */
    public SSLSocket socket;
    public WebSocket socketT;
    public SocketReader socketReader;
    SocketConnect socketConnect;

    public boolean waitChangeChannel;
    public Peoples peoples;

    public boolean reconnect;

    Timer connectTimer;
    String packageCode = "";

    /**
     * Queue of candidate servers that SocketConnect builds and consumes from its head, one per
     * attempt.
     */
    public List<Server> connectServer = new ArrayList<Server>();
    /**
     * Group the queue was built for; SocketConnect rebuilds the queue when main.serverGroup no
     * longer equals it.
     */
    public String connectServerText = "2";

    /**
     * Round-trip time in milliseconds, set by setLatency.
     */
    public long latency = 0;

    public SocketClient(MainActivity ma) {
        main = ma;
        state = SocketState.DISCONNECTED;
        peoples = new Peoples(main, main.peoplesDialog.peoplesList);

        // The Base64 form of the package name, without line breaks, must be set before
        // forcePackage() compares it.
        packageCode = Base64.encodeToString(main.getPackageName().toString().getBytes(), Base64.NO_WRAP);
        forcePackage();
        // terminate when the signing certificate differs from the expected one
        if (!validSignature()) {
            android.os.Process.killProcess(android.os.Process.myPid());
            main.dataSave = null;
            throw null;
        }
    }

    public void connect() {
        // With both stored values empty there is nothing to log in with, so the login screen is
        // shown instead of connecting.
        if (main.dataSave.gString("edata").length() == 0 && main.dataSave.gString("fdata").length() == 0) {
            main.setServiceRunning(false);
            main.showLogin();
            return;
        }

        // From API 23 on, a missing phone-state permission stops the attempt before any state
        // changes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (AndroidApiHelper.checkReadPhoneStatePermission(main) != PackageManager.PERMISSION_GRANTED) {
                main.setServiceRunning(false);
                return;
            }
        }

        // Calls made while an attempt is already running are ignored.
        if (state != SocketState.DISCONNECTED) {
            return;
        }

        pool = Executors.newFixedThreadPool(1);

        if (pool != null && !pool.isShutdown()) {
            pool.shutdownNow();
        }
        // Fresh single-thread pool for this session's writes.
        pool = Executors.newFixedThreadPool(1);


        // Stale entries from the previous session are cleared.
        peoples.clear();
        state = SocketState.INIT;

        if (socketConnect != null) {
            socketConnect.interrupt();
        }
        if (socketReader != null) {
            main.serverType.equals("DS");
        }

        // SocketConnect's failure paths call disconnect() then connect(), so this 2000 ms delay
        // spaces out retries, and disconnect() cancels the timer so that a pending attempt never
        // starts.
        connectTimer = new Timer();
        connectTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                socketConnect = new SocketConnect(main, SocketClient.this);
                socketConnect.start();
            }
        }, 2000);

        waitChangeChannel = false;
        main.showSignal(0);
    }

    public void disconnect() {
        // Set first so that WritePool tasks still queued see DISCONNECTED and send nothing.
        state = SocketState.DISCONNECTED;

        main.audioPlayer.stop();

        main.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Each dialog is closed in its own try so that one failure does not stop the rest.
                try {
                    if (main.channelListDialog != null && main.channelListDialog.isShowing()) {
                        main.channelListDialog.dismiss();
                    }
                } catch (Exception e) {
                }
                try {
                    if (main.imageDialog != null && main.imageDialog.isShowing()) {
                        main.imageDialog.dismiss();
                    }
                } catch (Exception e) {
                }
                try {
                    if (main.infoDialog != null && main.infoDialog.isShowing()) {
                        main.infoDialog.dismiss();
                    }
                } catch (Exception e) {
                }
                try {
                    if (main.channelInfoDialog != null && main.channelInfoDialog.isShowing()) {
                        main.channelInfoDialog.dismiss();
                    }
                } catch (Exception e) {
                }
                try {
                    if (main.channelLookDialog != null && main.channelLookDialog.isShowing()) {
                        main.channelLookDialog.dismiss();
                    }
                } catch (Exception e) {
                }
                try {
                    if (main.channelKeyDialog != null && main.channelKeyDialog.isShowing()) {
                        main.channelKeyDialog.dismiss();
                    }
                } catch (Exception e) {
                }

                main.channelTitleController.codeText.setText("");
                main.channelTitleController.channelTitleText.setVisibility(View.GONE);
                main.channelTitleController.update();
            }
        });

        if (main.chatListDialog != null) {
            if (main.chatListDialog.isShowing()) {
                ChatListDialog chatList = main.chatListDialog;
                chatList.activity.runOnUiThread(new ChatListUpdater(chatList, 2));
            }
            main.chatListDialog = null;
        }
        // shutdownNow drops the queued writes, and write() ignores later calls until connect()
        // builds a new pool.
        if (pool != null && !pool.isShutdown()) {
            pool.shutdownNow();
        }

        PeoplesDialog peoplesDialog = main.peoplesDialog;
        ((MainActivity) peoplesDialog.activity).runOnUiThread(new PostedTask(PostedTask.CLOSE_PEOPLES_PANEL, peoplesDialog));

        // The status text depends on whether the server list has been loaded yet.
        if (main.isForeground) {
            if (main.serverList.size() == 0) {
                main.showStatus("Mengambil Data Server..");
            } else {
                main.showStatus("Menyambung..");
            }
        }

        if (connectTimer != null) {
            connectTimer.cancel();
        }
        if (socketConnect != null) {
            socketConnect.close();
        }
        if (socketReader != null) {
            socketReader.close();
        }
        // Closes the transport that matches serverType; errors are ignored, for example when the
        // socket was never opened, and code 1000 is a normal WebSocket close.
        if (main.serverType.equals("DS")) {
            try {
                socket.close();
            } catch (Exception e) {
            }
        } else if (main.serverType.equals("TS")) {
            try {
                socketT.close(1000, null);
            } catch (Exception e) {
            }
        }

        main.runOnUiThread(new MainRunnable(main, 4));
        main.showSignal(0);
        main.audioPlayer.reset();
        // The private chat key ends with the session, and its highlight is removed on the UI
        // thread.
        if (RunConfig.privateChatKey.length() > 0) {
            RunConfig.privateChatKey = "";
            main.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    main.profileTypeLayer.setBackgroundColor(Color.TRANSPARENT);
                }
            });
        }
        if (main.popupDialog != null && main.popupDialog.isShowing()) {
            main.popupDialog.dismiss();
        }
        main.showMessage(null);
    }

    public boolean isConnected() {
        return state == SocketState.CONNECTED;
    }

    public void write(String data) {
        if (!pool.isShutdown()) {
            pool.execute(new WritePool(data));
        }
    }

    /**
     * pr is the send time in milliseconds; a reply 1500 ms later gives latency 1500, which is over
     * 1000 but not over 2000, so signal 3 is shown; exactly 1000 still gives 4.
     */
    public void setLatency(long pr) {
        latency = System.currentTimeMillis() - pr;
        if (latency > 3000) {
            main.showSignal(1);
        } else if (latency > 2000) {
            main.showSignal(2);
        } else if (latency > 1000) {
            main.showSignal(3);
        } else {
            main.showSignal(4);
        }
    }

    /**
     * Runs on the pool thread and checks state only then, so data queued before a disconnect is
     * dropped; send errors are swallowed.
     */
    public class WritePool implements Runnable {
        String data;

        public WritePool(String d) {
            data = d;
        }

        @Override
        public void run() {
            if (state != SocketState.DISCONNECTED) {
                if (main.serverType.equals("DS")) {
                    try {
                        out.println(data);
                    } catch (Exception e) {
                    }
                } else if (main.serverType.equals("TS")) {
                    try {
                        socketT.send(data);
                    } catch (Exception e) {
                    }
                }
            }
        }
    }

    public void forcePackage() {
        // terminate when the package name differs from the expected one
        if (!validPackage()) {
            android.os.Process.killProcess(android.os.Process.myPid());
            main.dataSave = null;
            throw null;
        }
    }

    /**
     * Compares the Base64 package code with a fixed string.
     */
    public boolean validPackage() {
        return (packageCode.equals("bmV0LmluZG92d3Q="));
    }

    /**
     * Returns the device's ANDROID_ID, or an empty string if the lookup throws.
     */
    public String getAId() {
        try {
            return Settings.Secure.getString(main.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Returns the first signing certificate as a character string, or an empty string on any
     * failure.
     */
    public String getSignature() {
        try {
            return main.getPackageManager().getPackageInfo(main.getPackageName().toString(), PackageManager.GET_SIGNATURES).signatures[0].toCharsString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The hash of the signature must equal the fixed hex string.
     */
    public boolean validSignature() {
        return (ClickListener.hash(getSignature()).equals("D66A2DAEE80F39C28231BB6862686BFE"));
    }
}

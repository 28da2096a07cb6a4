package net.quarerio.socket;

import a0.PeoplesDialog;

import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.util.Base64;
import android.view.View;
import android.widget.LinearLayout;

import androidx.activity.j_2;

import d0.ClickListener;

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
import app.ui.ChannelInfoUpdater2;

import net.quarerio.MainActivity;
import net.quarerio.audio.AndroidApiHelper;
import net.quarerio.data.Peoples;
import net.quarerio.data.RunConfig;
import net.quarerio.data.Server;

import o1.ChatItem;

import z1.WebSocketClient;

public class SocketClient {

    public MainActivity main;

    public SocketState state;
    public BufferedReader in;
    public PrintWriter out;
    ExecutorService pool;

    public SSLSocket socket;
    public ChatItem socketT;
    public SocketReader socketReader;
    SocketConnect socketConnect;

    public boolean waitChangeChannel;
    public Peoples peoples;

    public boolean reconnect;

    Timer connectTimer;
    String packageCode = "";

    public List<Server> connectServer = new ArrayList<Server>();
    public String connectServerText = "2";

    public long latency = 0;

    public SocketClient(MainActivity ma) {
        main = ma;
        state = SocketState.DISCONNECTED;
        peoples = new Peoples(main, (LinearLayout) main.peoplesDialog.layout);

        packageCode = Base64.encodeToString(main.getPackageName().toString().getBytes(), Base64.NO_WRAP);
        forcePackage();
        // terminate when the signing certificate differs from the expected one
        if (!validSignature()) {
            android.os.Process.killProcess(android.os.Process.myPid());
            main.storage = null;
            throw null;
        }
    }

    public void connect() {
        if (main.storage.gString("edata").length() == 0 && main.storage.gString("fdata").length() == 0) {
            main.setActive(false);
            main.showLogin();
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (AndroidApiHelper.checkReadPhoneStatePermission(main) != PackageManager.PERMISSION_GRANTED) {
                main.setActive(false);
                return;
            }
        }

        if (state != SocketState.DISCONNECTED) {
            return;
        }

        pool = Executors.newFixedThreadPool(1);

        if (pool != null && !pool.isShutdown()) {
            pool.shutdownNow();
        }
        pool = Executors.newFixedThreadPool(1);


        peoples.clear();
        state = SocketState.INIT;

        if (socketConnect != null) {
            socketConnect.interrupt();
        }
        if (socketReader != null) {
            main.serverType.equals("DS");
        }

        connectTimer = new Timer();
        connectTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                socketConnect = new SocketConnect(main, SocketClient.this);
                socketConnect.start();
            }
        }, 2000);

        waitChangeChannel = false;
        main.setConnectionState(0);
    }

    public void disconnect() {
        state = SocketState.DISCONNECTED;

        main.voice.stop();

        main.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (main.menuDialog != null && main.menuDialog.isShowing()) {
                        main.menuDialog.dismiss();
                    }
                } catch (Exception e) {
                }
                try {
                    if (main.userDialog != null && main.userDialog.isShowing()) {
                        main.userDialog.dismiss();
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
                    if (main.channelDialog != null && main.channelDialog.isShowing()) {
                        main.channelDialog.dismiss();
                    }
                } catch (Exception e) {
                }
                try {
                    if (main.settingsDialog != null && main.settingsDialog.isShowing()) {
                        main.settingsDialog.dismiss();
                    }
                } catch (Exception e) {
                }
                try {
                    if (main.optionDialog != null && main.optionDialog.isShowing()) {
                        main.optionDialog.dismiss();
                    }
                } catch (Exception e) {
                }

                main.header.statusText.setText("");
                main.header.statusIcon.setVisibility(View.GONE);
                main.header.refresh();
            }
        });

        if (main.chatListDialog != null) {
            if (main.chatListDialog.isShowing()) {
                ChatListDialog chatList = main.chatListDialog;
                chatList.activity.runOnUiThread(new ChannelInfoUpdater2(chatList, 2));
            }
            main.chatListDialog = null;
        }
        if (pool != null && !pool.isShutdown()) {
            pool.shutdownNow();
        }

        PeoplesDialog peoplesDialog = main.peoplesDialog;
        ((MainActivity) peoplesDialog.activity).runOnUiThread(new j_2(6, peoplesDialog));

        if (main.foreground) {
            if (main.servers.size() == 0) {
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
        if (main.serverType.equals("DS")) {
            try {
                socket.close();
            } catch (Exception e) {
            }
        } else if (main.serverType.equals("TS")) {
            try {
                ((WebSocketClient) socketT).close(1000);
            } catch (Exception e) {
            }
        }

        main.runOnUiThread(new MainRunnable(main, 4));
        main.setConnectionState(0);
        main.player.reset();
        if (RunConfig.privateChatKey.length() > 0) {
            RunConfig.privateChatKey = "";
            main.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    main.chatInput.setBackgroundColor(0);
                }
            });
        }
        if (main.confirmDialog != null && main.confirmDialog.isShowing()) {
            main.confirmDialog.dismiss();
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

    public void setLatency(long pr) {
        latency = System.currentTimeMillis() - pr;
        if (latency > 3000) {
            main.setSignal(1);
        } else if (latency > 2000) {
            main.setSignal(2);
        } else if (latency > 1000) {
            main.setSignal(3);
        } else {
            main.setSignal(4);
        }
    }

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
                        ((WebSocketClient) socketT).send(data);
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
            main.storage = null;
            throw null;
        }
    }

    public boolean validPackage() {
        return (packageCode.equals("bmV0LmluZG92d3Q="));
    }

    public String getAId() {
        try {
            return Settings.Secure.getString(main.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            return "";
        }
    }

    public String getSignature() {
        try {
            return main.getPackageManager().getPackageInfo(main.getPackageName().toString(), PackageManager.GET_SIGNATURES).signatures[0].toCharsString();
        } catch (Exception e) {
            return "";
        }
    }

    public boolean validSignature() {
        return (ClickListener.hash(getSignature()).equals("D66A2DAEE80F39C28231BB6862686BFE"));
    }
}

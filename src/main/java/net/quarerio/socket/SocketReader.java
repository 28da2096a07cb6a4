/*
 * Turns server messages into client state, stored settings and UI updates for a voice-channel
 * client, over one of two transports. One constructor starts a thread that reads newline-delimited
 * text from socketClient.in. The other builds an OkHttp WebSocketListener, plus a once-a-second
 * watchdog that closes the WebSocket when no text frame arrives before a deadline. Both paths feed
 * each message to process(), which parses JSON and branches on socketClient.state. In AUTH it runs
 * the login handshake and moves to CONNECTED; in CONNECTED it dispatches on whichever key the
 * message carries. finish() ends a session once and may reconnect, while close() stops the timers
 * and closes the socket that matches main.serverType.
 */
package net.quarerio.socket;

import okio.ByteString;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import util.ClickListener;

import app.ui.handlers.VisibilityRunnable;
import app.ui.handlers.MainRunnable;
import app.ui.handlers.ValueDisplayRunnable;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import app.ui.ActionClickListener;
import app.ui.ChatListUpdater;
import dialog.DismissClickListener;
import app.ui.JumpDialog;
import app.ui.MenuItem;
import app.ui.TextRow;

import net.quarerio.MainActivity;
import net.quarerio.R;
import net.quarerio.audio.AudioRecorder;
import net.quarerio.data.ChannelRange;
import net.quarerio.data.HostConfig;
import net.quarerio.data.Logs;
import net.quarerio.data.RunConfig;
import net.quarerio.data.Server;
import net.quarerio.data.TalkResponse;
import net.quarerio.data.TextString;
import net.quarerio.data.UserType;
import net.quarerio.service.FloatingWidgetService;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import org.json.JSONObject;


public class SocketReader {
    MainActivity main;
    SocketClient socketClient;
    public Thread reader;
    public WebSocketListener socketTL;
    /**
     * Set from socketClient.getSignature() when the "lg" challenge arrives, just before lg()
     * appends it to the challenge; it stays empty until then.
     */
    String sign = "";
    /**
     * Keepalive executor, created only after an "auth":"ok" reply; it sends {"ds": current millis}
     * every timingTs seconds and is shut down by close().
     */
    ScheduledExecutorService timerTs;
    /**
     * Keepalive period in seconds; defaults to 60 and is replaced by the "tm" value of the "lg"
     * challenge, which is handled before "auth":"ok" starts timerTs.
     */
    int timingTs = 60;
    /**
     * Epoch-millisecond deadline for the WebSocket watchdog; each incoming text frame moves it to
     * now plus tTimeAdd.
     */
    long tTime = 0;
    /**
     * Idle window in milliseconds: 10 s during the handshake, raised to 180000 (3 minutes) once a
     * TS server accepts the login.
     */
    long tTimeAdd = 10000;
    /**
     * Watchdog executor for the WebSocket path, ticking once per second and comparing the clock
     * with tTime.
     */
    ScheduledExecutorService timerTClose;
    /**
     * Guard so finish() tears down at most once per reader, although the reader thread's exit,
     * onClosing, onClosed and onFailure can all call it.
     */
    boolean finish = false;

    /**
     * Line-socket variant: the reader thread starts immediately and processes each line on that
     * thread in arrival order, so process() calls from this path never overlap.
     */
    public SocketReader(MainActivity main,final SocketClient socketClient) {
        this.main = main;
        this.socketClient = socketClient;
        this.reader = new Thread() {
            public void run() {
                try {
                    while (true) {
                        // readLine blocks until a full line arrives; null means the peer closed
                        // the stream, which ends the loop.
                        String l = socketClient.in.readLine();
                        if (l != null) {
                            process(l);
                        } else {
                            break;
                        }
                    }
                } catch (Exception e) {
                }
                // Reached both on end of stream and on any exception from reading or processing,
                // which is swallowed, so every way out of the loop ends the session through
                // finish().
                finish();
            }
        };
        this.reader.start();
    }

    /**
     * WebSocket variant: it does not open a connection, it only prepares socketTL for the caller
     * to attach. The deadline is armed now, so a socket that never opens or never answers is
     * closed. Example: built at t=0, tTime is 10000; with no frame by then, the watchdog calls
     * close on its first tick after 10 s.
     */
    public SocketReader(MainActivity main) {
        this.main = main;
        this.socketClient = main.socketClient;
        tTime = System.currentTimeMillis() + tTimeAdd;
        // Closes the connection once no message has arrived before tTime.
        this.timerTClose = Executors.newSingleThreadScheduledExecutor();
        // Initial delay 0 and a 1-second period, so a close can come up to about one second after
        // the deadline passes; once past, it repeats each second until close() shuts the executor
        // down.
        this.timerTClose.scheduleAtFixedRate(new Runnable() {
            public void run() {
                long ct = System.currentTimeMillis();
                if (ct > tTime) {
                    // socketT may not exist yet, and closing may throw; either case is swallowed
                    // so the next tick tries again. Code 1000 is the WebSocket normal-closure
                    // status.
                    try { socketClient.socketT.close(1000, null); } catch (Exception ex) { }
                }
            }
        }, 0, 1, TimeUnit.SECONDS);

        this.socketTL = new WebSocketListener() {
            @Override
            public void onOpen(WebSocket webSocket, Response response) {
                // Opening counts as activity and starts the handshake: state becomes AUTH and the
                // first frame announces HostConfig.version under "client", to which the server is
                // expected to answer with an "lg" challenge.
                tTime = System.currentTimeMillis() + tTimeAdd;
                socketClient.state = SocketState.AUTH;
                main.showStatus("Otorisasi..");
                try {
                    JSONObject to = new JSONObject();
                    to.put("client", HostConfig.version);
                    socketClient.write(to.toString());
                } catch (Exception e) {
                }
            }

            @Override
            public void onMessage(WebSocket webSocket, String text) {
                // Every text frame, including keepalive replies, counts as liveness, so during a
                // session the 180 s window only runs out when the server goes quiet.
                tTime =  System.currentTimeMillis() + tTimeAdd;
                process(text);
            }

            // Binary frames are ignored; all protocol data travels as JSON text.
            @Override
            public void onMessage(WebSocket webSocket, ByteString bytes) { }

            @Override
            public void onClosing(WebSocket webSocket, int code, String reason) {
                // Closing, closed and failure all end the session the same way; the finish flag
                // makes only the first of these calls take effect.
                finish();
            }

            @Override
            public void onClosed(WebSocket webSocket, int code, String reason) {
                finish();
            }

            @Override
            public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                finish();
            }
        };
    }

    /**
     * Applies a user type received at login, on a channel change, or from a "ctype" message about
     * this user. Commands are revoked until a later "chcnf" or "chcmd" grants them, and the talk
     * timer is stopped. The talk button is disabled only when the recorder is in STOP_RECORDING,
     * so an ongoing recording keeps its button state. The profile icon then comes from
     * peoples.getDrawableId(ctype), and the channel and scan buttons are re-enabled.
     */
    private void processType(final int ctype) {
        RunConfig.setMyType(ctype);
        RunConfig.setAllowCommand(false);
        main.talkTimer.stop();

        // Recorder state is read on the calling thread, but the view changes are posted to the UI
        // thread, because messages arrive on the reader or WebSocket thread.
        if (main.audioRecorder.state == AudioRecorder.State.STOP_RECORDING) {
            main.runOnUiThread(new Runnable() {
                public void run() {
                    main.talkWaitText.setVisibility(View.GONE);
                    main.talkButton.setEnabled(false);
                    main.talkButton.setBackgroundResource(R.drawable.talk_disable);
                    FloatingWidgetService.updateColor("disable");
                }
            });
        }

        main.runOnUiThread(new Runnable() {
            public void run() {
                // Runs on the UI thread, looking up the drawable for the type captured when
                // processType was called.
                main.profileTypeIcon.setBackgroundResource(main.socketClient.peoples.getDrawableId(ctype));
                main.channelUpButton.setEnabled(true);
                main.scanButton.setEnabled(true);
                main.channelDownButton.setEnabled(true);
            }
        });
    }

    /**
     * Deliberate shutdown: stops the talk timer and both executors so no keepalive or watchdog
     * task runs afterwards, then closes the socket matching serverType. Any other serverType value
     * closes nothing. The socket close then ends the reader loop or triggers the listener
     * callbacks, and those call finish().
     */
    public void close() {
        main.talkTimer.stop();
        if (this.timerTs != null) {
            this.timerTs.shutdownNow();
        }
        if (this.timerTClose != null) {
            this.timerTClose.shutdownNow();
        }
        // "DS" pairs with the line socket (socketClient.socket) and "TS" with the WebSocket
        // (socketClient.socketT), the same split used by the auth timeout and the "disconnect"
        // message.
        if (main.serverType.equals("DS")) {
            try {
                socketClient.socket.close();
            } catch (Exception e) {
            }
        } else if (main.serverType.equals("TS")) {
            try {
                socketClient.socketT.close(1000, null);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Tears down the connection once. If socketClient.reconnect is set, it connects again right
     * after disconnecting, then posts a VisibilityRunnable with false to the UI thread. Later
     * calls on the same reader do nothing, so a second close event cannot trigger a second
     * reconnect.
     */
    public void finish() {
        if (!this.finish) {
            this.finish = true;
            socketClient.disconnect();
            if (socketClient.reconnect) {
                socketClient.connect();
            }
            main.runOnUiThread(new VisibilityRunnable(main, false, 0));
        }
    }

    /**
     * Builds the login proof for a challenge: ClickListener.hash of the challenge text followed by
     * sign. Example: challenge "abc" and sign "xyz" are hashed as "abcxyz". Any exception yields
     * "", so the login reply is still sent, carrying an empty value.
     */
    public String lg(String t) {
        try {
            return ClickListener.hash(t+this.sign);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Like lg(), but appends the lower-cased package name instead of sign, so the result depends
     * on the installed application's package id; failures also give "".
     */
    public String lgv(String t) {
        try {
            return ClickListener.hash(t+main.getPackageName().toString().toLowerCase());
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Entry point for every message from either transport. Text that is not a JSON object is
     * dropped silently, and any state other than AUTH or CONNECTED ignores the message. Within a
     * state the branches are an else-if chain on key presence, so the first matching key wins and
     * the order of checks matters.
     */
    public void process(final String data) {
        JSONObject j = null;
        boolean jE = false;

        try {
            j = new JSONObject(data);
        } catch (Exception e) {
            jE = true;
        }

        if (!jE) {
            // Handshake order: onOpen sends "client", the server sends an "lg" challenge, the
            // reply carries the stored profile and proofs, and then an "auth" result arrives. A
            // "next" message at this stage drops the current server instead.
            if (socketClient.state == SocketState.AUTH) {
                if (j.has("auth")) {
                    // Any auth result, success or not, empties the fallback server list.
                    socketClient.connectServer.clear();
                    if (j.optString("auth").equals("ok")) {
                        // After login the idle limit grows to 180 s on both transports: on DS,
                        // readLine throws after 3 minutes of silence and the reader thread ends;
                        // on TS, the watchdog window widens. The default 60 s keepalive stays well
                        // inside that limit.
                        if (this.main.serverType.equals("DS")) {
                            try {
                                socketClient.socket.setSoTimeout(180000);
                            } catch (Exception e) {
                            }
                        } else if (this.main.serverType.equals("TS")) {
                            tTimeAdd = 180000;
                            tTime = System.currentTimeMillis() + tTimeAdd;
                        }

                        // fname is kept only for users with stored fdata. Calls that pass false to
                        // sString are followed by an explicit save().
                        if (main.dataSave.gString("fdata").length() > 0) {
                            main.dataSave.sString("fname", j.optString("fname"), false);
                            main.dataSave.save();
                        }
                        main.dataSave.sString("pic", j.optString("pict"), true);
                        // Switching to CONNECTED needs a non-empty name, an id above 0 and a
                        // channel of 0 or more. Example: "channel" missing gives -1 and the test
                        // fails. An ok reply missing any of these leaves the state at AUTH, with
                        // no keepalive started, so later messages still go through the AUTH
                        // branch.
                        if (j.optString("name").length() > 0 && j.optInt("id") > 0 && j.optInt("channel", -1) > -1) {
                            socketClient.state = SocketState.CONNECTED;
                            final String su = j.optString("name");
                            final String lo = j.optString("code");
                            socketClient.main.showStatus("QuareRio");
                            main.runOnUiThread(new Runnable() {
                                public void run() {
                                    // The server's "code" is shown in parentheses, e.g. "K1"
                                    // becomes "(K1)".
                                    main.channelTitleController.codeText.setText("(" + lo + ")");
                                    main.nameText.setText(su);
                                    // Voice activation starts only when a vox level is configured,
                                    // a recorder exists and vox is not suspended.
                                    if (RunConfig.voxLevel > 0 && (main.audioRecorder != null) && !main.voxSuspended) {
                                        main.audioRecorder.startVox();
                                    }
                                }
                            });

                            main.dataSave.sString("name", su, false);
                            main.dataSave.sString("info", j.optString("info"), false);
                            main.dataSave.sInt("channel", j.optInt("channel"), false);
                            main.dataSave.save();
                            main.currentChannel = j.optInt("channel");
                            socketClient.main.runOnUiThread(new ValueDisplayRunnable(socketClient.main, main.currentChannel, 2));
                            // "max" defaults to 100 channels. The range list is cleared so that
                            // the "rg"/"re" messages that follow rebuild it for this session.
                            main.channelCount = j.optInt("max", 100);
                            main.channelRanges.clear();
                            RunConfig.setId(j.optInt("id"));
                            socketClient.peoples.enableUpdate();

                            // Keepalive: the first {"ds": ...} goes out at once (delay 0), then
                            // one every timingTs seconds. The try/catch matters because a
                            // ScheduledExecutorService cancels all later runs of a task that
                            // throws.
                            this.timerTs = Executors.newSingleThreadScheduledExecutor();
                            this.timerTs.scheduleAtFixedRate(new Runnable() {
                                public void run() {
                                    try {
                                        JSONObject to = new JSONObject();
                                        to.put("ds", System.currentTimeMillis());
                                        socketClient.write(to.toString());
                                    } catch (Exception e) {
                                    }
                                }
                            }, 0, this.timingTs, TimeUnit.SECONDS);

                            main.showSignal(1);
                            // A missing "type" defaults to UserType.VOICE; processType also
                            // revokes commands until the server sends its channel permissions.
                            processType(j.optInt("type", UserType.VOICE));
                            RunConfig.allowReport = j.optBoolean("ar");
                            RunConfig.showPhotoOnList = j.optBoolean("sol");
                            // "multi" only ever shows the element through VisibilityRunnable here;
                            // finish() is where it is hidden.
                            if (j.optBoolean("multi")) {
                                main.runOnUiThread(new VisibilityRunnable(main, true,0));
                            }
                        }
                    } else if (j.optString("auth").equals("exit")) {
                        main.setServiceRunning(false);
                        RunConfig.dialogExitTitle = j.optString("title");
                        RunConfig.dialogExitText = j.optString("message");
                        main.runOnUiThread(new MainRunnable(main, 7));
                    } else if (j.optString("auth").equals("relog")) {
                        main.clearLogin();
                    } else {
                        main.setServiceRunning(false);
                    }
                } else if (j.has("lg")) {
                    // sign must be fetched before lg() runs below, because lg() appends it to the
                    // challenge.
                    sign = main.socketClient.getSignature();

                    JSONObject to = new JSONObject();
                    try {
                        to.put("version", HostConfig.version);
                        to.put("sub", HostConfig.subversion);
                        to.put("name", main.dataSave.gString("name"));
                        to.put("channel", main.dataSave.gInt("channel"));
                        to.put("info", main.dataSave.gString("info"));
                        // edata takes precedence over fdata; at most one of them is sent.
                        if (main.dataSave.gString("edata").length() > 0) {
                            to.put("edata", main.dataSave.gString("edata"));
                        } else if (main.dataSave.gString("fdata").length() > 0) {
                            to.put("fdata", main.dataSave.gString("fdata"));
                        }
                        // Province and city ids come from earlier "loc" messages, so the server
                        // gets back what it last assigned.
                        to.put("lp", main.dataSave.gInt("province"));
                        to.put("lc", main.dataSave.gInt("city"));
                        // Read here because the keepalive timer created on "auth":"ok" uses it; a
                        // missing "tm" keeps the 60 s default.
                        timingTs = j.optInt("tm", 60);

                        // Inner try blocks keep a failure in one optional field from skipping the
                        // others. A failure outside them ends the build early, but the partly
                        // filled object is still sent.
                        try {
                            String aa = j.optString("lg");
                            to.put("lg", lg(aa));
                            to.put("lgv", lgv(aa));
                            if (main.dataSave.gString("cfg").length() > 0) {
                                to.put("cfg", main.dataSave.gString("cfg"));
                            }
                        } catch (Exception e) {}
                        try {
                            // The account id and device id are included only when the challenge
                            // carries the "ai" or "di" key, whatever its value.
                            if (j.has("ai")) {
                                to.put("ai", main.socketClient.getAId());
                            }
                        } catch (Exception e) {}
                        try {
                            if (j.has("di")) {
                                to.put("di", ClickListener.deviceId());
                            }
                        } catch (Exception e) {}

                        // Each display preference is sent only when true; the server must treat a
                        // missing key as false.
                        if (main.dataSave.gBoolean("show_my_picture")) {
                            to.put("smp", true);
                        }
                        if (main.dataSave.gBoolean("show_other_picture")) {
                            to.put("sop", true);
                        }
                        if (main.dataSave.gBoolean("show_other_picture_on_list")) {
                            to.put("sol", true);
                        }
                        // channelkey is the key stored by the last successful channel change, so a
                        // reconnect can return to a key-protected channel.
                        if (main.dataSave.gString("channelkey").length() > 0){
                            to.put("channelkey", main.dataSave.gString("channelkey"));
                        }
                    } catch (Exception e) {
                    }
                    // Written even if building failed partway, so the server always gets a reply
                    // to its challenge.
                    socketClient.write(to.toString());
                } else if (j.has("next")) {
                    // Holds the lock on connectServer while scanning and removing, so every
                    // removal happens under the same lock.
                    synchronized (socketClient.connectServer) {
                        boolean find = true;
                        // Removes every entry of the current server, rescanning after each removal.
                        scan:
                        while (find) {
                            // A server matches only when its name equals serverType and its host
                            // and port equal main.host and main.port.
                            for (int i = 0; i < socketClient.connectServer.size(); i++) {
                                Server s = socketClient.connectServer.get(i);
                                if (s.name.equals(main.serverType) && s.host.equals(main.host) && s.port == main.port) {
                                    socketClient.connectServer.remove(i);
                                    // Restarts the scan from index 0, because remove(i) shifts
                                    // later entries down. Example: matches at 1 and 2; after
                                    // removing 1, the second match sits at index 1 and the fresh
                                    // pass finds it.
                                    continue scan;
                                }
                            }

                            // Reached only after a full pass finds no match, which ends the loop.
                            find = false;
                        }
                    }
                    // The session ends with no entry for the current server left in connectServer;
                    // if reconnect is set, finish() connects again right away.
                    finish();
                }
            } else if (socketClient.state == SocketState.CONNECTED) {
                // While a channel change is pending, every message except the matching "channel"
                // reply is dropped, including audio and join/part updates.
                if (socketClient.waitChangeChannel) {
                    if (j.has("channel")) {
                        // The reply must carry the uniq token of the current change request, so a
                        // late reply to an older request is ignored.
                        if (j.optString("uniq").equals(RunConfig.getChangeChannelUniq())) {
                            main.dataSave.sInt("channel", j.optInt("channel"), false);
                            // The channel key is stored with the new channel so the next login
                            // reply sends both back.
                            main.dataSave.sString("channelkey", j.optString("channelkey"), false);
                            main.dataSave.save();
                            main.currentChannel = j.optInt("channel");
                            socketClient.main.runOnUiThread(new ValueDisplayRunnable(socketClient.main, main.currentChannel, 2));
                            socketClient.peoples.enableUpdate();
                            socketClient.waitChangeChannel = false;
                            processType(j.optInt("type", UserType.VOICE));
                            if (j.optBoolean("multi")) {
                                main.runOnUiThread(new VisibilityRunnable(main,true,0));
                            }
                        }
                    }
                } else {
                    // Audio data: it is used only with a positive stream id "i". A new id resets
                    // the player first, so frames from two speakers are never mixed in one stream;
                    // the "a" text is split on '-' and written with the "d" flag (default false).
                    if (j.has("a")) {
                        if (j.optInt("i", 0) > 0) {
                            if (main.audioPlayer.streamId != j.optInt("i")) {
                                main.audioPlayer.streamId = j.optInt("i");
                                main.audioPlayer.reset();
                            }
                            main.audioPlayer.write(main.audioPlayer.streamId, j.optString("a", "-").split("-"), j.optBoolean("d", false));
                        }
                    } else if (j.has("b")) {
                        main.audioPlayer.writeMulti(j.optInt("i"), j.optString("b").split("-"));
                    } else if (j.has("talk") && j.optInt("i", 0) > 0) {
                        if (j.optString("talk", "").equals("on")) {
                            main.audioPlayer.reset();
                            main.audioPlayer.streamId = j.optInt("i");
                            main.channelTitleController.showTalker(main.audioPlayer.streamId);
                        } else if (main.audioPlayer.streamId == j.optInt("i", 0)) {
                            main.audioPlayer.buzz(main.audioPlayer.streamId);
                            main.audioPlayer.streamId = 0;
                        }
                    } else if (j.has("ds")) {
                        try {
                            JSONObject to = new JSONObject();
                            to.put("dr", j.optLong("ds", 0));
                            socketClient.write(to.toString());
                        } catch (Exception e) {
                        }
                    } else if (j.has("dr")) {
                        // The reply to the client's own keepalive; the echoed value goes to
                        // setLatency as received.
                        socketClient.setLatency(j.optLong("dr"));
                    } else if (j.has("join")) {
                        // Ids of 0 or less, including a missing "join" value, are ignored; missing
                        // name and info fall back to the "Error ..." placeholders.
                        if (j.optInt("join") > 0) {
                            socketClient.peoples.add(j.optInt("join"), j.optString("name", "Error Name"), j.optString("info", "Error Info"), j.optInt("type", UserType.VOICE), j.optString("code"), j.optString("h"), j.optString("l"));
                        }
                    } else if (j.has("pic")) {
                        socketClient.peoples.pic(j.optInt("id"), j.optString("pic"));
                    } else if (j.has("part")) {
                        if (j.optInt("part") > 0) {
                            socketClient.peoples.remove(j.optInt("part"));
                        }
                    } else if (j.has("chtitle")) {
                        // Each channel title message also re-sends a remembered private-chat key,
                        // if any, as a setprivatechat request, before the title is shown.
                        final String title = j.optString("chtitle");
                        if (RunConfig.resumePrivateChatKey.length()>0){
                            JSONObject to = new JSONObject();
                            try {
                                to.put("setprivatechat", RunConfig.resumePrivateChatKey);
                                main.socketClient.write(to.toString());
                            } catch (Exception e) {
                            }
                        }

                        main.runOnUiThread(new Runnable() {
                            public void run() {
                                // The title is rendered as HTML; an empty title hides the title
                                // area.
                                if (title.length() > 0) {
                                    main.channelTitleController.showTitle();
                                    main.channelTitleController.channelTitleText.setText(Html.fromHtml(title));
                                    main.channelTitleController.channelTitleText.setVisibility(View.VISIBLE);
                                } else {
                                    main.channelTitleController.hideTitle();
                                    main.channelTitleController.channelTitleText.setVisibility(View.GONE);
                                }
                            }
                        });
                    } else if (j.has("chinfo")) {
                        // Channel info is applied only when it answers the pending request (same
                        // uniq) and the info dialog exists.
                        if (RunConfig.channelInfoUniq.equals(j.optString("uniq"))) {
                            if (main.channelInfoDialog != null) {
                                main.channelInfoDialog.showChannel(j.optInt("chinfo"), j.optString("cname"), j.optString("cinfo"), j.optBoolean("cm"), j.optBoolean("pv"), j.optString("h"));
                            }
                        }
                    } else if (j.has("chinfolook")) {
                        // Each "chinfolook" message adds one entry to the look dialog, with the
                        // "chinfolook" value passed as the entry's list number.
                        if (RunConfig.channelInfoUniq.equals(j.optString("uniq"))) {
                            if (main.channelLookDialog != null) {
                                int clist = j.optInt("chinfolook");
                                main.channelLookDialog.addEntry(j.optString("cname"), j.optString("cinfo"), j.optString("h"), clist);
                            }
                        }
                    } else if (j.has("picb")) {
                        if (RunConfig.picbUniq.equals(j.optString("uniq"))) {
                            if (main.imageDialog != null) {
                                main.imageDialog.showMessage(j.optString("picb"));
                            }
                        }
                    } else if (j.has("chcnf")) {
                        // Grants commands and sets every permission flag from this message; any
                        // flag missing from it becomes false.
                        RunConfig.setAllowCommand(true);
                        RunConfig.allowToOps = j.optBoolean("to");
                        RunConfig.allowToSelf = j.optBoolean("ts");
                        RunConfig.allowOp = j.optBoolean("ao");
                        RunConfig.allowVoice = j.optBoolean("av");
                        RunConfig.allowControl = j.optBoolean("ac");
                        RunConfig.allowWait = j.optBoolean("aw");
                        RunConfig.allowSilent = j.optBoolean("as");
                    } else if (j.has("q")) {
                        // Quality change requests are only logged.
                        Logs.i("quality message ignored for Opus codec: " + j.optInt("q"));
                    } else if (j.has("chcmd")) {
                        RunConfig.setAllowCommand(j.optBoolean("chcmd"));
                    } else if (j.has("name") && j.has("i")) {
                        socketClient.peoples.updateName(j.optInt("i"), j.optString("name", "Error Name"));
                    } else if (j.has("info") && j.has("i")) {
                        socketClient.peoples.updateInfo(j.optInt("i"), j.optString("info", "Error Info"));
                    } else if (j.has("ctype")) {
                        final int t  = j.optInt("ctype", 0);
                        final int id = j.optInt("id", 0);
                        // Both the type and the user id must be positive. For this user's own id
                        // the local controls are reapplied through processType; the list entry is
                        // updated either way.
                        if (t > 0 && id > 0) {
                            if (RunConfig.getId() == id) {
                                RunConfig.setMyType(t);
                                processType(t);
                            }
                            main.socketClient.peoples.changeType(id, t);
                        }
                    } else if (j.has("privatechat")) {
                        main.socketClient.peoples.setPrivateChat(j.optInt("privatechat"));
                    } else if (j.has("privatechatgroup")) {
                        main.socketClient.peoples.privateChatGroup(j.optInt("privatechatgroup"));
                    } else if (j.has("privatechatremove")) {
                        main.socketClient.peoples.privateChatRemove(j.optInt("privatechatremove"));
                    } else if (j.has("setName")) {
                        final String name = j.optString("setName", "Error");
                        // A rename for this user is stored, shown in nameText and mirrored into
                        // its own list entry under RunConfig.getId().
                        main.dataSave.sString("name", name, true);
                        main.runOnUiThread(new Runnable() {
                            public void run() {
                                main.nameText.setText(name);
                            }
                        });
                        socketClient.peoples.updateName(RunConfig.getId(), name);
                    } else if (j.has("setInfo")) {
                        String info = j.optString("setInfo", "Error");
                        main.dataSave.sString("info", info, true);
                    } else if (j.has("setLoc")) {
                        String loc = j.optString("setLoc", "Error");
                        // The location is stored and also shown as this user's info line in the
                        // people list.
                        main.dataSave.sString("location", loc, true);
                        socketClient.peoples.updateInfo(RunConfig.getId(), loc);
                    } else if (j.has("hangup")) {
                        main.audioRecorder.stopRecord();
                    } else if (j.has("setprivatechat")) {
                        // The same key goes into both fields; resumePrivateChatKey is the one
                        // re-sent whenever a channel title arrives.
                        RunConfig.privateChatKey = j.optString("setprivatechat");
                        RunConfig.resumePrivateChatKey = j.optString("setprivatechat");
                        main.runOnUiThread(new Runnable() {
                            public void run() {
                                main.profileTypeLayer.setBackgroundResource(R.drawable.private_chat_group);
                            }
                        });
                    } else if (j.has("setprivatechatremove")) {
                        // Clearing both keys stops the automatic re-send on later channel title
                        // messages.
                        RunConfig.privateChatKey = "";
                        RunConfig.resumePrivateChatKey = "";
                        main.runOnUiThread(new Runnable() {
                            public void run() {
                                main.profileTypeLayer.setBackgroundColor(Color.TRANSPARENT);
                            }
                        });
                    } else if (j.has("privatechatinvitation")) {
                        // The invitation details stay in RunConfig for later use, and the message
                        // icon is shown.
                        RunConfig.newMessage = true;
                        RunConfig.messageFromId = j.optString("privatechatinvitation");
                        RunConfig.messageFromName = j.optString("name");
                        RunConfig.messagePrivatechatKey = j.optString("key");
                        main.runOnUiThread(new Runnable() {
                            public void run() {
                                main.messageIcon.setVisibility(View.VISIBLE);
                                // The invite sound plays only when not on a phone call and not
                                // already playing, so repeated invitations do not restart it.
                                if (!RunConfig.onPhone){
                                    if (!main.audioPlayer.inviteSound.isPlaying()){
                                        main.audioPlayer.inviteSound.start();
                                    }
                                }
                            }
                        });
                    } else if (j.has("notice")) {
                        main.setNotice(j.optString("title"), j.optString("message"));
                    } else if (j.has("snotice")) {
                        main.showNoticeDialog(j.optString("title"), j.optString("message"));
                    } else if (j.has("channelkey")) {
                        // The server asks for the key of channel ch; a fresh dialog is built on
                        // the UI thread, and any previous key dialog is dismissed so only one
                        // stays open and referenced.
                        final int ch = j.optInt("channelkey");
                        main.runOnUiThread(new Runnable() {
                            public void run() {
                                JumpDialog newDialog = new JumpDialog(main);
                                newDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                newDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                                newDialog.setContentView(R.layout.dialog_channel_key);
                                newDialog.setCancelable(true);

                                Dialog dl = main.channelKeyDialog;
                                if (dl != null){
                                    dl.dismiss();
                                }

                                final EditText et = (EditText) newDialog.findViewById(R.id.dialog_channel_key);
                                TextView title = (TextView) newDialog.findViewById(R.id.dialog_invite_title);
                                Button btnPrivateChatOk = (Button) newDialog.findViewById(R.id.dialog_channel_ok);
                                Button btnPrivateChatCancel = (Button) newDialog.findViewById(R.id.dialog_channel_clear);

                                final int chn = ch;
                                btnPrivateChatOk.setOnClickListener(new ActionClickListener(newDialog,et,main,1));
                                btnPrivateChatCancel.setOnClickListener(new DismissClickListener(2,newDialog));
                                // The dialog is stored in main so a later "channelkey" message can
                                // dismiss it, and jumpValue records which channel the key belongs
                                // to.
                                main.channelKeyDialog = newDialog;
                                newDialog.jumpValue = chn;
                                title.setText("Kunci channel "+ newDialog.jumpValue);
                                newDialog.show();
                            }
                        });
                    } else if (j.has("exit")) {
                        // Same handling as an "auth":"exit" reply, here for a session that is
                        // already connected.
                        main.setServiceRunning(false);
                        RunConfig.dialogExitTitle = j.optString("title");
                        RunConfig.dialogExitText = j.optString("message");
                        main.runOnUiThread(new MainRunnable(main, 7));
                    } else if (j.has("jump")) {
                        main.selectChannel(j.optInt("jump"));
                    } else if (j.has("c")) {
                        main.dataSave.sInt("c", j.optInt("c"), true);
                    } else if (j.has("rg") || j.has("re")) {
                        // Either key alone adds a range, and the missing bound becomes 0 through
                        // optInt.
                        main.channelRanges.add(new ChannelRange(j.optInt("rg"), j.optInt("re")));
                    } else if (j.has("tc")) {
                        // Talk limits arrive in seconds and are stored in milliseconds, e.g.
                        // "td":30 gives 30000. This branch comes before the "td" check below, so a
                        // timer setup carrying "td" is not taken as a talker message.
                        main.talkTimer.enabled = j.optBoolean("ts");
                        main.talkTimer.durationMs = j.optInt("td")*1000;
                        main.talkTimer.maxMs = j.optInt("tm")*1000;
                        main.talkTimer.dynamic = j.optBoolean("tdy");
                        if (j.optBoolean("tsr")) {
                            main.audioRecorder.stopRecord();
                        }
                        // Locally timed mode: serverControlled is cleared before start(), unlike
                        // the "ttimer" countdown, which sets it.
                        main.talkTimer.serverControlled = false;
                        main.talkTimer.start();
                    } else if (j.has("td")) {
                        // Only "on" is acted upon: the speaker id is shown as the current talker.
                        if (j.optString("td").equals("on")) {
                            main.channelTitleController.showTalker(j.optInt("id"));
                        }
                    } else if (j.has("te")) {
                        // "te" true re-enables the talk button; false also stops any recording in
                        // progress before disabling it.
                        main.talkTimer.enabled = j.optBoolean("tc2");
                        if (j.optBoolean("te")) {
                            main.runOnUiThread(new Runnable() {
                                public void run() {
                                    main.talkButton.setEnabled(true);
                                    main.talkButton.setBackgroundResource(R.drawable.talk);
                                    FloatingWidgetService.updateColor("standby");
                                }
                            });
                        } else {
                            main.audioRecorder.stopRecord();
                            main.runOnUiThread(new Runnable() {
                                public void run() {
                                    main.talkButton.setEnabled(false);
                                    main.talkButton.setBackgroundResource(R.drawable.talk_disable);
                                    FloatingWidgetService.updateColor("disable");
                                }
                            });
                        }
                    } else if (j.has("tres")) {
                        int response = j.optInt("tres");
                        int recordId = j.optInt("tid");

                        // A talk response applies only while recording and only to the same talk
                        // id, so a reply to an earlier press cannot change the current one.
                        if (main.audioRecorder.state == AudioRecorder.State.RECORDING && main.audioRecorder.talkid == recordId) {
                            if (response == TalkResponse.OK) {
                                main.runOnUiThread(new Runnable() {
                                    public void run() {
                                        main.talkButton.setBackgroundResource(R.drawable.talk_recording);
                                        FloatingWidgetService.updateColor("recording");
                                    }
                                });
                            } else if (response == TalkResponse.STOP) {
                                main.audioRecorder.stopRecord();
                            } else if (response == TalkResponse.PENDING) {
                                main.runOnUiThread(new Runnable() {
                                    public void run() {
                                        main.talkButton.setBackgroundResource(R.drawable.talk_pending);
                                        FloatingWidgetService.updateColor("pending");
                                    }
                                });
                            }

                            // Optional notice for the talk attempt: types 0 or missing show
                            // nothing, the fixed types map to entries 0 to 3 of TextString.text,
                            // and a custom text is shown only when non-empty.
                            int ttype = j.optInt("ttype", 0);
                            if (ttype > 0) {
                                if (ttype == TalkResponse.TEXTBUSY) {
                                    main.runOnUiThread(new Runnable() {
                                        public void run() {
                                            main.showToast(TextString.text[0]);
                                        }
                                    });
                                } else if (ttype == TalkResponse.TEXTSTOP) {
                                    main.runOnUiThread(new Runnable() {
                                        public void run() {
                                            main.showToast(TextString.text[1]);
                                        }
                                    });
                                } else if (ttype == TalkResponse.TEXTHANGUP) {
                                    main.runOnUiThread(new Runnable() {
                                        public void run() {
                                            main.showToast(TextString.text[2]);
                                        }
                                    });
                                } else if (ttype == TalkResponse.TEXTCUSTOM) {
                                    final String tx = j.optString("tx");
                                    if (tx.length() > 0) {
                                        main.runOnUiThread(new Runnable() {
                                            public void run() {
                                                main.showToast(tx);
                                            }
                                        });
                                    }
                                } else if (ttype == TalkResponse.TEXTLIMIT) {
                                    main.runOnUiThread(new Runnable() {
                                        public void run() {
                                            main.showToast(TextString.text[3]);
                                        }
                                    });
                                }
                            }
                        }
                    } else if (j.has("ttimer")) {
                        // Server-driven countdown: serverControlled is set so the timer follows
                        // the given value rather than its own limits.
                        main.talkTimer.serverControlled = true;
                        main.talkTimer.startCountdown(j.optInt("ttimer"));
                    } else if (j.has("ui")) {
                        // Menu updates apply only to the current menu session (uiUniq) and only
                        // while chatListDialog exists; any exception in a step silently drops that
                        // message.
                        if (j.optString("ui").equals(RunConfig.uiUniq)) {
                            if (main.chatListDialog != null) {
                                try {
                                    String act = j.optString("act");
                                    if (act.equals("button")) {
                                        MenuItem it = new MenuItem(main, j.optString("id"), j.optString("type"), j.optString("title"), j.optString("desc"), j.optString("uiact"), j.optString("uival"));
                                        it.title = j.optString("ititle");
                                        it.inputType = j.optString("itype");
                                        it.message = j.optString("itext");
                                        it.maxLength = j.optInt("imax", 20);
                                        main.chatListDialog.addItem(it);
                                    } else if (act.equals("bar")) {
                                        TextRow it;
                                        it = new TextRow(main, 2, j.optString("id"), j.optString("text"));
                                        main.chatListDialog.addItem(it);
                                    } else if (act.equals("cmd")) {
                                        // Server-issued command: the action and optional value are
                                        // sent straight back tagged with the same uiUniq, as if
                                        // the user had chosen it.
                                        JSONObject to = new JSONObject();
                                        to.put("ui", RunConfig.uiUniq);
                                        to.put("act", j.optString("uiact"));
                                        if (j.optString("uival").length() > 0) {
                                            to.put("val", j.optString("uival"));
                                        }
                                        main.socketClient.write(to.toString());
                                    } else if (act.equals("back")) {
                                        main.chatListDialog.setHeader(j.optString("uiact"), j.optString("uival"));
                                    } else if (act.equals("space")) {
                                        TextRow it;
                                        it = new TextRow(main, j.optString("id"));
                                        main.chatListDialog.addItem(it);
                                    } else if (act.equals("note")) {
                                        TextRow it;
                                        it = new TextRow(main, 1, j.optString("id"), j.optString("text"));
                                        main.chatListDialog.addItem(it);
                                    } else if (act.equals("close")) {
                                        main.chatListDialog.activity.runOnUiThread(new ChatListUpdater(main.chatListDialog, 2));
                                    } else if (act.equals("clear")) {
                                        main.chatListDialog.clearItems();
                                    } else if (act.equals("remove")) {
                                        main.chatListDialog.removeItem(j.optString("id"));
                                    } else if (act.equals("update")) {
                                        main.chatListDialog.updateItem(j.optString("id"), j.optString("title"), j.optString("desc"));
                                    } else if (act.equals("finish")) {
                                        // The dialog is checked again inside the runnable because
                                        // it can be cleared before the UI thread runs it.
                                        if (main.chatListDialog != null) {
                                            if (main.chatListDialog.isShowing()) {
                                                main.runOnUiThread(new Runnable() {
                                                    public void run() {
                                                        if (main.chatListDialog != null) {
                                                            ((ProgressDialog) main.chatListDialog.keyCallback).dismiss();
                                                        }
                                                    }
                                                });
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                }
                            }
                        }
                    } else if (j.has("clist")) {
                        // Channel list messages must carry the current clistUniq; the dialog is
                        // locked while changed so these updates do not interleave with other code
                        // that locks the same object.
                        if (j.optString("clist").equals(RunConfig.clistUniq)) {
                            if (main.channelListDialog != null) {
                                try {
                                    String type = j.optString("type");
                                    synchronized (main.channelListDialog) {
                                        if (type.equals("cd")) {
                                            main.channelListDialog.loadChannels(j.optString("cdt"));
                                        } else if (type.equals("load")) {
                                            main.channelListDialog.requestChannelList();
                                        } else if (type.equals("cls")) {
                                            main.channelListDialog.clearList();
                                        } else if (type.equals("next")) {
                                            main.channelListDialog.addNextPageRow(j.optInt("hal"));
                                        } else if (type.equals("clid")) {
                                            RunConfig.clistId = j.optInt("clistid");
                                        }
                                    }

                                } catch (Exception e) {
                                }
                            }
                        }
                    } else if (j.has("lockch")) {
                        main.lockChannelButtons();
                    } else if (j.has("unlockch")) {
                        main.unlockChannelButtons();
                    } else if (j.has("fc")) {
                        // Ends this app's own process immediately.
                        android.os.Process.killProcess(android.os.Process.myPid());
                        main.dataSave = null;
                    } else if (j.has("loc")) {
                        // Province and city are stored so the next login reply sends them back as
                        // "lp" and "lc".
                        main.dataSave.sInt("province", j.optInt("lp"), false);
                        main.dataSave.sInt("city", j.optInt("lc"), false);
                        main.dataSave.sString("location", j.optString("loc"), false);
                        main.dataSave.save();
                    } else if (j.has("toast")) {
                        main.showToast(j.optString("toast"));
                    } else if (j.has("notifyinfo")) {
                        main.showNotification(j.optInt("type"),j.optInt("number"),j.optString("title"),j.optString("text"));
                    } else if (j.has("relog")) {
                        main.clearLogin();
                    } else if (j.has("disconnect")) {
                        // Server-requested disconnect closes the same socket that close() would;
                        // the resulting close event ends the session through finish().
                        if (main.serverType.equals("DS")) {
                            try {
                                socketClient.socket.close();
                            } catch (Exception e) {
                            }
                        } else if (main.serverType.equals("TS")) {
                            try {
                                socketClient.socketT.close(1000, null);
                            } catch (Exception e) {
                            }
                        }
                    } else if (j.has("cfg")) {
                        // The value is stored and sent back under "cfg" in the next login reply.
                        main.dataSave.sString("cfg", j.optString("cfg"), true);
                    }
                }
            }
        }
    }
}

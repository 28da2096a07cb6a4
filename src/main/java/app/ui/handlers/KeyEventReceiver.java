/*
 * Turns push-to-talk broadcasts into starting, stopping or toggling talk, in one of two roles set
 * by mode. With mode 0 the wrapper is the main activity, and the named TALK_BUTTON actions are
 * posted as PttRunnable jobs on the UI thread, gated on a connected socket and an enabled talk
 * button. With any other mode the wrapper is the foreground service: key broadcasts are read for a
 * key code and a pressed state, or matched by keyword, and then call the service's pressTalk or
 * releaseTalk.
 */
package app.ui.handlers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Build;
import android.view.KeyEvent;

import net.quarerio.MainActivity;
import net.quarerio.MyForegroundService;
import net.quarerio.data.RunConfig;
import net.quarerio.socket.SocketState;

public final class KeyEventReceiver extends BroadcastReceiver {

    /**
     * Selects the role: 0 casts wrapper to the main activity and any other value casts it to the
     * foreground service, so the wrapper passed in must match the mode.
     */
    public final int mode;
    public final ContextWrapper wrapper;

    public KeyEventReceiver(ContextWrapper wrapper, int mode) {
        this.mode    = mode;
        this.wrapper = wrapper;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        switch (mode) {
            case 0: {
                String action = intent.getAction();
                MainActivity activity = (MainActivity) this.wrapper;
                // While the socket is not connected or the talk button is disabled, every action
                // here is dropped.
                if (activity.socketClient.state != SocketState.CONNECTED || !activity.talkButton.isEnabled()) {
                    return;
                }
                if ("TALK_BUTTON_DOWN".equals(action)) {
                    // In toggle mode each press flips talking; in hold mode a press starts talking
                    // unless it is already on, and the matching release stops it.
                    if (RunConfig.getPTTasToggle()) {
                        activity.runOnUiThread(new PttRunnable(this, 0));
                        return;
                    } else {
                        if (activity.talking) return;
                        activity.runOnUiThread(new PttRunnable(this, 1));
                        return;
                    }
                }

                if ("TALK_BUTTON_UP".equals(action)) {
                    // The release time is stored on every up event, in toggle mode too, before
                    // deciding whether to stop.
                    activity.lastKeyUpTime = System.currentTimeMillis();
                    if (!RunConfig.getPTTasToggle() && activity.talking) {
                        activity.runOnUiThread(new PttRunnable(this, 2));
                        return;
                    }
                    return;
                }

                // A forced off stops talking in either mode, but only while talking is on.
                if ("TALK_BUTTON_FORCE_OFF".equals(action)) {
                    if (activity.talking) {
                        activity.runOnUiThread(new PttRunnable(this, 3));
                        return;
                    }
                    return;
                }

                if ("TALK_BUTTON".equals(action)) {
                    activity.runOnUiThread(new PttRunnable(this, 4));
                }
                return;
            }
            default: {
                MyForegroundService service = (MyForegroundService) this.wrapper;

                String action = intent.getAction();
                boolean isPressed = false;
                boolean hasPressedState = false;

                // Any throwable from reading extras or dispatching is swallowed, so one malformed
                // broadcast ends here without reaching the caller.
                try {
                    if (action != null) {
                        if (action.equals("key.intent.action.onkeyevent")
                                || action.equals("android.intent.action.PTT_KEY_PRESSED")) {

                            // Senders use either "keycode" or "keyCode"; -1 from both means no
                            // code was given, which a KeyEvent extra may still supply.
                            int keyCode = intent.getIntExtra("keycode", -1);
                            if (keyCode == -1) {
                                keyCode = intent.getIntExtra("keyCode", -1);
                            }

                            // The pressed state may arrive as a Boolean, a "true"/"false" string,
                            // or an integer where only 1 means pressed; any other type leaves the
                            // state unknown.
                            if (intent.hasExtra("isDown")) {
                                Object obj = intent.getExtras().get("isDown");
                                if (obj instanceof Boolean) {
                                    isPressed = (Boolean) obj;
                                    hasPressedState = true;
                                } else if (obj instanceof String) {
                                    isPressed = Boolean.parseBoolean((String) obj);
                                    hasPressedState = true;
                                } else if (obj instanceof Integer) {
                                    isPressed = (Integer) obj == 1;
                                    hasPressedState = true;
                                } else {
                                    hasPressedState = false;
                                }
                            } else if (intent.hasExtra("action")) {
                                int actionInt = intent.getIntExtra("action", -1);
                                // Anything but ACTION_DOWN, including a missing value (-1), counts
                                // as released.
                                isPressed = actionInt == KeyEvent.ACTION_DOWN;
                                hasPressedState = true;
                            }

                            // A KeyEvent extra, when present, always decides the pressed state and
                            // supplies the code only if none was found; without one, the broadcast
                            // counts only if isDown or action gave a state.
                            KeyEvent keyEvent = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
                            boolean valid = true;
                            if (keyEvent != null) {
                                if (keyCode == -1) {
                                    keyCode = keyEvent.getKeyCode();
                                }
                                isPressed = keyEvent.getAction() == KeyEvent.ACTION_DOWN;
                            } else {
                                valid = hasPressedState;
                            }

                            if (valid) {
                                // A custom code of 0 counts as unset and matches nothing, while
                                // the two fixed codes always match; for example keyCode 142 with
                                // isDown "false" calls releaseTalk.
                                int customCode = service.dataSave.gInt("custom_ptt_keycode");
                                if (keyCode == 142 || keyCode == 166 ||
                                        (customCode != 0 && keyCode == customCode)) {
                                    if (isPressed) {
                                        MyForegroundService.pressTalk(service);
                                    } else {
                                        MyForegroundService.releaseTalk(service);
                                    }
                                }
                            }
                        } else {
                            // Other actions are matched by keyword, case-insensitive (".down", "_DOWN"
                            // and "pttdown" all end in "down"); an action that is neither down nor
                            // up does nothing.
                            String lower = action.toLowerCase();
                            if (lower.contains("ptt") || lower.contains("talk") ||
                                    lower.contains("button.l") || lower.contains("button.r")) {
                                // Press is tested before release, so "ptt.keydown" presses, while
                                // "ptt_up" contains "ptt", ends in "up" and releases.
                                if (lower.endsWith("down") || lower.contains("keydown") ||
                                        lower.contains("longpress")) {
                                    MyForegroundService.pressTalk(service);
                                    try {
                                        // On devices whose manufacturer or model contains the
                                        // checked strings, a press also brings the main activity
                                        // forward; failures there are ignored because the press
                                        // was already sent.
                                        boolean isHytera = Build.MANUFACTURER != null &&
                                                Build.MANUFACTURER.toLowerCase().contains("hytera");
                                        boolean isPNC    = Build.MODEL != null &&
                                                Build.MODEL.toUpperCase().contains("PNC");
                                        if (isHytera || isPNC) {
                                            Intent launch = new Intent(context, MainActivity.class);
                                            // NEW_TASK is required when starting an activity from
                                            // a receiver context; SINGLE_TOP and REORDER_TO_FRONT
                                            // bring an existing instance forward instead of
                                            // stacking a new one.
                                            launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP
                                                    | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                                            context.startActivity(launch);
                                        }
                                    } catch (Exception ex) {
                                        // ignored
                                    }
                                } else if (lower.endsWith("up") || lower.contains("keyup")) {
                                    MyForegroundService.releaseTalk(service);
                                }
                            }
                        }
                    }
                } catch (Throwable ex) {
                    // ignored
                }
            }
        }
    }
}

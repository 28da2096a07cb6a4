/*
 * Runs the main push-to-talk screen. It sizes the display from the screen width and wires touch,
 * click, long-press, focus and hardware-key input to one shared SocketClient, AudioPlayer and
 * AudioRecorder. Many UI changes are posted to the main thread as MainRunnable,
 * MainServiceRunnable, ValueDisplayRunnable or VisibilityRunnable objects, each picked by an
 * integer code. setServiceRunning drives the connection: starting it checks permissions, holds the
 * wake lock, starts the foreground services and calls connectToServer, and stopping it undoes
 * these and calls disconnectFromServer. A channel step in moveChannel changes currentChannel at
 * once and, on the first step of a burst, arms a 100 ms repeating task; switchChannel cancels that
 * task, stores the channel and sends the change request. Static RunConfig fields hold the flags
 * and ids read by onResume, onStop and the channel paths.
 */
package net.quarerio;

import peoples.PeoplesDialog;

import insets.InsetsListener;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.ComponentActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.emoji2.text.ThemeImageLoader;

import app.ui.ActionClickListener;
import app.ui.DialogItemClickListener;
import dialog.ChannelInfoClickListener;
import app.ui.ChannelInfoDialog;
import app.ui.ChannelTitleController;
import app.ui.ChatListDialog;
import app.ui.ChannelListDialog;
import dialog.DismissClickListener;
import app.ui.DoubleSpaceWatcher;
import app.ui.ImageDialog;
import app.ui.PopupDialog;
import app.ui.StatusOverlay;
import app.ui.TalkTimer;
import app.ui.WelcomeDialog;

import app.ui.handlers.BackPressCallback;
import app.ui.handlers.ChannelFactory;
import app.ui.handlers.DialogDismissListener;
import app.ui.handlers.FocusHighlightListener;
import app.ui.handlers.KeyEventReceiver;
import app.ui.handlers.MainClickListener;
import app.ui.handlers.MainLongClickListener;
import app.ui.handlers.MainRunnable;
import app.ui.handlers.MainServiceRunnable;
import main.MainTouchListener;
import app.ui.handlers.ToastRunnable;
import app.ui.handlers.ValueDisplayRunnable;
import app.ui.handlers.VisibilityRunnable;
import app.ui.handlers.WindowFlags;

import app.ui.listeners.CallStateListener;

import util.FileHelper;

import input.ClickListener;

import app.net.Tls12SocketFactory;

import net.quarerio.audio.AudioPlayer;
import net.quarerio.audio.AudioRecorder;
import net.quarerio.audio.BluetoothSCOManager;
import net.quarerio.data.ChannelAction;
import net.quarerio.data.ChannelRange;
import net.quarerio.data.DataSave;
import net.quarerio.data.HostConfig;
import net.quarerio.data.People;
import net.quarerio.data.RunConfig;
import net.quarerio.data.Server;
import net.quarerio.data.UserType;
import net.quarerio.service.BlePttService;
import net.quarerio.service.FloatingWidgetService;
import net.quarerio.service.NotifyService;
import net.quarerio.service.SocketServerLocal;
import net.quarerio.socket.SocketClient;
import net.quarerio.socket.SocketState;
import net.quarerio.z.HeadsetButton;
import net.quarerio.z.Setting;

import okhttp3.OkHttpClient;

import ui.SpeakingState;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

public class MainActivity extends ComponentActivity {
    public static final int INITIAL_VALUE = 0;
	public AudioPlayer audioPlayer;
	public AudioRecorder audioRecorder;
	public SocketClient socketClient;
	public OkHttpClient httpClient;
	public LayoutInflater inflater;
	/**
	 * Bound to the main looper, so anything posted through it runs on the UI thread, like the
	 * runOnUiThread calls used elsewhere in this class.
	 */
	public final Handler mainHandler = new Handler(Looper.getMainLooper());
	public final MainRunnable refreshRunnable = new MainRunnable(this, 3);
	public ImageView bgImage; 
	/**
	 * Partial wake lock created near the end of onCreate and null before that, so every acquire
	 * and release checks for null and isHeld first.
	 */
	public PowerManager.WakeLock wakeLock;
	public TextView nameText;
	public ImageView profileTypeLayer,profileTypeIcon,multiIcon;
	public ImageButton latencyButton;
	
	public ImageButton scanButton,channelUpButton,channelDownButton,talkButton,setButton;
	
	/**
	 * currentTheme is the theme code last applied. It starts as monokrom, so the first applyTheme
	 * does nothing when the stored code is also monokrom.
	 */
	public String hostQuery,
    currentTheme="monokrom";
	public Button toggleButton;
	public ScheduledExecutorService backgroundExecutor;
	public LinearLayout dispLayout;
	public ImageView dispBg;
	/**
	 * Only screenHeight gets an initial value here. onCreate sets both from the display metrics,
	 * with the width capped at 9:16 of the height.
	 */
	public int screenWidth,screenHeight=0;
	/**
	 * serviceRunning mirrors the persisted start flag and changes only in setServiceRunning.
	 * onStop, onResume and showStatus read it.
	 */
	public boolean isSettingOpen=false,isSwitching=false,isChannelChanging=false,serviceRunning=false;
	/**
	 * False from onStop until the next onResume. While it is false, showToast drops its messages.
	 */
	public boolean isForeground=true;
	public TextView usersText,talkWaitText;
	
	public ClipDrawable soundbarDrawable;
	public ImageView channelIcon1,channelIcon2,channelIcon3,messageIcon,voxIcon;
	
	public String lastToken=null,pendingMessage=null,placeholder="Z";
	public boolean pendingFlag=false,pendingRestore=false;
	public int defaultRequestCode=4321,lastChannel=0,retryCount=0;
	
    public Toast currentToast;
    
    public ChatListDialog chatListDialog=null,channelLookDialog=null;
    public ChannelInfoDialog channelInfoDialog=null;
    public PopupDialog infoDialog=null;
    public PeoplesDialog peoplesDialog;
	public WelcomeDialog welcomeDialog;
	public RelativeLayout talkLayout;
	
	// First 10 indexes for number digits
    public int[] numberDrawables = new int[10];
    public String pendingTheme="";
    public Dialog channelKeyDialog;
    public PopupDialog pendingPopup=null,photoDialog,popupDialog;
    public ImageDialog imageDialog;
    
    public final ArrayList<Server> serverList = new ArrayList<>();
    
    public DataSave dataSave;
    
    public TelephonyManager telephonyManager;
    public CallStateListener callStateListener;
    /**
     * Non-null only while a channel scroll burst is pending. moveChannel creates it, and
     * switchChannel shuts it down and sets it back to null, so null tells moveChannel that the
     * next step starts a new burst.
     */
    public ScheduledExecutorService changeExecutor = null;
    /**
     * Flipped only by toggleTalking in this class. setTalking, the key handlers, onStop, onResume
     * and the VOX check read it.
     */
    public boolean talking;  
    /**
     * Registered in onCreate for the four TALK_BUTTON actions and unregistered in exitApp and
     * onDestroy.
     */
    public final KeyEventReceiver keyEventReceiver = new KeyEventReceiver(this, 0);
    
    // Untuk menyimpan daftar rentang channel
    public final ArrayList<ChannelRange> channelRanges = new ArrayList<>();
    public int currentChannel = 0; // Channel saat ini
    public int channelCount = 0;   // Total channel
    /**
     * Holds a time half a second after the last moveChannel call, not the time of the call itself.
     */
    public long lastChangeTime = 0;
    /**
     * A ChannelAction code that switchChannel sends as ac unless it equals CHANNEL_NONE.
     * selectChannel resets it to CHANNEL_NONE.
     */
    public int pendingAction = 0;
    public int pendingIndex = 0;
    public ClickListener clickListener;
    public SocketServerLocal localServer;
    public ChannelTitleController channelTitleController;
    public StatusOverlay statusOverlay;
    public ChannelListDialog channelListDialog;
    public final TalkTimer talkTimer = new TalkTimer(this);
    public final SpeakingState speakingState = new SpeakingState();
    // The long press of scan, channel up and channel down, so the click that follows it is skipped.
    public boolean scanning, upLongPressed, downLongPressed;
    // VOX is not restarted at login while suspended; the channel header shows who is talking.
    public boolean voxSuspended, channelTitleEnabled = true;
    // Server-list poll (MainRunnable 2): ticks left until the next poll, the back-off after a
    // failed one, and whether one is in flight.
    public int pollCountdown, pollSkipCount;
    public boolean pollRequested;
    // Level shown on the sound bar, decaying through refreshRunnable.
    public int voiceLevel;
    public String bannerSource;
    // The voice server in use, taken from serverList by SocketConnect: transport "DS" or "TS".
    public String serverType = "", serverGroup = "2", host = "";
    public int port;
    
    /**
     * Accepts the headset hook, three contiguous ranges of media key codes and two more single
     * media codes. onKeyDown and onKeyUp use it to pass these keys to the system unless a
     * Bluetooth LE, wired headset or hybrid PTT mode is on.
     */
    public static boolean isPttKey(int keyCode) {
	    return keyCode == KeyEvent.KEYCODE_HEADSETHOOK
	        || (keyCode >= KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE && keyCode <= KeyEvent.KEYCODE_MEDIA_FAST_FORWARD)
	        || (keyCode >= KeyEvent.KEYCODE_MEDIA_PLAY && keyCode <= KeyEvent.KEYCODE_MEDIA_RECORD)
	        || keyCode == KeyEvent.KEYCODE_MEDIA_AUDIO_TRACK
	        || keyCode == KeyEvent.KEYCODE_MEDIA_TOP_MENU
	        || (keyCode >= KeyEvent.KEYCODE_MEDIA_SKIP_FORWARD && keyCode <= KeyEvent.KEYCODE_MEDIA_STEP_BACKWARD);
	}
    
    /**
     * Acts only on a change of state: starting posts code 12 only when not already talking, and
     * stopping posts code 13 only when talking. While the talk button is disabled, as it is during
     * a channel change, nothing happens either way.
     */
    public final void setTalking(boolean talk) {
        if (!talkButton.isEnabled()) return;
        if (talk) {
            if (!talking) {
                runOnUiThread(new MainServiceRunnable(this,12));
            }
        } else if (talking) {
            runOnUiThread(new MainServiceRunnable(this,13));
        }
    }
    
    /**
     * Reapplies the theme only when the stored tema_code differs from currentTheme. An empty
     * stored code is first written as monokrom, which takes the built-in path (code 9). Any other
     * code loads the image files whose paths are stored under tema_disp and tema_bg.
     */
    public final void applyTheme() {
        // Check if the current theme has changed
        boolean themeChanged=!dataSave.gString("tema_code").equals(currentTheme);
        if (themeChanged) {
	        if(dataSave.gString("tema_code").length()==0) {
	            dataSave.sString("tema_code","monokrom",true);
	        }
	        if(dataSave.gString("tema_code").equals("monokrom")) {
	            runOnUiThread(new MainServiceRunnable(this,9));
	        }else {
	            File disp = new File(dataSave.gString("tema_disp"));
	            File bg = new File(dataSave.gString("tema_bg"));
	            // Jalankan di UI thread
	            runOnUiThread(new ThemeImageLoader(this, bg, disp, ThemeImageLoader.LOAD_THEME));
	        }
        }
        // Update the current theme
        currentTheme=dataSave.gString("tema_code");
    }
    
    /**
     * Opens the channel info dialog for currentChannel, but only when connected and no channel
     * change is pending. Any dialog already showing is dismissed first, and the new one replaces
     * channelInfoDialog.
     */
    public void channelNumber(View view) {
        if (socketClient.isConnected() && ! socketClient.waitChangeChannel) {
	    	try { 
	    		if(channelInfoDialog!=null)
	        	if(channelInfoDialog.isShowing())
	            channelInfoDialog.dismiss();
	        } catch (Exception e) { }
	        ChannelInfoDialog dialog=new ChannelInfoDialog(this);
	        dialog.activity=this;
	        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	        dialog.setContentView(R.layout.channel_info);
	        TextView title=dialog.titleText=(TextView)dialog.findViewById(R.id.channel_info_title);
	        dialog.nameText=(TextView)dialog.findViewById(R.id.channel_info_name);
	        dialog.infoText=(TextView)dialog.findViewById(R.id.channel_info_info);
	        dialog.manageLayout=(LinearLayout)dialog.findViewById(R.id.channel_info_manage);
	        dialog.privateLayout=(LinearLayout)dialog.findViewById(R.id.channel_info_private);
	        dialog.buttonLayout=(LinearLayout)dialog.findViewById(R.id.channel_info_button);
	        dialog.containerLayout=(LinearLayout)dialog.findViewById(R.id.channel_info_container);
	        dialog.containerLayout.setVisibility(View.GONE);
	        dialog.photo=(ImageView)dialog.findViewById(R.id.channel_photo);
	        dialog.progressBar=(ProgressBar)dialog.findViewById(R.id.channel_info_progressbar);
	        // %03d pads to three digits, so channel 7 is titled Channel 007 and channel 125 is
	        // titled Channel 125.
	        title.setText("Channel ".concat(String.format("%03d", currentChannel)));
	        // Stored before the request goes out: the reader thread looks the reply's dialog up here.
	        channelInfoDialog=dialog;
	        if (socketClient.isConnected()) {
	            // Uses the first dash-separated group of a random UUID, which is eight hex
	            // characters. It is stored in RunConfig and sent as uniq together with the channel
	            // number as chinfo.
	            RunConfig.channelInfoUniq=UUID.randomUUID().toString().split("-")[0];
	            try {
	                JSONObject jo = new JSONObject();
	                jo.put("chinfo", currentChannel);
	                jo.put("uniq", RunConfig.channelInfoUniq);
	                socketClient.write(jo.toString());
	            } catch (Exception e) { }
	        }
	        // Codes 0 and 1 tell the shared click listener whether the manage row or the private
	        // row was tapped.
	        dialog.manageLayout.setOnClickListener(new ChannelInfoClickListener(dialog,0));
	        dialog.privateLayout.setOnClickListener(new ChannelInfoClickListener(dialog,1));
	        dialog.setOnDismissListener(new DialogDismissListener(1,dialog));
	        dialog.show();
        }
    }
    
    /**
     * Shows a name editor filled with the stored name. Only the OK listener (ActionClickListener
     * code 2) can act on the edit; this method never writes the name itself, and cancel just
     * dismisses.
     */
    public void editName(View view) {
        Dialog dialog=new PopupDialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_name);
        EditText nama=(EditText)dialog.findViewById(R.id.dialog_name_text);
        nama.setText(dataSave.gString("name"));
        try { nama.requestFocus(); } catch (Exception e) { }
 	   	nama.addTextChangedListener(new DoubleSpaceWatcher(nama,0));
 	   	Button dialogButton = (Button) dialog.findViewById(R.id.dialog_name_ok);
        dialogButton.setOnClickListener(new ActionClickListener(dialog,nama,this,2));
       	Button dialogButton2 = (Button) dialog.findViewById(R.id.dialog_name_cancel);
        // if button is clicked, close the custom dialog
        dialogButton2.setOnClickListener(new DismissClickListener(5,dialog));
        dialog.show();
    }
    
    /**
     * Enables or disables the HeadsetButton component through the package manager. DONT_KILL_APP
     * keeps the process running while the component state changes. onCreate enables it, and
     * exitApp and onDestroy disable it, each inside its own try.
     */
    public final void setHeadsetButtonEnabled(boolean enabled) {
        ComponentName componentName = new ComponentName(this, HeadsetButton.class);
        PackageManager packageManager = getPackageManager();
        int newSetting = enabled ? 
                            PackageManager.COMPONENT_ENABLED_STATE_ENABLED : 
                            PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
                            
        packageManager.setComponentEnabledSetting(
            componentName,
            newSetting,
            PackageManager.DONT_KILL_APP
        );
    }
    
	/**
	 * Moves currentChannel to the next or previous channel that lies in any entry of
	 * channelRanges, wrapping around at channelCount. Example: with ranges 0-5 and 10-12,
	 * channelCount 20, going forward from 5 skips 6 to 9 and lands on 10; going forward from 12
	 * finds nothing up to 19, wraps and lands on 0. The number on screen updates on every step,
	 * but the reset below runs only for the first step of a burst.
	 */
	public final void moveChannel(boolean forward) {
	    lastChangeTime=System.currentTimeMillis()+500;  // tambah 500ms dari sekarang
	    int start = currentChannel;
	    if (forward) {
	        // Mencari channel berikutnya
	        for (int i = start + 1; i < channelCount; i++) {
	            if (isChannelInRange(i)) {
	                currentChannel = i;
	                break;
	            }
	        }
	        // Jika tidak ditemukan, mulai dari awal
	        if (currentChannel == start) {
	            // currentChannel can still equal start only when the upward search found nothing,
	            // because that loop begins at start + 1.
	            for (int i = 0; i < start; i++) {
	                if (isChannelInRange(i)) {
	                    currentChannel = i;
	                    break;
	                }
	            }
	        }
	    } else {
	        // Mencari channel sebelumnya
	        for (int i = start - 1; i >= 0; i--) {
	            if (isChannelInRange(i)) {
	                currentChannel = i;
	                break;
	            }
	        }
	        // Jika tidak ditemukan, mulai dari akhir
	        if (currentChannel == start) {
	            // The backward wrap stops just above start, so start is never checked again. If
	            // start is the only channel in range, currentChannel stays unchanged.
	            for (int i = channelCount - 1; i > start; i--) {
	                if (isChannelInRange(i)) {
	                    currentChannel = i;
	                    break;
	                }
	            }
	        }
	    }
	    // Update UI dengan channel baru
		runOnUiThread(new ValueDisplayRunnable(this,currentChannel,2));     
		// A full UUID here. switchChannel replaces it with a short eight-character one when it
		// sends the request while connected.
		RunConfig.setChangeChannelUniq(UUID.randomUUID().toString());
	    // Only the first step of a burst stops audio, leaves private chat, disables talking and
	    // starts the timer. Later steps in the same burst only move the displayed number.
	    if(changeExecutor==null) {
	        // Bersihkan private chat
	        if(RunConfig.privateChatKey.length() > 0) {
	            RunConfig.privateChatKey = "";
	            RunConfig.resumePrivateChatKey = "";
	            profileTypeLayer.setBackgroundColor(Color.TRANSPARENT);            
	        }
	        audioPlayer.stop();
	        audioRecorder.stopRecord();
	        if (wakeLock != null && wakeLock.isHeld()) {
	            wakeLock.release();
	        }
	        profileTypeIcon.setBackgroundResource(R.drawable.user_voice);
	        talkButton.setBackgroundResource(R.drawable.talk_disable);                 
	        FloatingWidgetService.updateColor("disable");
	        FloatingWidgetService.updateColor("disable");
	        FloatingWidgetService.updateColor("disable");
	        talkButton.setEnabled(false);
	        RunConfig.setMyType(UserType.VOICE);
	        // While this flag is set, channelNumber and selfCommand both refuse to act.
	        socketClient.waitChangeChannel = true;
	        updateSoundbar(0);
	        socketClient.peoples.clear();
			showMessage(null);
			clickListener.reset();
	        // Tunggu 100 ms apakah akan terus menggulir atau tidak
	        changeExecutor = Executors.newSingleThreadScheduledExecutor();
	        // Runs code 0 every 100 ms, starting after 100 ms, on its own thread until the
	        // executor is shut down, as switchChannel does.
	        changeExecutor.scheduleAtFixedRate(new MainRunnable(this,0), 100, 100, TimeUnit.MILLISECONDS);  
	    }
	}    
	
	/**
	 * Both ends are inclusive, so the range 10-12 accepts 10, 11 and 12. With no ranges, every
	 * channel is rejected and moveChannel leaves the channel where it is.
	 */
	public final boolean isChannelInRange(int channel) {
	       for (ChannelRange range : channelRanges) {
	           if (channel >= range.start && channel <= range.end) {
	               return true;
	           }
	       }
	       return false;
	   }
  
  
	/**
	 * Jumps straight to a channel and always clears pendingAction. The parameter hides the field,
	 * hence this.currentChannel. Code 1 is posted only when the channel actually changes.
	 */
	public final void selectChannel(int currentChannel) {
	    pendingAction=ChannelAction.CHANNEL_NONE;
	    if(this.currentChannel!=currentChannel) {
	        this.currentChannel=currentChannel;
			runOnUiThread(new MainRunnable(this,1));
	    }
	}
	
	/**
	 * Timestamps in milliseconds for the debounce in toggleTalking. lastKeyUpTime is written by
	 * onKeyUp each time it handles a PTT key release.
	 */
	public long lastToggleTime = 0,lastKeyUpTime=0;
	
	/**
	 * Flips talking and starts or stops the recorder, taking or releasing the wake lock to match.
	 * Calls within 500 ms of the last toggle, or within 300 ms of a PTT key release, are ignored:
	 * after a toggle at t=1000, a call at t=1400 returns early, and one at t=1600 goes through
	 * unless a key was released after t=1300.
	 */
	public final void toggleTalking() {
	    long now = System.currentTimeMillis();
	    if(now - lastToggleTime < 500 || now - lastKeyUpTime < 300) return;
	    // Recorded only when a toggle goes through, so ignored calls do not extend the 500 ms
	    // window.
	    lastToggleTime = now;
			if (talking) {
		        talking=false;
		        audioRecorder.stopRecord(); 
		        if(wakeLock!=null && wakeLock.isHeld()){
		            wakeLock.release();
		        }
			} else {
			    talking=true;
			    if(wakeLock!=null && !wakeLock.isHeld()){
		            wakeLock.acquire();
		        }			    			          
	            audioRecorder.record();
			}
	}
	
	/**
	 * Scales the raw level by three and caps it at 10000, the top of a ClipDrawable level, before
	 * posting code 0. An input of 2000 becomes 6000; any input from 3334 up becomes 10000.
	 */
	public final void updateSoundbar(int value) {
	    value = (int) (value * 3.0f);
	 	if(value > 10000)
	 		value = 10000;	    
		runOnUiThread(new ValueDisplayRunnable(this,value,0));     
	}
	
	/**
	 * Commits the channel now in currentChannel. It cancels the burst timer, saves the channel,
	 * resets audio, talking, private chat and the participant list as moveChannel's first step
	 * does, and sends the change request if connected. A call with fromScan adds scan: true, and a
	 * pending ChannelAction is sent as ac.
	 */
	public final void switchChannel(boolean fromScan) {
		// Cancelling here stops the 100 ms task that moveChannel started. Clearing the field lets
		// the next moveChannel start a fresh burst.
		if(changeExecutor!=null) {
	        changeExecutor.shutdownNow();
	        changeExecutor=null;
		}
	    // Bersihkan semua status
	    dataSave.sInt("channel", currentChannel, true);
	    audioPlayer.stop();
	    audioRecorder.stopRecord();
	    // Hapus wakelock
	    if(wakeLock!=null && wakeLock.isHeld()) {
	        wakeLock.release();
	    }
	    // Ubah icon jadi suara
	    profileTypeIcon.setBackgroundResource(R.drawable.user_voice);
	    talkButton.setBackgroundResource(R.drawable.talk_disable);                    
	    FloatingWidgetService.updateColor("disable");
	    FloatingWidgetService.updateColor("disable");
	    FloatingWidgetService.updateColor("disable");
	    talkButton.setEnabled(false);
		RunConfig.setMyType(UserType.VOICE);
		socketClient.waitChangeChannel = true;
		updateSoundbar(0);
		// Code 0 with false is the same visibility post that onCreate makes once its setup is
		// done.
		runOnUiThread(new VisibilityRunnable(this,false,0));
		clickListener.reset();
	    // Matikan private chat
	    if(RunConfig.privateChatKey.length() > 0) {
	        RunConfig.privateChatKey = "";
	        RunConfig.resumePrivateChatKey = "";
	        profileTypeLayer.setBackgroundColor(Color.TRANSPARENT);
	    }
		showMessage(null);
	    // Bersihkan daftar peserta
	    // before the request goes out: cleared after it, a fast reply's rows would be wiped.
	    socketClient.peoples.clear();
	    // Kirim permintaan ganti channel
	    if(socketClient.state == SocketState.CONNECTED) {
	        // Buat UUID baru untuk reference
	        RunConfig.setChangeChannelUniq(UUID.randomUUID().toString().split("-")[0]);
	        JSONObject jo = new JSONObject();
	        try {
	            jo.put("channel", currentChannel);
	            jo.put("uniq", RunConfig.getChangeChannelUniq());
	            // The ac key is left out entirely for CHANNEL_NONE rather than being sent as that
	            // value.
	            if(pendingAction != ChannelAction.CHANNEL_NONE) {
	                jo.put("ac", pendingAction);
	            }
	            if(fromScan)
	            	jo.put("scan", true);
	            socketClient.write(jo.toString());
	        } catch (JSONException e) {
	        }
	    }
	}
	
	/**
	 * Reports socketClient.latency in milliseconds as a toast, or a not-connected toast for any
	 * state other than CONNECTED.
	 */
	public void showLatency(View view) {
		if (socketClient.state!=SocketState.CONNECTED) {
			showToast("Tidak Tersambung");
	        return;
	    }else{
	        showToast("Latency: "+socketClient.latency+"ms");
		}
	}
	
	/**
	 * Finds this user's own entry in the participant list by the id in RunConfig and calls its
	 * click method. Nothing happens while disconnected, during a channel change, or when no entry
	 * matches, and any exception is swallowed.
	 */
	public void selfCommand(View view) {
	    try {
		if(socketClient.isConnected() && !socketClient.waitChangeChannel){
		    final int myId = RunConfig.getId();
		    People people =null;
		    // Stops at the first match. If several entries share the id, only the first is
		    // clicked.
		    for(People p : socketClient.peoples.list) {
		        if(p.id==myId) {
		            people=p;
		            break;
		        }
		    }
		    if(people!=null)
		        people.click();
		}
		} catch(Exception e) { }
	}
    
	/**
	 * Uses up the new-message flag. With a view, it also shows the invitation popup naming the
	 * sender; with null, it only clears the flag. The message icon is hidden in every case, so the
	 * showMessage(null) calls in the channel paths drop an unread invite together with its icon.
	 */
	public void showMessage(View view) {
	    if(RunConfig.newMessage) {
	    	RunConfig.newMessage=false;
	    	if(view!=null) {
			    final PopupDialog dialog = new PopupDialog(this);
		        RunConfig.newMessage=false;
		        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); 
		        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); 
		        dialog.setContentView(R.layout.dialog_invitation);
		        // Back and outside taps cannot close this popup; only the accept and decline
		        // buttons do.
		        dialog.setCancelable(false);
		        TextView info=((TextView)dialog.findViewById(R.id.dialog_invite_title));
		        // Adds the sender id in brackets after the title text already set in the layout.
		        info.setText(info.getText().toString()+" ("+RunConfig.messageFromId+")");
		        ((TextView)dialog.findViewById(R.id.dialog_invite_name)).setText(RunConfig.messageFromName);
		        Button dialogButton = (Button) dialog.findViewById(R.id.dialog_invite_ok);
		        dialogButton.setOnClickListener(new DialogItemClickListener(dialog,3,this));
		        dialogButton = (Button) dialog.findViewById(R.id.dialog_invite_decline);
		        // if button is clicked, close the custom dialog
		        dialogButton.setOnClickListener(new DismissClickListener(3,dialog));
		        dialog.show();   
	    	}
	    }
	    messageIcon.setVisibility(View.GONE);
	}
	
	/**
	 * Shows the peoples panel that is part of this layout instead of opening a window, and only
	 * while connected. Any toast on screen is cancelled first. When talking is not to be shown on
	 * the list, the view with id linearLayout2 is hidden before the panel appears.
	 */
	public void showPeoples(View view){
	    if(socketClient.isConnected()) {
	        if(currentToast!=null) {
	            currentToast.cancel();
	        }
	        PeoplesDialog dialog = peoplesDialog;
	        if(!RunConfig.showTalkingOnList) {
	            View talkingRow = ((MainActivity) dialog.activity).findViewById(R.id.linearLayout2);
	            if(talkingRow!=null) {
	                talkingRow.setVisibility(View.GONE);
	            }
	        }
	        ((RelativeLayout) dialog.container).setVisibility(View.VISIBLE);
	    }   
	}
	
	/**
	 * Opens settings with request code 2, which onActivityResult handles. The flag set here keeps
	 * onStop from exiting the app while settings is in front.
	 */
	public void showSetting(View view) {
	    Intent intent=new Intent(this, Setting.class);
	    startActivityForResult(intent,2);
	    RunConfig.isSettingActivityOpened=true;	
	}
    
    /**
     * Sizes the talk button from the talk size setting and raises it from the bottom by a share of
     * the free height; size 0 hides it. The scale is 0.3 plus 0.1 for each step above 1.
     */
    public final void layoutTalkButton() {
        // Pastikan komponen UI sudah tersedia
        if (talkButton == null || talkLayout == null || talkWaitText == null) return;

        // Ambil ukuran talk
        int talkSize = RunConfig.getTalkSize();
        if (talkSize == 0) {
            talkLayout.setVisibility(View.GONE);
            return;
        }
        talkLayout.setVisibility(View.VISIBLE);
        // Sesuaikan ukuran
        float scale = 0.3f + (0.1f * (talkSize - 1));
        // Ukuran tombol talk
        int talkWidth = (int)(screenWidth * scale);
        int talkHeight = (int)(talkWidth * 0.3782696f);

        // Atur ukuran tombol
       if (talkButton.getLayoutParams() != null) {
            talkButton.getLayoutParams().width = talkWidth;
            talkButton.getLayoutParams().height = talkHeight;
            talkButton.requestLayout();
        }

        // Tinggi layar display dan topbar sebagai referensi
        int smallTalkHeight = (int) (screenWidth * 1.039548f);
        int smallTalkBottom = smallTalkHeight / 6;

        // Hitung "ruang bebas" berdasarkan referensi
        int freeSpace = screenHeight - smallTalkHeight - smallTalkBottom - talkHeight - (talkHeight / 3 * 2);
        freeSpace = freeSpace < 0 ? 0 : freeSpace;

        // Ambil bottom margin
        int margin = RunConfig.getTalkMargin();
        // The margin setting is read as a share of 14: margin 7 gives (7 / 14) * 271 = 135 px, and
        // margin 14 uses all 271.
        int paddingBottom = (int)((margin / 14f) * freeSpace);

		// Atur padding:
        talkLayout.setPadding(0, 0, 0, paddingBottom + (talkHeight / 3));
        // The wait text is sized in pixels to a third of the button height, 68 px in the example.
        talkWaitText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (talkHeight / 3));
    }
    
    public final void lockChannelButtons() {
        runOnUiThread(new MainRunnable(this,5));
	}
    
    /**
     * Clears the stored data for either kind of account login, the picture path and its
     * visibility. It then posts code 0, the same post showLogin makes.
     */
    public final void clearLogin() {
        if (dataSave.gString("fdata").length() > 0) {
            dataSave.sString("fdata", "", true);
            dataSave.sString("fname", "nihil", true);
        }
        if (dataSave.gString("edata").length() > 0) {
            dataSave.sString("edata", "", true);
            dataSave.sString("mail", "", true);
        }
        // The picture settings are cleared even when neither login kind had stored data.
        dataSave.sString("pic", "", true);
        dataSave.sBoolean("show_my_picture", false, true);
		runOnUiThread(new MainServiceRunnable(this,0));
    }
    
    /** Opens the login (welcome) dialog; the dialog itself keeps a single instance. */
    public final void showLogin() {
        runOnUiThread(new MainServiceRunnable(this,0));
    }
    
    /**
     * Applies a change of login: without an account nothing can connect, so the service stops;
     * after a login the stored name shows.
     */
    public final void updateAccountState(final boolean loggedIn) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (loggedIn)
                    nameText.setText(dataSave.gString("name"));
                else
                    setServiceRunning(false);
            }
        });
    }
    
    /** The welcome dialog is closed: with an account, the service starts as the power button would. */
    public final void onSetupDone() {
        // Data stored under either key, edata or fdata, counts as an account. With neither, the
        // service stays as it is.
        if (dataSave.gString("edata").length() > 0 || dataSave.gString("fdata").length() > 0)
            setServiceRunning(true);
    }
    
    /**
     * With the service off, leaving the screen exits the whole process unless the welcome flow,
     * settings or the info screen is open. With the service on and connected, recording stops
     * unless the user is talking or background button use is enabled.
     */
    @Override
    public final void onStop() {
        super.onStop();
        if (!serviceRunning) {
            boolean leftApp=!RunConfig.isWelcome&&!RunConfig.isSettingActivityOpened; 
            if (leftApp && !RunConfig.isInfoOpened)
	            exitApp();
        }else {
            if (socketClient.state == SocketState.CONNECTED && !RunConfig.buttonBackground) {
                if (!talking)
                    audioRecorder.stopRecord();
            }
        }
        // Set last, so showToast still works for anything shown during the teardown above.
        isForeground=false;
	}
    
    /**
     * Deletes any stored theme image files, writes the four monokrom theme keys with false and
     * saves them with one dataSave.save() call. applyTheme then switches to the built-in theme
     * unless monokrom was already current.
     */
    public final void resetTheme() {
		//hapus data kalau ada
 		if (dataSave.gString("tema_disp").length() > 0) {
			FileHelper.delete(dataSave.gString("tema_disp"));
		}
		if (dataSave.gString("tema_bg").length() > 0) {
			FileHelper.delete(dataSave.gString("tema_bg"));
		}
 		dataSave.sString("tema_name","Monokrom",false);
		dataSave.sString("tema_code","monokrom",false);
		dataSave.sString("tema_disp","",false);
 		dataSave.sString("tema_bg","",false);
		dataSave.save();
		applyTheme();
	}
    
    /**
     * Posts the text through ToastRunnable code 0, which does not go through showToast's
     * foreground check. It also writes a status to the local server: the text itself while running
     * but not connected, one fixed string once connected, and another fixed string when the
     * service is off.
     */
    public final void showStatus(final String info) {
		runOnUiThread(new ToastRunnable(this,info,0));
	    if(serviceRunning) {
            if(socketClient.state != SocketState.CONNECTED)
                localServer.write(info);
            else
                localServer.write("Tersambung");
		}else
            localServer.write("Terhenti");
    }
    
    /**
     * The title and text are stored in RunConfig before code 8 is posted, so the runnable reads
     * the new values.
     */
    public final void setNotice(String title,String text) {
        RunConfig.dialogNoticeTitle=title;
        RunConfig.dialogNoticeText=text;
		runOnUiThread(new MainRunnable(this,8));
    }
    
    public final void showSignal(int bars) {
    	runOnUiThread(new ValueDisplayRunnable(this,bars,1));   
    }
    
     /**
      * Removes the call listener, stops the background poller, unregisters the key receiver,
      * disables the headset component and tells the local server to exit. It then starts code 11
      * on a new thread, stops Bluetooth SCO, releases the wake lock and kills the process. Each
      * step that can throw has its own try, so one failure does not skip the rest.
      */
     public final void exitApp() {
        telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        if(telephonyManager != null && callStateListener != null) {
            telephonyManager.listen(callStateListener, PhoneStateListener.LISTEN_NONE);
            callStateListener = null;
        }
		try {
		    backgroundExecutor.shutdownNow();
		}catch(Exception e) { }
		try {
			unregisterReceiver(keyEventReceiver);
		}catch(Exception e) { }
		try {
		    setHeadsetButtonEnabled(false);
		} catch(Exception e) { }
		try {
			this.localServer.write("exit");
		}catch(Exception e) { }
        
        new Thread(new MainServiceRunnable(this,11)).
        	start();
        BluetoothSCOManager.getInstance(this).stopSCO();
    	// Hapus wakelock
    	if(wakeLock!=null && wakeLock.isHeld()) {
        	wakeLock.release();
		}
        // Ends the process directly without finishing the activity, so no later lifecycle callback
        // of this activity runs.
        android.os.Process.killProcess(android.os.Process.myPid());
    }
    
    /**
     * Handles the return from settings, request code 2: it stops any looped multi audio and, when
     * settings returns result 2 with setInfo, sends the stored info text to the server while
     * connected.
     */
    @Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 2) {
            if (audioPlayer != null) {
            	 // Matikan semua suara di looper
            	 try {
	                audioPlayer.stopAllMultiAudio();
	            } catch (Exception e) { }
	        }
	        if(resultCode == 2 && data.getBooleanExtra("setInfo", false)) {
	            if(socketClient.state == SocketState.CONNECTED) {
	                JSONObject jo = new JSONObject();
	                try {
	                    jo.put("info", dataSave.gString("info"));
	                    socketClient.write(jo.toString());
	                } catch (JSONException ignored) { }
	            }
	        }
        }
    }
    
	/**
	 * Builds the whole screen, and the order matters. Sizes are computed from the screen before
	 * the views are laid out, the local server starts before any status is written, socketClient
	 * exists before applyTheme and setServiceRunning use it, and the wake lock is created last.
	 */
	@Override
	public final void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	   
	    // Up to API 25, HTTPS connections get a socket factory that wraps a TLSv1.2 context built
	    // on the default trust managers. If these cannot be loaded, passing null makes
	    // SSLContext.init fall back to the platform defaults.
	    if(android.os.Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
	        // Aktifkan TLSv1.2 untuk Android lama
	        TrustManager[] trustManagers;
		    try {
                TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                factory.init((KeyStore) null);
                trustManagers = factory.getTrustManagers();
            } catch (Exception e) {
                e.printStackTrace();
                trustManagers = null;
            }
		    try {
                SSLContext sslContext = SSLContext.getInstance("TLSv1.2");
                sslContext.init(null, trustManagers, null);
                Tls12SocketFactory sslSocketFactory = new Tls12SocketFactory(sslContext.getSocketFactory());
                HttpsURLConnection.setDefaultSSLSocketFactory(sslSocketFactory);
            } catch (Exception e) {
                e.printStackTrace();
            }
		}
		dataSave=new DataSave(this);
		if(RunConfig.bluetoothLePtt) {
			BluetoothSCOManager.getInstance(this).startSCO();
		}
	    int screenOrient = dataSave.gInt("screen_orientation");
	    // Orientation is applied on API 23 and above. On older versions it is applied only when a
	    // non-default choice is stored: 1 for landscape, 2 for sensor, anything else for portrait.
	    if(Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1 || screenOrient!=0) {
			// Atur orientasi sesuai pilihan
			if(screenOrient == 1) {
			    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}else if(screenOrient == 2) {
			    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
			}else{
			    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
	    }
	    // Must come before setContentView; Android throws if a window feature is requested after
	    // the content is set.
	    getWindow().requestFeature(Window.FEATURE_NO_TITLE);
	    // Tampil di atas layar kunci
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {   
            // Android 8.1+
            WindowFlags.showOverLockScreen(this);
            WindowFlags.turnScreenOn(this);
        } else {
        	getWindow().addFlags(
        		// Untuk Android 8.0 ke bawah
			    WindowFlags.TURN_SCREEN_ON_SHOW_WHEN_LOCKED_KEEP_SCREEN_ON
        	);
        }
	    setContentView(R.layout.utama);
	    ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.utama_layout), new InsetsListener(12));
		inflater = getLayoutInflater();
		
		hostQuery=HostConfig.query;
		String signature="";
		try {
	        signature=getPackageManager().getPackageInfo(getPackageName().toString(), PackageManager.GET_SIGNATURES).signatures[0].toCharsString(); 	
	    }catch(Exception s2) { }
	    // RunConfig.protectString gets the first 15 characters of the character form of the first
	    // signing certificate.
	    RunConfig.protectString=signature.substring(0, 15);
	    // Runs code 2 on its own thread every 2 seconds, starting 4 seconds after launch, until
	    // exitApp or onDestroy shuts it down.
	    backgroundExecutor=Executors.newSingleThreadScheduledExecutor();
	    backgroundExecutor.scheduleAtFixedRate(new MainRunnable(this,2),4,2,TimeUnit.SECONDS);
	    
	    audioPlayer=new AudioPlayer(this);
	    audioRecorder=new AudioRecorder(this);

	    if(android.os.Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
		    PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		    if (pm != null) {
		        boolean isIgnored = pm.isIgnoringBatteryOptimizations(getPackageName());
		        if (!isIgnored) {
		            try {
		                Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
		                intent.setData(Uri.parse("package:" + getPackageName()));
		                startActivity(intent);
		           	} catch(Exception e) {
		           		e.printStackTrace();
		           	}
		        }
		    }
		}
	    // Each boost step adds 0.2 to a base gain of 1, so a stored progress of 5 gives 2.0 and
	    // the default of 0 gives 1.0.
	    RunConfig.micGain=1.0f + (dataSave.gInt("mic_boost_progress", 0) * 0.2f);
   	 	RunConfig.speakerGain=1.0f + (dataSave.gInt("speaker_boost_progress", 0) * 0.2f);
	    DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;
        int orientation = getResources().getConfiguration().orientation;
        // Width is the short side in portrait and the long side in landscape, whichever order the
        // metrics report.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            screenWidth = Math.max(width, height);
            screenHeight = Math.min(width, height);
        } else {
            screenWidth = Math.min(width, height);
            screenHeight = Math.max(width, height);
        }
		
        // Caps the width at 9:16 of the height. A 1200 by 1920 portrait screen has a ratio of
        // 0.625, so its width becomes 1080; a 1080 by 2400 screen keeps 1080. In landscape, a 1920
        // by 1080 screen narrows to (int)(1080 * 0.5625) = 607.
        if ((float) screenWidth / screenHeight >= 0.5625f)
            screenWidth=(int)(screenHeight*0.5625f);
	          
		// Most sizes below are percentages of this capped width.
		float onePercent=screenWidth/100f;
		dispLayout= findViewById(R.id.utama_disp);
        dispBg=findViewById(R.id.disp_bg);
		// The display area is about 1.04 times as tall as it is wide: 1122 px for a 1080 width.
		int dispHeight=(int)(1.039548f * screenWidth);
        dispLayout.getLayoutParams().width=screenWidth;
        dispLayout.getLayoutParams().height=dispHeight;
        dispBg.getLayoutParams().width=screenWidth;
        dispBg.getLayoutParams().height=dispHeight;
        //set screen
        
        RelativeLayout screen = findViewById(R.id.utama_disp_screen);
        // The screen part takes 53 percent of the display height, with side padding of 12 percent
        // of the width.
        screen.getLayoutParams().height=(int)((dispHeight/100f) * 53);
        screen.getLayoutParams().width=screenWidth;
        screen.setPadding((int)(onePercent*12),(int)(onePercent*15),(int)(onePercent*12),(int)(onePercent*5));
        //set avatar
        profileTypeIcon = findViewById(R.id.utama_profile_type);
        //set your type
        profileTypeIcon.getLayoutParams().height=(int)(onePercent * 10);
        profileTypeIcon.getLayoutParams().width= profileTypeIcon.getLayoutParams().height;
		profileTypeLayer= findViewById(R.id.utama_profile_type_layer);
        profileTypeLayer.getLayoutParams().height=profileTypeIcon.getLayoutParams().height;
        profileTypeLayer.getLayoutParams().width = profileTypeIcon.getLayoutParams().width;
        profileTypeLayer.setBackgroundColor(Color.TRANSPARENT); 
        //set name
        nameText = findViewById(R.id.utama_name);
        // The name text is 60 percent of the profile icon height, which is itself 10 percent of
        // the width.
        nameText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) ((profileTypeIcon.getLayoutParams().height/10f)*6)); 
        nameText.setPadding(screenWidth/50,0,0,0);
        nameText.setText(dataSave.gString("name"));
        //get Latency Button
        latencyButton= findViewById(R.id.utama_latency);
        latencyButton.getLayoutParams().height=profileTypeIcon.getLayoutParams().height;
        // The latency and multi icons keep the icon height and are 1.1875 times as wide.
        latencyButton.getLayoutParams().width = (int) (latencyButton.getLayoutParams().height * 1.1875f);
        //get multi icon
        multiIcon = findViewById(R.id.utama_multi);
        multiIcon.getLayoutParams().height=profileTypeIcon.getLayoutParams().height;
        multiIcon.getLayoutParams().width = (int)(multiIcon.getLayoutParams().height * 1.1875f);
        // get message icon
        messageIcon = findViewById(R.id.utama_message_icon);
        messageIcon.getLayoutParams().width=latencyButton.getLayoutParams().width;
        messageIcon.getLayoutParams().height=latencyButton.getLayoutParams().width;
        messageIcon.setVisibility(View.GONE);
        voxIcon = findViewById(R.id.utama_vox_icon);
        voxIcon.getLayoutParams().width=latencyButton.getLayoutParams().width;
        voxIcon.getLayoutParams().height=latencyButton.getLayoutParams().height;
        
        //get channel icon
        ImageView channel = findViewById(R.id.utama_ch);
        channelIcon1= findViewById(R.id.utama_ch1);
        channelIcon2= findViewById(R.id.utama_ch2);
        channelIcon3= findViewById(R.id.utama_ch3);
        ImageView peopleIcon= findViewById(R.id.utama_peoples_icon);
        usersText= findViewById(R.id.utama_users);
        
        channel.getLayoutParams().height=(int)(onePercent* 7);
        channel.getLayoutParams().width=(int)(channel.getLayoutParams().height* 1.63f);
        channelIcon1.getLayoutParams().height=(int)(onePercent* 19);
        channelIcon1.getLayoutParams().width = (int)(channelIcon1.getLayoutParams().height * 0.6f);
        channelIcon2.getLayoutParams().height = channelIcon1.getLayoutParams().height;
        channelIcon2.getLayoutParams().width = channelIcon1.getLayoutParams().width;
        channelIcon3.getLayoutParams().height = channelIcon1.getLayoutParams().height;
        channelIcon3.getLayoutParams().width = channelIcon1.getLayoutParams().width;
        // get all peoples users
        peopleIcon.getLayoutParams().height = profileTypeIcon.getLayoutParams().height;
        peopleIcon.getLayoutParams().width = peopleIcon.getLayoutParams().height;
        usersText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (peopleIcon.getLayoutParams().height/10f)*8);
        usersText.setPadding((int)(onePercent*1), 0, (int)(onePercent*1), 0);
        //get soundbar and limit
        LinearLayout soundbar= findViewById(R.id.utama_soundbar_back);
        // The sound bar is 90 percent of the width, and its image is 96 percent of that.
        float soundbarWidth = onePercent*90;
        soundbar.getLayoutParams().width=(int)soundbarWidth;
        soundbar.getLayoutParams().height=(int)(soundbarWidth * 0.07669173f);
        soundbar.setPadding(0, (int)(soundbar.getLayoutParams().height /10f), 0, 0);
        ImageView soundbarImage =  findViewById(R.id.soundbarcustom);
        soundbarImage.getLayoutParams().width=(int)((soundbar.getLayoutParams().width/100f)*96);
        soundbarImage.getLayoutParams().height=(int)(((soundbar.getLayoutParams().width/100f)*96)* 0.034755133f); 
        // The cast needs the image's background in the layout to be a ClipDrawable, or onCreate
        // throws here.
        soundbarDrawable = (ClipDrawable)soundbarImage.getBackground();
        // get talk button and layout
        talkButton=(ImageButton)findViewById(R.id.utama_talk);
        talkLayout=findViewById(R.id.utama_talk_layout);
        talkWaitText=(TextView)findViewById(R.id.utama_talk_text_wait);
		talkWaitText.setVisibility(View.GONE);
        // Set Information bar
        LinearLayout topbar = findViewById(R.id.utama_topbar);
        // The top bar is a sixth of the display height. layoutTalkButton and the info bar below
        // both reuse this ratio.
        int topbarHeight=dispHeight/6;
        topbar.getLayoutParams().height=topbarHeight;
        int sidePadding=screenWidth/60;
        topbar.setPadding(sidePadding,0,sidePadding,0);
        
        toggleButton=(Button)findViewById(R.id.toggleButtonStart);
        // The start toggle is three quarters of the top bar height and 1.932 times as wide as it
        // is tall.
        toggleButton.getLayoutParams().height=topbar.getLayoutParams().height-topbar.getLayoutParams().height/4;
        toggleButton.getLayoutParams().width =(int)(toggleButton.getLayoutParams().height*1.9322034f); 
		
		RelativeLayout buttonLayout = findViewById(R.id.utama_button_layout);
        buttonLayout.getLayoutParams().height=(int)((dispHeight/100f)*36);
        scanButton = findViewById(R.id.utama_button_scan);
        setButton= findViewById(R.id.utama_button_set);
        channelUpButton= findViewById(R.id.utama_button_ch_up);
        channelDownButton= findViewById(R.id.utama_button_ch_down);
        // Scan and set are 1.28 / 4.5, about 28 percent, of the width. The channel buttons are
        // 1.28 / 6.4, exactly 20 percent; each height uses its own ratio.
        scanButton.getLayoutParams().width=(int)((screenWidth/4.5f)*1.28f);
        scanButton.getLayoutParams().height=(int)(scanButton.getLayoutParams().width*1.006993f);
        setButton.getLayoutParams().width=(int)((screenWidth/4.5f)*1.28f);
        setButton.getLayoutParams().height=(int)(setButton.getLayoutParams().width*1.028777f);
        channelUpButton.getLayoutParams().width=(int)((screenWidth/6.4f)*1.28f);
        channelUpButton.getLayoutParams().height=(int)(channelUpButton.getLayoutParams().width*0.95098037f);
        channelDownButton.getLayoutParams().width=(int)((screenWidth/6.4f)*1.28f);
        channelDownButton.getLayoutParams().height=(int)(channelDownButton.getLayoutParams().width*0.92783505f);
		
		RelativeLayout layout = findViewById(R.id.utama_layout);
		this.bgImage= findViewById(R.id.utama_bg);
		
		this.talkButton= findViewById(R.id.utama_talk);
       
		talkButton.setOnTouchListener(new MainTouchListener(this,0));
        channelUpButton.setOnTouchListener(new MainTouchListener(this,1));
        channelUpButton.setOnClickListener(new MainClickListener(this,2));
        channelUpButton.setOnLongClickListener(new MainLongClickListener(this,1));
        channelDownButton.setOnTouchListener(new MainTouchListener(this,2));
        channelDownButton.setOnClickListener(new MainClickListener(this,3));
        channelDownButton.setOnLongClickListener(new MainLongClickListener(this,2));
        
        // Set Scan Click Listener
        scanButton= findViewById(R.id.utama_button_scan);
        scanButton.setOnTouchListener(new MainTouchListener(this,3));
        scanButton.setOnClickListener(new MainClickListener(this,0));
        scanButton.setOnLongClickListener(new MainLongClickListener(this,0));
        
        numberDrawables[0]= R.drawable.number_0;
        numberDrawables[1]= R.drawable.number_1;
        numberDrawables[2]= R.drawable.number_2;
        numberDrawables[3]= R.drawable.number_3;
        numberDrawables[4]= R.drawable.number_4;
        numberDrawables[5]= R.drawable.number_5;
        numberDrawables[6]= R.drawable.number_6;
        numberDrawables[7]= R.drawable.number_7;
        numberDrawables[8]= R.drawable.number_8;
        numberDrawables[9]= R.drawable.number_9;
        usersText.setText("00");
        // The peoples list is a panel inside this layout, kept hidden until showPeoples. It is
        // filled now only when the list is set to show talking or PTT state.
        PeoplesDialog dialog = new PeoplesDialog();
        dialog.activity = this;
        dialog.root = (RelativeLayout) findViewById(R.id.dialog_peoples_root);
        dialog.peoplesList = (LinearLayout) findViewById(R.id.peoplesList);
        RelativeLayout peoplesPanel = findViewById(R.id.dialog_peoples);
        dialog.container = peoplesPanel;
        peoplesPanel.setVisibility(View.GONE);
        if (RunConfig.showTalkingOnList || RunConfig.showPTTonList) {
            dialog.refresh();
        }
        peoplesDialog = dialog;
		latencyButton = findViewById(R.id.utama_latency);
		toggleButton = findViewById(R.id.toggleButtonStart);
		toggleButton.setOnClickListener(new MainClickListener(this,1));
		{
	        FocusHighlightListener focusListener = new FocusHighlightListener(this);
	        scanButton.setFocusable(true);
	        scanButton.setFocusableInTouchMode(false);
	        scanButton.setOnFocusChangeListener(focusListener);
	        setButton.setFocusable(true);
	        setButton.setFocusableInTouchMode(false);
	        setButton.setOnFocusChangeListener(focusListener);
	        channelUpButton.setFocusable(true);
	        channelUpButton.setFocusableInTouchMode(false);
	        channelUpButton.setOnFocusChangeListener(focusListener);
	        channelDownButton.setFocusable(true);
	        channelDownButton.setFocusableInTouchMode(false);
	        channelDownButton.setOnFocusChangeListener(focusListener);
	        talkButton.setFocusable(true);
	        talkButton.setFocusableInTouchMode(false);
	        talkButton.setOnFocusChangeListener(focusListener);
	        toggleButton.setFocusable(true);
	        toggleButton.setFocusableInTouchMode(false);
	        toggleButton.setOnFocusChangeListener(focusListener);
	    }
	    // Inisialisasi Channel title
		ChannelTitleController titleController = new ChannelTitleController();
		// Every field of the title controller is set by hand before initTitle runs. The views it
		// needs are taken from the inflated info_bar layout.
		titleController.task = null;
		titleController.talkerId = 0;
		titleController.lastUpdate = 0L;
		titleController.current = null;
		titleController.activity = this;
		// The logo is 80 percent of the bar height, the title padding a seventh and the code
		// padding a twelfth. Margins are 4 and 3 tenths of the logo size.
		titleController.barHeight = topbarHeight;
		LinearLayout infobar = (LinearLayout) findViewById(R.id.utama_infobar);
		titleController.infobar = infobar;
		infobar.removeAllViews();
		LinearLayout barLayout = (LinearLayout) inflater.inflate(R.layout.info_bar, null);
		titleController.barLayout = barLayout;
		ImageView logo = (ImageView) barLayout.findViewById(R.id.infobar_logo);
		float barHeight = topbarHeight;
		int logoSize = (int) (0.8f * barHeight);
		titleController.logoSize = logoSize;
		logo.getLayoutParams().height = logoSize;
		logo.getLayoutParams().width = logoSize;
		TextView infobarTitle = titleController.titleText = (TextView) barLayout.findViewById(R.id.infobar_title);
		int titlePadding = topbarHeight / 7;
		infobarTitle.setPadding(titlePadding, 0, 0, 0);
		titleController.codeText = (TextView) barLayout.findViewById(R.id.info_bar_code);
		titleController.codeText.setPadding(topbarHeight / 12, 0, titlePadding, 0);
		titleController.initTitle();
		TextView channelTitle = (TextView) barLayout.findViewById(R.id.infobar_channeltitle);
		titleController.channelTitleText = channelTitle;
		// The channel title text is 30 percent of the bar height. It starts hidden further down,
		// once the call listener is set up.
		channelTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, barHeight * 0.3f);
		channelTitle.setPadding(titlePadding, 0, 0, 0);
		channelTitle.setSelected(true);
		float logoTenth = logoSize / 10.0f;
		titleController.marginLarge = (int) (4.0f * logoTenth);
		titleController.marginSmall = (int) (logoTenth * 3.0f);
		infobar.addView(barLayout);
		channelTitleController = titleController;
		statusOverlay = new StatusOverlay(this, screen, infobarTitle);
	    ImageButton peoplesButton = findViewById(R.id.utama_peoples_icon);
        // Inisialisasi LocalServer
        localServer = new SocketServerLocal();
        // Started before setServiceRunning below, because connecting writes status lines to it
        // through showStatus.
        localServer.start();
        //start notification services
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                // From API 26, NotifyService is started as a foreground service; older versions
                // use a plain start. Failures are ignored in both cases.
                ContextCompat.startForegroundService(this, new Intent(this, NotifyService.class));
            } catch(Exception e) { }
        }else {
            try {
                startService(new Intent(this, NotifyService.class));
            } catch(Exception e) { }
        }
        // Memulai FloatingWidgetService sesuai pengaturan dan izin overlay
        if(dataSave.gBoolean("float_ptt")) {
            // The floating widget starts only with the overlay permission on API 23 and above; if
            // the permission is gone, the setting is switched off instead. onResume repeats the
            // same check.
            Intent serviceIntent = new Intent(this, FloatingWidgetService.class);

            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if(Settings.canDrawOverlays(this)) {
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        try {
                            ContextCompat.startForegroundService(this, serviceIntent);
                        } catch (Exception e) {
                            // Fallback if foreground fails
                            try { startService(serviceIntent); } catch (Exception e2) { }
                        }
                    } else {
                        try { startService(serviceIntent); } catch (Exception e2) { }
                    }
                } else {
                    // Izin overlay hilang, matikan pengaturan
                    dataSave.sBoolean("float_ptt", false, true);
                }
            } else {
                try { startService(serviceIntent); } catch (Exception e2) { }
            }
        } else {
            // stop if not enabled
            try { stopService(new Intent(this, FloatingWidgetService.class)); } catch(Exception e) { }
        }
	    // Runs here because it needs screenWidth and screenHeight, which were computed above.
	    layoutTalkButton();
	    // Memulai Kode Pendengar Panggilan
	    
	    telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        // The call listener is registered only when READ_PHONE_STATE is already granted.
        // setServiceRunning asks for that permission when it is missing.
        if (telephonyManager != null) {
            // Permission Listener
            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                // One listener is reused across registrations. exitApp and onDestroy unregister it
                // and set it back to null.
                if (callStateListener == null) {
                    CallStateListener listener = new CallStateListener();
                    listener.activity = this;
                    callStateListener = listener;
                }
                telephonyManager.listen(callStateListener, PhoneStateListener.LISTEN_CALL_STATE);
            }
        }
        channelTitleController.channelTitleText.setVisibility(View.GONE);
        // The click state starts fully reset. moveChannel and switchChannel call its reset() again
        // on every channel change.
        ClickListener listener = new ClickListener();
        listener.pressed = false;
        listener.pressCount = 0;
        listener.releaseCount = 0;
        listener.longPressed = false;
        listener.lastPressTime = 0L;
        listener.consumed = false;
        listener.activity = this;
        clickListener = listener;
	    // Created only now, yet applyTheme, the channel display and setServiceRunning below all
	    // depend on it, so this must stay above them.
	    socketClient=new SocketClient(this);
	    applyTheme();
		runOnUiThread(new MainRunnable(this,4));
	    // Restores the channel that switchChannel saved under the same key.
	    currentChannel=dataSave.gInt("channel");
		runOnUiThread(new ValueDisplayRunnable(this,currentChannel,2));   									
	    // Brings back the on or off state that setServiceRunning persisted as start.
	    if(dataSave.gBoolean("start")) {
	        setServiceRunning(true);
	    }else {
	    	setServiceRunning(false);
	    }
		channelTitleController.update();
		// With no stored account data of either kind, the welcome dialog opens.
		if (dataSave.gString("edata").length() == 0 && dataSave.gString("fdata").length() == 0) {
		    new WelcomeDialog(this); 
		}
		AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		new ComponentName(
            getPackageName(), 
            HeadsetButton.class.getCanonicalName()
        );
        // Inisialisasi penerima KeyEvent
        try {
            // Inisialisasi IntentFilter
            IntentFilter filter = new IntentFilter();
            // The highest priority asks for this receiver to be offered the TALK_BUTTON broadcasts
            // first.
            filter.setPriority(Integer.MAX_VALUE);
            
            filter.addAction("TALK_BUTTON");
            filter.addAction("TALK_BUTTON_DOWN");
            filter.addAction("TALK_BUTTON_UP");
            filter.addAction("TALK_BUTTON_FORCE_OFF");
            
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			    // Registered as exported, so the four TALK_BUTTON actions are also accepted from
			    // outside this app's process.
			    ContextCompat.registerReceiver(this, keyEventReceiver, filter, ContextCompat.RECEIVER_EXPORTED);
			} else {
			    registerReceiver(keyEventReceiver, filter);
			}
        } catch(Exception e) {
            e.printStackTrace();
        }
        
        try {
        	setHeadsetButtonEnabled(true);	        
        }catch(Exception e) {
        	
        }
        this.runOnUiThread(new VisibilityRunnable(this,false,0));
        
        // generate wakelock
    	PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
        // setServiceRunning(true) above ran while wakeLock was still null, so it skipped the
        // acquire. The check below takes the lock if the service came up.
        wakeLock = pm.newWakeLock(
            PowerManager.PARTIAL_WAKE_LOCK, 
            "QuareRio::WakeLockTag"
        );
        if (serviceRunning) wakeLock.acquire();
		
		// Back presses go to BackPressCallback for as long as this activity lives.
		this.getOnBackPressedDispatcher().addCallback(
	    	this,
	        new BackPressCallback(this)
	    );
	}
	
	/**
	 * Runs the same teardown as exitApp, but does not kill the process and starts code 8 on the
	 * background thread instead of 11.
	 */
	@Override
	public final void onDestroy() {
	    super.onDestroy();
	    	    
	    telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
	    if (telephonyManager != null && callStateListener != null) {
	        telephonyManager.listen(callStateListener, PhoneStateListener.LISTEN_NONE);
	        callStateListener = null;
	    }
		try {
		    backgroundExecutor.shutdownNow();
		}catch(Exception e) { }
		try {
			unregisterReceiver(keyEventReceiver);
		}catch(Exception e) { }
        
		try {
			unregisterReceiver(keyEventReceiver);
		}catch(Exception e) { }
		
		try {
	        setHeadsetButtonEnabled(false);
        } catch(Exception e) { }
        
		try {
			this.localServer.write("exit");
		}catch(Exception ignored) { }
        new Thread(new MainServiceRunnable(
                MainActivity.this, 8
        )).start();	    
    	// Hapus wakelock
    	if(wakeLock!=null && wakeLock.isHeld()) {
        	wakeLock.release();
		}
        BluetoothSCOManager.getInstance(this).stopSCO();
	}
    
    /**
     * Handles keys in order. A custom PTT key, if set, comes first. Keys accepted by isPttKey go
     * to the system unless a Bluetooth LE, wired headset or hybrid PTT mode is on. Every key in
     * the numeric list then acts as PTT: in toggle mode a press posts code 6, otherwise code 7
     * starts talking only when idle and the talk button is enabled. Auto-repeats from a held key
     * are ignored, so holding a key does not flip talking on and off.
     */
    @Override
    public final boolean onKeyDown(int keyCode,KeyEvent event) {
        int customPttKey = dataSave.gInt("custom_ptt_keycode");
        // Handle Custom PTT Key first
        if (customPttKey != 0 && keyCode == customPttKey) {
            if (event.getRepeatCount() == 0) {
                if (RunConfig.getPTTasToggle()) {
                    runOnUiThread(new MainServiceRunnable(this,6));
                } else if (!talking && talkButton.isEnabled()) {
                     runOnUiThread(new MainServiceRunnable(this,7));
                }
            }
            // Returned as handled even on repeats, so the system never receives the custom key.
            return true;
        }
        
        if (isPttKey(keyCode) && !RunConfig.bluetoothLePtt && !RunConfig.wiredHeadset && !dataSave.gBoolean("bluetooth_hybrid")) {
            return super.onKeyDown(keyCode, event);
        }
        
        // Kode tombol yang ditangani sebagai PTT
        if (keyCode == 79 || keyCode == 85 || keyCode == 86 || keyCode == 87 || keyCode == 88 || keyCode == 89
            || keyCode == 90 || keyCode == 126 || keyCode == 127 || keyCode == 128 || keyCode == 129
            || keyCode == 130 || keyCode == 222 || keyCode == 226 || keyCode == 229 || keyCode == 272
            || keyCode == 273 || keyCode == 274 || keyCode == 275 || keyCode == 131 || keyCode == 135
            || keyCode == 136 || keyCode == 137 || keyCode == 138 || keyCode == 139 || keyCode == 140
            || keyCode == 141 || keyCode == 142 || keyCode == 326 || keyCode == 327 || keyCode == 328
            || keyCode == 329 || keyCode == 330 || keyCode == 331 || keyCode == 332 || keyCode == 333
            || keyCode == 334 || keyCode == 335 || keyCode == 336 || keyCode == 337 || keyCode == 166
            || keyCode == 220 || keyCode == 221 || keyCode == 227 || keyCode == 228 || keyCode == 230
            || keyCode == 249 || keyCode == 288 || keyCode == 289 || keyCode == 305
        ) {
            // Hindari toggle berulang saat tombol ditahan
            if(event.getRepeatCount() == 0) {
            	 if(RunConfig.getPTTasToggle()) {
                   runOnUiThread(new MainServiceRunnable(this,6));
    	        } else {
    	            if(!talking && talkButton.isEnabled())
                   		runOnUiThread(new MainServiceRunnable(this,7));
    	        }
            }
	        return true;
	    }
	    return super.onKeyDown(keyCode, event);
	}
    
    /**
     * Mirrors onKeyDown. In hold mode, releasing a PTT key while talking posts code 5. Each
     * handled release records lastKeyUpTime for the 300 ms guard in toggleTalking.
     */
    @Override
    public final boolean onKeyUp(int keyCode,KeyEvent event) {
        int customPttKey = dataSave.gInt("custom_ptt_keycode");
        if (customPttKey != 0 && keyCode == customPttKey) {
             if(!RunConfig.getPTTasToggle() && talking) {
                  runOnUiThread(new MainServiceRunnable(this,5));
             }
             // Catat waktu tombol dilepas
             lastKeyUpTime = System.currentTimeMillis();
             return true;
        }

        if (isPttKey(keyCode) && !RunConfig.bluetoothLePtt && !RunConfig.wiredHeadset && !dataSave.gBoolean("bluetooth_hybrid")) {
            return super.onKeyUp(keyCode, event);
        }

        // Kode tombol yang ditangani sebagai PTT
        if (keyCode == 79 || keyCode == 85 || keyCode == 86 || keyCode == 87 || keyCode == 88 || keyCode == 89
            || keyCode == 90 || keyCode == 126 || keyCode == 127 || keyCode == 128 || keyCode == 129
            || keyCode == 130 || keyCode == 222 || keyCode == 226 || keyCode == 229 || keyCode == 272
            || keyCode == 273 || keyCode == 274 || keyCode == 275 || keyCode == 131 || keyCode == 135
            || keyCode == 136 || keyCode == 137 || keyCode == 138 || keyCode == 139 || keyCode == 140
            || keyCode == 141 || keyCode == 142 || keyCode == 326 || keyCode == 327 || keyCode == 328
            || keyCode == 329 || keyCode == 330 || keyCode == 331 || keyCode == 332 || keyCode == 333
            || keyCode == 334 || keyCode == 335 || keyCode == 336 || keyCode == 337 || keyCode == 166
            || keyCode == 220 || keyCode == 221 || keyCode == 227 || keyCode == 228 || keyCode == 230
            || keyCode == 249 || keyCode == 288 || keyCode == 289 || keyCode == 305
        ) {
             if(!RunConfig.getPTTasToggle() && talking) {
                  runOnUiThread(new MainServiceRunnable(this,5));
        	 }
	        lastKeyUpTime = System.currentTimeMillis();
	        return true;
	    }
        return super.onKeyUp(keyCode, event);
    }
    
    /**
     * Request 16 comes from setServiceRunning: any denied permission shows a toast and the service
     * stays off, and if none is denied, code 4 is posted. Request 14 initialises the recorder
     * again once its first permission is granted.
     */
    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    	if(requestCode == 16) {
    		for(int result : grantResults) {
    			if(result != PackageManager.PERMISSION_GRANTED) {
    				showToast("Aplikasi memerlukan izin untuk berfungsi dengan normal");
    				return;
    			}
    		}
    		runOnUiThread(new MainServiceRunnable(this,4));
    	} else if (requestCode == 14) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                audioRecorder.init();
            }
        }
    }
    
    /**
     * Reapplies orientation, matches the BLE PTT service to the setting while running, resets the
     * sound bar and applies the changes settings flagged in RunConfig. It then restarts VOX when
     * it applies and matches Bluetooth SCO and the floating widget to their settings.
     */
    @Override
	public final void onResume(){
        super.onResume();
        // Applied here only on API 23 and above. onCreate also applies a stored choice on older
        // versions.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1 && dataSave != null) {
        	int screenOrient = dataSave.gInt("screen_orientation");
			// Atur orientasi sesuai pilihan
			if(screenOrient == 1) {
			    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}else if(screenOrient == 2) {
			    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
			}else{
			    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);				
			}
        }
        if (serviceRunning) {
            if (RunConfig.bluetoothLePtt) {
               Intent si = new Intent(this, BlePttService.class);
               if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                   try { ContextCompat.startForegroundService(this, si); } catch(Throwable t) { try { startService(si); } catch(Throwable t2) { } }
               } else {
                   try { startService(si); } catch(Throwable t) { }
               }
            } else {
                stopService(new Intent(this, BlePttService.class));
            }
        }
        updateSoundbar(0); 
        runOnUiThread(new MainServiceRunnable(this,10));   									
        //See System Configurations if opened!
        if(RunConfig.checkSetting) {
        	//Is Sign Out?
        	if(RunConfig.logout) {
        		// Each reload flag is cleared as soon as it has been handled.
        		clearLogin();
        		RunConfig.logout=false;
        	}
        	//Is Reload Talk Button context?
        	if(RunConfig.reloadTalk) {
        		layoutTalkButton();
        		RunConfig.reloadTalk=false;
        	}
        	//Is Show People context?
        	if(RunConfig.reloadDialogPeoples) {
        		peoplesDialog.refresh();
        		RunConfig.reloadDialogPeoples=false;
        	}
        	//Is Reload Theme?
        	if(RunConfig.reloadTheme) {
        		applyTheme();
        		RunConfig.reloadTheme=false;
        	}
        	//Is Share Location?
        	if(RunConfig.reloadLocation) {
        		// The location update goes out only while connected, but the flag is cleared
        		// either way, so an update missed while offline is not sent later.
        		if(socketClient.state==SocketState.CONNECTED) {
		            final JSONObject jo = new JSONObject();
		            try {
		                jo.put("loc", 2);
		                jo.put("lp", dataSave.gInt("province"));
		                jo.put("lc", dataSave.gInt("city"));
		                socketClient.write(jo.toString());
		            }catch(JSONException e) { }
		        }
		        RunConfig.reloadLocation=false;
		    }
        	//Is Reload Recorder?
		    if(audioRecorder!=null)
		        audioRecorder.init();
		    if (audioPlayer != null) {
			    audioPlayer.updateAudioEffects();
			}
	    	// Cleared only after every flag above, so the recorder and audio effects are refreshed
	    	// once on each return from settings.
	    	RunConfig.checkSetting=false;
        }
	    // handle vox
	    if (audioRecorder != null) {
	        // VOX is always stopped first and restarted only when the level is above 0, the user
	        // is not talking and the socket is connected, so a changed level takes effect on
	        // return.
	        audioRecorder.stopVox();
	        // Jika level VOX > 0 dan tidak sedang talking dan socket connected
	        if (RunConfig.voxLevel > 0 && !talking && socketClient.state == SocketState.CONNECTED) {
	            audioRecorder.startVox();
	        }
	    }
	    // handle bluetooth scostart & stop
	    if(dataSave.gBoolean("bluetooth_le_ptt")) {
            // Bluetooth LE PTT keeps SCO on. Hybrid mode keeps it on only while talking. Otherwise
            // it is stopped.
            BluetoothSCOManager.getInstance(this).startSCO();
        } else if (dataSave.gBoolean("bluetooth_hybrid")) {
            if (talking) {
                BluetoothSCOManager.getInstance(this).startSCO();
            } else {
            	 BluetoothSCOManager.getInstance(this).stopSCO();   
            }
        }else {
            BluetoothSCOManager.getInstance(this).stopSCO();  
        }
	    if(dataSave.gBoolean("float_ptt")) {
	        Intent serviceIntent = new Intent(this, FloatingWidgetService.class);
	        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
	            if(Settings.canDrawOverlays(this)) {
	                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
	                    try { ContextCompat.startForegroundService(this, serviceIntent); } 
	                    catch (Exception e) { try { startService(serviceIntent); } catch (Exception e2) { } }
	                } else {
	                    try { startService(serviceIntent); } catch (Exception e2) { }
	                }
	            } else {
	                dataSave.sBoolean("float_ptt", false, true);
	            }
	        } else {
	            // Versi lama
	            try { startService(serviceIntent); } catch (Exception e2) { }
	        }
	    } else {
	        try { stopService(new Intent(this, FloatingWidgetService.class)); } catch(Exception e) { }
	    }
	    // Set last, so toasts raised during this method are still dropped while the flag is false.
	    isForeground=true;
    }
    
    /**
     * Starting works only from the stopped state. On API 26 and above, any missing recording,
     * phone state, notification (33 and up) or Bluetooth connect (31 and up) permission is
     * requested with code 16 and the method returns with the service off. Otherwise it takes the
     * wake lock, posts code 1, persists start, starts the foreground service and, with BLE PTT,
     * its service, then connects. Stopping works only from the running state: it posts code 2,
     * persists the off state, runs code 3 on a new thread and disconnects.
     */
    public final void setServiceRunning(boolean run) {
        if(run) {
            if(!serviceRunning) {
            	
		        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O) {
				    ArrayList<String> permissionsList = new ArrayList<>();
				    if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.RECORD_AUDIO)
				            != PackageManager.PERMISSION_GRANTED) {
				        permissionsList.add(android.Manifest.permission.RECORD_AUDIO);
				    }
				    if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_PHONE_STATE)
				            != PackageManager.PERMISSION_GRANTED) {
				        permissionsList.add(android.Manifest.permission.READ_PHONE_STATE);
				    }
				    if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
				        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
				            permissionsList.add(android.Manifest.permission.POST_NOTIFICATIONS);
				        }
				    }
				    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
				        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
				            permissionsList.add(android.Manifest.permission.BLUETOOTH_CONNECT);
				        }
				    }
				    if (!permissionsList.isEmpty()) {
				        // Convert ArrayList to String array
				        ActivityCompat.requestPermissions(this, permissionsList.toArray(new String[0]), 16);
				        return;
				    }
		        }
	    	        	
            	if(wakeLock!=null && !wakeLock.isHeld())
			        wakeLock.acquire();
                runOnUiThread(new MainServiceRunnable(this,1));   									
                dataSave.sBoolean("start", true, true);
                // Set before connectToServer, because its showStatus chooses the text it writes
                // from serviceRunning.
                serviceRunning=true;
                
			    Intent serviceIntent = new Intent(this, MyForegroundService.class);
		    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			        try {
			        	ContextCompat.startForegroundService(this, serviceIntent);
			        } catch (Throwable t) {
			            try {
			                // Fallback aman
			                this.startService(serviceIntent);
			            } catch (Throwable t2) {
			                t2.printStackTrace();
			            }
			        }
			    }else{
			        try {
			            this.startService(serviceIntent);
			        } catch (Throwable ignored) { }
			    }	            
			    // Contextual BLE start
			    if(RunConfig.bluetoothLePtt) {
			        Intent si = new Intent(this, BlePttService.class);
			        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			            try { ContextCompat.startForegroundService(this, si); } catch(Throwable t) { try { startService(si); } catch(Throwable t2) { } }
			        } else {
			            try { startService(si); } catch(Throwable t) { }
			        }
			    }
                connectToServer();
                return;
             }
		}else {
			// The wake lock is released on every stop request, even when the service was already
			// off.
			if(wakeLock!=null && wakeLock.isHeld()) {
		        wakeLock.release();
			}
			if(serviceRunning) {
                runOnUiThread(new MainServiceRunnable(this,2));   									
		        dataSave.sBoolean("start", false, true);
		        // Set before disconnectFromServer, so its showStatus writes the stopped status to
		        // the local server.
		        serviceRunning=false;
		        new Thread(new MainServiceRunnable(this,3)).
        			start();
				disconnectFromServer();
			}
		}
	}
    
    public final void unlockChannelButtons() {
		runOnUiThread(new MainRunnable(this,6));
    }
    
    /**
     * Starts the socket, allows reconnects and shows a status line: a fetching-server-data message
     * while serverList is still empty, otherwise a connecting message.
     */
    public final void connectToServer() {
        socketClient.connect();
	    socketClient.reconnect=true;
        if(serverList.size() == 0) 
            showStatus("Mengambil Data Server..");
        else 
            showStatus("Menyambung..");
    }
    
    public final void disconnectFromServer() {
    	if (socketClient !=null) {
			// The resume key for private chat is cleared and reconnects are turned off before the
			// disconnect. A null socketClient skips these steps but still shows the status.
			RunConfig.resumePrivateChatKey="";
	        socketClient.reconnect=false;
	        socketClient.disconnect();
        }
        showStatus("QuareRio");   
    }
    
    public final void showNoticeDialog(String title,String text) { 
    	runOnUiThread(new MainRunnable(this,9));
    	RunConfig.dialogNoticeTitle=title;
        RunConfig.dialogNoticeText=text;
		runOnUiThread(new MainRunnable(this,10));
    }
    
    /**
     * Drops the message while the activity is in the background. isForeground is false from onStop
     * until onResume.
     */
    public final void showToast(final String msg) {
        if(isForeground)
			runOnUiThread(new ToastRunnable(this,msg,1));
    }
	
	/**
	 * Builds and posts a notification with an HTML title and text. On API 26 and above it asks for
	 * the WALKIETALKIE channel on every call. The type picks the small icon: 2 the logo, 3 and 4
	 * info, 5 admin, 7 error, any other value users. Any exception is swallowed, so a failed
	 * notification is lost silently.
	 */
	public final void showNotification(int type,int id,String title,String text) {
        try {
            Notification.Builder b = new Notification.Builder(this);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(ChannelFactory.createNotifyChannel());
                b.setChannelId("WALKIETALKIE");
            }
            if(type==2) {
				b.setSmallIcon(R.drawable.logo);
	    	}else if(type==3) {
				b.setSmallIcon(R.drawable.info);
	    	}else if(type==4) {
				b.setSmallIcon(R.drawable.info);
	    	}else if(type==5) {
				b.setSmallIcon(R.drawable.user_admin);
	    	}else if(type==7) {
				b.setSmallIcon(R.drawable.user_error);
	    	}else {
				b.setSmallIcon(R.drawable.users);
            }
            b.setContentTitle(Html.fromHtml(title));
            b.setContentText(Html.fromHtml(text));
            b.setOngoing(false);
            NotificationManager nm = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
	        // An id of 0 takes the next number from notificationId, so automatically numbered
	        // notifications stack rather than replace one another. A non-zero id replaces the
	        // notification already shown under that id.
	        if(id==0) {
	            nm.notify(notificationId, b.build());
	            notificationId+=1;
	        }else {
	            nm.notify(id, b.build());
	        }
	    }catch(Exception ex) { }
    }
    
    /**
     * Starts at 10000 and grows by one for each automatically numbered notification.
     */
    public int notificationId = 10000;
}

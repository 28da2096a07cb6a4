/*
 * Holds process-wide static session state and settings that other classes read and write directly.
 * Some fields are private and reached through static getters and setters, while most are public
 * and assigned directly. Nothing here locks; only isScoConnected is volatile.
 */
package net.quarerio.data;

public class RunConfig {
	private static String uniqueId;
	/**
	 * Starts at UserType.VOICE (2) until setMyType changes it.
	 */
	private static int myType=UserType.VOICE;
	private static int activityCount;
	private static int id;
	private static int talkSize;
	private static int talkMargin;
	private static boolean vibrate;
	private static boolean silentTalk;
	public static boolean checkSetting=false;
	public static boolean reloadTalk=false;
	public static boolean isSettingActivityOpened=false;
	public static boolean isInfoOpened=false;
	public static boolean isWelcome=false;
	public static String privateChatKey="";
	public static String resumePrivateChatKey="";
	public static boolean newMessage=false;
	public static String messageFromId;
	public static String messageFromName;
	public static String messagePrivatechatKey;
	public static boolean logout=false;
	public static String dialogExitTitle="";
	public static String dialogExitText="";
	public static String dialogNoticeTitle="";
	public static String dialogNoticeText="";
	public static String code="1234";
	public static int audio_pool;
	private static boolean ptt_toggle=false;
	public static String infoUniq="";
	public static String uiUniq="";
	public static String clistUniq="";
	public static String picbUniq="";
	public static int clistId=0;
	public static String channelInfoUniq="";
	private static String changeChannelUniq;
	private static String jumpChannelUniq;

	public static boolean getPTTasToggle() {
		return ptt_toggle;
	}
	public static String getUniqueId() {
		return uniqueId;
	}

	public static void setUniqueId(String s) {
		uniqueId=s;
	}

	public static int getAudioPool() {
		return audio_pool;
	}

	public static void setAudioPool(int a) {
		audio_pool=a;
	}

	public static int getMyType() {
		return myType;
	}

	public static void setMyType(int i) {
		myType=i;
	}

	/**
	 * Takes no argument: each call adds one to activityCount, which starts at 0, and no method
	 * here lowers it.
	 */
	public static void setActivityCount() {
		activityCount++;
	}

	public static int getActivityCount() {
		return activityCount;
	}

	public static int getId() {
		return id;
	}

	public static void setId(int i) {
		id=i;
	}

	public static int getTalkSize() {
		return talkSize;
	}

	public static void setTalkSize(int i) {
		talkSize=i;
	}

	public static int getTalkMargin() {
		return talkMargin;
	}

	public static void setTalkMargin(int i) {
		talkMargin=i;
	}

	public static boolean getVibrate() {
		return vibrate;
	}

	public static void setVibrate(boolean b) {
		vibrate=b;
	}

	public static boolean isSilentTalk() {
		return silentTalk;
	}

	public static void setSilentTalk(boolean b) {
		silentTalk=b;
	}

	public static String getChangeChannelUniq() {
		return changeChannelUniq;
	}

	public static void setChangeChannelUniq(String s) {
		changeChannelUniq=s;
	}

	public static String getJumpChannelUniq() {
		return jumpChannelUniq;
	}

	public static void setJumpChannelUniq(String s) {
		jumpChannelUniq=s;
	}

	
	public static boolean showTalkingOnList  =false;
	public static boolean reloadDialogPeoples=false;
	public static boolean showPTTonList      =false; 
	public static boolean allowToOps         =false; 
	public static boolean allowToSelf        =false; 
	public static boolean allowOp            =false; 
	public static boolean allowVoice         =false; 
	public static boolean allowWait          =false; 
	public static boolean allowControl       =false; 
	public static boolean allowSilent        =false;
	public static boolean allowReport        =false;
	public static float talkMonitorVolume    =0;
	public static boolean onPhone            =false;
	public static boolean singleClick        =false;
	public static boolean showPhotoOnList    =false;
	public static boolean reloadTheme        =false;
	public static boolean recordingTone        =false;
	public static boolean reloadLocation=false;
	
	

	/**
	 * Stays null until assigned, so readers must handle null.
	 */
	public static CharSequence[] infoWord=null;;

	/**
	 * Unlike the public allow flags above, this one is private and is reached only through
	 * setAllowCommand and getAllowCommand.
	 */
	private static boolean allowCommand=false;
	public static boolean buttonBackground=false;
	public static boolean audioProcess=false;
	public static boolean disableTone=false;
	public static boolean isStereo=false;
	/**
	 * Defaults to 1, while infoActivityType defaults to 0.
	 */
	public static int audioProfile=1;
	public static int infoActivityType=0;
	public static String protectString="";
	public static String bLoc="";

	public static boolean wiredHeadset=true;

	/**
	 * Being volatile, a write on one thread is seen by reads on other threads without locking. The
	 * other fields here have no such guarantee.
	 */
	public static volatile boolean isScoConnected=false;
	public static boolean bluetoothLePtt=false;

	public static float micGain=1.0f;
	public static float speakerGain=1.0f;

	/**
	 * voxLevel starts at 0 and voxDelay at 1.
	 */
	public static int voxLevel=0;
	public static int voxDelay=1;

	public static void setAllowCommand(boolean b) {
		allowCommand=b;
	}
	public static boolean getAllowCommand() {
		return allowCommand;
	}
	/**
	 * Sets the private ptt_toggle flag, which getPTTasToggle reads.
	 */
	public static void setPTTasToggle(boolean b) {
		ptt_toggle=b;

	}
}

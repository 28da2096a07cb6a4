/*
 * Lets the user view and edit the app's settings, stored through DataSave and mirrored into static
 * RunConfig fields. onCreate reads every stored value into the widgets and attaches listeners only
 * after the initial values are set; save() validates the fields, writes everything back, updates
 * RunConfig and finishes with result code 2. The helper listeners, dialogs and callbacks are built
 * with this activity and a mode number, and they reach back through its public fields. The
 * activity also fetches a word list over HTTP, uploads a profile photo picked from the gallery,
 * opens location and theme pickers, and links to info screens.
 */
package net.quarerio.z;

import insets.InsetsListener;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.PostedTask;
import androidx.core.view.ViewCompat;

import com.squareup.picasso.Picasso;

import tasks.UiTask;

import app.ui.handlers.DialogDismissListener;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;

import app.ui.ItemSelectedListener;
import app.ui.DialogCancelListener;
import app.ui.ClickListener;
import app.ui.ThemeDialog;
import app.ui.CityPickerDialog;
import app.ui.InputWatcher;
import app.ui.ThemeInstallListener;

import app.ui.listeners.SettingSeekListener;
import app.ui.listeners.SettingButtonClickListener;
import app.ui.listeners.GalleryPickClickListener;
import app.ui.listeners.ApiCallback;
import app.ui.listeners.DialogButtonListener;
import app.ui.listeners.SettingToggleListener;
import app.ui.listeners.OrientationChangeListener;

import net.quarerio.InfoActivity;
import net.quarerio.R;
import net.quarerio.audio.BluetoothSCOManager;
import net.quarerio.data.DataSave;
import net.quarerio.data.HostConfig;
import net.quarerio.data.RunConfig;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import java.util.concurrent.TimeUnit;

import themes.ThemeItem;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Widget and dialog references are public fields, so the helper listener, dialog and callback
 * objects that receive this activity can reach them.
 */
public class Setting extends Activity {
	public DataSave dataSave;
	public EditText hostEdit, portEdit, infoEdit, audioPoolEdit;
	public CheckBox vibrateCheck, talkNameCheck, pttToggleCheck, floatingPttCheck, showPttCheck,
			otherPictureCheck, myPictureCheck, otherPictureListCheck, recordingToneCheck,
			buttonBackgroundCheck, audioProcessCheck, disableToneCheck, wiredHeadsetCheck,
			bluetoothLePttCheck, bluetoothHybridCheck, pocScreenWakeCheck;
	public RadioGroup orientationGroup;
	public SeekBar talkSizeSeek, talkMarginSeek, monitorVolumeSeek, micBoostSeek, speakerBoostSeek,
			voxLevelSeek,voxDelaySeek;
	public Button exitButton, clearPttButton, detectPttButton, accountPanelButton, forgotPasswordButton, passwordButton;
	public ImageView picView;
	public TextView accountTypeView, locationView, themeNameView, micBoostValue, speakerBoostValue,voxLevelValue, voxDelayValue;
	public ProgressDialog wordListDialog, deleteAccountDialog;
	public static final int ZERO = 0;
	public Toast toast;
	public LayoutInflater layoutInflater;
	public ProgressBar uploadProgress;
	public CityPickerDialog locationDialog = null;
	public LinearLayout pictureLayout;
	public RadioButton karaokeRadio, discussionRadio;
	/**
	 * Built lazily by wordList and reused for later word-list requests; the photo upload in
	 * onActivityResult builds its own local client instead.
	 */
	public OkHttpClient httpClient = null;
	/**
	 * Holds the latest word-list request; onStop cancels it and dismisses wordListDialog only when
	 * this is non-null.
	 */
	public Call wordListCall = null;

	/**
	 * Expects an object with "status" equal to "OK" and a "data" array of objects, each carrying a
	 * "d" string. Non-empty "d" values are kept in order, so
	 * {"status":"OK","data":[{"d":"a"},{"d":""},{"x":1}]} yields ["a"]. Returns true only when at
	 * least one word survives; otherwise RunConfig.infoWord is left as it was.
	 */
	public static boolean parseWordList(final String json) {
		ArrayList<String> items = new ArrayList<>();
		try {
			JSONObject jso = new JSONObject(json);
			// Any other status leaves items empty, so the method falls through to false.
			if (jso.optString("status").equals("OK")) {
				JSONArray arr = jso.optJSONArray("data");
				// A missing "data" key makes arr null, and the NullPointerException lands in the
				// catch below. A non-object element does the same.
				if (arr.length() > 0) {
					for (int i = 0; i < arr.length(); i++) {
						String s = arr.optJSONObject(i).optString("d");
						if (s.length() > 0)
							items.add(s);
					}
				}

			}
			// RunConfig.infoWord is assigned only after the whole array has parsed, so a failure
			// partway through never leaves a partial list behind.
			if (items.size() > 0) {
				String[] arr = new String[items.size()];
				for (int i = 0; i < items.size(); i++) {
					arr[i] = items.get(i);
				}
				RunConfig.infoWord = arr;
				return true;
			} else
				return false;

		} catch (Exception e) {
			// Malformed JSON and any other exception give false, never a thrown error.
			return false;
		}
	}

	/**
	 * A stored keycode of 0 means no custom PTT key is set. The detect and clear buttons are
	 * relabelled to match, and the clear button shows only while a code exists.
	 */
	public final void updatePttButton() {
		int keycode = dataSave.gInt("custom_ptt_keycode");
		LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) detectPttButton
				.getLayoutParams();
		LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) clearPttButton
				.getLayoutParams();
		// For example, keycode 24 shows "KODE TOMBOL PTT: (24)" in bold, and the clear button
		// becomes visible.
		if (keycode != 0) {
			detectPttButton.setText(Html
					.fromHtml("<b>KODE TOMBOL PTT: (" + keycode + ")</b>"));
			clearPttButton.setText(Html.fromHtml("<b>HAPUS KODE TOMBOL PTT</b>"));
			clearPttButton.setVisibility(View.VISIBLE);
		} else {
			detectPttButton.setText(Html.fromHtml("<b>Tambah Tombol PTT PoC</b>"));
			clearPttButton.setVisibility(View.GONE);
		}
		// Sets the same LayoutParams objects back on both buttons, which asks the views to lay
		// themselves out again.
		detectPttButton.setLayoutParams(params1);
		clearPttButton.setLayoutParams(params2);
	}

	/**
	 * Needs RunConfig.infoWord to be non-null; wordList calls this only in that case. A tap on an
	 * item goes to DialogButtonListener mode 0.
	 */
	public final void showWordList() {
		AlertDialog.Builder lad = new AlertDialog.Builder(this);
		lad.setTitle("Daftar kata/kalimat");
		lad.setIcon(R.drawable.icon_list);
		lad.setItems(RunConfig.infoWord, new DialogButtonListener(this, 0));
		lad.show();
	}

	/**
	 * Dismisses any earlier location dialog first, ignoring errors, so only one is open at a time.
	 * The new dialog's fields are reset explicitly before it starts loading.
	 */
	public void changeLocation(View v) {
		try {
			if (locationDialog != null)
				locationDialog.dismiss();
		} catch (Exception e) {
		}
		CityPickerDialog dialog = new CityPickerDialog(this);
		ArrayList<String> provinces = new ArrayList<>();
		dialog.provinces = provinces;
		ArrayList<String> cities = new ArrayList<>();
		dialog.cities = cities;
		dialog.location = "";
		dialog.provinceClient = null;
		dialog.provinceCall = null;
		dialog.retryExecutor = null;
		dialog.retryEnabled = true;
		dialog.provinceIds = new ArrayList<>();
		dialog.cityClient = null;
		dialog.cityCall = null;
		dialog.selectedProvince = 0;
		dialog.cityIds = new ArrayList<>();
		// no title bar, transparent background
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setting = this;
		dialog.setContentView(R.layout.dialog_location);
		// The empty string set above is replaced by the current HostConfig.location once the
		// content view exists.
		dialog.location = HostConfig.location;
		(dialog.progress = new ProgressDialog(this)).setMessage("Memuat..");
		Spinner provinceSpinner = (Spinner) dialog.findViewById(R.id.spinnerProvince);
		dialog.provinceSpinner = provinceSpinner;
		Spinner citySpinner = (Spinner) dialog.findViewById(R.id.spinnerCity);
		dialog.citySpinner = citySpinner;
		// Both spinners stay disabled until the dialog has loaded data to choose from.
		provinceSpinner.setEnabled(false);
		citySpinner.setEnabled(false);
		// These placeholder entries sit at index 0. The adapters below are backed by the same
		// lists the dialog holds, so whatever the dialog adds to them shows in the spinners.
		provinces.add("Pilih provinsi");
		cities.add("Pilih kota");
		ArrayAdapter<String> provinceAdapter = new ArrayAdapter<>(this,
				android.R.layout.simple_spinner_item, provinces);
		provinceAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		provinceSpinner.setAdapter(provinceAdapter);
		// Province choices go to ItemSelectedListener mode 2; the city spinner gets no selection
		// listener here.
		provinceSpinner.setOnItemSelectedListener(new ItemSelectedListener(dialog, 2));
		ArrayAdapter<String> cityAdapter = new ArrayAdapter<>(this,
				android.R.layout.simple_spinner_item, cities);
		cityAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		citySpinner.setAdapter(cityAdapter);
		dialog.show();
		((Button) dialog.findViewById(R.id.buttonSave)).setOnClickListener(new ClickListener(4, dialog));
		dialog.setOnDismissListener(new DialogDismissListener(5, dialog));
		dialog.showLoading(true);
		dialog.loadLocations(0);
		// Kept so the next call can dismiss this dialog before building another.
		locationDialog = dialog;
	}

	/**
	 * Cancels the current toast, then posts UiTask mode 6 with the message. runOnUiThread runs it
	 * at once on the UI thread or queues it from any other thread, so network callbacks can call
	 * this.
	 */
	public final void showToast(final String message) {
		if (toast != null)
			toast.cancel();
		runOnUiThread(new UiTask(this, message, 6, false));

	}

	/**
	 * Only prepares deleteAccountDialog for later use; this method shows just the confirmation.
	 * The warning names a Facebook account when "fdata" is non-empty and an email address
	 * otherwise.
	 */
	public void deleteAccount(View btn) {
		deleteAccountDialog = new ProgressDialog(this);
		deleteAccountDialog.setMessage("Sedang memuat..");
		String proses = "Setelah penghapusan akun. ";
		if (dataSave.gString("fdata").length() > 0) {
			proses += "Akun Facebook";
		} else {
			proses += "Alamat eMail";
		}
		proses += " anda tidak dapat lagi dipergunakan untuk mendaftar di QuareRio";
		// Confirming goes to DialogButtonListener mode 2; cancelling goes to DialogCancelListener
		// mode 8.
		new AlertDialog.Builder(this).setTitle("Hapus akun?")
				.setMessage(proses)
				.setPositiveButton("Hapus Akun Saya", new DialogButtonListener(this, 2))
				.setNegativeButton("Batal", new DialogCancelListener(8))
				.show();

	}

	/**
	 * Gain is 1 + 0.2 × progress, so 0 gives 1.0x, 5 gives 2.0x and 10 gives 3.0x. save() uses the
	 * same formula for RunConfig.micGain, so the label matches the stored gain. Progress 0 and 10
	 * get their own descriptive labels.
	 */
	public final void updateMicBoostLabel(int progress) {
		float gain = 1.0f + (progress * 0.2f);
		if (progress == 0) {
			micBoostValue.setText("Normal (1.0x) - Mode Diskusi, Musik, Karaoke");
		} else if (progress == 10) {
			micBoostValue.setText(String.format("Maksimal (%.1fx) - Jarak Jauh / Extramic", gain));
		} else {
			micBoostValue.setText(String.format("Ditingkatkan (%.1fx)", gain));
		}
	}

	/**
	 * Uses the same 1 + 0.2 × progress formula as the mic label and as RunConfig.speakerGain in
	 * save(); for example, progress 3 reads "Ditingkatkan (1.6x)".
	 */
	public final void updateSpeakerBoostLabel(int progress) {
		float gain = 1.0f + (progress * 0.2f);
		if (progress == 0) {
			speakerBoostValue.setText("Normal (1.0x) - Cocok untuk Suara Jernih");
		} else if (progress == 10) {
			speakerBoostValue.setText(String.format("Maksimal (%.1fx) - Cocok untuk Suara Pelan", gain));
		} else {
			speakerBoostValue.setText(String.format("Ditingkatkan (%.1fx)", gain));
		}
	}
	
	/**
	 * Level 0 and level 10 get fixed labels; every other value reads "Level n".
	 */
	public final void updateVoxLevelLabel(int progress) {
		if (progress == 0) {
			voxLevelValue.setText("Padam");
		} else if (progress == 10) {
			voxLevelValue.setText("Maksimal (10)");
		} else {
			voxLevelValue.setText("Level " + progress );
		}
	}

	/**
	 * The RunConfig flags are set before InfoActivity starts; infoActivityType 3 is used here, 2
	 * in privacy and 1 in tos.
	 */
	public void help(View v) {
		RunConfig.isInfoOpened = true;
		RunConfig.infoActivityType = 3;
		startActivity(new Intent(Setting.this, InfoActivity.class));
	}

	/**
	 * Sets isInfoOpened but leaves infoActivityType untouched, because the target is Legal and not
	 * InfoActivity.
	 */
	public void legal(View v) {
		RunConfig.isInfoOpened = true;
		startActivity(new Intent(Setting.this, Legal.class));
	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode,
			Intent imageReturnedIntent) {
		super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
		// Anything other than RESULT_OK with this exact request code is ignored.
		if (resultCode == RESULT_OK) {
			if (requestCode == 81818181) {
				// UNGGAH FOTO

				runOnUiThread(new PostedTask(PostedTask.SHOW_UPLOAD_PROGRESS, this));

				Uri uri = imageReturnedIntent.getData();
				// The picked image URI is stored under "unggahfoto" with true as the third
				// argument, the same flag the rider migration in onCreate uses.
				dataSave.sString("unggahfoto", uri.toString(), true);
				// UPLOAD
				final OkHttpClient.Builder builder = new OkHttpClient.Builder();
				// The upload client allows 120 seconds to connect and to read, longer than the 20
				// seconds used for the word list.
				builder.connectTimeout(120L, TimeUnit.SECONDS);
				builder.readTimeout(120L, TimeUnit.SECONDS);
				android.support.v4.media.session.Tls12Compat.apply(builder);
				OkHttpClient httpClient = builder.build();
				final MultipartBody.Builder bodyBuilder = new MultipartBody.Builder();
				bodyBuilder.setType(MultipartBody.FORM);
				// The form carries RunConfig.protectString as "protect", the stored "edata" as
				// "data", and the file as the "image" part.
				bodyBuilder.addFormDataPart("protect", RunConfig.protectString);
				bodyBuilder.addFormDataPart("data", dataSave.gString("edata"));
				MediaType mediaType = null;
				// If parsing fails, mediaType stays null and the file part is sent without a
				// content type.
				try {
					mediaType = MediaType.parse("image/jpg");
				} catch (IllegalArgumentException iae) {
				}
				File file = new File(URI.create(uri.toString()));
				MultipartBody.Part myBody = MultipartBody.Part.createFormData("image", "image",
						RequestBody.create(mediaType, file));
				bodyBuilder.addPart(myBody);
				MultipartBody finalBody = bodyBuilder.build();
				Request.Builder rb = new Request.Builder();
				rb.url(HostConfig.image);
				rb.method("POST", finalBody);
				// A fresh client and call are built for each upload; nothing keeps a handle to
				// cancel it.
				Call hc = httpClient.newCall(rb.build());
				// The call runs asynchronously. ApiCallback mode 0 handles the reply.
				hc.enqueue(new ApiCallback(this, 0));
			}
		}
	}

	/** Called when the activity is first created. */
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);
		// The root layout gets InsetsListener mode 15 for window insets.
		ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.setting_layout),
				new InsetsListener(15));
		setTitle("Pengaturan");
		dataSave = new DataSave(this);
		layoutInflater = getLayoutInflater();
		// Created once and reused by every wordList call; its dismissal goes to
		// DialogDismissListener mode 8.
		wordListDialog = new ProgressDialog(this);
		wordListDialog.setOnDismissListener(new DialogDismissListener(8, this));
		TextView versiView = (TextView) findViewById(R.id.version);
		// If the package lookup fails, the version view keeps its layout text.
		try {
			PackageInfo pInfo = getPackageManager().getPackageInfo(
					getPackageName(), 0);
			String version = pInfo.versionName;
			versiView.setText(Html.fromHtml("Versi: <b>" + version + "</b>"));
		} catch (Exception e) {
		}
		hostEdit = (EditText) findViewById(R.id.editTextSettingHost);
		portEdit = (EditText) findViewById(R.id.editTextSettingPort);
		infoEdit = (EditText) findViewById(R.id.editTextSettingInfo);
		locationView = (TextView) findViewById(R.id.editTextSettingLocation);
		audioPoolEdit = (EditText) findViewById(R.id.editTextSettingAudioPool);
		vibrateCheck = (CheckBox) findViewById(R.id.checkBoxVibrate);
		pttToggleCheck = (CheckBox) findViewById(R.id.checkBoxPTTToggle);
		floatingPttCheck = (CheckBox) findViewById(R.id.checkBoxFloatingPTT);
		talkSizeSeek = (SeekBar) findViewById(R.id.seekBarTalkSize);
		talkMarginSeek = (SeekBar) findViewById(R.id.seekBarTalkMargin);
		exitButton = (Button) findViewById(R.id.buttonKeluar);
		accountPanelButton = (Button) findViewById(R.id.buttonPanelAkun);
		forgotPasswordButton = (Button) findViewById(R.id.buttonLupaSandi);
		talkNameCheck = (CheckBox) findViewById(R.id.checkBoxDisplayTalkName);
		monitorVolumeSeek = (SeekBar) findViewById(R.id.seekbarTalkMonitorVolume);
		showPttCheck = (CheckBox) findViewById(R.id.checkBoxShowPTT);
		myPictureCheck = (CheckBox) findViewById(R.id.checkBoxShowMyPicture);
		otherPictureCheck = (CheckBox) findViewById(R.id.checkBoxShowOtherPicture);
		otherPictureListCheck = (CheckBox) findViewById(R.id.checkBoxShowOtherPictureOnDialogPeoples);

		// MIGRATE LEGACY RIDER MODE TO HYBRID BLUETOOTH
		if (dataSave.gBoolean("bluetooth_rider")) {
			dataSave.sBoolean("bluetooth_hybrid", true, false);
			// Applied at once, so the hybrid box below reads the migrated value.
			dataSave.sBoolean("bluetooth_rider", false, true);
		}

		recordingToneCheck = (CheckBox) findViewById(R.id.checkBoxRecordingTone);
		buttonBackgroundCheck = (CheckBox) findViewById(R.id.checkBoxButtonBackground);
		audioProcessCheck = (CheckBox) findViewById(R.id.checkBoxAudioProcess);
		disableToneCheck = (CheckBox) findViewById(R.id.checkBoxDisableTone);
		wiredHeadsetCheck = (CheckBox) findViewById(R.id.checkBoxWiredHeadset);
		// Wired headset is on by default when nothing has been stored yet, unlike the other boxes,
		// which use gBoolean without a default.
		wiredHeadsetCheck.setChecked(dataSave.gBoolean("wired_headset", true));
		bluetoothLePttCheck = (CheckBox) findViewById(R.id.checkBoxBluetoothLePtt);
		bluetoothLePttCheck.setChecked(dataSave.gBoolean("bluetooth_le_ptt"));
		// The listeners are attached after setChecked, so restoring the saved state doesn't fire
		// them; SettingToggleListener mode 0 serves LE PTT and mode 1 serves hybrid.
		bluetoothLePttCheck.setOnCheckedChangeListener(new SettingToggleListener(this,
				0));
		bluetoothHybridCheck = (CheckBox) findViewById(R.id.checkBoxBluetoothHybrid);
		bluetoothHybridCheck.setChecked(dataSave.gBoolean("bluetooth_hybrid"));
		bluetoothHybridCheck.setOnCheckedChangeListener(new SettingToggleListener(this,
				1));

		if (dataSave == null) {
			dataSave = new DataSave(this);
		}

		// MIC BOOST
		micBoostSeek = (SeekBar) findViewById(R.id.seekBarMicBoost);
		micBoostValue = (TextView) findViewById(R.id.tvMicBoostValue);
		// A missing value means 0, which is 1.0x gain.
		int savedProgress = dataSave.gInt("mic_boost_progress", 0);
		micBoostSeek.setProgress(savedProgress);
		updateMicBoostLabel(savedProgress);

		// Mic and speaker seek bars use SettingSeekListener modes 1 and 2, attached after their
		// labels are initialised.
		micBoostSeek.setOnSeekBarChangeListener(new SettingSeekListener(this, 1));

		speakerBoostSeek = (SeekBar) findViewById(R.id.seekBarSpeakerBoost);
		speakerBoostValue = (TextView) findViewById(R.id.tvSpeakerBoostValue);
		int savedSpeakerProgress = dataSave.gInt("speaker_boost_progress", 0);
		speakerBoostSeek.setProgress(savedSpeakerProgress);
		updateSpeakerBoostLabel(savedSpeakerProgress);

		speakerBoostSeek.setOnSeekBarChangeListener(new SettingSeekListener(this, 2));
		themeNameView = (TextView) findViewById(R.id.tema_name);

		RadioGroup audioRadioGroup = (RadioGroup) findViewById(R.id.radioGroupAudioProfile);
		discussionRadio = (RadioButton) findViewById(R.id.radioModeDiskusi);
		karaokeRadio = (RadioButton) findViewById(R.id.radioModeKaraoke);
		// A missing profile defaults to 1. Only 2 checks karaoke, and any other stored value shows
		// discussion; save() writes back only 1 or 2.
		int saveProfile = dataSave.gInt("audio_profile", 1);
		if (saveProfile == 2) {
			karaokeRadio.setChecked(true);
		} else {
			discussionRadio.setChecked(true);
		}

		detectPttButton = (Button) findViewById(R.id.buttonDetectPTT);
		clearPttButton = (Button) findViewById(R.id.buttonClearPTT);
		// Must run after both PTT buttons are assigned, since it reads and relabels them.
		updatePttButton();

		// Detect uses SettingButtonClickListener mode 4 and clear uses mode 5.
		detectPttButton.setOnClickListener(new SettingButtonClickListener(this, 4));

		clearPttButton.setOnClickListener(new SettingButtonClickListener(this, 5));

		// KUNCI ORIENTASI LAYAR
		orientationGroup = (RadioGroup) findViewById(R.id.rg_orientasi_layar);

		// Baca pengaturan lama dari memori
		int savedOrientation = dataSave.gInt("screen_orientation");
		// 1 maps to landscape, 2 to auto, and anything else to portrait, the same mapping onResume
		// applies to the window.
		if (savedOrientation == 1) {
			orientationGroup.check(R.id.rb_landscape);
		} else if (savedOrientation == 2) {
			orientationGroup.check(R.id.rb_auto);
		} else {
			orientationGroup.check(R.id.rb_portrait); // Default Potrait
		}

		// Aktifkan perubahan ketika tombol ditekan
		orientationGroup.setOnCheckedChangeListener(new OrientationChangeListener(this));
		// The listener for this box is set later in onCreate, so the restore above doesn't trigger
		// it.
		pocScreenWakeCheck = (CheckBox) findViewById(R.id.checkBoxPocScreenWake);
		pocScreenWakeCheck.setChecked(dataSave.gBoolean("poc_screen_wake"));
		// VOX SETTING
		voxLevelSeek = (SeekBar) findViewById(R.id.seekBarVoxLevel);
		voxLevelValue = (TextView) findViewById(R.id.tvVoxLevelValue);
		voxDelaySeek = (SeekBar) findViewById(R.id.seekBarVoxDelay);
		voxDelayValue = (TextView) findViewById(R.id.tvVoxDelayValue);

		int level = dataSave.gInt("vox_level", 0);
		// Missing values default to level 0 and a delay of 1 second. The delay label "n Detik" is
		// filled only here; later changes go through SettingSeekListener mode 0, and level changes
		// go through mode 3.
		int delay = dataSave.gInt("vox_delay", 1);

		voxLevelSeek.setProgress(level);
		voxDelaySeek.setProgress(delay);

		updateVoxLevelLabel(level);
		voxDelayValue.setText(delay + " Detik");

		voxLevelSeek.setOnSeekBarChangeListener(new SettingSeekListener(this, 3));

		voxDelaySeek.setOnSeekBarChangeListener(new SettingSeekListener(this, 0));

		// An empty theme name shows "Monokrom", the same built-in theme that tema() lists first.
		if (dataSave.gString("tema_name").length() == 0)
			themeNameView.setText("Monokrom");
		else
			themeNameView.setText(dataSave.gString("tema_name"));

		uploadProgress = (ProgressBar) findViewById(R.id.image_upload);
		uploadProgress.setVisibility(View.GONE);

		passwordButton = (Button) findViewById(R.id.button_sandi);
		// The password button starts hidden and becomes visible below only for email accounts.
		passwordButton.setVisibility(View.GONE);

		picView = (ImageView) findViewById(R.id.pic);
		pictureLayout = (LinearLayout) findViewById(R.id.layout_pic);
		pictureLayout.setVisibility(View.GONE);
		passwordButton.setOnClickListener(new SettingButtonClickListener(this, 0));

		accountTypeView = (TextView) findViewById(R.id.account_type);

		// A non-empty "edata" marks an email account, which also lets the picture open the gallery
		// picker. Otherwise the Facebook name is shown, and the picture gets no click listener.
		if (dataSave.gString("edata").length() > 0) {
			picView.setOnClickListener(new GalleryPickClickListener(this));
			passwordButton.setVisibility(View.VISIBLE);
			accountTypeView.setText(Html
					.fromHtml("eMail (<b>" + dataSave.gString("mail")
							+ "</b>)"));
		} else {
			accountTypeView.setText(Html.fromHtml("Facebook (<b>"
					+ dataSave.gString("fname") + "</b>)"));
		}
		// Uses the stored "pic" URL when present and the blank drawable otherwise; any exception
		// from Picasso is ignored.
		try {
			if (dataSave.gString("pic").length() > 0) {
				Picasso.get().load(dataSave.gString("pic")).into(picView);
			} else {
				// LOAD FROM DRAWABLE
				Picasso.get().load(R.drawable.blank).into(picView);
			}
		} catch (Exception e) {
		}

		pictureLayout.setVisibility(View.VISIBLE);

		// ISI DATA
		hostEdit.setText(dataSave.gString("server_host"));
		// Port and audio pool are shown as text through "" + int; save() parses them back and
		// refuses to save on bad input.
		portEdit.setText("" + dataSave.gInt("server_port"));
		infoEdit.setText(dataSave.gString("info"));
		locationView.setText(dataSave.gString("location"));
		audioPoolEdit.setText("" + dataSave.gInt("audio_pool"));
		vibrateCheck.setChecked(dataSave.gBoolean("vibrate"));
		// The defaults here (size 4, margin 7, monitor 4) match the ones save() compares against
		// when it decides whether to reload the talk view.
		talkSizeSeek.setProgress(dataSave.gInt("talk_size", 4));
		talkMarginSeek.setProgress(dataSave.gInt("talk_margin", 7));
		pttToggleCheck.setChecked(dataSave.gBoolean("ptt_toggle"));
		floatingPttCheck.setChecked(dataSave.gBoolean("float_ptt"));
		talkNameCheck.setChecked(dataSave.gBoolean("show_talking_on_list"));
		monitorVolumeSeek.setProgress(dataSave.gInt("talk_monitor_volume", 4));
		showPttCheck.setChecked(dataSave.gBoolean("show_ptt_on_list"));
		myPictureCheck.setChecked(dataSave.gBoolean("show_my_picture"));
		otherPictureCheck.setChecked(dataSave.gBoolean("show_other_picture"));
		otherPictureListCheck.setChecked(dataSave
				.gBoolean("show_other_picture_on_list"));
		recordingToneCheck.setChecked(dataSave.gBoolean("recording_tone"));
		buttonBackgroundCheck.setChecked(dataSave.gBoolean("button_background"));
		audioProcessCheck.setChecked(dataSave.gBoolean("audio_process"));
		disableToneCheck.setChecked(dataSave.gBoolean("disable_tone"));
		// Edits to the info field go to InputWatcher mode 1.
		infoEdit.addTextChangedListener(new InputWatcher(1, this));
		exitButton.setOnClickListener(new SettingButtonClickListener(this, 1));
		// Both account buttons are wired only when the layout has them; exit uses
		// SettingButtonClickListener mode 1, the account panel mode 2 and forgot-password mode 3.
		if (accountPanelButton != null) {
			accountPanelButton.setOnClickListener(new SettingButtonClickListener(this, 2));
		}
		if (forgotPasswordButton != null) {
			forgotPasswordButton.setOnClickListener(new SettingButtonClickListener(this, 3));
		}
	}
	
	// Menerapkan Orientasi Layar saat menu dibuka
	@Override
	public final void onResume() {
		super.onResume();
		// Applies the stored orientation each time the screen resumes: 1 forces landscape, 2
		// follows the sensor, and any other value forces portrait.
		if (dataSave != null) {
			int mode = dataSave.gInt("screen_orientation");
			if (mode == 1) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE); // Paksa Landscape
			} else if (mode == 2) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR); // Sesuai putaran HP
			} else {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // Paksa Potrait
			}
		}
	}

	@Override
	public final void onStop() {
		super.onStop();
		// Clears the open-screen flag. A pending word-list request is cancelled and its progress
		// dialog dismissed, with errors from either step ignored.
		RunConfig.isSettingActivityOpened = false;
		if (wordListCall != null) {
			try {
				wordListCall.cancel();
			} catch (Exception e) {
			}
			try {
				wordListDialog.dismiss();
			} catch (Exception e2) {
			}
		}
	}

	public void privacy(View btn) {
		RunConfig.isInfoOpened = true;
		RunConfig.infoActivityType = 2;
		startActivity(new Intent(Setting.this, InfoActivity.class));

	}

	public void rate(View btn) {
		try {
			// Opens the store page by package id; if no app can handle the market: URI, the
			// exception is swallowed.
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=net.quarerio")));
		} catch (Exception e) {
		}
	}

	/**
	 * Writes nothing unless both number fields parse. Audio pool must be at least 10, so "8" and
	 * "abc" both set "Minimal 10" on that field and return. The port only has to parse, so "-1" is
	 * accepted.
	 */
	public void save(View btn) {
		int audioPool;
		try {
			audioPool = Integer.parseInt(audioPoolEdit.getText().toString());
		} catch (Exception e) {
			audioPoolEdit.setError("Minimal 10");
			audioPoolEdit.requestFocus();
			return;
		}
		if (audioPool < 10) {
			audioPoolEdit.setError("Minimal 10");
			audioPoolEdit.requestFocus();
			return;
		}
		int port;

		try {
			port = Integer.parseInt(portEdit.getText().toString());
		} catch (Exception e) {
			portEdit.setError("Port tidak valid");
			portEdit.requestFocus();
			return;
		}
		Intent callbackIntent = new Intent();
		// These comparisons must run before the writes below: afterwards stored and edited values
		// are equal. "setInfo" is put in the result only when the info text actually changed.
		if (!dataSave.gString("info").equals(infoEdit.getText().toString()))
			callbackIntent.putExtra("setInfo", true);
		// The talk view is flagged for reload only when size or margin differs from the stored
		// value, using the same defaults of 4 and 7 as onCreate.
		if (dataSave.gInt("talk_size", 4) != talkSizeSeek.getProgress()
				|| dataSave.gInt("talk_margin", 7) != talkMarginSeek.getProgress())
			RunConfig.reloadTalk = true;
		if (RunConfig.showTalkingOnList != talkNameCheck.isChecked()
				|| RunConfig.showPTTonList != showPttCheck.isChecked())
			RunConfig.reloadDialogPeoples = true;
		dataSave.sString("server_host", hostEdit.getText().toString(), false);
		dataSave.sInt("server_port", port, false);
		dataSave.sString("info", infoEdit.getText().toString(), false);
		dataSave.sInt("audio_pool", audioPool, false);
		dataSave.sBoolean("vibrate", vibrateCheck.isChecked(), false);
		dataSave.sInt("talk_size", talkSizeSeek.getProgress(), false);
		dataSave.sInt("talk_margin", talkMarginSeek.getProgress(), false);
		dataSave.sBoolean("ptt_toggle", pttToggleCheck.isChecked(), false);
		dataSave.sBoolean("float_ptt", floatingPttCheck.isChecked(), false);
		dataSave.sBoolean("show_talking_on_list", talkNameCheck.isChecked(), false);
		dataSave.sInt("talk_monitor_volume", monitorVolumeSeek.getProgress(), false);
		dataSave.sBoolean("show_ptt_on_list", showPttCheck.isChecked(), false);
		dataSave.sBoolean("show_my_picture", myPictureCheck.isChecked(), false);
		dataSave.sBoolean("show_other_picture", otherPictureCheck.isChecked(), false);
		dataSave.sBoolean("show_other_picture_on_list", otherPictureListCheck.isChecked(), false);
		dataSave.sBoolean("recording_tone", recordingToneCheck.isChecked(), false);
		dataSave.sBoolean("button_background", buttonBackgroundCheck.isChecked(), false);
		dataSave.sBoolean("audio_process", audioProcessCheck.isChecked(), false);
		dataSave.sBoolean("disable_tone", disableToneCheck.isChecked(), false);
		dataSave.sBoolean("wired_headset", wiredHeadsetCheck.isChecked(), false);
		dataSave.sBoolean("bluetooth_le_ptt", bluetoothLePttCheck.isChecked(), false);
		dataSave.sBoolean("bluetooth_hybrid", bluetoothHybridCheck.isChecked(), false);
		// SIMPAN MOD AUDIO BARU
		int selectedProfile = 1; // Default Diskusi
		if (karaokeRadio.isChecked()) {
			selectedProfile = 2; // Mode Karaoke (Stereo Musik)
		}
		dataSave.sInt("audio_profile", selectedProfile, false);
		RunConfig.audioProfile = selectedProfile;
		RunConfig.isStereo = (selectedProfile == 2);
		dataSave.sBoolean("poc_screen_wake", pocScreenWakeCheck.isChecked(), false);
		if (micBoostSeek != null) {
			int gainProgress = micBoostSeek.getProgress();
			dataSave.sInt("mic_boost_progress", gainProgress, false);
			// Progress 3 gives 1.0 + 0.6 = 1.6, the same number the label showed.
			RunConfig.micGain = 1.0f + (gainProgress * 0.2f);
		}
		if (speakerBoostSeek != null) {
			int speakerProgress = speakerBoostSeek.getProgress();
			dataSave.sInt("speaker_boost_progress", speakerProgress, false);
			RunConfig.speakerGain = 1.0f + (speakerProgress * 0.2f);
		}
		if (voxLevelSeek != null) {
			int currentLevel = voxLevelSeek.getProgress();
			dataSave.sInt("vox_level", currentLevel, false);
			RunConfig.voxLevel = currentLevel;
		}
		if (voxDelaySeek != null) {
			int currentDelay = voxDelaySeek.getProgress();
			dataSave.sInt("vox_delay", currentDelay, false);
			RunConfig.voxDelay = currentDelay;
		}
		dataSave.save();
		// Reads the audio pool back from DataSave after save(), so it gets the validated value
		// stored above.
		RunConfig.setAudioPool(dataSave.gInt("audio_pool"));
		RunConfig.setVibrate(vibrateCheck.isChecked());
		RunConfig.setTalkSize(talkSizeSeek.getProgress());
		RunConfig.setTalkMargin(talkMarginSeek.getProgress());
		RunConfig.setPTTasToggle(pttToggleCheck.isChecked());
		RunConfig.showTalkingOnList = talkNameCheck.isChecked();
		// Progress is scaled to tenths, so 4 becomes 0.4.
		RunConfig.talkMonitorVolume = monitorVolumeSeek.getProgress() / 10.0f;
		RunConfig.showPTTonList = showPttCheck.isChecked();
		RunConfig.recordingTone = recordingToneCheck.isChecked();
		RunConfig.buttonBackground = buttonBackgroundCheck.isChecked();
		RunConfig.audioProcess = audioProcessCheck.isChecked();
		RunConfig.disableTone = disableToneCheck.isChecked();
		RunConfig.wiredHeadset = wiredHeadsetCheck.isChecked();
		RunConfig.bluetoothLePtt = bluetoothLePttCheck.isChecked();
		
		// Hybrid is read from DataSave, which already holds the checkbox value written above. SCO
		// is started when either LE PTT or hybrid is on and stopped otherwise.
		if (RunConfig.bluetoothLePtt || dataSave.gBoolean("bluetooth_hybrid")) {
			BluetoothSCOManager.getInstance(this).startSCO();
		} else {
			BluetoothSCOManager.getInstance(this).stopSCO();
		}
		
		// The flag and result code 2 with callbackIntent are set before finish(), so the caller
		// receives them.
		RunConfig.checkSetting = true;
		setResult(2, callbackIntent);
		finish();
	}

	/**
	 * Sets the ThemeDialog fields and views before showing it. The progress bar stays visible and
	 * the more button hidden until loadThemes has run; more uses ThemeInstallListener mode 0 and
	 * the custom-theme button mode 1.
	 */
	public void tema(View v) {
		ThemeDialog td = new ThemeDialog(this);
		td.cancelled = false;
		td.page = 0;
		td.setContentView(R.layout.dialog_tema);
		td.setTitle("Pilih Tema");
		td.setting = this;
		LinearLayout container = td.container = (LinearLayout) td.findViewById(R.id.tema_container);
		(td.progressBar = (ProgressBar) td.findViewById(R.id.load)).setVisibility(View.VISIBLE);
		Button moreButton = (Button) td.findViewById(R.id.more);
		td.moreButton = moreButton;
		moreButton.setVisibility(View.GONE);
		moreButton.setOnClickListener(new ThemeInstallListener(td, 0));
		td.customEdit = (EditText) td.findViewById(R.id.edit_custom);
		((Button) td.findViewById(R.id.tombol_custom)).setOnClickListener(new ThemeInstallListener(td, 1));
		// The built-in "monokrom" theme is added first, before any loaded themes.
		container.addView(new ThemeItem(td, "monokrom", "Monokrom",
				"Tema Klasik QuareRio <i>(2015)</i><br>", "").view);
		td.show();
		td.loadThemes();
	}

	public void tos(View v) {
		RunConfig.isInfoOpened = true;
		RunConfig.infoActivityType = 1;
		startActivity(new Intent(Setting.this, InfoActivity.class));

	}

	/**
	 * A word list cached in RunConfig.infoWord is shown straight away. Otherwise a cancellable
	 * progress dialog (DialogButtonListener mode 1) appears and a GET to HostConfig.word is
	 * queued, with ApiCallback mode 1 handling the reply.
	 */
	public void wordList(View btn) {
		if (RunConfig.infoWord == null) {
			wordListDialog.setMessage("Membaca kata..");
			wordListDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Batal", new DialogButtonListener(this, 1));
			wordListDialog.show();
			// The client with 20-second timeouts is built only on first use and kept in
			// httpClient.
			if (httpClient == null) {
				final OkHttpClient.Builder httpClientBuilder = new OkHttpClient.Builder();
				httpClientBuilder.connectTimeout(20L, TimeUnit.SECONDS);
				httpClientBuilder.readTimeout(20L, TimeUnit.SECONDS);
				android.support.v4.media.session.Tls12Compat.apply(httpClientBuilder);
				httpClient = httpClientBuilder.build();
			}
			Request.Builder requestBuilder = new Request.Builder();
			requestBuilder.url(HostConfig.word);
			final Request request = requestBuilder.build();
			// Each tap while no list is cached starts a new request and replaces the stored call,
			// so onStop cancels only the latest one.
			this.wordListCall = httpClient.newCall(request);
			wordListCall.enqueue(new ApiCallback(this, 1));

		} else {
			showWordList();
		}

	}
}

/*
 * Settings page for a connected Bluetooth speaker: it shows the name, battery, stereo mode, EQ and
 * versions that the speaker reports, and sends the user's edits back, all through app-wide
 * broadcasts rather than direct calls. onCreate inflates a title bar and the settings body into
 * the blank area, builds the two dialogs around mHandler and wires the listeners; startImpl then
 * registers the receiver and asks for the connection state and settings. Incoming broadcasts
 * switch the controls on or off and fill the views, and every user edit goes through
 * setUIToSetting. Local pairing options live in the "Bluetooth Setting" shared preferences, and
 * the receiver stays registered until onDestroy.
 */
package com.dravovex.KEF_Remote.GUI;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.dravovex.Bluetooth.KEFBt50Setting;
import com.dravovex.KEFMUO.R;
import com.dravovex.KEF_Remote.System.mLog;

import java.lang.ref.WeakReference;

public class BTSpeakerSettingPage extends BaseActivity {
	/**
	 * Holds this activity itself; jumpActivity casts it back to Activity, and onDestroy clears it.
	 */
	private WeakReference<Context> myCon;

	private final String TAG = BTSpeakerSettingPage.class.getSimpleName();

	private ImageView tittleImg;
	private TextView title;
	private Button play_pause;

	private View bigTitleLayout;
	private LinearLayout blank;

	private FrameLayout quick_connect_layout;
	private Button quick_connect;
	private FrameLayout x2SpeakerLayout;
	/**
	 * Latest A2DP state from the receiver; the quick-connect button reads it to choose between the
	 * disconnect dialog and the pairing page.
	 */
	private boolean isA2dpConnect;
	private CheckBox restore_bt;
	private FrameLayout btConnectTo_layout;
	private LinearLayout control_layout;
	private TextView speakerName;
	private TextView batteryText;
	private CheckBox x2SpeakerCheckBox;
	private RadioButton x2_stereo;
	private RadioButton x2_double;
	private RadioGroup eq_group;
	private RadioButton eq_home;
	private RadioButton eq_rock;
	private RadioButton eq_outdoor;
	private TextView version;
	private TextView bt_version;
	private Button sendSetting;
	private CheckBox check_connect;
	private FrameLayout send_setting_layout;
	private RadioButton lightPair;
	private RadioButton soundPair;
	private CheckBox fast_pair;
	private CheckBox enable_light_pair;

	private DisconnectBT50Dialog disconnectBT50Dialog;
	private EditSpeakerNameDialog editSpeakerNameDialog;
	/**
	 * Last setting received from the speaker. setUIToSetting edits and resends this same object,
	 * so any fields the page does not edit go back with the values the speaker reported.
	 */
	private KEFBt50Setting curKEFBt50Setting;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mLog.i(TAG, TAG + " onCreate ");
		myCon = new WeakReference<Context>(this);
		
		// Both inflations pass false for attach, so nothing is added until the explicit addView
		// calls, which put the title first and the body below it.
		super.dismissSearchBtn();
		
		blank = (LinearLayout) findViewById(R.id.blank_space);
		LayoutInflater inflater = getLayoutInflater();
		View bodyLayout = inflater.inflate(R.layout.bluetooth_setting_page,
				blank, false);

		lightPair = (RadioButton) bodyLayout.findViewById(R.id.lightPair);
		soundPair = (RadioButton) bodyLayout.findViewById(R.id.soundPair);
		x2SpeakerLayout = (FrameLayout) bodyLayout
				.findViewById(R.id.x2SpeakerLayout);
		x2SpeakerCheckBox = (CheckBox) bodyLayout
				.findViewById(R.id.x2SpeakerCheckBox);
		btConnectTo_layout = (FrameLayout) bodyLayout
				.findViewById(R.id.btConnectTo_layout);
		quick_connect = (Button) bodyLayout.findViewById(R.id.quick_connect);
		quick_connect_layout = (FrameLayout) bodyLayout
				.findViewById(R.id.quick_connect_layout);
		control_layout = (LinearLayout) bodyLayout
				.findViewById(R.id.control_layout);
		speakerName = (TextView) bodyLayout.findViewById(R.id.speakerName);
		batteryText = (TextView) bodyLayout.findViewById(R.id.batteryText);
		x2_stereo = (RadioButton) bodyLayout.findViewById(R.id.x2_stereo);
		x2_double = (RadioButton) bodyLayout.findViewById(R.id.x2_double);
		eq_group = (RadioGroup) bodyLayout.findViewById(R.id.eq_group);
		eq_home = (RadioButton) bodyLayout.findViewById(R.id.eq_home);
		eq_outdoor = (RadioButton) bodyLayout.findViewById(R.id.eq_outdoor);
		eq_rock = (RadioButton) bodyLayout.findViewById(R.id.eq_rock);
		version = (TextView) bodyLayout.findViewById(R.id.version);
		bt_version = (TextView) bodyLayout.findViewById(R.id.bt_version);
		sendSetting = (Button) bodyLayout.findViewById(R.id.sendSetting);
		check_connect = (CheckBox) bodyLayout.findViewById(R.id.check_connect);
		send_setting_layout = (FrameLayout) bodyLayout
				.findViewById(R.id.send_setting_layout);
		restore_bt = (CheckBox) bodyLayout.findViewById(R.id.restore_bt);
		fast_pair = (CheckBox) bodyLayout.findViewById(R.id.fast_pair);
		enable_light_pair = (CheckBox) bodyLayout
				.findViewById(R.id.enable_light_pair);
		bigTitleLayout = inflater.inflate(
				R.layout.music_list_big_title_for_list, blank, false);
		
		tittleImg = (ImageView) bigTitleLayout.findViewById(R.id.song_item);
		title = (TextView) bigTitleLayout.findViewById(R.id.title);
		play_pause = (Button) bigTitleLayout.findViewById(R.id.play_pause);
		play_pause.setVisibility(View.GONE);
		tittleImg.setImageResource(R.drawable.setting_icon_white);
		title.setText(R.string.menu_setting);
		
		blank.addView(bigTitleLayout);
		blank.addView(bodyLayout);

		// Both dialogs report back through mHandler (what 2301 and 2302), so they must be built
		// after mHandler is set, which field initialisation guarantees.
		disconnectBT50Dialog = new DisconnectBT50Dialog(myCon.get(), mHandler);
		editSpeakerNameDialog = new EditSpeakerNameDialog(myCon.get(), mHandler);

		initBtn();

		startImpl();
	}

	/**
	 * Must run after initBtn, because the receiver may call setSettingToUI at once and that needs
	 * every view looked up.
	 */
	private void startImpl() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("BRO_A2DP_CONNECTION");
		filter.addAction("BRO_GET_KEF_BT50_SETTING_TO_UI");
		filter.addAction("BRO_GET_KEF_BT50_SEND_SETTING_FIN");
		filter.addAction("BRO_A2DP_DISCONNECT");
		filter.addAction("BRO_SCOKET_DISCONNECT");
		filter.addAction("BRO_BT_CONNECTED");
		// Registered on the application context, so it keeps receiving while the page is stopped;
		// onDestroy must unregister on that same context.
		getApplicationContext().registerReceiver(BTSpeakerSettingPageBro,
				filter);

		// Light pairing is the default. Both preferences default to true, so with nothing stored
		// light stays selected; sound is chosen only when the light preference is false and the
		// sound one is not.
		lightPair.setChecked(true);
		if (checkPairMode("Bluetooth_Light_Pair_Enable")) {
			lightPair.setChecked(true);
		} else if (checkPairMode("Bluetooth_Sound_Pair_Enable")) {
			soundPair.setChecked(true);
		}

		// Seeds "CSR8670" only when no value is stored, so a user's earlier choice is never
		// overwritten.
		if (getConnectTo() == null) {
			setConnectTo("CSR8670");
		}

		initX2SpeakerCheckBox();

		sendBRO("BRO_CHECK_A2DP_CONNECTION");
		sendBRO("BRO_GET_BT_SPEAKER_SETTING");

		super.titleRefleshAniStart();

		// Controls start hidden and reappear only when the receiver reports a connection or
		// delivers a setting.
		disableControlImpl();
	}

	/**
	 * Sends a bare broadcast with no extras; each request is logged at wtf level.
	 */
	private void sendBRO(String action) {
		Intent intent = new Intent();
		intent.setAction(action);
		sendBroadcast(intent);

		mLog.wtf(TAG, "sendBRO " + action);
	}

	/**
	 * Forwards every action to broadcastReceiverImpl, which runs on the main thread as receivers
	 * do, so it can touch views directly.
	 */
	private BroadcastReceiver BTSpeakerSettingPageBro = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			broadcastReceiverImpl(context, intent);
		}

	};

	/**
	 * All branches run inside one try block, so a bad extra is only logged and does not crash the
	 * receiver.
	 */
	private void broadcastReceiverImpl(Context context, Intent intent) {
		try {
			if (intent.getAction().equals("BRO_A2DP_CONNECTION")) {
				isA2dpConnect = intent.getBooleanExtra("isA2dpConnect", false);
				if (isA2dpConnect) {
					enableControlImpl();
				} else {
					disableControlImpl();
				}
			} else if (intent.getAction().equals(
					"BRO_GET_KEF_BT50_SETTING_TO_UI")) {
				// A missing extra gives null, which setSettingToUI ignores, but the title
				// animation is still stopped.
				curKEFBt50Setting = intent
						.getParcelableExtra("kefBt50Setting");
				super.titleRefleshAniStop();
				setSettingToUI(curKEFBt50Setting);
			} else if (intent.getAction().equals(
					"BRO_GET_KEF_BT50_SEND_SETTING_FIN")) {
				// After the speaker confirms a write, the settings are read again so the page
				// shows what the speaker actually applied.
				sendBRO("BRO_GET_BT_SPEAKER_SETTING");
			} else if (intent.getAction().equals("BRO_A2DP_DISCONNECT")) {
				isA2dpConnect = false;
				disableControlImpl();
			} else if (intent.getAction().equals("BRO_SCOKET_DISCONNECT")) {
				super.titleRefleshAniStop();
			} else if (intent.getAction().equals("BRO_BT_CONNECTED")) {
				// A new Bluetooth link triggers the same two requests as startup.
				sendBRO("BRO_CHECK_A2DP_CONNECTION");
				sendBRO("BRO_GET_BT_SPEAKER_SETTING");
			}
		} catch (Exception e) {
			mLog.e(TAG, "broadcastReceiverImpl error " + e);
		}
	}

	/**
	 * Maps device codes to views. Mode 1 means a single speaker; mode 4 selects stereo, and any
	 * other mode selects double. EQ 1, 2 and 3 select home, outdoor and rock; any other EQ value
	 * leaves the group unchanged. Example: mode 4 and EQ 3 check the x2 box, stereo and rock.
	 */
	private void setSettingToUI(KEFBt50Setting setting) {
		if (setting != null) {
			String name = setting.getName();
			mLog.d(TAG, "setting: " + setting.toString());

			// The name is trimmed for display only; setUIToSetting sends the text field as it is.
			speakerName.setText(name.trim());
			batteryText.setText(setting.getBattery() + "%");

			if (setting.getMode() == 1) {
				x2SpeakerCheckBox.setChecked(false);
			} else {
				x2SpeakerCheckBox.setChecked(true);
				// Re-evaluated after checking the box, because setChecked does not fire the click
				// listener that normally toggles the x2 layout.
				initX2SpeakerCheckBox();

				if (setting.getMode() == 4) {
					x2_stereo.setChecked(true);
				} else {
					x2_double.setChecked(true);
				}
			}

			if (setting.getEQ() == 1) {
				eq_home.setChecked(true);
			} else if (setting.getEQ() == 2) {
				eq_outdoor.setChecked(true);
			} else if (setting.getEQ() == 3) {
				eq_rock.setChecked(true);
			} else {
				setting.getEQ();
			}

			enableControlImpl();

			version.setText(setting.getVersion());
			bt_version.setText(setting.getBtVersion());

			// Only this path makes control_layout visible; enableControlImpl alone leaves it as it
			// was.
			control_layout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Reads the views back into device codes using the same mapping as setSettingToUI: unchecked
	 * x2 gives mode 1, stereo 4, double 2, and EQ home 1, outdoor 2, rock 3. With an empty name, a
	 * toast is shown and nothing is sent.
	 */
	private void setUIToSetting() {
		if (curKEFBt50Setting == null) {
			curKEFBt50Setting = new KEFBt50Setting();
		}

		if (speakerName.getText().toString().length() == 0) {
			Toast.makeText(myCon.get(), "You must set a name for BT50 !",
					Toast.LENGTH_SHORT).show();
			return;
		}

		curKEFBt50Setting.setName(speakerName.getText().toString());

		if (!x2SpeakerCheckBox.isChecked()) {
			curKEFBt50Setting.setMode(1);
		} else {
			// If neither radio is checked, the mode keeps its previous value.
			if (x2_stereo.isChecked()) {
				curKEFBt50Setting.setMode(4);
			} else if (x2_double.isChecked()) {
				curKEFBt50Setting.setMode(2);
			}
		}

		if (eq_home.isChecked()) {
			curKEFBt50Setting.setEQ(1);
		} else if (eq_outdoor.isChecked()) {
			curKEFBt50Setting.setEQ(2);
		} else if (eq_rock.isChecked()) {
			curKEFBt50Setting.setEQ(3);
		}

		mLog.wtf(TAG, "setUIToSetting " + curKEFBt50Setting.toString());

		Intent intent = new Intent();
		intent.setAction("BRO_SET_SETTING_TO_KEF_BT50");
		intent.putExtra("kefBt50Setting", curKEFBt50Setting);
		sendBroadcast(intent);
	}

	/**
	 * Unlike enableControlImpl, this also hides control_layout and stops the title refresh
	 * animation. The quick-connect icon and the two hidden layouts are set the same way in both
	 * states.
	 */
	private void disableControlImpl() {
		quick_connect.setBackgroundResource(R.drawable.go_grey);

		btConnectTo_layout.setVisibility(View.GONE);
		send_setting_layout.setVisibility(View.GONE);
		control_layout.setVisibility(View.GONE);

		speakerName.setVisibility(View.GONE);
		batteryText.setVisibility(View.GONE);
		version.setVisibility(View.GONE);

		super.titleRefleshAniStop();
	}

	private void enableControlImpl() {
		quick_connect.setBackgroundResource(R.drawable.go_grey);

		btConnectTo_layout.setVisibility(View.GONE);
		send_setting_layout.setVisibility(View.GONE);

		speakerName.setVisibility(View.VISIBLE);
		batteryText.setVisibility(View.VISIBLE);
		version.setVisibility(View.VISIBLE);
	}

	private void initBtn() {
		lightPair.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setLightOrSound();
			}
		});
		soundPair.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setLightOrSound();
			}
		});
		// A click listener rather than a checked-change one, so programmatic setChecked in
		// setSettingToUI does not send anything. Unchecking sends mode 1 at once; checking only
		// reveals the layout and waits for a stereo or double click.
		x2SpeakerCheckBox.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				initX2SpeakerCheckBox();
				if (!x2SpeakerCheckBox.isChecked()) {
					setUIToSetting();
				}
			}
		});
		// One listener shared by the five mode and EQ radios, so any choice is sent to the speaker
		// at once.
		View.OnClickListener sendChoice = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setUIToSetting();
			}
		};
		x2_stereo.setOnClickListener(sendChoice);
		x2_double.setOnClickListener(sendChoice);
		eq_home.setOnClickListener(sendChoice);
		eq_outdoor.setOnClickListener(sendChoice);
		eq_rock.setOnClickListener(sendChoice);
		quick_connect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isA2dpConnect) {
					disconnectBT50Dialog.show();
				} else {
					jumpActivity(BluetoothPairPage.class);
				}
			}
		});
		speakerName.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				editSpeakerNameDialog.show(speakerName.getText().toString());
			}
		});
		sendSetting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setUIToSetting();
			}
		});

		// for check connect
		initCheckConnect();
		check_connect
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						setCheckConnect(isChecked);
					}
				});

		// for restore bt
		initRestoreBt();
		restore_bt
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						setRestoreBt(isChecked);
					}
				});

		// for faster pair
		initFastPair();
		fast_pair
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						setFastPair(isChecked);
					}
				});

		// for light_pair
		initEnableLightPair();
		enable_light_pair
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						setEnableLightPair(isChecked);
					}
				});

		super.titleRefelshImpl();
	}

	@Override
	public void titleRefelshImpl() {
		// Only when the base animation start returns false are the connection state and settings
		// queried again.
		if (!super.titleRefleshAniStart()) {
			sendBRO("BRO_CHECK_A2DP_CONNECTION");
			sendBRO("BRO_GET_BT_SPEAKER_SETTING");
		}
	}

	/**
	 * Opens the page with a custom slide; finishActivity plays the reverse pair of animations.
	 */
	private void jumpActivity(Class<?> pageClass) {
		Intent intent = new Intent(myCon.get(), pageClass);
		myCon.get().startActivity(intent);
		((Activity) myCon.get()).overridePendingTransition(
				R.anim.activity_in, R.anim.activity_out);
	}

	private void initCheckConnect() {
		SharedPreferences pref = myCon.get().getSharedPreferences(
				"Bluetooth Setting", Activity.MODE_PRIVATE);
		// Stored inverted: a checked box stores false for the startup-check key. With nothing
		// stored, the key reads true and the box starts unchecked.
		check_connect.setChecked(!pref.getBoolean(
				"Bluetooth_Need_Check_Connect_At_Start_Up", true));
	}

	private void setCheckConnect(boolean chk) {
		SharedPreferences pref = myCon.get().getSharedPreferences(
				"Bluetooth Setting", Activity.MODE_PRIVATE);
		Editor editor = pref.edit();
		editor.putBoolean("Bluetooth_Need_Check_Connect_At_Start_Up", !chk);
		editor.commit();
	}

	private void initRestoreBt() {
		SharedPreferences pref = myCon.get().getSharedPreferences(
				"Bluetooth Setting", Activity.MODE_PRIVATE);
		restore_bt.setChecked(pref.getBoolean("Bluetooth_Restore_BT", false));
	}

	private void setRestoreBt(boolean chk) {
		SharedPreferences pref = myCon.get().getSharedPreferences(
				"Bluetooth Setting", Activity.MODE_PRIVATE);
		Editor editor = pref.edit();
		editor.putBoolean("Bluetooth_Restore_BT", chk);
		editor.commit();
	}

	private void initFastPair() {
		// Writes true before reading, so the box always starts checked and a stored false is
		// replaced on every page creation.
		setFastPair(true);
		SharedPreferences pref = myCon.get().getSharedPreferences(
				"Bluetooth Setting", Activity.MODE_PRIVATE);
		fast_pair.setChecked(pref.getBoolean("Bluetooth_Faster_BT", true));
	}

	private void setFastPair(boolean chk) {
		SharedPreferences pref = myCon.get().getSharedPreferences(
				"Bluetooth Setting", Activity.MODE_PRIVATE);
		Editor editor = pref.edit();
		editor.putBoolean("Bluetooth_Faster_BT", chk);
		editor.commit();
	}

	private void initEnableLightPair() {
		SharedPreferences pref = myCon.get().getSharedPreferences(
				"Bluetooth Setting", Activity.MODE_PRIVATE);
		enable_light_pair.setChecked(pref.getBoolean(
				"Bluetooth_Enable_Light_Pair", true));
	}

	private void setEnableLightPair(boolean chk) {
		SharedPreferences pref = myCon.get().getSharedPreferences(
				"Bluetooth Setting", Activity.MODE_PRIVATE);
		Editor editor = pref.edit();
		editor.putBoolean("Bluetooth_Enable_Light_Pair", chk);
		editor.commit();
	}

	@SuppressWarnings("unused")
	private boolean getEnableLightPair() {
		SharedPreferences pref = myCon.get().getSharedPreferences(
				"Bluetooth Setting", Activity.MODE_PRIVATE);
		return pref.getBoolean("Bluetooth_Enable_Light_Pair", true);
	}

	private void initX2SpeakerCheckBox() {
		// isShown also needs every ancestor to be visible, so the x2 layout stays hidden while its
		// parents are hidden, even if the box is checked.
		if (x2SpeakerCheckBox.isChecked() && x2SpeakerCheckBox.isShown()) {
			x2SpeakerLayout.setVisibility(View.VISIBLE);
		} else {
			x2SpeakerLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Stores both radio states together; with the two buttons in one group, exactly one key ends
	 * up true after a click.
	 */
	private void setLightOrSound() {
		boolean lightPairChecked = lightPair.isChecked();
		boolean soundPair = this.soundPair.isChecked();

		SharedPreferences pref = myCon.get().getSharedPreferences(
				"Bluetooth Setting", Activity.MODE_PRIVATE);
		Editor editor = pref.edit();
		editor.putBoolean("Bluetooth_Light_Pair_Enable", lightPairChecked);
		editor.putBoolean("Bluetooth_Sound_Pair_Enable", soundPair);
		editor.commit();
	}

	/**
	 * Unknown or null keys return true, as do the two known keys when they are unset.
	 */
	private boolean checkPairMode(String mode) {
		SharedPreferences pref = myCon.get().getSharedPreferences(
				"Bluetooth Setting", Activity.MODE_PRIVATE);
		if (mode != null && mode.equals("Bluetooth_Light_Pair_Enable")) {
			return pref.getBoolean("Bluetooth_Light_Pair_Enable", true);
		} else if (mode != null && mode.equals("Bluetooth_Sound_Pair_Enable")) {
			return pref.getBoolean("Bluetooth_Sound_Pair_Enable", true);
		} else {
			return true;
		}
	}

	private String getConnectTo() {
		SharedPreferences pref = myCon.get().getSharedPreferences(
				"Bluetooth Setting", Activity.MODE_PRIVATE);
		return pref.getString("Bluetooth_Connect_To", null);
	}

	/**
	 * Null or empty values are ignored, so an existing value is never cleared through this method.
	 */
	private void setConnectTo(String key) {
		if (key == null || key.length() == 0) {
			return;
		}

		SharedPreferences pref = myCon.get().getSharedPreferences(
				"Bluetooth Setting", Activity.MODE_PRIVATE);
		Editor editor = pref.edit();
		editor.putString("Bluetooth_Connect_To", key);
		editor.commit();
	}

	/**
	 * Each navigation override runs the base action and then closes this page, so it does not stay
	 * in the back stack.
	 */
	@Override
	public void changeSpeakerImpl() {
		super.changeSpeakerImpl();
		
		finish();
	}

	@Override
	public void otherServerImpl() {
		super.otherServerImpl();
		
		finish();
	}

	@Override
	public void internetRadioImpl() {
		super.internetRadioImpl();
		
		finish();
	}

	@Override
	public void onlineMusicImpl() {
		super.onlineMusicImpl();
		
		finish();
	}

	@Override
	public void myMusicImpl() {
		super.myMusicImpl();
		
		finish();
	}

	@Override
	public void playlistImpl() {
		super.playlistImpl();
		
		finish();
	}

	@Override
	public void homeImpl() {
		super.homeImpl();
		
		finish();
	}

	@Override
	public void likeImpl() {
		super.likeImpl();
		
		finish();
	}

	@Override
	public void settingImpl() {}

	@Override
	public void stereoPairingGuide() {
		super.stereoPairingGuide();
		
		finish();
	}

	@Override
	public void onKeyUpBackImpl() {
		finishActivity();
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 2301 pauses playback, asks for the current speaker to be disconnected and opens the
			// pairing page. 2302 carries the edited name in obj, shows it and sends the full
			// setting at once.
			if (msg.what == 2301) {
				// pause
				sendBRO("BRO_PLAY_MUSIC_PAUSE");
				// disconnect
				sendBRO("BRO_DISCONNECT_CURRENT_BT_SPK");
				// jump bt pair page
				jumpActivity(BluetoothPairPage.class);
			} else if (msg.what == 2302) {
				String name = (String) msg.obj;
				speakerName.setText(name);
				setUIToSetting();
			}
		};
	};

	private void finishActivity() {
		finish();
		this.overridePendingTransition(R.anim.activity_in2, R.anim.activity_out2);
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Runs on every return to the foreground, so the page refreshes after the pairing page or
		// any other screen.
		sendBRO("BRO_CHECK_A2DP_CONNECTION");
		sendBRO("BRO_GET_BT_SPEAKER_SETTING");

		mLog.i(TAG, TAG + " onStart ");
	}

	@Override
	protected void onResume() {
		super.onResume();

		mLog.i(TAG, TAG + " onResume ");
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		mLog.i(TAG, TAG + " onPause ");
	}

	@Override
	protected void onStop() {
		super.onStop();
		
		mLog.i(TAG, TAG + " onStop ");
		
		// Asks for a pending SPP connection attempt to be cancelled whenever the page leaves the
		// foreground.
		sendBRO("BRO_CANCEL_SPP_CONNECT");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		mLog.i(TAG, TAG + " onDestroy ");
		
		// From here on no broadcasts reach this page; the views are then detached from blank.
		getApplicationContext().unregisterReceiver(BTSpeakerSettingPageBro);
		
		blank.removeAllViews();
		
		blank = null;
		myCon = null;
	}

}

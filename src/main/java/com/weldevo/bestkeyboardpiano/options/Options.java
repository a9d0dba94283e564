/*
 * Holds the keyboard settings in public static fields, fills them from the app's shared
 * preferences in loadPreferences, and lets this screen edit them through two check boxes and a
 * seek bar. Each control first shows its field, then gets a listener that writes the field and
 * calls storeChange, which saves all three values together and raises bConfigurationChanged. In
 * finish that flag decides whether Piano is started again.
 */
package com.weldevo.bestkeyboardpiano.options;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import com.weldevo.bestkeyboardpiano.Piano;

import pl.weldevo.bestkeyboardpiano.R;

/**
 * Settings: note names on the keys, how many white keys fill the screen, and the whole keyboard
 * while a track plays. Every change is stored at once and sets bConfigurationChanged.
 */
public class Options extends Activity {

	/**
	 * Keys under which loadPreferences reads and storeChange writes; the two must use the same
	 * ones or a saved value is never read back.
	 */
	private static final String KEY_SUBTITLES = "subtitles";
	private static final String KEY_KEYS_COUNT = "keysCount";
	private static final String KEY_FULL_KEYBOARD = "fullKeyboard";
	// od jednej oktawy do calej klawiatury
	private static final int MIN_KEYS = 7;
	/**
	 * The seek bar runs from 0 to MAX_KEYS - MIN_KEYS, that is 0 to 45, and a progress p stands
	 * for p + 7 keys.
	 */
	private static final int MAX_KEYS = 52;

	public static boolean bOptionsSubtitles = true;
	public static int nOptionsKeysCount = 14;
	public static boolean bShowFullKeyboard = false;
	public static boolean bConfigurationChanged = false;

	private SharedPreferences preferences;
	private TextView keysCountText;

	/**
	 * Uses the same defaults as the field initialisers, so with nothing stored the fields become
	 * true, 14 and false whatever they held before; bConfigurationChanged is left alone.
	 */
	public static void loadPreferences(Context context) {
		SharedPreferences p = context.getSharedPreferences(Piano.MyPREFERENCES, Context.MODE_PRIVATE);
		bOptionsSubtitles = p.getBoolean(KEY_SUBTITLES, true);
		nOptionsKeysCount = p.getInt(KEY_KEYS_COUNT, 14);
		bShowFullKeyboard = p.getBoolean(KEY_FULL_KEYBOARD, false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.options);
		preferences = getSharedPreferences(Piano.MyPREFERENCES, MODE_PRIVATE);

		CheckBox subtitles = (CheckBox) findViewById(R.id.options_subtitles);
		subtitles.setChecked(bOptionsSubtitles);
		subtitles.setOnCheckedChangeListener((v, checked) -> {
			bOptionsSubtitles = checked;
			storeChange();
		});

		CheckBox fullKeyboard = (CheckBox) findViewById(R.id.options_fullkeyboard);
		fullKeyboard.setChecked(bShowFullKeyboard);
		fullKeyboard.setOnCheckedChangeListener((v, checked) -> {
			bShowFullKeyboard = checked;
			storeChange();
		});

		keysCountText = (TextView) findViewById(R.id.options_keys_text);
		SeekBar keysCount = (SeekBar) findViewById(R.id.options_keys);
		keysCount.setMax(MAX_KEYS - MIN_KEYS);
		// Set before the listener is attached, so showing the current count saves nothing and does
		// not raise bConfigurationChanged; the check boxes keep the same order.
		keysCount.setProgress(nOptionsKeysCount - MIN_KEYS);
		showKeysCount();
		keysCount.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Example: progress 21 gives 28 keys. Every step of a drag, and any setProgress
				// from code, lands here.
				nOptionsKeysCount = progress + MIN_KEYS;
				storeChange();
				showKeysCount();
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
	}

	// zapis wszystkich ustawien, odwrotnosc loadPreferences
	private void storeChange() {
		preferences.edit()
				.putBoolean(KEY_SUBTITLES, bOptionsSubtitles)
				.putInt(KEY_KEYS_COUNT, nOptionsKeysCount)
				.putBoolean(KEY_FULL_KEYBOARD, bShowFullKeyboard)
				.apply();
		// Raised on any edit, even one that puts a setting back to its old value, and not cleared
		// here.
		bConfigurationChanged = true;
	}

	private void showKeysCount() {
		keysCountText.setText(getString(R.string.options_keys, nOptionsKeysCount));
	}

	// Piano applies the settings only when it is created, so a change brings it back afresh.
	@Override
	public void finish() {
		if (bConfigurationChanged)
			startActivity(new Intent(this, Piano.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		super.finish();
	}
}

/*
 * Constants for the app: menu item ids, the storage permission request code, recorder states, ad
 * unit ids, the tracks folder name, key counts and timings, scaled button state codes and three
 * resource id tables. SplashActivity reads the request code, the folder name and the ad ids.
 */
package com.weldevo.bestkeyboardpiano;

import pl.weldevo.bestkeyboardpiano.R;

/**
 *Wymiary przyjmowane dla pianina 52bialeklawisze,36dzwiekow(bemoli i krzyzykow)
 */
public interface PianoConst {
	
	public static final int MENU_SETTINGS = 1;
	public static final int MENU_OUR_APPLICTIONS = 2;
	public static final int MENU_ABOUT = 3;
	public static final int MENU_EXIT = 4;

    /**
     * SplashActivity passes this to requestPermissions and checks for it again in
     * onRequestPermissionsResult, so both places must keep using this constant.
     */
    public static final int REQUEST_READ_STORAGE = 33;


    public static final boolean GOOGLE = true;
	/**
	 * Three distinct states. Values are compared as ints, so they must stay unique.
	 */
	public final static int IDLE = 0;
	public final static int RECORDING = 1;
	public final static int PLAYING = 2;
    public static final String ADMOB_APP_ID = "YOUR_ADMOB_APP_ID";
    public static final String ADMOB_FULL_SCREEN_ID = "YOUR_ADMOB_FULL_SCREEN_ID";

    public static final String ADMOB_BANNER_ID = "YOUR_ADMOB_BANNER_ID";
    /**
     * Starts with a slash. SplashActivity appends it by string concatenation to the storage path
     * and also passes it as the child of new File, where the slash still resolves to a subfolder.
     */
    public static final String FOLDER_NAME = "/piano_hits_tracks";


	public static final int PIANOWHITEKEYSCOUNT = 52;
	public static final int PIANOBLACKKEYSCOUNT = 36;
	public static final int RECORDER_BLINKINGTIME = 250;
	public static final int PLAYER_KEYSFADINGTIME = 80;

	/**
	 * Six codes, 0 to 5: a normal and a small variant for each of off, on and wrong.
	 */
	public static final int SCALED_BUTTON_OFF = 0;
	public static final int SCALED_BUTTON_ON = 1;
	public static final int SCALED_SMALLBUTTON_OFF = 2;
	public static final int SCALED_SMALLBUTTON_ON = 3;
	public static final int SCALED_BUTTON_WRONG = 4;
	public static final int SCALED_SMALLBUTTON_WRONG = 5;
	
	
	/**
	 * Ten view ids whose names match LIST_DESKDRAWABLES position by position. Adding or reordering
	 * an entry in one array needs the same change in the other.
	 */
	public static final int[] LIST_DESKITEMS = { R.id.piano_banner,
												 R.id.piano_play,
												 R.id.piano_record,
												 R.id.piano_save,
												 R.id.piano_load,
												 R.id.piano_minipiano_left1,
												 R.id.piano_minipiano_left8,
												 R.id.piano_minipiano_right1,
												 R.id.piano_minipiano_right8,
												 R.id.piano_minipiano };
	
	/**
	 * Each button entry uses its _off drawable. The banner and minipiano entries have a single
	 * drawable.
	 */
	public static final int[] LIST_DESKDRAWABLES = { R.drawable.piano_banner,
													 R.drawable.piano_play_off,
													 R.drawable.piano_record_off,
													 R.drawable.piano_save_off,
													 R.drawable.piano_load_off,
													 R.drawable.piano_minipiano_left1_off,
													 R.drawable.piano_minipiano_left8_off,
													 R.drawable.piano_minipiano_right1_off,
													 R.drawable.piano_minipiano_right8_off,
													 R.drawable.piano_minipiano };

	/**
	 * Nine layouts in order, so index n holds piano_octave n, for n from 0 to 8.
	 */
	public static final int[] LIST_OCTAVES = { R.layout.piano_octave0, R.layout.piano_octave1, R.layout.piano_octave2,
											   R.layout.piano_octave3, R.layout.piano_octave4, R.layout.piano_octave5,
											   R.layout.piano_octave6, R.layout.piano_octave7, R.layout.piano_octave8 };


}

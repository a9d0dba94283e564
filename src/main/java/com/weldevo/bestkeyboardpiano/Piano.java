/*
 * Runs a scrollable on-screen piano of 52 white and 36 black keys that sounds each touched key,
 * records played keys with timestamps, and replays, saves or loads such tracks. onCreate and
 * onResume inflate and size the views. Keyboard touches reach onTouchEvent through a listener on
 * the scroll view, are matched to a key by screen rectangles cached in m_KeysArea, and go through
 * SetClick, which swaps the key bitmap, fills a finger slot and plays the sound. m_nCurrentState
 * gates the toolbar actions, and playback is a chain of Handler posts stepping through
 * m_vectRecords.
 */
package com.weldevo.bestkeyboardpiano;

import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.SystemClock;
import android.support.v4.widget.DrawerLayout;
import android.text.InputFilter;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdSize;
import com.weldevo.bestkeyboardpiano.Common.LockedScrollView;
import com.weldevo.bestkeyboardpiano.Common.PlaySound;
import com.weldevo.bestkeyboardpiano.filemanage.RecordItem;
import com.weldevo.bestkeyboardpiano.filemanage.TracksTools;
import com.weldevo.bestkeyboardpiano.options.Options;
import com.weldevo.bestkeyboardpiano.tracks.LoadTrack;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Vector;

import pl.weldevo.bestkeyboardpiano.R;
import pl.weldevo.netigenapi.BaseBannerActivity;
import pl.weldevo.netigenapi.Utils;

/**
 * Implements OnTouchListener so that InitBackground can register this activity on the toolbar and
 * mini-piano views; keyboard touches take the separate route through onTouchEvent.
 */
public class Piano extends BaseBannerActivity implements OnTouchListener, PianoConst{
	
	/**
	 * Static, so every instance of this activity shares one player; playSound and playMutedSound
	 * both call through it.
	 */
	public static PlaySound snd;
	// tablica wszystkich 52 klawiszy
	private ImageView[] m_Buttons;
	// tablica przetworzonych klawiszy (mniejszych)
	private Bitmap[] m_scaledButtons;
	// 9 oktaw
	private RelativeLayout[] m_Octaves;
	// tablica czarnych klawiszy
	private ImageView[] m_SmallButtons;
	// kontekst obecnej aktywnosci
	private Context m_Context;
	private static final String PREFERENCES_NAME = "myPreferences";

	/**
	 * Source key bitmaps at native size, decoded in GetBitmapsSize, so that each rescale in
	 * SetScaledBitmaps starts from the original and not from an already shrunk copy.
	 */
	private Bitmap bitmapButtonOff;
	private Bitmap bitmapButtonOn;
	private Bitmap bitmapSmallButtonOff;
	private Bitmap bitmapSmallButtonOn;
	// ile klawiszy zmiesci sie na ekranie
	private int nMaxKeysPerScreen;
    // left drawer
    private ListView drawerMenuList;
    // parent view of drawer
    private DrawerLayout drawerMenuLayout;
	// wskaznik na fragmenty
	private FragmentTransaction fragmentTransaction;

    // wskaznik na fragment ViewPagera
    private ViewPagerFragment viewPagerFragment;
	// fragments may be committed only between onStart and onStop
	private boolean canCommitFragments;
	
	public Piano() {
		
	}
	
	// glowny layout
	private LinearLayout m_Layout;
	// ID zdolne do klikniecia bitmapy na banerze
	private View[] m_DeskItems;
	// rozmiar na ekranie urzadzenia
	private int m_nDeviceHeight;
	/**
	 * Display size from GetBitmapsSize; key widths come from dividing this width, and
	 * changePianoPos and onTouchMiniPiano subtract half of it to centre a key.
	 */
	private int m_nDeviceWidth;
	/**
	 * Scroll offset saved when TurnFullKeyboard switches to all white keys, and restored when it
	 * switches back.
	 */
	private int m_nPianoPosition;
	/**
	 * Number of white keys the current scaling fits across the display; it equals
	 * PIANOWHITEKEYSCOUNT exactly when the whole keyboard is shown, which TurnFullKeyboard and
	 * SetMiniPiano test.
	 */
	private int m_nVisibleKeysCount;
	/**
	 * Indexed like m_KeysArea; a false entry means no rectangle was built for that key, so
	 * LookForHit must skip it.
	 */
	private boolean [] m_KeysVisible;
	// szerokosc bialego klawisza
	private int m_nWhiteKeyWidth;
	/**
	 * Native pixel size of the white key drawable, read from the first white key in
	 * GetBitmapsSize.
	 */
	private int whiteKeyHeight;
	private int whiteKeyWidth;
	/**
	 * White width divided by black width; SetScaledBitmaps divides the new white width by it, so
	 * black keys keep their proportion to white ones.
	 */
	private double keysWidthScalar;
	/**
	 * Height-to-width ratio of each key bitmap, used to keep the aspect when keys are shrunk.
	 */
	private double whiteKeysHeightScalar;
	private double blackKeysHeightScalar;
	private int blackKeyWidth;
	private int blackKeyHeight;
	/**
	 * Screen-coordinate rectangles of the 88 keys, white keys at 0–51 and black keys at 52–87. A
	 * null value means stale, and onTouchEvent rebuilds it before the next hit test.
	 */
	private Rect[] m_KeysArea;
	/**
	 * Alternates between 0 and 1 on each blinkRecorder run.
	 */
	private int m_nTick;
	/**
	 * Ten finger slots, each holding the key that a pointer or a playback note keeps down, or -1
	 * when free. Touch uses the pointer index as its slot; playback uses slots 5 to 9 through
	 * nPlayerKey.
	 */
	private	int[] m_nLastClicked;
	/**
	 * Visible key count from before the switch to the full keyboard, so the earlier scale can be
	 * restored.
	 */
	private int m_nVisibleKeysCountOld;


	/**
	 * Display size read again in InitScreen; onTouchEvent adds half of screenHeight to the
	 * keyboard's local y.
	 */
	int screenHeight, screenWidth;
	private int bannerHeightPixels;
	/**
	 * Set by the Back press that opens the rating page; once true, Back goes to the default
	 * handling.
	 */
	private boolean shouldBeClosed;

	
	/**
	 * Horizontal container for the nine octave layouts. Its scrollX is the piano position that
	 * SetMiniPiano, changePianoPos and the arrow icons read and change.
	 */
	private LockedScrollView m_svScroll;
	/**
	 * Time of the event being played, in milliseconds from the start of recording; the next delay
	 * is the next event's time minus this.
	 */
	long m_lCurrentPlayTime;
	/**
	 * Index in m_vectRecords of the next event; setPlay starts playback only while it is 0.
	 */
	int m_nCurrentPlayPos;
	/**
	 * Holds IDLE, RECORDING or PLAYING. It decides what the play, record, save and load icons do,
	 * and whether played sounds are appended to m_vectRecords.
	 */
	int m_nCurrentState;
	/**
	 * The recorded or loaded track: key ids with times since its start, closed by an entry with id
	 * -1 from stopRecord. It is null when no track is held.
	 */
	Vector<RecordItem> m_vectRecords;
	ArrayList<Integer> m_lastClickedWrong;
	/**
	 * Slot of the latest playback note; InitConfiguration sets it to 5, and startPlaying cycles it
	 * through 6, 7, 8, 9 and back to 5.
	 */
	int nPlayerKey;
	/**
	 * SystemClock.elapsedRealtime value taken when recording began; every record time is measured
	 * from it.
	 */
	private long m_lRecStartTime;
	private String m_sTrackName;
	/**
	 * Duration as mm:ss, set by stopRecord or taken from a loaded track, and saved with the track.
	 */
	private String m_sTrackDuration;
	/**
	 * Key id that changePianoPos should bring into view; changePianoPos overwrites it while
	 * turning a black key id into a white key position.
	 */
	protected int m_nChangePos;
	
	private SharedPreferences preferences;
	LockedScrollView klawisze;
	RelativeLayout.LayoutParams params1;
	public static final String MyPREFERENCES = "MyPrefs";
	// carries the playback chain, so that stopPlay can cancel its pending step
	private final Handler playHandler = new Handler();

    /**
     * One playback step. It plays the event at m_nCurrentPlayPos, then posts itself on playHandler
     * with the gap to the next event's time, so the track runs as a chain of posts. Each step also
     * posts changePianoPos for the coming key. Nothing happens once the state is no longer
     * PLAYING.
     */
    Runnable startPlaying = new Runnable() {
		@Override
		public void run() {
			// tylko w trakcie odtwarzania
			if(m_nCurrentState == PLAYING){
				// czas biezacego zdarzenia
				m_lCurrentPlayTime = m_vectRecords.elementAt(m_nCurrentPlayPos).time;
				// nastepne zdarzenie
				m_nCurrentPlayPos++;
				// Stays false when the event just played was the last one, and playback then ends
				// below.
				boolean bToPlay = false;
				// jesli nie ma kolejnego zdarzenia, odtwarzanie sie konczy
                if (m_nCurrentPlayPos < m_vectRecords.size()) {
                    bToPlay = true;
                    // zaplanuj kolejne zdarzenie
                    playHandler.postDelayed(startPlaying,
                            m_vectRecords.elementAt(m_nCurrentPlayPos).time
                                    - m_lCurrentPlayTime);
                    Handler h = new Handler();
                    int len = (int) (m_vectRecords
                            .elementAt(m_nCurrentPlayPos).time - m_lCurrentPlayTime);
                    // The scroll delay depends on the gap to the next note: a gap over 1000 ms
                    // gives 100 ms, 500 ms gives 40 ms, 80 ms gives 20 ms and 30 ms gives 1 ms.
                    // Each delay is shorter than any gap above 1 ms, so the view scrolls before
                    // the next note is due.
                    int delay = len > 1000 ? 100 : len > 100 ? 40
                            : len > 40 ? 20
                            : 1;
					// przechowuje wskazana pozycje
                    m_nChangePos = m_vectRecords
                            .elementAt(m_nCurrentPlayPos).id;
                    // czekanie i przewiniecie klawiatury
                    h.postDelayed(changePianoPos, delay);
                }
				// wlacznie klawisza
				int id = m_vectRecords.elementAt(m_nCurrentPlayPos - 1).id;
                // Only ids 0–87 are keys; the closing -1 entry that stopRecord writes supplies
                // only timing and the end of the track.
                if (id > -1 && id < 88) {
                    nPlayerKey++;
                    // Reaching 10 wraps to slot 5 and releases all held keys, so playback stores
                    // only into slots 5 to 9.
                    if (nPlayerKey == 10) {
                        nPlayerKey = 5;
                        UnclickAll();
                    }
                    // play click sound
                    // id od 52 wzwyz to czarny klawisz
                    SetClick(id, nPlayerKey, true);
                    // The release runs 80 ms later and frees the slot that this note took.
                    final int slot = nPlayerKey;
                    new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							// zwolnienie klawisza
							SetClick(-1, slot, false);
						}
					}, PLAYER_KEYSFADINGTIME);
                }
				// koniec utworu
				if (!bToPlay){
					// stopPlay removes any pending step, resets the position to 0 and returns to
					// IDLE, which lets setPlay start the track again.
					stopPlay();
				}
			}
		}
	};

	// miganie wskaznika nagrywania
	private Runnable blinkRecorder = new Runnable() {
		@Override
		public void run() {
			// Reposts itself every RECORDER_BLINKINGTIME while recording; once the state leaves
			// RECORDING the chain ends because no further post is made.
			View recorder = m_Layout.findViewById(R.id.piano_recorder);
			if (recorder != null){
				// czy nagrywa
				if (m_nCurrentState == RECORDING){
					if (m_nTick == 1){
						m_nTick = 0;
						recorder.setVisibility(View.INVISIBLE);
					}
					else{
						m_nTick = 1;
						recorder.setVisibility(View.VISIBLE);
					}
					new Handler().postDelayed(blinkRecorder, RECORDER_BLINKINGTIME);
				}
			}
		}
	};
	
	// przewija klawiature do pozycji m_nChangePos
	Runnable changePianoPos = new Runnable() {
		@Override
		public void run() {
			// Ids below 0 return early, so the -1 end marker never scrolls.
			if ((m_nChangePos<0) || (m_nChangePos>88))
				return;
			// Black key ids 52–87 become an approximate white key position: subtracting 52 gives
			// the black index 0–35, and scaling by 1.44 spreads those 36 keys over 52 white
			// positions. For id 60: 8 × 1.44 = 11.52, which the compound assignment stores as 11.
			if (m_nChangePos>51){
				m_nChangePos-=PIANOWHITEKEYSCOUNT;
				m_nChangePos*=1.44;
			}
			LockedScrollView sv = m_Layout.findViewById(R.id.piano_scroll);
			// pierwszy widoczny klawisz
			int vis1 = sv.getScrollX()/m_nWhiteKeyWidth;
			// Scrolls only when the key is at or past either edge of the visible run and the
			// full-keyboard view is off. The scrollBy arithmetic sets the absolute offset to key ×
			// width − half the display, which centres the key: key 30, width 100 and a 1000 px
			// display give an offset of 2500.
			if (	((m_nChangePos<=vis1) || (m_nChangePos>=vis1+m_nVisibleKeysCount-1))
					&& !Options.bShowFullKeyboard){
				sv.scrollBy(m_nChangePos*m_nWhiteKeyWidth-m_nDeviceWidth/2-sv.getScrollX(), 0);
				SetMiniPiano();
			}
		}
	};


    @Override
    public int getContentViewID() {
        return R.layout.piano;
    }

    @Override
    public boolean isMultiFullScreenApp() {
        return true;
    }

    /**
     * Container for the banner; InitScreen later resizes this same view to the smart banner
     * height.
     */
    @Override
    public RelativeLayout getBannerRelativeLayout() {
        return findViewById(R.id.adsLayout);
    }

    @Override
    public String getAdmobAppID() {
        return "ca-app-pub-0000000000000000~0000000000";
    }

    @Override
    public String getBannerId() {
        return "ca-app-pub-0000000000000000/0000000000";
    }

    @Override
    public String getFullScreenId() {
        return "ca-app-pub-0000000000000000/0000000000";
    }
    /**
     * The order matters: InitBackground inflates the layout and the nine octaves, InitPianoButtons
     * looks keys up inside those octaves, and InitConfiguration measures and scales the keys it
     * found. stopPlay reads m_Layout, so it has to follow InitBackground.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        m_Context = this;
        // Options are loaded before InitConfiguration, which reads the subtitle and key-count
        // settings.
        Options.loadPreferences(this);
        preferences = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        m_nTick = 0;
        InitBackground();
        InitPianoButtons();
        InitConfiguration();
        // czyszczenie jesli cos gralo
        stopPlay();
        // reset flagi zmiany konfiguracji
        Options.bConfigurationChanged = false;
        m_KeysArea = null;// obszary dotyku zostana przeliczone

        // wczytanie wybranego utworu
        if (LoadTrack.bFileLoading){
			// A track chosen in LoadTrack is signalled through this static flag; setTrack clears
			// it and starts the track.
			setTrack();
		}
    }

    /**
     * Runs on every onResume, so the adapter and listeners are set again each time; the drawer
     * list is sized to half the display width.
     */
    private void initDrawerMenu() {
        String[] drawerItems = getResources().getStringArray(R.array.leftMenuItemsArray);
        drawerMenuList = findViewById(R.id.left_drawer);
        drawerMenuLayout = findViewById(R.id.drawer_layout);
        final int widthParts = 2;
        DisplayMetrics displaymetrics = getResources().getDisplayMetrics();
        // With widthParts at 2, a 1080 px wide display gives a 540 px drawer.
        int width = displaymetrics.widthPixels / widthParts;
        DrawerLayout.LayoutParams lp = (DrawerLayout.LayoutParams) drawerMenuList.getLayoutParams();
        lp.width = width;
        drawerMenuList.setLayoutParams(lp);
        // While the drawer slides it is brought in front of its siblings and the layout is
        // redrawn, so the menu is drawn above the piano views.
        drawerMenuLayout.setDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                drawerMenuLayout.bringChildToFront(drawerView);
                drawerMenuLayout.requestLayout();
                drawerMenuLayout.invalidate();
            }
        });
        //создаем адаптер, который будет брать данные из массива drawerItems и отображать
        // ввиде текста в TextView, который содержится в разметке list_item
        drawerMenuList.setAdapter(new ArrayAdapter<>(this, R.layout.drawer_list_item, drawerItems));
        //для того, чтобы вертикальный ListView реагировал на нажатие устанавливаем слушателя нажатий
        drawerMenuList.setOnItemClickListener(drawerMenuClickListener);
        ImageView hamburgerBtn = findViewById(R.id.piano_settings);
        // The settings icon toggles the drawer instead of opening the options screen.
        hamburgerBtn.setOnClickListener(v -> showHideDrawerMenu());
    }

    //слушатель нажатий
    private final AdapterView.OnItemClickListener drawerMenuClickListener = (parent, view, position, id) -> {
        // Each position runs its action and then closes the drawer; position 3 passes the Options
        // activity intent to the ad manager's showFullScreenIfAvailable, and positions 5 and above
        // only close the drawer.
        switch (position) {
            case 0:
                openRateUs();
                closeDrawerMenu();
                break;
            case 1:
                openMoreApps();
                closeDrawerMenu();
                break;
            case 2:
                openRating();
                closeDrawerMenu();
                break;
            case 3:
                getAdmobManager().showFullScreenIfAvailable(new Intent(this, Options.class), false);
                closeDrawerMenu();
                break;
            case 4:
                ShowAbout();
                closeDrawerMenu();
                break;
            case 5:
                closeDrawerMenu();
                break;
            default:
                closeDrawerMenu();
                break;
        }
    };

    private void showHideDrawerMenu() {
        if (isDrawerMenuOpen()) {
            closeDrawerMenu();
        } else openDrawerMenu();
    }

    private void openDrawerMenu() {
        Log.d("test4", "lista");
        drawerMenuLayout.openDrawer(drawerMenuList);
    }

    private boolean isDrawerMenuOpen() {
        return drawerMenuLayout.isDrawerOpen(drawerMenuList);
    }

    /**
     * Click handler chosen by the view's tag string: "RateUsYes" opens this app's store page, and
     * "RateUsNo" or any other tag does nothing.
     */
    public void buttonClick(View v){
        String tag = (String) v.getTag();
        switch (tag){
            case ("RateUsYes"):
                Utils.openMarketLink(this, getPackageName());
                break;
            case ("RateUsNo"):
                break;
        }
    }

	/**
	 * Rebuilds the screen on every resume, and also after each configuration change, since
	 * onConfigurationChanged calls this method directly.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		try{ 
			// This plays a muted note on resume, but not into a recording. A NullPointerException,
			// for example when snd is not set, is swallowed so resume continues.
			if (m_nCurrentState != RECORDING) playMutedSound(51);
		} catch (NullPointerException e){
		}
		
		// a recording goes on, as onPause leaves it
		if (m_nCurrentState != RECORDING) stopPlay();
		// reset flagi zmiany konfiguracji
		Options.bConfigurationChanged = false;
		m_KeysArea = null;// obszary dotyku zostana przeliczone
		
		if (LoadTrack.bFileLoading){
			setTrack();
		}
		// InitScreen sizes the views from the current display, so it must run again after a
		// rotation.
		InitScreen();
        initDrawerMenu();
	}
	
	/**
	 * Sizes the banner, keyboard, toolbar icons and mini-piano from the display metrics, hooks the
	 * keyboard's touches, and then scrolls to the starting key.
	 */
	private void InitScreen(){
		
		bannerHeightPixels = AdSize.SMART_BANNER.getHeightInPixels(this);
		// Two extra pixels are added to the smart banner height before the container is sized.
		bannerHeightPixels +=2;
		
		Log.d("wysokosc banera", Integer.toString(bannerHeightPixels));
		
		RelativeLayout bnr = m_Layout.findViewById(R.id.adsLayout);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, bannerHeightPixels);
		bnr.setGravity(Gravity.TOP);
		bnr.setLayoutParams(params);
	
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		
		screenWidth = metrics.widthPixels;	
		screenHeight = metrics.heightPixels;
		
		klawisze = findViewById(R.id.piano_scroll);
		
		params1 = (RelativeLayout.LayoutParams)klawisze.getLayoutParams();
		RelativeLayout.LayoutParams plyt = (RelativeLayout.LayoutParams)klawisze.getLayoutParams();

		// The keyboard takes half the display height; the screenHeight/2 added to y in
		// onTouchEvent uses the same value.
		plyt.height = screenHeight/2;
		klawisze.setLayoutParams(plyt);

		// Every keyboard touch is handed to onTouchEvent and consumed, so a drag never reaches the
		// scroll view itself.
		klawisze.setOnTouchListener((v, event) -> {
			Log.d(TAG, "onTouch: ");
            onTouchEvent(event);
            return true;
        });

		
		
		// ikony paska narzedzi
		int[] iconList = { R.id.piano_settings, R.id.piano_play, R.id.piano_record,
				R.id.piano_save, R.id.piano_load};
		int[] minipiano = {R.id.piano_minipiano_left1, R.id.piano_minipiano_left8, R.id.piano_minipiano_right1, R.id.piano_minipiano_right8};
		int[] shadow = {R.id.piano_minipiano_shadow_left, R.id.piano_minipiano_shadow_right};
		ImageView img;
		RelativeLayout.LayoutParams lparam;		
		
		// Toolbar icons are squares a sixth of the display height: a 1080 px tall display gives
		// 180 × 180.
		float iconSize = (screenHeight/6.0f);

		// ustawienie rozmiaru ikon

		for(int i: iconList) {
			img = findViewById(i);
			lparam = (RelativeLayout.LayoutParams)img.getLayoutParams();
			lparam.width = (int)iconSize;
			lparam.height = (int)(screenHeight/6.0f);
			img.setLayoutParams(lparam);
		}

		iconSize = screenHeight*0.6466165f/6.0f;

		for(int i: minipiano) {
			img = findViewById(i);
			lparam = (RelativeLayout.LayoutParams)img.getLayoutParams();
			lparam.width = (int)iconSize;
			lparam.height = screenHeight/6;
			img.setLayoutParams(lparam);
		}

		img = findViewById(R.id.piano_banner);
		lparam = (RelativeLayout.LayoutParams)img.getLayoutParams();

		lparam.width = (int)(screenHeight*2.1321838f/5.0f);
		lparam.height = screenHeight/5;

		img.setLayoutParams(lparam);


		img = findViewById(R.id.piano_minipiano);
		lparam = (RelativeLayout.LayoutParams)img.getLayoutParams();

		// The mini-piano strip spans 45% of the display width; SetMiniPiano and onTouchMiniPiano
		// scale between this strip and the whole keyboard.
		lparam.width = (int)(screenWidth*0.45f);
		lparam.height = screenHeight/6;
		img.setLayoutParams(lparam);
		
		for(int i: shadow) {
			img = findViewById(i);
			lparam = (RelativeLayout.LayoutParams)img.getLayoutParams();
			lparam.height = (int)(screenHeight/6.0f);
			img.setLayoutParams(lparam);
		}
		
		// The posted block below runs once pending layout is done: it resets the offset to 0 and
		// then moves to white key 23, which InitPianoButtons labels C4, and updates the mini-piano
		// again.
		SetMiniPiano();
		
		// scroll to the center of keys
		m_svScroll.post(new Runnable() {
			@Override
			public void run() {
				m_svScroll.scrollBy(-m_svScroll.getScrollX(), 0);
				m_svScroll.scrollBy(m_nWhiteKeyWidth * 23, 0);
				SetMiniPiano();
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Playback stops when the activity leaves the foreground, but a recording keeps its state and
	 * start time, so it keeps counting time while paused.
	 */
	protected void onPause() {
		if (m_nCurrentState == PLAYING){
			stopPlay();
		}
        super.onPause();
	}
	
	/**
	 * Shows the about layout in a focusable popup centred over the main layout; its OK button
	 * dismisses it.
	 */
	private void ShowAbout() {
		LayoutInflater inf = (LayoutInflater)getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View popView = inf.inflate(R.layout.about, null);
		
		final PopupWindow pw = new PopupWindow(popView, LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
		pw.setBackgroundDrawable(new BitmapDrawable());

		final Button ok = popView.findViewById(R.id.buttonOK);
		ok.setOnClickListener(v -> pw.dismiss());
		
		pw.setFocusable(true);
		pw.showAtLocation((View) findViewById(R.id.main_relative_layout),
                Gravity.CENTER, 0, 0);
	}

	/**
	 * IDs and res are parallel arrays: each desk item gets, as its tag_id, the drawable at the
	 * same index, and onTouch switches on that tag. A new icon needs an entry at the same position
	 * in both.
	 */
	private void InitBackground(){
		// setting background
		int[] IDs = {R.id.piano_banner, R.id.piano_play, R.id.piano_record,
				R.id.piano_save, R.id.piano_load, R.id.piano_minipiano_left1, R.id.piano_minipiano_left8,
                R.id.piano_minipiano_right1, R.id.piano_minipiano_right8,
                R.id.piano_minipiano};
		int[] res = {R.drawable.piano_banner, R.drawable.play, R.drawable.rec_off,
				R.drawable.save, R.drawable.folder, R.drawable.arrow_left, R.drawable.rewind_left,
                R.drawable.arrow_right, R.drawable.rewind_right, R.drawable.minipiano2};
		int[] layouts = {R.layout.piano_octave0, R.layout.piano_octave1, R.layout.piano_octave2,
				R.layout.piano_octave3, R.layout.piano_octave4, R.layout.piano_octave5, 
                R.layout.piano_octave6, R.layout.piano_octave7, R.layout.piano_octave8};
		
		// This inflated layout becomes the content view; m_Layout and all later view lookups refer
		// to this instance.
		View v = getLayoutInflater().inflate(R.layout.piano, null);

		setContentView(v);        
		
		m_Layout = v.findViewById(R.id.mainLinearLayout);
		
		m_DeskItems = new View[IDs.length];

		int i= 0;
		for(int ID: IDs)
		{
			m_DeskItems[i] = m_Layout.findViewById(ID);
			m_DeskItems[i].setOnTouchListener(this);
			// zapis ID jako tag
			m_DeskItems[i].setTag(R.string.tag_id, Integer.valueOf(res[i]));
			
			i++;
			}

		// nazwa utworu
		TextView tv = m_Layout.findViewById(R.id.piano_trackname);
		if (tv != null){
			tv.setText(m_sTrackName);
		}
			Chronometer ch = m_Layout.findViewById(R.id.piano_timer);
		if (ch != null)
		{
			ch.setVisibility(View.INVISIBLE);
		}
			View vv = m_Layout.findViewById(R.id.piano_recorder);
			
		if (vv != null)
			vv.setVisibility(View.INVISIBLE);
		
			// obszar scrolla - wewnety
			m_svScroll = m_Layout.findViewById(R.id.piano_scroll);
		
		// Finger scrolling is turned off, so only scrollBy calls in this class move the keyboard.
		m_svScroll.setScrollingEnabled(false);
		
		LinearLayout ll = new LinearLayout (this);
		ll.setGravity(Gravity.TOP);
		
		// The nine octave layouts are placed side by side in a LinearLayout, horizontal by
		// default, inside the scroll view; InitPianoButtons relies on this 0 to 8 order.
		m_Octaves = new RelativeLayout[layouts.length];
		
		i= 0;
		for(int ID: layouts)
		{
			m_Octaves[i] = (RelativeLayout) getLayoutInflater().inflate(ID, null);
			ll.addView(m_Octaves[i]);
			i++;
		}
		
		// oktawy w przewijanym kontenerze
		m_svScroll.addView(ll);

	}
	
	/**
	 * Fills m_Buttons with the white keys and m_SmallButtons with the black keys in pitch order:
	 * octave 0 has A, H and one black key, octaves 1–7 have seven white and five black keys each,
	 * and octave 8 has only C. Each key gets tag_id for its up state and tag_sound equal to its
	 * key id, so a recorded sound id is also the key that playback presses.
	 */
	private void InitPianoButtons(){
		
		// One label per white key, indexed like m_Buttons.
		String n[] = {"A0", "H0", "C1", "D1", "E1", "F1", "G1", "A1", "H1", "C2", "D2", "E2",
				"F2", "G2", "A2", "H2", "C3", "D3", "E3", "F3", "G3", "A3", "H3", 
				"C4", "D4", "E4", "F4", "G4", "A4", "H4", "C5", "D5", "E5", "F5",
				"G5", "A5", "H5", "C6", "D6", "E6", "F6", "G6", "A6", "H6", "C7", 
				"D7", "E7", "F7", "G7", "A7", "H7", "C8"};
		
		m_Buttons = new ImageView[PIANOWHITEKEYSCOUNT];
		m_SmallButtons = new ImageView[PIANOBLACKKEYSCOUNT];

		// A view missing from an octave layout raises a NullPointerException; it is printed and
		// filling stops there, leaving the later entries null.
		try {
			// oktawa 0
			int[] btn0 = {R.id.piano_buttonA, R.id.piano_buttonH};
			int[] txt0 = {R.id.piano_buttonA_text, R.id.piano_buttonH_text};
			int ii = 0, j;
			for (int id : btn0) {
				m_Buttons[ii] = m_Octaves[0].findViewById(id);
				m_Buttons[ii].setTag(R.string.tag_id, Integer.valueOf(R.drawable.white_button_off));
				m_Buttons[ii].setTag(R.string.tag_sound, ii);

				((TextView) m_Octaves[0].findViewById(txt0[ii])).setText(n[ii]);
				ii++;
			}

			m_SmallButtons[0] = m_Octaves[0].findViewById(R.id.piano_buttonAx);
            m_SmallButtons[0].setTag(R.string.tag_id, Integer.valueOf(R.drawable.black_button));
            m_SmallButtons[0].setTag(R.string.tag_sound, PIANOWHITEKEYSCOUNT);

            // oktawy 1..7
            int[] btnReg = {R.id.piano_buttonC, R.id.piano_buttonD, R.id.piano_buttonE, R.id.piano_buttonF, R.id.piano_buttonG, R.id.piano_buttonA, R.id.piano_buttonH};
            // czarne klawisze
			int[] btnBlk = { R.id.piano_buttonCx, R.id.piano_buttonDx, R.id.piano_buttonFx, R.id.piano_buttonGx, R.id.piano_buttonAx};
			// podpisy bialych klawiszy
			int[] txtReg = {R.id.piano_buttonC_text, R.id.piano_buttonD_text, R.id.piano_buttonE_text, R.id.piano_buttonF_text,
						R.id.piano_buttonG_text, R.id.piano_buttonA_text, R.id.piano_buttonH_text};
            // k starts at 1 because entry 0 holds octave 0's single black key; after seven octaves
            // it has reached 36.
            int k = 1;
			for(int i = 1; i < 8; i++) {
				j = 0;
				for(int id: btnReg)
				{
					m_Buttons[ii] = m_Octaves[i].findViewById(id);
					m_Buttons[ii].setTag(R.string.tag_id, Integer.valueOf(R.drawable.white_button_off));
                    m_Buttons[ii].setTag(R.string.tag_sound, ii);
					((TextView)m_Octaves[i].findViewById(txtReg[j])).setText(n[ii]);
					ii++;
					j++;
				}
				
				for(int id: btnBlk)
				{
					m_SmallButtons[k] = m_Octaves[i].findViewById(id);
					m_SmallButtons[k].setTag(R.string.tag_id, Integer.valueOf(R.drawable.black_button));
                    // Black key sound ids continue after the white ones: k = 1 gives 53 and k = 35
                    // gives 87.
                    m_SmallButtons[k].setTag(R.string.tag_sound, k + PIANOWHITEKEYSCOUNT);
					k++;
				}
				
			}
			
			// ii is 51 here, the last white key, labelled C8.
			m_Buttons[ii] = m_Octaves[8].findViewById(R.id.piano_buttonC);
            m_Buttons[ii].setTag(R.string.tag_id, Integer.valueOf(R.drawable.white_button_off));
            m_Buttons[ii].setTag(R.string.tag_sound, ii);
            j = 0;
			((TextView)m_Octaves[8].findViewById(txtReg[j])).setText(n[ii]);

		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}
	
	// pobranie opcji ustawien
	private void InitConfiguration(){

		// GetBitmapsSize must run before SetScaledBitmaps, which divides by the sizes and ratios
		// it measures; SetNewPianoSize then puts the scaled bitmaps on every key.
		SetKeySubtitles(Options.bOptionsSubtitles);
		GetBitmapsSize();
		SetScaledBitmaps(Options.nOptionsKeysCount);
		SetMiniPiano();
		SetNewPianoSize();
		// scroll to the center of keys
		m_svScroll.post(new Runnable() {
			@Override
			public void run() {
				m_svScroll.scrollBy(-m_svScroll.getScrollX(), 0);
				m_svScroll.scrollBy(m_nWhiteKeyWidth * 23, 0);
				SetMiniPiano();
			}
		});
		
		// inicjalizacja ostatanio nacisnietych
		m_nLastClicked = new int[10];
		// All ten slots start free; -1 marks a free slot for SetClick and the touch handlers.
		for( int i=0; i<m_nLastClicked.length; i++ )
			m_nLastClicked[i] = -1;
		
		nPlayerKey = 5;	
	}
	/**
	 * The fragment this activity added; closeViewPagerFragment sets it back to null.
	 */
	private boolean isViewPagerOpened() {
		return viewPagerFragment != null;
	}

	/**
	 * The page is selected through a static setter before the fragment is created, so the new
	 * ViewPagerFragment opens on it.
	 */
	private void openRating() {
        ViewPagerFragment.setCurrentItem(ViewPagerFragment.RATING);
        openViewPager();
	}


	public void openMoreApps() {
        ViewPagerFragment.setCurrentItem(ViewPagerFragment.MORE_APPS);
        openViewPager();
	}

    /**
     * Replaces whatever is in fragments_placeholder with a new pager. Between onStop and onStart
     * nothing happens, and any exception from the transaction is dropped.
     */
    private void openViewPager() {
		try {
			if( canCommitFragments) {
				fragmentTransaction = getFragmentManager()
						.beginTransaction();
				
				viewPagerFragment = new ViewPagerFragment();
				
				fragmentTransaction.replace(R.id.fragments_placeholder,
						viewPagerFragment).commit();
			}
		} catch (Exception e) {

		}
	}

    private void openRateUs() {
        Utils.openMarketLink(this, getPackageName());
    }

	/**
	 * Does nothing while commits are not allowed, so viewPagerFragment stays set and a later Back
	 * press can try again.
	 */
	private void closeViewPagerFragment() {
		if (viewPagerFragment != null && canCommitFragments) {
			fragmentTransaction = getFragmentManager().beginTransaction();
			fragmentTransaction.remove(viewPagerFragment);
			fragmentTransaction.commit();
			viewPagerFragment = null;
		}
	}
    private void closeDrawerMenu() {
        drawerMenuLayout.closeDrawer(drawerMenuList);
    }

	/**
	 * Back works in stages: an open drawer is closed; otherwise, once shouldBeClosed is set, the
	 * default handling runs; otherwise an open pager is closed; with nothing open, the rating page
	 * is shown and shouldBeClosed set, so the next Back leaves. The menu key toggles the drawer.
	 */
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (isDrawerMenuOpen()) {
                    closeDrawerMenu();
                } else if(shouldBeClosed){
					return super.onKeyDown(keyCode, event);
				}  else if (isViewPagerOpened()) {
					closeViewPagerFragment();
				} else {
					openRating();
					shouldBeClosed = true;
				}
                return true;
            case KeyEvent.KEYCODE_MENU:
                showHideDrawerMenu();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }
	/**
	 * Handles the toolbar and mini-piano views. tag_id holds the drawable currently shown, so one
	 * switch tells both which icon it is and its state; views without that tag are not handled.
	 */
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		int tag = 0;
		int action = event.getActionMasked();

		Object tagObj = view.getTag(R.string.tag_id);
		if (tagObj == null)
			return false;
		tag = (Integer) tagObj;
		switch (action) {
		// A press only swaps in the pressed image (record shows rec_on), except that the banner
		// and mini-piano act at once; the other actions run on release.
		case MotionEvent.ACTION_DOWN:
			switch (tag) {
				case R.drawable.arrow_left:
					setItemResource(view, R.drawable.arrow_left);
					break;
				case R.drawable.minipiano2:
					onTouchMiniPiano(event);
					break;
				case R.drawable.piano_banner:
					setBanner();
					break;
				case R.drawable.play:
					setItemResource(view, R.drawable.play);
					break;
				case R.drawable.rec_off:
					setItemResource(view, R.drawable.rec_on);
					break;
				case R.drawable.rewind_left:
					setItemResource(view, R.drawable.rewind_left);
					break;
				case R.drawable.arrow_right:
					setItemResource(view, R.drawable.arrow_right);
					break;
				case R.drawable.save:
					setItemResource(view, R.drawable.save);
					break;
				case R.drawable.rewind_right:
					setItemResource(view, R.drawable.rewind_right);
					break;
				case R.drawable.settings_icon:
					setItemResource(view, R.drawable.settings_icon);
					break;
				case R.drawable.folder:
					setItemResource(view, R.drawable.folder);
					break;
				case R.drawable.pause:
					setItemResource(view, R.drawable.pause);
					break;
			}
			return true;
		// Release acts on the tag set at press time; rec_on is reached only after a press turned
		// rec_off into rec_on.
		case MotionEvent.ACTION_UP:
			switch (tag) {
				case R.drawable.play:
					setItemResource(view, R.drawable.play);
					setPlay();
					break;
				case R.drawable.pause:
					setItemResource(view, R.drawable.pause);
					setPlay();
					break;
				case R.drawable.rec_on:
					setItemResource(view, R.drawable.rec_off);
					setRecord();
					break;
				case R.drawable.save:
					setItemResource(view, R.drawable.save);
					setSave();
					break;
				case R.drawable.folder:
					setItemResource(view, R.drawable.folder);
					setLoad();
					break;
					
				case R.drawable.settings_icon:
					setItemResource(view, R.drawable.settings_icon);
					setItemResource(view, R.drawable.pause);
					setPlay();
					break;
					
				// Arrows move by one white key width and rewinds by eight; SetMiniPiano then
				// updates the shadows and touch areas for the new offset.
				case R.drawable.arrow_left:
					setItemResource(view, R.drawable.arrow_left);
					m_svScroll.scrollBy(-m_nWhiteKeyWidth, 0);
					SetMiniPiano();
					break;
				case R.drawable.arrow_right:
					setItemResource(view, R.drawable.arrow_right);
					m_svScroll.scrollBy(m_nWhiteKeyWidth, 0);
					SetMiniPiano();
					break;
					
				case R.drawable.rewind_left:
					setItemResource(view, R.drawable.rewind_left);
					m_svScroll.scrollBy(-m_nWhiteKeyWidth * 8, 0);
					SetMiniPiano();
					break;
				case R.drawable.rewind_right:
					setItemResource(view, R.drawable.rewind_right);
					m_svScroll.scrollBy(m_nWhiteKeyWidth * 8, 0);
					SetMiniPiano();
					break;
			}
			return true;
		// Dragging over the mini-piano keeps scrolling the keyboard under the finger.
		case MotionEvent.ACTION_MOVE:
			switch (tag) {
				case R.drawable.minipiano2:
					onTouchMiniPiano(event);
					break;
			}
			return true;

		}
		
		
		return false;
	}
	
	// przewijanie klawiatury dotykiem minipiano
	private void onTouchMiniPiano(MotionEvent event){
		// Maps the touch x across the strip to the same fraction of the whole keyboard and centres
		// that point. With 100 px keys (a 5200 px keyboard), a 520 px strip and x = 260, nn is
		// 2600, and a 1000 px display gives an offset of 2100.
		ImageView iv = m_Layout.findViewById(R.id.piano_minipiano);
		LockedScrollView sv = m_Layout.findViewById(R.id.piano_scroll);
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) iv.getLayoutParams();
			int width = iv.getWidth();
		int index = event.getActionIndex(); 
		int x = ((int) event.getX(index)) - lp.leftMargin;
		// przesun scroli minipiano
		double nn = x*(m_nWhiteKeyWidth*PIANOWHITEKEYSCOUNT*1.0/width);
		sv.scrollBy(((int)nn)-m_nDeviceWidth/2-sv.getScrollX(), 0);
		SetMiniPiano();
	}
	
	/**
	 * Hit-tests the touched point against m_KeysArea and turns pointer down, move and up into key
	 * presses, using the pointer index as the slot in m_nLastClicked.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		int action = event.getActionMasked();
		// To determine the current touch point index
		int actionIndex = event.getActionIndex(); 
		int x = (int) event.getX(actionIndex);
		// m_KeysArea holds screen coordinates from getLocationOnScreen while the event is local to
		// the keyboard, so half the display height is added to y; x is used as it is.
		int y = (int) event.getY(actionIndex) + screenHeight/2;
		
		int key = -1;
		// obszary klawiszy
		if (m_KeysArea == null)
			CalculateTouchArea();
		
		switch (action) {
		// The first finger always uses slot 0; later fingers use their action index.
		case MotionEvent.ACTION_DOWN:
			key = LookForHit(x, y);
			if (key > -1)
				onTouchButtonsDown(key, 0, event);
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			key = LookForHit(x, y);
			if (key > -1)
				onTouchButtonsDown(key, actionIndex, event);
			break;
		case MotionEvent.ACTION_MOVE:
			// Sliding the first pointer onto another key releases the key its slot held and
			// presses the new one.
			key = LookForHit(x, y);
			if (key > -1) {
				onTouchButtonsMove(key, 0, event);
				int np = event.getPointerCount();
				if (np > 1)
					for (int i = np; i < np + 1; i++) {
						int k = i - 1;
						x = (int) event.getX(k);
						y = (int) event.getY(k) + screenHeight/2;
						key = LookForHit(x, y);
						if (key > -1) {
							onTouchButtonsMove(key, k, event);
						}
					}
			} else {
				// The first pointer has left every key, so whatever slot 0 held is released.
				SetClick(-1, 0, false);
				int np = event.getPointerCount();
				if (np > 1)
					for (int i = np; i < np + 1; i++) {
						int k = i - 1;
						x = (int) event.getX(k);
						y = (int) event.getY(k) + screenHeight/2;
						key = LookForHit(x, y);
						if (key == -1)
							SetClick(-1, k, false);
					}
			}
			break;
		// The last finger lifting also releases every slot, through the two-argument
		// onTouchButtonsUp and UnclickAll.
		case MotionEvent.ACTION_UP:
			key = LookForHit(x, y);
			if (key > -1)
				onTouchButtonsUp(key, event);
			break;
		// If the lifted finger is outside every key, LookForHit returns -1 and nothing is released
		// here.
		case MotionEvent.ACTION_POINTER_UP:
			key = LookForHit(x, y);
			if (key > -1)
				onTouchButtonsUp(key, actionIndex, event);
			break;
		default:
			return super.onTouchEvent(event);
		}
		return true;
	}

		/**
		 * Presses only a key shown as up, so a finger landing on a key already held by another
		 * slot does not sound it again.
		 */
		private void onTouchButtonsDown(int key, int actionIndex, MotionEvent event){
		if (key < PIANOWHITEKEYSCOUNT) {
			if (((Integer)m_Buttons[key].getTag(R.string.tag_id)) != R.drawable.white_button_off) return;
		} else {
			if( ((Integer)m_SmallButtons[key - PIANOWHITEKEYSCOUNT].getTag(R.string.tag_id)) != R.drawable.black_button) return;
		}
		SetClick(key, actionIndex, true);
	}
	/**
	 * Releases the key under the last lifted finger, then clears every other slot as well.
	 */
	private void onTouchButtonsUp(int key, MotionEvent event){
		onTouchButtonsUp(key, 0, event);
		// zwolnienie wszystkich klawiszy
		UnclickAll();
	}
	
	// action up = podnoszenie palca z ekranu
	private void onTouchButtonsUp(int key, int actionIndex, MotionEvent event){
		// Skips a free slot; otherwise releases the key under the finger only if it is shown as
		// down. SetClick then frees the slot and releases that key, even if the slot held a
		// different one.
		if (m_nLastClicked[actionIndex] == -1) return;
		if (key < PIANOWHITEKEYSCOUNT) {
			if( ((Integer)m_Buttons[key].getTag(R.string.tag_id)) !=R.drawable.white_button) return;
			SetClick(key, actionIndex, false);
		} else {
			if (((Integer)m_SmallButtons[key - PIANOWHITEKEYSCOUNT].getTag(R.string.tag_id)) !=R.drawable.black_button_on) return;
			SetClick(key, actionIndex, false);
		}
	}
	
	/**
	 * Acts only when the finger enters a key shown as up: the slot's previous key is released,
	 * then the new key pressed and sounded, so sliding across the keys sounds each one once as it
	 * is entered.
	 */
	private void onTouchButtonsMove(int key, int actionIndex, MotionEvent event){
		if (key < PIANOWHITEKEYSCOUNT) {
			if (((Integer)m_Buttons[key].getTag(R.string.tag_id)) != R.drawable.white_button_off) return;
		} else {
			if (((Integer)m_SmallButtons[key - PIANOWHITEKEYSCOUNT].getTag(R.string.tag_id)) !=R.drawable.black_button) return;
		}
		SetClick(-1, actionIndex, false);
		SetClick(key, actionIndex, true);
	}

	/**
	 * While recording, appends the sound id with its time since m_lRecStartTime before playing it;
	 * the id equals the key id, so startPlaying can press the same key.
	 */
	private void playSound(int nsound){
		if(m_nCurrentState == RECORDING){
			RecordItem rec = new RecordItem(nsound, SystemClock.elapsedRealtime() - m_lRecStartTime);
			m_vectRecords.add(rec);
		}
		if (!snd.playSound(this, nsound))
			Log.d("soundPlay error", "sound  not played");
	}

	/**
	 * Like playSound but uses the muted player; onResume calls it with 51 only when not recording,
	 * so nothing is appended from there.
	 */
	private void playMutedSound(int nsound){
		if(m_nCurrentState == RECORDING){
			RecordItem rec = new RecordItem(nsound, SystemClock.elapsedRealtime() - m_lRecStartTime);
			m_vectRecords.add(rec);
		}
		if(!snd.playMutedSound(this, nsound))
			Log.d("soundPlay error", "sound  not played");
	}
	
	/**
	 * The banner opens a store page for another app's package; when no activity can handle that, a
	 * short message is shown instead.
	 */
	private void setBanner(){
		try{
			Utils.openMarketLink(this, "com.weldevo.metronomedemo");
		} catch (ActivityNotFoundException anfe) { 
			Toast.makeText(getBaseContext(), getString(R.string.msg_browsernotfound), Toast.LENGTH_SHORT).show(); 
		} 
	}
	
	/**
	 * In IDLE it opens the track list when no track is held, and otherwise starts playback only
	 * from position 0; the first event's time is the first delay, so the track begins after the
	 * same pause it had at recording. In PLAYING it stops; while recording it only shows a
	 * message.
	 */
	private void setPlay(){
		switch(m_nCurrentState){
		case IDLE:	
			if(m_vectRecords==null){
				Intent loadWindow = new Intent(this, LoadTrack.class);
				startActivity(loadWindow);
				break;
			}
		
			if(m_nCurrentPlayPos==0){
				// stopPlay resets the timer and the keyboard scale first; it also sets IDLE, which
				// the next line overrides.
				stopPlay();
				
				m_nCurrentState = PLAYING;
				// Switches to the whole keyboard if that option is on, saving the scroll for
				// stopPlay to restore.
				TurnFullKeyboard(true);
								((ImageView)m_DeskItems[1]).setImageResource(R.drawable.pause);
	            // m_DeskItems[1] is the play icon, second in InitBackground's IDs; its tag becomes
	            // pause, so the next tap reaches setPlay through the pause case and stops
	            // playback.
	            m_DeskItems[1].setTag(R.string.tag_id, Integer.valueOf(R.drawable.pause));
		            Chronometer ch = m_Layout.findViewById(R.id.piano_timer);
				if (ch != null){
					ch.setBase(SystemClock.elapsedRealtime());
					ch.setTextColor(Color.GRAY);
					ch.setVisibility(View.VISIBLE);
					ch.start();
				}
				playHandler.postDelayed(startPlaying, m_vectRecords.elementAt(m_nCurrentPlayPos).time);
				Handler h = new Handler();
				// The view scrolls to the first key after 1 ms, ahead of the first note.
				m_nChangePos = m_vectRecords.elementAt(m_nCurrentPlayPos).id;
				h.postDelayed(changePianoPos, 1);
			}
			break;

		case RECORDING:
			Toast.makeText(this, getString(R.string.msg_cannotduringrecord), Toast.LENGTH_LONG).show();
			break;

		case PLAYING:
			stopPlay();
			break;
		}
		
	}
	
	/**
	 * Starting clears the track name, replaces m_vectRecords with an empty list and notes the
	 * start time; from then on every played sound is appended. A second tap closes the recording.
	 * From PLAYING it stops playback and calls itself again to start recording through the IDLE
	 * case.
	 */
	private void setRecord(){
		switch(m_nCurrentState){
		case IDLE:
			// glowne miejsce zapisywania
			m_nCurrentState = RECORDING;
			m_sTrackName = "";
			
			TextView tv = m_Layout.findViewById(R.id.piano_trackname);
			if (tv != null){
				tv.setText(m_sTrackName);
				tv.invalidate();
			}
			m_vectRecords = new Vector<>();
			m_lRecStartTime = SystemClock.elapsedRealtime();
			
			Chronometer ch = m_Layout.findViewById(R.id.piano_timer);
			if (ch != null){
				ch.setTextColor(Color.RED);
				ch.setVisibility(View.VISIBLE);
				ch.setBase(m_lRecStartTime);
				ch.start();
			}
			
			new Handler().postDelayed(blinkRecorder, RECORDER_BLINKINGTIME);
			
			break;
			
		case RECORDING:
			stopRecord();
			if (m_sTrackName.length() > 0)
				Toast.makeText(this, getString(R.string.tracksaved), Toast.LENGTH_SHORT).show();
			break;
			
		case PLAYING:
			stopPlay();
			setRecord();
			break;
		}
		
	}
	
	/**
	 * Asks for a name only in IDLE with a track held; while recording or playing it stops first
	 * and retries through the IDLE case.
	 */
	private void setSave(){
		switch(m_nCurrentState){
		case IDLE:
			if(m_vectRecords == null){
				Toast.makeText (this, getString(R.string.notrackloaded), Toast.LENGTH_LONG).show();
				break;
			}
			SaveDialog();
			break;
			
		case RECORDING:
			stopRecord();
			setSave();
			break;
			
		case PLAYING:	
			stopPlay();
			setSave();
			break;			
		}
	}
	
	/**
	 * Calling onResume directly rebuilds the screen for the new orientation, and also repeats the
	 * muted note, stopPlay and drawer setup.
	 */
	@Override
	public void onConfigurationChanged(Configuration configuration) {

		super.onConfigurationChanged(configuration);
		// tworze nowa orientacje
		onResume();
	}
	
	/**
	 * Opens the track list from IDLE; the chosen track comes back through LoadTrack.bFileLoading,
	 * which onResume checks.
	 */
	private void setLoad(){
		switch(m_nCurrentState){
		case IDLE:
			Intent loadWindow = new Intent(this, LoadTrack.class);
			startActivity(loadWindow);
			break;
			
		case RECORDING:
			stopRecord();
			setLoad();
			break;
			
		case PLAYING:
			stopPlay();
			setLoad();
			break;		
		}
		
	}
	
	/**
	 * Cancels only the pending startPlaying step on playHandler; scroll posts and key releases
	 * already queued on other handlers still run. It is also called from onCreate and onResume
	 * when nothing plays, so every step handles that case.
	 */
	final void stopPlay(){
		playHandler.removeCallbacks(startPlaying);
		m_lCurrentPlayTime = 0;
		m_nCurrentPlayPos = 0;

		Chronometer ch = m_Layout.findViewById(R.id.piano_timer);
		if (ch != null){
			ch.stop();
			ch.setBase(SystemClock.elapsedRealtime());
			ch.setVisibility(View.INVISIBLE);
		}
		
		if (m_nCurrentState == PLAYING){
           setItemResource(m_DeskItems[1], R.drawable.play);
		}
		TurnFullKeyboard(false);

		m_nCurrentState = IDLE;
	}
	
	/**
	 * Appends a closing entry with id -1 at the current time, keeping the full length of the
	 * track, then formats mm:ss: 125000 ms is 125 s, 2 min 5 s, shown as 02:05.
	 */
	private void stopRecord(){
		RecordItem rec = new RecordItem(-1, SystemClock.elapsedRealtime() - m_lRecStartTime);
		m_vectRecords.add(rec);
		
		long duration = rec.time/1000;
		long mins = duration/60;
		long secs = duration%60;
		
		m_sTrackDuration = (mins<10?"0"+String.valueOf(mins):String.valueOf(mins)) + ":" + (secs<10?"0"+String.valueOf(secs):String.valueOf(secs)); 

		if(m_vectRecords.size()>0){
			m_sTrackName = getString(R.string.newtrack) + " (" + m_sTrackDuration + ")";
			TextView tv = m_Layout.findViewById(R.id.piano_trackname);
			if (tv != null){
				tv.setText(m_sTrackName);
				tv.setVisibility(View.VISIBLE);
			}
		}

		Chronometer ch = m_Layout.findViewById(R.id.piano_timer);
		if (ch != null){
			ch.setVisibility(View.INVISIBLE);
			ch.stop();
		}
		
		View vv = m_Layout.findViewById(R.id.piano_recorder);
		if (vv != null)
			vv.setVisibility(View.INVISIBLE);
		
		// Position and time are reset so that setPlay can start the new track from its first
		// event.
		m_nCurrentState = IDLE;
		m_lCurrentPlayTime = 0;
		m_nCurrentPlayPos = 0;
	}
	
	// pokaz okno zapisania
	private void SaveDialog() {

		// Offers the current date and time as the name, limited to 25 characters, and writes name,
		// duration and records through TracksTools when Save is pressed; Cancel leaves everything
		// unchanged.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
		builder.setTitle(getString(R.string.save_title));
		builder.setMessage(getString(R.string.save_message));

		final EditText saveEditText = new EditText(this);
		saveEditText.setText(GetCurrentTime());
		saveEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(25)});
		builder.setView(saveEditText);
		
		builder.setPositiveButton(getString(R.string.save), (dialog, whichButton) -> {
			String sValue = "";
			m_sTrackName = saveEditText.getText().toString();
			// tu tworze nowy obiekt track jako argiment podaje konext i pare wartosci
			TracksTools file = new TracksTools(m_Context);
			boolean saved = file.SaveTrackToFile(m_sTrackName, m_sTrackDuration, m_vectRecords);
			if(saved)
				sValue = getString(R.string.msg_successsave);
			else 
				sValue = getString(R.string.msg_errorsave);
			Toast.makeText(m_Context, sValue, Toast.LENGTH_SHORT).show();

			// The track is cleared once the file is written; after a failed save it stays, to be
			// saved again.
			if (!saved)
				return;
			// After a successful save the track is dropped, so play and save ask for a track
			// again.
			m_sTrackName = "";
			m_vectRecords = null;
			
			TextView tv = m_Layout.findViewById(R.id.piano_trackname);
			if (tv != null){
				tv.setText("");
				tv.invalidate();
			}
			
			stopPlay();
		});

		builder.setNegativeButton(getString(pl.weldevo.netigenapi.R.string.cancel), null);
		AlertDialog ad = builder.create();
		ad.show();
	}
	
	/**
	 * Acts only when the full-keyboard option is on. With state true it saves the scroll and key
	 * count, hides labels, scrolls to 0 and fits all white keys on the display; with state false
	 * it reverses this. Each direction runs only once, keyed on whether m_nVisibleKeysCount equals
	 * the white key count.
	 */
	private void TurnFullKeyboard(boolean state){
		if (Options.bShowFullKeyboard){
			if ((m_nVisibleKeysCount != PIANOWHITEKEYSCOUNT) && (state == true)){
				m_nPianoPosition = m_svScroll.getScrollX();
				m_nVisibleKeysCountOld = m_nVisibleKeysCount;
				if (Options.bOptionsSubtitles)
					SetKeySubtitles(false);
				m_svScroll.scrollBy(-m_svScroll.getScrollX(), 0);
				SetScaledBitmaps(PIANOWHITEKEYSCOUNT);
				SetNewPianoSize();
				SetMiniPiano();
			} else if (m_nVisibleKeysCount == PIANOWHITEKEYSCOUNT && state == false){
               if (Options.bOptionsSubtitles)
					SetKeySubtitles(true);
				SetScaledBitmaps(m_nVisibleKeysCountOld);
				// The scroll restore below is posted, so it applies after the keys have been laid
				// out at their restored width.
				SetNewPianoSize();
				// restore the previous scroll position
				m_svScroll.post(new Runnable() {
					@Override
					public void run() {
						m_svScroll.scrollBy(-m_svScroll.getScrollX(), 0);
						m_svScroll.scrollBy(m_nPianoPosition, 0);
						SetMiniPiano();
					}
				});
			}
		}
	}
	
	/**
	 * Shows or hides each white key's label and its backing view, octave by octave, with the same
	 * id lists as InitPianoButtons.
	 */
	private void SetKeySubtitles(boolean state){
		int visible = View.INVISIBLE;
		if (state)
			visible = View.VISIBLE;
		
		int[] idc = {R.id.piano_buttonA_sub, R.id.piano_buttonH_sub, R.id.piano_buttonA_text, R.id.piano_buttonH_text};
		for (int i : idc)
			m_Octaves[0].findViewById(i).setVisibility(visible);
		
		int[] id = {R.id.piano_buttonC_sub, R.id.piano_buttonD_sub, R.id.piano_buttonE_sub, R.id.piano_buttonF_sub, R.id.piano_buttonG_sub, R.id.piano_buttonA_sub, R.id.piano_buttonH_sub,
                 R.id.piano_buttonC_text, R.id.piano_buttonD_text, R.id.piano_buttonE_text, R.id.piano_buttonF_text, R.id.piano_buttonG_text, R.id.piano_buttonA_text, R.id.piano_buttonH_text};
		for (int i = 1; i < 8; i++)
			for (int j : id)
				m_Octaves[i].findViewById(j).setVisibility(visible);
		
		int[] idd = {R.id.piano_buttonC_sub, R.id.piano_buttonC_text};
		for (int i : idd)
            m_Octaves[8].findViewById(i).setVisibility(visible);
	}
	
	/**
	 * Measures the native size of the first white and black key drawables and decodes the four
	 * source bitmaps; every size here is in display pixels.
	 */
	private void GetBitmapsSize(){
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		m_nDeviceHeight = metrics.heightPixels;
		m_nDeviceWidth = metrics.widthPixels;
		
		Bitmap b = ((BitmapDrawable)m_Buttons[0].getDrawable()).getBitmap();
		whiteKeyHeight = b.getHeight();
		whiteKeyWidth = b.getWidth();
		
		b = ((BitmapDrawable)m_SmallButtons[0].getDrawable()).getBitmap();
		blackKeyHeight = b.getHeight();
		blackKeyWidth = b.getWidth();
		keysWidthScalar = whiteKeyWidth*1.0/blackKeyWidth;
		whiteKeysHeightScalar = whiteKeyHeight*1.0/whiteKeyWidth;
		blackKeysHeightScalar = blackKeyHeight*1.0/blackKeyWidth;

		// re-try to get the images
		int i = 0;
		// Each decode is tried again while it returns null, up to about ten times.
		while( bitmapButtonOff==null ) {
			bitmapButtonOff = BitmapFactory.decodeResource(getResources(), R.drawable.white_button_off);
			if( ++i>10 ) {
				i = 0;
				break;
			}
		}
		while( bitmapButtonOn==null )
			{
			bitmapButtonOn = BitmapFactory.decodeResource(getResources(), R.drawable.white_button);
			if( ++i>10 ) {
				i = 0;
				break;
			}
			}
		while( bitmapSmallButtonOff==null )
			{
			bitmapSmallButtonOff = BitmapFactory.decodeResource(getResources(), R.drawable.black_button);
			if( ++i>10 ) {
				i = 0;
				break;
			}
			}
		while( bitmapSmallButtonOn==null )
			{
			bitmapSmallButtonOn = BitmapFactory.decodeResource(getResources(), R.drawable.black_button_on);
			if( ++i>10 )
				break;
			}
		
		// How many white keys fit at native width, e.g. 1920 / 120 = 16; SetScaledBitmaps shrinks
		// key heights only when more keys than this are asked for.
		nMaxKeysPerScreen = m_nDeviceWidth/whiteKeyWidth;
	}
	
	/**
	 * Makes the four key bitmaps for keysCount white keys across the display. For a 1920 px
	 * display and 52 keys a white key is 36 px wide, and if the white bitmap is 1.5 times as wide
	 * as the black one, black keys become 24 px. Heights keep the aspect only when keys shrink
	 * below native width; otherwise the native heights stay.
	 */
	private void SetScaledBitmaps(int keysCount){
		// ile keyszy da sie wlg szerokoiscu ekranu
		int nKeySpace = m_nDeviceWidth/keysCount;
		int height_white = whiteKeyHeight;
		int height_black = blackKeyHeight;
		int keySpaceSmall = (int)(nKeySpace/keysWidthScalar);
		if (keysCount > nMaxKeysPerScreen){
			height_white = (int)(nKeySpace*whiteKeysHeightScalar);
			height_black = (int)(keySpaceSmall*blackKeysHeightScalar);
		}

		m_scaledButtons = new Bitmap[4];
        Log.d("debug", ""+bitmapButtonOff);

		// re-try to get the scaled images
		for( int i=0; ; i++ )
			{
			// White bitmaps are scaled without filtering and black ones with it, as the last
			// argument sets.
			Bitmap bmp = Bitmap.createScaledBitmap(bitmapButtonOff, nKeySpace, height_white, false);
			if( bmp != null )
				{
				m_scaledButtons[SCALED_BUTTON_OFF] = bmp;
				break;
				}
			if( i>10 )
				break;
			}
		for( int i=0; ; i++ )
			{
			Bitmap bmp = Bitmap.createScaledBitmap(bitmapButtonOn, nKeySpace, height_white, false);
			if( bmp != null )
				{
				m_scaledButtons[SCALED_BUTTON_ON] = bmp;
				break;
				}
			if( i>10 )
				break;
			}
		for( int i=0; ; i++ )
			{
			Bitmap bmp = Bitmap.createScaledBitmap(bitmapSmallButtonOff, keySpaceSmall, height_black, true);
			if( bmp != null )
				{
				m_scaledButtons[SCALED_SMALLBUTTON_OFF] = bmp;
				break;
				}
			if( i>10 )
				break;
			}
		for( int i=0; ; i++ )
			{
			Bitmap bmp = Bitmap.createScaledBitmap(bitmapSmallButtonOn, keySpaceSmall, height_black, true);
			if( bmp != null )
				{
				m_scaledButtons[SCALED_SMALLBUTTON_ON] = bmp;
				break;
				}
			if( i>10 )
				break;
			}
		
		// Scrolling steps read m_nWhiteKeyWidth, and the full-keyboard checks read
		// m_nVisibleKeysCount.
		m_nWhiteKeyWidth = nKeySpace;
		m_nVisibleKeysCount = keysCount;
	}
	
	/**
	 * Puts the up-state bitmaps on every key and sets each white key's layout width to the bitmap
	 * width, so the octaves shrink with it; black keys get only new images.
	 */
	private void SetNewPianoSize(){
		Bitmap b;
		RelativeLayout.LayoutParams lp;

		for(int i=0; i<PIANOWHITEKEYSCOUNT; i++){
			m_Buttons[i].setAdjustViewBounds(false);
			m_Buttons[i].setImageBitmap(m_scaledButtons[SCALED_BUTTON_OFF]);

			lp = (RelativeLayout.LayoutParams) m_Buttons[i].getLayoutParams();
			b =((BitmapDrawable) m_Buttons[i].getDrawable()).getBitmap();
			lp.width = b.getWidth();
			m_Buttons[i].setLayoutParams(lp);
		}
		for(int i=0; i<PIANOBLACKKEYSCOUNT; i++){
			m_SmallButtons[i].setImageBitmap(m_scaledButtons[SCALED_SMALLBUTTON_OFF]);
		}

	}
	
	/**
	 * Sizes the two shadows on the mini-piano to cover the parts of the keyboard outside the
	 * viewport, then rebuilds m_KeysArea, so code that scrolls calls this afterwards to keep hit
	 * tests matching the new key positions.
	 */
	private void SetMiniPiano(){
		ImageView iv = m_Layout.findViewById(R.id.piano_minipiano);
		int width = iv.getWidth();
		int height = iv.getHeight();
		// Keyboard pixels per strip pixel: 100 px keys × 52 over a 520 px strip give 10. A scroll
		// of 2000 then gives a 200 px left shadow, and with a 1000 px display the right shadow is
		// 520 − 300 = 220 px.
		double percent = m_nWhiteKeyWidth*PIANOWHITEKEYSCOUNT*1.0/width;
		RelativeLayout.LayoutParams lp;
		
		iv = m_Layout.findViewById(R.id.piano_minipiano_shadow_left);
		lp = (RelativeLayout.LayoutParams)iv.getLayoutParams();
		lp.height = height;
		if (m_nVisibleKeysCount == PIANOWHITEKEYSCOUNT){
			lp.width = 0;
		} else {
			lp.width = (int)(((m_svScroll.getScrollX())/percent));
		}
		iv.setLayoutParams(lp);
		
		iv = m_Layout.findViewById(R.id.piano_minipiano_shadow_right);
		lp = (RelativeLayout.LayoutParams)iv.getLayoutParams();
		lp.height = height;
		if (m_nVisibleKeysCount == PIANOWHITEKEYSCOUNT){
			lp.width = 0;
		} else {
			lp.width = width-(int)(((m_svScroll.getScrollX()+m_nDeviceWidth)/percent));
		}
		iv.setLayoutParams(lp);
		
		
		CalculateTouchArea();
	}
	
	// biezaca data i godzina jako domyslna nazwa utworu
	private String GetCurrentTime(){
		// Builds day-month-year hour:minute with two-digit fields, so day 5 becomes "05";
		// Calendar.HOUR is the 12-hour field, 0 to 11.
		Calendar c = Calendar.getInstance();
		String date = "";
		
		if (c.get(Calendar.DAY_OF_MONTH) < 10)
			date = date + 0;
		date = date + Integer.toString(c.get(Calendar.DAY_OF_MONTH)) + "-";

		if ((c.get(Calendar.MONTH) + 1) < 10)
			date = date + 0;
		date = date + Integer.toString((c.get(Calendar.MONTH) + 1)) + "-";
        date += Integer.toString(c.get(Calendar.YEAR));
        date += " ";
		if (c.get(Calendar.HOUR) < 10)
			date = date + 0;
		date = date + Integer.toString(c.get(Calendar.HOUR)) + ":";
		if (c.get(Calendar.MINUTE) < 10)
			date = date + 0;
        date = date + Integer.toString(c.get(Calendar.MINUTE));
		return date;		
	}
	
	// ladowanie utworu
	private void setTrack(){
		// The flag is cleared first, so a failed load is not tried again on the next resume.
		LoadTrack.bFileLoading = false;
		m_sTrackName = "";
		TracksTools file = new TracksTools(this);
		// On success the loaded records, duration and name replace the current track, and setPlay
		// starts it at once.
		if(file.LoadTrack()){
			m_vectRecords = file.g_loadedTrackData;
			m_sTrackDuration = file.g_loadedTrackDuration;
			String sTrackName = file.g_loadedTrackName;
			// " (mm:ss)" is appended only when the file supplied a duration.
			if (m_sTrackDuration != null)
				sTrackName += " (" + m_sTrackDuration + ")";
			// wyswietlenie nazwy
			TextView tv = m_Layout.findViewById(R.id.piano_trackname);
			if (tv != null){
				tv.setText(sTrackName);
			}
			setPlay();
		}
		else {		
			Toast.makeText(m_Context, getString(R.string.msg_errorload), Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Changes an icon's image and its tag_id together, keeping onTouch's switch in step with what
	 * is shown.
	 */
	private void setItemResource(View view, int resource){
		((ImageView)view).setImageResource(resource);
		view.setTag(R.string.tag_id, Integer.valueOf(resource));
	}
	
	/**
	 * Rebuilds rectangles for all 88 keys from their on-screen position and size. Only keys that
	 * pass the visibility test below get a rectangle.
	 */
	private void CalculateTouchArea(){
		m_KeysArea = new Rect[88];
		m_KeysVisible = new boolean[88];
		Rect screen = new Rect(0, 0, m_nDeviceWidth, m_nDeviceHeight);
		for(int i=0; i<PIANOWHITEKEYSCOUNT; i++){
			int[] loc = new int[2];
			m_Buttons[i].getLocationOnScreen(loc);
			int w = m_Buttons[i].getWidth();
			int h = m_Buttons[i].getHeight();
			// A key is skipped when it has zero size or when neither its top-left nor its
			// bottom-right corner is on the display; Rect.contains excludes the right and bottom
			// edges, so a corner lying exactly on those edges counts as off.
			if (((w==0) && (h==0)) || (!screen.contains(loc[0], loc[1]) && !screen.contains(loc[0]+w, loc[1]+h))){
				m_KeysVisible[i] = false;
				continue;
			}
			m_KeysVisible[i] = true;
			m_KeysArea[i] = new Rect();
			m_KeysArea[i].left = loc[0];
			m_KeysArea[i].right = loc[0] + w;
			m_KeysArea[i].top = loc[1];
			m_KeysArea[i].bottom = loc[1] + h;
		}
		for(int i=PIANOWHITEKEYSCOUNT; i<88; i++){
			int[] loc = {0, 0};
			m_SmallButtons[i-PIANOWHITEKEYSCOUNT].getLocationOnScreen(loc);
			int w = m_SmallButtons[i-PIANOWHITEKEYSCOUNT].getWidth();
			int h = m_SmallButtons[i-PIANOWHITEKEYSCOUNT].getHeight();
			if (((w==0) && (h==0)) || (!screen.contains(loc[0], loc[1]) && !screen.contains(loc[0]+w, loc[1]+h))){
				m_KeysVisible[i] = false;
				continue;
			}
			m_KeysVisible[i] = true;
			m_KeysArea[i] = new Rect();
			m_KeysArea[i].left = loc[0];
			m_KeysArea[i].right = loc[0] + w;
			m_KeysArea[i].top = loc[1];
			m_KeysArea[i].bottom = loc[1] + h;
		}
	}
	
	/**
	 * Black keys are tested first because they lie over parts of white keys, so a touch there is
	 * inside both rectangles; the first match wins, and -1 means no key.
	 */
	private int LookForHit(int x, int y){
		// filtry dzieki ktorym rozpoznajemy jaki klawisz zostal uderzony o dla x,y
		for(int i=PIANOWHITEKEYSCOUNT; i<88; i++){
			if (m_KeysVisible[i]==false) continue;
			if (m_KeysArea[i].contains(x, y)){
				return i;
			}
		}
		for(int i=0; i<PIANOWHITEKEYSCOUNT; i++){
			if (m_KeysVisible[i]==false) continue;
			// patrzenie czy pozycja na X Y jest w puncktach screena
			if (m_KeysArea[i].contains(x, y)){
				return i;
			}
		}
		return -1;
	}
	
	/**
	 * The tag_id doubles as a key's pressed state. White keys use white_button_off for up and
	 * white_button for down; black keys use black_button for up and black_button_on for down.
	 * "slot" indexes m_nLastClicked (0–9).
	 */
	final void SetClick(final int key, final int slot, final boolean state){
		int soundId = -1;
		// A press stores the key in the slot, shows the pressed bitmap, sets the down tag and
		// plays the key's tag_sound, which playSound records during a recording.
		if (state == true){
			m_nLastClicked[slot] = key;
			if (key < PIANOWHITEKEYSCOUNT){
				// changing bitmap in resource
				m_Buttons[key].setImageBitmap(m_scaledButtons[SCALED_BUTTON_ON]);
				m_Buttons[key].setTag(R.string.tag_id, Integer.valueOf(R.drawable.white_button));
				soundId = ((int)m_Buttons[key].getTag(R.string.tag_sound));
			} else {
				m_SmallButtons[key-PIANOWHITEKEYSCOUNT].setImageBitmap(m_scaledButtons[SCALED_SMALLBUTTON_ON]);
				m_SmallButtons[key-PIANOWHITEKEYSCOUNT].setTag(R.string.tag_id, Integer.valueOf(R.drawable.black_button_on));
				soundId = ((int)m_SmallButtons[key-PIANOWHITEKEYSCOUNT].getTag(R.string.tag_sound));
			}
			playSound(soundId);
		} else {
			// A release with key -1 frees whatever the slot holds, and returns if the slot is
			// already free; with a key given, that key is released and the slot freed.
			int nn = key;
			if (key==-1){
				nn = m_nLastClicked[slot];
				if( nn==-1 )
					return;
			}
			m_nLastClicked[slot] = -1;
			if (nn < PIANOWHITEKEYSCOUNT){
				// changing bitmap in resource
				m_Buttons[nn].setImageBitmap(m_scaledButtons[SCALED_BUTTON_OFF]);
				m_Buttons[nn].setTag(R.string.tag_id, Integer.valueOf(R.drawable.white_button_off));
			} else {
				m_SmallButtons[nn-PIANOWHITEKEYSCOUNT].setImageBitmap(m_scaledButtons[SCALED_SMALLBUTTON_OFF]);
				m_SmallButtons[nn-PIANOWHITEKEYSCOUNT].setTag(R.string.tag_id, Integer.valueOf(R.drawable.black_button));
			}
		}
	}
	
	/**
	 * Resets every key shown as down right away but leaves m_nLastClicked as it is; the posted
	 * runnable frees the slots after PLAYER_KEYSFADINGTIME. That delayed pass releases whatever
	 * the slots hold when it runs, including keys pressed after this call.
	 */
	final void UnclickAll(){
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				for(int i=0; i<m_nLastClicked.length; i++){
					if (m_nLastClicked[i] != -1)
						SetClick(-1, i, false);
				}
			}
		}, PLAYER_KEYSFADINGTIME);
		for(int i=0; i<PIANOWHITEKEYSCOUNT; i++){
			if( ((Integer)m_Buttons[i].getTag(R.string.tag_id)) != R.drawable.white_button) continue;
			m_Buttons[i].setImageBitmap(m_scaledButtons[SCALED_BUTTON_OFF]);
			m_Buttons[i].setTag(R.string.tag_id, Integer.valueOf(R.drawable.white_button_off));
		}
		for(int i=PIANOWHITEKEYSCOUNT; i<88; i++){
			if( ((Integer)m_SmallButtons[i-PIANOWHITEKEYSCOUNT].getTag(R.string.tag_id)) != R.drawable.black_button_on) continue;
			m_SmallButtons[i-PIANOWHITEKEYSCOUNT].setImageBitmap(m_scaledButtons[SCALED_SMALLBUTTON_OFF]);
			m_SmallButtons[i-PIANOWHITEKEYSCOUNT].setTag(R.string.tag_id, Integer.valueOf(R.drawable.black_button));
		}
	}
	
	private final static String TAG = "TEST_PLAY_GAMES";


	/**
	 * Takes a dim-screen wake lock that ends on its own after 120000 ms, and allows fragment
	 * commits from here until onStop. A new lock object is made at each start.
	 */
	@Override
	protected void onStart() {
		Log.d("Maniak", "onStart()");
		super.onStart();

		pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		wl = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My Tag");
		wl.acquire(120000L);

		canCommitFragments = true;
		Log.d(TAG, "onStart(): connecting");
	}
	PowerManager pm;
	PowerManager.WakeLock wl;
	/**
	 * Clearing canCommitFragments makes openViewPager and closeViewPagerFragment do nothing until
	 * the next onStart.
	 */
	@Override
	protected void onStop() {
		Log.d("Maniak", "onStop()");
		// the lock may have run out after its two minutes
		if (wl.isHeld())
			wl.release();
		canCommitFragments = false;
		super.onStop();
	}


}

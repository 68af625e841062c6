/*
 * Runs a solitaire front end that swaps page layouts (logo, main menu, game, records, settings)
 * inside one surface. The current page is kept in the page field, and every switch goes through
 * refresh(int). Settings, the selected game, per-variant saved boards, best scores and the
 * player's record live in the activity's SharedPreferences; they are reloaded on create and
 * whenever the game's record code changes. Choices from child dialog activities return through
 * onActivityResult, keyed by REQUEST_* codes. The online leaderboard is fetched on a background
 * thread that writes shared fields and then posts action names, which refresh(Bundle) dispatches.
 */
package com.torvitra.solitario4in1;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.util.TypedValue;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cat.lib.cript.CriptUtils;
import cat.lib.errors.ErrorEx;
import cat.lib.files.FileUtils;
import cat.lib.math.RandomEx;
import cat.lib.tcpIP.HttpUtils;
import cat.lib.utils.NumberToString;
import cat.lib.utils.StreamUtils;
import cat.lib.utils.StringUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.torvitra.solitario4in1.classes.ApiTransport;
import com.sybenex.solitaire.classes.Record;
import com.sybenex.solitaire.utils.AppUtils;
import com.sybenex.solitaire.GameView;
import com.sybenex.solitaire.MainInterface;
import com.sybenex.solitaire.classes.GameConfig;
import com.sybenex.solitaire.classes.PartidaKlondike;
import com.sybenex.solitaire.classes.PartidaMemory;
import com.sybenex.solitaire.classes.PartidaPyramid;
import com.sybenex.solitaire.classes.PartidaFreeCell;
import com.sybenex.solitaire.classes.PartidaSpider;
import com.jalvotra.mypubli.jdk.AppParams;
import com.jalvotra.mypubli.jdk.PubliInterface;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * Implements AppActivity, PubliInterface and MainInterface; the overridden callbacks further down,
 * such as onGameOver, onHandle and isInFront, belong to these interfaces.
 */
public class MainActivity extends Activity implements AppActivity, PubliInterface, MainInterface {
	public final static String APP_PACKAGE="com.torvitra.solitario4in1";
	/**
	 * Store search page opened by the more-apps rows on the settings page.
	 */
	public final static String TORVITRA_GOOGLE_PLAY="https://play.google.com/store/search?q=examplestudio&c=apps";
	/**
	 * Store page template; #PACKAGE# is replaced with the running package name in
	 * shareToSocialApps and refreshConfig before the URL is used.
	 */
	public final static String GOOGLE_PLAY="https://play.google.com/store/apps/details?id=#PACKAGE#";
	private final String ADMOB_BANNER_ID="";
	private final String ADMOB_INTERTITIAL_ID="";
	private final String ADMOB_POPUP_ID="";
	private final int DEFAULT_POPUP_COUNTER=5;
	private final int DEFAULT_POPUP_TIME=1800;
	/**
	 * Value of game meaning no game has been chosen; with it, start-up and back navigation go to
	 * the main menu instead of the game page.
	 */
	private final int EXCLUSIVE_GAME=-1;
	
	/**
	 * Page identifiers kept in page; changePage maps each of them except PAGE_GAME to a layout
	 * resource.
	 */
	public final static int PAGE_LOGO=1;
	public final static int PAGE_MAIN_MENU=2;
	public final static int PAGE_GAME=3;
	public final static int PAGE_RECORDS=4;
	public final static int PAGE_CONFIG=5;
	
	/**
	 * Language indices in the same order as CODI_IDIOMES and as the options listed by openIdioma.
	 */
	public final static int IDIOMA_CATALA=0;
    public final static int IDIOMA_ESPANYOL=1;
    public final static int IDIOMA_ANGLES=2;
    public final static int IDIOMA_ITALIA=3;
    public final static int IDIOMA_FRANCES=4;
    public final static int IDIOMA_PORTUGUES=5;
    
    /**
     * Switches read by refreshMainMenu: a false value hides that game's menu row, so with these
     * values the memory game has no entry.
     */
    private final boolean KLONDIKE_VISIBILITY=true;
    private final boolean PYRAMID_VISIBILITY=true;
    private final boolean FREECELL_VISIBILITY=true;
    private final boolean SPIDER_VISIBILITY=true;
    private final boolean MEMORY_VISIBILITY=false;
    
    /**
     * Request codes passed to startActivityForResult and matched again in onActivityResult.
     */
    public final static int REQUEST_GAME_SCORE=3;
    public final static int REQUEST_CHANGE_USERNAME=4;
    public final static int REQUEST_IDIOMA=5;
    public final static int REQUEST_VOTAR=6;
    public final static int REQUEST_QUERY_EXIT=7;
    public final static int REQUEST_WAIT_NEW_GAME=8;
    public final static int REQUEST_GAME_OVER=10;
    public final static int REQUEST_SKIN_BACKGROUND=11;
    public final static int REQUEST_SKIN_CARTES=12;
    public final static int REQUEST_REVERS_CARTES=13;
    public final static int REQUEST_KLONDIKE=14;
    public final static int REQUEST_SPIDER=15;
    public final static int REQUEST_MEMORY=16;
	
	/**
	 * Result codes read from the dialog activities; RETURN_NONE makes onActivityResult skip every
	 * branch.
	 */
	public final static int RETURN_NONE=-1;
	public final static int RETURN_CANCEL=0;
	public final static int RETURN_ACCEPT=1;
	
	public final static int SCORE_TYPE_NONE=0;
	public final static int SCORE_TYPE_STANDART=1;
	public final static int SCORE_TYPE_VEGAS=2;
	
	/**
	 * Indexes into SOUNDS and sounds, so their order must match the SOUNDS array.
	 */
	public final static int SOUND_WINNER=0;
	public final static int SOUND_CARTA=1;
	public final static int SOUND_REMENA=2;
	public final static int SOUND_LOSER=3;
	public final static int SOUND_ERROR=4;

	/**
	 * SharedPreferences keys; SETTING_MY_RECORD and SETTING_MAX_SCORE are used as prefixes, with
	 * an underscore and the game's record code appended.
	 */
	public final static String SETTING_LEFT_HANDED="com.torvitra.solitario4in1.leftHanded";
	public final static String SETTING_CONTADOR_PARTIDES="com.torvitra.solitario4in1.partides";
	public final static String SETTING_SOUNDS_ON="com.torvitra.solitario4in1.soundsOn";
	public final static String SETTING_MAX_SCORE="com.torvitra.solitario4in1.maxScore";
	public final static String SETTING_MY_RECORD="com.torvitra.solitario4in1.myrecord";
	public final static String SETTING_ID_USER="com.torvitra.solitario4in1.idUser";
	public final static String SETTING_SKIN_BACKGROUND="com.torvitra.solitario4in1.skinBackground";
	public final static String SETTING_SKIN_REVERS="com.torvitra.solitario4in1.skinRevers";
	public final static String SETTING_SKIN_FRONTAL="com.torvitra.solitario4in1.skinFrontal";
	public final static String SETTING_SHOW_SCORE="com.torvitra.solitario4in1.showScore";
	public final static String SETTING_SHOW_LOGO="com.torvitra.solitario4in1.showLogo";
	public final static String SETTING_1_CARD="com.torvitra.solitario4in1.1Card";
	public final static String SETTING_CLICK_MOVE="com.torvitra.solitario4in1.clickMove";
	public final static String SETTING_CLICK_UNDO="com.torvitra.solitario4in1.clickUndo";
	public final static String SETTING_IDIOMA="com.torvitra.solitario4in1.language";
	public final static String SETTING_INFINITY_CYCLES="com.torvitra.solitario4in1.infinityCycles";
	public final static String SETTING_SHOW_HINTS="com.torvitra.solitario4in1.showHints";
	public final static String SETTING_GOOGLE_PLAY_VOTED="com.torvitra.solitario4in1.votat";
	public final static String SETTING_CURRENT_GAME="com.torvitra.solitario4in1.currentGame";
	
	/**
	 * One key per game variant, each holding that variant's saved board JSON; saveGame and
	 * getJsonGame share this mapping.
	 */
	public final static String SETTING_PARTIDA_KLONDIKE_VEGAS="com.torvitra.solitario4in1.partida.klondike.vegas";
	public final static String SETTING_PARTIDA_KLONDIKE_NORMAL="com.torvitra.solitario4in1.partida.klondike.normal";
	public final static String SETTING_PARTIDA_PYRAMID="com.torvitra.solitario4in1.partida.pyramid";
	public final static String SETTING_PARTIDA_FREE_CELL="com.torvitra.solitario4in1.partida.free_cell";
	public final static String SETTING_PARTIDA_SPIDER_1PAL="com.torvitra.solitario4in1.partida.spider.1pal";
	public final static String SETTING_PARTIDA_SPIDER_2PALS="com.torvitra.solitario4in1.partida.spider.2pals";
	public final static String SETTING_PARTIDA_SPIDER_4PALS="com.torvitra.solitario4in1.partida.spider.4pals";
	public final static String SETTING_PARTIDA_MEMORY_EASY="com.torvitra.solitario4in1.partida.memory.easy";
	public final static String SETTING_PARTIDA_MEMORY_NORMAL="com.torvitra.solitario4in1.partida.memory.normal";
	public final static String SETTING_PARTIDA_MEMORY_DIFFICULT="com.torvitra.solitario4in1.partida.memory.difficult";
	
	public final static String SYBENEX_FACEBOOK="http://www.facebook.com/examplestudio";
	public final static String RECORDS_URL="http://www.cardgames.example/recordsweb2";
	public final static String URL_SOLITARIO="http://www.cardgames.example/web/docs/solitario.xml";
	public final static String URL_SOLITARIO_KLONDIKE="http://www.cardgames.example/web/docs/solitario_klondike.xml";
	public final static String URL_SOLITARIO_SPIDER="http://www.cardgames.example/web/docs/solitario_spider.xml";
	public final static String URL_SOLITARIO_MEMORY="http://www.cardgames.example/web/docs/solitario_memory.xml";
	public final static String URL_SOLITARIO_PYRAMID="http://www.cardgames.example/web/docs/solitario_pyramid.xml";
	public final static String URL_SOLITARIO_FREECELL="http://www.cardgames.example/web/docs/solitario_freecell.xml";
	
	/**
	 * Drawable base names looked up by name at runtime; a skin index picks one entry, and -1 means
	 * a random entry on each use.
	 */
	public final static String[] BACKGROUND_RESOURCES=new String[]{"foto01","foto02","foto03","foto04","foto05","foto06","foto07","foto08","foto09","foto10"};
	public final static String[] REVERS_BITMAPS=new String[]{"revers1","revers2","revers3","revers4","revers5","revers6","revers7"};
	public final static String[] FRONTAL_BITMAPS=new String[]{"carta","carta2"};
	
	/**
	 * Result codes from the store vote dialog; the first and third mark the app as voted, which
	 * stops the recurring prompt.
	 */
	public final static int GOGOLE_PLAY_VOTAR=1;
	public final static int GOGOLE_PLAY_UN_ALTRE_DIA=2;
	public final static int GOGOLE_PLAY_JA_HE_VOTAT=3;
	
	/**
	 * Result codes from the score name dialog; only RECORD_SAVE leads to a submission.
	 */
	public final static int RECORD_DONT_SAVE=0;
	public final static int RECORD_SAVE=1;

	/**
	 * Container into which changePage inflates each page layout and refreshGame adds the GameView.
	 */
	private LinearLayout surface=null;
	private LinearLayout publiSurfaceTop=null;
	private LinearLayout publiSurfaceBottom=null;
	/**
	 * Orientation-specific background chosen in onCreate and set on the logo, menu, records and
	 * settings pages.
	 */
	private Drawable backgroundDrawable=null;
	private MainActivity activity=null;
	private GameView gameView=null;
	/**
	 * Target of the messages posted by onHandle and by the records thread.
	 */
	private AppHandler handler=null;
	private SharedPreferences settings=null;
	private Gson json=null;
	private AppParams appParams=null;
	
	private SoundPool soundPool=null;
	/**
	 * Sample IDs returned by SoundPool.load, indexed by the SOUND_* constants.
	 */
	private int[] sounds=null;
	
	/**
	 * Selected game variant, or EXCLUSIVE_GAME; persisted under SETTING_CURRENT_GAME.
	 */
	private int game=EXCLUSIVE_GAME;
	/**
	 * True between onResume and onPause; reported by isInFront.
	 */
	private boolean appFocused=false;
	
	/**
	 * Starting at -1 makes the first refresh(int) call count as a page change.
	 */
	private int page=-1;
	/**
	 * Launch counter, incremented once per onCreate; drives the vote prompt in incrementaPartides.
	 */
	private int partides=0;
	private String idioma="es";
	
	/**
	 * Leaderboard rows and the player's returned entry; both are written by the records thread and
	 * read by refreshRecords.
	 */
	private Record[] records=null;
	private Record currentRecord=null;
	/**
	 * Player's record for the current game code, stored as JSON under SETTING_MY_RECORD plus that
	 * code.
	 */
	private Record myRecord=null;
	private boolean googlePlayVoted=false;
	/**
	 * Random UUID string created on first launch; it is sent with submitted scores and used to
	 * highlight the player's own leaderboard rows.
	 */
	private String idUser=null;
	/**
	 * Set when a child dialog activity is launched from here and cleared whenever any result comes
	 * back.
	 */
	private boolean openingPopup=false;
	
	/**
	 * Session identifier returned by the records server and sent with the next request.
	 */
	private String sessionIdRecords=null;
	/**
	 * True while a records request runs; refreshRecords then shows the progress view instead of
	 * the list.
	 */
	private boolean recordsWorking=false;
	
	private boolean soundsOn=true;
	private boolean showLogo=false;
	/**
	 * skinFrontal indexes FRONTAL_BITMAPS; skinRevers and skinBackground index their own arrays,
	 * or hold -1 for a random pick on each load.
	 */
	private int skinFrontal=0;
	private int skinRevers=-1;
	private int skinBackground=-1;
	/**
	 * Raised by onActivityResult when a skin choice differs from the previous one; changeConfig
	 * consumes them and reloads only the changed images.
	 */
	private boolean onSkinFrontalChanged=false;
	private boolean onSkinBackgroundChanged=false;
	private boolean onSkinReversChanged=false;
	/**
	 * Same order as the options in openIdioma, so a dialog result index selects a code directly.
	 */
	public final String[] CODI_IDIOMES = new String[]{
		"CA","ES","EN","IT","FR","PT"
	};
	public final int[] IDIOMES_DRAWABLE = new int[]{
		R.drawable.idioma_ca,
		R.drawable.idioma_es,
		R.drawable.idioma_en,
		R.drawable.idioma_it,
		R.drawable.idioma_fr,
		R.drawable.idioma_de,
		R.drawable.idioma_pt
	};
	/**
	 * Raw sound resources, loaded into soundPool in this order.
	 */
	private final int[] SOUNDS = new int[]{
		R.raw.winner,
		R.raw.carta,
		R.raw.remena,
		R.raw.loser,
		R.raw.error
	};
	
    /**
     * Name fragments for card face drawables; numbers run 1 to 13 and suits 1 to 4, and index 0
     * holds an empty string.
     */
    public final String[] NUMS=new String[]{"","as","2","3","4","5","6","7","8","9","10","j","q","k"};
    public final String[] PALS=new String[]{"","cors","diamants","trebols","piques"};
    
    /**
     * Orientation captured once in onCreate; it chooses the page background and the _land bitmap
     * variants.
     */
    private boolean landscape=false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, so the title bar is removed
		// first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		
		activity=this;
		
		// The orientation is read once here; a rotation recreates the activity, which reads it
		// again.
		this.landscape=(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
		if (this.landscape) {backgroundDrawable=getResources().getDrawable(R.drawable.fons_horitzontal2);}
		else 				{backgroundDrawable=getResources().getDrawable(R.drawable.fons_vertical2);}
		
		// Gson serializes only fields marked with @Expose, so Record and the server reply control
		// what is stored and parsed.
		json=new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
		
		// The system language is kept only when it is one of the seven listed: a device in German
		// keeps de, while one in Dutch falls back to en.
		String lang=StringUtils.toLowerCase(getResources().getConfiguration().locale.getLanguage());
		if (!lang.equals("es") && !lang.equals("ca") && !lang.equals("it") && !lang.equals("pt") && !lang.equals("fr") && !lang.equals("de") && !lang.equals("en")) {lang="en";}
		
		//carreguem les preferencies de l'aplicació
		settings=getPreferences(0);
		// A language saved earlier overrides the system one.
		idioma=settings.getString(SETTING_IDIOMA,lang);
		partides=settings.getInt(SETTING_CONTADOR_PARTIDES,0);
		googlePlayVoted=settings.getBoolean(SETTING_GOOGLE_PLAY_VOTED,false);
		idUser=settings.getString(SETTING_ID_USER,null);
		// No GameView exists yet, so getCodiRecord() returns null and string concatenation yields
		// a key ending in _null; initMyRecord returns a fresh Record when nothing is stored there.
		myRecord=initMyRecord(settings.getString(SETTING_MY_RECORD+"_"+getCodiRecord(),null));
		soundsOn=settings.getBoolean(SETTING_SOUNDS_ON,true);
		showLogo=settings.getBoolean(SETTING_SHOW_LOGO,true);
		skinFrontal=settings.getInt(SETTING_SKIN_FRONTAL,0);
		skinRevers=settings.getInt(SETTING_SKIN_REVERS,-1);
		skinBackground=settings.getInt(SETTING_SKIN_BACKGROUND,-1);
		game=settings.getInt(SETTING_CURRENT_GAME,EXCLUSIVE_GAME);
		
		//Inicialitzem, recuperant els elements de la vista
		surface=(LinearLayout)findViewById(R.id.surface);
		
		//Barra publicitaria
		publiSurfaceTop=(LinearLayout)findViewById(R.id.publicitatSurfaceTop);
		publiSurfaceBottom=(LinearLayout)findViewById(R.id.publicitatSurfaceBottom);
		
		//instanciem el handler que rep els missatges dels fils en segon pla
		handler=new AppHandler(this);
		
		//incialitza les opcions de la publicitat
		appParams=new AppParams(this,getPackageName());
		appParams.setDefaultBanner(AppParams.SHOW_NONE, ADMOB_BANNER_ID);
		appParams.setDefaultInterstitial(AppParams.SHOW_ADMOB, ADMOB_INTERTITIAL_ID);
		appParams.setDefaultPopup(AppParams.SHOW_ADMOB, ADMOB_POPUP_ID, DEFAULT_POPUP_COUNTER, DEFAULT_POPUP_TIME);
		appParams.setSurface(publiSurfaceTop, publiSurfaceBottom);
		appParams.setAppLanguage(idioma);
		appParams.setCookiesMessage(AppParams.SHOW_COOKIES_MESSAGE_IF_FIRST_TIME_OR_UNACCEPTED);
		appParams.init();
		
		//si no existeix un identificador de l'usuari, el generem
		if (StringUtils.isEmpty(idUser)) {
			UUID uuid= UUID.randomUUID();
			idUser=uuid.toString();
			myRecord.setIdUser(idUser);
			saveConfig();
		}

		// Applies the locale to resources before any page is inflated, so layouts load in the
		// chosen language.
		setIdioma(idioma);
		
		//Inicialitzem els sons
		soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 100);
		sounds=new int[SOUNDS.length];
	    for (int cont1=0; cont1<sounds.length; cont1++) {
	    	// Each load returns a sample ID; playSound later picks it by SOUND_* index.
	    	sounds[cont1] = soundPool.load(this, SOUNDS[cont1], 1);
	    }
		
		//refresquem la vista
		if (showLogo) {refresh(PAGE_LOGO);}
		else 
		{
			if (game != EXCLUSIVE_GAME) {refresh(PAGE_GAME);}
			else 						{refresh(PAGE_MAIN_MENU);}
		}
		// The flag is cleared right after the choice, so the logo appears again only after
		// finish() sets it.
		saveShowLogoConfig(false);
		incrementaPartides();
	}
	
	@Override
	public Gson getJson() {return json;}

	@Override
	public void onGameOver() {
		playSound(SOUND_WINNER);
		openGameOverCombo();
	}
	
	@Override
	public void onUndoChange() {refreshUndo();}
	
	@Override
	public void onResume() {
		super.onResume();
		appFocused=true;
	}

	@Override
	public void onPause() {
		appFocused=false;
		super.onPause();
	}
	
	@Override
	public boolean isInFront() {return appFocused;}

	@Override
	public void onDestroy() {
		// The board is saved before the GameView is cleared, because saveGame reads the board JSON
		// from it.
		saveGame();
		
		//alliberem el GameView
		if (gameView!= null) {gameView.clear();}
		
		appParams.destroy();
		if (soundPool != null) {soundPool.release();}
		System.gc();
		super.onDestroy();
	}

	/**
	 * Returns to the game page when a game is selected, else to the main menu; used when leaving
	 * records or settings.
	 */
	private void refreshGameMainMenu() {
		if (game != EXCLUSIVE_GAME) {refresh(PAGE_GAME);}
		else 						{refresh(PAGE_MAIN_MENU);}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean res=true;
		
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (page == PAGE_GAME) {
				// The board is stored before leaving; if the GameView is missing or noMoviments()
				// is true, game is reset, so later start-ups and back navigation land on the menu.
				saveGame();
				appParams.showPopup();
				if (gameView==null || gameView.noMoviments()) {game=EXCLUSIVE_GAME;}
				refresh(PAGE_MAIN_MENU);
			}
			else if (page == PAGE_MAIN_MENU) {
				// Leaving from the main menu is handed to AppParams; the activity closes through
				// finish(), for example on the INTERTITIAL_COMPLITED action in refresh(Bundle).
				appParams.exit();
			}
			else if (page == PAGE_LOGO)		 {refresh(PAGE_MAIN_MENU);}
			else if (page == PAGE_RECORDS)	 {refreshGameMainMenu();}
			else if (page == PAGE_CONFIG)	 {changeConfig(); refreshGameMainMenu();}
		} else {res=super.onKeyDown(keyCode, event);}
		
		return res;
	}
	
	@Override
	public void finish() {
		// Marks the logo for the next launch and persists all settings, including the launch
		// counter.
		showLogo=true;
		saveConfig();
		super.finish();
	}

	@Override
	public void onHandle(AppParams sender, String action, String value) {
		Message message= handler.obtainMessage();
		Bundle b=new Bundle();
		b.putString("action", action);
		if (StringUtils.isNotEmpty(value)) {b.putString("value", value);}
		message.setData(b);
		handler.sendMessage(message);
	}

	@Override
	public boolean needUpgrade() {return false;}
	@Override
	public boolean newPackage(String packageName) {return false;}
	@Override
	public boolean promoteApp(String promoteApp) {return false;}
	@Override
	public boolean upgradeAvailable() {return false;}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RETURN_NONE) {
			if (requestCode == REQUEST_IDIOMA) {
				// Index guard: result 2 selects EN, while 6 or more is ignored.
				if (resultCode >= 0 && resultCode < CODI_IDIOMES.length) {
					setIdioma(CODI_IDIOMES[resultCode]);
					
					// Re-inflates the current page so its strings resolve in the new locale, then
					// refresh() binds it again.
					changePage(page);
					refresh();
				}
			} else if (requestCode == REQUEST_GAME_SCORE) {
				if (resultCode == RECORD_SAVE) {
					String recordName=data.getStringExtra("NAME");
					int score=data.getIntExtra("SCORE",0);
					String codiRecord=data.getStringExtra("CODI_RECORD");
					// An empty name is submitted as noname but is not stored in myRecord.
					if (StringUtils.isNotEmpty(recordName)) {myRecord.setNom(recordName);}
					else 									{recordName="noname";}
					// Submits on the records thread; the server's reply may raise the stored best
					// score.
					onGetRecords("addRecord",recordName,score,codiRecord);
				}
			} else if (requestCode == REQUEST_QUERY_EXIT) {
				if (resultCode == RETURN_ACCEPT) {
					// Confirming the exit dialog ends the game; finishGame still records a best
					// score, and the loser sound plays.
					finishGame();
					activity.playSound(SOUND_LOSER);
				}
			} else if (requestCode == REQUEST_CHANGE_USERNAME) {
				if (resultCode == RETURN_ACCEPT) {
					String newName=data.getStringExtra("NAME");
					if (StringUtils.isNotEmpty(newName)) {
						myRecord.setNom(newName);
						saveRecord(myRecord);
					}
					refreshUser();
				}
			} else if (requestCode == REQUEST_VOTAR) {
				// Both the vote and the already-voted answers stop further prompts; any other
				// answer leaves the flag unchanged.
				if (resultCode == GOGOLE_PLAY_VOTAR || resultCode == GOGOLE_PLAY_JA_HE_VOTAT) {
					googlePlayVoted=true;
					saveVoted();
				}
			} else if (requestCode == REQUEST_REVERS_CARTES) {
				// The revers chooser lists random first, so option 0 maps to -1 and option 3 to
				// revers skin 2; the change flag is raised only for a different value.
				if (skinRevers != resultCode-1) {onSkinReversChanged=true;}
				
				skinRevers=resultCode-1;
				refreshReversName();
			} else if (requestCode == REQUEST_SKIN_CARTES) {
				// Card fronts have no random option, so the index is used as it is.
				if (skinFrontal != resultCode) {onSkinFrontalChanged=true;}
				
				skinFrontal=resultCode;
				refreshCardName();
			} else if (requestCode == REQUEST_SKIN_BACKGROUND) {
				// Same shift as for revers: option 0 is random (-1), and option 1 is foto01 at
				// index 0.
				if (skinBackground != resultCode-1) {onSkinBackgroundChanged=true;}
				
				skinBackground=resultCode-1;
				refreshBackgroundName();
			} else if (requestCode == REQUEST_WAIT_NEW_GAME) {
				//no fem res
			} else if (requestCode == REQUEST_GAME_OVER) {
				// The game-over notice offers only accept; any result other than RETURN_NONE ends
				// the game.
				finishGame();
			} else if (requestCode == REQUEST_KLONDIKE) {
				// Option order from openKlondike: 0 is normal and 1 is Vegas; other values start
				// nothing.
				if (resultCode == 0) 		{game=GameView.GAME_KLONDIKE_NORMAL; refresh(PAGE_GAME);}
				else if (resultCode == 1) 	{game=GameView.GAME_KLONDIKE_VEGAS; refresh(PAGE_GAME);}
			} else if (requestCode == REQUEST_SPIDER) {
				// Option order from openSpider: 0, 1 and 2 are one, two and four suits.
				if (resultCode == 0) 		{game=GameView.GAME_SPIDER_1PAL; refresh(PAGE_GAME);}
				else if (resultCode == 1) 	{game=GameView.GAME_SPIDER_2PALS; refresh(PAGE_GAME);}
				else if (resultCode == 2) 	{game=GameView.GAME_SPIDER_4PALS; refresh(PAGE_GAME);}
			} else if (requestCode == REQUEST_MEMORY) {
				// Option order from openMemory: easy, normal, difficult.
				if (resultCode == 0)	 	{game=GameView.GAME_MEMORY_EASY; refresh(PAGE_GAME);}
				else if (resultCode == 1) 	{game=GameView.GAME_MEMORY_NORMAL; refresh(PAGE_GAME);}
				else if (resultCode == 2) 	{game=GameView.GAME_MEMORY_DIFFICULT; refresh(PAGE_GAME);}
			}
		}
		// Cleared after every result, including RETURN_NONE.
		openingPopup=false;
	}

	/**
	 * Record code of the current game, taken from GameView, or null when none exists; per-game
	 * preference keys end with it.
	 */
	public String getCodiRecord() {
		return gameView!= null ? gameView.getCodiRecord() : null;
	}
	
	/**
	 * Fetches or submits leaderboard data on a new thread. A score of -1 fetches only; a score of
	 * 0 or more also sends the encoded score, a checksum and idUser. The thread clears the shared
	 * results, posts REFRESH so the records page shows progress, and posts again when done.
	 */
	public void onGetRecords(final String action, final String name, final int score, final String codiRecord) {
		Thread thread=new Thread(new Runnable() {
			@Override
			public void run() {
				recordsWorking=true;
				records=null;
				currentRecord=null;
				
				Message message= handler.obtainMessage();
				Bundle b=new Bundle();
				b.putString("action", "REFRESH");
				message.setData(b);
				handler.sendMessage(message);
				
				ErrorEx error=new ErrorEx();
				// The endpoint is the apis folder under RECORDS_URL, and 20 rows are requested;
				// refreshRecord shows +20 for ranks beyond them.
				String url=FileUtils.concatFolder(RECORDS_URL,"apis");
				Map<String,Object> params=new HashMap<String,Object>();
				params.put("action",action);
				params.put("rows",20);
				params.put("game",codiRecord);
				if (name != null) 	{params.put("name", name);}
				if (score >= 0) {
					String scoreStr=NumberToString.toString(score);
					// The score travels encoded together with its MD5 digest, both produced by
					// CriptUtils from the same decimal string.
					params.put("sco",CriptUtils.bookCript(scoreStr,error));
					params.put("crc",CriptUtils.md5Cript(scoreStr));
					params.put("idUser",idUser);
				}
				
				String data=null;
				// The stored session id goes out with the request and is replaced by any non-empty
				// id in the response, so consecutive requests share one server session.
				HttpURLConnection connection=HttpUtils.requestUrlConnection(url, 1, HttpUtils.encodeParams(params),null,sessionIdRecords,5000,error);
				String newSessionId=HttpUtils.getSessionId(connection);
				if (!StringUtils.isEmpty(newSessionId)) {sessionIdRecords=newSessionId;}
				InputStream in=HttpUtils.getInputStream(connection, url,error);
				// The body is read only when the stream opened and no error has been recorded so
				// far.
				if (in != null && error.getError()==null) {data=StreamUtils.inputStreamToString(in, "utf-8", error);}
				HttpUtils.disconnect(connection, error);
				
				ApiTransport transport =null;
				
				// Any parse failure is recorded as a JSON_ERROR and leaves transport null, so the
				// result is treated as an empty list.
				if (data != null) {
					try {
						transport=json.fromJson(data, ApiTransport.class);
					} catch (JsonSyntaxException e) {error.setError("JSON_ERROR","DESCRIPTION: Error de serialització","CODE: SYNTAX_ERROR","EXCEPTION: "+e.getMessage());
					} catch (JsonIOException e) {error.setError("JSON_ERROR","DESCRIPTION: Error de serialització","CODE: SYNTAX_ERROR","EXCEPTION: "+e.getMessage());
					} catch (IllegalArgumentException e) {error.setError("JSON_ERROR","DESCRIPTION: Error de serialització","CODE: SYNTAX_ERROR","EXCEPTION: "+e.getMessage());
					} catch (Exception e) {error.setError("JSON_ERROR","DESCRIPTION: Error de serialització","CODE: SYNTAX_ERROR","EXCEPTION: "+e.getMessage());}
				}
				
				if (error.getError() == null && transport != null) {
					records=transport.getRecords();
					currentRecord=transport.getRecord();
					// When the server returns the player's entry with at least the local points,
					// those points are copied into myRecord and saved; equal points rewrite the
					// same value.
					if (currentRecord!=null && (myRecord==null || currentRecord.getPunts() >= myRecord.getPunts())) {
						myRecord.setPunts(currentRecord.getPunts());
						saveRecord(myRecord);
					}
				} if (records == null) {records=new Record[0];}
				recordsWorking=false;
				
				// A second message goes out only when the records page is showing or an entry came
				// back; NEW_RECORD switches to the records page.
				if (page == PAGE_RECORDS || currentRecord != null) {
					message= handler.obtainMessage();
					Bundle b1=new Bundle();
					if (currentRecord != null)		{b1.putString("action", "NEW_RECORD");}
					else 							{b1.putString("action", "REFRESH");}
					message.setData(b1);
					handler.sendMessage(message);
				}
			}
		});
		thread.start();
	}
	
	/**
	 * Parses a stored Record JSON; null input or any parse failure yields a new empty Record, so
	 * callers never get null.
	 */
	private Record initMyRecord(String data) {
		Record record=null;
		if (data != null) {
			try {record=json.fromJson(data, Record.class);
			} catch (JsonSyntaxException e) {
			} catch (JsonIOException e) {
			} catch (IllegalArgumentException e) {
			} catch (Exception e) {
			}
		}
		if (record == null) {record=new Record();}
		return record;
	}
	
	/**
	 * Stores the code in lower case, sets the default locale and the resources configuration, then
	 * saves all settings.
	 */
	private void setIdioma(String idioma) {
		this.idioma=StringUtils.toLowerCase(idioma);
		appParams.setAppLanguage(idioma);
		Locale locale = new Locale(idioma);
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		getBaseContext().getResources().updateConfiguration(config, null);
		saveConfig();
	}
	
	private void clearAllGames() {
		// Erases every saved board and resets the current game in one commit.
		SharedPreferences.Editor editor=settings.edit();
		editor.putString(SETTING_PARTIDA_KLONDIKE_VEGAS,null);
		editor.putString(SETTING_PARTIDA_KLONDIKE_NORMAL,null);
		editor.putString(SETTING_PARTIDA_PYRAMID,null);
		editor.putString(SETTING_PARTIDA_FREE_CELL,null);
		editor.putString(SETTING_PARTIDA_SPIDER_1PAL,null);
		editor.putString(SETTING_PARTIDA_SPIDER_2PALS,null);
		editor.putString(SETTING_PARTIDA_SPIDER_4PALS,null);
		editor.putString(SETTING_PARTIDA_MEMORY_EASY,null);
		editor.putString(SETTING_PARTIDA_MEMORY_NORMAL,null);
		editor.putString(SETTING_PARTIDA_MEMORY_DIFFICULT,null);
		editor.putInt(SETTING_CURRENT_GAME,EXCLUSIVE_GAME);
		editor.commit();
	}
	
	private void saveConfig() {
		// Writes all global settings at once; commit is synchronous.
		SharedPreferences.Editor editor=settings.edit();
		editor.putString(SETTING_IDIOMA,idioma);
		editor.putInt(SETTING_CONTADOR_PARTIDES,partides);
		editor.putBoolean(SETTING_GOOGLE_PLAY_VOTED,googlePlayVoted);
		editor.putString(SETTING_ID_USER,idUser);
		editor.putBoolean(SETTING_SOUNDS_ON,soundsOn);
		editor.putBoolean(SETTING_SHOW_LOGO,showLogo);
		editor.putInt(SETTING_SKIN_FRONTAL,skinFrontal);
		editor.putInt(SETTING_SKIN_REVERS,skinRevers);
		editor.putInt(SETTING_SKIN_BACKGROUND,skinBackground);
		editor.putInt(SETTING_CURRENT_GAME,game);
		editor.commit();
	}
	
	private void saveVoted() {
		SharedPreferences.Editor editor=settings.edit();
		editor.putBoolean(SETTING_GOOGLE_PLAY_VOTED,googlePlayVoted);
		editor.commit();
	}
	
	private void saveShowLogoConfig(boolean showLogo) {
		// Updates the field and the stored flag together.
		this.showLogo=showLogo;
		SharedPreferences.Editor editor=settings.edit();
		editor.putBoolean(SETTING_SHOW_LOGO,showLogo);
		editor.commit();
	}
	
	private void saveRecord(Record record) {
		// Serializes the record under SETTING_MY_RECORD plus the current record code; a null
		// record or a failed serialization stores null for that key.
		String data=null;
		try {
			if (record != null) {data=activity.getJson().toJson(record);}
		} catch (Exception e) {}
		SharedPreferences.Editor editor=settings.edit();
		editor.putString(SETTING_MY_RECORD+"_"+getCodiRecord(), data);
		editor.commit();
	}
	
	private void saveMaxScore() {
		// Stores the GameView's max score under SETTING_MAX_SCORE plus its record code;
		// refreshMainMenu reads these keys for its score lines.
		if (gameView != null) {
			int maxScore=gameView.getMaxScore();
			SharedPreferences.Editor editor=settings.edit();
			editor.putInt(SETTING_MAX_SCORE+"_"+getCodiRecord(), maxScore);
			editor.commit();
		}
	}
	
	private void saveGame() {
		// Stores the board JSON under its variant's key together with game; nothing is written
		// without a GameView or for a variant not listed here.
		String varName=null;
		String jsonPartida=null;
		
		if (gameView != null) {
			jsonPartida=gameView.getJsonMapa();
			if (gameView.getGame() == GameView.GAME_KLONDIKE_VEGAS) {
				varName=SETTING_PARTIDA_KLONDIKE_VEGAS;
			} else if (gameView.getGame() == GameView.GAME_KLONDIKE_NORMAL) {
				varName=SETTING_PARTIDA_KLONDIKE_NORMAL;
			} else if (gameView.getGame() == GameView.GAME_PYRAMID) {
				varName=SETTING_PARTIDA_PYRAMID;
			} else if (gameView.getGame() == GameView.GAME_FREE_CELL) {
				varName=SETTING_PARTIDA_FREE_CELL;
			} else if (gameView.getGame() == GameView.GAME_SPIDER_1PAL) {
				varName=SETTING_PARTIDA_SPIDER_1PAL;
			} else if (gameView.getGame() == GameView.GAME_SPIDER_2PALS) {
				varName=SETTING_PARTIDA_SPIDER_2PALS;
			} else if (gameView.getGame() == GameView.GAME_SPIDER_4PALS) {
				varName=SETTING_PARTIDA_SPIDER_4PALS;
			} else if (gameView.getGame() == GameView.GAME_MEMORY_EASY) {
				varName=SETTING_PARTIDA_MEMORY_EASY;
			} else if (gameView.getGame() == GameView.GAME_MEMORY_NORMAL) {
				varName=SETTING_PARTIDA_MEMORY_NORMAL;
			} else if (gameView.getGame() == GameView.GAME_MEMORY_DIFFICULT) {
				varName=SETTING_PARTIDA_MEMORY_DIFFICULT;
			}
		}
		if (varName != null) {
			SharedPreferences.Editor editor=settings.edit();
			editor.putString(varName, jsonPartida);
			editor.putInt(SETTING_CURRENT_GAME,game);
			editor.commit();
		}
	}
	
	private String getJsonGame(int game) {
		// Uses the same key mapping as saveGame and returns null when no board is stored for the
		// variant.
		String jsonGame=null;
		
		String varName=null;
		if (game == GameView.GAME_KLONDIKE_VEGAS) {
			varName=SETTING_PARTIDA_KLONDIKE_VEGAS;
		} else if (game == GameView.GAME_KLONDIKE_NORMAL) {
			varName=SETTING_PARTIDA_KLONDIKE_NORMAL;
		} else if (game == GameView.GAME_PYRAMID) {
			varName=SETTING_PARTIDA_PYRAMID;
		} else if (game == GameView.GAME_FREE_CELL) {
			varName=SETTING_PARTIDA_FREE_CELL;
		} else if (game == GameView.GAME_SPIDER_1PAL) {
			varName=SETTING_PARTIDA_SPIDER_1PAL;
		} else if (game == GameView.GAME_SPIDER_2PALS) {
			varName=SETTING_PARTIDA_SPIDER_2PALS;
		} else if (game == GameView.GAME_SPIDER_4PALS) {
			varName=SETTING_PARTIDA_SPIDER_4PALS;
		} else if (game == GameView.GAME_MEMORY_EASY) {
			varName=SETTING_PARTIDA_MEMORY_EASY;
		} else if (game == GameView.GAME_MEMORY_NORMAL) {
			varName=SETTING_PARTIDA_MEMORY_NORMAL;
		} else if (game == GameView.GAME_MEMORY_DIFFICULT) {
			varName=SETTING_PARTIDA_MEMORY_DIFFICULT;
		}
		
		jsonGame=settings.getString(varName, null);
		return jsonGame;
	}
	
	private void openPackage(String packageName) {
		// Launches an installed app by package name, or opens its store page when it has no launch
		// intent or is this app itself.
		Intent intent=getPackageManager().getLaunchIntentForPackage(packageName);
		if (intent==null || getPackageName().equals(packageName)) {
			intent=new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id="+packageName));
		}
		startActivity(intent);
	}
	
	public void changePage(int page) {
		// The page is recorded before inflating; PAGE_GAME has no layout, which leaves the surface
		// empty for refreshGame.
		this.page=page;

		int resourceId=-1;
		
		if (page == PAGE_RECORDS) 		{resourceId=R.layout.page_records;}
		else if (page == PAGE_CONFIG) 	{resourceId=R.layout.page_config;}
		else if (page == PAGE_LOGO)		{resourceId=R.layout.page_logo;}
		else if (page == PAGE_MAIN_MENU){resourceId=R.layout.page_main_menu;}
		
		surface.removeAllViews();
		if (resourceId != -1) {LayoutInflater.from(activity.getApplicationContext()).inflate(resourceId, surface,true);}
	}
	
	private void openUrl(String url) {
		// Opens the URL with ACTION_VIEW; null is ignored.
		if (url != null) {
			Intent intent=new Intent(Intent.ACTION_VIEW).setData(Uri.parse(url));
			startActivity(intent);
		}
	}
	
	private void openComboActivity(int requestCode, String caption, String[] stringsArray) {
		// List chooser whose selected index returns as resultCode under requestCode in
		// onActivityResult.
		openingPopup=true;
		Intent intent=new Intent(activity,ComboActivity.class);
		intent.putExtra("CAPTION", caption);
		intent.putExtra("STRINGS", stringsArray);
		startActivityForResult(intent,requestCode);
	}
	
	private void openComboQuery(int requestCode, String caption,String message, String submessage, boolean showAccept, boolean showCancel) {
		// Message dialog with optional accept and cancel buttons; the answer returns under
		// requestCode.
		openingPopup=true;
		Intent intent=new Intent(activity,QueryActivity.class);
		intent.putExtra("CAPTION", caption);
		intent.putExtra("MESSAGE", message);
		intent.putExtra("SUBMESSAGE", submessage);
		intent.putExtra("SHOW_ACCEPT", showAccept);
		intent.putExtra("SHOW_CANCEL", showCancel);
		
		startActivityForResult(intent,requestCode);
	}
	
	public void openGameScoreActivity(int score, String codiRecord) {
		// Asks for a name before a best score is submitted; the result returns as
		// REQUEST_GAME_SCORE with NAME, SCORE and CODI_RECORD extras. Nothing starts without a
		// GameView.
		openingPopup=true;
		Intent intent=new Intent(activity,GameScoreActivity.class);
		if (gameView!=null) {
			intent.putExtra("SCORE", score);
			intent.putExtra("NAME", myRecord.getNom());
			intent.putExtra("CODI_RECORD", codiRecord);
			activity.startActivityForResult(intent, REQUEST_GAME_SCORE);
		}
	}
	
	public void openChangeUsernameActivity() {
		// Reuses the score dialog with score 0 just to edit the name; the result returns under
		// REQUEST_CHANGE_USERNAME.
		openingPopup=true;
		Intent intent=new Intent(activity,GameScoreActivity.class);
		intent.putExtra("SCORE", 0);
		intent.putExtra("NAME", myRecord.getNom());
		activity.startActivityForResult(intent, REQUEST_CHANGE_USERNAME);
	}
	
	public void openVotaGooglePlay() {
		openingPopup=true;
		Intent intent=new Intent(activity,GooglePlayVoteActivity.class);
		activity.startActivityForResult(intent, REQUEST_VOTAR);
	}
	
	private void shareToSocialApps() {
		openingPopup=true;
		// Builds the share text: #PACKAGE# is replaced in the store link first, then #LINK# and
		// #APP_NAME# in the share string.
		String message=getResources().getString(R.string.share);
		String link=StringUtils.substString(GOOGLE_PLAY, "#PACKAGE#", getPackageName(), (byte)1, 0, true);
		message=StringUtils.substString(message, "#LINK#", link, (byte)1, 0, true);
		message=StringUtils.substString(message, "#APP_NAME#", getResources().getString(R.string.app_name), (byte)1, 0, true);
		AppUtils.shareToSocialApps(this, getResources().getString(R.string.app_name), message);
	}
	
	public void finishGame() {
		// Ends the game and records its score, in this order: stop play, read and persist the max
		// score, reload the stored record for this code. It submits only when the score beats that
		// record and is positive, asking for a name first when none is stored; otherwise an ad
		// popup is offered. Example: a stored best of 1200, a score of 1500 and a saved name
		// submit 1500 at once. A new deal always follows. Requires a GameView.
		gameView.finishGame();
		gameView.stop();
		int score=gameView.getMaxScore();
		String codiRecord=getCodiRecord();
		
		saveMaxScore();
		if (codiRecord != null) {
			myRecord=initMyRecord(settings.getString(SETTING_MY_RECORD+"_"+codiRecord, null));
			if (score > myRecord.getPunts() && score > 0) {
				if (StringUtils.isEmpty(myRecord.getNom())) {activity.openGameScoreActivity(score, codiRecord);}
				else										{onGetRecords("addRecord",myRecord.getNom(),score,codiRecord);}
			}
			else {appParams.showPopup();}
		}
		newGame();
	}
	
	public void openRequestExitDialog() {
		String title=getResources().getString(R.string.alert);
		String message=getResources().getString(R.string.requestExit);
		String submessage=null;
		// Adds a warning that leaving now gives up a score above the stored best.
		if (gameView.getMaxScore() > myRecord.getPunts()) {
			submessage=getResources().getString(R.string.bestScore);
		}
		openComboQuery(REQUEST_QUERY_EXIT,title,message,submessage,true,true);
	}
	
	public void openWaitNewGameCombo() {
		String title=getResources().getString(R.string.notice);
		String message=getResources().getString(R.string.waitNewGame);
		openComboQuery(REQUEST_WAIT_NEW_GAME,title,message,null,true,false);
	}
	
	public void openGameOverCombo() {
		String title=getResources().getString(R.string.notice);
		String message=getResources().getString(R.string.gameOver);
		openComboQuery(REQUEST_GAME_OVER,title,message,null,true,false);
	}
	
	public void newGame() {
		// Deals again with the current skins and reloads myRecord, since the record code may
		// differ from the previous game.
		gameView.finishGame();
		gameView.newGame(skinBackground,skinRevers,skinFrontal);
		myRecord=initMyRecord(settings.getString(SETTING_MY_RECORD+"_"+getCodiRecord(), null));
		
		// The bottom buttons are rebound only on the game and settings pages.
		if (page == MainActivity.PAGE_GAME || page == MainActivity.PAGE_CONFIG) {
			refreshBottomPanel();
		}
	}
	
	public boolean isRandomRevers() {
		// -1 means the card back is drawn at random on each load.
		return (skinRevers == -1);
	}
	public Bitmap getReversBitmap() {
		// 0 to 6 select a fixed back, -1 a random one on every call; any other value returns null.
		int indexRevers=skinRevers;
		String bitmapName=null;
		Bitmap bitmap=null;
		
		if (indexRevers>=0 && indexRevers<REVERS_BITMAPS.length) 	{bitmapName=REVERS_BITMAPS[indexRevers];}
		if (indexRevers==-1) 										{bitmapName=REVERS_BITMAPS[RandomEx.random(REVERS_BITMAPS.length)];}
		
		if (bitmapName != null) {
			int resourceId=getResources().getIdentifier(bitmapName,"drawable",activity.getPackageName());
			bitmap=BitmapFactory.decodeResource(getResources(),resourceId);
		}
		return bitmap;
	}
	
	public void nextRevers() {
		// Moves to the next fixed back, wrapping 6 to 0; random mode (-1) is left as it is.
		if (skinRevers != -1) {
			skinRevers++;
			if (skinRevers >= REVERS_BITMAPS.length) {skinRevers=0;}
		}
	}
	
	public boolean isRandomBackground() {
		return (skinBackground == -1);
	}
	
	public Bitmap getBackgroundBitmap() {
		// Selects like getReversBitmap, over BACKGROUND_RESOURCES; in landscape the _land variant
		// is loaded, for example foto03_land for index 2.
		int indexBackground=skinBackground;
		String bitmapName=null;
		Bitmap bitmap=null;
		
		if (indexBackground>=0 && indexBackground<BACKGROUND_RESOURCES.length) 	{bitmapName=BACKGROUND_RESOURCES[indexBackground];}
		if (indexBackground==-1) 												{bitmapName=BACKGROUND_RESOURCES[RandomEx.random(BACKGROUND_RESOURCES.length)];}
		
		if (bitmapName != null) {
			if (this.landscape) {
				bitmapName=bitmapName+"_land";
			}
			
			int resourceId=getResources().getIdentifier(bitmapName,"drawable",activity.getPackageName());
			bitmap=BitmapFactory.decodeResource(getResources(),resourceId);
		}
		return bitmap;
	}
	
	public void nextBackground() {
		// Cycles the fixed backgrounds, wrapping 9 to 0; -1 is left as it is.
		if (skinBackground != -1) {
			skinBackground++;
			if (skinBackground >= BACKGROUND_RESOURCES.length) {skinBackground=0;}
		}
	}
	
	public Bitmap getFrontalBitmap(int num, int pal) {
		String bitmapName=null;
		Bitmap bitmap=null;
		
		// Skin 0, num 1, pal 1 gives carta_as_cors; an out-of-range skin leaves the name null, and
		// the method returns null.
		if (skinFrontal>=0 && skinFrontal<FRONTAL_BITMAPS.length) bitmapName=FRONTAL_BITMAPS[skinFrontal]+"_"+NUMS[num]+"_"+PALS[pal];
		
		if (bitmapName != null) {
			int resourceId=getResources().getIdentifier(bitmapName,"drawable",activity.getPackageName());
			bitmap=BitmapFactory.decodeResource(getResources(),resourceId);
		}
		return bitmap;
	}
	
	public boolean isLandscape() {
		return this.landscape;
	}
	public boolean isPortrait() {
		return !this.landscape;
	}
	
	public void playSound(int index) {
		// Full volume on both channels, priority 1, no loop, normal rate; silent when sounds are
		// off.
		if (soundsOn) {soundPool.play(sounds[index], 1, 1, 1, 0, 1f);}
	}
	
	public int getPixels(int dps) {
		final float scale = getResources().getDisplayMetrics().density;
		// Rounds to the nearest pixel: density 1.5 and 3 dp give 4.5 + 0.5 = 5.
		return (int) (dps * scale + 0.5f);
	}
	
	public int getPixelsFromDp(int dp) {
		final float scale = getResources().getDisplayMetrics().densityDpi;
		// Truncates: 240 dpi and 10 dp give 2400 / 160 = 15.
		return (int)(scale * dp / 160);
	}
	
	public int getPixelsFromMilimiters(int mm) {
		// TypedValue converts millimetres with the display metrics; the cast truncates the result.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, mm, getResources().getDisplayMetrics());
	}
	
	private void refreshBottomPanel() {
		// Binds the shared bottom bar for the current page; buttons that do not apply are dimmed
		// to alpha 68 and lose their listener, while active ones use alpha 255.
		LinearLayout buttonslayout=(LinearLayout)findViewById(R.id.buttonslayout);
		if (buttonslayout != null) {
			buttonslayout.setVisibility(View.VISIBLE);
		}
		
		//Compartir
		ImageView btnShare=(ImageView)findViewById(R.id.btnShare);
		if (btnShare != null) {
			btnShare.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {shareToSocialApps();}
			});
		}
		//Botons inferiors
		ImageView btnApps=(ImageView)findViewById(R.id.btnApps);
		if (btnApps != null) {
			btnApps.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {appParams.showInterstitial(AppParams.SHOW_MYPUBLI);}
			});
		}
		ImageView btnConfig=(ImageView)findViewById(R.id.btnConfig);
		if (btnConfig != null) {
			// Settings can be opened only from the game or the main menu.
			if  (page == MainActivity.PAGE_GAME || page == MainActivity.PAGE_MAIN_MENU) {
				btnConfig.setAlpha(255);
				btnConfig.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {refresh(PAGE_CONFIG);}
				});
			}
			else {
				btnConfig.setAlpha(68);
				btnConfig.setOnClickListener(null);
			}
		}
		ImageView btnPlay=(ImageView)findViewById(R.id.btnPlay);
		if (btnPlay != null) {
			if  (page == MainActivity.PAGE_GAME) {
				btnPlay.setAlpha(255);
				btnPlay.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// With a game in progress and scoring shown, the player is asked before
						// abandoning it; otherwise a new deal starts at once.
						if (gameView.isPlaying() && gameView.getShowScore()) 	{openRequestExitDialog();}
						else 													{newGame();}
					}
				});
			} else {
				btnPlay.setAlpha(68);
				btnPlay.setOnClickListener(null);
			}
		}
		ImageView btnRecords=(ImageView)findViewById(R.id.btnRecords);
		if (btnRecords != null) {
			// Records need the game page with scoring shown; the fetch starts before the page
			// switches, so the progress view shows immediately.
			if  (page == MainActivity.PAGE_GAME && gameView != null && gameView.getShowScore()) {
				btnRecords.setAlpha(255);
				btnRecords.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						onGetRecords("getRecords",null,-1, getCodiRecord());
						refresh(PAGE_RECORDS);
					}
				});
			} else {
				btnRecords.setAlpha(68);
				btnRecords.setOnClickListener(null);
			}
		}
		refreshUndo();
		ImageView btnPubliInfo=(ImageView)findViewById(R.id.btnPubliInfo);
		if (btnPubliInfo != null) {
			// The info button is shown only when the advertising companion app has a launch
			// intent.
			Intent intent=activity.getPackageManager().getLaunchIntentForPackage("com.jalvotra.mypubli");
			if (intent == null) {
				btnPubliInfo.setVisibility(View.GONE);
			} else {
				btnPubliInfo.setVisibility(View.VISIBLE);
			}
			btnPubliInfo.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {appParams.showVariables();}
			});
		}
		ImageView btnFacebook=(ImageView)findViewById(R.id.btnFacebook);
		if (btnFacebook != null) {
			btnFacebook.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {openUrl(SYBENEX_FACEBOOK);}
			});
		}
	}
	
	/**
	 * Appends one leaderboard line. findViewById returns the first view with a given id, so each
	 * id is reset to 0 after use; the next inflated line's views are then the ones found.
	 */
	private void refreshRecord(LinearLayout recordSurface,Record record,int cont1) {
		if (record != null) {
			int[] COLORS=new int[]{Color.rgb(237,237,237),Color.rgb(248,248,248)};
				
			LayoutInflater.from(getApplicationContext()).inflate(R.layout.record_line, recordSurface, true);
			
			LinearLayout lineSurface=(LinearLayout)findViewById(R.id.lineSurface);
			if (lineSurface != null) {
				// The player's own rows get a translucent red tint, while other rows alternate two
				// greys by cont1 % 2.
				if (record.getIdUser().equals(idUser)) 	{lineSurface.setBackgroundColor(Color.argb(34, 191,0,0));}
				else 									{lineSurface.setBackgroundColor(COLORS[cont1 % 2]);}
				lineSurface.setId(0);
			}
			TextView idRecord=(TextView)findViewById(R.id.idRecord);
			if (idRecord != null) {
				// cont1 0 shows #1; index 20 or more, beyond the 20 rows requested, shows +20
				// instead of a rank.
				if (cont1 >= 20) {idRecord.setText("+20");}
				else 			 {idRecord.setText("#"+NumberToString.toString(cont1+1));}
				idRecord.setId(0);
			}
			TextView nomRecord=(TextView)findViewById(R.id.nomRecord);
			if (nomRecord != null) {
				nomRecord.setText(record.getNom());
				nomRecord.setId(0);
			}
			
			TextView scoreRecord=(TextView)findViewById(R.id.scoreRecord);
			if (scoreRecord != null) {
				scoreRecord.setText(NumberToString.toNumber(record.getPunts(),0));
				scoreRecord.setId(0);
			}
		}
	}

	private void refreshUndo() {
		ImageView btnUndo=(ImageView)findViewById(R.id.btnUndo);
		if (btnUndo != null) {
			// Undo is active only on the game page, with undo enabled in the config and a move to
			// undo.
			if  (page == MainActivity.PAGE_GAME && gameView != null && gameView.getClickUndo() && gameView.canUndo()) {
				btnUndo.setAlpha(255);
				btnUndo.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {gameView.undo();}
				});
			} else {
				btnUndo.setAlpha(68);
				btnUndo.setOnClickListener(null);
			}
		}
	}
	
	/**
	 * Label and preview for the card front skin; only indices 0 and 1 have entries.
	 */
	private void refreshCardName() {
		TextView tvSkinCardName=(TextView)findViewById(R.id.tvSkinCardName);
		ImageView imSkinCard=(ImageView)findViewById(R.id.imSkinCard);
		if (tvSkinCardName != null && imSkinCard != null) {
			String text = null;
			if (skinFrontal==0) 		{text=getResources().getString(R.string.skinCard_1);}
			else if (skinFrontal==1) 	{text=getResources().getString(R.string.skinCard_2);}
			if (text != null) {tvSkinCardName.setText("» "+text);}
			
			if (skinFrontal==0) 		{imSkinCard.setImageResource(R.drawable.carta_as_cors);}
			else if (skinFrontal==1) 	{imSkinCard.setImageResource(R.drawable.carta2_as_cors);}
		}
	}
	
	/**
	 * -1 (random) shows the revers0 preview and the first option label; 0 to 6 show revers1 to
	 * revers7.
	 */
	private void refreshReversName() {
		TextView tvSkinCardBackgroundName=(TextView)findViewById(R.id.tvSkinCardBackgroundName);
		ImageView imSkinCardBackground=(ImageView)findViewById(R.id.imSkinCardBackground);
		if (tvSkinCardBackgroundName != null && imSkinCardBackground != null) {
			String text = null;
			if (skinRevers==-1) 		{text=getResources().getString(R.string.skinRevers_1);}
			else if (skinRevers==0) 	{text=getResources().getString(R.string.skinRevers_2);}
			else if (skinRevers==1) 	{text=getResources().getString(R.string.skinRevers_3);}
			else if (skinRevers==2) 	{text=getResources().getString(R.string.skinRevers_4);}
			else if (skinRevers==3) 	{text=getResources().getString(R.string.skinRevers_5);}
			else if (skinRevers==4) 	{text=getResources().getString(R.string.skinRevers_6);}
			else if (skinRevers==5) 	{text=getResources().getString(R.string.skinRevers_7);}
			else if (skinRevers==6) 	{text=getResources().getString(R.string.skinRevers_8);}
			
			
			if (text != null) {tvSkinCardBackgroundName.setText("» "+text);}
			
			if (skinRevers == -1) 		{imSkinCardBackground.setImageResource(R.drawable.revers0);}
			else if (skinRevers == 0) 	{imSkinCardBackground.setImageResource(R.drawable.revers1);}
			else if (skinRevers == 1) 	{imSkinCardBackground.setImageResource(R.drawable.revers2);}
			else if (skinRevers == 2) 	{imSkinCardBackground.setImageResource(R.drawable.revers3);}
			else if (skinRevers == 3) 	{imSkinCardBackground.setImageResource(R.drawable.revers4);}
			else if (skinRevers == 4) 	{imSkinCardBackground.setImageResource(R.drawable.revers5);}
			else if (skinRevers == 5) 	{imSkinCardBackground.setImageResource(R.drawable.revers6);}
			else if (skinRevers == 6) 	{imSkinCardBackground.setImageResource(R.drawable.revers7);}
		}
	}
	
	/**
	 * -1 (random) shows foto00; 0 to 9 show foto01 to foto10, matching BACKGROUND_RESOURCES.
	 */
	private void refreshBackgroundName() {
		TextView tvSkinBackgroundName=(TextView)findViewById(R.id.tvSkinBackgroundName);
		ImageView imSkinBackground=(ImageView)findViewById(R.id.imSkinBackground);
		if (tvSkinBackgroundName != null && imSkinBackground != null) {
			String text = null;
			if (skinBackground==-1) 		{text=getResources().getString(R.string.skinBackground_1);}
			else if (skinBackground==0) 	{text=getResources().getString(R.string.skinBackground_2);}
			else if (skinBackground==1) 	{text=getResources().getString(R.string.skinBackground_3);}
			else if (skinBackground==2) 	{text=getResources().getString(R.string.skinBackground_4);}
			else if (skinBackground==3) 	{text=getResources().getString(R.string.skinBackground_5);}
			else if (skinBackground==4) 	{text=getResources().getString(R.string.skinBackground_6);}
			else if (skinBackground==5) 	{text=getResources().getString(R.string.skinBackground_7);}
			else if (skinBackground==6) 	{text=getResources().getString(R.string.skinBackground_8);}
			else if (skinBackground==7) 	{text=getResources().getString(R.string.skinBackground_9);}
			else if (skinBackground==8) 	{text=getResources().getString(R.string.skinBackground_10);}
			else if (skinBackground==9) 	{text=getResources().getString(R.string.skinBackground_11);}
			
			if (text != null) {tvSkinBackgroundName.setText("» "+text);}
			
			if (skinBackground == -1) 		{imSkinBackground.setImageResource(R.drawable.foto00);}
			else if (skinBackground == 0) 	{imSkinBackground.setImageResource(R.drawable.foto01);}
			else if (skinBackground == 1) 	{imSkinBackground.setImageResource(R.drawable.foto02);}
			else if (skinBackground == 2) 	{imSkinBackground.setImageResource(R.drawable.foto03);}
			else if (skinBackground == 3) 	{imSkinBackground.setImageResource(R.drawable.foto04);}
			else if (skinBackground == 4) 	{imSkinBackground.setImageResource(R.drawable.foto05);}
			else if (skinBackground == 5) 	{imSkinBackground.setImageResource(R.drawable.foto06);}
			else if (skinBackground == 6) 	{imSkinBackground.setImageResource(R.drawable.foto07);}
			else if (skinBackground == 7) 	{imSkinBackground.setImageResource(R.drawable.foto08);}
			else if (skinBackground == 8) 	{imSkinBackground.setImageResource(R.drawable.foto09);}
			else if (skinBackground == 9) 	{imSkinBackground.setImageResource(R.drawable.foto10);}
		}
	}
	
	/**
	 * Matches idioma against CODI_IDIOMES ignoring case; a code outside them, such as de accepted
	 * in onCreate, leaves the label unchanged.
	 */
	private void refreshLanguage() {
		TextView tvLanguageName=(TextView)findViewById(R.id.tvLanguageName);
		ImageView imLanguage=(ImageView)findViewById(R.id.imLanguage);
		if (tvLanguageName != null && imLanguage != null) {
			String text = null;
			if (idioma != null) {
				if (idioma.equalsIgnoreCase(CODI_IDIOMES[0])) 		{text=getResources().getString(R.string.idioma_catala);imLanguage.setImageResource(R.drawable.idioma_ca);}
				else if (idioma.equalsIgnoreCase(CODI_IDIOMES[1])) 	{text=getResources().getString(R.string.idioma_espanyol);imLanguage.setImageResource(R.drawable.idioma_es);}
				else if (idioma.equalsIgnoreCase(CODI_IDIOMES[2])) 	{text=getResources().getString(R.string.idioma_english);imLanguage.setImageResource(R.drawable.idioma_en);}
				else if (idioma.equalsIgnoreCase(CODI_IDIOMES[3])) 	{text=getResources().getString(R.string.idioma_italiano);imLanguage.setImageResource(R.drawable.idioma_it);}
				else if (idioma.equalsIgnoreCase(CODI_IDIOMES[4])) 	{text=getResources().getString(R.string.idioma_français);imLanguage.setImageResource(R.drawable.idioma_fr);}
				else if (idioma.equalsIgnoreCase(CODI_IDIOMES[5])) 	{text=getResources().getString(R.string.idioma_portugues);imLanguage.setImageResource(R.drawable.idioma_pt);}
			}
			if (text != null) {tvLanguageName.setText("» "+text);}
		}
	}
	
	private void refreshUser() {
		TextView tvUserName=(TextView)findViewById(R.id.tvUserName);
		// Only a stored name is shown; the label keeps its layout text otherwise.
		if (tvUserName != null && myRecord != null && myRecord.getNom() != null) {
			tvUserName.setText("» "+myRecord.getNom());
		}
	}
	
	/**
	 * Shows the view or removes it from layout entirely; null is ignored.
	 */
	private void setVisibility(View view, boolean visible) {
		if (view != null) {
			if (visible) 	{view.setVisibility(View.VISIBLE);}
			else 			{view.setVisibility(View.GONE);}
		}
	}
	
	private void setVisibility(int linearLayoutId, boolean visible) {
		LinearLayout view=(LinearLayout)findViewById(linearLayoutId);
		setVisibility(view,visible);
	}
	
	/**
	 * Binds the settings page. With a selected game and a GameView, the checkboxes load from the
	 * current GameConfig and rows the game does not support are hidden. Otherwise only global
	 * options remain and the game section is hidden. Checkbox changes are read later by
	 * changeConfig.
	 */
	private void refreshConfig() {
		//Inicialitzem el layout que conté tota la informació
		LinearLayout configSurface=(LinearLayout)findViewById(R.id.configSurface);
		if (configSurface != null) {configSurface.setBackgroundDrawable(backgroundDrawable);}
		
		//Panell inferior
		refreshBottomPanel();
		
		if (gameView != null && game != EXCLUSIVE_GAME) {
			GameConfig config=gameView.getCurrentConfig();
	
			//Inicialitzem els elements del formulari
			LinearLayout voteSurface=(LinearLayout)findViewById(R.id.voteSurface);
			if (voteSurface != null) {
				// Store URL with this package filled in, captured by the click listener.
				final String url=StringUtils.substString(GOOGLE_PLAY, "#PACKAGE#", getPackageName());
				voteSurface.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						openUrl(url);
					}
				});
			}
			
			LinearLayout shareSurface=(LinearLayout)findViewById(R.id.shareSurface);
			if (shareSurface != null) {
				shareSurface.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						shareToSocialApps();
					}
				});
			}
			
			LinearLayout moreAppsSurface=(LinearLayout)findViewById(R.id.moreAppsSurface);
			if (moreAppsSurface != null) {
				moreAppsSurface.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						openUrl(TORVITRA_GOOGLE_PLAY);
					}
				});
			}
			
			LinearLayout resetScoreSurface=(LinearLayout)findViewById(R.id.resetScoreSurface);
			if (resetScoreSurface != null) {
				resetScoreSurface.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// Resets the game's scores, stores the new max score and returns to the
						// game page.
						gameView.resetScore();
						saveMaxScore();
						refresh(PAGE_GAME);
					}
				});
			}
			
			final LinearLayout howToPlaySurface=(LinearLayout)findViewById(R.id.howToPlaySurface);
			if (howToPlaySurface != null) {
				howToPlaySurface.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// Picks the help document for the game family; EXCLUSIVE_GAME gets the
						// general one.
						if (game == EXCLUSIVE_GAME) 						{openUrl(URL_SOLITARIO);}
						else if (game == GameView.GAME_KLONDIKE_NORMAL || game == GameView.GAME_KLONDIKE_VEGAS) 					{openUrl(URL_SOLITARIO_KLONDIKE);}
						else if (game == GameView.GAME_PYRAMID) 								{openUrl(URL_SOLITARIO_PYRAMID);}
						else if (game == GameView.GAME_FREE_CELL) 								{openUrl(URL_SOLITARIO_FREECELL);}
						else if (game == GameView.GAME_SPIDER_1PAL | game == GameView.GAME_SPIDER_2PALS | game == GameView.GAME_SPIDER_4PALS) 		{openUrl(URL_SOLITARIO_SPIDER);}
						else if (game == GameView.GAME_MEMORY_EASY | game == GameView.GAME_MEMORY_NORMAL | game == GameView.GAME_MEMORY_DIFFICULT) 		{openUrl(URL_SOLITARIO_MEMORY);}
					}
				});
			}
			refreshUser();
			LinearLayout userSurface=(LinearLayout)findViewById(R.id.userSurface);
			if (userSurface != null) {
				userSurface.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						openChangeUsernameActivity();
					}
				});
			}
			
			refreshLanguage();
			LinearLayout languageSurface=(LinearLayout)findViewById(R.id.languageSurface);
			if (languageSurface != null) {
				languageSurface.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						openIdioma();
					}
				});
			}
			
			final CheckBox cbSoundsOn=(CheckBox)findViewById(R.id.cbSoundsOn);
			if (cbSoundsOn != null) {cbSoundsOn.setChecked(soundsOn);}
			final CheckBox cbShowScore=(CheckBox)findViewById(R.id.cbShowScore);
			if (cbShowScore != null) {cbShowScore.setChecked(config.showScore);}
			final CheckBox cbNumberCards=(CheckBox)findViewById(R.id.cbNumberCards);
			if (cbNumberCards != null) {cbNumberCards.setChecked(config._1card);}
			final CheckBox cbNumberCycles=(CheckBox)findViewById(R.id.cbNumberCycles);
			if (cbNumberCycles != null) {cbNumberCycles.setChecked(config.infinityCycles);}
			final CheckBox cbClickMove=(CheckBox)findViewById(R.id.cbClickMove);
			if (cbClickMove != null) {cbClickMove.setChecked(config.clickMove);}
			final CheckBox cbClickUndo=(CheckBox)findViewById(R.id.cbClickUndo);
			if (cbClickUndo != null) {cbClickUndo.setChecked(config.clickUndo);}
			final CheckBox cbLeftHanded=(CheckBox)findViewById(R.id.cbLeftHanded);
			if (cbLeftHanded != null) {cbLeftHanded.setChecked(config.leftHanded);}
			final CheckBox cbShowHints=(CheckBox)findViewById(R.id.cbShowHints);
			if (cbShowHints != null) {cbShowHints.setChecked(config.showHint);}
			
			// Each option row is shown only when the current game supports that option.
			setVisibility(R.id.canShowScoreSurface,gameView.canShowScore());	
			setVisibility(R.id.can_1cardSurface,gameView.can_1card());
			setVisibility(R.id.canInfinityCyclesSurface,gameView.canInfinityCycles());
			setVisibility(R.id.canLeftHandedSurface,gameView.canLeftHanded());
			setVisibility(R.id.canClickMoveSurface,gameView.canClickMove());
			setVisibility(R.id.canClickUndoSurface,gameView.canClickUndo());
			setVisibility(R.id.canShowHintSurface,gameView.canShowHint());

			LinearLayout soundsOnSurface=(LinearLayout)findViewById(R.id.soundsOnSurface);
			if (soundsOnSurface != null) {
				soundsOnSurface.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// Tapping anywhere on the row toggles its checkbox.
						cbSoundsOn.setChecked(!cbSoundsOn.isChecked());
					}
				});
			}
			LinearLayout showScoreSurface=(LinearLayout)findViewById(R.id.showScoreSurface);
			if (showScoreSurface != null) {
				showScoreSurface.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						cbShowScore.setChecked(!cbShowScore.isChecked());
					}
				});
			}
			LinearLayout numberCardsSurface=(LinearLayout)findViewById(R.id.numberCardsSurface);
			if (numberCardsSurface != null) {
				numberCardsSurface.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						cbNumberCards.setChecked(!cbNumberCards.isChecked());
					}
				});
			}
			LinearLayout leftHandedSurface=(LinearLayout)findViewById(R.id.leftHandedSurface);
			if (leftHandedSurface != null) {
				leftHandedSurface.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						cbLeftHanded.setChecked(!cbLeftHanded.isChecked());
					}
				});
			}
			LinearLayout showHintsSurface=(LinearLayout)findViewById(R.id.showHintsSurface);
			if (showHintsSurface != null) {
				showHintsSurface.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						cbShowHints.setChecked(!cbShowHints.isChecked());
					}
				});
			}
			LinearLayout clickUndoSurface=(LinearLayout)findViewById(R.id.clickUndoSurface);
			if (clickUndoSurface != null) {
				clickUndoSurface.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						cbClickUndo.setChecked(!cbClickUndo.isChecked());
					}
				});
			}
			LinearLayout numberCyclesSurface=(LinearLayout)findViewById(R.id.numberCyclesSurface);
			if (numberCyclesSurface != null) {
				numberCyclesSurface.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						cbNumberCycles.setChecked(!cbNumberCycles.isChecked());
					}
				});
			}
			LinearLayout clickMoveSurface=(LinearLayout)findViewById(R.id.clickMoveSurface);
			if (clickMoveSurface != null) {
				clickMoveSurface.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						cbClickMove.setChecked(!cbClickMove.isChecked());
					}
				});
			}
			
			refreshCardName();
			LinearLayout cardSurface=(LinearLayout)findViewById(R.id.cardSurface);
			if (cardSurface != null) {
				cardSurface.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						openSkinCardCombo();
					}
				});
			}
			refreshReversName();
			LinearLayout cardBackgroundSurface=(LinearLayout)findViewById(R.id.cardBackgroundSurface);
			if (cardBackgroundSurface != null) {
				cardBackgroundSurface.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						openSkinReversCombo();
					}
				});
			}
			refreshBackgroundName();
			LinearLayout backgroundSurface=(LinearLayout)findViewById(R.id.backgroundSurface);
			if (backgroundSurface != null) {
				backgroundSurface.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						openSkinBackgroundCombo();
					}
				});
			}
		} else {
			// Branch with no game selected: resetting scores and editing the name are hidden, and
			// the per-game checkboxes are not loaded.
			LinearLayout voteSurface=(LinearLayout)findViewById(R.id.voteSurface);
			if (voteSurface != null) {
				final String url=StringUtils.substString(GOOGLE_PLAY, "#PACKAGE#", getPackageName());
				voteSurface.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						openUrl(url);
					}
				});
			}
			
			LinearLayout shareSurface=(LinearLayout)findViewById(R.id.shareSurface);
			if (shareSurface != null) {
				shareSurface.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						shareToSocialApps();
					}
				});
			}
			
			LinearLayout moreAppsSurface=(LinearLayout)findViewById(R.id.moreAppsSurface);
			if (moreAppsSurface != null) {
				moreAppsSurface.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						openUrl(TORVITRA_GOOGLE_PLAY);
					}
				});
			}
			
			final LinearLayout howToPlaySurface=(LinearLayout)findViewById(R.id.howToPlaySurface);
			if (howToPlaySurface != null) {
				howToPlaySurface.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						if (game == EXCLUSIVE_GAME) 						{openUrl(URL_SOLITARIO);}
						else if (game == GameView.GAME_KLONDIKE_NORMAL || game == GameView.GAME_KLONDIKE_VEGAS) 					{openUrl(URL_SOLITARIO_KLONDIKE);}
						else if (game == GameView.GAME_PYRAMID) 								{openUrl(URL_SOLITARIO_PYRAMID);}
						else if (game == GameView.GAME_FREE_CELL) 								{openUrl(URL_SOLITARIO_FREECELL);}
						else if (game == GameView.GAME_SPIDER_1PAL | game == GameView.GAME_SPIDER_2PALS | game == GameView.GAME_SPIDER_4PALS) 		{openUrl(URL_SOLITARIO_SPIDER);}
						else if (game == GameView.GAME_MEMORY_EASY | game == GameView.GAME_MEMORY_NORMAL | game == GameView.GAME_MEMORY_DIFFICULT) 		{openUrl(URL_SOLITARIO_MEMORY);}
					}
				});
			}
			LinearLayout resetScoreSurface=(LinearLayout)findViewById(R.id.resetScoreSurface);
			if (resetScoreSurface != null) {
				resetScoreSurface.setVisibility(View.GONE);
				resetScoreSurface.setOnClickListener(null);
			}
			refreshUser();
			LinearLayout userSurface=(LinearLayout)findViewById(R.id.userSurface);
			if (userSurface != null) {
				userSurface.setVisibility(View.GONE);
				userSurface.setOnClickListener(null);
			}
			
			refreshLanguage();
			LinearLayout languageSurface=(LinearLayout)findViewById(R.id.languageSurface);
			if (languageSurface != null) {
				languageSurface.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						openIdioma();
					}
				});
			}
			
			final CheckBox cbSoundsOn=(CheckBox)findViewById(R.id.cbSoundsOn);
			if (cbSoundsOn != null) {cbSoundsOn.setChecked(soundsOn);}
			LinearLayout soundsOnSurface=(LinearLayout)findViewById(R.id.soundsOnSurface);
			if (soundsOnSurface != null) {
				soundsOnSurface.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						cbSoundsOn.setChecked(!cbSoundsOn.isChecked());
					}
				});
			}
			
			refreshCardName();
			LinearLayout cardSurface=(LinearLayout)findViewById(R.id.cardSurface);
			if (cardSurface != null) {
				cardSurface.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						openSkinCardCombo();
					}
				});
			}
			refreshReversName();
			LinearLayout cardBackgroundSurface=(LinearLayout)findViewById(R.id.cardBackgroundSurface);
			if (cardBackgroundSurface != null) {
				cardBackgroundSurface.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						openSkinReversCombo();
					}
				});
			}
			refreshBackgroundName();
			LinearLayout backgroundSurface=(LinearLayout)findViewById(R.id.backgroundSurface);
			if (backgroundSurface != null) {
				backgroundSurface.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						openSkinBackgroundCombo();
					}
				});
			}
			
			LinearLayout gameSurface=(LinearLayout)findViewById(R.id.gameSurface);
			// Hides the whole per-game section when no game is selected.
			if (gameSurface != null) {gameSurface.setVisibility(View.GONE);}
		}
	}
	
	/**
	 * The option order defines the result codes mapped in onActivityResult: index 0 is normal,
	 * index 1 is Vegas.
	 */
	private void openKlondike() {
		String[] options = new String[] {
			getResources().getString(R.string.klondike_normal),
			getResources().getString(R.string.klondike_vegas)
		};
		openComboActivity(REQUEST_KLONDIKE, getResources().getString(R.string.klondike), options);
	}
	
	/**
	 * Indices 0, 1 and 2 become one, two and four suits in onActivityResult.
	 */
	private void openSpider() {
		String[] options = new String[] {
			getResources().getString(R.string.spider_1pal),
			getResources().getString(R.string.spider_2pals),
			getResources().getString(R.string.spider_4pals)
		};
		openComboActivity(REQUEST_SPIDER, getResources().getString(R.string.spider), options);
	}
	
	/**
	 * Indices 0, 1 and 2 become easy, normal and difficult in onActivityResult.
	 */
	private void openMemory() {
		String[] options = new String[] {
			getResources().getString(R.string.memory_easy),
			getResources().getString(R.string.memory_normal),
			getResources().getString(R.string.memory_difficult)
		};
		openComboActivity(REQUEST_MEMORY, getResources().getString(R.string.memory), options);
	}
	
	/**
	 * The order must match CODI_IDIOMES, since the returned index selects the language code.
	 */
	private void openIdioma() {
		String[] options = new String[] {
			getResources().getString(R.string.idioma_catala),
			getResources().getString(R.string.idioma_espanyol),
			getResources().getString(R.string.idioma_english),
			getResources().getString(R.string.idioma_italiano),
			getResources().getString(R.string.idioma_français),
			getResources().getString(R.string.idioma_portugues)
		};
		openComboActivity(REQUEST_IDIOMA, getResources().getString(R.string.idioma), options);
	}
	
	private void openSkinCardCombo() {
		String[] options = new String[] {
				getResources().getString(R.string.skinCard_1),
				getResources().getString(R.string.skinCard_2)
			};
		openComboActivity(REQUEST_SKIN_CARTES, getResources().getString(R.string.skinCard_menu), options);
	}
	
	/**
	 * Eight options with random first, which matches the -1 shift applied in onActivityResult.
	 */
	private void openSkinReversCombo() {
		String[] options = new String[] {
				getResources().getString(R.string.skinRevers_1),
				getResources().getString(R.string.skinRevers_2),
				getResources().getString(R.string.skinRevers_3),
				getResources().getString(R.string.skinRevers_4),
				getResources().getString(R.string.skinRevers_5),
				getResources().getString(R.string.skinRevers_6),
				getResources().getString(R.string.skinRevers_7),
				getResources().getString(R.string.skinRevers_8)
			};
		openComboActivity(REQUEST_REVERS_CARTES, getResources().getString(R.string.skinRevers_menu), options);
	}
	
	/**
	 * Eleven options with random first; index n is stored as n - 1.
	 */
	private void openSkinBackgroundCombo() {
		String[] options = new String[] {
				getResources().getString(R.string.skinBackground_1),
				getResources().getString(R.string.skinBackground_2),
				getResources().getString(R.string.skinBackground_3),
				getResources().getString(R.string.skinBackground_4),
				getResources().getString(R.string.skinBackground_5),
				getResources().getString(R.string.skinBackground_6),
				getResources().getString(R.string.skinBackground_7),
				getResources().getString(R.string.skinBackground_8),
				getResources().getString(R.string.skinBackground_9),
				getResources().getString(R.string.skinBackground_10),
				getResources().getString(R.string.skinBackground_11)
			};
		openComboActivity(REQUEST_SKIN_BACKGROUND, getResources().getString(R.string.skinBackground_menu), options);
	}
	
	/**
	 * Applies the settings when the page is left with back. Skins flagged in onActivityResult
	 * reload only the changed images, then the flags reset. The sound setting is saved at once. If
	 * any of the seven game options differs from the current GameConfig, a new config is built,
	 * left-handedness is applied directly, and a notice says the change waits for a new game.
	 */
	private void changeConfig() {
		boolean changedValues=false;
		
		if (gameView != null) {
			if (onSkinBackgroundChanged) {gameView.initBackground(true);}
			if (onSkinReversChanged) 	{gameView.initRevers(true);}
			if (onSkinFrontalChanged) 	{gameView.initFrontal();}
			
			onSkinFrontalChanged=false;
			onSkinReversChanged=false;
			onSkinBackgroundChanged=false;
		}
		
		final CheckBox cbSoundsOn=(CheckBox)findViewById(R.id.cbSoundsOn);
		final CheckBox cbNumberCards=(CheckBox)findViewById(R.id.cbNumberCards);
		final CheckBox cbNumberCycles=(CheckBox)findViewById(R.id.cbNumberCycles);
		final CheckBox cbLeftHanded=(CheckBox)findViewById(R.id.cbLeftHanded);
		final CheckBox cbClickMove=(CheckBox)findViewById(R.id.cbClickMove);
		final CheckBox cbClickUndo=(CheckBox)findViewById(R.id.cbClickUndo);
		final CheckBox cbShowHints=(CheckBox)findViewById(R.id.cbShowHints);
		final CheckBox cbShowScore=(CheckBox)findViewById(R.id.cbShowScore);
		if (cbSoundsOn != null) {soundsOn=cbSoundsOn.isChecked(); saveConfig();}
		
		// Requires all seven checkboxes, a selected game and a GameView; otherwise only the sound
		// setting is applied.
		if (cbShowScore != null && cbNumberCards != null && cbNumberCycles != null && cbClickUndo != null && cbLeftHanded != null && cbClickMove != null && cbShowHints != null && game != EXCLUSIVE_GAME && gameView != null) {
			GameConfig config=gameView.getCurrentConfig();
			if (config.leftHanded != cbLeftHanded.isChecked() ||
				config._1card != cbNumberCards.isChecked() ||
				config.infinityCycles != cbNumberCycles.isChecked() ||
				config.clickMove != cbClickMove.isChecked() ||
				config.clickUndo != cbClickUndo.isChecked() ||
				config.showScore != cbShowScore.isChecked() ||
				config.showHint != cbShowHints.isChecked()) {changedValues=true;}
			
			if (changedValues) {
				GameConfig newConfig=new GameConfig();
				newConfig.showScore=cbShowScore.isChecked();
				newConfig._1card=cbNumberCards.isChecked();
				newConfig.infinityCycles=cbNumberCycles.isChecked();
				newConfig.clickMove=cbClickMove.isChecked();
				newConfig.clickUndo=cbClickUndo.isChecked();
				newConfig.leftHanded=cbLeftHanded.isChecked();
				newConfig.showHint=cbShowHints.isChecked();
				gameView.setLeftHanded(newConfig.leftHanded);
				gameView.setNewConfig(newConfig);
				openWaitNewGameCombo();
			}
		}
	}
	
	/**
	 * Shows the progress view while recordsWorking is set, otherwise the fetched list; records is
	 * copied to a local first because the records thread may replace it.
	 */
	private void refreshRecords() {
		//panell inferior
		refreshBottomPanel();
		
		//Obtenim la surface del layout
		LinearLayout recordsSurface=(LinearLayout)findViewById(R.id.recordsSurface);
		if (recordsSurface != null) {
			recordsSurface.setBackgroundDrawable(backgroundDrawable);
		}
		
		Record[] refreshRecords=this.records;
		LinearLayout recordSurface=(LinearLayout)findViewById(R.id.recordSurface);
		LinearLayout progressSurface=(LinearLayout)findViewById(R.id.progressSurface);
		if (recordSurface != null && progressSurface != null) {
			if (recordsWorking) {
				progressSurface.setVisibility(View.VISIBLE);
				recordSurface.setVisibility(View.GONE);
			}
			else {
				recordSurface.setVisibility(View.VISIBLE);
				progressSurface.setVisibility(View.GONE);
				
				recordSurface.removeAllViews();
		        
				// An absent or empty list shows a single line with the listEmpty text.
				if (refreshRecords==null || refreshRecords.length==0) {
					LayoutInflater.from(getApplicationContext()).inflate(R.layout.record_line, recordSurface, true);
					TextView nomRecord=(TextView)findViewById(R.id.nomRecord);
					if (nomRecord != null) {
						nomRecord.setText(getResources().getString(R.string.listEmpty));
						nomRecord.setId(0);
					}
				} else {
					for (int cont1=0; cont1<refreshRecords.length; cont1++) {refreshRecord(recordSurface,refreshRecords[cont1],cont1);}
			        
			        // After the top rows, the player's entry is appended when ranked beyond them,
			        // falling back to the local record. For example, position 35 with 20 rows is
			        // drawn with index 34, which shows +20.
			        if (currentRecord == null) {currentRecord=myRecord;}
					if (currentRecord != null && currentRecord.getPosicio()>refreshRecords.length) {refreshRecord(recordSurface,currentRecord,currentRecord.getPosicio()-1);}
				}
			}
		}
		
		LinearLayout btnBack=(LinearLayout)findViewById(R.id.btnBack);
		if (btnBack != null) {
			btnBack.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {refresh(PAGE_GAME);}
			});
		}
		
		// Title of the scoring mode for the current variant; an unlisted variant or no GameView
		// shows an empty title.
		TextView tvScoreMode=(TextView)findViewById(R.id.tvScoreMode);
		if (tvScoreMode != null) {
			String text="";
			int resourceId=-1;
			
			if (gameView != null) {
				if (gameView.getGame() == GameView.GAME_KLONDIKE_NORMAL) 			{resourceId=R.string.standartTitle;}
				else if (gameView.getGame() == GameView.GAME_KLONDIKE_VEGAS) 		{resourceId=R.string.vegasTitle;}
				else if (gameView.getGame() == GameView.GAME_PYRAMID) 		{resourceId=R.string.pyramidTitle;}
				else if (gameView.getGame() == GameView.GAME_FREE_CELL) 		{resourceId=R.string.freeCellTitle;}
				else if (gameView.getGame() == GameView.GAME_SPIDER_1PAL) 		{resourceId=R.string.spider1PalTitle;}
				else if (gameView.getGame() == GameView.GAME_SPIDER_2PALS) 		{resourceId=R.string.spider2PalsTitle;}
				else if (gameView.getGame() == GameView.GAME_SPIDER_4PALS) 		{resourceId=R.string.spider4PalsTitle;}
				else if (gameView.getGame() == GameView.GAME_MEMORY_EASY) 		{resourceId=R.string.memoryEasyTitle;}
				else if (gameView.getGame() == GameView.GAME_MEMORY_NORMAL) 		{resourceId=R.string.memoryNormalTitle;}
				else if (gameView.getGame() == GameView.GAME_MEMORY_DIFFICULT) 		{resourceId=R.string.memoryDifficultTitle;}
			}
			
			if (resourceId != -1) {text=activity.getResources().getString(resourceId);}
			tvScoreMode.setText(text);
		}
	}

    /**
     * Hides the bottom bar and scales the logo from nothing to 80% around its centre over 1500 ms;
     * when the animation ends, after an 800 ms pause, it moves on to the game or the main menu.
     */
    private void refreshLogo() {
    	//Inicialitzem el layout que conté tota la informació
    	LinearLayout logoSurface=(LinearLayout)findViewById(R.id.logoSurface);
    	if (logoSurface != null) {logoSurface.setBackgroundDrawable(backgroundDrawable);}

    	LinearLayout buttonslayout=(LinearLayout)findViewById(R.id.buttonslayout);
		if (buttonslayout != null) {
			buttonslayout.setVisibility(View.GONE);
		}

		//Inicialitzem el logo
	    ImageView imLogoTorvitra=(ImageView)findViewById(R.id.imLogoTorvitra);

		Animation scale=new ScaleAnimation(0.0f, 0.8f, 0.0f, 0.8f, ScaleAnimation.RELATIVE_TO_SELF,0.5f,ScaleAnimation.RELATIVE_TO_SELF,0.5f);
		scale.setDuration(1500);
		scale.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {}
			public void onAnimationEnd(Animation animation) {
				//retard
				try {
		   			Thread.sleep(800);
				} catch (InterruptedException e) {}

				if (game != EXCLUSIVE_GAME) 	{refresh(PAGE_GAME);}
				else 							{refresh(PAGE_MAIN_MENU);}
			}
			public void onAnimationRepeat(Animation animation) {}
		});
		AnimationSet animSet=new AnimationSet(true);
		// Fill is enabled so the logo stays at its final 80% scale after the animation ends.
		animSet.setFillEnabled(true);
		animSet.addAnimation(scale);

 		imLogoTorvitra.startAnimation(animSet);
    }

    /**
     * Highlights a menu row while it is pressed; returning false lets the click listener still
     * run.
     */
    private boolean touchView(View view,MotionEvent event) {
        if(event.getAction()==MotionEvent.ACTION_DOWN) {view.setBackgroundColor(Color.rgb(255,255,191));}
        else if(event.getAction()==MotionEvent.ACTION_UP) {view.setBackgroundColor(Color.rgb(245,245,245));}
        return false;
    }

    /**
     * Restores the normal row colour; a scroll can end a press without the row's own ACTION_UP, so
     * the scroll view resets every row on release.
     */
    private void unTouchView(View view) {
		if (view != null) {
			view.setBackgroundColor(Color.rgb(245,245,245));
		}
    }

    /**
     * Binds the main menu. Klondike, spider and memory open a variant chooser whose result starts
     * the game, while pyramid and free cell set game and open the game page directly. Best scores
     * come from the SETTING_MAX_SCORE keys written by saveMaxScore and default to 0.
     */
    private void refreshMainMenu() {
    	//Panell inferior
    	refreshBottomPanel();

    	//Inicialitzem el layout que conté tota la informació
    	LinearLayout mainMenuSurface=(LinearLayout)findViewById(R.id.mainMenuSurface);
    	if (mainMenuSurface != null) {mainMenuSurface.setBackgroundDrawable(backgroundDrawable);};

    	final LinearLayout mnu_klondike=(LinearLayout)findViewById(R.id.mnu_klondike);
    	if (mnu_klondike != null) {
    		if (KLONDIKE_VISIBILITY) {
    			mnu_klondike.setVisibility(View.VISIBLE);
	    		mnu_klondike.setOnTouchListener(new View.OnTouchListener() {
	    			public boolean onTouch(View v,MotionEvent event) {return touchView(v, event);}
	    		});
	    		mnu_klondike.setOnClickListener(new View.OnClickListener() {
	    			public void onClick(View v) {
	    				unTouchView(mnu_klondike);
	    				openKlondike();
	    			}
	    		});
    		} else {mnu_klondike.setVisibility(View.GONE);}
    	}

    	final LinearLayout mnu_pyramid=(LinearLayout)findViewById(R.id.mnu_pyramid);
    	if (mnu_pyramid != null) {
    		if (PYRAMID_VISIBILITY) {
    			mnu_pyramid.setVisibility(View.VISIBLE);
	    		mnu_pyramid.setOnTouchListener(new View.OnTouchListener() {
	    			public boolean onTouch(View v,MotionEvent event) {return touchView(v, event);}
	    		});
	    		mnu_pyramid.setOnClickListener(new View.OnClickListener() {
	    			public void onClick(View v) {
	    				unTouchView(mnu_pyramid);
	    				game=GameView.GAME_PYRAMID;
	    				refresh(PAGE_GAME);
	    			}
	    		});
    		} else {mnu_pyramid.setVisibility(View.GONE);}
    	}

    	final LinearLayout mnu_free_cell=(LinearLayout)findViewById(R.id.mnu_free_cell);
    	if (mnu_free_cell != null) {
    		if (FREECELL_VISIBILITY) {
    			mnu_free_cell.setVisibility(View.VISIBLE);
	    		mnu_free_cell.setOnTouchListener(new View.OnTouchListener() {
	    			public boolean onTouch(View v,MotionEvent event) {return touchView(v, event);}
	    		});
	    		mnu_free_cell.setOnClickListener(new View.OnClickListener() {
	    			public void onClick(View v) {
	    				unTouchView(mnu_free_cell);
	    				game=GameView.GAME_FREE_CELL;
	    				refresh(PAGE_GAME);
	    			}
	    		});
    		} else {mnu_free_cell.setVisibility(View.GONE);}
    	}

    	final LinearLayout mnu_spider=(LinearLayout)findViewById(R.id.mnu_spider);
    	if (mnu_spider != null) {
    		if (SPIDER_VISIBILITY) {
    			mnu_spider.setVisibility(View.VISIBLE);
	    		mnu_spider.setOnTouchListener(new View.OnTouchListener() {
	    			public boolean onTouch(View v,MotionEvent event) {return touchView(v, event);}
	    		});
	    		mnu_spider.setOnClickListener(new View.OnClickListener() {
	    			public void onClick(View v) {
	    				unTouchView(mnu_spider);
	    				openSpider();
	    			}
	    		});
    		} else {mnu_spider.setVisibility(View.GONE);}
    	}

    	final LinearLayout mnu_memory=(LinearLayout)findViewById(R.id.mnu_memory);
    	if (mnu_memory != null) {
    		if (MEMORY_VISIBILITY) {
    			mnu_memory.setVisibility(View.VISIBLE);
	    		mnu_memory.setOnTouchListener(new View.OnTouchListener() {
	    			public boolean onTouch(View v,MotionEvent event) {return touchView(v, event);}
	    		});
	    		mnu_memory.setOnClickListener(new View.OnClickListener() {
	    			public void onClick(View v) {
	    				unTouchView(mnu_memory);
	    				openMemory();
	    			}
	    		});
    		} else {mnu_memory.setVisibility(View.GONE);}
    	}

    	ScrollView scroll_view=(ScrollView)findViewById(R.id.scroll_view);
    	if (scroll_view != null) {
	    	scroll_view.setOnTouchListener(new View.OnTouchListener() {
	    		public boolean onTouch(View v,MotionEvent event) {
	    			if (event.getAction() == MotionEvent.ACTION_UP) {
	    				unTouchView(mnu_klondike);
	    				unTouchView(mnu_pyramid);
	    				unTouchView(mnu_free_cell);
	    				unTouchView(mnu_spider);
	    				unTouchView(mnu_memory);
	    			}
	    			return false;
	    		}
	    	});
    	}

    	settings=getPreferences(0);
    	TextView score_klondike1=(TextView)findViewById(R.id.score_klondike1);
		if (score_klondike1 != null) {
			int scoreClassic=settings.getInt(SETTING_MAX_SCORE+"_"+PartidaKlondike.CODI_RECORD[0],0);
			score_klondike1.setText(getResources().getString(R.string.klondike_subtitle1)+": "+scoreClassic);
		}
		TextView score_klondike2=(TextView)findViewById(R.id.score_klondike2);
		if (score_klondike2 != null) {
			int scoreVegas=settings.getInt(SETTING_MAX_SCORE+"_"+PartidaKlondike.CODI_RECORD[1],0);
			score_klondike2.setText(getResources().getString(R.string.klondike_subtitle2)+": "+scoreVegas);
		}
		TextView score_pyramid=(TextView)findViewById(R.id.score_pyramid);
		if (score_pyramid != null) {
			int score=settings.getInt(SETTING_MAX_SCORE+"_"+PartidaPyramid.CODI_RECORD,0);
			score_pyramid.setText(getResources().getString(R.string.pyramid_subtitle)+": "+score);
		}
		TextView score_free_cell=(TextView)findViewById(R.id.score_free_cell);
		if (score_free_cell != null) {
			int score=settings.getInt(SETTING_MAX_SCORE+"_"+PartidaFreeCell.CODI_RECORD,0);
			score_free_cell.setText(getResources().getString(R.string.free_cell_subtitle)+": "+score);
		}
		TextView score_spider1=(TextView)findViewById(R.id.score_spider1);
		if (score_spider1 != null) {
			int score1Pal=settings.getInt(SETTING_MAX_SCORE+"_"+PartidaSpider.CODI_RECORD[0],0);
			score_spider1.setText(getResources().getString(R.string.spider_subtitle1)+": "+score1Pal);
		}
		TextView score_spider2=(TextView)findViewById(R.id.score_spider2);
		if (score_spider2 != null) {
			int score2Pals=settings.getInt(SETTING_MAX_SCORE+"_"+PartidaSpider.CODI_RECORD[1],0);
			score_spider2.setText(getResources().getString(R.string.spider_subtitle2)+": "+score2Pals);
		}
		TextView score_spider4=(TextView)findViewById(R.id.score_spider4);
		if (score_spider4 != null) {
			int score4Pals=settings.getInt(SETTING_MAX_SCORE+"_"+PartidaSpider.CODI_RECORD[2],0);
			score_spider4.setText(getResources().getString(R.string.spider_subtitle3)+": "+score4Pals);
		}
		TextView score_memory1=(TextView)findViewById(R.id.score_memory1);
		if (score_memory1 != null) {
			int scoreMemory=settings.getInt(SETTING_MAX_SCORE+"_"+PartidaMemory.CODI_RECORD[0],0);
			score_memory1.setText(getResources().getString(R.string.memory_subtitle)+": "+scoreMemory);
		}
		TextView score_memory2=(TextView)findViewById(R.id.score_memory2);
		if (score_memory2 != null) {
			int scoreMemory=settings.getInt(SETTING_MAX_SCORE+"_"+PartidaMemory.CODI_RECORD[1],0);
			score_memory2.setText(getResources().getString(R.string.memory_subtitle)+": "+scoreMemory);
		}
		TextView score_memory3=(TextView)findViewById(R.id.score_memory3);
		if (score_memory3 != null) {
			int scoreMemory=settings.getInt(SETTING_MAX_SCORE+"_"+PartidaMemory.CODI_RECORD[2],0);
			score_memory3.setText(getResources().getString(R.string.memory_subtitle)+": "+scoreMemory);
		}
    }

	/**
	 * Reuses the GameView when the selected game is unchanged; otherwise it builds one from the
	 * saved board JSON and reloads myRecord for the new record code. The view is added every time
	 * because changePage emptied the surface.
	 */
	private void refreshGame() {
		if (gameView == null || game != gameView.getGame()) {
			if (gameView != null) {gameView=null;}
			String jsonPartida=getJsonGame(game);
			gameView = new GameView(this, game, jsonPartida);
			myRecord=initMyRecord(settings.getString(SETTING_MY_RECORD+"_"+getCodiRecord(), null));
		}
		surface.addView(gameView);
		refreshBottomPanel();
	}
	
	/**
	 * Counts a launch; until voted, the prompt appears whenever the count ends in 5, for example
	 * on launches 5, 15 and 25. The next saveConfig persists the count.
	 */
	private void incrementaPartides() {
		partides++;
		
		//Si no he votat a Google Play, mostro comentari cada 10 partides
		if (!googlePlayVoted) {
			if (partides % 10 == 5) {
				openVotaGooglePlay();
			}
		}
	}

	/**
	 * Switches page only when it differs, then binds it. Logo and game pages are built only on a
	 * real change, so a repeated refresh(PAGE_GAME) does not add the GameView twice; menu, records
	 * and settings are rebound on every call.
	 */
	public void refresh(int page) {
		boolean changed=false;
		
		if (this.page != page) {changed=true;}
		if (changed) {changePage(page);}
		
		if 		(page == PAGE_LOGO && changed) 	{refreshLogo();}
    	else if (page == PAGE_MAIN_MENU)		{refreshMainMenu();}
    	else if (page == PAGE_GAME && changed)	{refreshGame();}
    	else if (page == PAGE_RECORDS)			{refreshRecords();}
    	else if (page == PAGE_CONFIG)			{refreshConfig();}
	}
	
	/**
	 * Rebinds the current page without changing it.
	 */
	public void refresh() {refresh(page);}
	
	/**
	 * In landscape, sets banner and the 24 keys banner_0h to banner_23h to none, and popupCounter
	 * to 2, before AppParams starts its ads.
	 */
	public void initPublicitat() {
		Display display=getWindowManager().getDefaultDisplay();
		if (display.getWidth() > display.getHeight()) {	//Si és horitzontal, no mostrem el banner
			appParams.getParams().put("banner", "none");
			for (int cont1=0; cont1<24; cont1++) {
				appParams.getParams().put("banner_"+cont1+"h", "none");
			}
			//i canviem el comptador del popup
			appParams.getParams().put("popupCounter", "2");
		}
		appParams.initPublicitat();
	}
	
	/**
	 * Dispatches the action names posted by onHandle and the records thread: REFRESH rebinds the
	 * page, NEW_RECORD opens records, INIT_PUBLICITAT starts the ads and INTERTITIAL_COMPLITED
	 * closes the activity.
	 */
	public void refresh(Bundle bundle) {
		String bundleAction=null;
		if (bundle != null) {bundleAction=bundle.getString("action");}
		
		if (bundleAction != null) {
			if 		(bundleAction.equals("REFRESH")) 				{refresh();}
			else if (bundleAction.equals("NEW_RECORD")) 			{refresh(PAGE_RECORDS);}
			else if (bundleAction.equals("INIT_PUBLICITAT")) 		{initPublicitat();}
			else if (bundleAction.equals("INTERTITIAL_COMPLITED")) {finish();}
		}
	}
}

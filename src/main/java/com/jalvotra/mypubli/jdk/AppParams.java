/*
 * Holds the advertising setup of one host activity. init may show a cookie notice, then on a
 * background thread asks the ad servers for this app's settings, stores them with local facts in
 * the shared params map, builds the list of apps to promote and sends INIT_PUBLICITAT to the
 * activity. initPublicitat reads what init stored: it picks the banner, interstitial and popup
 * networks (keys may be narrowed by hour, language and country), fills the banner surface and
 * prepares the AdMob popup, then checks the upgrade and replacement rules. showPopup,
 * showInterstitial, exit and showPromoteApp later use the chosen networks, with a counter and a
 * timer deciding when a popup appears, while a separate extra map keeps typed values set by the
 * host.
 */
package com.jalvotra.mypubli.jdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import cat.lib.errors.ErrorEx;
import cat.lib.files.FileUtils;
import cat.lib.locale.LocaleUtils;
import cat.lib.tcpIP.HttpUtils;
import cat.lib.utils.NumberToString;
import cat.lib.utils.SetUtils;
import cat.lib.utils.StreamUtils;
import cat.lib.utils.StringToNumber;
import cat.lib.utils.StringUtils;

import com.appbrain.AppBrain;
import com.appbrain.AppBrainBanner;
import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinSdk;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.Vector;

/**
 * One instance serves one host activity. The constructor casts the PubliInterface to Activity, so
 * the object passed in must be both.
 */
public class AppParams {	
	
	/**
	 * Ad server bases that init tries in turn. The first one that answers without error becomes
	 * serverUrl, which the house interstitial, home and promotion screens receive as SERVER.
	 */
	static final String URLS[] = { "https://www.adnetwork.example/publicitat2", "https://ads.adnetwork.example/publicitat2", "https://publi.adnetwork.example/publicitat2", "https://ads2.adnetwork.example/publicitat2" };
	/**
	 * Opened in a browser by the Details button of the cookie notice.
	 */
	static final String COOKIE_DETAILS_URL = "http://www.adnetwork.example/publicitat2/privatePolicy.xml";
	/**
	 * Country codes that isFromEurope treats as European. Element 0 is also what the constructor
	 * stores when the locale has no country, so a device with no country counts as European.
	 */
	final String[] EUROPEAN_COUNTRIES = { 
		"unknow",	//NO definit
		"at","be","bg","cy","cz","de","dk","ee","es","fi","fr","gb","gl","gr","hr","hu","ie","it","lt","lu","lv","mt","nl","pl","pt","ro","se","si","sk" 	//Europa
	};	
	
	/**
	 * Reported in params as publiJdkVersion so it shows in showVariables.
	 */
	private final String PUBLI_JDK_VERSION = "v1.0.41";
	/**
	 * Network ids stored in bannerNetwork, interstitialNetwork and popupNetwork and returned by
	 * getAdvertiserId. The numbers only identify a network and imply no order.
	 */
	public static final int SHOW_NONE = 0;
	public static final int SHOW_ADMOB = 1;
	public static final int SHOW_MYPUBLI = 3;
	public static final int SHOW_APPBRAIN = 4;
	public static final int SHOW_APPLOVIN = 2;	

	/**
	 * Aliases with the same values as the constants above; the show methods use these spellings.
	 */
	public static final int SHOW_APP_BRAIN = SHOW_APPBRAIN;
	public static final int SHOW_APP_LOVIN = SHOW_APPLOVIN;
	public static final int SHOW_MY_PUBLI = SHOW_MYPUBLI;
	
	/**
	 * Modes for setCookiesMessage. init checks them only when the device country is European.
	 */
	public static final int SHOW_COOKIES_MESSAGE_ALWAYS = 0;
	public static final int SHOW_COOKIES_MESSAGE_IF_FIRST_TIME_OR_UNACCEPTED = 1;
	public static final int SHOW_COOKIES_MESSAGE_NEVER = 2;	
	
    /**
     * Banner placements. initPublicitat maps a params value of TOP or BOTTOM to these and
     * otherwise keeps DEFAULT_POSITION.
     */
    public static final int POSITION_TOP = 0;
    public static final int POSITION_BOTTOM = 1;
	
	/**
	 * Gson that reads only fields marked with the Expose annotation; init uses it to decode the
	 * server reply into a PubliTransport.
	 */
	private Gson json = null;
	/**
	 * Host activity, cast to Activity or Context wherever the platform needs one, and the receiver
	 * of every onHandle callback.
	 */
	private PubliInterface activity = null;
	/**
	 * Points at this instance so the anonymous classes below can reach it, since inside them this
	 * names the inner object.
	 */
	private AppParams owner = null;
	private ViewGroup surfaceTop = null;
	private ViewGroup surfaceBottom = null;
	private SharedPreferences settings = null;
	/**
	 * Written by the init thread and read on the UI thread. Values are mostly strings, but
	 * firstTime, isFromEurope and cookieAccepted are stored as Booleans, so read those through
	 * getParam, which falls back to toString.
	 */
	private Map params = null;
	/**
	 * Host-supplied typed values. Each typed getter returns its default when the stored object has
	 * a different wrapper type.
	 */
	private Map extra = null;
	private String packageName = null;
	/**
	 * Receives JSON decoding errors raised on the init thread.
	 */
	private ErrorEx serverError = null;
	/**
	 * Language set by the host through setAppLanguage, lower-cased. It picks the MESSAGES row and
	 * is passed to the ad screens; lang and country below come from the device locale instead.
	 */
	private String appLang = null;
	private String lang = null;
	private String country = null;
	/**
	 * Base of the server that answered in init, or null while none has. The house ad screens need
	 * it, so the show methods skip them while it is null.
	 */
	private String serverUrl = null;
	/**
	 * Defaults to showing the notice on first run or until it is accepted.
	 */
	private int cookiesMode = SHOW_COOKIES_MESSAGE_IF_FIRST_TIME_OR_UNACCEPTED;
	
	/**
	 * Preference keys prefixed with the host package name, built in the constructor.
	 */
	private String SETTINGS_FIRST_TIME = null;
	private String SETTINGS_COOKIES_ACCEPTED = null;
	
	/**
	 * Time of the last popup attempt. It stays null until the first showPopup call, which starts
	 * the timer.
	 */
	private Date lastPopup = null;
	/**
	 * Guards the setup half of initPublicitat so that half runs at most once per instance.
	 */
	private boolean initialitzed = false;
	private AdView admobView = null;
	private PubliView myPubliView = null;
	private AppBrainBanner appBrainView = null;
	private InterstitialAd popupAdmob = null;
	private boolean interstitialAppBrainInitialized = false;
	/**
	 * Fallbacks changed through the setDefault methods and passed by the no-argument
	 * initPublicitat. A server value for the same item overrides them.
	 */
	private int DEFAULT_BANNER_NETWORK = SHOW_MYPUBLI;
	private int DEFAULT_INTERSTITIAL_NETWORK = SHOW_MYPUBLI;
	private int DEFAULT_POPUP_NETWORK = SHOW_MYPUBLI;
	private int DEFAULT_POSITION = POSITION_TOP;
	/**
	 * By default a popup appears on every fifth showPopup call, or sooner once 240 seconds have
	 * passed.
	 */
	private int DEFAULT_POPUP_COUNTER = 5;
	private int DEFAULT_POPUP_TIME = 240;
	
	private String DEFAULT_BANNER_ID = "none";
	private String DEFAULT_INTERTITIAL_ID = "none";
	private String DEFAULT_POPUP_ID = "none";
	
	/**
	 * Each upgrade, available-version or replace dialog is shown at most once per instance.
	 */
	private boolean showedNewPackageDialog = false;
	private boolean showedUpgradeVersionDialog = false;
	private boolean showedAvailableVersionDialog = false;
	/**
	 * Loaded from preferences. It stays true until init decodes a server reply, and that reply
	 * persists false.
	 */
	private boolean firstTime = true;
	private boolean cookieAccepted = false;
	/**
	 * Set by showPopup when a call reaches its show step. showInterstitial then shows nothing, so
	 * an interstitial does not follow directly after a popup.
	 */
	private boolean lastPopupHasShowed = false;
	/**
	 * Uninstalled packages from the promoteApp keys that the host did not handle itself.
	 * promoteIndex walks the list and becomes -1 when the list is used up or empty.
	 */
	private Vector promoteApps = null;
	private int promoteIndex = -1;
	
	/**
	 * Networks picked by initPublicitat; before that they hold the class defaults.
	 */
	int bannerNetwork = DEFAULT_BANNER_NETWORK;
	int interstitialNetwork = DEFAULT_INTERSTITIAL_NETWORK;
	int popupNetwork = DEFAULT_POPUP_NETWORK;
	
	int popupCounter = DEFAULT_POPUP_COUNTER;
	int popupTime = DEFAULT_POPUP_TIME;
	
	/**
	 * Column indexes into each MESSAGES row. Column 0 holds the language code that getLangIndex
	 * matches.
	 */
	private final int MESSAGE_LANGUAGE = 0;
	private final int MESSAGE_TITLE = 1;
	private final int MESSAGE_UPGRADE = 2;
	private final int MESSAGE_REPLACE = 3;
	private final int MESSAGE_GOTO_GOOGLE_PLAY = 4;
	private final int MESSAGE_UPGRADE_AVAILABLE = 5;
	private final int MESSAGE_OK = 6;
	private final int MESSAGE_CANCEL = 7;
	private final int MESSAGE_COOKIE = 8;
	private final int MESSAGE_COOKIE_DETAILS = 9;
	
	/**
	 * Dialog texts, one row per language. Row 0 is the fallback for unknown languages, and every
	 * row must keep the column order of the MESSAGE_ constants.
	 */
	private final String[][] MESSAGES = {
		{"EN", "Notice", "To run, you must upgrade the latest version of this application",
			"To run, this version must be replaced", "Go to a Google Play",
			"Is available a new version of this application, do you want to upgrade it?", "Ok", "Cancel",
			"In this application are used device identifiers to personalize content and ads, in order to offer social media functions and to analyze traffic. We also share these identifiers and other information on your device with our partners in social media, advertising and web analytics. ",
			"Details"},
		{"CA", "Av\u00eds",
			"Per a poder utilitzar aquesta aplicaci\u00f3 has de descarregar l'\u00faltima versi\u00f3",
			"Per a poder utilitzar aquesta aplicaci\u00f3 has de substituir-la per una de nova",
			"Anar a Google Play",
			"Hi ha disponible una nova versi\u00f3 d'aquesta aplicaci\u00f3, vols actualitzar-la ?", "Acceptar",
			"Cancel\u00b7lar",
			"A aquesta aplicaci\u00f3 s'utilitzen identificadors de dispositiu per a personalitzar el contingut i els anuncis, amb l'objectiu d'oferir funcions a mitjans socials i analitzar el tr\u00e0nsit. A m\u00e9s a m\u00e9s, compartim aquest identificadors i altra informaci\u00f3 sobre el seu dispositiu amb els nostres partners de mitjans socials, de publicitat i d'an\u00e0lisi web.",
			"Veure detalls"},
		{"ES", "Aviso",
			"Para poder funcionar debe descargar la \u00faltima versi\u00f3n de esta aplicaci\u00f3n",
			"Para poder funcionar debe sustituir esta versi\u00f3n por otra m\u00e1s reciente", "Ir a Google Play",
			"Est\u00e1 disponible una nueva versi\u00f3n de esta aplicaci\u00f3n, \u00bf deseas actualizarla ?",
			"Aceptar", "Cancelar",
			"En esta aplicaci\u00f3n se usan identificadores de dispositivo para personalizar el contenido y los anuncios, con el fin de ofrecer funciones de medios sociales y para analizar el tr\u00e1fico. Adem\u00e1s, compartimos estos identificadores y otra informaci\u00f3n sobre su dispositivo con nuestros partners de medios sociales, de publicidad y de an\u00e1lisis web.",
			"Ver detalles"},
		{"FR", "D\u00e9lai", "Pour fonctionner, vous devez t\u00e9l\u00e9charger la derni\u00e8re version",
			"Pour ex\u00e9cuter cette version doit \u00eatre remplac\u00e9", "Acc\u00e9der \u00e0 Google Play",
			"disponible une nouvelle version de cette application, voulez-vous am\u00e9liorer?", "Ok", "Annuler",
			"In this application are used device identifiers to personalize content and ads, in order to offer social media functions and to analyze traffic. We also share these identifiers and other information on your device with our partners in social media, advertising and web analytics. ",
			"Details"},
		{"IT", "Avviso", "Per funzionare \u00e8 necessario scaricare l\\'ultima versione",
			"Per eseguire questa versione deve essere sostituito", "Vai a Google Play",
			"disponibile una nuova versione di questa applicazione, vuoi aggiornare?", "Ok", "Cancellare",
			"In this application are used device identifiers to personalize content and ads, in order to offer social media functions and to analyze traffic. We also share these identifiers and other information on your device with our partners in social media, advertising and web analytics. ",
			"Details"},
		{"PT", "Aviso", "Para funcionar voc\u00ea deve baixar a vers\u00e3o mais recente",
			"Para executar esta vers\u00e3o deve ser substitu\u00eddo", "V\u00e1 para Google Play",
			"dispon\u00edvel uma nova vers\u00e3o deste aplicativo, voc\u00ea quer atualizar?", "Ok", "Cancelar",
			"In this application are used device identifiers to personalize content and ads, in order to offer social media functions and to analyze traffic. We also share these identifiers and other information on your device with our partners in social media, advertising and web analytics. ",
			"Details"}
	};
	
	/**
	 * Server session id. getHttpService sends it with each request and replaces it whenever a
	 * response carries a new one.
	 */
	private String sessionId;
	
	/**
	 * Reads the stored flags and the device locale. The activity must already be created, because
	 * getPreferences and getResources are called here.
	 */
	public AppParams(PubliInterface activity, String packageName) {
		this.packageName = packageName;
		this.activity = activity;
		owner = this;
		SETTINGS_FIRST_TIME = ((Activity)activity).getPackageName() + ".publi.firstTime";
		SETTINGS_COOKIES_ACCEPTED = ((Activity)activity).getPackageName() + ".publi.cookies";
		settings = ((Activity)activity).getPreferences(0);
		firstTime = settings.getBoolean(SETTINGS_FIRST_TIME, true);
		cookieAccepted = settings.getBoolean(SETTINGS_COOKIES_ACCEPTED, true);
		// A first run ignores any stored acceptance, so in the default mode the cookie notice
		// appears on a fresh install.
		if (firstTime) cookieAccepted = false;
		
		json = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();	
		// Synchronized because the init thread writes the map while UI code reads it.
		params =  Collections.synchronizedMap(new HashMap());
		extra =  new HashMap();
		Locale locale = ((Activity)activity).getResources().getConfiguration().locale;
		lang = StringUtils.toLowerCase(LocaleUtils.getISO1Language(locale));
		country = StringUtils.toLowerCase(LocaleUtils.getISO1Country(locale));
		// A device with no country gets element 0 of EUROPEAN_COUNTRIES, which isFromEurope then
		// matches.
		if (StringUtils.isEmpty(country)) country = EUROPEAN_COUNTRIES[0];
		serverError = new ErrorEx();
	}
	
	/**
	 * Must be called on the UI thread, because it may build a dialog before it starts the network
	 * thread; the cookie dialog and the server call then run side by side. INIT_PUBLICITAT reaches
	 * the host from the background thread, so the host must switch to the UI thread before it
	 * touches views or calls initPublicitat.
	 */
	public void init() {
		// The notice appears only in Europe, and then either in SHOW_COOKIES_MESSAGE_ALWAYS mode
		// or in the default mode while cookies are not accepted. Example: country es, mode 1 and a
		// first run that forces cookieAccepted to false, so the dialog opens.
		if (isFromEurope() && (cookiesMode == SHOW_COOKIES_MESSAGE_ALWAYS || (cookiesMode == SHOW_COOKIES_MESSAGE_IF_FIRST_TIME_OR_UNACCEPTED) && !cookieAccepted)) {
			showCookiesMessage();
		}
		
		new Thread(new Runnable() {		       

	        @Override
	        public void run() {			
				// Read first because isDebug is derived from the certificate text.
				String signature = getSignature((Context)activity);
				boolean isDebug = detectIsDebug(signature);
				
				ErrorEx error = new ErrorEx();
	    		Map httpParams = new HashMap();
	    		httpParams.put("package", packageName);
	    		httpParams.put("action", "getApp");
	    		
				// Tells the server that this install has not yet stored a decoded reply.
				if (firstTime) {
		    		httpParams.put("firstTime", "T");
				}
				String url = null;	
				String json = null;
				Random random = new Random();
				// servers are tried in turn, starting with a randomly chosen one
				int indiceInicial = random.nextInt(URLS.length);
				// Example with four URLs and a random start of 2: servers 2, 3, 0 and 1 are tried
				// in that order, stopping at the first success. numServer is the one-based index
				// used in the diagnostic keys.
				int indice = indiceInicial;
				int numServer = 0;
				boolean ok = false;
				do {
					numServer = indice + 1;
					serverUrl = URLS[indice];
					url = FileUtils.concatFolder(serverUrl, "apis");
					// Returns null and fills error when the request fails.
					json = getHttpService(url, httpParams, error);
					if(error.getError() != null) {
						params.put("server " + numServer + " offline", url);
						// Clears the error so the next server starts clean. serverUrl goes back to
						// null, so if every server fails no base is left set.
						error.clearErrors();
						serverUrl = null;
					} else {
						params.put("server " + numServer, url);
						ok = true;
					}
					// Wraps around, so the loop ends after each server has been tried once or at
					// the first success.
					indice = (indice + 1) % URLS.length;
				} while (indice != indiceInicial && !ok);
				PubliTransport publiTransport = null;
				// json holds whatever the last server tried returned.
				if (json != null) {
					try {
						// Any decoding failure leaves publiTransport null and records the same
						// error text in serverError.
						publiTransport = owner.json.fromJson(json, PubliTransport.class);
					} catch(JsonSyntaxException e) {
						serverError.setError(
								"JSON_ERROR", 
								"DESCRIPTION: " + "Error de serialitzaci\u00f3",
								"CODE: " + "SYNTAX_ERROR",
								"EXCEPTION: " + e.getMessage());
					} catch(JsonIOException e) {
						serverError.setError(
								"JSON_ERROR", 
								"DESCRIPTION: " + "Error de serialitzaci\u00f3",
								"CODE: " + "SYNTAX_ERROR",
								"EXCEPTION: " + e.getMessage());
					} catch(IllegalArgumentException e) {
						serverError.setError(
								"JSON_ERROR", 
								"DESCRIPTION: " + "Error de serialitzaci\u00f3",
								"CODE: " + "SYNTAX_ERROR",
								"EXCEPTION: " + e.getMessage());				
					} catch(Exception e) {
						serverError.setError(
								"JSON_ERROR", 
								"DESCRIPTION: " + "Error de serialitzaci\u00f3",
								"CODE: " + "SYNTAX_ERROR",
								"EXCEPTION: " + e.getMessage());				
					}
					if (publiTransport != null) {
						// publiNetwork holds
						// bannerNetwork:bannerId:interstitialNetwork:interstitialId, and each
						// piece is taken by position. An empty value is replaced with error first.
						// Example: admob:123:mypubli:456 stores banner admob, bannerId 123,
						// intertitial mypubli and intertitialId 456.
						String mediaType = StringUtils.notEmpty(publiTransport.getPubliNetwork(), "error");
						String bannerNetwork = StringUtils.getParam(mediaType, ':', 0);
						String bannerId = StringUtils.getParam(mediaType, ':', 1);
						String intertitialNetwork = StringUtils.getParam(mediaType, ':', 2);
						String intertitialId = StringUtils.getParam(mediaType, ':', 3);
						// These plain keys are also the least specific match that getNetwork finds
						// for banner and intertitial.
						params.put("banner", bannerNetwork);
						if (StringUtils.isNotEmpty(bannerId)) params.put("bannerId", bannerId);
						params.put("intertitial", intertitialNetwork);
						if (StringUtils.isNotEmpty(intertitialId)) params.put("intertitialId", intertitialId);
						// newPackage and upgradeVersion drive the dialogs at the end of
						// initPublicitat.
						params.put("newPackage", publiTransport.getPackage());
						params.put("upgradeVersion", NumberToString.toString(publiTransport.getVersio()));
						// Server variables are written after the keys above, so a variable with
						// the same name overwrites them.
						addVariables(publiTransport.getVariables());
						// Persisted only after a reply decodes, so a start with no valid reply is
						// still reported as a first run next time.
						firstTime = false;
						SharedPreferences.Editor editor = settings.edit();
					    editor.putBoolean(SETTINGS_FIRST_TIME, firstTime);
					    editor.commit();
					} else {
						params.put("error", "Datos err\u00f3neos");
					}
				} else {
					params.put("error", "Servidor no encontrado");
				}
				// Local facts are written after the server variables and replace any server key
				// with the same name.
				params.put("publiJdkVersion", PUBLI_JDK_VERSION);
				params.put("appVersion", "v" + getAppVersion());
				params.put("firstTime", firstTime);
				params.put("owner", "@2015, Example Company");
				params.put("signature", signature);
				params.put("isDebug", NumberToString.toStringTrueFalse(isDebug));
				params.put("isFromEurope", isFromEurope());
				params.put("cookieAccepted", cookieAccepted);
				params.put("language", lang);
				params.put("country", country);				

				// developer keeps any value from the server or from an earlier setDeveloper and is
				// only defaulted when absent.
				if (!params.containsKey("developer")) params.put("developer", "Example Studio");
				// Reads the keys promoteApp, promoteApp1 and so on up to promoteApp9. A package is
				// queued only when it has no launch intent on this device and activity.promoteApp
				// returns false.
				promoteApps = new Vector();
				promoteIndex = -1;
				for(int cont1 = 0; cont1 < 10; cont1++) {
					String keyPromoteApp = "promoteApp";
					if (cont1 > 0) keyPromoteApp += cont1;
					String promoteApp = (String)params.get(keyPromoteApp);					
					if (StringUtils.isNotEmpty(promoteApp)) {
						Intent intent = ((Activity)activity).getPackageManager().getLaunchIntentForPackage(promoteApp);
						if (intent == null) {
							if (!activity.promoteApp(promoteApp)) {
								promoteApps.add(promoteApp);
							}
						}
					}
				}
				// A non-empty queue starts at index 0, so the next popup can show the first
				// promotion.
				if (promoteApps.size() > 0) promoteIndex = 0;				

				// Tells the host that params are ready. The call runs on this background thread.
				if (activity != null) {
					activity.onHandle(owner, "INIT_PUBLICITAT", null);
				}
	        }
	    }
	).start();
	}
	
	/**
	 * Sends httpParams with the current session id and a timeout value of 5000, keeps any new
	 * session id, and returns the body read as UTF-8. It returns null when an error was recorded
	 * before the read. Errors are reported through error and are not thrown.
	 */
	private String getHttpService(String url, Map httpParams, ErrorEx error) {
		String data = null;
		HttpURLConnection connection = HttpUtils.requestUrlConnection(url, 1, HttpUtils.encodeParams(httpParams), null, sessionId, 5000, error);	
		String newSessionId = HttpUtils.getSessionId(connection);
		// An empty id in the response keeps the previous session.
		if (!StringUtils.isEmpty(newSessionId)) sessionId = newSessionId;
		InputStream in = HttpUtils.getInputStream(connection, url, error);
		if (in != null && error.getError() == null) data = StreamUtils.inputStreamToString(in, "utf-8", error);						
		// Disconnects after failures as well as after success.
		HttpUtils.disconnect(connection, error);
		return data;
	}
	
	/**
	 * Stores one name=value pair per line into params, trimming both sides and skipping lines
	 * whose name is empty. Example: the lines popupCounter=3 and position=BOTTOM store
	 * popupCounter 3 and position BOTTOM.
	 */
	private void addVariables(String variables) {
		if (StringUtils.isNotEmpty(variables)) {
			String[] vars = variables.split(System.getProperty("line.separator"));
			if (vars != null && vars.length > 0) {
				for(int cont1 = 0; cont1 < vars.length; cont1++) {
					String nomVar = StringUtils.getParam(vars[cont1], '=', 0).trim();
					String valorVar = StringUtils.getParam(vars[cont1], '=', 1).trim();
					if (StringUtils.isNotEmpty(nomVar)) params.put(nomVar, valorVar);	
				}
			}
		}
	}
    /**
     * True when the certificate text from getSignature contains debug anywhere.
     */
    private boolean detectIsDebug(String signature) {
    	return StringUtils.stringPos(signature, "debug", 0, false) != -1;
	}
	
	/**
	 * Builds one [subject, SN=serial] block per signing certificate of the running package. A
	 * lookup or parse failure returns whatever text was built so far, which may be empty.
	 */
	private String getSignature(Context context) {
		String res = "";
	    try {
	        final PackageInfo info = context.getPackageManager().getPackageInfo(
	                context.getPackageName(), PackageManager.GET_SIGNATURES);
	        for (Signature signature : info.signatures) {
	            byte[] rawCert = signature.toByteArray();
	            InputStream certStream = new ByteArrayInputStream(rawCert);
	            CertificateFactory certFactory = CertificateFactory.getInstance("X509");
	            X509Certificate x509Cert = (X509Certificate) certFactory.generateCertificate(certStream);
	            res += "[" + x509Cert.getSubjectDN() + ", SN=" + x509Cert.getSerialNumber() + "]"; 
	        }
	    } catch (CertificateException e) {
	    } catch (PackageManager.NameNotFoundException e) {
        }	    
	    return res;
	}
	
	/**
	 * Blocking notice with a single button that opens packageName. The button calls cancel, so
	 * both the button and a back press reach the cancel listener, and the host activity finishes
	 * either way.
	 */
	private void openDialog(int missatge, final String packageName, final boolean openIfExist) {
		final int langIndex = getLangIndex();
		
		AlertDialog.Builder builder = new AlertDialog.Builder((Activity)activity);
        builder.setTitle(MESSAGES[langIndex][MESSAGE_TITLE]);
        builder.setMessage(MESSAGES[langIndex][missatge]);
        builder.setCancelable(true);

        builder.setPositiveButton(
                MESSAGES[langIndex][MESSAGE_GOTO_GOOGLE_PLAY],
                new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        openPackage((Activity)activity, packageName, openIfExist);
                        dialog.cancel();
                    }
                });

        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				((Activity)activity).finish();
			}
		});
        
        final AlertDialog dialog = builder.create();
        dialog.show();        
	}
	
	/**
	 * Returns the MESSAGES row whose code matches appLang, ignoring case. A null or unknown
	 * appLang gives row 0. Example: appLang ca gives row 1.
	 */
	private int getLangIndex() {
		int langIndex = -1;
		for(int cont1 = 0; langIndex == -1 && cont1 < MESSAGES.length; cont1++) {
			if (MESSAGES[cont1][MESSAGE_LANGUAGE].equalsIgnoreCase(appLang)) langIndex = cont1;
		}
		if (langIndex == -1) langIndex = 0;
		return langIndex;
	}
	
	/**
	 * Optional upgrade offer. Unlike openDialog, Cancel and back do nothing, so the app keeps
	 * running. The button always opens the store page rather than launching the package.
	 */
	private void openYesNoDialog(int missatge, final String packageName) {
		final int langIndex = getLangIndex();
		AlertDialog.Builder builder = new AlertDialog.Builder((Activity)activity);
        builder.setTitle(MESSAGES[langIndex][MESSAGE_TITLE]);
        builder.setMessage(MESSAGES[langIndex][missatge]);
        builder.setCancelable(true);

        builder.setPositiveButton(
                MESSAGES[langIndex][MESSAGE_GOTO_GOOGLE_PLAY],
                new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                    	openPackage((Activity)activity, packageName, false);
                        dialog.cancel();
                    }
                });

        builder.setNegativeButton(
                MESSAGES[langIndex][MESSAGE_CANCEL],
                new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                    }
                });  

        
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
			}
		});
        
        final AlertDialog dialog = builder.create();
        dialog.show();        
	}
	
	/**
	 * Turns an AdMob load error code into the text shown in params; codes not listed give
	 * UNKNOW_ERROR.
	 */
	private String getAdmobErrorDescription(int errorCode) {
		 return (errorCode == AdRequest.ERROR_CODE_INTERNAL_ERROR ? "INTERNAL_ERROR" :
			 (errorCode == AdRequest.ERROR_CODE_INVALID_REQUEST ? "INVALID_REQUEST" : 
			 (errorCode == AdRequest.ERROR_CODE_NETWORK_ERROR ? "NETWORK_ERROR" :
			 (errorCode == AdRequest.ERROR_CODE_NO_FILL ? "NO_FILL" : "UNKNOW_ERROR"))));

	}

	/**
	 * Creates an AdMob interstitial and starts loading it, mirroring its state in params under
	 * name. After each close it reports POPUP_COMPLITED to the host and loads again, so a fresh ad
	 * can be ready for the next popup.
	 */
	private InterstitialAd createAdmobIntertitial(final String name, String id) {
		params.put(name, "loading...");
		final InterstitialAd interstitial = new InterstitialAd((Activity)activity);
		interstitial.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				params.put(name, "loaded");
			}
			
			@Override
			public void onAdFailedToLoad(int errorCode) {
				// Code to be executed when an ad request fails.
				params.put(name, "error (" + errorCode + "): " + getAdmobErrorDescription(errorCode));
		    }
			
		    @Override
		    public void onAdClosed() {
		    	// Passes null as the owner, unlike INIT_PUBLICITAT.
		    	activity.onHandle(null, "POPUP_COMPLITED", null);
		    	params.put(name, "loading...");
		    	interstitial.loadAd(new AdRequest.Builder().build());
		    }
		});
		interstitial.setAdUnitId(id);
		interstitial.loadAd(new AdRequest.Builder().build());
		return interstitial;
	}
	
	/**
	 * Persists the choice and mirrors it in params, so showVariables matches the stored state.
	 */
	private void acceptRejectCookies(boolean accepted) {
		cookieAccepted = accepted;
		SharedPreferences.Editor editor = settings.edit();
	    editor.putBoolean(SETTINGS_COOKIES_ACCEPTED, accepted);
	    editor.commit();
		params.put("cookieAccepted", cookieAccepted);
	}
	
	/**
	 * True when country is one of the listed codes, which includes element 0 used for an unknown
	 * country.
	 */
	private boolean isFromEurope() {
		return SetUtils.stringInArray(country, true, EUROPEAN_COUNTRIES);
	}
	
	/**
	 * The notice cannot be dismissed with back. Both buttons record acceptance, and Details also
	 * opens the policy page.
	 */
	private void showCookiesMessage() {
		final int langIndex = getLangIndex();
		AlertDialog.Builder builder = new AlertDialog.Builder((Activity)activity);
        builder.setTitle(MESSAGES[langIndex][MESSAGE_TITLE]);
        builder.setMessage(MESSAGES[langIndex][MESSAGE_COOKIE]);
        builder.setCancelable(false);

        builder.setPositiveButton(
                MESSAGES[langIndex][MESSAGE_OK],
                new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        acceptRejectCookies(true);
                    }
                });

        builder.setNegativeButton(
                MESSAGES[langIndex][MESSAGE_COOKIE_DETAILS],
                new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                    	openUrl((Activity)activity, AppParams.COOKIE_DETAILS_URL);
                    	acceptRejectCookies(true);
                    }
                });  

        final AlertDialog dialog = builder.create();
        dialog.show();        
	}
	
	/**
	 * Returns the live synchronized map, so the caller sees later changes and its own writes are
	 * shared.
	 */
	public Map getParams() {
		return params;
	}
	
	/**
	 * Never returns null. A missing key gives empty text, and non-string values such as the
	 * Boolean flags give their toString.
	 */
	public String getParam(String param) {
		Object value = null;
		if (params != null) value = params.get(param);
        return value == null ? "" : (value instanceof String ? (String)value : value.toString()); 
	}
	
	/**
	 * versionCode of the host package, or -1 when it cannot be read. initPublicitat compares it
	 * with upgradeVersion and lastVersion.
	 */
	public int getAppVersion() {
		int res = -1;
		try {
			if (activity != null) {
				String appPackageName = ((Activity)activity).getPackageName(); // getPackageName() from Context or Activity object
				PackageInfo pInfo = ((Activity)activity).getPackageManager().getPackageInfo(appPackageName, 0);
				if (pInfo != null) {
					res = pInfo.versionCode;
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
		}
		return res;
	}
	
	/**
	 * Minimum version taken from the server reply, with 0 as the fallback, so a missing value
	 * forces no upgrade.
	 */
	public int getUpgradeVersion() {
		return params == null ? 0 : StringToNumber.intValue((String)params.get("upgradeVersion"), 0);
	}
	
	/**
	 * lastVersion can only come from a server variable, because init writes no key with that name.
	 */
	public int getLastVersion() {
		return params == null ? 0 : StringToNumber.intValue((String)params.get("lastVersion"), 0);
	}
	
	public String getNewPackage() {
		return params == null ? null : (String)params.get("newPackage");
	}
	
	/**
	 * Comes from a server variable. init stores the parsed pieces of the reply under banner and
	 * intertitial, not under this key.
	 */
	public String getPubliNetwork() {
		return params == null ? null : (String)params.get("publiNetwork");
	}
	
	/**
	 * Package access lets other classes in this package share the server session used by
	 * getHttpService.
	 */
	String getSessionId() {
		return sessionId;
	}
	
	void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}
	
	PubliInterface getActivity() {
		return activity;
	}
	
	/**
	 * Reads the flag that init derived from the certificate; it is false until init has stored it.
	 */
	public boolean isDebug() {
		boolean res = false;
		if (params != null) {
			String value = (String)params.get("isDebug");
			res = StringToNumber.booleanValue(value, false);
		}
		return res;
	}

	/**
	 * Comes from a server variable, with false as the fallback.
	 */
	public boolean isFake() {
		return params == null ? false : StringToNumber.booleanValue((String)params.get("isFake"), false);
	}
	
	public String getServerUrl() {
		return serverUrl;
	}
	
	/**
	 * Number of showPopup calls left before the next show step.
	 */
	public int getPopupCounter() {
		return popupCounter;
	}
	
	public String getDeveloper() {
		return params == null ? null : (String)params.get("developer");
	}
	
	/**
	 * When true, showInterstitial shows nothing and only reports completion where asked.
	 */
	public boolean isSelfPromotion() {
		return params == null ? false : StringToNumber.booleanValue((String)params.get("selfPromotion"), false);
	}
	
	public String getAppLanguage() {
		return appLang;
	}

	public String getLanguage() {
		return lang;
	}

	public String getCountry() {
		return country;
	}
	
	/**
	 * Takes effect only when set before init, which is the sole reader.
	 */
	public void setCookiesMessage(int cookiesMode) {
		this.cookiesMode = cookiesMode;
	}
	
	/**
	 * Read only by the no-argument initPublicitat, and only on its first call.
	 */
	public void setDefaultBanner(int bannerNetwork, String bannerId) {
		DEFAULT_BANNER_NETWORK = bannerNetwork;
		DEFAULT_BANNER_ID = bannerId;
	}
	
	public void setDefaultInterstitial(int intertitialNetwork, String intertitialId) {
		DEFAULT_INTERSTITIAL_NETWORK = intertitialNetwork;
		DEFAULT_INTERTITIAL_ID = intertitialId;
	}

	/**
	 * The counter and the time also act as fallbacks whenever params lack popupCounter or
	 * popupTime. The time is in seconds, because showPopup divides milliseconds by 1000.
	 */
	public void setDefaultPopup(int popupNetwork, String popupId, int popupCounter, int time) {
		DEFAULT_POPUP_NETWORK = popupNetwork;
		DEFAULT_POPUP_ID = popupId;
		DEFAULT_POPUP_COUNTER = popupCounter;	
		DEFAULT_POPUP_TIME = time;
	}

	/**
	 * Used when params hold no TOP or BOTTOM value.
	 */
	public void setDefaultPosition(int DEFAULT_POSITION) {
		this.DEFAULT_POSITION = DEFAULT_POSITION;
	}
	
	/**
	 * Surfaces for the no-argument initPublicitat; set them before that call.
	 */
	public void setSurface(ViewGroup surfaceTop, ViewGroup surfaceBottom) {
		this.surfaceTop = surfaceTop;
		this.surfaceBottom = surfaceBottom;
	}
	
	/**
	 * Lower-cases the code, records it in params and passes it to a house banner that already
	 * exists. Dialogs built afterwards use the new language.
	 */
	public void setAppLanguage(String appLang) {
		this.appLang = StringUtils.toLowerCase(appLang);
		params.put("appLanguage", this.appLang);
		if (myPubliView != null) myPubliView.setLanguage(this.appLang);
	}
	
	/**
	 * Holds until initPublicitat or the next show step resets the counter from params.
	 */
	public void setPopupCounter(int popupCounter) {
		this.popupCounter = popupCounter;
	}
	
	/**
	 * If called before init, this survives init's default, though a developer variable from the
	 * server replaces it.
	 */
	public void setDeveloper(String developer) {
		params.put("developer", developer);
	}
	
	/**
	 * Empty input becomes false; the value is stored as text for isSelfPromotion to parse.
	 */
	public void setSelfPromotion(String selfPromotion) {
		if (StringUtils.isEmpty(selfPromotion)) selfPromotion = "false";
		params.put("selfPromotion", selfPromotion);
	}
	
	//Gestors Extra
	
	public boolean getBooleanExtra(String key, boolean defaultValue) {
		// Only a stored Boolean is returned; any other type gives defaultValue.
		boolean res = defaultValue;	
    	Object object = null;
    	if (extra != null) object = extra.get(key);
    	if (object != null && object instanceof Boolean) res = (Boolean)object;
    	return res;
	}

	public boolean getBooleanExtra(String key) {
		return getBooleanExtra(key, false);
	}

	public String getStringExtra(String key, String defaultValue) {
		String res = defaultValue;	
    	Object object = null;
    	if (extra != null) object = extra.get(key);
    	if (object != null && object instanceof String) res = (String)object;
    	return res;	}

	public String getStringExtra(String key) {
		return getStringExtra(key, null);
	}

	/**
	 * Only an Integer matches, so a value stored with the short or long putExtra returns the
	 * default here.
	 */
	public int getIntExtra(String key, int defaultValue) {
		int res = defaultValue;	
    	Object object = null;
    	if (extra != null) object = extra.get(key);
    	if (object != null && object instanceof Integer) res = (Integer)object;
    	return res;		}

	public int getIntExtra(String key) {
		return getIntExtra(key, 0);
	}
	

	/**
	 * Only a Float matches, so a value stored with the double putExtra returns the default here.
	 */
	public float getFloatExtra(String key, float defaultValue) {
		float res = defaultValue;	
    	Object object = null;
    	if (extra != null) object = extra.get(key);
    	if (object != null && object instanceof Float) res = (Float)object;
    	return res;
	}

	public float getFloatExtra(String key) {
		return getFloatExtra(key, 0);
	}
	

	public long getLongExtra(String key, long defaultValue) {
		long res = defaultValue;	
    	Object object = null;
    	if (extra != null) object = extra.get(key);
    	if (object != null && object instanceof Long) res = (Long)object;
    	return res;
	}

	public long getLongExtra(String key) {
		return getLongExtra(key, 0);
	}
	

	public double getDoubleExtra(String key, double defaultValue) {
		double res = defaultValue;	
    	Object object = null;
    	if (extra != null) object = extra.get(key);
    	if (object != null && object instanceof Double) res = (Double)object;
    	return res;
	}

	public double getDoubleExtra(String key) {
		return getDoubleExtra(key, 0);
	}
	
	/**
	 * Each overload boxes to its own wrapper type, so read a value back with the getter of the
	 * same type.
	 */
	public void putExtra(String key, String value) {
    	if (extra != null) extra.put(key, value);
	}

	public void putExtra(String key, boolean value) {
    	if (extra != null) extra.put(key, value);
	}

	public void putExtra(String key, short value) {
    	if (extra != null) extra.put(key, value);
	}

	public void putExtra(String key, int value) {
    	if (extra != null) extra.put(key, value);
	}

	public void putExtra(String key, long value) {
    	if (extra != null) extra.put(key, value);
	}
	
	public void putExtra(String key, float value) {
    	if (extra != null) extra.put(key, value);
	}
	
	public void putExtra(String key, double value) {
    	if (extra != null) extra.put(key, value);
	}	
	
	/**
	 * Maps a network name, ignoring case and accepting a form with an underscore, to its id. null,
	 * DEFAULT and any unknown text give defaultAdvertiser. Example: app_lovin gives SHOW_APPLOVIN,
	 * which is 2.
	 */
	public int getAdvertiserId(String advertisingString, int defaultAdvertiser) {
		int advertiserId = defaultAdvertiser;
		if (advertisingString == null) {
			advertiserId = defaultAdvertiser;
		} else if (advertisingString.equalsIgnoreCase("ADMOB")) {
			advertiserId = SHOW_ADMOB;
		} else if (advertisingString.equalsIgnoreCase("AD_MOB")) {
			advertiserId = SHOW_ADMOB;
		} else if (advertisingString.equalsIgnoreCase("MYPUBLI")) {
			advertiserId = SHOW_MYPUBLI;
		} else if (advertisingString.equalsIgnoreCase("MY_PUBLI")) {
			advertiserId = SHOW_MYPUBLI;
		} else if (advertisingString.equalsIgnoreCase("APPBRAIN")) {
			advertiserId = SHOW_APPBRAIN;
		} else if (advertisingString.equalsIgnoreCase("APP_BRAIN")) {
			advertiserId = SHOW_APPBRAIN;
		} else if (advertisingString.equalsIgnoreCase("APPLOVIN")) {
			advertiserId = SHOW_APPLOVIN;
		} else if (advertisingString.equalsIgnoreCase("APP_LOVIN")) {
			advertiserId = SHOW_APPLOVIN;
		} else if (advertisingString.equalsIgnoreCase("NONE")) {
			advertiserId = SHOW_NONE;
		} else if (advertisingString.equalsIgnoreCase("DEFAULT")) {
			advertiserId = defaultAdvertiser;
		}
		return advertiserId;
	}
	
	/**
	 * Finds the params key that best fits network for the current hour, the device language and
	 * the country. A key part matches when it is equal or all, one mismatch rules the key out, and
	 * empty or missing parts are neither counted nor checked. The key with the most matching parts
	 * wins, and ties go to whichever comes first in map order.
	 */
	public String getNetwork(String network) {
		// [network]_[hour]h_[lang]_[country]

		Calendar calendar = GregorianCalendar.getInstance();
		Date now = new Date();		
		calendar.setTime(now);
		// Example: at 14:05 this gives 14h, so banner_14h matches and banner_9h does not.
		String requieredHour = NumberToString.toString(calendar.get(Calendar.HOUR_OF_DAY)) + 'h';
		
		String requieredCountry = country;	
		String requieredLang = lang;
		
		String bestParam = null;
		int numVarsBestParam = 0;		
        Set keys = params.keySet();
        Iterator it = keys.iterator();
        String param;
        while (it.hasNext()) {
        	param = (String)it.next();
        	if (param != null) {
	        	String[] strings = param.split("_");
	        	String paramNetwork = null;
	        	String paramHour = null;
	        	String paramLang = null;
	        	String paramCountry = null;
	        	if (strings.length > 0) paramNetwork = strings[0]; 
	        	if (strings.length > 1) paramHour = strings[1]; 
	        	if (strings.length > 2) paramLang = strings[2]; 
	        	if (strings.length > 3) paramCountry = strings[3];
	
	        	if (paramNetwork != null && paramNetwork.equals(network)) {
		        	// The network part counts as one, so a bare banner key scores 1 and a fully
		        	// matching banner_14h_es_es scores 4.
		        	int numVars = 1;
		        	boolean bEsIgual = true;
		        	if (StringUtils.isNotEmpty(paramHour)) {
		        		if (paramHour.equals(requieredHour) || paramHour.equals("all")) {
		        			numVars++;
		        		} else {
		        			bEsIgual = false;
		        		}
		        	}
		
		        	// Example with device language es: banner_all_ca is dropped here even though
		        	// its hour part matched.
		        	if (StringUtils.isNotEmpty(paramLang)) {
		        		if (paramLang.equals(requieredLang) || paramLang.equals("all")) {
		        			numVars++;
		        		} else {
		        			bEsIgual = false;
		        		}
		        	}
		
		        	if (StringUtils.isNotEmpty(paramCountry)) {
		        		if (paramCountry.equals(requieredCountry) || paramCountry.equals("all")) {
		        			numVars++;
		        		} else {
		        			bEsIgual = false;
		        		}
		        	}
		        	
		        	// The comparison is strict, so a later key with an equal score never replaces
		        	// the first one.
		        	if (numVars > numVarsBestParam && bEsIgual) {
		        		numVarsBestParam = numVars;
		        		bestParam = param;
		        	}
	        	}
        	}
        }
        // The choice is recorded as choosed_ plus the network name, so showVariables shows which
        // key was used.
        if (StringUtils.isNotEmpty(bestParam)) params.put("choosed_" + network, bestParam);
        return bestParam;
	}
	
	/**
	 * The first call picks the networks and fills the banner surface; every call then checks
	 * versions and packages, each dialog showing at most once. It adds views, so it must run on
	 * the UI thread, and it reads what init stored, so before INIT_PUBLICITAT it falls back to the
	 * defaults.
	 */
	public void initPublicitat(int DEFAULT_BANNER, int DEFAULT_INTERSTITIAL, int DEFAULT_POPUP, String BANNER_ID, String INTERTITIAL_ID, String POPUP_ID, ViewGroup surfaceTop, ViewGroup surfaceBottom) {
		
		if (!initialitzed) {
			initialitzed = true;
			final String POSITION = "position";
			final String POPUP_COUNTER = "popupCounter";
			final String POPUP_TIME = "popupTime";
			final String BANNER_ID_PARAM = "bannerId";
			final String INTERTITIAL_ID_PARAM = "intertitialId";
			final String POPUP_ID_PARAM = "popupId";
			
			String positionStr = getParam(POSITION);
			String popupCounterStr = getParam(POPUP_COUNTER);
			String popupTimeStr = getParam(POPUP_TIME);
			// getNetwork returns the best key and getParam reads its value. Example: for a Spanish
			// device, banner_all_es=admob scores 3 and beats banner=mypubli, which scores 1.
			String bannerStr = getParam(getNetwork("banner"));
			String intertitialStr = getParam(getNetwork("intertitial"));
			String popupStr = getParam(getNetwork("popup"));
			String bannerIdStr = getParam(BANNER_ID_PARAM);
			String intertitialIdStr = getParam(INTERTITIAL_ID_PARAM);
			String popupIdStr = getParam(POPUP_ID_PARAM);
	 
			// An empty or unrecognised value keeps DEFAULT_POSITION.
			int position = DEFAULT_POSITION;
			if (positionStr == null)  {
				position = POSITION_TOP;
			} else if (positionStr.equalsIgnoreCase("TOP")) {
				position = POSITION_TOP;
			} else if (positionStr.equalsIgnoreCase("BOTTOM")) {
				position = POSITION_BOTTOM;
			}
			
			// Server values override the defaults. Any queued promoted app sets the counter to 1,
			// so the next showPopup reaches its show step.
			popupCounter = StringToNumber.intValue(popupCounterStr, DEFAULT_POPUP_COUNTER);
			popupTime = StringToNumber.intValue(popupTimeStr, DEFAULT_POPUP_TIME);
			if (promoteApps != null && promoteApps.size() > 0) popupCounter = 1;
			
			bannerNetwork = getAdvertiserId(bannerStr, DEFAULT_BANNER);
			interstitialNetwork = getAdvertiserId(intertitialStr, DEFAULT_INTERSTITIAL);
			popupNetwork = getAdvertiserId(popupStr, DEFAULT_POPUP);
			// AdMob is not used for interstitials, so that choice becomes the house ad.
			if (interstitialNetwork == SHOW_ADMOB) interstitialNetwork = SHOW_MYPUBLI;
			
			// Both surfaces are cleared. The surface not used is hidden, and a bottom request with
			// no bottom surface falls back to the top one.
			if (surfaceTop != null) surfaceTop.removeAllViews();
			if (surfaceBottom != null) surfaceBottom.removeAllViews();
			
			ViewGroup surface = surfaceTop;
			if (position == POSITION_BOTTOM) {
				if (surfaceBottom != null) {
					surface = surfaceBottom;
					if (surfaceTop != null) surfaceTop.setVisibility(View.GONE);
				}
			} else {
				if (surfaceBottom != null) surfaceBottom.setVisibility(View.GONE);
			}
			
			if (surface != null) {
				surface.setVisibility(View.VISIBLE);
				// SHOW_APPLOVIN adds no banner here and leaves the surface visible but empty.
				if (bannerNetwork == SHOW_NONE) {
					surface.setVisibility(View.GONE);
				} else if (bannerNetwork == SHOW_ADMOB) {
					// A bannerId from the server wins over the BANNER_ID argument.
					if (StringUtils.isEmpty(bannerIdStr)) bannerIdStr = BANNER_ID;
					admobView = new AdView((Activity)activity);
					admobView.setAdUnitId(bannerIdStr);
					admobView.setAdSize(AdSize.SMART_BANNER);			
					surface.addView(admobView);			
					admobView.loadAd(new AdRequest.Builder().build());	
				} else if (bannerNetwork == SHOW_MYPUBLI) {	
					myPubliView = new PubliView(this);
					myPubliView.setLanguage(appLang);
					surface.addView(myPubliView);
					myPubliView.start();
				} else if (bannerNetwork == SHOW_APPBRAIN) {
					appBrainView = new AppBrainBanner((Activity)activity);
					surface.addView(appBrainView);
					
					appBrainView.requestAd();
				}
			}
			
			// Interstitial id fallback: the server intertitialId, then INTERTITIAL_ID, then the
			// banner id. The popup id falls back from the server popupId to POPUP_ID and then to
			// that interstitial id. The AdMob popup is prepared whenever an id results, whatever
			// popupNetwork is.
			if (StringUtils.isEmpty(intertitialIdStr)) intertitialIdStr = INTERTITIAL_ID;
			if (StringUtils.isEmpty(intertitialIdStr)) intertitialIdStr = bannerIdStr;
			if (StringUtils.isEmpty(popupIdStr)) popupIdStr = POPUP_ID;
			if (StringUtils.isEmpty(popupIdStr)) popupIdStr = intertitialIdStr;
			if (StringUtils.isNotEmpty(popupIdStr)) popupAdmob = createAdmobIntertitial("AdmobPopupStatus", popupIdStr);
			
			// Both SDKs are initialised once here; interstitialAppBrainInitialized lets the show
			// methods use AppBrain afterwards.
			AppBrain.initApp((Activity)activity);
			interstitialAppBrainInitialized = true;
			AppLovinSdk.initializeSdk((Activity)activity);
		}
		
		if (activity != null) {
			String newPackage = getNewPackage();
			// A forced upgrade comes first: when upgradeVersion exceeds versionCode, the blocking
			// dialog shows unless the host's needUpgrade returns true. Example: upgradeVersion 12
			// against versionCode 10 opens it.
			if (getUpgradeVersion() > getAppVersion()) {
				if (!activity.needUpgrade() && !showedUpgradeVersionDialog) {
					showedUpgradeVersionDialog = true;
					openDialog(MESSAGE_UPGRADE, packageName, false);
				}
			} else if (getLastVersion() > getAppVersion()) {
				if (!activity.upgradeAvailable() && !showedAvailableVersionDialog) {
					showedAvailableVersionDialog = true;
					openYesNoDialog(MESSAGE_UPGRADE_AVAILABLE, packageName);
				}
			} else {
				// When no upgrade is pending and newPackage is set, a host newPackage that returns
				// false sends the user there once. If the package is installed it is launched and
				// this activity finishes; otherwise the blocking store dialog opens. In the else
				// branch the host's newPackage runs a second time within the same call.
				if (StringUtils.isNotEmpty(newPackage)) {
					if (!activity.newPackage(newPackage) && !showedNewPackageDialog) {
						showedNewPackageDialog = true;
						if (((Activity)activity).getPackageManager().getLaunchIntentForPackage(newPackage) == null) {
							openDialog(MESSAGE_REPLACE, newPackage, true);
						} else {
							openPackage((Activity)activity, newPackage, true);
							((Activity)activity).finish();
						}
					} else {
						activity.newPackage(newPackage);
					}
				}
			}
		}		
	}
	
	/**
	 * Uses the values from the setDefault methods and the surfaces from setSurface.
	 */
	public void initPublicitat() {
		this.initPublicitat(DEFAULT_BANNER_NETWORK, DEFAULT_INTERSTITIAL_NETWORK, DEFAULT_POPUP_NETWORK, DEFAULT_BANNER_ID, DEFAULT_INTERTITIAL_ID, DEFAULT_POPUP_ID, surfaceTop, surfaceBottom);
	}
	
	/**
	 * One key = value line per entry, in map order; used by showVariables.
	 */
	public String getParamsAsString() {
		StringBuilder res = new StringBuilder();
		
        Iterator it = params.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry pairs = (Map.Entry)it.next();
            res.append(pairs.getKey() + " = " + pairs.getValue() + "\n");
        }
        return res.toString();
	}
	
	/**
	 * A null value prints as empty text.
	 */
	public String getExtraAsString() {
		StringBuilder res = new StringBuilder();
		Object value;
        Iterator it = extra.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry pairs = (Map.Entry)it.next();
            value = pairs.getValue();
            res.append(pairs.getKey() + " = " + (value == null ? "" : value.toString()) + "\n");
        }
        return res.toString();
	}
	
	/**
	 * Diagnostic dialog listing every param, including the choosed_ keys and the server status
	 * keys.
	 */
	public void showVariables() {
		AlertDialog.Builder builder = new AlertDialog.Builder((Activity)activity);
        builder.setTitle("Variables");
        builder.setMessage(getParamsAsString());
        builder.setCancelable(true);

        builder.setPositiveButton(
                "Close",
                new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.cancel();
                    }
                });

        final AlertDialog dialog = builder.create();
        dialog.show();    
	}
	
	public void showExtra() {
		AlertDialog.Builder builder = new AlertDialog.Builder((Activity)activity);
        builder.setTitle("Extra");
        builder.setMessage(getExtraAsString());
        builder.setCancelable(true);

        builder.setPositiveButton(
                "Close",
                new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.cancel();
                    }
                });

        final AlertDialog dialog = builder.create();
        dialog.show();    
	}
	
	/**
	 * Frees the AdMob and house banners when they were created.
	 */
	public void destroy() {
		if (admobView != null) admobView.destroy();
		if (myPubliView != null) myPubliView.free();
	}
	
	/**
	 * TYPE 0 asks InterstitialActivity for the home page, TYPE 1 for an interstitial and TYPE 2,
	 * with PACKAGE, for an app promotion.
	 */
	public void showHomePage() {
		Intent intent = new Intent((Activity)owner.getActivity(), InterstitialActivity.class);
		intent.putExtra("LANG", appLang);
		intent.putExtra("SERVER", serverUrl);	
		intent.putExtra("TYPE", 0);
		((Activity)owner.getActivity()).startActivity(intent);
	}
	
	/**
	 * Only AppLovin is checked. When its ad is not ready, the readiness is checked again, and
	 * unless an ad became ready in between, the house ad is used.
	 */
	private int checkInterstitialNetwork(int intertitialNetwork) {
		boolean checkApplovin = (intertitialNetwork == SHOW_APP_LOVIN && !AppLovinInterstitialAd.isAdReadyToDisplay((Activity)activity));
		boolean error = checkApplovin;
		if (error) intertitialNetwork = AppLovinInterstitialAd.isAdReadyToDisplay((Activity)activity) ? SHOW_APP_LOVIN : SHOW_MY_PUBLI;
		return intertitialNetwork;
	}
	
	/**
	 * Shows nothing right after a popup or in self-promotion. With handleOnComplited, each path
	 * reports INTERTITIAL_COMPLITED: house and AppBrain ads at once, a ready AppLovin ad from its
	 * adHidden listener, and the rest directly.
	 */
	private void showInterstitial(int intertitialNetwork, final boolean handleOnComplited) {
		intertitialNetwork = checkInterstitialNetwork(intertitialNetwork);		
		if (!lastPopupHasShowed && !isSelfPromotion()) {
			// The house ad needs serverUrl; while it is null this falls through to the final else.
			if (intertitialNetwork == SHOW_MYPUBLI && serverUrl != null) {
				Intent intent = new Intent((Activity)owner.getActivity(), InterstitialActivity.class);
				intent.putExtra("LANG", appLang);
				intent.putExtra("SERVER", serverUrl);	
				intent.putExtra("TYPE", 1);
				((Activity)owner.getActivity()).startActivity(intent);
				if (handleOnComplited) activity.onHandle(null, "INTERTITIAL_COMPLITED", null);
			} else if (intertitialNetwork == SHOW_APP_BRAIN && interstitialAppBrainInitialized) {
				AppBrain.getAds().showInterstitial((Context)activity);
				if (handleOnComplited) activity.onHandle(null, "INTERTITIAL_COMPLITED", null);			
			} else if (intertitialNetwork == SHOW_APP_LOVIN) {
				if (AppLovinInterstitialAd.isAdReadyToDisplay((Activity)activity)) {
					AppLovinInterstitialAd.show((Activity)activity);
					AppLovinSdk instance = AppLovinSdk.getInstance((Activity)activity);
					AppLovinInterstitialAdDialog adDialog = AppLovinInterstitialAd.create(instance, (Activity)activity);
					adDialog.setAdDisplayListener(new AppLovinAdDisplayListener() {	
						@Override
						public void adHidden(AppLovinAd ad) {
				    		if (handleOnComplited) activity.onHandle(null, "INTERTITIAL_COMPLITED", null);							
						}
						
						@Override
						public void adDisplayed(AppLovinAd ad) {
						}
					});			
				} else {
		    		if (handleOnComplited) activity.onHandle(null, "INTERTITIAL_COMPLITED", null);							
				}
			} else {
	    		if (handleOnComplited) activity.onHandle(null, "INTERTITIAL_COMPLITED", null);
			}
		} else {
    		if (handleOnComplited) activity.onHandle(null, "INTERTITIAL_COMPLITED", null);
		}		
	}
	
	/**
	 * The public variants never report completion; only exit does.
	 */
	public void showInterstitial(int intertitialNetwork) {
		this.showInterstitial(intertitialNetwork, false);
	}
	
	public void showInterstitial() {
		this.showInterstitial(interstitialNetwork, false);
	}	
	
	/**
	 * Falls back when the chosen AdMob or AppLovin ad is not ready, preferring a loaded AdMob
	 * popup, then a ready AppLovin ad, then the house ad. Example: AdMob chosen but not loaded
	 * while AppLovin is ready gives SHOW_APP_LOVIN.
	 */
	private int checkPopupNetwork(int popupNetwork) {
		boolean checkAdmob = popupNetwork == SHOW_ADMOB && (popupAdmob == null || !popupAdmob.isLoaded());
		boolean checkApplovin = (popupNetwork == SHOW_APP_LOVIN && !AppLovinInterstitialAd.isAdReadyToDisplay((Activity)activity));
		boolean error = checkAdmob || checkApplovin;
		if (error) popupNetwork = popupAdmob != null && popupAdmob.isLoaded() ? SHOW_ADMOB :
			AppLovinInterstitialAd.isAdReadyToDisplay((Activity)activity) ? SHOW_APP_LOVIN : SHOW_MY_PUBLI;
		return popupNetwork;
	}
	
	/**
	 * Counts calls and reaches the show step on every popupCounter-th call, or on the next call
	 * once popupTime seconds have passed since the first call or the last show step. Example: with
	 * a counter of 5, calls one to four leave 4, 3, 2 and 1, and the fifth call shows. It returns
	 * true at the show step even when no ad could be displayed.
	 */
	public boolean showPopup(int popupNetwork) {
		boolean res = false;
		if (lastPopup != null) { 
			Date now = new Date();
			long diff = (now.getTime() - lastPopup.getTime()) / 1000;
			// Setting the counter to 0 makes the decrement below reach the show step. A negative
			// popupTime turns the timer off.
			if (popupTime >= 0 && diff >= popupTime) popupCounter = 0;
		} else {
			lastPopup = new Date();
		}
		lastPopupHasShowed = false;
		popupCounter--;	
		if (popupCounter <= 0) {
			final String POPUP_COUNTER = "popupCounter";
			String popupCounterStr = getParam(POPUP_COUNTER);
			// Reset from params before showing, falling back to DEFAULT_POPUP_COUNTER, so a
			// counter of 1 set by initPublicitat lasts only until this point.
			popupCounter = StringToNumber.intValue(popupCounterStr, DEFAULT_POPUP_COUNTER);
			
			boolean showPopup = true; 
			lastPopupHasShowed = true;

			// A queued promoted app takes the slot, and the ad shows only when no promotion screen
			// opened.
			if (promoteIndex != -1) {
				if (!showPromoteApp()) {
					showPopup = true;
				} else {
					showPopup = false;
				}
			}
			if (showPopup) {
				popupNetwork = checkPopupNetwork(popupNetwork);
				if (popupNetwork == SHOW_ADMOB) {				
					if (popupAdmob != null && popupAdmob.isLoaded()) popupAdmob.show();
				} else if (popupNetwork == SHOW_MYPUBLI && serverUrl != null) {
					Intent intent = new Intent((Activity)owner.getActivity(), InterstitialActivity.class);
					intent.putExtra("LANG", appLang);
					intent.putExtra("SERVER", serverUrl);
					intent.putExtra("TYPE", 1);
					((Activity)owner.getActivity()).startActivity(intent);
				} else if (popupNetwork == SHOW_APP_BRAIN && interstitialAppBrainInitialized) {
					AppBrain.getAds().showInterstitial((Context)activity);								
				} else if (popupNetwork == SHOW_APP_LOVIN && AppLovinInterstitialAd.isAdReadyToDisplay((Activity)activity)) {
					AppLovinInterstitialAd.show((Activity)activity);
				}
			}
			// Restarts the timer from this show step.
			lastPopup = new Date();
			res = true;
		} 
		return res;
	}
	
	/**
	 * The counter starts at 0 and the decrement in showPopup makes it negative, so the show step
	 * runs regardless of the timer.
	 */
	public void showPopupForce() {
		popupCounter = 0;
		showPopup(popupNetwork);
	}
	
	public boolean showPopup() {
		return showPopup(popupNetwork);
	}
	
	/**
	 * Opens the promotion screen only for a package with no launch intent and returns whether it
	 * opened.
	 */
	public boolean showPromoteApp(String promoteApp) {
		boolean res = false;
		if (StringUtils.isNotEmpty(promoteApp)) {
			Intent intent = ((Activity)activity).getPackageManager().getLaunchIntentForPackage(promoteApp);
			if (intent == null) {
				Intent intent2 = new Intent((Activity)owner.getActivity(), InterstitialActivity.class);
				intent2.putExtra("LANG", appLang);
				intent2.putExtra("SERVER", serverUrl);	
				intent2.putExtra("TYPE", 2);
				intent2.putExtra("PACKAGE", promoteApp);
				((Activity)owner.getActivity()).startActivity(intent2);							
				res = true;
			}
		}
		return res;
	}
	
	/**
	 * Takes the next queued package and advances. After the last entry promoteIndex becomes -1, so
	 * each queued app is offered at most once per init run.
	 */
	public boolean showPromoteApp() {
		if (promoteApps != null && promoteIndex != -1 && promoteIndex < promoteApps.size()) {
			String trobat = null;
			trobat = (String)promoteApps.get(promoteIndex);
			promoteIndex++;
			if (promoteIndex >= promoteApps.size()) promoteIndex = -1;
			if (StringUtils.isNotEmpty(trobat)) {
				return showPromoteApp(trobat);
			}
		}
		return false;
    }
	
	/**
	 * Shows the chosen interstitial and reports INTERTITIAL_COMPLITED to the host on every path,
	 * so the host can act once that callback arrives.
	 */
	public void exit() {
		showInterstitial(interstitialNetwork, true);
	}

	/**
	 * Fetches url without parameters, with a timeout value of 5000, and decodes it into a Drawable
	 * named src. Failures, including running out of memory, go into error and leave the result
	 * null.
	 */
	public Drawable getHttpImage(String url, String src, ErrorEx error) {
		Drawable d = null;
		HttpURLConnection connection = HttpUtils.requestUrlConnection(url, 0, null, null, null, 5000, error);
		if(error.getError() == null) {
			InputStream in = HttpUtils.getInputStream(connection, url, error);
			if (in != null && error.getError() == null) {
				try {
					d = Drawable.createFromStream(in, src);
				} catch (OutOfMemoryError e) {
					error.setError(
							"OUT_OF_MEMORY", 
							"CODE: " + "OUT_OF_MEMORY",
							"DESCRIPTION: " + "No s'ha pogut carregar la imatge",
							"EXCEPTION: " + e.getMessage());				
				} catch (Exception e) {
					error.setError(
							"UNKNOW_ERROR", 
							"DESCRIPTION: " + "No s'ha pogut carregar la imatge",
							"EXCEPTION: " + e.getMessage());											
				}
			}
		}
		connection.disconnect();
		return d;
	}
	
    public void openUrl(Activity activity, String url) {
    	if (activity != null && url != null) {
	    	String s = !StringUtils.copy(url, 0, 4).equalsIgnoreCase("http") ? "http://" + url : url;
	    	Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(s));
	        activity.startActivity(intent);
    	}
    }    
    
    public void openUrl(String url) {
   		this.openUrl((Activity)activity, url);
    }    
    
    /**
     * Launches packageName when openIfExist is true and it has a launch intent, marking that
     * intent with SELF_PROMOTION; otherwise opens its store page. The host's own package always
     * goes to the store. It returns true only for a null packageName, in which case nothing
     * happens.
     */
    public boolean openPackage(Activity activity, String packageName, boolean openIfExist) {
    	boolean res = false;
    	if (packageName != null) {
	    		final String currentPackageName = activity.getApplicationContext().getPackageName();
	    		if (StringUtils.equals(currentPackageName, packageName, false)) openIfExist = false;
	    		Intent intent = null;
	    		if (openIfExist) {
	    			intent = activity.getPackageManager().getLaunchIntentForPackage(packageName);
	    		}
	    		if (intent == null) {
	    			intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id=" + packageName));
	    		} else {
	    			intent.putExtra("SELF_PROMOTION", "true");
	    		}
	    		activity.startActivity(intent);
	    	} else {
	    		res = true;
	    	}
		return res;
    }    

    public boolean openPackage(String packageName, boolean openIfExist) {
   		return this.openPackage((Activity)activity, packageName, openIfExist);
    }    
    
    /**
     * openIfExist defaults to true, so an installed package is launched.
     */
    public boolean openPackage(Activity activity, String packageName) {
    	return openPackage(activity, packageName, true);
    }
    
    public boolean openPackage(String packageName) {
   		return this.openPackage((Activity)activity, packageName, true);
    }    
}

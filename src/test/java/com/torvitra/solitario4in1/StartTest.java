/*
 * Tests MainActivity's start and navigation under Robolectric. Through Host.prefs they write or
 * check saved games, the start counter, best totals and cookie consent in SharedPreferences. Some
 * tests step the lifecycle by hand from signed to catch the logo page, and the rest start with
 * Host.launch and wait for the main menu. Ad tests start a StandInServer with Host.serve and stop
 * it in a finally block, so it never outlives its test. Started activities are read from
 * Robolectric's shadows, and Host.answer hands a result back to MainActivity.
 */
package com.torvitra.solitario4in1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.GsonBuilder;
import com.jalvotra.mypubli.jdk.PubliView;
import com.sybenex.solitaire.GameView;
import com.sybenex.solitaire.classes.Carta;
import com.sybenex.solitaire.classes.Partida;
import com.sybenex.solitaire.classes.PartidaKlondike;
import com.sybenex.solitaire.classes.PartidaPyramid;
import com.sybenex.solitaire.classes.Pila;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.StandInServer;

/** Start-up, the back key, saved games, the rating prompt, the menu's best totals and the ads. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * Preference keys built on APP_PACKAGE and read by the cookie-notice test.
     */
    private static final String COOKIES = MainActivity.APP_PACKAGE + ".publi.cookies";
    private static final String FIRST_TIME = MainActivity.APP_PACKAGE + ".publi.firstTime";

    // start

    @Test
    public void firstStartShowsTheLogoThenTheMainMenu() {
        // After create alone, the logo page is showing.
        ActivityController<MainActivity> controller = signed().create();
        MainActivity activity = controller.get();
        assertNotNull(activity.findViewById(R.id.logoSurface));

        controller.start().postCreate(null).resume().visible();
        // Waits for the main menu, which takes the logo's place.
        Host.await(activity, R.id.mainMenuSurface);
        assertNull(activity.findViewById(R.id.logoSurface));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.mnu_klondike).getVisibility());
        // The mnu_memory row stays hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.mnu_memory).getVisibility());
    }

    @Test
    public void aStartWithAGameInProgressOpensThatGameAfterTheLogo() {
        // A freshly dealt Pyramid game saved as the game in progress, as JSON that keeps only
        // @Expose fields.
        PartidaPyramid saved = new PartidaPyramid(GameView.GAME_PYRAMID, null);
        Host.prefs().edit().putInt(MainActivity.SETTING_CURRENT_GAME, GameView.GAME_PYRAMID)
                .putString(MainActivity.SETTING_PARTIDA_PYRAMID, new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().toJson(saved))
                .commit();

        ActivityController<MainActivity> controller = signed().create();
        MainActivity activity = controller.get();
        assertNotNull(activity.findViewById(R.id.logoSurface));
        controller.start().postCreate(null).resume().visible();

        // There is no wait for the menu: the saved game opens, and Host.board shows the same cards
        // as the game written.
        Partida partida = Host.partida(Host.gameView(activity));
        assertEquals(GameView.GAME_PYRAMID, partida.getGame());
        assertEquals(Host.board(saved), Host.board(partida));
    }

    // the back key

    @Test
    public void backLeavesTheGameForTheMenuAndTheMenuForGood() {
        MainActivity activity = Host.launch().get();
        Host.await(activity, R.id.mainMenuSurface);
        GameView view = Host.open(activity, R.id.mnu_klondike, 0);
        Pila deck = Host.partida(view).getPilaBaralla();
        // A tap on the deck centre is a move, so the game is kept when leaving.
        Host.tap(view, deck.getRect().centerX(), deck.getRect().centerY());

        Host.back(activity);
        assertNotNull(activity.findViewById(R.id.mainMenuSurface));
        // The first back saves the Klondike game under SETTING_PARTIDA_KLONDIKE_NORMAL and returns
        // to the menu.
        assertNotNull(Host.prefs().getString(MainActivity.SETTING_PARTIDA_KLONDIKE_NORMAL, null));

        Host.back(activity);
        assertTrue(activity.isFinishing());
        // The second back finishes the activity and leaves Klondike normal as the current game.
        assertEquals(GameView.GAME_KLONDIKE_NORMAL, Host.prefs().getInt(MainActivity.SETTING_CURRENT_GAME, -1));
    }

    @Test
    public void aGameLeftWithoutAMoveIsDropped() {
        MainActivity activity = Host.launch().get();
        Host.await(activity, R.id.mainMenuSurface);
        // A Pyramid game opened and left with no move is not restored: the next start reaches the
        // main menu.
        Host.open(activity, R.id.mnu_pyramid, 0);
        Host.back(activity);
        Host.back(activity);
        assertTrue(activity.isFinishing());

        MainActivity again = Host.launch().get();
        assertNotNull(Host.await(again, R.id.mainMenuSurface));
    }

    @Test
    public void backFromTheLogoConfigAndRecordsGoesBackToTheMenuOrTheGame() {
        ActivityController<MainActivity> controller = signed().create();
        MainActivity activity = controller.get();
        // Back on the logo page, before start runs, goes straight to the main menu.
        Host.back(activity);
        assertNotNull(activity.findViewById(R.id.mainMenuSurface));
        controller.start().postCreate(null).resume().visible();

        // From the menu, back from config returns to the menu.
        activity.findViewById(R.id.btnConfig).performClick();
        assertNotNull(activity.findViewById(R.id.configSurface));
        Host.back(activity);
        assertNotNull(activity.findViewById(R.id.mainMenuSurface));

        GameView view = Host.open(activity, R.id.mnu_klondike, 0);
        activity.findViewById(R.id.btnConfig).performClick();
        assertNotNull(activity.findViewById(R.id.configSurface));
        Host.back(activity);
        // From a game, back from config or records returns to the same GameView instance, not a
        // new deal.
        assertSame(view, Host.gameView(activity));

        activity.findViewById(R.id.btnRecords).performClick();
        assertNotNull(activity.findViewById(R.id.recordsSurface));
        Host.back(activity);
        assertSame(view, Host.gameView(activity));
    }

    // saving

    @Test
    public void aGameLeftWithBackIsRestoredOnTheNextStart() {
        ActivityController<MainActivity> first = Host.launch();
        MainActivity activity = first.get();
        Host.await(activity, R.id.mainMenuSurface);
        GameView view = Host.open(activity, R.id.mnu_klondike, 0);
        Partida partida = Host.partida(view);
        Host.empty(partida, PartidaKlondike.PILA_JOC1);
        // An open ace of suit 1 goes on the emptied first column; the tap plays it to a
        // foundation, changing both board and score.
        Carta ace = Host.put(partida, PartidaKlondike.PILA_JOC1, 1, 1, true);
        Host.frame(view);
        Host.tap(view, ace);
        assertTrue(onAFoundation(ace));
        String board = Host.board(partida);
        int score = partida.getScore();

        Host.back(activity);
        // Destroys the first activity, so the next launch rebuilds from preferences alone.
        first.pause().stop().destroy();

        // The relaunch opens the saved game with the same board and score.
        Partida restored = Host.partida(Host.gameView(Host.launch().get()));
        assertEquals(board, Host.board(restored));
        assertEquals(score, restored.getScore());
    }

    // the rating prompt

    @Test
    public void theFifthStartAsksForAVoteAndVotingStopsIt() {
        // Preferences start empty in each test, so starts 1 to 4 do not ask and the fifth does.
        for (int start = 1; start <= 5; start++) {
            MainActivity activity = Host.launch().get();
            // Peek keeps the intent queued, so the vote activity can be built from it below.
            boolean asked = asksForAVote(activity);
            assertEquals("start " + start, start == 5, asked);
            if (asked) {
                // Builds GooglePlayVoteActivity from the intent MainActivity sent; its vote button
                // opens an ACTION_VIEW intent.
                GooglePlayVoteActivity vote = Robolectric.buildActivity(GooglePlayVoteActivity.class,
                        shadowOf(activity).peekNextStartedActivityForResult().intent).setup().get();
                vote.findViewById(R.id.btnVote).performClick();
                assertEquals(Intent.ACTION_VIEW, shadowOf(vote).getNextStartedActivityForResult().intent.getAction());
                // Hands the vote screen's result code back to MainActivity as its answer.
                Host.answer(activity, shadowOf(vote).getResultCode(), null);
            }
            Host.await(activity, R.id.mainMenuSurface);
            Host.back(activity);
            assertTrue(activity.isFinishing());
        }
        // Voting sets SETTING_GOOGLE_PLAY_VOTED, and a start with the counter at 14, which asks in
        // the next test, no longer does.
        assertTrue(Host.prefs().getBoolean(MainActivity.SETTING_GOOGLE_PLAY_VOTED, false));
        assertFalse(asksForAVote(startAfter(14)));
    }

    @Test
    public void onlyVotingOrAlreadyVotedStopsThePrompt() {
        // With the counter at 5 there is no prompt; at 14, 24 and 34 it asks.
        assertFalse(asksForAVote(startAfter(5)));
        MainActivity activity = startAfter(14);
        assertTrue(asksForAVote(activity));
        // GOGOLE_PLAY_UN_ALTRE_DIA leaves the prompt in place for the next asking start.
        Host.answer(activity, MainActivity.GOGOLE_PLAY_UN_ALTRE_DIA, null);
        activity = startAfter(24);
        assertTrue(asksForAVote(activity));
        // RETURN_NONE leaves it in place too.
        Host.answer(activity, MainActivity.RETURN_NONE, null);
        activity = startAfter(34);
        assertTrue(asksForAVote(activity));
        // Only GOGOLE_PLAY_JA_HE_VOTAT ends it, so the start at 44 does not ask.
        Host.answer(activity, MainActivity.GOGOLE_PLAY_JA_HE_VOTAT, null);
        assertFalse(asksForAVote(startAfter(44)));
    }

    @Test
    public void theMainMenuShowsEachGamesBestTotal() {
        String[] codes = {"SOLITARIO_KLONDIKE_NORMAL", "SOLITARIO_KLONDIKE_VEGAS", "SOLITARIO_PYRAMID", "SOLITARIO_FREE_CELL",
                "SOLITARIO_SPIDER_1PAL", "SOLITARIO_SPIDER_2PALS", "SOLITARIO_SPIDER_4PALS"};
        int[] rows = {R.id.score_klondike1, R.id.score_klondike2, R.id.score_pyramid, R.id.score_free_cell,
                R.id.score_spider1, R.id.score_spider2, R.id.score_spider4};
        SharedPreferences.Editor editor = Host.prefs().edit();
        // Best totals are keyed SETTING_MAX_SCORE, "_" and the record code, with values from 101
        // up; SOLITARIO_PYRAMID at index 2 gets 103, so its row must end ": 103".
        for (int i = 0; i < codes.length; i++) editor.putInt(MainActivity.SETTING_MAX_SCORE + "_" + codes[i], 101 + i);
        editor.commit();

        MainActivity activity = Host.launch().get();
        Host.await(activity, R.id.mainMenuSurface);
        for (int i = 0; i < rows.length; i++) {
            assertTrue(codes[i], Host.text(activity, rows[i]).endsWith(": " + (101 + i)));
        }
    }

    @Test
    public void theMenuShowsTheTotalOfAGameJustEnded() {
        MainActivity activity = Host.launch().get();
        Host.await(activity, R.id.mainMenuSurface);
        GameView view = Host.open(activity, R.id.mnu_klondike, 0);
        Partida partida = Host.partida(view);
        Host.empty(partida, PartidaKlondike.PILA_JOC1);
        // An ace of suit 2 goes on an emptied column; tapping it plays it to a foundation and sets
        // a score.
        Carta ace = Host.put(partida, PartidaKlondike.PILA_JOC1, 1, 2, true);
        Host.frame(view);
        Host.tap(view, ace);
        assertTrue(onAFoundation(ace));
        int score = partida.getScore();

        activity.findViewById(R.id.btnPlay).performClick();
        // After Play, answering RETURN_ACCEPT gives an intent that must name QueryActivity.
        Intent query = Host.answer(activity, MainActivity.RETURN_ACCEPT, null);
        assertEquals(QueryActivity.class.getName(), query.getComponent().getClassName());
        Host.back(activity);
        // Back at the menu, the Klondike normal row reads its subtitle, ": " and the score just
        // reached.
        assertEquals(getString(R.string.klondike_subtitle1) + ": " + score, Host.text(activity, R.id.score_klondike1));
    }

    // ads and the cookie notice

    @Test
    public void withTheAdServerTheStartShowsItsBannerAndTheExitItsInterstitial() {
        StandInServer server = Host.serve();
        try {
            // Registers a launcher activity for the ad network's package, so the package manager
            // resolves it as installed.
            Intent infoApp = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.jalvotra.mypubli");
            ResolveInfo installed = new ResolveInfo();
            installed.activityInfo = new ActivityInfo();
            installed.activityInfo.packageName = "com.jalvotra.mypubli";
            installed.activityInfo.name = "Main";
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(infoApp, installed);
            MainActivity activity = Host.launch().get();
            ViewGroup bottom = activity.findViewById(R.id.publicitatSurfaceBottom);
            // Host.until waits for the banner to be added; it must be a PubliView on a visible
            // bottom surface while the top surface stays gone.
            assertTrue(Host.until(() -> bottom.getChildCount() > 0));
            assertTrue(bottom.getChildAt(0) instanceof PubliView);
            assertEquals(View.VISIBLE, bottom.getVisibility());
            assertEquals(View.GONE, activity.findViewById(R.id.publicitatSurfaceTop).getVisibility());

            activity.findViewById(R.id.btnPubliInfo).performClick();   // shown with the ad network's app installed
            // The info dialog's message lists the ad variables and must name the banner and its
            // position.
            String variables = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
            assertTrue(variables, variables.contains("banner = mypubli") && variables.contains("position = BOTTOM"));
            ShadowAlertDialog.getLatestAlertDialog().dismiss();

            // Back from the main menu starts the interstitial activity and finishes MainActivity.
            Host.back(activity);
            Intent ad = shadowOf(activity).getNextStartedActivity();
            assertEquals("com.jalvotra.mypubli.jdk.InterstitialActivity", ad.getComponent().getClassName());
            assertTrue(activity.isFinishing());
        } finally {
            Host.unserve(server);
        }
    }

    @Test
    public void withoutTheAdServerNothingIsShownAndTheAppRuns() {
        // With no server the ads show nothing: both surfaces end gone and empty, and the main menu
        // still appears.
        MainActivity activity = Host.launch().get();
        ViewGroup top = activity.findViewById(R.id.publicitatSurfaceTop);
        ViewGroup bottom = activity.findViewById(R.id.publicitatSurfaceBottom);
        assertTrue(Host.until(() -> top.getVisibility() == View.GONE));
        assertEquals(0, top.getChildCount());
        assertEquals(View.GONE, bottom.getVisibility());
        assertEquals(0, bottom.getChildCount());
        assertNotNull(Host.await(activity, R.id.mainMenuSurface));
    }

    @Test
    @Config(qualifiers = "es-rES")
    public void aEuropeanFirstStartAsksForCookiesAndOkIsRemembered() {
        // Under the es-rES qualifiers, the first start shows the cookie notice.
        StandInServer server = Host.serve();
        try {
            ActivityController<MainActivity> first = Host.launch();
            AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(notice.isShowing());
            // OK stores consent under COOKIES once the main looper has idled.
            notice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            Host.idle(10);
            assertTrue(Host.prefs().getBoolean(COOKIES, false));
            assertTrue(Host.until(() -> !Host.prefs().getBoolean(FIRST_TIME, true)));  // the ad server answered
            first.pause().stop().destroy();

            // Reset clears the last dialog, so the null below means the second start showed none.
            ShadowAlertDialog.reset();
            Host.launch();
            assertNull(ShadowAlertDialog.getLatestAlertDialog());
        } finally {
            Host.unserve(server);
        }
    }

    @Test
    public void aUsStartNeverAsksForCookiesAndAnIrishStartDoes() {
        // The default qualifiers show no notice, and after switching to en-rIE the next launch
        // shows it; no reset is needed, as the first launch left no dialog.
        Host.launch();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        RuntimeEnvironment.setQualifiers("en-rIE");
        Host.launch();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    // helpers

    /** The MainActivity controller, with the app signed as Host.launch does, before any lifecycle step. */
    private static ActivityController<MainActivity> signed() {
        Host.sign();
        return Robolectric.buildActivity(MainActivity.class);
    }

    /** A start that follows the given number of earlier starts. */
    private static MainActivity startAfter(int starts) {
        Host.prefs().edit().putInt(MainActivity.SETTING_CONTADOR_PARTIDES, starts).commit();
        return Host.launch().get();
    }

    /**
     * True only for a pending request-for-result with REQUEST_VOTAR aimed at
     * GooglePlayVoteActivity; peeking leaves it queued.
     */
    private static boolean asksForAVote(MainActivity activity) {
        ShadowActivity.IntentForResult next = shadowOf(activity).peekNextStartedActivityForResult();
        return next != null && next.requestCode == MainActivity.REQUEST_VOTAR
                && GooglePlayVoteActivity.class.getName().equals(next.intent.getComponent().getClassName());
    }

    /**
     * Reads the card's own pile index and checks it lies in PILA_FINAL1 to PILA_FINAL4 inclusive.
     */
    private static boolean onAFoundation(Carta carta) {
        return carta.getNumPila() >= PartidaKlondike.PILA_FINAL1 && carta.getNumPila() <= PartidaKlondike.PILA_FINAL4;
    }

    /**
     * Resolves a string resource from the app under the current qualifiers.
     */
    private static String getString(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }
}

/*
 * Robolectric tests for the settings page, opened from a game's btnConfig or from the main menu.
 * Option rows flip their boxes at once. After changes, leaving starts a notice; after Accept most
 * options wait in the current config for the next deal, while left-handed and sounds act at once.
 * Other rows start dialogs for the name, language and skins, whose answers end in shared
 * preferences, or open outside pages whose addresses are checked. The default Locale is saved
 * before each test and put back after it, so a language change made in one test cannot reach the
 * next.
 */
package com.torvitra.solitario4in1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.sybenex.solitaire.GameView;
import com.sybenex.solitaire.classes.Carta;
import com.sybenex.solitaire.classes.GameConfig;
import com.sybenex.solitaire.classes.Partida;
import com.sybenex.solitaire.classes.PartidaKlondike;
import com.sybenex.solitaire.classes.Pila;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Locale;

/** The settings page, opened from a game (btnConfig) or from the main menu. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private MainActivity activity;
    /**
     * Set only by tests that open a game; the main menu test leaves it null.
     */
    private GameView view;
    private Locale locale;

    /**
     * The locale is captured before launch; waiting for the main menu gives every test the same
     * starting screen.
     */
    @Before
    public void keepLocaleAndLaunch() {
        locale = Locale.getDefault();
        activity = Host.launch().get();
        Host.await(activity, R.id.mainMenuSurface);
    }

    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    @Test
    public void optionRowsToggleTheirBoxesAndBackAppliesThemAtTheNextDeal() {
        view = Host.open(activity, R.id.mnu_klondike, 0);
        activity.findViewById(R.id.btnConfig).performClick();
        // Pairs of a clickable row and the check box it controls; clicking the row, not the box,
        // must flip the box.
        int[][] rows = {
            {R.id.showScoreSurface, R.id.cbShowScore}, {R.id.numberCardsSurface, R.id.cbNumberCards},
            {R.id.numberCyclesSurface, R.id.cbNumberCycles}, {R.id.clickMoveSurface, R.id.cbClickMove},
            {R.id.clickUndoSurface, R.id.cbClickUndo}, {R.id.leftHandedSurface, R.id.cbLeftHanded},
            {R.id.showHintsSurface, R.id.cbShowHints}, {R.id.soundsOnSurface, R.id.cbSoundsOn}};
        for (int[] row : rows) {
            boolean checked = box(row[1]).isChecked();
            activity.findViewById(row[0]).performClick();
            assertEquals(!checked, box(row[1]).isChecked());
        }

        // Leaving after changes starts the REQUEST_WAIT_NEW_GAME notice; after Accept the same
        // GameView stays in place rather than a new one.
        Host.back(activity);
        ShadowActivity.IntentForResult notice = shadowOf(activity).peekNextStartedActivityForResult();
        assertEquals(QueryActivity.class.getName(), notice.intent.getComponent().getClassName());
        assertEquals(MainActivity.REQUEST_WAIT_NEW_GAME, notice.requestCode);
        Host.answer(activity, MainActivity.RETURN_ACCEPT, null);
        assertSame(view, Host.gameView(activity));
        // Every option differs between the two configs except leftHanded, which is true in both:
        // the deal in play already uses it while the rest wait in the current config.
        assertConfig(view.getGameConfig(), true, true, false, true, true, true, true);   // left-handed at once
        assertConfig(view.getCurrentConfig(), false, false, true, false, false, true, false);

        Host.frame(view);
        // A fresh Klondike stock holds 52 - 28 = 24 cards, and the deal in play still draws one,
        // so a tap leaves 23; clearPlayed first means only this tap's sound counts.
        Pila stock = Host.partida(view).getPila(PartidaKlondike.PILA_BARALLA);
        Host.sounds(activity).clearPlayed();
        Host.tap(view, stock.getRect().centerX(), stock.getRect().centerY());   // sounds off at once
        assertEquals(23, stock.getNumCartes());
        assertFalse(Host.sounds(activity).wasResourcePlayed(R.raw.carta));

        // A new deal through btnPlay and Accept adopts the pending set as the game config.
        activity.findViewById(R.id.btnPlay).performClick();
        Host.answer(activity, MainActivity.RETURN_ACCEPT, null);
        assertConfig(view.getGameConfig(), false, false, true, false, false, true, false);
    }

    @Test
    public void turningAPendingChangeBackKeepsTheCurrentSetForTheNextDeal() {
        // This first visit turns showScore off and accepts the notice, so the change is pending.
        changeInKlondike(R.id.showScoreSurface);

        activity.findViewById(R.id.btnConfig).performClick();
        // The page shows the pending value, so the box starts unchecked; clicking again brings
        // back the playing value, and after leaving showScore must be true for the next deal.
        assertFalse(box(R.id.cbShowScore).isChecked());
        activity.findViewById(R.id.showScoreSurface).performClick();
        Host.back(activity);
        assertTrue(view.getCurrentConfig().showScore);
    }

    @Test
    public void withTapToMoveOffATappedAceStaysAndADragStillMovesIt() {
        // Turns tap-to-move off, then starts a new deal so the change is in force.
        changeInKlondike(R.id.clickMoveSurface);
        activity.findViewById(R.id.btnPlay).performClick();
        Host.answer(activity, MainActivity.RETURN_ACCEPT, null);

        Partida partida = Host.partida(view);
        Host.empty(partida, PartidaKlondike.PILA_JOC1);
        // A lone open ace on the first tableau pile: with tap-to-move off, a tap must leave it in
        // place, while a drag onto the first foundation still moves it.
        Carta ace = Host.put(partida, PartidaKlondike.PILA_JOC1, 1, 1, true);
        Host.frame(view);
        Host.tap(view, ace);
        assertEquals(PartidaKlondike.PILA_JOC1, ace.getNumPila());
        Host.drag(view, ace, partida.getPila(PartidaKlondike.PILA_FINAL1));
        assertEquals(PartidaKlondike.PILA_FINAL1, ace.getNumPila());
    }

    @Test
    public void freeCellHidesTheRowsItCannotUseAndBackWithoutChangesAsksNothing() {
        view = Host.open(activity, R.id.mnu_free_cell, 0);
        activity.findViewById(R.id.btnConfig).performClick();
        // FreeCell must hide the one-card, cycles and hint rows, while the score and tap-undo rows
        // stay visible.
        assertEquals(View.GONE, visibility(R.id.can_1cardSurface));
        assertEquals(View.GONE, visibility(R.id.canInfinityCyclesSurface));
        assertEquals(View.GONE, visibility(R.id.canShowHintSurface));
        assertEquals(View.VISIBLE, visibility(R.id.canShowScoreSurface));
        assertEquals(View.VISIBLE, visibility(R.id.canClickUndoSurface));

        // Draining first discards earlier intents, so the null after back shows that leaving
        // without changes started nothing.
        Host.drainStarted(activity);
        Host.back(activity);
        assertNull(Host.drainStarted(activity));
        assertSame(view, Host.gameView(activity));
    }

    @Test
    public void resetScoreClearsTheTotalsAlsoOnTheMainMenu() {
        view = Host.open(activity, R.id.mnu_klondike, 0);
        Partida partida = Host.partida(view);
        // A lone ace tapped with default settings gives the deal a score; ending the deal must
        // leave getMaxScore nonzero.
        Host.empty(partida, PartidaKlondike.PILA_JOC1);
        Carta ace = Host.put(partida, PartidaKlondike.PILA_JOC1, 1, 1, true);
        Host.frame(view);
        Host.tap(view, ace);
        activity.findViewById(R.id.btnPlay).performClick();
        Host.answer(activity, MainActivity.RETURN_ACCEPT, null);
        assertTrue(view.getMaxScore() != 0);

        activity.findViewById(R.id.btnConfig).performClick();
        // Reset acts while the page is still open: the same view stays and its maximum score must
        // already be 0.
        activity.findViewById(R.id.resetScoreSurface).performClick();
        assertSame(view, Host.gameView(activity));
        assertEquals(0, view.getMaxScore());

        Host.back(activity);
        // The main menu's Klondike subtitle must read the label followed by ": 0".
        assertEquals(activity.getString(R.string.klondike_subtitle1) + ": 0", Host.text(activity, R.id.score_klondike1));
    }

    @Test
    public void nameLanguageAndSkinsChangeThroughTheirDialogs() {
        view = Host.open(activity, R.id.mnu_klondike, 0);
        activity.findViewById(R.id.btnConfig).performClick();

        // Each dialog row starts its dialog for a result; the test replies through Host.answer and
        // checks the value shown on the page after "» ".
        activity.findViewById(R.id.userSurface).performClick();
        assertStarted(GameScoreActivity.class, MainActivity.REQUEST_CHANGE_USERNAME);
        Host.answer(activity, MainActivity.RETURN_ACCEPT, new Intent().putExtra("NAME", "Ann"));
        assertEquals("» Ann", Host.text(activity, R.id.tvUserName));

        activity.findViewById(R.id.languageSurface).performClick();
        assertStarted(ComboActivity.class, MainActivity.REQUEST_IDIOMA);
        // After the Spanish reply both the value and the row label change, so the page must
        // already read in the new language.
        Host.answer(activity, MainActivity.IDIOMA_ESPANYOL, null);
        assertEquals("» " + activity.getString(R.string.idioma_espanyol), Host.text(activity, R.id.tvLanguageName));
        TextView label = (TextView) ((ViewGroup) activity.findViewById(R.id.languageSurface)).getChildAt(0);
        assertEquals("Idioma", label.getText().toString());      // the page now reads in Spanish

        activity.findViewById(R.id.cardSurface).performClick();
        assertStarted(ComboActivity.class, MainActivity.REQUEST_SKIN_CARTES);
        // Skin dialogs reply with the index of the chosen entry: reply 1 must show skinCard_2, and
        // reply 2 must show skinRevers_3 or skinBackground_3.
        Host.answer(activity, 1, null);
        assertEquals("» " + activity.getString(R.string.skinCard_2), Host.text(activity, R.id.tvSkinCardName));

        activity.findViewById(R.id.cardBackgroundSurface).performClick();
        assertStarted(ComboActivity.class, MainActivity.REQUEST_REVERS_CARTES);
        Host.answer(activity, 2, null);
        assertEquals("» " + activity.getString(R.string.skinRevers_3), Host.text(activity, R.id.tvSkinCardBackgroundName));

        activity.findViewById(R.id.backgroundSurface).performClick();
        assertStarted(ComboActivity.class, MainActivity.REQUEST_SKIN_BACKGROUND);
        Host.answer(activity, 2, null);
        assertEquals("» " + activity.getString(R.string.skinBackground_3), Host.text(activity, R.id.tvSkinBackgroundName));

        // Leaving the page must have saved the language as "es", the skin choices, and a record
        // entry for normal Klondike that contains the name Ann.
        Host.back(activity);
        SharedPreferences prefs = Host.prefs();
        assertEquals("es", prefs.getString(MainActivity.SETTING_IDIOMA, null));
        assertEquals(1, prefs.getInt(MainActivity.SETTING_SKIN_FRONTAL, 0));
        assertEquals(1, prefs.getInt(MainActivity.SETTING_SKIN_REVERS, -1));
        assertEquals(1, prefs.getInt(MainActivity.SETTING_SKIN_BACKGROUND, -1));
        assertTrue(prefs.getString(MainActivity.SETTING_MY_RECORD + "_SOLITARIO_KLONDIKE_NORMAL", "").contains("\"Ann\""));
    }

    @Test
    public void voteShareMoreAppsAndHowToPlayOpenTheirPages() {
        view = Host.open(activity, R.id.mnu_klondike, 0);
        activity.findViewById(R.id.btnConfig).performClick();
        // Empties the queue of started intents, so each url call reads the intent its own click
        // started.
        Host.drainStarted(activity);

        // The vote row's address must end in the app's own package name.
        assertEquals("https://play.google.com/store/apps/details?id=" + activity.getPackageName(), url(R.id.voteSurface));
        activity.findViewById(R.id.shareSurface).performClick();
        // Share must start a chooser whose EXTRA_INTENT is an ACTION_SEND intent.
        Intent chooser = Host.drainStarted(activity);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        assertEquals(MainActivity.TORVITRA_GOOGLE_PLAY, url(R.id.moreAppsSurface));
        assertEquals(MainActivity.URL_SOLITARIO_KLONDIKE, url(R.id.howToPlaySurface));
    }

    @Test
    public void fromTheMainMenuOnlyTheGeneralRowsShow() {
        // With no game open, the game section, name and reset rows must be gone, while language
        // and sounds remain; how-to-play then opens URL_SOLITARIO rather than a game's page.
        activity.findViewById(R.id.btnConfig).performClick();
        assertNotNull(activity.findViewById(R.id.configSurface));
        assertEquals(View.GONE, visibility(R.id.gameSurface));
        assertEquals(View.GONE, visibility(R.id.userSurface));
        assertEquals(View.GONE, visibility(R.id.resetScoreSurface));
        assertEquals(View.VISIBLE, visibility(R.id.languageSurface));
        assertEquals(View.VISIBLE, visibility(R.id.soundsOnSurface));
        Host.drainStarted(activity);
        assertEquals(MainActivity.URL_SOLITARIO, url(R.id.howToPlaySurface));

        // Turning sounds off and leaving must start no notice, return to the main menu and save
        // SETTING_SOUNDS_ON as false.
        activity.findViewById(R.id.soundsOnSurface).performClick();
        Host.back(activity);
        assertNull(Host.drainStarted(activity));
        assertNotNull(activity.findViewById(R.id.mainMenuSurface));
        assertFalse(Host.prefs().getBoolean(MainActivity.SETTING_SOUNDS_ON, true));
    }

    // ---- helpers ----

    private static void assertConfig(GameConfig config, boolean showScore, boolean oneCard, boolean infinityCycles,
                                     boolean clickMove, boolean clickUndo, boolean leftHanded, boolean showHint) {
        // Checks the seven fields in parameter order, so a call reads left to right as showScore,
        // _1card, infinityCycles, clickMove, clickUndo, leftHanded, showHint.
        assertEquals(showScore, config.showScore);
        assertEquals(oneCard, config._1card);
        assertEquals(infinityCycles, config.infinityCycles);
        assertEquals(clickMove, config.clickMove);
        assertEquals(clickUndo, config.clickUndo);
        assertEquals(leftHanded, config.leftHanded);
        assertEquals(showHint, config.showHint);
    }

    /** Opens Klondike, turns the row over on the settings page and accepts the notice. */
    private void changeInKlondike(int row) {
        // Ends with the notice accepted, so the one flipped option is pending in the current
        // config while the deal in play keeps the old set.
        view = Host.open(activity, R.id.mnu_klondike, 0);
        activity.findViewById(R.id.btnConfig).performClick();
        activity.findViewById(row).performClick();
        Host.back(activity);
        Host.answer(activity, MainActivity.RETURN_ACCEPT, null);
    }

    private void assertStarted(Class<?> dialog, int requestCode) {
        // peek leaves the intent queued, so a following Host.answer can reply to the same dialog.
        ShadowActivity.IntentForResult started = shadowOf(activity).peekNextStartedActivityForResult();
        assertEquals(dialog.getName(), started.intent.getComponent().getClassName());
        assertEquals(requestCode, started.requestCode);
    }

    /** Clicks the row and returns the address of the page it opens. */
    private String url(int row) {
        activity.findViewById(row).performClick();
        // The click must have started an ACTION_VIEW intent; its data string is the address
        // returned.
        Intent intent = Host.drainStarted(activity);
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getDataString();
    }

    private CheckBox box(int id) {
        // The generic findViewById result is cast to CheckBox, so an id of another view type
        // throws ClassCastException here.
        return activity.findViewById(id);
    }

    private int visibility(int id) {
        return activity.findViewById(id).getVisibility();
    }
}

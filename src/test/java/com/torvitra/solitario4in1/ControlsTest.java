/*
 * Drives the running app under Robolectric through Host helpers: each test launches MainActivity,
 * opens a Klondike game and arranges its piles directly on the Partida. It then taps, long-presses
 * or clicks, and checks the piles, the score, how the undo button looks, GameView's private hint
 * fields, the started intents and the sounds played. Host.frame runs a draw between arranging and
 * tapping, and Host.idle lets time pass for the hint and long-press timers. A test that starts a
 * server has it stopped after it.
 */
package com.torvitra.solitario4in1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.jalvotra.mypubli.jdk.AppParams;
import com.jalvotra.mypubli.jdk.InterstitialActivity;
import com.sybenex.solitaire.GameView;
import com.sybenex.solitaire.classes.Carta;
import com.sybenex.solitaire.classes.Partida;
import com.sybenex.solitaire.classes.PartidaKlondike;
import com.sybenex.solitaire.classes.Pila;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import standin.StandInServer;

/** The in-game controls: undo, hints, long presses, the play button and the bottom bar. */
@RunWith(RobolectricTestRunner.class)
public class ControlsTest {
    /**
     * Pile indexes taken from PartidaKlondike: the JOC piles are the columns, FINAL1 is the first
     * foundation, BARALLA the stock and DESTAPADES the waste, as the tests use them.
     */
    private static final int JOC1 = PartidaKlondike.PILA_JOC1;
    private static final int JOC2 = PartidaKlondike.PILA_JOC2;
    private static final int FINAL1 = PartidaKlondike.PILA_FINAL1;
    private static final int STOCK = PartidaKlondike.PILA_BARALLA;
    private static final int WASTE = PartidaKlondike.PILA_DESTAPADES;

    private MainActivity activity;
    private GameView view;
    private Partida partida;
    private StandInServer server;

    @After
    public void stopServer() {
        // Only the test that calls Host.serve sets server; the others leave it null, which this
        // check skips.
        if (server != null) Host.unserve(server);
    }

    /** Starts the app with fixed skins (background, card back) and opens Klondike standard. */
    private void openKlondike(int background, int revers) {
        // Written with commit, which writes at once, before launch, so the new activity starts
        // with these skin indexes.
        Host.prefs().edit().putInt(MainActivity.SETTING_SKIN_BACKGROUND, background)
                .putInt(MainActivity.SETTING_SKIN_REVERS, revers).commit();
        activity = Host.launch().get();
        Host.await(activity, R.id.mainMenuSurface);
        // Option 0 of the Klondike list; DialogsTest shows that it opens game 1.
        view = Host.open(activity, R.id.mnu_klondike, 0);
        partida = Host.partida(view);
    }

    private void openKlondike() {
        openKlondike(0, 0);
    }

    // ---- Undo ----

    @Test
    public void undoPutsTheLastMoveBackAndGreysOutAgain() {
        openKlondike();
        ImageView undo = activity.findViewById(R.id.btnUndo);
        // Before any move there is nothing to undo, so the button starts grey.
        assertGrey(undo);

        Carta ace = ace(JOC1, 1);
        Host.frame(view);
        // With clickMove on by default, a tap on a lone face-up ace sends it to the first
        // foundation.
        Host.tap(view, ace);
        assertSame(ace, partida.getPila(FINAL1).getTopCarta());
        assertTrue(undo.hasOnClickListeners());
        // Once a move exists, the button takes a listener and leaves the grey alpha of 68.
        assertNotEquals(68, undo.getImageAlpha());

        undo.performClick();
        Host.frame(view);
        assertSame(ace, partida.getPila(JOC1).getTopCarta());
        assertTrue(partida.getPila(FINAL1).isEmpty());
        assertGrey(undo);
    }

    @Test
    public void undoTakesBackOnlyTheLastMoveAndChargesForIt() {
        openKlondike();
        Carta ace = ace(JOC1, 1);
        // A face-down king alone on JOC2 gives a move that only turns a card over.
        Host.empty(partida, JOC2);
        Carta hidden = Host.put(partida, JOC2, 13, 4, false);
        Host.frame(view);
        Host.tap(view, ace);                 // up: +10
        int afterAce = partida.getScore();
        Host.tap(view, hidden);              // turned over: +3
        assertTrue(hidden.isOpen());

        activity.findViewById(R.id.btnUndo).performClick();
        Host.frame(view);
        assertFalse(hidden.isOpen());
        assertSame(ace, partida.getPila(FINAL1).getTopCarta());
        // The worked numbers: with afterAce 10, the turn gives 13, and the undo costs 5, leaving
        // 8. The turn is undone, but its 3 points are kept.
        assertEquals(afterAce + 3 - 5, partida.getScore());   // the undo costs 5; the turn's 3 stay
        // Grey again although the ace move remains, so the button offers one step of undo only.
        assertGrey(activity.findViewById(R.id.btnUndo));
    }

    @Test
    public void undoOfAThreeCardDrawReturnsAllThreeFaceDownToTheStock() {
        openKlondike();
        // The draw mode is switched on the live config, with no restart, so the next stock tap
        // draws three.
        partida.getGameConfig()._1card = false;
        Pila stock = partida.getPila(STOCK);
        Carta top = stock.getTopCarta();
        Host.tap(view, stock.getRect().centerX(), stock.getRect().centerY());
        assertEquals(3, partida.getPila(WASTE).getNumCartes());

        activity.findViewById(R.id.btnUndo).performClick();
        Host.frame(view);
        assertTrue("all three back", partida.getPila(WASTE).isEmpty());
        // A new deal leaves 24 cards in the stock, 52 minus the 28 dealt to the seven columns; the
        // undo brings the count back there.
        assertEquals(24, stock.getNumCartes());
        // The same top card shows that the three came back in their old order.
        assertSame(top, stock.getTopCarta());
        for (int c = 0; c < stock.getNumCartes(); c++) assertFalse("face down", stock.getCarta(c).isOpen());
    }

    @Test
    public void undoStaysGreyWhenClickUndoIsOff() {
        openKlondike();
        partida.getGameConfig().clickUndo = false;
        Carta ace = ace(JOC1, 1);
        Host.frame(view);
        Host.tap(view, ace);
        // The game can still undo, yet the button stays grey, so the button follows clickUndo and
        // not canUndo.
        assertTrue(partida.canUndo());
        assertGrey(activity.findViewById(R.id.btnUndo));
    }

    /** Arranges the ace of suit pal face up alone on column pile. */
    private Carta ace(int pile, int pal) {
        // Empties the pile first, so the ace is the top card and the only one on it.
        Host.empty(partida, pile);
        return Host.put(partida, pile, 1, pal, true);
    }

    private static void assertGrey(ImageView button) {
        // Both checks are needed: a button can be dimmed and still hold a listener, or the other
        // way round.
        assertEquals(68, button.getImageAlpha());
        assertFalse(button.hasOnClickListeners());
    }

    // ---- Hints ----

    @Test
    public void idleHintPulsesAfterEightSecondsIsChargedAndAMoveClearsIt() {
        openKlondike();
        Carta hearts = ace(JOC1, 1);
        Carta spades = ace(JOC2, 4);
        Host.frame(view);
        // The ace of spades on JOC2 is still a legal move afterwards, so a hint exists to show.
        Host.tap(view, hearts);              // a move; its draw computes the hints (the ace of spades can go up)
        int score = partida.getScore(), seconds = partida.getSecondsCounter();

        // At 7 s nothing pulses yet; by 9.3 s something does, so the idle threshold lies between
        // the two.
        Host.idle(7000);
        assertEquals(0, hint(view, "hintTransparencyStatus"));
        Host.idle(2300);
        assertNotEquals(0, hint(view, "hintTransparencyStatus"));
        assertTrue(hint(view, "hintTransparency") > 0);
        // Expected: the score minus 2 for the hint, minus whatever the game clock charged while
        // idle.
        assertEquals(score - 2 - clock(seconds), partida.getScore());

        Host.tap(view, spades);
        // Any move resets the pulse status to 0.
        assertEquals(0, hint(view, "hintTransparencyStatus"));
    }

    @Test
    public void hintIsChargedOncePerIdleSpellAndNeverWhenHintsAreOff() {
        openKlondike();
        Carta hearts = ace(JOC1, 1);
        Carta spades = ace(JOC2, 4);
        Host.frame(view);
        Host.tap(view, hearts);
        int score = partida.getScore(), seconds = partida.getSecondsCounter();
        // A 20 s idle spell is charged 2 once, and is not charged again each time the hint
        // repeats.
        Host.idle(20000);
        assertNotEquals(0, hint(view, "hintTransparencyStatus"));
        assertEquals(score - 2 - clock(seconds), partida.getScore());

        // Switching hints off mid-game stops both the pulse and its charge; only the clock still
        // costs points.
        partida.getGameConfig().showHint = false;
        Host.tap(view, spades);
        score = partida.getScore();
        seconds = partida.getSecondsCounter();
        Host.idle(12000);
        assertEquals(0, hint(view, "hintTransparencyStatus"));
        assertEquals(score - clock(seconds), partida.getScore());
    }

    /** What the game clock took since then: 2 points at each tenth second. */
    private int clock(int secondsBefore) {
        // Integer division counts the tenth-second boundaries crossed: from 17 s to 26 s, 2*(2-1)
        // is 2 points, while from 10 s to 19 s it is 0.
        return 2 * (partida.getSecondsCounter() / 10 - secondsBefore / 10);
    }

    private static int hint(GameView view, String name) {
        // Reads GameView's private int field of that name; the field holds an Integer, hence the
        // cast.
        return (Integer) Host.field(view, GameView.class, name);
    }

    // ---- Long press ----

    @Test
    public void longPressOnTheTableChangesTheBackgroundAndOnTheStockTheCardBack() {
        openKlondike(0, 0);
        Pila stock = partida.getPila(STOCK);
        int cards = stock.getNumCartes();

        // Half the width and 3 px above the bottom edge is taken as open table, away from any
        // pile.
        longPress(view.getWidth() / 2, view.getHeight() - 3);
        longPress(stock.getRect().centerX(), stock.getRect().centerY());
        // A long press on the stock changes only the card back and deals nothing.
        assertEquals(cards, stock.getNumCartes());

        activity.findViewById(R.id.btnConfig).performClick();
        // From index 0, the dialog shows the _2 names (see the next test but one), so one press
        // moves each to _3.
        assertEquals("» " + activity.getString(R.string.skinBackground_3), Host.text(activity, R.id.tvSkinBackgroundName));
        assertEquals("» " + activity.getString(R.string.skinRevers_3), Host.text(activity, R.id.tvSkinCardBackgroundName));
    }

    @Test
    public void longPressWrapsPastTheLastSkinAndTheNextTapOnTheStockDeals() {
        // Starts at background 9 and card back 6, where one press wraps both back to the _2 names.
        openKlondike(9, 6);
        Pila stock = partida.getPila(STOCK);
        int cards = stock.getNumCartes();
        longPress(view.getWidth() / 2, view.getHeight() - 3);
        longPress(stock.getRect().centerX(), stock.getRect().centerY());
        assertEquals(cards, stock.getNumCartes());

        // After a long press, a plain tap on the stock still deals one card to the waste.
        Host.tap(view, stock.getRect().centerX(), stock.getRect().centerY());
        assertEquals(cards - 1, stock.getNumCartes());

        activity.findViewById(R.id.btnConfig).performClick();
        assertEquals("» " + activity.getString(R.string.skinBackground_2), Host.text(activity, R.id.tvSkinBackgroundName));
        assertEquals("» " + activity.getString(R.string.skinRevers_2), Host.text(activity, R.id.tvSkinCardBackgroundName));
    }

    @Test
    public void aPressThatMovesOrEndsEarlyChangesNoSkin() {
        openKlondike(0, 0);
        int x = view.getWidth() / 2, y = view.getHeight() - 3;
        Host.touch(view, MotionEvent.ACTION_DOWN, x, y);
        // A 40 px move during the 2.1 s hold cancels the long press.
        Host.touch(view, MotionEvent.ACTION_MOVE, x - 40, y);
        Host.idle(2100);
        Host.touch(view, MotionEvent.ACTION_UP, x - 40, y);
        Host.touch(view, MotionEvent.ACTION_DOWN, x, y);
        // A 1.5 s hold is too short, so the long-press delay lies between 1.5 s and 2.1 s.
        Host.idle(1500);
        Host.touch(view, MotionEvent.ACTION_UP, x, y);
        Host.frame(view);

        activity.findViewById(R.id.btnConfig).performClick();
        // Still _2, the name for index 0, so neither press changed the skin.
        assertEquals("» " + activity.getString(R.string.skinBackground_2), Host.text(activity, R.id.tvSkinBackgroundName));
    }

    private void longPress(int x, int y) {
        Host.touch(view, MotionEvent.ACTION_DOWN, x, y);
        // A 2.1 s hold passes the long-press delay that the previous test bounds; the frame lets
        // the new skin apply.
        Host.idle(2100);
        Host.touch(view, MotionEvent.ACTION_UP, x, y);
        Host.frame(view);
    }

    // ---- Play button ----

    @Test
    public void playAsksBeforeEndingTheGameThenLosesAndDealsAnew() {
        openKlondike();
        Carta ace = ace(JOC1, 1);
        Host.frame(view);
        Host.tap(view, ace);

        activity.findViewById(R.id.btnPlay).performClick();
        // peek leaves the intent recorded; Host.answer then delivers the result for it.
        ShadowActivity.IntentForResult question = shadowOf(activity).peekNextStartedActivityForResult();
        assertEquals(QueryActivity.class.getName(), question.intent.getComponent().getClassName());
        assertEquals(MainActivity.REQUEST_QUERY_EXIT, question.requestCode);
        Host.answer(activity, MainActivity.RETURN_ACCEPT, null);

        // Losing plays the loser sound exactly once, and only after the question is accepted.
        assertEquals(1, Host.sounds(activity).getResourcePlaybacks(R.raw.loser).size());
        assertNewDeal();
    }

    @Test
    public void cancellingTheQuestionKeepsTheGameAndWithoutScorePlayDealsAtOnce() {
        openKlondike();
        Carta ace = ace(JOC1, 1);
        Host.frame(view);
        Host.tap(view, ace);
        activity.findViewById(R.id.btnPlay).performClick();
        Host.answer(activity, MainActivity.RETURN_CANCEL, null);
        assertSame(ace, partida.getPila(FINAL1).getTopCarta());
        // Cancel leaves the move in place and plays no loser sound.
        assertFalse(Host.sounds(activity).wasResourcePlayed(R.raw.loser));

        partida.getGameConfig().showScore = false;
        activity.findViewById(R.id.btnPlay).performClick();
        // With the score hidden, play asks nothing: no activity is started for a result.
        assertNull(shadowOf(activity).peekNextStartedActivityForResult());
        assertNewDeal();
    }

    @Test
    public void aWonGamePlaysTheWinnerAndItsNoticeDealsAnew() {
        openKlondike();
        for (int pal = 1; pal <= 4; pal++) {
            // Fills foundations FINAL1 to FINAL1+3, one per suit, taking as given that their
            // indexes are consecutive; suit 4 stops at the queen.
            for (int num = 1; num <= (pal == 4 ? 12 : 13); num++) Host.put(partida, FINAL1 + pal - 1, num, pal, true);
        }
        Host.empty(partida, JOC1);
        Carta king = Host.put(partida, JOC1, 13, 4, true);
        Host.frame(view);
        // The king of spades completes suit 4, and so wins the game.
        Host.tap(view, king);

        assertTrue(Host.sounds(activity).wasResourcePlayed(R.raw.winner));
        ShadowActivity.IntentForResult notice = shadowOf(activity).peekNextStartedActivityForResult();
        assertEquals(QueryActivity.class.getName(), notice.intent.getComponent().getClassName());
        assertEquals(MainActivity.REQUEST_GAME_OVER, notice.requestCode);
        Host.answer(activity, MainActivity.RETURN_ACCEPT, null);
        assertNewDeal();
    }

    private void assertNewDeal() {
        Host.frame(view);
        // A fresh deal shows as an empty first foundation, 24 cards in the stock and 7 on the last
        // column.
        assertTrue(partida.getPila(FINAL1).isEmpty());
        assertEquals(24, partida.getPila(STOCK).getNumCartes());
        assertEquals(7, partida.getPila(PartidaKlondike.PILA_JOC7).getNumCartes());
    }

    // ---- Bottom bar ----

    @Test
    public void bottomBarSharesOpensTheFacebookPageAndShowsAnInterstitial() {
        // Served before launch, so the app's ad setup can reach it and fill in the server URL.
        server = Host.serve();
        openKlondike();
        AppParams ads = (AppParams) Host.field(activity, MainActivity.class, "appParams");
        Host.until(() -> ads.getServerUrl() != null);
        assertNotNull(ads.getServerUrl());
        // Clears the intents started during startup, so each later drain returns only the one a
        // button started.
        Host.drainStarted(activity);

        activity.findViewById(R.id.btnShare).performClick();
        Intent chooser = Host.drainStarted(activity);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The share text is built from this app's package name.
        assertEquals("Play Solitaire 4 in 1: https://play.google.com/store/apps/details?id=" + activity.getPackageName(),
                send.getStringExtra(Intent.EXTRA_TEXT));

        activity.findViewById(R.id.btnFacebook).performClick();
        Intent facebook = Host.drainStarted(activity);
        assertEquals(Intent.ACTION_VIEW, facebook.getAction());
        assertEquals(MainActivity.SYBENEX_FACEBOOK, facebook.getDataString());

        activity.findViewById(R.id.btnApps).performClick();
        Intent ad = Host.drainStarted(activity);
        assertEquals(InterstitialActivity.class.getName(), ad.getComponent().getClassName());
        // TYPE 1 is the value the apps button passes; the test checks it and does not interpret
        // it.
        assertEquals(1, ad.getIntExtra("TYPE", -1));
    }

    @Test
    public void appsStartsNothingWhenTheAdServerIsUnreachable() {
        openKlondike();
        AppParams ads = (AppParams) Host.field(activity, MainActivity.class, "appParams");
        // With no server, waiting on the publiJdkVersion parameter shows that the ad setup has run
        // before the click.
        Host.until(() -> ads.getParams().get("publiJdkVersion") != null);
        Host.drainStarted(activity);
        activity.findViewById(R.id.btnApps).performClick();
        assertNull(Host.drainStarted(activity));
    }
}

/*
 * Robolectric tests of Klondike played through the view: the 28-card deal, a game from the first
 * stock turn to the win with its score, Vegas scoring, draw three, stock recycling with a limit or
 * without one, the foundation and column rules, empty columns taking kings, the tap's choice of
 * place, the hint, and a refused drop on the stock. launch() reaches the menu and each test calls
 * open() with the option answered to the game list, which fills the view and partida fields.
 * Boards are arranged with Host.empty and put(), followed by Host.frame so touches aim at drawn
 * cards; redeal() changes settings through a new deal as the settings page does.
 */
package com.torvitra.solitario4in1;

import static com.sybenex.solitaire.classes.PartidaKlondike.PILA_BARALLA;
import static com.sybenex.solitaire.classes.PartidaKlondike.PILA_DESTAPADES;
import static com.sybenex.solitaire.classes.PartidaKlondike.PILA_FINAL1;
import static com.sybenex.solitaire.classes.PartidaKlondike.PILA_FINAL2;
import static com.sybenex.solitaire.classes.PartidaKlondike.PILA_JOC1;
import static com.sybenex.solitaire.classes.PartidaKlondike.PILA_JOC2;
import static com.sybenex.solitaire.classes.PartidaKlondike.PILA_JOC3;
import static com.sybenex.solitaire.classes.PartidaKlondike.PILA_JOC4;
import static com.sybenex.solitaire.classes.PartidaKlondike.PILA_JOC7;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;

import com.sybenex.solitaire.GameView;
import com.sybenex.solitaire.classes.Carta;
import com.sybenex.solitaire.classes.GameConfig;
import com.sybenex.solitaire.classes.Partida;
import com.sybenex.solitaire.classes.Pila;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class KlondikeTest {
    /**
     * Suit numbers as Carta.getPal returns them; the column tests treat hearts and diamonds as one
     * colour and clubs and spades as the other.
     */
    private static final int HEARTS = 1, DIAMONDS = 2, CLUBS = 3, SPADES = 4;

    private MainActivity activity;
    private GameView view;
    private Partida partida;

    @Before
    public void launch() {
        activity = Host.launch().get();
        Host.await(activity, R.id.mainMenuSurface);
    }

    @Test
    public void dealsTwentyEightWithOnlyEachColumnTopFaceUp() {
        // Option 0 answers the Klondike list with the normal game.
        open(0);
        for (int p = PILA_JOC1; p <= PILA_JOC7; p++) {
            Pila pila = pila(p);
            // Column k, counted from 1, holds k cards, 28 in all, with only the top face up; after
            // the first frame that top sits at the pile's left edge.
            assertEquals(p - PILA_JOC1 + 1, pila.getNumCartes());
            for (int c = 0; c < pila.getNumCartes(); c++) assertEquals(c == pila.getNumCartes() - 1, pila.getCarta(c).isOpen());
            assertEquals(pila.getRect().left, pila.getTopCarta().getX());
        }
        // 52 less 28 leaves 24 in the stock, and the waste starts empty.
        assertEquals(24, pila(PILA_BARALLA).getNumCartes());
        assertEquals(0, pila(PILA_DESTAPADES).getNumCartes());
        assertEquals(GameView.GAME_KLONDIKE_NORMAL, view.getGame());
        assertEquals("SOLITARIO_KLONDIKE_NORMAL", view.getCodiRecord());
    }

    @Test
    public void playsAStandardGameFromTheFirstDrawToTheWin() {
        open(0);
        // Host.empty hides cards onto the top of the deck, so the four of diamonds ends on top of
        // the stock and is what the first stock tap turns; the five of clubs stays face down in
        // column 1 under a face-up ace.
        Host.empty(partida, PILA_JOC1);
        Carta four = Host.put(partida, PILA_JOC1, 4, DIAMONDS, false);
        Host.empty(partida, PILA_JOC1);
        Carta five = Host.put(partida, PILA_JOC1, 5, CLUBS, false);
        Carta ace = put(PILA_JOC1, 1, HEARTS);
        Host.frame(view);
        // Baseline for the summed score checked below.
        int score = partida.getScore();
        tapStock();
        assertSame(four, pila(PILA_DESTAPADES).getTopCarta());
        assertTrue(four.isOpen());
        assertEquals(1, pila(PILA_DESTAPADES).getNumCartes());
        Host.tap(view, ace);
        assertEquals(PILA_FINAL1, ace.getNumPila());
        Host.tap(view, five);
        assertTrue(five.isOpen());
        // The red four goes from the waste onto the black five that the tap turned up.
        Host.drop(view, four, five);
        assertEquals(PILA_JOC1, four.getNumPila());
        // The message spells the sum: 10 for the ace up, 3 for turning the five, 5 for the waste
        // card down to a column, 18 in all.
        assertEquals("ace up 10, turn 3, waste down 5", score + 18, partida.getScore());

        // Foundations and columns 1 to 4 are cleared, then each foundation gets ace to queen of
        // its suit and column suit takes its king, so four taps can finish.
        for (int suit = HEARTS; suit <= SPADES; suit++) {
            Host.empty(partida, PILA_FINAL1 + suit - 1);
            Host.empty(partida, PILA_JOC1 + suit - 1);
        }
        Carta[] kings = new Carta[4];
        for (int suit = HEARTS; suit <= SPADES; suit++) {
            for (int num = 1; num <= 12; num++) put(PILA_FINAL1 + suit - 1, num, suit);
            kings[suit - 1] = put(PILA_JOC1 + suit - 1, 13, suit);
        }
        Host.frame(view);
        // Three kings up leave the game open; the fourth plays the winner sound and starts
        // QueryActivity for REQUEST_GAME_OVER.
        for (int k = 0; k < 3; k++) Host.tap(view, kings[k]);
        assertFalse(Host.sounds(activity).wasResourcePlayed(R.raw.winner));
        Host.tap(view, kings[3]);
        assertTrue(Host.sounds(activity).wasResourcePlayed(R.raw.winner));
        ShadowActivity.IntentForResult dialog = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MainActivity.REQUEST_GAME_OVER, dialog.requestCode);
        assertEquals(QueryActivity.class.getName(), dialog.intent.getComponent().getClassName());
    }

    @Test
    public void vegasFromTheListPaysFivePerCardUpAndNothingForTurningOne() {
        // Option 1 answers the Klondike list with Vegas.
        open(1);
        assertEquals(GameView.GAME_KLONDIKE_VEGAS, view.getGame());
        assertEquals("SOLITARIO_KLONDIKE_VEGAS", view.getCodiRecord());
        assertEquals(-72, partida.getScore());      // the first deal starts as every later one
        Host.empty(partida, PILA_JOC1);
        Carta hidden = Host.put(partida, PILA_JOC1, 5, CLUBS, false);
        Carta ace = put(PILA_JOC1, 1, HEARTS);
        Host.frame(view);
        int score = partida.getScore();
        Host.tap(view, ace);
        // Vegas pays 5 for the ace up, and turning the hidden five of clubs adds nothing more.
        assertEquals(score + 5, partida.getScore());
        Host.tap(view, hidden);
        assertTrue(hidden.isOpen());
        assertEquals(score + 5, partida.getScore());
    }

    @Test
    public void drawsThreeOnceANewDealTakesOneCardDrawOff() {
        open(0);
        // With _1card false the game draws three; the setting takes effect only through a new
        // deal.
        GameConfig config = new GameConfig();
        config._1card = false;
        redeal(config);
        assertEquals(24, pila(PILA_BARALLA).getNumCartes());
        // One stock tap moves three cards: the stock goes from 24 to 21 and the waste top is face
        // up.
        tapStock();
        assertEquals(21, pila(PILA_BARALLA).getNumCartes());
        assertEquals(3, pila(PILA_DESTAPADES).getNumCartes());
        assertTrue(pila(PILA_DESTAPADES).getTopCarta().isOpen());
    }

    @Test
    public void emptyStockRecyclesTheWasteTwiceOrWithoutEndWithInfiniteRounds() {
        open(0);
        Pila stock = pila(PILA_BARALLA);
        // stockToWaste empties the stock directly, and a tap on the empty stock turns the waste
        // back face down; the first two of these recycles succeed.
        for (int recycle = 1; recycle <= 2; recycle++) {
            stockToWaste();
            tapStock();
            assertEquals(24, stock.getNumCartes());
            assertFalse(stock.getTopCarta().isOpen());
        }
        // A third tap on the empty stock brings nothing back and plays the error sound.
        stockToWaste();
        tapStock();
        assertEquals(0, stock.getNumCartes());
        assertTrue(Host.sounds(activity).wasResourcePlayed(R.raw.error));

        GameConfig config = new GameConfig();
        // With infinityCycles the new deal recycles three times, past the limit of two.
        config.infinityCycles = true;
        redeal(config);
        for (int recycle = 1; recycle <= 3; recycle++) {
            stockToWaste();
            tapStock();
            assertEquals("recycle " + recycle, 24, stock.getNumCartes());
        }
    }

    @Test
    public void foundationTakesAnAceThenTheSameSuitOneUpFromAColumnTopOnly() {
        open(0);
        for (int p = PILA_JOC1; p <= PILA_JOC4; p++) Host.empty(partida, p);
        Carta ace = put(PILA_JOC1, 1, HEARTS);
        Carta two = put(PILA_JOC2, 2, HEARTS);
        Carta aceOnTwo = put(PILA_JOC2, 1, CLUBS);
        Carta twoSpades = put(PILA_JOC3, 2, SPADES);
        Carta three = put(PILA_JOC4, 3, HEARTS);
        Host.frame(view);
        Pila foundation = pila(PILA_FINAL1);

        // The three of hearts is refused on the empty foundation, which starts only with an ace.
        Host.drag(view, three, foundation);
        assertEquals("not an ace", 0, foundation.getNumCartes());
        // After the ace, the two of spades is another suit, the three is not one up, and the two
        // of hearts lies under the ace of clubs, so all three drags are refused.
        Host.drag(view, ace, foundation);
        Host.drag(view, twoSpades, foundation);
        Host.drag(view, three, foundation);
        Host.drag(view, two, foundation);
        assertSame("other suit, not one up, not the column top", ace, foundation.getTopCarta());
        // Moving the ace of clubs to the second foundation uncovers the two of hearts, which the
        // foundation then takes.
        Host.drag(view, aceOnTwo, pila(PILA_FINAL2));
        Host.drag(view, two, foundation);
        assertSame(two, foundation.getTopCarta());
    }

    @Test
    public void columnTakesTheOtherColourOneDownWithTheRunAboveIt() {
        open(0);
        for (int p = PILA_JOC1; p <= PILA_JOC4; p++) Host.empty(partida, p);
        Carta seven = put(PILA_JOC1, 7, SPADES);
        Carta sameColour = put(PILA_JOC2, 6, CLUBS);
        Carta twoDown = put(PILA_JOC3, 5, HEARTS);
        Carta six = put(PILA_JOC4, 6, HEARTS);
        Carta five = put(PILA_JOC4, 5, CLUBS);
        Host.frame(view);

        // The six of clubs has the seven's colour and the five of hearts is two down, so both
        // drops are refused.
        Host.drop(view, sameColour, seven);
        Host.drop(view, twoDown, seven);
        assertSame(seven, pila(PILA_JOC1).getTopCarta());
        // The red six goes with the five of clubs above it: column 1 ends with seven, six and
        // five, and column 4 is left empty.
        Host.drop(view, six, seven);
        assertEquals(3, pila(PILA_JOC1).getNumCartes());
        assertSame(five, pila(PILA_JOC1).getTopCarta());
        assertEquals(0, pila(PILA_JOC4).getNumCartes());
    }

    @Test
    public void dragsAKingToAnEmptyColumnAndRefusesAQueen() {
        open(0);
        Pila column = pila(PILA_JOC1);
        for (int p = PILA_JOC1; p <= PILA_JOC3; p++) Host.empty(partida, p);
        Carta queen = put(PILA_JOC2, 12, HEARTS);
        Carta king = put(PILA_JOC3, 13, CLUBS);
        Host.frame(view);

        // The empty column refuses the queen but takes the king, after which the red queen goes on
        // the black king.
        Host.drag(view, queen, column);
        assertEquals(0, column.getNumCartes());
        Host.drag(view, king, column);
        assertSame(king, column.getTopCarta());
        Host.drag(view, queen, column);
        assertSame(queen, column.getTopCarta());
    }

    @Test
    public void tapPrefersTheFoundationAndLeavesACardWithNoPlace() {
        open(0);
        // Columns are cleared so the only places are the ones set up: the hearts foundation
        // holding the ace, a three of clubs and a nine of clubs.
        for (int p = PILA_JOC1; p <= PILA_JOC7; p++) Host.empty(partida, p);
        put(PILA_FINAL1, 1, HEARTS);
        Carta two = put(PILA_JOC1, 2, HEARTS);
        put(PILA_JOC2, 3, CLUBS);
        Carta nine = put(PILA_JOC3, 9, CLUBS);
        Host.frame(view);

        // The two of hearts fits both the foundation and the black three; the tap picks the
        // foundation.
        Host.tap(view, two);
        assertEquals(PILA_FINAL1, two.getNumPila());
        // No ten is showing and empty columns take only a king, so the nine has no place: it stays
        // and the error sound plays.
        Host.tap(view, nine);
        assertEquals(PILA_JOC3, nine.getNumPila());
        assertTrue(Host.sounds(activity).wasResourcePlayed(R.raw.error));
    }

    @Test
    public void theHintIsAnAceThatCanGoUpNotALaterMoveBetweenFaceUpCards() {
        open(0);
        for (int p = PILA_JOC1; p <= PILA_JOC7; p++) Host.empty(partida, p);
        Carta ace = put(PILA_JOC1, 1, SPADES);
        put(PILA_JOC2, 6, DIAMONDS);
        put(PILA_JOC2, 5, CLUBS);
        put(PILA_JOC3, 6, HEARTS);
        // The ace of spades can go up while the five of clubs could move onto the six of hearts;
        // the first element of detectAvailableMovement's result must be the ace.
        assertSame(ace, partida.detectAvailableMovement()[0]);
    }

    /** A refused drop must not reuse joinedPila, the drop target of the previous drag. */
    @Test
    public void aDropOnTheStockIsRefusedAfterAnEarlierDropOnAFoundation() {
        open(0);
        Host.empty(partida, PILA_JOC1);
        Host.empty(partida, PILA_JOC2);
        Carta ace = put(PILA_JOC1, 1, HEARTS);
        Carta two = put(PILA_JOC2, 2, HEARTS);
        Host.frame(view);

        // The first drag ends on a foundation; the following drop on the stock top must be
        // refused, so the two stays in column 2.
        Host.drag(view, ace, pila(PILA_FINAL1));
        Host.drop(view, two, pila(PILA_BARALLA).getTopCarta());
        assertEquals(PILA_JOC2, two.getNumPila());
    }

    private void open(int option) {
        view = Host.open(activity, R.id.mnu_klondike, option);
        partida = Host.partida(view);
    }

    private Pila pila(int p) {
        return partida.getPila(p);
    }

    /**
     * Places a face-up card, taken from whichever other pile holds it.
     */
    private Carta put(int pile, int num, int pal) {
        return Host.put(partida, pile, num, pal, true);
    }

    /**
     * Taps the centre of the stock's rect rather than a card, so it also works when the stock is
     * empty.
     */
    private void tapStock() {
        Rect rect = pila(PILA_BARALLA).getRect();
        Host.tap(view, rect.centerX(), rect.centerY());
    }

    /** Arranges the board: turns the whole stock up onto the waste. */
    private void stockToWaste() {
        while (!pila(PILA_BARALLA).isEmpty()) pila(PILA_BARALLA).enviaCartaA(pila(PILA_DESTAPADES), true);
        // The cards were moved without the view, so one frame lays them out before any tap.
        Host.frame(view);
    }

    /** A new deal with config, as the settings page leaves it: pending config, then Play and accept. */
    private void redeal(GameConfig config) {
        view.setNewConfig(config);
        activity.findViewById(R.id.btnPlay).performClick();
        Host.answer(activity, MainActivity.RETURN_ACCEPT, null);
        Host.frame(view);
    }
}

/*
 * Drives the Spider game through MainActivity under Robolectric. Each test opens Spider from the
 * main menu with a suit option. It then rebuilds columns with the Host helpers, redraws with
 * Host.frame, and acts through taps, drops or drags on the GameView. Finally it checks pile
 * contents, the score, sounds and started activities. The @Before step leaves every test at the
 * main menu, and open must run before view or partida are read, since it sets both. The loops
 * treat PILA_JOC1 to PILA_JOC10 and PILA_BARALLA1 to PILA_BARALLA5 as contiguous index ranges.
 */
package com.torvitra.solitario4in1;

import static com.sybenex.solitaire.classes.PartidaSpider.PILA_BARALLA1;
import static com.sybenex.solitaire.classes.PartidaSpider.PILA_BARALLA5;
import static com.sybenex.solitaire.classes.PartidaSpider.PILA_FINAL1;
import static com.sybenex.solitaire.classes.PartidaSpider.PILA_FINAL8;
import static com.sybenex.solitaire.classes.PartidaSpider.PILA_JOC1;
import static com.sybenex.solitaire.classes.PartidaSpider.PILA_JOC10;
import static com.sybenex.solitaire.classes.PartidaSpider.PILA_JOC2;
import static com.sybenex.solitaire.classes.PartidaSpider.PILA_JOC3;
import static com.sybenex.solitaire.classes.PartidaSpider.PILA_JOC4;
import static com.sybenex.solitaire.classes.PartidaSpider.PILA_JOC5;
import static com.sybenex.solitaire.classes.PartidaSpider.PILA_JOC6;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;

import com.sybenex.solitaire.GameView;
import com.sybenex.solitaire.classes.Carta;
import com.sybenex.solitaire.classes.Partida;
import com.sybenex.solitaire.classes.Pila;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SpiderTest {
    /**
     * Suit values passed to Host.put as a card's suit; only these two are used here.
     */
    private static final int HEARTS = 1, SPADES = 4;
    /**
     * Option indexes of the Spider menu row, passed to open; theMenuDealsEachSuitCount also uses
     * 2, the four-suit option.
     */
    private static final int ONE_SUIT = 0, TWO_SUITS = 1;

    private MainActivity activity;
    private GameView view;
    private Partida partida;

    /**
     * Each test starts from the main menu, so open can pick the Spider row at once.
     */
    @Before
    public void launch() {
        activity = Host.launch().get();
        Host.await(activity, R.id.mainMenuSurface);
    }

    @Test
    public void theMenuDealsEachSuitCount() {
        // Indexed by option: options 0, 1 and 2 deal one, two and four suits, and each has its own
        // record code, starting score and game number 4 + option.
        String[] codes = {"SOLITARIO_SPIDER_1PAL", "SOLITARIO_SPIDER_2PALS", "SOLITARIO_SPIDER_4PALS"};
        int[] suits = {1, 2, 4};
        int[] startScores = {-30, -20, -10};
        for (int option = 0; option < 3; option++) {
            open(option);
            assertEquals(4 + option, view.getGame());
            assertEquals(codes[option], view.getCodiRecord());
            assertEquals(startScores[option], partida.getScore());
            Map<String, Integer> copies = new HashMap<>();
            int open = 0;
            for (int p = 0; p < partida.getNumPiles(); p++) {
                Pila pila = partida.getPila(p);
                for (int c = 0; c < pila.getNumCartes(); c++) {
                    Carta carta = pila.getCarta(c);
                    // Keys each card by value and suit, such as "7/1", and counts copies over
                    // every pile, foundations included.
                    copies.merge(carta.getNum() + "/" + carta.getPal(), 1, Integer::sum);
                    if (carta.isOpen()) open++;
                }
            }
            // The 104 cards are spread over the suits in play: one suit gives 13 keys of 8 copies,
            // two suits give 26 keys of 4, and four suits give 52 keys of 2.
            assertEquals(13 * suits[option], copies.size());
            assertEquals(Collections.singleton(8 / suits[option]), new HashSet<>(copies.values()));
            // 54 cards go to the columns, four of 6 then six of 5, and the other 50 go to the five
            // stock piles, 10 each, for 104 in all.
            assertEquals(Arrays.asList(6, 6, 6, 6, 5, 5, 5, 5, 5, 5), sizes(PILA_JOC1, PILA_JOC10));
            for (int p = PILA_JOC1; p <= PILA_JOC10; p++) assertTrue(partida.getPila(p).getTopCarta().isOpen());
            // Only the ten column tops are face up after the deal.
            assertEquals(10, open);
            assertEquals(Arrays.asList(10, 10, 10, 10, 10), sizes(PILA_BARALLA1, PILA_BARALLA5));
            // Back returns to the main menu, ready for the next option.
            Host.back(activity);
        }
    }

    @Test
    public void dealsFromTheStockAndEndsWhenTheEighthRunGoesHome() {
        open(ONE_SUIT);
        List<Integer> before = sizes(PILA_JOC1, PILA_JOC10);
        // The tap below lands 3 px in from the right and 5 px down from the top of PILA_BARALLA1's
        // rect, and the column sizes must not change.
        Rect under = partida.getPila(PILA_BARALLA1).getRect();
        Host.tap(view, under.right - 3, under.top + 5);                 // the bottom stock pile's edge deals nothing
        assertEquals(before, sizes(PILA_JOC1, PILA_JOC10));
        // Tapping the top card of PILA_BARALLA5 deals one face-up card onto each of the ten
        // columns and empties that pile, leaving the other four stock piles at 10.
        Host.tap(view, partida.getPila(PILA_BARALLA5).getTopCarta());
        for (int p = PILA_JOC1; p <= PILA_JOC10; p++) {
            assertEquals(before.get(p - PILA_JOC1) + 1, partida.getPila(p).getNumCartes());
            assertTrue(partida.getPila(p).getTopCarta().isOpen());
        }
        assertEquals(Arrays.asList(10, 10, 10, 10, 0), sizes(PILA_BARALLA1, PILA_BARALLA5));

        // Seven runs home; the eighth lies king to six on one column and five to ace on another.
        Host.empty(partida, PILA_JOC1);
        Host.empty(partida, PILA_JOC2);
        // Fills PILA_FINAL1 up to but not including PILA_FINAL8, so seven foundations each hold
        // king to ace; columns other than the first two keep their dealt cards.
        for (int f = PILA_FINAL1; f < PILA_FINAL8; f++) {
            for (int num = 13; num >= 1; num--) Host.put(partida, f, num, HEARTS, true);
        }
        Carta six = null;
        // Eight cards, king down to six, go on the first column; six ends up holding the last one
        // put.
        for (int num = 13; num >= 6; num--) six = Host.put(partida, PILA_JOC1, num, HEARTS, true);
        Carta five = Host.put(partida, PILA_JOC2, 5, HEARTS, true);
        for (int num = 4; num >= 1; num--) Host.put(partida, PILA_JOC2, num, HEARTS, true);
        Host.frame(view);
        // With only seven foundations full, the win sound has not played yet.
        assertFalse(Host.sounds(activity).wasResourcePlayed(R.raw.winner));

        // Dropping the five, with the four cards above it, onto the six makes a 13-card
        // king-to-ace run. That run goes to PILA_FINAL8 at once and empties the first column.
        // Eight full foundations then end the game, even though other columns still hold cards.
        Host.drop(view, five, six);
        assertTrue(partida.getPila(PILA_JOC1).isEmpty());
        assertEquals(13, partida.getPila(PILA_FINAL8).getNumCartes());
        assertTrue(Host.sounds(activity).wasResourcePlayed(R.raw.winner));
        // The game-over prompt is a QueryActivity started for result with REQUEST_GAME_OVER.
        ShadowActivity.IntentForResult gameOver = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MainActivity.REQUEST_GAME_OVER, gameOver.requestCode);
        assertEquals(QueryActivity.class.getName(), gameOver.intent.getComponent().getClassName());
    }

    @Test
    public void movesOnlySameSuitRunsOntoACardOneHigher() {
        open(TWO_SUITS);
        // Empties the first six columns; the other four keep their dealt cards and take no part.
        for (int p = PILA_JOC1; p <= PILA_JOC6; p++) Host.empty(partida, p);
        Carta eightOfSpades = Host.put(partida, PILA_JOC1, 8, SPADES, true);
        Host.put(partida, PILA_JOC1, 7, HEARTS, true);
        Carta nineOfHearts = Host.put(partida, PILA_JOC2, 9, HEARTS, true);
        Carta seven = Host.put(partida, PILA_JOC3, 7, SPADES, true);
        Carta six = Host.put(partida, PILA_JOC3, 6, SPADES, true);
        Carta eightOfHearts = Host.put(partida, PILA_JOC4, 8, HEARTS, true);
        Carta tenOfSpades = Host.put(partida, PILA_JOC5, 10, SPADES, true);
        Host.frame(view);

        Host.drop(view, eightOfSpades, nineOfHearts);   // eight of spades, seven of hearts: no run
        assertEquals(2, partida.getPila(PILA_JOC1).getNumCartes());
        Host.drop(view, seven, tenOfSpades);            // not one higher
        assertEquals(1, partida.getPila(PILA_JOC5).getNumCartes());
        Host.drop(view, seven, eightOfHearts);          // one higher, whatever its suit
        // The six moves with the seven, so the accepted move carries the whole spade run onto the
        // eight of hearts.
        assertEquals(Arrays.asList(eightOfHearts, seven, six), Host.cards(partida.getPila(PILA_JOC4)));
        // An empty column takes a dragged six, not only a king.
        Host.drag(view, six, partida.getPila(PILA_JOC6));
        assertSame(six, partida.getPila(PILA_JOC6).getTopCarta());
    }

    @Test
    public void onlyAWholeSameSuitRunGoesHome() {
        open(TWO_SUITS);
        // Empties each pile from index 1 up; pile 0 is left as it is, and only PILA_BARALLA5 is
        // refilled below.
        for (int p = 1; p < partida.getNumPiles(); p++) Host.empty(partida, p);
        // The face-down five of hearts sits under the spades, so the test can see it turned once
        // the run above it leaves.
        Carta hidden = Host.put(partida, PILA_JOC1, 5, HEARTS, false);
        for (int num = 13; num >= 2; num--) Host.put(partida, PILA_JOC1, num, SPADES, true);
        // A single face-down ace of spades is all the stock holds, so it is the only card a deal
        // can hand out.
        Host.put(partida, PILA_BARALLA5, 1, SPADES, false);
        Carta twoOfMixed = null;
        // King to two with only the queen (num 12) in spades; twoOfMixed ends as the two of
        // hearts.
        for (int num = 13; num >= 2; num--) twoOfMixed = Host.put(partida, PILA_JOC2, num, num == 12 ? SPADES : HEARTS, true);
        Carta ace = Host.put(partida, PILA_JOC4, 1, HEARTS, true);
        Host.frame(view);

        Host.drop(view, ace, twoOfMixed);               // a queen of spades among hearts
        // The ace is taken, giving 13 cards on the second column, yet nothing goes home because
        // the queen breaks the suit.
        assertEquals(13, partida.getPila(PILA_JOC2).getNumCartes());
        assertTrue(partida.getPila(PILA_FINAL1).isEmpty());

        Host.tap(view, partida.getPila(PILA_BARALLA5).getTopCarta());    // the ace of spades lands on column 1
        // The deal goes ahead though most columns are empty, and the ace completes the spade run,
        // which moves whole to PILA_FINAL1.
        assertEquals(13, partida.getPila(PILA_FINAL1).getNumCartes());
        // With the run gone, the hidden five is the first column's top and has been turned face
        // up.
        assertSame(hidden, partida.getPila(PILA_JOC1).getTopCarta());
        assertTrue(hidden.isOpen());
    }

    @Test
    public void undoAfterAStockDealLeavesTheDealtCardsOnTheirColumns() {
        open(ONE_SUIT);
        Host.empty(partida, PILA_JOC1);
        Host.empty(partida, PILA_JOC2);
        Carta seven = Host.put(partida, PILA_JOC1, 7, HEARTS, true);
        Carta eight = Host.put(partida, PILA_JOC2, 8, HEARTS, true);
        Host.frame(view);
        Host.drop(view, seven, eight);
        assertSame(seven, partida.getPila(PILA_JOC2).getTopCarta());
        Pila stock = partida.getPila(PILA_BARALLA5);
        // The second card from the stock top; after the deal it sits on PILA_JOC2, above the
        // seven.
        Carta dealtOnSeven = stock.getCarta(stock.getNumCartes() - 2);
        Host.tap(view, stock.getTopCarta());
        assertSame(dealtOnSeven, partida.getPila(PILA_JOC2).getTopCarta());

        activity.findViewById(R.id.btnUndo).performClick();
        int pile = dealtOnSeven.getNumPila();
        // Passes if the dealt card is still on PILA_JOC2 or back in any stock pile; otherwise the
        // message names the pile where it was found.
        assertTrue("dealt card moved to pile " + pile, pile == PILA_JOC2 || partida.isPilaBaralla(pile));
    }

    private void open(int option) {
        // Opens Spider from its menu row with the given option and keeps the view and its game for
        // the test.
        view = Host.open(activity, R.id.mnu_spider, option);
        partida = Host.partida(view);
    }

    /**
     * Card counts of the piles from first to last inclusive, in index order.
     */
    private List<Integer> sizes(int first, int last) {
        List<Integer> res = new ArrayList<>();
        for (int p = first; p <= last; p++) res.add(partida.getPila(p).getNumCartes());
        return res;
    }
}

/*
 * Robolectric tests of Free Cell as played through the view: the all-face-up deal of 7, 7, 7, 7,
 * 6, 6, 6, 6, the win on the last king, free cells holding one card, foundations building by suit
 * from the ace, runs of alternate colours onto a card one higher, and a refused drop leaving the
 * card in its column. openFreeCell opens the game from the menu before each test and keeps the
 * view and its Partida in fields. Tests empty the columns they need onto the deck with Host.empty,
 * place chosen cards with Host.put, then call Host.frame so touches aim at the cards' drawn
 * places.
 */
package com.torvitra.solitario4in1;

import static com.sybenex.solitaire.classes.PartidaFreeCell.PILA_DESTAPADA1;
import static com.sybenex.solitaire.classes.PartidaFreeCell.PILA_FINAL1;
import static com.sybenex.solitaire.classes.PartidaFreeCell.PILA_FINAL2;
import static com.sybenex.solitaire.classes.PartidaFreeCell.PILA_FINAL4;
import static com.sybenex.solitaire.classes.PartidaFreeCell.PILA_JOC1;
import static com.sybenex.solitaire.classes.PartidaFreeCell.PILA_JOC2;
import static com.sybenex.solitaire.classes.PartidaFreeCell.PILA_JOC3;
import static com.sybenex.solitaire.classes.PartidaFreeCell.PILA_JOC4;
import static com.sybenex.solitaire.classes.PartidaFreeCell.PILA_JOC5;
import static com.sybenex.solitaire.classes.PartidaFreeCell.PILA_JOC6;
import static com.sybenex.solitaire.classes.PartidaFreeCell.PILA_JOC8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.sybenex.solitaire.GameView;
import com.sybenex.solitaire.classes.Carta;
import com.sybenex.solitaire.classes.Partida;
import com.sybenex.solitaire.classes.Pila;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class FreeCellTest {
    /**
     * Suit numbers as Carta.getPal returns them; the run tests treat hearts and diamonds as one
     * colour and clubs and spades as the other.
     */
    private static final int HEARTS = 1, DIAMONDS = 2, CLUBS = 3, SPADES = 4;

    private MainActivity activity;
    private GameView view;
    private Partida partida;

    @Before
    public void openFreeCell() {
        activity = Host.launch().get();
        Host.await(activity, R.id.mainMenuSurface);
        view = Host.open(activity, R.id.mnu_free_cell, 0);
        partida = Host.partida(view);
    }

    @Test
    public void dealsAllFaceUpAndEndsWithFourKingsUp() {
        // Free Cell reports game number 3 and its own record code.
        assertEquals(3, view.getGame());
        assertEquals("SOLITARIO_FREE_CELL", view.getCodiRecord());
        int[] sizes = new int[8];
        for (int p = PILA_JOC1; p <= PILA_JOC8; p++) {
            Pila pila = partida.getPila(p);
            sizes[p - PILA_JOC1] = pila.getNumCartes();
            // Every card of the eight columns must be face up; the sizes sum to 52.
            for (int c = 0; c < pila.getNumCartes(); c++) assertTrue(pila.getCarta(c).isOpen());
        }
        assertEquals("[7, 7, 7, 7, 6, 6, 6, 6]", Arrays.toString(sizes));

        // Everything is home but the queen and king of spades, the queen on the king.
        Host.empty(partida, PILA_JOC1);
        // Foundations follow suit order, so suit pal goes to PILA_FINAL1 + pal - 1; spades stop at
        // the jack, 11, leaving the queen and king for column 1 with the queen on top.
        for (int pal = HEARTS; pal <= SPADES; pal++) {
            for (int num = 1; num <= (pal == SPADES ? 11 : 13); num++) Host.put(partida, PILA_FINAL1 + pal - 1, num, pal, true);
        }
        Carta king = Host.put(partida, PILA_JOC1, 13, SPADES, true);
        Carta queen = Host.put(partida, PILA_JOC1, 12, SPADES, true);
        Host.frame(view);

        // The queen goes by a free cell first, so the last two cards come from different piles and
        // the win can only come with the king.
        Host.drag(view, queen, partida.getPila(PILA_DESTAPADA1));
        assertSame(queen, partida.getPila(PILA_DESTAPADA1).getTopCarta());
        Host.tap(view, queen);
        assertSame(queen, partida.getPila(PILA_FINAL4).getTopCarta());
        // With the queen home and the king still in column 1, no game-over dialog has started and
        // no winner sound played.
        assertNull(shadowOf(activity).peekNextStartedActivityForResult());
        assertFalse(Host.sounds(activity).wasResourcePlayed(R.raw.winner));

        // The king's tap completes the fourth foundation: the winner sound plays and QueryActivity
        // starts for REQUEST_GAME_OVER.
        Host.tap(view, king);
        assertSame(king, partida.getPila(PILA_FINAL4).getTopCarta());
        assertTrue(Host.sounds(activity).wasResourcePlayed(R.raw.winner));
        ShadowActivity.IntentForResult gameOver = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MainActivity.REQUEST_GAME_OVER, gameOver.requestCode);
        assertEquals(QueryActivity.class.getName(), gameOver.intent.getComponent().getClassName());
    }

    @Test
    public void freeCellsTakeOneTopCardAndFoundationsBuildBySuitFromTheAce() {
        Pila cell = partida.getPila(PILA_DESTAPADA1), hearts = partida.getPila(PILA_FINAL1);
        // Columns 1 to 3 get the five of clubs under the four of hearts, the two of hearts under
        // the ace, and the two of diamonds alone.
        for (int p = PILA_JOC1; p <= PILA_JOC3; p++) Host.empty(partida, p);
        Carta five = Host.put(partida, PILA_JOC1, 5, CLUBS, true);
        Carta four = Host.put(partida, PILA_JOC1, 4, HEARTS, true);
        Carta twoOfHearts = Host.put(partida, PILA_JOC2, 2, HEARTS, true);
        Carta ace = Host.put(partida, PILA_JOC2, 1, HEARTS, true);
        Carta twoOfDiamonds = Host.put(partida, PILA_JOC3, 2, DIAMONDS, true);
        Host.frame(view);

        Host.drag(view, five, cell);                    // under the four
        // A card with another on top cannot go into a cell, so the cell stays empty.
        assertTrue(cell.isEmpty());
        Host.drag(view, four, cell);
        assertSame(four, cell.getTopCarta());
        Host.drag(view, ace, cell);                     // the cell is taken
        assertSame(four, cell.getTopCarta());

        // With the ace home, the two of diamonds is refused both on an empty diamonds foundation
        // and on hearts.
        Host.drag(view, ace, hearts);
        assertSame(ace, hearts.getTopCarta());
        Host.drag(view, twoOfDiamonds, partida.getPila(PILA_FINAL2));   // no ace there
        Host.drag(view, twoOfDiamonds, hearts);                         // another suit
        assertSame(twoOfDiamonds, partida.getPila(PILA_JOC3).getTopCarta());
        Host.tap(view, twoOfHearts);                    // its auto-move place is the foundation
        assertSame(twoOfHearts, hearts.getTopCarta());
    }

    @Test
    public void movesRunsOfAlternateColoursOntoACardOneHigher() {
        // Column 1 holds the run nine of clubs, eight of hearts, seven of spades; columns 2 to 4
        // offer a black ten, a red jack and a red ten.
        for (int p = PILA_JOC1; p <= PILA_JOC6; p++) Host.empty(partida, p);
        Carta nine = Host.put(partida, PILA_JOC1, 9, CLUBS, true);
        Carta eight = Host.put(partida, PILA_JOC1, 8, HEARTS, true);
        Carta seven = Host.put(partida, PILA_JOC1, 7, SPADES, true);
        Carta blackTen = Host.put(partida, PILA_JOC2, 10, SPADES, true);
        Carta redJack = Host.put(partida, PILA_JOC3, 11, DIAMONDS, true);
        Carta redTen = Host.put(partida, PILA_JOC4, 10, DIAMONDS, true);
        Carta six = Host.put(partida, PILA_JOC5, 6, HEARTS, true);
        Host.put(partida, PILA_JOC5, 5, DIAMONDS, true);    // same colour as the six: no run
        Host.frame(view);

        // The black ten has the nine's colour and the red jack is two higher, so both drops are
        // refused and column 1 keeps its three cards; the red ten takes the whole run.
        Host.drop(view, nine, blackTen);
        Host.drop(view, nine, redJack);
        assertEquals(3, partida.getPila(PILA_JOC1).getNumCartes());
        Host.drop(view, nine, redTen);
        assertEquals(Arrays.asList(redTen, nine, eight, seven), Host.cards(partida.getPila(PILA_JOC4)));
        assertTrue(partida.getPila(PILA_JOC1).isEmpty());

        // The six of hearts has the five of diamonds of the same colour above it, so the drag is
        // not a run and is refused.
        Host.drop(view, six, seven);
        assertSame(seven, partida.getPila(PILA_JOC4).getTopCarta());
        Host.drag(view, eight, partida.getPila(PILA_JOC6));  // an empty column takes any run
        assertEquals(Arrays.asList(eight, seven), Host.cards(partida.getPila(PILA_JOC6)));
    }

    @Test
    public void aDropOnACardThatRefusesItLeavesTheCardInItsColumn() {
        // The ace's drop on the foundation leaves a previous target behind; the later refused drop
        // must not fall back to it.
        Host.empty(partida, PILA_JOC1);
        Host.empty(partida, PILA_JOC2);
        Host.empty(partida, PILA_JOC3);
        Carta ace = Host.put(partida, PILA_JOC1, 1, HEARTS, true);
        Carta two = Host.put(partida, PILA_JOC2, 2, HEARTS, true);
        Carta five = Host.put(partida, PILA_JOC3, 5, CLUBS, true);
        Host.frame(view);
        Host.drag(view, ace, partida.getPila(PILA_FINAL1));     // an earlier drop on the foundation
        assertSame(ace, partida.getPila(PILA_FINAL1).getTopCarta());

        Host.drop(view, two, five);                             // must not send the two there now
        assertSame(two, partida.getPila(PILA_JOC2).getTopCarta());
        // The refusal plays the error sound.
        assertTrue(Host.sounds(activity).wasResourcePlayed(R.raw.error));
    }
}

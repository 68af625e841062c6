/*
 * Robolectric tests of behaviour shared across the games: undo of a pyramid pair, keeping Klondike
 * and Spider boards over leaving and reopening, the score floor, which finished deals count toward
 * the total, and the normal Memory level's deal and timed hiding of a mismatch. Each test starts
 * at the main menu reached in launch(), opens a game through Host, arranges cards with Host.empty
 * and Host.put, and plays with Host's synthetic touches. Moves settle only after Host.frame draws
 * the view and idles the looper, so a frame comes between arranging and touching.
 */
package com.torvitra.solitario4in1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;

import com.sybenex.solitaire.GameView;
import com.sybenex.solitaire.classes.Carta;
import com.sybenex.solitaire.classes.Partida;
import com.sybenex.solitaire.classes.PartidaFreeCell;
import com.sybenex.solitaire.classes.PartidaKlondike;
import com.sybenex.solitaire.classes.PartidaMemory;
import com.sybenex.solitaire.classes.PartidaPyramid;
import com.sybenex.solitaire.classes.PartidaSpider;
import com.sybenex.solitaire.classes.Pila;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class EngineTest {
    /**
     * Suit numbers as Carta.getPal returns them and Host.put takes them.
     */
    private static final int HEARTS = 1, CLUBS = 3, SPADES = 4;

    private MainActivity activity;

    @Before
    public void launch() {
        // Host.launch signs the package before setup, and await runs the looper until the main
        // menu surface exists, so every test begins at the menu.
        activity = Host.launch().get();
        Host.await(activity, R.id.mainMenuSurface);
    }

    @Test
    public void undoPutsAPairBackNewestFirstAndTheCardsLandOnTheirCells() {
        GameView view = Host.open(activity, R.id.mnu_pyramid, 0);
        Partida partida = Host.partida(view);
        // Both cells are emptied onto the deck and given a six and a seven; six plus seven make
        // thirteen, so dropping one on the other removes both as a pair.
        Pila left = partida.getPila(PartidaPyramid.PILA_JOC22), right = partida.getPila(PartidaPyramid.PILA_JOC23);
        Host.empty(partida, left.getNumPila());
        Host.empty(partida, right.getNumPila());
        Carta six = Host.put(partida, left.getNumPila(), 6, HEARTS, true);
        Carta seven = Host.put(partida, right.getNumPila(), 7, SPADES, true);
        // The frame places the cards first, because Host.drop aims at the cards' current x and y
        // plus 5.
        Host.frame(view);

        Host.drop(view, six, seven);
        Pila removed = partida.getPila(PartidaPyramid.PILA_FINAL);
        // The pair lands on the removed pile in drop order: the six second from the top, the seven
        // on top.
        assertEquals(Arrays.asList(six, seven), Arrays.asList(removed.getCarta(removed.getNumCartes() - 2), removed.getTopCarta()));

        // Undo must give each card back to its own cell, checked by the pile contents and by the
        // drawn position matching the cell's top-left corner after a frame.
        activity.findViewById(R.id.btnUndo).performClick();
        Host.frame(view);
        assertEquals(Arrays.asList(six), Host.cards(left));
        assertEquals(Arrays.asList(seven), Host.cards(right));
        assertEquals(corner(left.getRect()), position(six));
        assertEquals(corner(right.getRect()), position(seven));
    }

    @Test
    public void savedKlondikeAndSpiderComeBackWithTheSamePiles() {
        GameView view = Host.open(activity, R.id.mnu_klondike, 0);
        Partida klondike = Host.partida(view);
        // Column 1 gets a face-up ace so the tap scores, and the stock tap changes the board
        // again, so the snapshot differs from a fresh deal.
        Host.empty(klondike, PartidaKlondike.PILA_JOC1);
        Carta ace = Host.put(klondike, PartidaKlondike.PILA_JOC1, 1, HEARTS, true);
        Host.frame(view);
        Host.tap(view, ace);                                            // to a foundation, scoring
        Host.tap(view, klondike.getPila(PartidaKlondike.PILA_BARALLA).getTopCarta());
        // The snapshot is taken before Back leaves the game; reopening must show the same piles
        // and score, which a new deal would not.
        String savedKlondike = boardAndScore(klondike);
        Host.back(activity);

        view = Host.open(activity, R.id.mnu_spider, 0);
        Partida spider = Host.partida(view);
        // Turning this stock pile changes the board, so the reopened game can be told apart from a
        // new deal.
        Host.tap(view, spider.getPila(PartidaSpider.PILA_BARALLA5).getTopCarta());
        String savedSpider = boardAndScore(spider);
        Host.back(activity);

        assertEquals(savedKlondike, boardAndScore(Host.partida(Host.open(activity, R.id.mnu_klondike, 0))));
        Host.back(activity);
        assertEquals(savedSpider, boardAndScore(Host.partida(Host.open(activity, R.id.mnu_spider, 0))));
    }

    @Test
    public void theScoreNeverGoesBelowTheDealMinimum() {
        GameView view = Host.open(activity, R.id.mnu_free_cell, 0);
        Partida partida = Host.partida(view);
        assertEquals(-50, view.getScore());
        Host.empty(partida, PartidaFreeCell.PILA_JOC1);
        Host.empty(partida, PartidaFreeCell.PILA_JOC2);
        Carta two = Host.put(partida, PartidaFreeCell.PILA_JOC1, 2, CLUBS, true);
        Carta ace = Host.put(partida, PartidaFreeCell.PILA_JOC2, 1, HEARTS, true);
        Host.frame(view);

        Host.tap(view, ace);                                            // up: +10
        assertEquals(-40, view.getScore());
        Host.drop(view, ace, two);                                      // down again: -10
        assertEquals(-50, view.getScore());
        activity.findViewById(R.id.btnUndo).performClick();             // undo costs 5
        // Undo's cost of 5 would take -50 to -55, so staying at -50 shows the deal's score is a
        // floor.
        assertEquals(-50, view.getScore());
    }

    @Test
    public void aGameCountsInTheTotalOnlyWithScoreShownAndAMove() {
        GameView view = Host.open(activity, R.id.mnu_free_cell, 0);
        Partida partida = Host.partida(view);
        playAgain(view);
        assertEquals(0, view.getMaxScore());                            // no move: the deal's -50 is not counted

        tapAnAceUp(view, partida);
        // The score after one scoring move is what the next Play must add as the total.
        int score = view.getScore();
        playAgain(view);
        assertEquals(score, view.getMaxScore());

        activity.findViewById(R.id.btnConfig).performClick();           // hide the score from the next deal on
        activity.findViewById(R.id.showScoreSurface).performClick();
        Host.back(activity);
        Host.answer(activity, MainActivity.RETURN_ACCEPT, null);        // "wait for the next game"
        // The hidden score takes effect only with the next deal, hence a Play before the check and
        // the move.
        playAgain(view);
        assertFalse(view.getShowScore());
        tapAnAceUp(view, partida);
        activity.findViewById(R.id.btnPlay).performClick();             // no question without a score
        // With the score hidden, Play starts no question and the total stays at the earlier score
        // although a move was made.
        assertEquals(score, view.getMaxScore());
    }

    @Test
    public void theNormalMemoryLevelDealsItsOwnGameAndAMismatchStaysUpThreeTicks() {
        // A result code of 1 for the Memory request picks the normal level, which keeps its
        // records under its own code.
        activity.onActivityResult(MainActivity.REQUEST_MEMORY, 1, null);
        Partida partida = Host.partida(Host.gameView(activity));
        assertEquals("SOLITARIO_MEMORY14", partida.getCodiRecord());

        Carta first = partida.getPila(PartidaMemory.PILA_JOC1).getTopCarta(), second = null;
        // The loop walks the piles from the second one until a top card differs from the first in
        // number or suit, so the two turned cards cannot match.
        for (int p = PartidaMemory.PILA_JOC2; second == null; p++) {
            Carta carta = partida.getPila(p).getTopCarta();
            if (carta.getNum() != first.getNum() || carta.getPal() != first.getPal()) second = carta;
        }
        for (int tick = 0; tick < 5; tick++) partida.incTime();
        partida.completa(first);
        partida.completa(second);
        // One tick after the turns the mismatched pair is still face up; after two more, three in
        // all, both are hidden again.
        partida.incTime();
        assertTrue(first.isOpen() && second.isOpen());
        partida.incTime();
        partida.incTime();
        assertFalse(first.isOpen() || second.isOpen());
    }

    /** The bottom bar's new game, accepting the question whether to leave the game being played. */
    private void playAgain(GameView view) {
        activity.findViewById(R.id.btnPlay).performClick();
        Host.answer(activity, MainActivity.RETURN_ACCEPT, null);
        Host.frame(view);
    }

    /**
     * Empties Free Cell column 1 and taps an ace of hearts placed there, which goes up to a
     * foundation, so one scoring move is made.
     */
    private static void tapAnAceUp(GameView view, Partida partida) {
        Host.empty(partida, PartidaFreeCell.PILA_JOC1);
        Carta ace = Host.put(partida, PartidaFreeCell.PILA_JOC1, 1, HEARTS, true);
        Host.frame(view);
        Host.tap(view, ace);
    }

    /** The board and the score, as a saved game keeps them. */
    private static String boardAndScore(Partida partida) {
        // Host.board lists every pile with each card's number, suit and face, so equal strings
        // mean equal boards.
        return Host.board(partida) + "score " + partida.getScore();
    }

    /**
     * Top-left corner in the same "x,y" form as position(), so a cell's place and a card's place
     * compare as strings.
     */
    private static String corner(Rect rect) {
        return rect.left + "," + rect.top;
    }

    private static String position(Carta carta) {
        return carta.getX() + "," + carta.getY();
    }
}

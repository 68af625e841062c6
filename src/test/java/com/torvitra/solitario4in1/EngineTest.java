package com.torvitra.solitario4in1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.view.KeyEvent;

import com.sybenex.solitaire.GameView;
import com.sybenex.solitaire.classes.Carta;
import com.sybenex.solitaire.classes.Partida;
import com.sybenex.solitaire.classes.PartidaFreeCell;
import com.sybenex.solitaire.classes.PartidaKlondike;
import com.sybenex.solitaire.classes.PartidaPyramid;
import com.sybenex.solitaire.classes.PartidaSpider;
import com.sybenex.solitaire.classes.Pila;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EngineTest {
    private static final int HEARTS = 1, CLUBS = 3, SPADES = 4;

    private MainActivity activity;

    @Before
    public void launch() {
        activity = Host.launch().get();
        Host.await(activity, R.id.mainMenuSurface);
    }

    @Test
    public void undoPutsAPairBackNewestFirstAndTheCardsLandOnTheirCells() {
        GameView view = open(R.id.mnu_pyramid, 0);
        Partida partida = Host.partida(view);
        Pila left = partida.getPila(PartidaPyramid.PILA_JOC22), right = partida.getPila(PartidaPyramid.PILA_JOC23);
        Host.empty(partida, left.getNumPila());
        Host.empty(partida, right.getNumPila());
        Carta six = Host.put(partida, left.getNumPila(), 6, HEARTS, true);
        Carta seven = Host.put(partida, right.getNumPila(), 7, SPADES, true);
        Host.frame(view);

        Host.drag(view, six, seven.getX() + 5, seven.getY() + 5);
        Pila removed = partida.getPila(PartidaPyramid.PILA_FINAL);
        assertEquals(Arrays.asList(six, seven), Arrays.asList(removed.getCarta(removed.getNumCartes() - 2), removed.getTopCarta()));

        activity.findViewById(R.id.btnUndo).performClick();
        Host.frame(view);
        assertEquals(Arrays.asList(six), cards(left));
        assertEquals(Arrays.asList(seven), cards(right));
        assertEquals(corner(left.getRect()), position(six));
        assertEquals(corner(right.getRect()), position(seven));
    }

    @Test
    public void savedKlondikeAndSpiderComeBackWithTheSamePiles() {
        GameView view = open(R.id.mnu_klondike, 0);
        Partida klondike = Host.partida(view);
        Host.empty(klondike, PartidaKlondike.PILA_JOC1);
        Carta ace = Host.put(klondike, PartidaKlondike.PILA_JOC1, 1, HEARTS, true);
        Host.frame(view);
        Host.tap(view, ace);                                            // to a foundation, scoring
        Host.tap(view, klondike.getPila(PartidaKlondike.PILA_BARALLA).getTopCarta());
        String savedKlondike = piles(klondike);
        back();

        view = open(R.id.mnu_spider, 0);
        Partida spider = Host.partida(view);
        Host.tap(view, spider.getPila(PartidaSpider.PILA_BARALLA5).getTopCarta());
        String savedSpider = piles(spider);
        back();

        assertEquals(savedKlondike, piles(Host.partida(choose(R.id.mnu_klondike, 0))));
        back();
        assertEquals(savedSpider, piles(Host.partida(choose(R.id.mnu_spider, 0))));
    }

    @Test
    public void theScoreNeverGoesBelowTheDealMinimum() {
        GameView view = open(R.id.mnu_free_cell, 0);
        Partida partida = Host.partida(view);
        assertEquals(-50, view.getScore());
        Host.empty(partida, PartidaFreeCell.PILA_JOC1);
        Host.empty(partida, PartidaFreeCell.PILA_JOC2);
        Carta two = Host.put(partida, PartidaFreeCell.PILA_JOC1, 2, CLUBS, true);
        Carta ace = Host.put(partida, PartidaFreeCell.PILA_JOC2, 1, HEARTS, true);
        Host.frame(view);

        Host.tap(view, ace);                                            // up: +10
        assertEquals(-40, view.getScore());
        Host.drag(view, ace, two.getX() + 5, two.getY() + 5);           // down again: -10
        assertEquals(-50, view.getScore());
        activity.findViewById(R.id.btnUndo).performClick();             // undo costs 5
        assertEquals(-50, view.getScore());
    }

    @Test
    public void aGameCountsInTheTotalOnlyWithScoreShownAndAMove() {
        GameView view = open(R.id.mnu_free_cell, 0);
        Partida partida = Host.partida(view);
        playAgain(view);
        assertEquals(0, view.getMaxScore());                            // no move: the deal's -50 is not counted

        tapAnAceUp(view, partida);
        int score = view.getScore();
        playAgain(view);
        assertEquals(score, view.getMaxScore());

        activity.findViewById(R.id.btnConfig).performClick();           // hide the score from the next deal on
        activity.findViewById(R.id.showScoreSurface).performClick();
        back();
        Host.answer(activity, MainActivity.RETURN_ACCEPT, null);        // "wait for the next game"
        playAgain(view);
        assertFalse(view.getShowScore());
        tapAnAceUp(view, partida);
        activity.findViewById(R.id.btnPlay).performClick();             // no question without a score
        assertEquals(score, view.getMaxScore());
    }

    /** The bottom bar's new game, accepting the question whether to leave the game being played. */
    private void playAgain(GameView view) {
        activity.findViewById(R.id.btnPlay).performClick();
        Host.answer(activity, MainActivity.RETURN_ACCEPT, null);
        Host.frame(view);
    }

    private static void tapAnAceUp(GameView view, Partida partida) {
        Host.empty(partida, PartidaFreeCell.PILA_JOC1);
        Carta ace = Host.put(partida, PartidaFreeCell.PILA_JOC1, 1, HEARTS, true);
        Host.frame(view);
        Host.tap(view, ace);
    }

    /** Opens a game from the main menu (answering its list) without drawing it. */
    private GameView choose(int menuRow, int option) {
        activity.findViewById(menuRow).performClick();
        if (shadowOf(activity).peekNextStartedActivityForResult() != null) Host.answer(activity, option, null);
        Host.idle(10);
        return Host.gameView(activity);
    }

    /** Host.open draws before the first layout, while the view is 0 wide, and the cards keep that size. */
    private GameView open(int menuRow, int option) {
        GameView view = choose(menuRow, option);
        Host.frame(view);
        return view;
    }

    private void back() {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Host.idle(10);
    }

    /** Each pile's cards bottom to top (number, and ^ when face up), then the score. */
    private static String piles(Partida partida) {
        StringBuilder res = new StringBuilder();
        for (int p = 0; p < partida.getNumPiles(); p++) {
            Pila pila = partida.getPila(p);
            res.append(p).append(':');
            for (int c = 0; c < pila.getNumCartes(); c++) {
                res.append(' ').append(pila.getCarta(c).getNumCarta()).append(pila.getCarta(c).isOpen() ? "^" : "");
            }
            res.append('\n');
        }
        return res.append("score ").append(partida.getScore()).toString();
    }

    private static List<Carta> cards(Pila pila) {
        List<Carta> res = new ArrayList<>();
        for (int c = 0; c < pila.getNumCartes(); c++) res.add(pila.getCarta(c));
        return res;
    }

    private static String corner(Rect rect) {
        return rect.left + "," + rect.top;
    }

    private static String position(Carta carta) {
        return carta.getX() + "," + carta.getY();
    }
}

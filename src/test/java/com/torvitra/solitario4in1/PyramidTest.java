/*
 * Robolectric tests for the Pyramid game. Each test starts from the main menu, opens Pyramid
 * through its menu entry, and then checks the deal, pairs that sum to thirteen, kings, refusals of
 * covered cards and wrong sums, and how stock taps spread cards over the three face-up piles.
 * Tests shape the board by emptying pyramid piles and placing chosen cards through the Host
 * helpers. They call Host.frame so the view takes in the changed board before taps and drops, then
 * read results back from the Partida piles. The partida field is taken from the opened view in
 * setup and is the model every helper reads and edits.
 */
package com.torvitra.solitario4in1;

import static com.sybenex.solitaire.classes.PartidaPyramid.PILA_BARALLA;
import static com.sybenex.solitaire.classes.PartidaPyramid.PILA_DESTAPADES1;
import static com.sybenex.solitaire.classes.PartidaPyramid.PILA_DESTAPADES2;
import static com.sybenex.solitaire.classes.PartidaPyramid.PILA_DESTAPADES3;
import static com.sybenex.solitaire.classes.PartidaPyramid.PILA_FINAL;
import static com.sybenex.solitaire.classes.PartidaPyramid.PILA_JOC1;
import static com.sybenex.solitaire.classes.PartidaPyramid.PILA_JOC2;
import static com.sybenex.solitaire.classes.PartidaPyramid.PILA_JOC28;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
public class PyramidTest {
    /**
     * Suit codes passed as pal to cell and Host.put; the tests only need them to be four distinct
     * values from 1 to 4.
     */
    private static final int HEARTS = 1, DIAMONDS = 2, CLUBS = 3, SPADES = 4;

    private MainActivity activity;
    private GameView view;
    private Partida partida;

    /**
     * Every test needs a fresh activity with the main menu shown before the Pyramid entry can be
     * clicked; the last argument 0 to Host.open is passed as it stands.
     */
    @Before
    public void openPyramid() {
        activity = Host.launch().get();
        Host.await(activity, R.id.mainMenuSurface);
        view = Host.open(activity, R.id.mnu_pyramid, 0);
        partida = Host.partida(view);
    }

    @Test
    public void dealsTwentyEightInThePyramidOneOnEachFaceUpPileAndTwentyOneInTheStock() {
        assertEquals(GameView.GAME_PYRAMID, view.getGame());
        // The range assumes the pile constants run in sequence from PILA_JOC1 to PILA_JOC28, so
        // all 28 cells are visited, and each must hold exactly one open card.
        for (int p = PILA_JOC1; p <= PILA_JOC28; p++) {
            assertEquals(1, pila(p).getNumCartes());
            assertTrue(pila(p).getTopCarta().isOpen());
        }
        for (int p = PILA_DESTAPADES1; p <= PILA_DESTAPADES3; p++) {
            assertEquals(1, pila(p).getNumCartes());
            assertTrue(pila(p).getTopCarta().isOpen());
        }
        // 28 pyramid cards, 3 face-up cards and 21 in the stock account for all 52 cards; the
        // final pile starts empty.
        assertEquals(21, pila(PILA_BARALLA).getNumCartes());
        assertEquals(0, pila(PILA_FINAL).getNumCartes());
    }

    @Test
    public void playsFromPairsAndKingsToTheApex() {
        // Cells 22 to 24 lie on the base row, so nothing covers them; 6 + 7 = 13 makes a legal
        // pair and a king, worth 13, can go alone.
        Carta six = cell(22, 6, HEARTS);
        Carta seven = cell(23, 7, CLUBS);
        Carta king = cell(24, 13, SPADES);
        // Runs a frame so the drops and taps below act on the board as rearranged rather than as
        // dealt.
        Host.frame(view);

        Host.drop(view, six, seven);
        assertEquals(PILA_FINAL, six.getNumPila());
        assertEquals(PILA_FINAL, seven.getNumPila());
        Host.tap(view, king);
        assertEquals(PILA_FINAL, king.getNumPila());
        // A tap on the stock's top card must move that card to the first face-up pile and turn it
        // face up.
        Carta drawn = pila(PILA_BARALLA).getTopCarta();
        Host.tap(view, drawn);
        assertEquals(PILA_DESTAPADES1, drawn.getNumPila());
        assertTrue(drawn.isOpen());

        // Emptying every pile but the apex leaves one card; removing that king clears the pyramid,
        // which must play the winner sound and start QueryActivity with REQUEST_GAME_OVER.
        for (int p = PILA_JOC2; p <= PILA_JOC28; p++) Host.empty(partida, p);
        Carta apex = cell(1, 13, DIAMONDS);
        Host.frame(view);
        Host.tap(view, apex);
        assertTrue(Host.sounds(activity).wasResourcePlayed(R.raw.winner));
        ShadowActivity.IntentForResult dialog = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MainActivity.REQUEST_GAME_OVER, dialog.requestCode);
        assertEquals(QueryActivity.class.getName(), dialog.intent.getComponent().getClassName());
    }

    @Test
    public void refusesCoveredCardsAndSumsOtherThanThirteen() {
        // Cells 16 and 17 sit one row above the base, so the dealt base cards still cover them;
        // the covered 7 must not pair with the base 6 in either drop direction, and the covered
        // king must not go on a tap.
        Carta coveredSeven = cell(16, 7, CLUBS);
        Carta coveredKing = cell(17, 13, SPADES);
        Carta six = cell(22, 6, HEARTS);
        Carta eight = cell(23, 8, CLUBS);
        // The first face-up pile is emptied and given an open 7, so the six's only legal partner
        // is a card outside the pyramid.
        Host.empty(partida, PILA_DESTAPADES1);
        Carta faceUpSeven = Host.put(partida, PILA_DESTAPADES1, 7, DIAMONDS, true);
        Host.frame(view);

        Host.drop(view, six, coveredSeven);
        Host.drop(view, coveredSeven, six);
        // 6 + 8 = 14, not 13, so this drop is refused as well; after all four attempts the final
        // pile must still be empty.
        Host.drop(view, six, eight);
        Host.tap(view, coveredKing);
        assertEquals(0, pila(PILA_FINAL).getNumCartes());
        // 6 + 7 from the face-up pile sums to 13 and both cards are uncovered, so both must reach
        // the final pile.
        Host.drop(view, six, faceUpSeven);
        assertEquals(PILA_FINAL, six.getNumPila());
        assertEquals(PILA_FINAL, faceUpSeven.getNumPila());
    }

    @Test
    public void stockDealsToTheFaceUpPilesInTurnOrOneToEachWithOneCardDrawOff() {
        // With the default setting, four stock taps add one card each to piles 1, 2, 3 and then
        // pile 1 again, so on top of the dealt card pile 1 holds 3 and piles 2 and 3 hold 2 each.
        for (int draw = 0; draw < 4; draw++) Host.tap(view, pila(PILA_BARALLA).getTopCarta());
        assertEquals(3, pila(PILA_DESTAPADES1).getNumCartes());
        assertEquals(2, pila(PILA_DESTAPADES2).getNumCartes());
        assertEquals(2, pila(PILA_DESTAPADES3).getNumCartes());

        // With _1card cleared, btnPlay plus Accept starts a new deal under that config; one stock
        // tap must then put a card on each face-up pile, taking the stock from 21 to 18.
        GameConfig config = new GameConfig();
        config._1card = false;
        view.setNewConfig(config);
        activity.findViewById(R.id.btnPlay).performClick();
        Host.answer(activity, MainActivity.RETURN_ACCEPT, null);
        Host.frame(view);
        Host.tap(view, pila(PILA_BARALLA).getTopCarta());
        for (int p = PILA_DESTAPADES1; p <= PILA_DESTAPADES3; p++) assertEquals(2, pila(p).getNumCartes());
        assertEquals(18, pila(PILA_BARALLA).getNumCartes());
    }

    private Pila pila(int p) {
        return partida.getPila(p);
    }

    /** Arranges the board: card num of suit pal alone in pyramid cell n (1 the apex, 22 to 28 the base). */
    private Carta cell(int n, int num, int pal) {
        // Cells are 1-based, n from 1 to 28, so cell n maps to pile PILA_JOC1 + n - 1; emptying
        // first makes the placed card that pile's top card.
        Host.empty(partida, PILA_JOC1 + n - 1);
        return Host.put(partida, PILA_JOC1 + n - 1, num, pal, true);
    }
}

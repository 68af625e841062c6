package com.torvitra.solitario4in1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.sybenex.solitaire.GameView;
import com.sybenex.solitaire.classes.Carta;
import com.sybenex.solitaire.classes.Partida;
import com.sybenex.solitaire.classes.PartidaKlondike;
import com.sybenex.solitaire.classes.Pila;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KlondikeTest {
    private MainActivity activity;
    private GameView view;
    private Partida partida;

    @Before
    public void openStandard() {
        activity = Host.launch().get();
        Host.await(activity, R.id.mainMenuSurface);
        view = Host.open(activity, R.id.mnu_klondike, 0);
        partida = Host.partida(view);
    }

    @Test
    public void dealsTwentyEightWithSevenFaceUp() {
        int cards = 0, open = 0;
        for (int p = PartidaKlondike.PILA_JOC1; p <= PartidaKlondike.PILA_JOC7; p++) {
            Pila pila = partida.getPila(p);
            cards += pila.getNumCartes();
            for (int c = 0; c < pila.getNumCartes(); c++) if (pila.getCarta(c).isOpen()) open++;
            Carta top = pila.getTopCarta();
            assertEquals(pila.getRect().left, top.getX());
        }
        assertEquals(28, cards);
        assertEquals(7, open);
        assertEquals(24, partida.getPila(PartidaKlondike.PILA_BARALLA).getNumCartes());
        assertEquals("SOLITARIO_KLONDIKE_NORMAL", view.getCodiRecord());
    }

    @Test
    public void dragsAKingToAnEmptyColumnAndRefusesAQueen() {
        Pila column = partida.getPila(PartidaKlondike.PILA_JOC1);
        Host.empty(partida, PartidaKlondike.PILA_JOC1);
        Carta queen = Host.put(partida, PartidaKlondike.PILA_JOC2, 12, 1, true);
        Carta king = Host.put(partida, PartidaKlondike.PILA_JOC3, 13, 3, true);
        Host.frame(view);

        Host.drag(view, queen, column);
        assertEquals(0, column.getNumCartes());
        Host.drag(view, king, column);
        assertSame(king, column.getTopCarta());
        Host.drag(view, queen, column);
        assertSame(queen, column.getTopCarta());
    }
}

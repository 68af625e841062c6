/*
 * Runs a FreeCell game on top of Partida with seventeen piles: pile 0 is a dealing deck, piles 1–4
 * hold single loose cards, 5–8 are foundations built by suit and 9–16 are tableau columns. remena
 * gathers every card into the deck, shuffles it and deals it face up onto the columns. Before a
 * move, validaCartaUtilitzable decides whether a card may be picked up and validaMoviment or
 * getAutoMove checks the target pile. The completa overloads then move the cards, record undo and
 * add score. getPilaX, getPilaY and calculaIncrement place the piles on screen, and isGameOver
 * checks the four foundations.
 */
package com.sybenex.solitaire.classes;

public class PartidaFreeCell extends Partida
{
    /**
     * One deck, four cells, four foundations and eight columns; this must equal the last pile
     * index plus one, because the loops in remena, getAutoMove and calculaIncrement stop at it.
     */
    public final static int NUM_PILES = 17;

    public final static String CODI_RECORD = "SOLITARIO_FREE_CELL";

    /**
     * Eight grid columns per row: cells and foundations share the top row (columns 0–3 and 4–7)
     * and the tableau fills the row below.
     */
    public final static int NUM_PILES_ROW = 8;
    public final static int PILA_BARALLA = 0;
    public final static int PILA_DESTAPADA1 = 1;
    public final static int PILA_DESTAPADA2 = 2;
    public final static int PILA_DESTAPADA3 = 3;
    public final static int PILA_DESTAPADA4 = 4;
    public final static int PILA_FINAL1 = 5;
    public final static int PILA_FINAL2 = 6;
    public final static int PILA_FINAL3 = 7;
    public final static int PILA_FINAL4 = 8;
    public final static int PILA_JOC1 = 9;
    public final static int PILA_JOC2 = 10;
    public final static int PILA_JOC3 = 11;
    public final static int PILA_JOC4 = 12;
    public final static int PILA_JOC5 = 13;
    public final static int PILA_JOC6 = 14;
    public final static int PILA_JOC7 = 15;
    public final static int PILA_JOC8 = 16;

    /**
     * Indexed directly by action code in getScore, so any code outside 0..12 throws
     * ArrayIndexOutOfBoundsException.
     */
    private final static int[] SCORE     = {-50,0,0,10,-10,-1,0,0,0,-5,-2,0,0};
    /**
     * One entry per pile index 0..16: 1 for the deck, 0 for the foundations, 2 for the cells and
     * the tableau.
     */
    private final static int[] PILA_BITMAP_INDEX = {1,2,2,2,2,0,0,0,0,2,2,2,2,2,2,2,2};

    /**
     * Fixed feature flags returned by the can… overrides; nothing changes them at run time.
     */
    private final boolean CAN_SHOW_SCORE = true;
    private final boolean CAN_1CARD = false;
    private final boolean CAN_INFINITY_CYCLES = false;
    private final boolean CAN_LEFT_HANDED = true;
    private final boolean CAN_CLICK_MOVE = true;
    private final boolean CAN_CLICK_UNDO = true;
    private final boolean CAN_SHOW_HINT = false;

    public PartidaFreeCell()
    {
        super();
    }

    public PartidaFreeCell(int game,GameConfig gameConfig)
    {
        super(game,1,Carta.CARTES_BARALLA_FRANCESA,Carta.PALS_BARALLA_FRANCESA,gameConfig);
    }

    @Override
    public GameConfig getDefaultConfig()
    {
        return new GameConfig();
    }

    /**
     * Decides whether a tableau card can be lifted together with everything stacked on it.
     */
    private boolean validaCartaJocUtilitzable(Carta carta)
    {
        //Les altres cartes estŕn bocaramunt
        boolean res = true;
        Pila pila = piles[carta.getNumPila()];
        int index = pila.indexOf(carta);

        // Walks upward from the card and compares each adjacent pair, since carta is reassigned
        // each pass. Red 7, black 6, red 5 passes; red 7, red 6 fails. A top card has nothing
        // above it and returns true.
        for (int cont1 = index + 1; cont1 < pila.getNumCartes() && res; cont1++) {
            Carta carta2 = pila.getCarta(cont1);
            if (carta.getNum() != carta2.getNum() + 1 ||
                    carta.getColor() == carta2.getColor())
                res = false;

            carta = carta2;
        }
        return res;
    }

    @Override
    public boolean canShowScore()
    {
        return CAN_SHOW_SCORE;
    }

    @Override
    public boolean can_1card()
    {
        return CAN_1CARD;
    }

    @Override
    public boolean canInfinityCycles()
    {
        return CAN_INFINITY_CYCLES;
    }

    @Override
    public boolean canLeftHanded()
    {
        return CAN_LEFT_HANDED;
    }

    @Override
    public boolean canClickMove()
    {
        return CAN_CLICK_MOVE;
    }

    @Override
    public boolean canClickUndo()
    {
        return CAN_CLICK_UNDO;
    }

    @Override
    public boolean canShowHint() {
        return CAN_SHOW_HINT;
    }

    @Override
    public String getCodiRecord()
    {
        return CODI_RECORD;
    }

    @Override
    public int getPilaBitmapIndex(int numPila)
    {
        // Indices outside 0..16 give -1 instead of throwing.
        return (numPila >= 0 && numPila < PILA_BITMAP_INDEX.length)?PILA_BITMAP_INDEX[numPila]:-1;
    }

    @Override
    public int getNumPilesRow()
    {
        return NUM_PILES_ROW;
    }

    @Override
    public int getNumPiles()
    {
        return NUM_PILES;
    }

    @Override
    public int getScore(int action)
    {
        return SCORE[action];
    }

    @Override
    public boolean isPilaBaralla(int numPila)
    {
        return (numPila == PILA_BARALLA);
    }

    @Override
    public boolean isPilaDestapades(int numPila) {
        return (numPila == PILA_DESTAPADA1 || numPila == PILA_DESTAPADA2 || numPila == PILA_DESTAPADA3 || numPila == PILA_DESTAPADA4);
    }

    @Override
    public boolean isPilaFinal(int numPila) {
        return (numPila == PILA_FINAL1 || numPila == PILA_FINAL2 || numPila == PILA_FINAL3 || numPila == PILA_FINAL4);
    }

    @Override
    public boolean isPilaJoc(int numPila) {
        // Inclusive range, piles 9 through 16.
        return (numPila >= PILA_JOC1 && numPila <= PILA_JOC8);
    }

    @Override
    public Pila getPilaBaralla()
    {
        return getPila(PILA_BARALLA);
    }

    /**
     * x is the grid column times one card width plus gap. With cartaWidth 100 and separaX 10,
     * PILA_FINAL2 (column 5) sits at 550.
     */
    @Override
    public int getPilaX(Pila pila,int cartaWidth,int separaX)
    {
        int x = 0;
        int numPila = pila.getNumPila();
        if (numPila == PILA_BARALLA) {
            // The deck uses column 1, the same x as PILA_DESTAPADA2; getPilaY places it on a
            // different row.
            x = (cartaWidth + separaX) * 1;
        } else
        if (numPila == PILA_DESTAPADA1) {
            x = (cartaWidth + separaX) * 0;
        } else
        if (numPila == PILA_DESTAPADA2) {
            x = (cartaWidth + separaX) * 1;
        } else
        if (numPila == PILA_DESTAPADA3) {
            x = (cartaWidth + separaX) * 2;
        } else
        if (numPila == PILA_DESTAPADA4) {
            x = (cartaWidth + separaX) * 3;
        } else
        if (numPila == PILA_FINAL1) {
            x = (cartaWidth + separaX) * 4;
        } else
        if (numPila == PILA_FINAL2) {
            x = (cartaWidth + separaX) * 5;
        } else
        if (numPila == PILA_FINAL3) {
            x = (cartaWidth + separaX) * 6;
        } else
        if (numPila == PILA_FINAL4) {
            x = (cartaWidth + separaX) * 7;
        } else
        if (numPila == PILA_JOC1) {
            x = (cartaWidth + separaX) * 0;
        } else
        if (numPila == PILA_JOC2) {
            x = (cartaWidth + separaX) * 1;
        } else
        if (numPila == PILA_JOC3) {
            x = (cartaWidth + separaX) * 2;
        } else
        if (numPila == PILA_JOC4) {
            x = (cartaWidth + separaX) * 3;
        } else
        if (numPila == PILA_JOC5) {
            x = (cartaWidth + separaX) * 4;
        } else
        if (numPila == PILA_JOC6) {
            x = (cartaWidth + separaX) * 5;
        } else
        if (numPila == PILA_JOC7) {
            x = (cartaWidth + separaX) * 6;
        } else
        if (numPila == PILA_JOC8) {
            x = (cartaWidth + separaX) * 7;
        }
        return x;
    }

    @Override
    public int getPilaY(Pila pila,int screenHeight,int cartaHeight,int separaY,float incr)
    {
        int y = 0;
        // Tableau columns go one card height plus gap below the top row, and cells and foundations
        // stay at 0.
        if (pila.isPilaJoc()) {
            y = (cartaHeight + separaY) * 1;
        } else
        if (pila.isPilaBaralla()) {
            // The deck is placed two rows above the top row, at a negative y.
            y = (cartaHeight + separaY) * -2;
        }
        return y;
    }

    @Override
    public boolean canCycle()
    {
        return true;
    }

    @Override
    public void remena(int x, int y)
    {
        // Pulls the cards from every other pile back into the deck before shuffling, so a redeal
        // starts from the full set.
        for (int cont1 = 1;cont1 < getNumPiles();cont1++) {
            piles[cont1].copiaCartesA(piles[PILA_BARALLA]);
        }
        // The shuffle is seeded by the x and y passed in.
        piles[PILA_BARALLA].remena(x,y);
        int numPilaDesti = PILA_JOC1;
        // Deals round-robin: the first card goes to pile 9, the eighth to 16 and the ninth back to
        // 9. Column lengths therefore differ by at most one, and the deck ends empty.
        while (!piles[PILA_BARALLA].isEmpty()) {
            piles[PILA_BARALLA].enviaCartaA(piles[numPilaDesti]);
            // Opening each card as it lands leaves the whole tableau face up.
            piles[numPilaDesti].openTopCarta();

            if (++numPilaDesti > PILA_JOC8) {
                numPilaDesti = PILA_JOC1;
            }
        }
    }

    /**
     * Nothing to restore; the deck pile is emptied by remena.
     */
    @Override
    public void recupera() {

    }

    /**
     * No drawing in this game, because every card is dealt in remena.
     */
    @Override
    public void robarCartes(Pila pila)
    {

    }

    @Override
    //funció que retorna val true si s'ha de utilitzar aquesta carta, ja sigue
    //perquè s'ha posat sobre la carta o perquè ha sigut seleccionada!
    public boolean validaCartaUtilitzable(Carta carta)
    {
        // Null cards and cards in the deck are never usable. Cells and foundations allow only
        // their top card, and tableau cards must head a valid run.
        boolean res = false;
        if (carta != null) {
            Pila pila = piles[carta.getNumPila()];
            Carta topCarta = pila.getTopCarta();
            if (!pila.isPilaBaralla()) {
                if (pila.isPilaDestapades() || pila.isPilaFinal()) {
                    if (carta.equals(topCarta)) {
                        res = true;
                    }
                 } else
                 if (pila.isPilaJoc()) {
                    if (validaCartaJocUtilitzable(carta)) {
                        res = true;
                    }
                }
            }
        }
        return res;
    }

    @Override
    public Pila getAutoMove(Carta carta)
    {
        Pila trobat = null;
        // Foundations (5–8) are tried before columns (9–16), so a card that fits a foundation goes
        // there first. Cells (1–4) are never chosen.
        for (int cont1 = PILA_FINAL1;trobat == null && cont1 < NUM_PILES;cont1++) {
            Pila pilaActual = piles[cont1];
            if (pilaActual != null) {
                if (validaMoviment(carta,pilaActual)) {
                    trobat = pilaActual;
                }
            }
        }
        return trobat;
    }

    @Override
    public void completa(Carta carta)
    {
        //La carta en aquest joc sempre estŕ al sobre!
        if (carta != null && !carta.isOpen()) {
            Pila pila = piles[carta.getNumPila()];
            carta.open();
            // Undo is recorded with no origin pile, only the pile and the card opened.
            setUndo(null, pila, carta);

            addScore(ACTION_DESTAPAR_CARTA);
        }
    }

    @Override
    public void completa(Carta carta1,Carta carta2)
    {
        // The target pile is taken from the pile of carta2. The moved cards start at carta1 in its
        // pile.
        Pila pilaOrig = piles[carta1.getNumPila()];
        Pila pilaDesti = piles[carta2.getNumPila()];
        pilaOrig.copiaCartesA(carta1,pilaDesti);
        setUndo(pilaOrig,pilaDesti,carta1);

        // The score checks are independent, so one move can add several: cell to foundation adds
        // both ACTION_BAIXAR_CARTA and ACTION_PUJAR_CARTA.
        if (pilaOrig.isPilaDestapades()) {
            addScore(ACTION_BAIXAR_CARTA);
        }
        if (pilaDesti.isPilaFinal()) {
            addScore(ACTION_PUJAR_CARTA);
        }
        if (pilaOrig.isPilaFinal()) {
            addScore(ACTION_DESPUJAR_CARTA);
        }
        if (pilaOrig.isPilaJoc() && pilaDesti.isPilaJoc()) {
            addScore(ACTION_MOURE_CARTA);
        }
    }

    @Override
    public void completa(Carta carta1,Pila pilaDesti)
    {
        // Same moves and scoring as the card-to-card overload, but with the target pile given
        // directly.
        Pila pilaOrig = piles[carta1.getNumPila()];
        pilaOrig.copiaCartesA(carta1,pilaDesti);
        setUndo(pilaOrig,pilaDesti,carta1);

        if (pilaOrig.isPilaDestapades()) {
            addScore(ACTION_BAIXAR_CARTA);
        }
        if (pilaDesti.isPilaFinal()) {
            addScore(ACTION_PUJAR_CARTA);
        }
        if (pilaOrig.isPilaFinal()) {
            addScore(ACTION_DESPUJAR_CARTA);
        }
        if (pilaOrig.isPilaJoc() && pilaDesti.isPilaJoc()) {
            addScore(ACTION_MOURE_CARTA);
        }
    }

    @Override
    public boolean isGameOver()
    {
        boolean gameOver = false;
        int complited = 0;
        // Only the four foundations are examined; the columns and cells do not matter.
        int[] pilesLIST = {PILA_FINAL1,PILA_FINAL2,PILA_FINAL3,PILA_FINAL4};
        for (int cont1 = 0;cont1 < pilesLIST.length;cont1++) {
            Pila pila = piles[pilesLIST[cont1]];
            if (pila != null) {
                Carta topCarta = pila.getTopCarta();
                if (topCarta != null) {
                    // A foundation only accepts the same suit one number higher, starting at 1, so
                    // a 13 on top means that suit is complete.
                    if (topCarta.getNum() == 13) {
                        complited++;
                    }
                }
            }
        }
        if (complited == 4) {
            gameOver = true;
        }
        return gameOver;
    }

    @Override
    public boolean validaMoviment(Carta carta)
    {
        // Accepts only a non-null card that is still face down, the case completa(Carta) opens.
        return (carta != null && !carta.isOpen());
    }

    @Override
    public boolean validaMoviment(Carta carta1,Carta carta2)
    {
        boolean validaMoviment;
        // Without a target card there is no pile to check, so the move is refused.
        if (carta2 != null) {
            Pila pilaDesti = piles[carta2.getNumPila()];
            validaMoviment = validaMoviment(carta1,pilaDesti);
        } else {
            validaMoviment = false;
        }
        return validaMoviment;
    }

    @Override
    public boolean validaMoviment(Carta carta,Pila pila)
    {
        // Starts as allowed and only a broken rule sets it false. An empty column therefore
        // accepts any card.
        boolean res = true;

        if (pila != null && !pila.isPilaBaralla()) {
            if (pila.isPilaFinal()) {
                // An empty foundation takes only number 1.
                if (pila.isEmpty()) {
                    if (carta.getNum() != 1) {
                        res = false;
                    }
                } else {
                    Carta topCarta = pila.getTopCarta();
                    // The new card must match the top card's suit and be exactly one higher.
                    if (!topCarta.isOpen() || topCarta.getPal() != carta.getPal() || topCarta.getNum() + 1 != carta.getNum()) {
                        res = false;
                    }
                }
                // From a column only the top card may go up. Cards in cells are already single.
                Pila pilaActual = getPila(carta.getNumPila());
                if (pilaActual != null && pilaActual.isPilaJoc()) {
                    Carta topCarta = pilaActual.getTopCarta();
                    if (!carta.equals(topCarta)) {
                        res = false;
                    }
                }
            } else
            if (pila.isPilaJoc()) {
                //La pila ha d'estar oberta, el topCarta ha d'estar a sota i el color ha de ser diferent
                // Han de tenir els números seguits
                if (!pila.isEmpty()) {
                    // A run is accepted when its base card is one lower than the target's top card
                    // and of a different color, e.g. black 6 onto red 7. The length of the run is
                    // not limited here.
                    Carta topCarta = pila.getTopCarta();
                    if (!topCarta.isOpen() || topCarta.getColor() == carta.getColor()
                            || topCarta.getNum() != carta.getNum() + 1) {
                        res = false;
                    }
                }
            } else
            if (pila.isPilaDestapades()) {
                // A cell takes one card, and only when the cell is empty and the card is the top
                // of its own pile.
                Pila pilaActual = getPila(carta.getNumPila());
                Carta topCarta = pilaActual.getTopCarta();
                // Unicament es pot moure a una destapada si es l'última carta
                if (!pila.isEmpty() || !carta.equals(topCarta)) {
                    res = false;
                }
            }
        } else {
            // A null pile or the deck is never a valid target.
            res = false;
        }
        return res;
    }

    /**
     * Returns null instead of a list of cards; canShowHint is false for this game.
     */
    @Override
    public Carta[] detectAvailableMovement()
    {
        //Juego siempre se pueden mover todas las cartas
        return null;
    }

    /**
     * Shrinks the vertical card offset incr so the tallest column fits below the top row.
     * Face-down cards count as a third of an offset and the last card of each column is not
     * counted.
     */
    @Override
    public float calculaIncrement(int cartaHeight,int separaY,float incr)
    {
        //Juego considera las cartas bocarriba y boca abajo para la separaciˇn Y!
        int screenHeight = gameHeight - cartaHeight * 2 - separaY;
        for (int cont1 = PILA_JOC1;cont1 < NUM_PILES;cont1++) {
            Pila pila = piles[cont1];
            if (pila != null) {
                int totalHidden = 0;
                int totalOpen = 0;
                for (int cont2 = 0; cont2 < pila.getNumCartes(); cont2++) {
                    Carta carta = pila.getCarta(cont2);
                    if (carta != null) {
                        if (carta.isOpen()) {
                            totalOpen++;
                        } else {
                            totalHidden++;
                        }
                    }
                }
                //no cuenta los últimos, por qué no importa la altura!
                totalOpen--;
                // The decrement means an empty column gives a negative height and a single card
                // gives 0, so neither one shrinks incr.
                float pilaHeight = (totalHidden * (incr / 3)) + (totalOpen * incr);
                if (pilaHeight > screenHeight) {
                    // Example: gameHeight 1000, cartaHeight 150 and separaY 20 leave 680. Ten open
                    // cards count as nine offsets, so at incr 80 that is 720 > 680, giving newIncr
                    // 680/9 ≈ 75.6. The smallest value over all columns is kept.
                    float newIncr = screenHeight / ((float) totalHidden / 3 + (float)totalOpen);
                    if (newIncr < incr) {
                        incr = newIncr;
                    }
                }
            }
        }
        return incr;
    }
}

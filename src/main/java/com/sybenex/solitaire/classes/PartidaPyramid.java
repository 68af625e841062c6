/*
 * Runs a pyramid solitaire game on top of Partida, with 33 piles: a deck, three waste piles, a
 * final pile that collects removed cards, and 28 pyramid piles holding one card each. remena deals
 * the pyramid and waste piles, robarCartes draws from the deck, and recupera sends the waste back
 * to the deck. A card is playable when it tops a waste pile or when no pyramid pile below it still
 * holds a card. validaMoviment accepts pairs whose values add up to 13 and lone kings, completa
 * moves them to the final pile and records undo, and detectAvailableMovement uses the same checks
 * to find a hint.
 */
package com.sybenex.solitaire.classes;

public class PartidaPyramid extends Partida {

    public static final String CODI_RECORD = "SOLITARIO_PYRAMID";

    /**
     * Deck, three waste piles, final pile and 28 pyramid piles, numbered 0 to 32 by the constants
     * below.
     */
    public static final int NUM_PILES = 33;

    /**
     * Matches the seven pyramid rows, which PYRAMID_POSY numbers 0 to 6.
     */
    public static final int NUM_PILES_ROW = 7;

    public static final int PILA_BARALLA = 0;
    public static final int PILA_DESTAPADES1 = 1;
    public static final int PILA_DESTAPADES2 = 2;
    public static final int PILA_DESTAPADES3 = 3;
    public static final int PILA_FINAL = 4;
    public static final int PILA_JOC1 = 5;
    public static final int PILA_JOC2 = 6;
    public static final int PILA_JOC3 = 7;
    public static final int PILA_JOC4 = 8;
    public static final int PILA_JOC5 = 9;
    public static final int PILA_JOC6 = 10;
    public static final int PILA_JOC7 = 11;
    public static final int PILA_JOC8 = 12;
    public static final int PILA_JOC9 = 13;
    public static final int PILA_JOC10 = 14;
    public static final int PILA_JOC11 = 15;
    public static final int PILA_JOC12 = 16;
    public static final int PILA_JOC13 = 17;
    public static final int PILA_JOC14 = 18;
    public static final int PILA_JOC15 = 19;
    public static final int PILA_JOC16 = 20;
    public static final int PILA_JOC17 = 21;
    public static final int PILA_JOC18 = 22;
    public static final int PILA_JOC19 = 23;
    public static final int PILA_JOC20 = 24;
    public static final int PILA_JOC21 = 25;
    public static final int PILA_JOC22 = 26;
    public static final int PILA_JOC23 = 27;
    public static final int PILA_JOC24 = 28;
    public static final int PILA_JOC25 = 29;
    public static final int PILA_JOC26 = 30;
    public static final int PILA_JOC27 = 31;
    public static final int PILA_JOC28 = 32;

    //Puntuacions
    private static final int[] SCORE = {
		-50,
		3,
		5,
		10,
		-10,
		-2,
		-1,
		20,
		20,
		-5,
		-2,
		-5,
		0
    };

    /**
     * Indexed by pile number. Pyramid piles get -1, the same value getPilaBitmapIndex returns for
     * any number outside 0 to 32.
     */
    private static final int[] PILA_BITMAP_INDEX = {
		1,  //PILA_BARALLA
		2,  //PILA_DESTAPADES1
		2,  //PILA_DESTAPADES2
		2,  //PILA_DESTAPADES3
		2,  //PILA_FINAL
		-1, //PILA_JOC1
		-1, //PILA_JOC2
		-1, //PILA_JOC3
		-1, //PILA_JOC4
		-1, //PILA_JOC5
		-1, //PILA_JOC6
		-1, //PILA_JOC7
		-1, //PILA_JOC8
		-1, //PILA_JOC9
		-1, //PILA_JOC10
		-1, //PILA_JOC11
		-1, //PILA_JOC12
		-1, //PILA_JOC13
		-1, //PILA_JOC14
		-1, //PILA_JOC15
		-1, //PILA_JOC16
		-1, //PILA_JOC17
		-1, //PILA_JOC18
		-1, //PILA_JOC19
		-1, //PILA_JOC20
		-1, //PILA_JOC21
		-1, //PILA_JOC22
		-1, //PILA_JOC23
		-1, //PILA_JOC24
		-1, //PILA_JOC25
		-1, //PILA_JOC26
		-1, //PILA_JOC27
		-1, //PILA_JOC28
    };

    /**
     * Fixed capability flags, returned unchanged by the matching can... methods.
     */
    private final boolean CAN_SHOW_SCORE = true;
    private final boolean CAN_1CARD = true;
    private final boolean CAN_INFINITY_CYCLES = true;
    private final boolean CAN_LEFT_HANDED = true;
    private final boolean CAN_CLICK_MOVE = true;
    private final boolean CAN_CLICK_UNDO = true;
    private final boolean CAN_SHOW_HINT = true;

    /**
     * For each pyramid index (pile number minus PILA_JOC1), the two indices in the next row that
     * overlap it. Row r starts at index r(r+1)/2, so index i in row r has children i+r+1 and
     * i+r+2; for example, index 4 in row 2 gives 7 and 8. The seven base-row entries are -1.
     */
    private final int[][] PYRAMID_CHILDS = new int[][]{
		new int[]{PILA_JOC2 - PILA_JOC1, PILA_JOC3 - PILA_JOC1},
		new int[]{PILA_JOC4 - PILA_JOC1, PILA_JOC5 - PILA_JOC1},
		new int[]{PILA_JOC5 - PILA_JOC1, PILA_JOC6 - PILA_JOC1},
		new int[]{PILA_JOC7 - PILA_JOC1, PILA_JOC8 - PILA_JOC1},
		new int[]{PILA_JOC8 - PILA_JOC1, PILA_JOC9 - PILA_JOC1},
		new int[]{PILA_JOC9 - PILA_JOC1, PILA_JOC10 - PILA_JOC1},
		new int[]{PILA_JOC11 - PILA_JOC1, PILA_JOC12 - PILA_JOC1},
		new int[]{PILA_JOC12 - PILA_JOC1, PILA_JOC13 - PILA_JOC1},
		new int[]{PILA_JOC13 - PILA_JOC1, PILA_JOC14 - PILA_JOC1},
		new int[]{PILA_JOC14 - PILA_JOC1, PILA_JOC15 - PILA_JOC1},
		new int[]{PILA_JOC16 - PILA_JOC1, PILA_JOC17 - PILA_JOC1},
		new int[]{PILA_JOC17 - PILA_JOC1, PILA_JOC18 - PILA_JOC1},
		new int[]{PILA_JOC18 - PILA_JOC1, PILA_JOC19 - PILA_JOC1},
		new int[]{PILA_JOC19 - PILA_JOC1, PILA_JOC20 - PILA_JOC1},
		new int[]{PILA_JOC20 - PILA_JOC1, PILA_JOC21 - PILA_JOC1},
		new int[]{PILA_JOC22 - PILA_JOC1, PILA_JOC23 - PILA_JOC1},
		new int[]{PILA_JOC23 - PILA_JOC1, PILA_JOC24 - PILA_JOC1},
		new int[]{PILA_JOC24 - PILA_JOC1, PILA_JOC25 - PILA_JOC1},
		new int[]{PILA_JOC25 - PILA_JOC1, PILA_JOC26 - PILA_JOC1},
		new int[]{PILA_JOC26 - PILA_JOC1, PILA_JOC27 - PILA_JOC1},
		new int[]{PILA_JOC27 - PILA_JOC1, PILA_JOC28 - PILA_JOC1},
		new int[]{-1, -1},
		new int[]{-1, -1},
		new int[]{-1, -1},
		new int[]{-1, -1},
		new int[]{-1, -1},
		new int[]{-1, -1},
		new int[]{-1, -1},
	};

    /**
     * Horizontal offset of each pyramid index, in steps of half a card from the centre column. Row
     * r runs from -r to r in steps of 2, so each card sits midway between its two children.
     */
    private final int[] PYRAMID_POSX = {
		0,
		-1,
		1,
		-2,
		0,
		2,
		-3,
		-1,
		1,
		3,
		-4,
		-2,
		0,
		2,
		4,
		-5,
		-3,
		-1,
		1,
		3,
		5,
		-6,
		-4,
		-2,
		0,
		2,
		4,
		6
    };

    /**
     * Row of each pyramid index, from 0 at the apex to 6 at the base, which getPilaY multiplies by
     * the row spacing.
     */
    private final int[] PYRAMID_POSY = {
		0,
		1,
		1,
		2,
		2,
		2,
		3,
		3,
		3,
		3,
		4,
		4,
		4,
		4,
		4,
		5,
		5,
		5,
		5,
		5,
		5,
		6,
		6,
		6,
		6,
		6,
		6,
		6
    };

    /**
     * Which waste pile (0, 1 or 2) receives the next single-card draw in robarCartes.
     */
    private int nextDestapada = 0;
    
    public PartidaPyramid() {
	}

    public PartidaPyramid(int mode, GameConfig config) {
		super(mode, 1, Carta.CARTES_BARALLA_FRANCESA, Carta.PALS_BARALLA_FRANCESA, config);
	}

    /**
     * A pyramid pile counts as covered when either child listed in PYRAMID_CHILDS is non-empty.
     * Base-row piles have -1 children and are never covered, and null or non-pyramid piles give
     * false. For example, PILA_JOC2 is index 1, whose children are PILA_JOC4 and PILA_JOC5.
     */
    private boolean cartaHaveChilds(Pila pila) {
		boolean res = false;

		if (pila != null && pila.isPilaJoc()) {
	    	int indexPila = pila.getNumPila() - PILA_JOC1;

	    	if (indexPila != -1) {
				int indexChild1 = PYRAMID_CHILDS[indexPila][0];
				int indexChild2 = PYRAMID_CHILDS[indexPila][1];
				Pila child1 = null;
				Pila child2 = null;

				if (indexChild1 != -1) {
				    child1 = piles[PILA_JOC1 + indexChild1];
				}
				if (indexChild2 != -1) {
				    child2 = piles[PILA_JOC1 + indexChild2];
				}

				int numChilds = 0;

				if (child1 != null && !child1.isEmpty()) {
				    numChilds++;
				}
				if (child2 != null && !child2.isEmpty()) {
				    numChilds++;
				}

				if (numChilds > 0) {
				    //Aqui alguna altra carta es sobre la carta
				    res = true;
				}
	    	}
		}

		return res;
    }

    /**
     * Looks for a top card that pairs with carta under validaMoviment, trying every listed pile
     * except excludePila, from the last entry to the first.
     */
    private Carta detectAvailableMoviment(int[] pilesLIST, Pila excludePila, Carta carta) {
		Carta trobat = null;

		// An empty pile yields a null top card that fails the check, and the loop only stops on a
		// non-null result, so it goes on to the next pile.
		for (int cont2 = pilesLIST.length - 1; cont2 >= 0 && trobat == null; --cont2) {
	    	Pila pilaActual = piles[pilesLIST[cont2]];

	    	if (pilaActual.getNumPila() != excludePila.getNumPila()) {
				Carta cartaActual = pilaActual.getTopCarta();
				if (validaMoviment(carta, cartaActual)) {
				    trobat = cartaActual;
				}
	    	}
		}

		return trobat;
    }

    public GameConfig getDefaultConfig() {
		return new GameConfig();
    }

    public boolean canShowScore() {
		return CAN_SHOW_SCORE;
    }

    public boolean can_1card() {
		return CAN_1CARD;
    }

    public boolean canInfinityCycles() {
		return CAN_INFINITY_CYCLES;
    }

    public boolean canLeftHanded() {
		return CAN_LEFT_HANDED;
    }

    public boolean canClickMove() {
		return CAN_CLICK_MOVE;
    }

    public boolean canClickUndo() {
		return CAN_CLICK_UNDO;
    }

    public boolean canShowHint() {
		return CAN_SHOW_HINT;
    }

    public String getCodiRecord() {
		return CODI_RECORD;
    }

    public int getPilaBitmapIndex(final int numPila) {
		return (numPila >= 0 && numPila < PILA_BITMAP_INDEX.length ? PILA_BITMAP_INDEX[numPila] : -1);
    }

    public int getNumPilesRow() {
		return NUM_PILES_ROW;
    }

    public int getNumPiles() {
		return NUM_PILES;
    }

    /**
     * There is no bounds check, so an action outside 0 to 12 throws
     * ArrayIndexOutOfBoundsException.
     */
    public int getScore(final int action) {
		return SCORE[action];
    }

    public boolean isPilaBaralla(int numPila) {
		return numPila == PILA_BARALLA;
    }

    public boolean isPilaDestapades(int numPila) {
		return numPila == PILA_DESTAPADES1
			|| numPila == PILA_DESTAPADES2
			|| numPila == PILA_DESTAPADES3;
    }

    public boolean isPilaFinal(int numPila) {
		return numPila == PILA_FINAL;
    }

    public boolean isPilaJoc(int numPila) {
		return numPila >= PILA_JOC1
			&& numPila <= PILA_JOC28;
    }

    public Pila getPilaBaralla() {
		return getPila(PILA_BARALLA);
    }

    /**
     * Splits the height left below the top row and one card into six gaps, one for each row after
     * the apex, and caps each gap at 0.6 of a card. With gameHeight 1000, cartaHeight 150 and
     * separaY 10, that gives 690 / 6 = 115, capped to 90.
     */
    private float calculaIncrementPiles(int cartaHeight, int separaY) {
		//Maxim alcada per les piles
		int height = gameHeight - 2 * cartaHeight
			- separaY;

		//Limitem el increment maxim a 0.6 * alçada de la carta
		float maxIncr = cartaHeight * 0.6f;
		float incr = height / 6.0f;
		if (incr > maxIncr)  {
	    	incr = maxIncr;
		}

		return incr;
    }

    public int getPilaX(Pila pila, int cartaWidth, int separaX) {
		int numPila = pila.getNumPila();
		int x = 0;

		// Left-handed mode swaps the deck and final piles between columns 0 and 6, while the waste
		// piles stay in columns 2 to 4.
		if (numPila == PILA_BARALLA) {
	    	if (getLeftHanded()) {
				x = (cartaWidth + separaX) * 6;
	    	} else {
				x = 0;
	    	}
		} else if (numPila == PILA_DESTAPADES1) {
	    	x = (cartaWidth + separaX) * 2;
		} else if (numPila == PILA_DESTAPADES2) {
	    	x = (cartaWidth + separaX) * 3;
		} else if (numPila == PILA_DESTAPADES3) {
	    	x = (cartaWidth + separaX) * 4;
		} else if (numPila == PILA_FINAL) {
	    	if (getLeftHanded()) {
				x = 0;
	    	} else {
				x = (cartaWidth + separaX) * 6;
	    	}
		} else if (pila.isPilaJoc()) {
	    	// Pyramid piles are centred on column 3 and shifted by PYRAMID_POSX half-card steps.
	    	// With cartaWidth 100 and separaX 10, index 1 (POSX -1) gives 330 - 60 + 1 = 271.
	    	x = (cartaWidth + separaX) * 3;
	    	int incrx = (cartaWidth / 2 + separaX);
	    	x += incrx * PYRAMID_POSX[numPila - PILA_JOC1] + 1;
		}

		return x;
    }

    public int getPilaY(Pila pila, int screenHeight, int cartaHeight, int separaY, float incr) {
		// Row spacing comes from calculaIncrementPiles rather than the incr argument.
		float incrY = calculaIncrementPiles(cartaHeight, separaY);
		int numPila = pila.getNumPila();
		float y = 0;

		if (pila.isPilaJoc()) {
	    	// The pyramid starts one card row below the top. With the capped spacing of 90 from
	    	// the example above, a base-row pile (POSY 6) lands at 160 + 540 + 1 = 701.
	    	y = (cartaHeight + separaY) * 1;
	    	y += incrY * PYRAMID_POSY[numPila - PILA_JOC1] + 1;
		} else if (pila.isPilaBaralla()) {
	    	y = 0;
		} else if (pila.isPilaDestapades()) {
	    	y = 0;
		} else if (pila.isPilaFinal()) {
	    	y = 0;
		}

		return (int) y;
    }

    /**
     * Returns zero for any input; pyramid row spacing is computed separately in
     * calculaIncrementPiles.
     */
    public float calculaIncrement(int cartaHeight, int separaY, float incr) {
		return 0.0f;
    }

    public boolean canCycle() {
		return true;
    }

    public void remena(int x, int y) {
		//Recollim totes les cartes a la baralla.
		for (int cont1 = 1; cont1 < getNumPiles(); ++cont1) {
	    	piles[cont1].copiaCartesA(piles[PILA_BARALLA]);
		}
		piles[PILA_BARALLA].remena(x, y);

		// Deals one card to each pyramid pile in index order, apex first, then one card to each
		// waste pile; the remaining cards stay in the deck.
		for (int cont1 = PILA_JOC1; cont1 <= PILA_JOC28; ++cont1) {
	    	Pila pilaDesti = getPila(cont1);
	    	piles[PILA_BARALLA].enviaCartaA(pilaDesti, true);
		}

		piles[PILA_BARALLA].enviaCartaA(piles[PILA_DESTAPADES1], true);
		piles[PILA_BARALLA].enviaCartaA(piles[PILA_DESTAPADES2], true);
		piles[PILA_BARALLA].enviaCartaA(piles[PILA_DESTAPADES3], true);
    }

    /**
     * Moves waste piles 1, 2 and 3 back onto the deck in that order, then calls hideAll on the
     * deck.
     */
    public void recupera() {
		piles[PILA_DESTAPADES1].enviaCartesA(piles[PILA_BARALLA]);
		piles[PILA_DESTAPADES2].enviaCartesA(piles[PILA_BARALLA]);
		piles[PILA_DESTAPADES3].enviaCartesA(piles[PILA_BARALLA]);

		piles[PILA_BARALLA].hideAll();
    }

    public void robarCartes(Pila pila) {
		if (get1Cards()) {
	    	Pila pilaDesti = null;

	    	// Single draws rotate through the waste piles 1, 2, 3 and wrap back to 0 after the
	    	// third, so each draw lands on a different pile in turn.
	    	if (nextDestapada == 0) {
				pilaDesti = piles[PILA_DESTAPADES1];
	    	} else if (nextDestapada == 1) {
				pilaDesti = piles[PILA_DESTAPADES2];
	    	} else if (nextDestapada == 2) {
				pilaDesti = piles[PILA_DESTAPADES3];
	    	}
	    	Carta carta = pila.enviaCartaA(pilaDesti, true);
	    	//Update undo
	    	setUndo(pila, pilaDesti, carta);
	    	nextDestapada++;

	    	if (nextDestapada > 2) {
				nextDestapada = 0;
	    	}
		} else {
	    	// Three-card mode puts one card on each waste pile, using setUndo for the first and
	    	// addUndo for the next two, the same pairing completa uses for a two-card removal.
	    	Carta carta = pila.enviaCartaA(piles[PILA_DESTAPADES1], true);
	    	//Update undo
	    	setUndo(pila, piles[PILA_DESTAPADES1], carta);
	    	carta = pila.enviaCartaA(piles[PILA_DESTAPADES2], true);
	    	addUndo(pila, piles[PILA_DESTAPADES2], carta);
	    	carta = pila.enviaCartaA(piles[PILA_DESTAPADES3], true);
	    	addUndo(pila, piles[PILA_DESTAPADES3], carta);
		}
    }

    /**
     * A card is usable only if it is the top card of a waste pile or sits on an uncovered pyramid
     * pile. Null cards and cards in the deck or final pile give false.
     */
    public boolean validaCartaUtilitzable(Carta carta) {
		boolean res = false;

		if (carta != null) {
	    	Pila pila = piles[carta.getNumPila()];

	    	if (pila.isPilaDestapades()) {
				Carta topCarta = pila.getTopCarta();
				if (carta.equals(topCarta)) {
				    res = true;
				}
	    	} else if (pila.isPilaJoc()) {
				if (!cartaHaveChilds(pila)) {
				    res = true;
				}
	    	}
		}
		return res;
    }

    public Pila getAutoMove(Carta carta) {
		// A usable king (value 13) has a sum of 13 on its own, so it is offered the final pile
		// directly.
		if (validaCartaUtilitzable(carta) && carta.getNum() == 13) {
			return piles[PILA_FINAL];
		} else {
			return null;
		}
    }

    public void completa(Carta carta) {
    }

    /**
     * Sends a pair to the final pile, or a single card when one argument is null. Undo is recorded
     * for both cards before either moves, and ACTION_PUJAR_CARTA is scored once per call, not once
     * per card.
     */
    public void completa(Carta carta1, Carta carta2) {
		Pila pilaDesti = piles[PILA_FINAL];
		Pila pilaCarta1 = null;
		Pila pilaCarta2 = null;

		if (carta1 != null) {
	    	pilaCarta1 = piles[carta1.getNumPila()];
		}

		if (carta2 != null) {
	    	pilaCarta2 = piles[carta2.getNumPila()];
		}

		//Update undo
		if (pilaCarta1 != null) {
	    	setUndo(pilaCarta1, pilaDesti, carta1);
		}
		if (pilaCarta2 != null) {
	    	addUndo(pilaCarta2, pilaDesti, carta2);
		}

		if (pilaCarta1 != null) {
	    	pilaCarta1.copiaCartaA(carta1, pilaDesti);
		}
		if (pilaCarta2 != null) {
	    	pilaCarta2.copiaCartaA(carta2, pilaDesti);
		}

		if (pilaDesti.isPilaFinal()) {
	    	addScore(ACTION_PUJAR_CARTA);
		}
    }

    /**
     * Moves one card to pilaDesti with a fresh undo entry, and scores only when the destination is
     * the final pile.
     */
    public void completa(Carta carta, Pila pilaDesti) {
		Pila pilaOrig = piles[carta.getNumPila()];

		//Update undo
		setUndo(pilaOrig, pilaDesti, carta);
		pilaOrig.copiaCartaA(carta, pilaDesti);

		if (pilaDesti.isPilaFinal()) {
	    	addScore(ACTION_PUJAR_CARTA);
		}
    }

    public boolean isGameOver() {
		// The apex can only be used once its children are empty, which by PYRAMID_CHILDS requires
		// the rows beneath to be empty as well, so an empty PILA_JOC1 means the pyramid is
		// cleared.
		return piles[PILA_JOC1].isEmpty();
    }

    /**
     * Each non-null card must be usable, and the values must add up to exactly 13. For example, a
     * queen (12) with an ace (1) passes, a lone usable king passes with the other argument null,
     * and two nulls add up to 0 and fail.
     */
    public boolean validaMoviment(Carta carta1, Carta carta2) {
		boolean res = false;

		if ((validaCartaUtilitzable(carta1) || carta1 == null)
			&& (validaCartaUtilitzable(carta2) || carta2 == null)) {

	    	int valor = 0;
	    	if (carta1 != null) {
				valor += carta1.getNum();
	    	}
	    	if (carta2 != null) {
				valor += carta2.getNum();
	    	}

		    if (valor == 13) {
				res = true;
		    }
		}
		return res;
    }


    public boolean validaMoviment(Carta carta, Pila pila) {
		boolean res = false;

		if (pila != null && pila.isPilaFinal()) {
	    	// validaCartaUtilitzable returns false for null, so the short circuit keeps
	    	// carta.getNum() from running on a null card.
	    	if (validaCartaUtilitzable(carta)
				&& carta.getNum() == 13) {
				res = true;
	    	}
		}

		return res;
    }

    /**
     * A single card never counts as a move through this overload; kings are handled by
     * validaMoviment(Carta, Pila).
     */
    public boolean validaMoviment(Carta carta) {
		return false;
    }

    /**
     * Returns the first hint found as {card, partner}, where the partner is null for a king bound
     * for the final pile, or null when no move exists.
     */
    public Carta[] detectAvailableMovement() {
		Carta[] res = null;
		int[] pilesLIST = {
	    	PILA_DESTAPADES1,
	    	PILA_DESTAPADES2,
	    	PILA_DESTAPADES3,
	    	PILA_JOC1,
	    	PILA_JOC2,
	    	PILA_JOC3,
	    	PILA_JOC4,
	    	PILA_JOC5,
	    	PILA_JOC6,
	    	PILA_JOC7,
	    	PILA_JOC8,
	    	PILA_JOC9,
	    	PILA_JOC10,
	    	PILA_JOC11,
	    	PILA_JOC12,
	    	PILA_JOC13,
	    	PILA_JOC14,
	    	PILA_JOC15,
	    	PILA_JOC16,
	    	PILA_JOC17,
	    	PILA_JOC18,
	    	PILA_JOC19,
	    	PILA_JOC20,
	    	PILA_JOC21,
	    	PILA_JOC22,
	    	PILA_JOC23,
	    	PILA_JOC24,
	    	PILA_JOC25,
	    	PILA_JOC26,
	    	PILA_JOC27,
	    	PILA_JOC28
		};

		// Scans from PILA_JOC28 back to PILA_DESTAPADES1, so base-row piles on the right are tried
		// first, and stops at the first hint.
		for (int cont1 = pilesLIST.length - 1;
	     	cont1 >= 0 && res == null; --cont1) {

	    	boolean showHint = false;
	    	Pila pilaActual = piles[pilesLIST[cont1]];
	    	Pila pilaFinal = piles[PILA_FINAL];
	    	Carta carta1 = pilaActual.getTopCarta();
	    	Carta carta2 = null;

	    	// Kings are checked against the final pile before any pairing is looked for; an empty
	    	// pile gives a null carta1, which fails both checks.
	    	if (validaMoviment(carta1, pilaFinal)) {
				showHint = true;
	    	} else if (carta1 != null) {
				carta2 = detectAvailableMoviment(pilesLIST, pilaActual, carta1);

				if (carta2 != null) {
				    showHint = true;
				}
	    	}

	    	if (showHint) {
				res = new Carta[]{carta1, carta2};
	    	}
		}

		return res;
    }
    
}

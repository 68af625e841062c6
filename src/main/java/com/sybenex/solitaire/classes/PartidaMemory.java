/*
 * Runs a memory (pairs) game on top of Partida: remena gathers every card into the deck pile,
 * shuffles, and deals one face-down card into each of twenty play piles laid out five per row.
 * Each selected card goes through completa(Carta), which fills two shared slots, cartaDestapada1
 * and cartaDestapada2. When both cards have the same number and suit, they are copied to the final
 * pile and scored. Otherwise incTime hides them three ticks after the second card was opened, or a
 * third selection hides them at once. The game ends when the final pile holds twenty cards.
 */
package com.sybenex.solitaire.classes;

import com.google.gson.annotations.Expose;

public class PartidaMemory extends Partida {
	public static final int MEMORY_EASY		= 	0,
							MEMORY_NORMAL	= 	1,
							MEMORY_DIFFICULT=	2;
	
	/**
	 * Cards per row: getNumPilesRow picks 10 when the game area is wider than tall, else 5. Pile
	 * indices follow: deck 0, final 1, play piles from 2. The deal, isPilaJoc and the layout
	 * methods use PILA_JOC1 to PILA_JOC20, which are indices 2 to 21.
	 */
	public static final int	  NUM_PILES_ROW 			= 5,	// Numero de piles per fila
						  NUM_PILES_ROW_LANDSCAPE	= 10,	// Numero de piles per fila (horizontal)
						  //+++++ Creacio de les piles +++++\\
						  PILA_BARALLA	= 0,
						  PILA_FINAL	= PILA_BARALLA + 1,		
						  PILA_JOC1		= PILA_FINAL + 1,	
						  PILA_JOC2		= PILA_JOC1  + 1,	
						  PILA_JOC3		= PILA_JOC2  + 1,	
						  PILA_JOC4		= PILA_JOC3  + 1,	
						  PILA_JOC5		= PILA_JOC4  + 1,	
						  PILA_JOC6		= PILA_JOC5  + 1,	
						  PILA_JOC7		= PILA_JOC6  + 1,	
						  PILA_JOC8		= PILA_JOC7  + 1,	
						  PILA_JOC9		= PILA_JOC8  + 1,	
						  PILA_JOC10	= PILA_JOC9  +  1, PILA_JOC11	= PILA_JOC10 +  1, PILA_JOC12	= PILA_JOC11 +  1,
						  PILA_JOC13	= PILA_JOC12 +  1, PILA_JOC14	= PILA_JOC13 +  1, PILA_JOC15	= PILA_JOC14 +  1,
						  PILA_JOC16	= PILA_JOC15 +  1, PILA_JOC17	= PILA_JOC16 +  1, PILA_JOC18	= PILA_JOC17 +  1,
						  PILA_JOC19	= PILA_JOC18 +  1, PILA_JOC20	= PILA_JOC19 +  1, PILA_JOC21	= PILA_JOC20 +  1,
						  PILA_JOC22	= PILA_JOC21 +  1, PILA_JOC23	= PILA_JOC22 +  1, PILA_JOC24	= PILA_JOC23 +  1,
						  PILA_JOC25	= PILA_JOC24 +  1, PILA_JOC26	= PILA_JOC25 +  1, PILA_JOC27	= PILA_JOC26 +  1,
						  PILA_JOC28	= PILA_JOC27 +  1, PILA_JOC29	= PILA_JOC28 +  1, PILA_JOC30	= PILA_JOC29 +  1,
						  PILA_JOC31	= PILA_JOC30 +  1, PILA_JOC32	= PILA_JOC31 +  1, PILA_JOC33	= PILA_JOC32 +  1,
						  PILA_JOC34	= PILA_JOC33 +  1, PILA_JOC35	= PILA_JOC34 +  1, PILA_JOC36	= PILA_JOC35 +  1,
						  PILA_JOC37	= PILA_JOC36 +  1, PILA_JOC38	= PILA_JOC37 +  1, PILA_JOC39	= PILA_JOC38 +  1,
						  PILA_JOC40	= PILA_JOC39 + 1;
					
	/**
	 * Size of the piles array; remena gathers cards from index 1 up to NUM_PILES-1.
	 */
	public static final int NUM_PILES = 43;
	//+++++ Conversio de valors de puntuacio (i costos) +++++\\
	private static final int SCORE[] = {-50, 3, 5, 10, -10, -2, -1, 20, 20, -5, -2, -5, 0};
	
	/**
	 * Twenty-two entries cover the deck, the final pile and the twenty dealt play piles; every
	 * entry is -1, as is the out-of-range fallback in getPilaBitmapIndex.
	 */
	private static final int PILA_BITMAP_INDEX[] = {-1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, 
													-1, -1, -1, -1, -1, -1, -1, -1, -1};
										
	/**
	 * Indexed by numCartes, so its order must match the BARALLA_* constants.
	 */
	public static final String CODI_RECORD[] = {"SOLITARIO_MEMORY8", "SOLITARIO_MEMORY14", "SOLITARIO_MEMORY20"};
	
	public static final int BARALLA_REDUIDA  = 0, 
							BARALLA_NORMAL   = BARALLA_REDUIDA  +1, 
							BARALLA_AMPLIADA = BARALLA_NORMAL   +1;
	
	/**
	 * Card tables indexed by the BARALLA_* constants; the constructors cast the chosen entry to
	 * int[].
	 */
	private static final Object[] BARALLES   = {  Carta.CARTES_BARALLA_FRANCESA_REDUIDA,
												  Carta.CARTES_BARALLA_FRANCESA,
												  Carta.CARTES_BARALLA_FRANCESA_AMPLIADA};
	
	/**
	 * Returned unchanged by the matching can* overrides below.
	 */
	private final boolean CAN_SHOW_SCORE     = true,
						  CAN_1CARD			 = false,
						  CAN_INFINITY_CYCLES= false,
						  CAN_LEFT_HANDED	 = false,
						  CAN_CLICK_MOVE	 = false,
						  CAN_CLICK_UNDO	 = false,
						  CAN_SHOW_HINT      = false;
	
	/**
	 * The first and second card turned up in the current attempt; null means the slot is free. The
	 * second slot is only filled while the first is set.
	 */
	private Carta cartaDestapada1 		  = null,
			      cartaDestapada2 		  = null;
			      
	/**
	 * Ticks counted by incTime; reset when the second card is turned up and when a pair is
	 * matched.
	 */
	private int   hideCounter = 0;

	/**
	 * Deck choice kept for getCodiRecord; marked for Gson so it can be stored and restored with
	 * the game.
	 */
	@Expose
	private int numCartes    = BARALLA_NORMAL;
	
	public PartidaMemory() {
		
	}
	
	public PartidaMemory(int game, GameConfig config) {
		super(game, 2, (int[]) BARALLES[BARALLA_NORMAL], new int[]{1}, config);
	}
	
	/**
	 * numCartes must be 0, 1 or 2, or the BARALLES lookup throws ArrayIndexOutOfBoundsException.
	 */
	public PartidaMemory(int game, GameConfig config, int numCartes) {
		super(game, 2, (int[]) BARALLES[numCartes], new int[]{1}, config);
		this.numCartes = numCartes;
	}
	
	/**
	 * Does nothing until both slots are set. On a match, each card is copied from the pile given
	 * by its own getNumPila into the final pile, the slots and counter are cleared, and the pair
	 * is scored. On a mismatch, both cards stay open for incTime or the next selection to hide.
	 */
	private void completa() {
		if (cartaDestapada1==null || cartaDestapada2==null) return;
		cartaDestapada1.open();
		cartaDestapada2.open();
		if (cartaDestapada1.getNum() == cartaDestapada2.getNum() & cartaDestapada1.getPal() == cartaDestapada2.getPal()) {
			Pila pilaDesti   = piles[PILA_FINAL],
				 pilaCarta1  = piles[cartaDestapada1.getNumPila()],
				 pilaCarta2  = piles[cartaDestapada2.getNumPila()];
			
			if (pilaCarta1!=null) pilaCarta1.copiaCartaA(cartaDestapada1, pilaDesti);
			if (pilaCarta2!=null) pilaCarta2.copiaCartaA(cartaDestapada2, pilaDesti);
			cartaDestapada1  = null;
			cartaDestapada2  = null;
			hideCounter      = 0;
			addScore(Partida.ACTION_PUJAR_CARTA);
		}
	}

	// +++++++++++++++++++++ METODES DE GETTERS I SETTERS +++++++++++++++++++++ //
	@Override
	public GameConfig getDefaultConfig() {
		return new GameConfig();
	}

	@Override
	public boolean canShowScore() {
		return CAN_SHOW_SCORE;
	}

	@Override
	public boolean can_1card() {
		return CAN_1CARD;
	}

	@Override
	public boolean canInfinityCycles() {
		return CAN_INFINITY_CYCLES;
	}

	@Override
	public boolean canLeftHanded() {
		return CAN_LEFT_HANDED;
	}

	@Override
	public boolean canClickMove() {
		return CAN_CLICK_MOVE;
	}

	@Override
	public boolean canClickUndo() {
		return CAN_CLICK_UNDO;
	}

	@Override
	public boolean canShowHint() {
		return CAN_SHOW_HINT;
	}

	@Override
	public String getCodiRecord() {
		return CODI_RECORD[numCartes];
	}
	
	@Override
	public int getPilaBitmapIndex(int numPila) {
		// Indices outside the table fall back to -1 instead of throwing.
		return (numPila>=0 && numPila<PILA_BITMAP_INDEX.length ? PILA_BITMAP_INDEX[numPila] : -1);
	}
	
	@Override
	public int getNumPilesRow() {
		return (gameWidth > gameHeight ? NUM_PILES_ROW_LANDSCAPE : NUM_PILES_ROW);
	}

	@Override
	public int getNumPiles() {
		return NUM_PILES;
	}
	
	@Override
	public int getScore(int action) {
		return SCORE[action];
	}
	
	@Override
	public boolean isPilaBaralla(int numPila) {
		return numPila == PILA_BARALLA;
	}
	
	@Override
	public boolean isPilaDestapades(int numPila) {
		return false;
	}
	
	@Override
	public boolean isPilaFinal(int numPila) {
		return ( ( numPila == PILA_FINAL ) ? true : false );
	}
	
	@Override
	public boolean isPilaJoc(int numPila) {
		// Only the twenty dealt piles, indices 2 to 21, count as play piles.
		return (numPila >= PILA_JOC1 && numPila <= PILA_JOC20);
	}

	@Override
	public Pila getPilaBaralla() {
		return getPila(PILA_BARALLA);
	}

	@Override
	public float calculaIncrement(int cartaHeight, int separaY, float incr) {
		// Always zero, whatever the arguments.
		return 0.0f;
	}
	
	/**
	 * Worked example: gameHeight 800, cartaHeight 100, separaY 10 gives h = 590 and 590/6 ≈ 98.3.
	 * The cap of 0.6 × 100 = 60 then lowers it to 60.
	 */
	private float calculaIncrementPiles(int cartaHeight, int separaY){
		int h = gameHeight-(cartaHeight*2)-separaY;
		float maxIncr = cartaHeight*0.6f,
			  incr = h/6f;
		if (incr>maxIncr) incr = maxIncr; 
		return incr;
	}
	
	@Override
	public int getPilaX(Pila pila, int cartaWidth, int separaX) {
		// The column of a play pile is (index - PILA_JOC1) % 5, times cartaWidth + separaX.
		// PILA_JOC8 (index 9) gives column 2, so 2 × (cartaWidth + separaX). The deck and the
		// final pile sit one step left of the grid; any other pile gets 0.
		int res=0, numPila = pila.getNumPila();
		// BARALLA
		if (numPila==PILA_BARALLA)  						res -= (cartaWidth + separaX) * 1;
		else
		if (numPila==PILA_FINAL)	  						res -= (cartaWidth + separaX) * 1;
		else
		if (pila.isPilaJoc()) {
			if (numPila==PILA_JOC1)							res += (cartaWidth + separaX) * 0;
			else		
			if (numPila==PILA_JOC2)							res += (cartaWidth + separaX) * 1;		
			else		
			if (numPila==PILA_JOC3)							res += (cartaWidth + separaX) * 2;		
			else		
			if (numPila==PILA_JOC4)							res += (cartaWidth + separaX) * 3;		
			else
			if (numPila==PILA_JOC5)							res += (cartaWidth + separaX) * 4;		
			else
			if (numPila==PILA_JOC6)							res += (cartaWidth + separaX) * 0;		
			else
			if (numPila==PILA_JOC7)							res += (cartaWidth + separaX) * 1;		
			else
			if (numPila==PILA_JOC8)							res += (cartaWidth + separaX) * 2;		
			else
			if (numPila==PILA_JOC9)							res += (cartaWidth + separaX) * 3;		
			else
			if (numPila==PILA_JOC10)						res += (cartaWidth + separaX) * 4;		
			else
			if (numPila==PILA_JOC11)						res += (cartaWidth + separaX) * 0;		
			else
			if (numPila==PILA_JOC12)						res += (cartaWidth + separaX) * 1;		
			else
			if (numPila==PILA_JOC13)						res += (cartaWidth + separaX) * 2;		
			else
			if (numPila==PILA_JOC14)						res += (cartaWidth + separaX) * 3;		
			else
			if (numPila==PILA_JOC15)						res += (cartaWidth + separaX) * 4;		
			else
			if (numPila==PILA_JOC16)						res += (cartaWidth + separaX) * 0;		
			else
			if (numPila==PILA_JOC17)						res += (cartaWidth + separaX) * 1;		
			else
			if (numPila==PILA_JOC18)						res += (cartaWidth + separaX) * 2;		
			else
			if (numPila==PILA_JOC19)						res += (cartaWidth + separaX) * 3;		
			else
			if (numPila==PILA_JOC20)						res += (cartaWidth + separaX) * 4;		
		}
		return res;
	}

	@Override
	public int getPilaY(Pila pila, int screenHeight, int cartaHeight, int separaY, float incr) {
		// The row of a play pile is (index - PILA_JOC1) / 5, times cartaHeight + separaY.
		// PILA_JOC16 (index 17) gives row 3. The deck and the final pile sit one step above the
		// grid.
		int res=0, numPila = pila.getNumPila();
		calculaIncrementPiles(cartaHeight, separaY);
		// BARALLA
		if (numPila==PILA_BARALLA)  						res -= (cartaHeight + separaY) * 1;
		else
		if (numPila==PILA_FINAL)	  						res -= (cartaHeight + separaY) * 1;
		else
		if (pila.isPilaJoc()) {
			if (numPila==PILA_JOC1)							res += (cartaHeight + separaY) * 0;
			else		
			if (numPila==PILA_JOC2)							res += (cartaHeight + separaY) * 0;		
			else		
			if (numPila==PILA_JOC3)							res += (cartaHeight + separaY) * 0;		
			else		
			if (numPila==PILA_JOC4)							res += (cartaHeight + separaY) * 0;		
			else
			if (numPila==PILA_JOC5)							res += (cartaHeight + separaY) * 0;		
			else
			if (numPila==PILA_JOC6)							res += (cartaHeight + separaY) * 1;	
			else
			if (numPila==PILA_JOC7)							res += (cartaHeight + separaY) * 1;		
			else
			if (numPila==PILA_JOC8)							res += (cartaHeight + separaY) * 1;		
			else
			if (numPila==PILA_JOC9)							res += (cartaHeight + separaY) * 1;		
			else
			if (numPila==PILA_JOC10)						res += (cartaHeight + separaY) * 1;		
			else
			if (numPila==PILA_JOC11)						res += (cartaHeight + separaY) * 2;		
			else
			if (numPila==PILA_JOC12)						res += (cartaHeight + separaY) * 2;		
			else
			if (numPila==PILA_JOC13)						res += (cartaHeight + separaY) * 2;		
			else
			if (numPila==PILA_JOC14)						res += (cartaHeight + separaY) * 2;		
			else
			if (numPila==PILA_JOC15)						res += (cartaHeight + separaY) * 2;		
			else
			if (numPila==PILA_JOC16)						res += (cartaHeight + separaY) * 3;		
			else
			if (numPila==PILA_JOC17)						res += (cartaHeight + separaY) * 3;		
			else
			if (numPila==PILA_JOC18)						res += (cartaHeight + separaY) * 3;		
			else
			if (numPila==PILA_JOC19)						res += (cartaHeight + separaY) * 3;		
			else
			if (numPila==PILA_JOC20)						res += (cartaHeight + separaY) * 3;		
		}
		return res;
	}

	@Override
	public void incTime() {	
		// A matched pair clears both slots in completa, so both slots are still set here only for
		// a mismatched pair. It is hidden once at least three ticks have passed since the second
		// card opened.
		hideCounter++;
		if (hideCounter>=3 && cartaDestapada1!=null && cartaDestapada2!=null) {
			cartaDestapada1.hide();
			cartaDestapada2.hide();
			cartaDestapada1 = null;
			cartaDestapada2 = null;
		}
		// The base class tick still runs every time, whether or not cards were hidden.
		super.incTime();
	}
	// +++++++++++++++++++++ FI DELS METODES DE GETTERS I SETTERS +++++++++++++++++++++ //
	
	@Override
	public boolean canCycle() {
		// Always allows cycling in this variant.
		return true;
	}
	
	@Override
	public void remena(int x, int y) {
		//+++++ Copia totes les cartes a pila de la baralla +++++\\
		for (int cont1=1; cont1<getNumPiles(); cont1++) {
			piles[cont1].copiaCartesA(piles[PILA_BARALLA]);
		}
		// Remena totes les cartes 
		piles[PILA_BARALLA].remena(x, y);
		//+++++ Reparteix les cartes +++++\\
		for (int cont1=PILA_JOC1; cont1<=PILA_JOC20; cont1++) {
			Pila pilaDesti = getPila(cont1);
			piles[PILA_BARALLA].enviaCartaA(pilaDesti, true);
			pilaDesti.hideAll();
		}
	}

	@Override
	public void recupera() {
	}

	@Override
	public void robarCartes(Pila pilaDesti) {
	}
	@Override
	public boolean validaCartaUtilitzable(Carta carta) {
		// Any non-null card can be used.
		boolean res = false;
		if (carta != null) {
			res = true;
		}
		return res;
	}
	@Override
	public Pila getAutoMove(Carta carta) {
		return (null);
	}
	/**
	 * Null cards are ignored. A third selection while a mismatched pair is still shown hides that
	 * pair and starts a new attempt with this card.
	 */
	@Override
	public void completa(Carta carta) {
		//+++++ Si la carta existeix +++++\\
		if (carta != null) {
			//+++++ Si es la primera carta escollida +++++\\
			if (cartaDestapada1==null)		{
				cartaDestapada1 = carta;
				cartaDestapada1.open();
			} else 
			//+++++ Si es la segona carta escollida +++++\\
			if (cartaDestapada2==null)		{
				// Each play pile holds one card, so the same pile means the same card; clicking it
				// again is ignored.
				if (carta.getNumPila()!=cartaDestapada1.getNumPila()) {
					cartaDestapada2 = carta;
					cartaDestapada2.open();
					// Starts the three-tick delay before incTime hides a mismatched pair.
					hideCounter = 0;
					completa();
				}
			//+++++ Si no dimentica les cartes destapades +++++\\
			} else {
				cartaDestapada1.hide();
				cartaDestapada2.hide();
				cartaDestapada1 = null;
				cartaDestapada2 = null;
				cartaDestapada1 = carta;
				cartaDestapada1.open();
			}
		}
	}
	/**
	 * Both branches pass each non-null card, first then second, to completa(Carta).
	 */
	@Override
	public void completa(Carta carta1, Carta carta2) {
		if (carta1 != null && carta2 != null) {
			completa(carta1);
			completa(carta2);
		} else {
			if (carta1 != null) {
				completa(carta1);
			}
			if (carta2 != null) {
				completa(carta2);
			}
		}
	}
	@Override
	public void completa(Carta carta1, Pila pilaDesti) {
		// The top card of the target pile becomes the second selection, so pilaDesti must not be
		// null.
		Carta carta2 = pilaDesti.getTopCarta();
		completa(carta1, carta2);
	}
	
	@Override
	public boolean isGameOver() {
		// Twenty cards in the final pile means all ten pairs from the twenty dealt cards are
		// matched.
		return piles[PILA_FINAL].getNumCartes()== 20;
	}
	@Override
	public boolean validaMoviment(Carta carta1, Carta carta2) {
		// Any non-null card is a valid move; the second card or pile is not checked.
		return validaMoviment(carta1);
	}
	@Override
	public boolean validaMoviment(Carta carta, Pila pila) {
		return validaMoviment(carta);
	}
	@Override
	public boolean validaMoviment(Carta carta) {
		boolean res = false;
		if (carta != null) {
			res = true;
		}
		return res;
	}
	@Override
	public Carta[] detectAvailableMovement() {
		// No hint moves are produced, in line with CAN_SHOW_HINT being false.
		return null;
	}


}

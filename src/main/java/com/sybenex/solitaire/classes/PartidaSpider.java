/*
 * Runs the rules and screen layout for Spider solitaire over 23 card piles: five stock piles, ten
 * play piles and eight final piles for finished suit runs. remena gathers and deals the cards,
 * robarCartes deals one face-up card to each play pile, and the completa methods move a run and
 * then check whether the destination holds a whole ace-to-king run. The pile array, score and undo
 * record are inherited and shared by all methods. numPals is a row index, 0 to 2, into SCORE,
 * PALS, NUM_BARALLES and CODI_RECORD, so it must be set before scoring or record lookups.
 */
package com.sybenex.solitaire.classes;

import com.google.gson.annotations.Expose;

public class PartidaSpider extends Partida {
	
	// CONSTANTS
	public final static int NUM_PILES = 23;
	public final static int NUM_PILES_ROW = 10;
	
	public final static int PILA_BARALLA1 = 0;
	public final static int PILA_BARALLA2 = 1;
	public final static int PILA_BARALLA3 = 2;
	public final static int PILA_BARALLA4 = 3;
	public final static int PILA_BARALLA5 = 4;
	public final static int PILA_JOC1 = 5;
	public final static int PILA_JOC2 = 6;
	public final static int PILA_JOC3 = 7;
	public final static int PILA_JOC4 = 8;
	public final static int PILA_JOC5 = 9;
	public final static int PILA_JOC6 = 10;
	public final static int PILA_JOC7 = 11;
	public final static int PILA_JOC8 = 12;
	public final static int PILA_JOC9 = 13;
	public final static int PILA_JOC10 = 14;
	public final static int PILA_FINAL1 = 15;
	public final static int PILA_FINAL2 = 16;
	public final static int PILA_FINAL3 = 17;
	public final static int PILA_FINAL4 = 18;
	public final static int PILA_FINAL5 = 19;
	public final static int PILA_FINAL6 = 20;
	public final static int PILA_FINAL7 = 21;
	public final static int PILA_FINAL8 = 22;

	/**
	 * Row is numPals and column is the action code passed to getScore; only the first column
	 * differs between rows.
	 */
	private final static int[][] SCORE = {
		{-30, 2, 0, 30, 0, -1, 0, 0, 0,  -5, -2, 0, -1},
		{-20, 2, 0, 30, 0, -1, 0, 0, 0,  -5, -2, 0, -1},
		{-10, 2, 0, 30, 0, -1, 0, 0, 0,  -5, -2, 0, -1},
	};
	
	// Per cada pila, quina és la carta que s'ha de mostrar
	private final static int[] PILA_BITMAP_INDEX = { 2, -1, -1, -1, -1, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2 };
	
	/**
	 * Row numPals lists the suits used; multiplied by the matching NUM_BARALLES entry, every row
	 * gives eight suit-sets (8×1, 4×2, 2×4).
	 */
	public final static int[][] PALS = {
		{1},
		{1, 4},
		{1, 2, 3, 4},
	};
	public final static int[] NUM_BARALLES = {
		8, 4, 2,
	};
	
	public final static String[] CODI_RECORD = {
		"SOLITARIO_SPIDER_1PAL",
		"SOLITARIO_SPIDER_2PALS",
		"SOLITARIO_SPIDER_4PALS",
	};

	
	// ATRIBUTOS COMUNES al juego
	private final boolean CAN_SHOW_SCORE 		= true;
	private final boolean CAN_1CARD 			= false;
	private final boolean CAN_INFINITY_CYCLES 	= false;
	private final boolean CAN_LEFT_HANDED 		= true;
	private final boolean CAN_CLICK_MOVE 		= true;
	private final boolean CAN_CLICK_UNDO 		= true;
	private final boolean CAN_SHOW_HINT 		= true;
	
	
	
	// ATRIBUTOS PARTIDA (guardadas/cargadas desde fichero)
	@Expose private int numPals=0;	// tipo juego (1,2 o 4 palos)
	
	// -------------------------------------------------------------------------------------------------------
	// CONSTRUCTOR/ES
	// -------------------------------------------------------------------------------------------------------
	public PartidaSpider() {
		super();
	}

	public PartidaSpider(int game, int numPals, GameConfig gameConfig) {
		super(game, NUM_BARALLES[numPals], Carta.CARTES_BARALLA_FRANCESA, PALS[numPals], gameConfig);
		this.numPals = numPals;
		// super() dealt before numPals was set, so deal again with this game's start score and floor.
		initPartida(0, 0);
		ordenaCartes();
	}

	public PartidaSpider(int game, GameConfig gameConfig) {
		// Index 2 selects the four-suit row with two decks.
		this(game, 2, gameConfig);
	}
	
	// -------------------------------------------------------------------------------------------------------
	// MetodoS de BARAJAR
	// -------------------------------------------------------------------------------------------------------
	public void initPartida(int x, int y) {
		super.initPartida(x, y);
		// Applied after the parent reset so the floor is not overwritten by it.
		setMinScore(-100);
	}

	
	// -------------------------------------------------------------------------------------------------------
	// METODOS AUXILIARES
	// -------------------------------------------------------------------------------------------------------
	private boolean validaCartaJocUtilitzable(Carta carta) {
		boolean res = true;
		
		Pila pila = piles[carta.getNumPila()];
		int index = pila.indexOf(carta);
		for (int cont1=index+1; cont1<pila.getNumCartes() && res; cont1++) {
			Carta carta2 = pila.getCarta(cont1);
			if (carta.getNum()!=carta2.getNum()+1 || carta.getPal()!=carta2.getPal() || !carta.isOpen())
				res = false;
			carta = carta2;
		}
		
		return res;
	}

	// Comprova si la pila està completa (Z~1) i de ser el cas, l'envia a una pila buida final
	private boolean completaBaralla(Pila pila) {
		boolean res = false;

		Carta carta = pila.getTopCarta();
		if (carta!=null) {
			Carta trobat = null;
			int pal = carta.getPal();
			int num = carta.getNum();
			if (num==1) {
				res = true;
				for (int cont1=pila.getNumCartes()-1; cont1>=0 && trobat==null && res; cont1--) {
					carta = pila.getCarta(cont1);
					if (carta.getPal()==pal && carta.getNum()==num) {
						if (carta.getNum()==13)
							trobat = carta;
					}
					else
						res = false;
					num++;
				}
			}
			if (trobat!=null) {
				int pilaDesti = PartidaSpider.PILA_FINAL1;
				while (pilaDesti<piles.length && !piles[pilaDesti].isEmpty())
					pilaDesti++;
				if (pilaDesti>0 && pilaDesti<piles.length) {
					pila.copiaCartesA(trobat, piles[pilaDesti]);
					pila.openTopCarta();
				}
			}
		}
		
		return res;
	}
	
	/**
	 * Counts the same-suit cards from the top downward while each is one higher than the card
	 * above, e.g. top 3♠ over 4♠, 5♠, 9♥ gives 3; the top card always counts, so a non-empty pile
	 * gives at least 1.
	 */
	private int getNumCartesConsecutives(Pila pila) {
		int total = 0;
		boolean valid = true;
		
		Carta carta = pila.getTopCarta();
		if (carta!=null) {
			int i=0;
			int pal = carta.getPal();
			int num = carta.getNum();
			for (int cont1=pila.getNumCartes()-1; cont1>=0 && i==0 && valid; cont1--) {
				carta = pila.getCarta(cont1);
				if (carta.getPal()==pal && carta.getNum()==num)
					total++;
				else
					valid = false;
				num++;
			}
		}
		
		return total;
	}
	
	/**
	 * Returns the first play pile, in index order, whose top card is one higher and of the same
	 * suit as the given card, or null.
	 */
	private Pila searchPila(Carta carta) {
		Pila trobat = null;
		int cont1 = PILA_JOC1;
		Pila pilaActual;
		Carta cartaTop;
		while (cont1<=PILA_JOC10 && trobat==null) {
			pilaActual = piles[cont1];
			cartaTop = pilaActual.getTopCarta();
			
			if (cartaTop!=null && cartaTop.getNum()==carta.getNum()+1 && cartaTop.getPal()==carta.getPal())
				trobat = pilaActual;
			
			cont1++;
		}
		return trobat;
	}

	// Agafa la pila amb més cartes consecutives
	private Pila searchMillorPila(Carta carta) {
		Pila millorPila = null;
		int numCartesValidesMillorPila = 0;
		int numCartesValides;
		Pila pilaActual;
		Carta cartaTop;
		
		for (int cont1=PILA_JOC1; cont1<=PILA_JOC10; cont1++) {
			pilaActual = piles[cont1];
			cartaTop = pilaActual.getTopCarta();
			if (cartaTop!=null && cartaTop.getNum()==carta.getNum()+1 && cartaTop.getPal()==carta.getPal()) {
				numCartesValides = getNumCartesConsecutives(pilaActual);
				if (numCartesValides>numCartesValidesMillorPila) {
					numCartesValidesMillorPila = numCartesValides;
					millorPila = pilaActual;
				}
			}
		}

		return millorPila;
	}
	
	/**
	 * Scans from stock pile 4 down to 0, so the highest-numbered non-empty stock pile is dealt
	 * first.
	 */
	private Pila searchTopBaralla() {
		Pila trobat = null;
		int cont1 = PILA_BARALLA5;
		while (cont1>=0 && trobat==null) {
			Pila pilaActual = piles[cont1];
			if (!pilaActual.isEmpty())
				trobat = pilaActual;
			cont1--;
		}
		return trobat;
	}
	
	/**
	 * Walks down from the top while the card below is open, same suit and one higher, returning
	 * the deepest card of that run; e.g. 7♥, 6♠, 5♠ with 5♠ on top gives 6♠.
	 */
	private Carta getCartaBase(Pila pila) {
		Carta trobat = null;
		
		Carta cartaActual = pila.getTopCarta();
		if (cartaActual!=null) {
			int i=pila.indexOf(cartaActual);
			Carta cartaPreviuos;
			while (trobat==null && i>=0) {
				cartaPreviuos = pila.getCarta(i-1);
				if (cartaPreviuos!=null && cartaPreviuos.isOpen()) {
					if (cartaPreviuos.getPal() != cartaActual.getPal()
							|| cartaPreviuos.getNum()-1 != cartaActual.getNum())
						trobat = cartaActual;
				} else
					trobat = cartaActual;
				cartaActual = cartaPreviuos;
				i--;
			}
		}
		
		return trobat;
	}

	// -------------------------------------------------------------------------------------------------------
	// METODOS de PARAMETROS
	// -------------------------------------------------------------------------------------------------------
	public GameConfig getDefaultConfig() {
		// CAN_SHOW_HINT is not passed; the last argument is a fixed false.
		return new GameConfig(CAN_SHOW_SCORE, CAN_1CARD, CAN_INFINITY_CYCLES, CAN_LEFT_HANDED, CAN_CLICK_MOVE, CAN_CLICK_UNDO, false);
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

	/**
	 * Returns null when numPals is outside the three known rows.
	 */
	public String getCodiRecord() {
		if (numPals>=0 && numPals<CODI_RECORD.length)
			return CODI_RECORD[numPals];
		else
			return null;
	}
	
	/**
	 * Out-of-range pile numbers give -1, the same value the table holds for stock piles 1–4.
	 */
	public int getPilaBitmapIndex(int numPila) {
		if (numPila>=0 && numPila<PILA_BITMAP_INDEX.length)
			return PILA_BITMAP_INDEX[numPila];
		// Altrament
		else
			return -1;
	}
	
	public int getNumPilesRow() {
		return NUM_PILES_ROW;
	}
			
	public int getNumPiles() {
		return NUM_PILES;
	}
	
	public int getScore(int action) {
		// No range check: numPals or action outside the table throws
		// ArrayIndexOutOfBoundsException.
		return SCORE[numPals][action];
	}

	public boolean isPilaBaralla(int numPila) {		return numPila>=PILA_BARALLA1 && numPila<=PILA_BARALLA5; }
	public boolean isPilaDestapades(int numPila) {	return false; }	
	public boolean isPilaFinal(int numPila) {		return numPila>=PILA_FINAL1 && numPila<=PILA_FINAL8; }	
	public boolean isPilaJoc(int numPila) {		return numPila>=PILA_JOC1 && numPila<=PILA_JOC10; }
	public Pila getPilaBaralla() {					return getPila(PILA_BARALLA1); }


	/**
	 * Play pile k (0–9) sits at column k, one column being cartaWidth + separaX; stock piles are
	 * fanned by a quarter column, from the left edge when left-handed or leftward from column 9
	 * otherwise, and final piles take columns 2–9 or 0–7 respectively. With width 100 and gap 20,
	 * right-handed stock pile 2 lands at 1080 − 2×30 = 1020.
	 */
	public int getPilaX(Pila pila, int cartaWidth, int separaX) {
		int x = 0;
		int numPila = pila.getNumPila();
		// Integer division, so the quarter step is rounded down.
		int incrX = (cartaWidth + separaX) / 4;
		if (numPila==PILA_JOC1)
			x = (cartaWidth + separaX) * 0;
		else if (numPila==PILA_JOC2)
			x = (cartaWidth + separaX) * 1;
		else if (numPila==PILA_JOC3)
			x = (cartaWidth + separaX) * 2;
		else if (numPila==PILA_JOC4)
			x = (cartaWidth + separaX) * 3;
		else if (numPila==PILA_JOC5)
			x = (cartaWidth + separaX) * 4;
		else if (numPila==PILA_JOC6)
			x = (cartaWidth + separaX) * 5;
		else if (numPila==PILA_JOC7)
			x = (cartaWidth + separaX) * 6;
		else if (numPila==PILA_JOC8)
			x = (cartaWidth + separaX) * 7;
		else if (numPila==PILA_JOC9)
			x = (cartaWidth + separaX) * 8;
		else if (numPila==PILA_JOC10)
			x = (cartaWidth + separaX) * 9;
		else if (getLeftHanded()) {
			if (numPila==PILA_BARALLA1)
				x = incrX * 0;
			else if (numPila==PILA_BARALLA2)
				x = incrX * 1; 
			else if (numPila==PILA_BARALLA3)
				x = incrX * 2; 
			else if (numPila==PILA_BARALLA4)
				x = incrX * 3; 
			else if (numPila==PILA_BARALLA5)
				x = incrX * 4; 
			else if (numPila==PILA_FINAL1)
				x = (cartaWidth + separaX) * 2;
			else if (numPila==PILA_FINAL2)
				x = (cartaWidth + separaX) * 3;
			else if (numPila==PILA_FINAL3)
				x = (cartaWidth + separaX) * 4;
			else if (numPila==PILA_FINAL4)
				x = (cartaWidth + separaX) * 5;
			else if (numPila==PILA_FINAL5)
				x = (cartaWidth + separaX) * 6;
			else if (numPila==PILA_FINAL6)
				x = (cartaWidth + separaX) * 7;
			else if (numPila==PILA_FINAL7)
				x = (cartaWidth + separaX) * 8;
			else if (numPila==PILA_FINAL8)
				x = (cartaWidth + separaX) * 9;
		}
		// Altrament rightHanded
		else {
			int pos = (cartaWidth + separaX) * 9;
			if (numPila==PILA_BARALLA1)
				x = pos + incrX * 0;
			else if (numPila==PILA_BARALLA2)
				x = pos - incrX * 1; 
			else if (numPila==PILA_BARALLA3)
				x = pos - incrX * 2; 
			else if (numPila==PILA_BARALLA4)
				x = pos - incrX * 3; 
			else if (numPila==PILA_BARALLA5)
				x = pos - incrX * 4; 
			else if (numPila==PILA_FINAL1)
				x = (cartaWidth + separaX) * 0;
			else if (numPila==PILA_FINAL2)
				x = (cartaWidth + separaX) * 1;
			else if (numPila==PILA_FINAL3)
				x = (cartaWidth + separaX) * 2;
			else if (numPila==PILA_FINAL4)
				x = (cartaWidth + separaX) * 3;
			else if (numPila==PILA_FINAL5)
				x = (cartaWidth + separaX) * 4;
			else if (numPila==PILA_FINAL6)
				x = (cartaWidth + separaX) * 5;
			else if (numPila==PILA_FINAL7)
				x = (cartaWidth + separaX) * 6;
			else if (numPila==PILA_FINAL8)
				x = (cartaWidth + separaX) * 7;
		}

		return x;
	}
	
	public int getPilaY(Pila pila, int gameHeight, int cartaHeight, int separaY, float incrY) {
		// Play piles start one card row down; stock and final piles share the top row.
		int y = 0;
		if (pila.isPilaJoc())
			y = (cartaHeight + separaY) * 1;
		return y;
	}
	
	// -------------------------------------------------------------------------------------------------------
	// OVERWRITED METHODS
	// -------------------------------------------------------------------------------------------------------

	public boolean canCycle() {
		return false;
	}
	
	public void remena(int x, int y) {
		int cont1;
		// Gathers every card from piles 1–22 into pile 0 before shuffling.
		for (cont1=1; cont1<getNumPiles(); cont1++)
			piles[cont1].copiaCartesA(piles[PILA_BARALLA1]);

		piles[PILA_BARALLA1].remena(8, x, y);
		
		int numPilaDesti = PILA_JOC1;
		// 54 cards dealt round-robin over ten piles: 54 = 5×10 + 4, so play piles 1–4 get six
		// cards and the rest five.
		for (cont1=0; cont1<54; cont1++) {
			piles[PILA_BARALLA1].enviaCartaA(piles[numPilaDesti]);
			numPilaDesti++;
			if (numPilaDesti>PILA_JOC10)
				numPilaDesti = PILA_JOC1;
		}
		
		// Stock piles 1–4 get ten cards each; pile 0 keeps whatever the deal left.
		for (cont1=1; cont1<=4; cont1++) {
			for (int cont2=0; cont2<NUM_PILES_ROW; cont2++)
				piles[PILA_BARALLA1].enviaCartaA(piles[cont1]);
		}

		// Only the top card of each play pile is turned face up.
		for (cont1=1; cont1<getNumPiles(); cont1++) {
			Pila pila = getPila(cont1);
			if (pila.isPilaJoc())
				pila.openTopCarta();
		}
	}

	public void recupera() {
	}

	@Override
	public void robarCartes(Pila pila) {
		Pila topPila = searchTopBaralla();
		if (topPila!=null) {
			// A deal happens only when the player taps the stock pile that is currently on top.
			// Each of the ten play piles gets one card, face up, and is then checked for a
			// finished run. A deal can't be undone, so the earlier move's undo record goes.
			if (topPila.equals(pila)) {
				clearUndo();
				for (int cont1 = PILA_JOC1; cont1<=PILA_JOC10; cont1++) {
					pila.enviaCartaA(piles[cont1]);
					piles[cont1].openTopCarta();
					completaBaralla(piles[cont1]);
				}
			}
		}
	}

	public boolean validaCartaUtilitzable(Carta carta) {
		boolean res = false;
		Pila pila = null;
		
		if (carta!=null) {
			pila = piles[carta.getNumPila()];
			// Only cards on play piles can be picked up; stock and final piles are refused.
			if (!pila.isPilaBaralla() && pila.isPilaJoc()) {
				if (validaCartaJocUtilitzable(carta))
					res = true;
			}
		}
		
		return res;
	}

	public Pila getAutoMove(Carta carta) {
		return searchMillorPila(carta);
	}
	
	public void completa(Carta carta) {
		Pila pilaDesti = searchMillorPila(carta);
		if (pilaDesti!=null)
			completa(carta, pilaDesti);
	}
	
	public void completa(Carta carta1, Carta carta2) {
		Pila pilaDesti = piles[carta2.getNumPila()]; 
		completa(carta1, pilaDesti);
	}
	
	/**
	 * Moves the card and all cards above it, then reveals the new top of the source pile.
	 */
	public void completa(Carta carta, Pila pilaDesti) {
		Pila pilaOrig = piles[carta.getNumPila()];
		pilaOrig.copiaCartesA(carta, pilaDesti);
		pilaOrig.openTopCarta();
		if (pilaOrig.isPilaJoc() && pilaDesti.isPilaJoc())
			addScore(ACTION_MOURE_CARTA);
		
		// Complita pila destí (si pot)
		if (completaBaralla(pilaDesti))
			addScore(ACTION_PUJAR_CARTA);
		else
			setUndo(pilaOrig, pilaDesti, carta);
	}

	/**
	 * The game ends when all eight final piles hold cards, since each receives one full run.
	 */
	public boolean isGameOver() {
		boolean gameOver = false;
		int complited=0;
		int[] pilesLIST = { PILA_FINAL1, PILA_FINAL2, PILA_FINAL3, PILA_FINAL4, PILA_FINAL5, PILA_FINAL6, PILA_FINAL7, PILA_FINAL8 };
		for (int cont1=0; cont1<pilesLIST.length; cont1++) {
			Pila pila = piles[pilesLIST[cont1]];
			if (pila!=null) {
				if (!pila.isEmpty())
					complited++;
			}
		}
		if (complited==8)
			gameOver = true;
		
		return gameOver;
	}

	public boolean validaMoviment(Carta carta) {
		// A card alone has no target here, so single-card moves are always refused.
		return false;
	}
	
	public boolean validaMoviment(Carta carta1, Carta carta2) {
		boolean validaMoviment;
		if (carta2!=null) {
			Pila pilaDesti = piles[carta2.getNumPila()];
			validaMoviment = validaMoviment(carta1, pilaDesti);
		}
		else
			validaMoviment = false;
		return validaMoviment;
	}
	
	/**
	 * Suit is ignored: any open card one higher accepts the run, and an empty play pile accepts
	 * anything.
	 */
	public boolean validaMoviment(Carta carta, Pila pila) {
		boolean res = true;

		if (pila==null || pila.isPilaBaralla())
			res = false;
		else if (pila.isPilaFinal())
			res = false;	// no es pot moure res a una pila final
		else if (pila.isPilaDestapades())
			res = false;	// no es pot moure res a la pila de destapades
		else if (pila.isPilaJoc()) {
			if (pila.isEmpty())
				res = true;
			else if (!pila.isEmpty()) {
				Carta topCarta = pila.getTopCarta();
				if (!topCarta.isOpen() || topCarta.getNum()!=carta.getNum()+1)
					res = false;
			}
		}

		return res;
	}
	
	/**
	 * Takes the base of each play pile's top run and looks for a same-suit card one higher on
	 * another pile; i never changes, so all ten piles are scanned and the last match wins. Returns
	 * null when none is found, else a one-element array.
	 */
	public Carta[] detectAvailableMovement() {
		int i=0;
		int cont1;
		Carta[] res = null;
		Carta trobat = null;
		Pila pilaDesti;
		
		int[] pilesLIST = { PILA_JOC1, PILA_JOC2, PILA_JOC3, PILA_JOC4, PILA_JOC5, PILA_JOC6, PILA_JOC7, PILA_JOC8, PILA_JOC9, PILA_JOC10 };
		for (cont1=0; cont1<pilesLIST.length && i==0; cont1++) {
			Pila pila = piles[pilesLIST[cont1]];
			Carta carta = getCartaBase(pila);
			if (carta!=null) {
				pilaDesti = searchPila(carta);
				if (pilaDesti!=null)
					trobat = carta;
			}
		}
		
		if (trobat!=null)
			res = new Carta[] { trobat };
		
		return res;
	}

	

	/**
	 * Shrinks the vertical card spacing until every play pile fits the space below the top row;
	 * hidden cards use a third of the spacing.
	 */
	public float calculaIncrement(int cartaHeight, int separaY, float incr) {
		// gameHeight is inherited; two card heights and one gap are reserved above the play area.
		int screenHeight = gameHeight - (cartaHeight * 2) - separaY;
		for (int cont1 = PILA_JOC1; cont1<=PILA_JOC10; cont1++) {
			Pila pila = piles[cont1];
			if (pila!=null) {
				int totalHidden = 0;
				int totalOpen = 0;
				for (int cont2 = 0; cont2<pila.getNumCartes(); cont2++) {
					Carta carta = pila.getCarta(cont2);
					if (carta!=null) {
						if (carta.isOpen())
							totalOpen++;
						else
							totalHidden++;
					}
				}
				// The top card needs no offset below it; an empty pile ends at -1 and never forces
				// a change.
				totalOpen--;
				
				float pilaHeight = (totalHidden*(incr/3)) + (totalOpen*(incr));
				
				if (pilaHeight>screenHeight) {
					// E.g. space 600, incr 40, 9 hidden and 15 open offsets: 120 + 600 = 720 >
					// 600, so incr becomes 600 / (3 + 15) ≈ 33.3.
					float newIncr = screenHeight / (((float)totalHidden/3.0f) + (float)totalOpen);
					if (newIncr<incr)
						incr = newIncr;
				}
				
			}
		}

		// The smallest spacing over all piles is returned, never larger than the one given.
		return incr;
	}

}

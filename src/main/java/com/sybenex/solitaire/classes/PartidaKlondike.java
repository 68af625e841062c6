package com.sybenex.solitaire.classes;

import com.google.gson.annotations.Expose;

/**
 * Solitari Klondike
 * @see Partida
 *
 */
public class PartidaKlondike extends Partida {

	/**
	 * One row per scoring system, indexed by scoreType (SCORE_TYPE_NORMAL, SCORE_TYPE_VEGAS).
	 * Columns are indexed by the action code passed to getScore.
	 */
	private static final int[][] SCORE = {
		//Normal
		{-140,3,5,10, -10,-2,-1,    20,20,   -5,-2,-5,   0},
		//Vegas
		{ -92,0,0,5,  -5, 0,0,      20,20,   -5,-2,-5,   0},
	};
	/**
	 * Indexed by pile number, in the order of the PILA_ constants below. All seven tableau piles
	 * share bitmap 3.
	 */
	private static final int PILA_BITMAP_INDEX[] = {
			    1,2,0,0,0,0,
			    3,3,3,3,3,3,3
	};

	public static final String CODI_RECORD[] = {
		"SOLITARIO_KLONDIKE_NORMAL", //Scoring Normal
		"SOLITARIO_KLONDIKE_VEGAS",  //Scoring Vegas
	};

    //Comptat de 0,la primera funci√≥ accepta un id que identifica la pila
	// (la que conte la baralla,la que conte les cartes destapades del repartidor...)
	public final static int PILA_BARALLA     = 0;
	public final static int PILA_DESTAPADES  = 1;
	public final static int PILA_FINAL1      = 2;
	public final static int PILA_FINAL2      = 3;
	public final static int PILA_FINAL3      = 4;
	public final static int PILA_FINAL4      = 5;
	public final static int PILA_JOC1        = 6;
	public final static int PILA_JOC2        = 7;
	public final static int PILA_JOC3        = 8;
	public final static int PILA_JOC4        = 9;
    public final static int PILA_JOC5        = 10;
	public final static int PILA_JOC6        = 11;
	public final static int PILA_JOC7        = 12;

	public static final int NUM_PILES=13;
	public static final int NUM_PILES_ROW=7;

	public static final int SCORE_TYPE_NORMAL=0;
	public static final int SCORE_TYPE_VEGAS=1;

	private final boolean CAN_SHOW_SCORE=true;
	private final boolean CAN_1CARD=true;
	private final boolean CAN_INFINITY_CYCLES=true;
	private final boolean CAN_LEFT_HANDED=true;
	private final boolean CAN_CLICK_MOVE=true;
	private final boolean CAN_CLICK_UNDO=true;
	private final boolean CAN_SHOW_HINT=true;

	@Expose
	//Sistema de puntuacio
	private int scoreType=SCORE_TYPE_NORMAL;

	/**
	 * Instancia la partida
	 */
	public PartidaKlondike() {}

	/**
	 * Crea i inicialitza la partida
	 * @param game Identificador de la partida
	 * @param gameConfig Configuracio de la partida
	 */
	public PartidaKlondike(int game, GameConfig gameConfig){
		super(game, 1,Carta.CARTES_BARALLA_FRANCESA,Carta.PALS_BARALLA_FRANCESA,gameConfig);
	}

    public PartidaKlondike(int game, GameConfig gameConfig, int scoreType){
        super(game, 1,Carta.CARTES_BARALLA_FRANCESA,Carta.PALS_BARALLA_FRANCESA,gameConfig);
		this.scoreType=scoreType;
		// super() dealt before scoreType was set, so deal again with this game's start score and floor.
		initPartida(0, 0);
		ordenaCartes();
    }

	@Override
	public GameConfig getDefaultConfig() {
		return new GameConfig();
	}

	@Override
	public boolean canShowScore(){
    	return true;
    }
    
	@Override
	public boolean can_1card(){
    	return true;
    }
    
	@Override
	public boolean canInfinityCycles(){
    	return true;
    }
    
    @Override
    public boolean canLeftHanded(){
    	return true;
    }
    
    @Override
	public boolean canClickMove(){
    	return true;
    }

    @Override
	public boolean canClickUndo(){
    	return true;
    }

    @Override
	public boolean canShowHint(){
    	return true;
    }
    
    @Override
    public String getCodiRecord(){
    	// Returns null when scoreType does not match a known scoring system.
    	if(scoreType>=0 && scoreType<CODI_RECORD.length){
    		return CODI_RECORD[scoreType];
    	}else{
    		return null;
    	}
    }
    
	@Override
	public int getPilaBitmapIndex(int numPila){
		if(numPila>=0 && numPila<PILA_BITMAP_INDEX.length){
			return PILA_BITMAP_INDEX[numPila];
		}else{
			return -1;
		}
	}

	@Override
	public int getNumPilesRow(){
		return NUM_PILES_ROW;
	}

	@Override
	public int getNumPiles(){
		return NUM_PILES;
	}

	/**
     * Genera la puntuaci√≥ de la partida a partir de l'acciÛ
     * @param action Acci√≥ que ha portat a incrementar la puntuaci√≥
     */
	@Override
	public int getScore(int action){
		// There is no bounds check here, unlike getCodiRecord. scoreType and action must stay
		// within the table, or this throws ArrayIndexOutOfBoundsException.
		return SCORE[scoreType][action];
	}
    
	/**
	 * Indica si la pila especificada Ès del repartidor, o per contra,
	 * si Ès del descarades de la propia baralla. En un joc de baralla
	 * de dos mazos, es pot tenir un bool per cada mazo.
	 * @param pila Pila a validar si Ès del repartidor
	 * @return true, si Ès la pila del repartidor
	 */
	@Override
	public boolean isPilaBaralla(int pila){
		return (pila==PILA_BARALLA);
	}
	
	/**
	 * Indica si la pila especificada Ès la de les cartes destapades de la
	 * baralla, juntament amb la carta en concret. en un joc de baralla
	 * de dos mazos, es pot tenir un bool per cada mazo.
	 * @param pila Pila a validar si Ès del repartidor
	 * @return true, si Ès la pila del repartidor
	 */
	@Override
	public boolean isPilaDestapades(int pila){
		return (pila==PILA_DESTAPADES);
	}

	/**
	 * Indica si la pila especificada Ès del seguiment. En un joc de baralla
	 * de dos mazos, es pot tenir un bool per cada mazo.
	 * @param pila Pila a validar si Ès del seguiment
	 * @return true, si Ès una pila del seguiment
	 */
	@Override
	public boolean isPilaFinal(int pila){
		return (pila==PILA_FINAL1 || pila==PILA_FINAL2 || pila==PILA_FINAL3 || pila==PILA_FINAL4);
	}

	/**
	 * Indica si la pila especificada Ès de les cartes del joc.
	 * en un joc de baralla de dos mazos, es pot tenir un bool per cada mazo.
	 * @param pila Pila a validar si Ès de joc
	 * @return true, si Ès una pila de joc
	 */
	@Override
	public boolean isPilaJoc(int pila){
		return (pila>=PILA_JOC1 && pila<=PILA_JOC7);
	}

	/**
	 * Retorna la pila especificada que es considera que Ès la de les cartes originals, quan esta buida
	 * @return Pila que es considera que Ès la de la baralla
	 */
	@Override
	public Pila getPilaBaralla(){
		return getPila(PILA_BARALLA);
	}

	/**
	 * Retorna la posició en pixels de l'eix X on s'ha de pintar la pila especificada.
	 * @param pila Pila de la que se'n vol obtenir la posició
	 * @param cartaWidth Amplada de la carta
	 * @param separaX Separació entre cartes en l'eix X
	 * @return La posició en pixels de l'eix X on s'ha de pintar la pila especificada
	 */
	@Override
	public int getPilaX(Pila pila, int cartaWidth, int separaX){
		int x=0;
		int numPila=pila.getNumPila();

        // Left-handed mode puts the deck at the left edge and the foundations in columns 3 to 6.
        // Tableau positions stay the same in both layouts.
        if(getLeftHanded()){
            if(numPila==PILA_BARALLA){
                //Descartades
                x = 0;
            }else if(numPila==PILA_FINAL1){
                //Col 1
                x = (cartaWidth+separaX)*3;
            }else if(numPila==PILA_FINAL2){
                //Col 2
                x = (cartaWidth+separaX)*4;
            }else if(numPila==PILA_FINAL3){
                //Col 3
                x = (cartaWidth+separaX)*5;
            }else if(numPila==PILA_FINAL4){
                //Col 4
                x = (cartaWidth+separaX)*6;
            }else if(numPila==PILA_DESTAPADES){
                //Car escobada
                x = (cartaWidth+separaX)*1;
            } else if(numPila==PILA_JOC1){
                //Fila 1
                x = 0;
            }else if(numPila==PILA_JOC2){
                //Fila 2
                x = (cartaWidth+separaX)*1;
            }else if(numPila==PILA_JOC3){
                //Fila 3
                x = (cartaWidth+separaX)*2;
            }else if(numPila==PILA_JOC4){
                //Fila 4
                x = (cartaWidth+separaX)*3;
            }else if(numPila==PILA_JOC5){
                //Fila 5
                x = (cartaWidth+separaX)*4;
            }else if(numPila==PILA_JOC6){
                //Fila 6
                x = (cartaWidth+separaX)*5;
            }else if(numPila==PILA_JOC7){
                //Fila 7
                x = (cartaWidth+separaX)*6;
            }
        }else{
            if(numPila==PILA_BARALLA){
                //Descartades
                x = (cartaWidth+separaX)*6;
            }else if(numPila==PILA_FINAL1){
                //Col 1
                x = (cartaWidth+separaX)*0;
            }else if(numPila==PILA_FINAL2){
                //Col 2
                x = (cartaWidth+separaX)*1;
            }else if(numPila==PILA_FINAL3){
                //Col 3
                x = (cartaWidth+separaX)*2;
            }else if(numPila==PILA_FINAL4){
                //Col 4
                x = (cartaWidth+separaX)*3;
            }else if(numPila==PILA_DESTAPADES){
                //Car escobada
                x = (cartaWidth+separaX)*5;
            } else if(numPila==PILA_JOC1){
                //Fila 1
                x = 0;
            }else if(numPila==PILA_JOC2){
                //Fila 2
                x = (cartaWidth+separaX)*1;
            }else if(numPila==PILA_JOC3){
                //Fila 3
                x = (cartaWidth+separaX)*2;
            }else if(numPila==PILA_JOC4){
                //Fila 4
                x = (cartaWidth+separaX)*3;
            }else if(numPila==PILA_JOC5){
                //Fila 5
                x = (cartaWidth+separaX)*4;
            }else if(numPila==PILA_JOC6){
                //Fila 6
                x = (cartaWidth+separaX)*5;
            }else if(numPila==PILA_JOC7){
                //Fila 7
                x = (cartaWidth+separaX)*6;
            }
        }
		return x;
	}

	/**
	 * Retorna la posició en pixels de l'eix Y on s'ha de pintar la pila especificada.
	 * @param pila Pila de la que se'n vol obtenir la posició
	 * @param gameHeight Alçada de la pantalla
	 * @param cartaHeight Llargada de la carta
	 * @param separaY Separació entre cartes en l'eix Y
	 * @param increm Increment calculat per pintar les cartes apilades a la propietat increment d'aquesta altra classe.
	 * @return La posició en pixels de l'eix Y on s'ha de pintar la pila especificada
	 */
	@Override
	public int getPilaY(Pila pila, int gameHeight, int cartaHeight, int separaY, float increm){
		int y=0;

        if(pila.isPilaJoc()){
		    // Every tableau pile starts one card height plus one gap below the top row. All other
		    // piles sit at y = 0.
		    y = (cartaHeight+separaY);
        }
		return y;
	}

    @Override
    public boolean canCycle(){
        return true;
    }

    @Override
	public void remena(int x, int y){
		// Starts at 1 so every pile except the deck pours its cards back into PILA_BARALLA before
		// shuffling. Starting at 0 would copy the deck onto itself.
		for(int cont1=1;cont1<getNumPiles();cont1++){
			piles[cont1].copiaCartesA(piles[PILA_BARALLA]);
		}
		piles[PILA_BARALLA].remena(x, y);
		// Deals the usual Klondike pyramid: column k (1 to 7) gets k cards, 28 in total, and only
		// its top card is turned up.
		for(int pila=PILA_JOC1;pila<=PILA_JOC7;pila++){
			int numCartesPila=pila-PILA_JOC1+1;
			for(int cont3=0;cont3<numCartesPila;cont3++){
				piles[PILA_BARALLA].enviaCartaA(piles[pila]);
			}
			piles[pila].openTopCarta();
		}
	}

	@Override
	public void recupera(){
        // Returns the whole waste pile to the deck face down, for the next pass through the stock.
        piles[PILA_DESTAPADES].enviaCartesA(piles[PILA_BARALLA]);
		piles[PILA_BARALLA].hideAll();
	}

	@Override
	public void robarCartes(Pila pila){
		//Robar desde el deck
		int numCartes=1;
		if(!get1Cards()){
			numCartes=3;
		}
		// Draws one card or three depending on the setting. Each card is a step of the draw's one
		// undo record, so one undo takes the whole draw back.
		for(int cont2=0; cont2 < numCartes; cont2++){
			Pila pilaOrig=pila;
			Pila pilaDesti=piles[PILA_DESTAPADES];
			pilaOrig.enviaCartaA(pilaDesti);
			//Visible amb cara
			pilaDesti.openTopCarta();
			//NomÈs si est‡ a true opentopCard, pot retornar carta
			if(cont2==0) setUndo(pilaOrig,pilaDesti,pilaDesti.getTopCarta());
			else addUndo(pilaOrig,pilaDesti,pilaDesti.getTopCarta());
		}
	}

	@Override
	public boolean validaCartaUtilitzable(Carta carta){
		boolean res=false;
		if(carta!=null){
			Pila pila=piles[carta.getNumPila()];
			Carta topCarta=pila.getTopCarta();
			if(!pila.isPilaBaralla()){
				//Per get carta cara amunt
				if(pila.isPilaDestapades() || pila.isPilaFinal()){
					if(carta.equals(topCarta)){
						res=true;
					}
				}else if(pila.isPilaJoc()){
					if(carta.equals(topCarta)){
						res=true;
					}else if(carta.isOpen()){
						res=true;
					}
				}
			}
		}
		return res;
	}


	/**
	 * Busca la primera pila (final o de joc) on la carta indicada es pot moure automaticament
	 * @param carta Carta a moure automticament
	 * @return La pila de desti automatica al que la carta pot anar
	 */
	@Override
	public Pila getAutoMove(Carta carta){
        Pila trobat=null;
		// Foundations are tried before tableau piles because PILA_FINAL1..4 come first in
		// numbering. A card that can go up is therefore always sent to a foundation before a
		// column.
		for(int cont1=PILA_FINAL1;trobat==null && cont1<NUM_PILES;cont1++){
			Pila pilaActual=piles[cont1];
			if(pilaActual!=null && validaMoviment(carta, pilaActual)){
				trobat=pilaActual;
			}
		}
		return trobat;
	}

	@Override
	public void completa(Carta carta){
		if(carta!=null && !carta.isOpen()){
			Pila pila=piles[carta.getNumPila()];
            carta.open();
			setUndo(null,pila,carta);
            addScore(ACTION_DESTAPAR_CARTA);
		}
	}
	
	@Override
	public void completa(Carta cartaOrigen,Carta carta){
		Pila pilaOrig=piles[cartaOrigen.getNumPila()];
		Pila pilaDesti=piles[carta.getNumPila()];
		
		pilaOrig.copiaCartesA(cartaOrigen, pilaDesti);
				
		setUndo(pilaOrig,pilaDesti,cartaOrigen);	
		
		//Puntuaci√≥
		if(pilaOrig.isPilaDestapades()){
            addScore(ACTION_BAIXAR_CARTA);
		 }
		
		if(pilaDesti.isPilaFinal()){
            addScore(ACTION_PUJAR_CARTA);
		}

		if(pilaOrig.isPilaFinal()){
            addScore(ACTION_DESPUJAR_CARTA);
		}
			
		if(pilaOrig.isPilaJoc() && pilaDesti.isPilaJoc()){
            addScore(ACTION_MOURE_CARTA);
		}

	}
	
	@Override
	public void completa(Carta carta,Pila pilaDesti){
		Pila pilaOrig=piles[carta.getNumPila()];
		pilaOrig.copiaCartesA(carta,pilaDesti);
		setUndo(pilaOrig,pilaDesti,carta);
		//Puntuaci√≥
		if(pilaOrig.isPilaDestapades()){
            addScore(ACTION_BAIXAR_CARTA);
		 }
		
		if(pilaDesti.isPilaFinal()){
            addScore(ACTION_PUJAR_CARTA);
		}

		if(pilaOrig.isPilaFinal()){
            addScore(ACTION_DESPUJAR_CARTA);
		}
			
		if(pilaOrig.isPilaJoc() && pilaDesti.isPilaJoc()){
            addScore(ACTION_MOURE_CARTA);
		}
	}


	/**
	 * Indica si ha sumat les 4 pilas finales.
	 * @return true si ha completat el joc
	 */
	@Override
	public boolean isGameOver(){
		boolean gameOver=false;
		
		int complited=0;
		int pilesLIST[]={PILA_FINAL1,PILA_FINAL2,PILA_FINAL3,PILA_FINAL4};
		
		for(int cont1=0;cont1<pilesLIST.length;cont1++){
			Pila pila=piles[pilesLIST[cont1]];
			if(pila!=null){
				Carta topCarta=pila.getTopCarta();
				// A foundation is counted as complete when its top card is a king. This relies on
				// the build rule above, which only lets suits rise one by one from the ace.
				if(topCarta!=null && topCarta.getNum()==13){
					complited++;
				}
			}
		}
		if(complited==4){
			gameOver=true;
		}
		return gameOver;
	}
	
	@Override
	public boolean validaMoviment(Carta carta){
		return (carta!=null && !carta.isOpen());
	}
	
	/**
	 * Retorna si el moviment de carta es vàlid
	 * @param carta Carta a moure
	 * @param cartaSobre Carta sobre la que es vol col·locar
	 * @return True si es vàlid
	 */
	@Override
	public boolean validaMoviment(Carta carta,Carta cartaSobre){
		boolean validaMoviment;
		if(cartaSobre!=null){
			Pila pilaDesti=piles[cartaSobre.getNumPila()];
			//Sumar a final,bloquejar si el top de alguna pila ja es tapada o si esta buida
			validaMoviment=validaMoviment(carta,pilaDesti);
		}else{
			validaMoviment=false;
		}
		return validaMoviment;
	}

	@Override
	public boolean validaMoviment(Carta carta, Pila pila){
		boolean res=true;
		if(pila==null || pila.isPilaBaralla() || pila.isPilaDestapades()){
			res=false;
		}else{
			//Sumar a final
			if(pila.isPilaFinal()){
				if(!carta.isOpen()){
					res=false;
				}else if(pila.isEmpty()){
					//As
					if(carta.getNum()!=1){
						res=false;
					}
				}else{
					Carta topCarta=pila.getTopCarta();
					//Mateixa pal
					if(!topCarta.isOpen() || topCarta.getPal()!=carta.getPal() ||
						//+1
						topCarta.getNum()+1!=carta.getNum()){
						res=false;
					}
				}
				
				Pila pilaActual=getPila(carta.getNumPila());
				//Si ve d'una pila de joc, nomes pot pujar la carta de sobre
				if(pilaActual!=null && pilaActual.isPilaJoc()){
					//Si no es la carta de sobre es que no pot baixar
					Carta topCarta=pilaActual.getTopCarta();
					if(!carta.equals(topCarta)){
						res=false;
					}
				}
	
			//Obligatori que getCarta estigui destapada i sigui corVella
			}else if(pila.isPilaJoc()){
				if(!carta.isOpen()){
					res=false;
				}else if(pila.isEmpty()){
					//Rei
					if(carta.getNum()!=13){
						res=false;
					}
				}else{
					Carta topCarta = pila.getTopCarta();

					//Diferents colors i 1 de diferencia
					if(!topCarta.isOpen() || topCarta.getColor()==carta.getColor() ||
						topCarta.getNum()!=carta.getNum()+1){
						res=false;
					}
				}
			}
		}
		return res;
	}
	
	/**
	 * Detecta si hi han algún moviment possible disponible en l'estat actual del joc
	 * Per la ràpidesa del joc. L'automovimient sempre ha de ser una jugada possible
	 * - Joc - possible
	 * - Per get 1 o una altra fila - possible
	 * - Baixar-la a una fila entre las cartes de baix -> no
	 * - Baixar-la a una buida...
	 * 		- Si esta fora del deck -> no
	 * 		- Si no tenia res a sobre -> Possible
	 * 		- Si hi havia algo a sobre -> no
	 * @return NUll si no hi han movimients disponibles
	 */
	@Override
	public Carta[] detectAvailableMovement(){
		//Primer recorrer totes las cartest per suut i despues per suelo
		//Sino sempre tendrem el primer que agafarem
		//Excepte si es el cas anterior
		//Si hi ha
		boolean movPossible=false;
		Carta[] res=null;
		Carta trobat=null;
        int pilesLIST[]={PILA_JOC1, PILA_JOC2, PILA_JOC3, PILA_JOC4,
                        PILA_JOC5, PILA_JOC6, PILA_JOC7, PILA_DESTAPADES, PILA_BARALLA};
		for(int cont1=0;cont1<pilesLIST.length && !movPossible;cont1++){
			Pila pila=piles[pilesLIST[cont1]];
			// Foundations are not in pilesLIST, so this test always passes. It is the isPilaJoc
			// branch that does the filtering.
			if(!pila.isPilaFinal()){
				if(pila.isPilaJoc()){
					Carta topCarta=pila.getTopCarta();
					if(topCarta!=null && !topCarta.isOpen()){
						trobat=topCarta;
					}
				}

				// Scans from the top card downwards. Cards are only tried when they are open or
				// still in the deck, and the outer loops stop as soon as movPossible becomes true.
				for(int cont2=pila.getNumCartes()-1;cont2>=0 && !movPossible;cont2--){
					Carta carta=pila.getCarta(cont2);
					if(carta!=null && (carta.isOpen() || carta.getNumPila()==PILA_BARALLA)){
						for(int cont3=0;cont3<NUM_PILES && !movPossible;cont3++){
							Pila pilaDesti=piles[cont3];
							//Amb una altra que no siqui la tapada
							if(cont3!=pilesLIST[cont1]){
								if(validaMoviment(carta, pilaDesti)){
									// For the bottom card of a pile, cont2-1 is -1. The code
									// relies on getCarta returning null for that index, and the
									// king-in-empty-column check below depends on it.
									Carta previousCarta=pila.getCarta(cont2-1);
									trobat=carta;
									movPossible=true;
									//Ni es pila del desti se que lÁ sobre o se que igual podia haver possicions buidas
									if(!pilaDesti.isPilaFinal() && pila.isPilaJoc() && previousCarta!=null && previousCarta.isOpen()){
										movPossible=false;
										res=null;
									}
									//Ni si hay un espacion y lo unico que querso es ponerlo ahi
									if(pila.isPilaJoc() && carta.getNum()==13 && previousCarta==null && !pilaDesti.isPilaFinal()){
										movPossible=false;
										res=null;
									}
								}
							}
						}
					}
				}
			}
		}
		// The first move that passes the checks above ends the scan; if none does, whatever was found
		// last is returned. A face-down top card of a tableau pile also counts as a hint, since it
		// can be turned over.
		if(trobat!=null){
			res=new Carta[]{trobat};
		}
		return res;
	}
	
	/**
	 * En alguns tipus de jocs(algun tipus de pilas) l'Increment es computa
	 * per que tota la pila es pugi veure.
	 * @param cartaHeight Llargada de la carta
	 * @param separaY Separació en l'eix Y de les cartes
	 * @param increm Increment amb el que es pinten les cartes
	 * @return Nou increment per que la pila sigui totalment visible
	 */
	@Override
	public float calculaIncrement(int cartaHeight, int separaY, float increm){
		// Vertical space left for a tableau column: screen height minus two card heights and one
		// gap, the same top offset that getPilaY gives tableau piles. Example: gameHeight 800,
		// cartaHeight 100, separaY 10 leaves 590.
		int gameHeight=this.gameHeight-cartaHeight*2-separaY;
		for(int cont1=PILA_JOC1;cont1<NUM_PILES;cont1++){
			Pila pila=piles[cont1];
			if(pila!=null){
				int totalAmagades=0;
				int totalObertes=0;
				for(int cont2=0;cont2<pila.getNumCartes();cont2++){
					Carta carta=pila.getCarta(cont2);
					if(carta!=null){
						if(carta.isOpen()){
							totalObertes++;
						}else{
							totalAmagades++;
						}
					}
				}
				// The top open card is drawn whole rather than as an increment step, so it is not
				// counted. An empty column leaves this at -1, so its height comes out as minus one
				// increment and never exceeds the limit.
				totalObertes--;
				// Face-down cards are stacked at a third of the increment. Example: 4 hidden and 6
				// open at increm 30 gives 4*10 + 5*30 = 190.
				float gameHeightFila=totalAmagades*(increm/3)+totalObertes*increm;
				if(gameHeightFila>gameHeight){
					//Calcular l'increment que Ès segur
					float newIncrem=gameHeight/(((float)totalAmagades/3)+totalObertes);
					if(newIncrem<increm){
						increm=newIncrem;
					}
				}
			}
		}
		return increm;
	}


}

/*
 * Abstract base for a card-solitaire game that holds the piles, score, timer, settings and a
 * single undo record, while subclasses supply rules, layout and dealing through the abstract
 * methods. The constructor sizes the card ordering, resets statistics, creates the piles, fills
 * the deck pile, starts a round and then records the cards in pile order. initPartida applies any
 * pending settings, recomputes the score floor and calls remena. Every score change goes through
 * getScore(action) with one of the ACTION_ codes and is clamped at minScore. setUndo, addUndo and
 * undo record and replay the steps of the last move.
 */
package com.sybenex.solitaire.classes;

import com.google.gson.annotations.Expose;

public abstract class Partida {
    
    /**
     * Action codes passed to getScore(int), which the subclass maps to point values; code 0 gives
     * the base score at the start of a round.
     */
    public static int ACTION_SCORE_INICIAL= 0;
    public static int ACTION_DESTAPAR_CARTA= 1;
    public static int ACTION_BAIXAR_CARTA= 2;
    public static int ACTION_PUJAR_CARTA= 3;
    public static int ACTION_DESPUJAR_CARTA= 4;
    public static int ACTION_10SEGONS_CARTA= 5;
    public static int ACTION_CLICK_MOVE_HELP= 6;
    public static int ACTION_3CARDS= 7;
    public static int ACTION_3CYCLES= 8;
    public static int ACTION_UNDO_HELP= 9;
    public static int ACTION_SHOW_HINT_HELP= 10;
    public static int ACTION_ON_CICLE_COMPLITED= 11;
    public static int ACTION_MOURE_CARTA= 12;

    /**
     * Stays -1 unless the full constructor sets it.
     */
    @Expose
    private int game= -1;
    
    /**
     * Floor that addScore clamps the score to; recomputed by initPartida for each round.
     */
    @Expose
    private int minScore= 0;    //mínima puntuació actual
    @Expose
    private int score= 0;       //puntuació actual
    /**
     * A running total of finished round scores rather than a best score, which is why getAvgScore
     * divides it by numPartides.
     */
    @Expose
    private int maxScore= 0;    //puntuació màxima
    @Expose
    private int numPartides= 0; //numero de partides jugades

    @Expose
    int secondsCounter= 0;      //comptador de segons de la partida
    @Expose
    private int moviments= 0;   //numero de moviments fets a la partida actual
    
    /**
     * Settings in force for the current round.
     */
    @Expose
    private GameConfig config= null;
    /**
     * Pending settings: they take effect at the next initPartida, and getCurrentConfig reports
     * them until then.
     */
    @Expose
    private GameConfig newConfig= null;
    
    // Piles
    @Expose
    Pila piles[]= null;
    
    // Baralla de joc
    @Expose
    private int numBaralles= 1;
    /**
     * Together with barallaPals and numBaralles this fixes the deck size: values × suits × decks.
     */
    @Expose
    private int barallaCartes[]= null;
    @Expose
    private int barallaPals[]= null;
    /**
     * Starts at 1 each round; cycle() raises it and stops at 3 unless infinite cycles are on.
     */
    @Expose
    private int numCycles= 1;
    
    /**
     * Holds only the last move; null when there is nothing to undo.
     */
    @Expose
    private Moviment undo= null;

    private Fifo cartesOrdenades= null;
    
    int gameHeight= 0;
    int gameWidth= 0;

    /**
     * Leaves piles, deck arrays and ordering unset; getCartesOrdenades and cartaToTop rebuild the
     * ordering when it is needed.
     */
    public Partida() {
        super();
        newConfig= null;
    }
    
    public Partida(int game, int numBaralles, int barallaCartes[], int barallaPals[], GameConfig config) {
        super();

        this.numBaralles= numBaralles;
        this.barallaCartes= barallaCartes;
        this.barallaPals= barallaPals;

        // A null config falls back to the subclass default.
        if (config==null) { config= getDefaultConfig();}
        
        newConfig= null;
        this.game= game;
        this.config= config;

        //inicialitzacions
        initCartesOrdenades();
        // getNumPiles, getPilaBaralla and remena are subclass methods called from this
        // constructor, so they run before the subclass's own field initializers. The order
        // matters: the piles must exist before the deck pile is filled, and ordenaCartes runs last
        // so it sees the cards where remena placed them.
        resetScore();
        initPiles();
        initBaralles();
        initPartida(0, 0);
        ordenaCartes();
    }
    
    /* Abstractes */

    public abstract String getCodiRecord();

    public abstract void    remena(int x, int y);
    public abstract void    robarCartes(Pila pila);
    public abstract void    completa(Carta carta);
    public abstract void    completa(Carta cartaOrigen, Carta cartaDesti);
    public abstract void    completa(Carta carta, Pila pilaDesti);
    
    public abstract boolean validaMoviment(Carta cartaOrigen, Carta cartaDesti);
    public abstract boolean validaMoviment(Carta carta, Pila pilaDesti);
    public abstract boolean validaMoviment(Carta carta);
    public abstract boolean validaCartaUtilitzable(Carta carta);
    
    public abstract boolean isPilaDestapades(int i);
    
    public abstract Pila    getPilaBaralla();
    public abstract boolean isPilaBaralla(int i);
    public abstract int     getPilaBitmapIndex(int i);
    public abstract float   calculaIncrement(int cartaHeight, int separaY, float incr);
    
    public abstract Carta[] detectAvailableMovement();
    
    public abstract int     getNumPilesRow();
    public abstract int     getNumPiles();
    public abstract int     getPilaX(Pila pila, int cartaWidth, int separaX);
    public abstract int     getPilaY(Pila pila, int screenHeight, int cartaHeight, int separaY, float incr);

    public abstract int     getScore(int cartaAction);
    public abstract GameConfig getDefaultConfig();

    public abstract boolean isPilaJoc(int i);
    public abstract boolean isPilaFinal(int i);
    public abstract Pila    getAutoMove(Carta carta);
    public abstract void    recupera();
    public abstract boolean isGameOver();
    public abstract boolean canShowScore();
    public abstract boolean canCycle();
    public abstract boolean canInfinityCycles();
    public abstract boolean canLeftHanded();
    public abstract boolean canClickMove();
    public abstract boolean canClickUndo();
    public abstract boolean canShowHint();
    public abstract boolean can_1card();

    /* Initialitzadors */
    
    public void initCartesOrdenades() {
        // Capacity is the total card count, e.g. 13 values × 4 suits × 2 decks = 104.
        cartesOrdenades= new Fifo(barallaCartes.length*barallaPals.length*numBaralles);
    }

    public void initPiles() {
        // Each pile receives its index p, which getPila and the undo record use to find it again.
        piles= new Pila[getNumPiles()];
        for (int p=0 ; p<getNumPiles() ; p++) {
            if (piles[p]==null) {
                piles[p]= new Pila(this, p);
            }
            piles[p].clear();
        }
    }
    
    public void initBaralles() {
        // Cards are numbered in order with the suit varying fastest, so with 13 values and 4
        // suits, deck b, value index 2, suit index 1 gets 52b + 2·4 + 1. undo looks cards up by
        // this number.
        Pila pila= getPilaBaralla();
        int cartaNum= 0;
        for(int b=0 ; b<numBaralles ; b++) {
            for(int num=0 ; num<barallaCartes.length ; num++) {
                for(int pal=0 ; pal<barallaPals.length ; pal++) {
                    Carta carta= new Carta(cartaNum, b, barallaCartes[num], barallaPals[pal], false);
                    pila.addCarta( carta );
                    cartaNum++;
                }
            }
        }
    }
    
    /**
     * A pending config is swapped in before anything else, so the score floor and remena both see
     * the new settings.
     */
    public void initPartida(int x, int y) {
        if (newConfig!=null) {
            config= newConfig;
        }
        newConfig= null;
        
        numCycles= 1;
        moviments= 0;

        minScore= 0;
        // The floor is the base score plus the ACTION_3CARDS value when not in one-card mode, plus
        // the ACTION_3CYCLES value when cycles are limited; with showScore off it stays 0.
        if (config.showScore) {
            minScore= getScore(Partida.ACTION_SCORE_INICIAL);
            if (!config._1card) {
                minScore+= getScore(Partida.ACTION_3CARDS);
            }
            if (!config.infinityCycles) {
                minScore+= getScore(Partida.ACTION_3CYCLES);
            }
        }
        score= minScore;
        secondsCounter= 0;
        
        // Dealing happens last, after counters and score are reset.
        remena(x, y);
    }

    public Pila getPila(int p) {
        // Out-of-range indices, including the -1 stored for a missing pile in the undo record,
        // give null.
        if ((p>=0)&&(p<piles.length)) {
            return piles[p];
        }
        return null;
    }

    public void clear() {
    }
        
    public int getSecondsCounter() {
        return secondsCounter;
    }

    public int getScore() {
        return score;
    }
    public int getMaxScore() {
        return maxScore;
    }
    public int getNumPartides() {
        return numPartides;
    }

    public int getAvgScore() {
        if (numPartides<=0) { return 0;}
        // Integer division, e.g. a total of 250 over 3 rounds gives 83; with no rounds played the
        // result is 0.
        return (maxScore/numPartides);
    }
    
    public int getGame() {
        return game;
    }

    public boolean getShowScore() {
        return config.showScore;
    }
    public boolean getInfinityCycles() {
        return config.infinityCycles;
    }
    public boolean get1Cards() {
        return config._1card;
    }
    public boolean getLeftHanded() {
        return config.leftHanded;
    }
    public boolean getClickMove() {
        return config.clickMove;
    }
    public boolean getClickUndo() {
        return config.clickUndo;
    }
    public boolean getShowHint() {
        return config.showHint;
    }
    
    public GameConfig getCurrentConfig() {
        if (newConfig!=null) {
            return newConfig;
        }
        return config;
    }

    public GameConfig getGameConfig() {
        return config;
    }

    public Fifo getCartesOrdenades() {
        if (cartesOrdenades==null) {
            initCartesOrdenades();
        }
        return cartesOrdenades;
    }

    public boolean canUndo() {
        return (undo!=null);
    }
    
    /**
     * Scans from the last pile down and stops at the first hit, so where piles overlap a
     * higher-numbered pile wins; excloure is handed to each pile's own test.
     */
    public Carta getClickedCarta(Carta excloure, int x, int y, int width, int height) {
        int p;
        Carta trobade= null;
        for (p=getNumPiles()-1 ; (p>=0)&&(trobade==null) ; p--) {
            Pila pilaActual= getPila(p);
            if (pilaActual!=null) {
                trobade= pilaActual.clickedCarta(excloure, x, y, width, height);
            }
        }
        return trobade;
    }
    
    public Pila getClickedPila(int x, int y) {
        int p;
        Pila trobade= null;
        // Scans in ascending order and returns the first pile that reports a click.
        for (p=0 ; (p<getNumPiles())&&(trobade==null) ; p++) {
            Pila pilaActual= getPila(p);
            if (pilaActual!=null) {
                if (pilaActual.isClicked(x, y)) {
                    trobade= pilaActual;
                }
            }
        }
        return trobade;
    }

    public void setNewConfig(GameConfig config) {
        this.newConfig= config;
    }

    public void addScore(int tipo) {
        // Points are added only when the score is shown, but the clamp always applies: with a
        // floor of 0, a score of 5 and an action worth -10, the result is 0 rather than -5.
        if (config.showScore) {
            score+= getScore(tipo);
        }
        if (score<minScore) {
            score= minScore;
        }
    }     

    public void setMinScore(int minScore) {
        this.minScore= minScore;
    }

    public void incTime() {
        secondsCounter++;
        
        // Fires on seconds 10, 20, 30 and so on.
        if (secondsCounter%10==0) {
            addScore(ACTION_10SEGONS_CARTA);
        }
    }
    
    public void setLeftHanded(boolean isChecked) {
        config.leftHanded= isChecked;
    }
    
    public void setGameHeight(int height) {
        this.gameHeight= height;
    }
    
    public void setGameWidth(int width) {
        this.gameWidth= width;
    }
    
    public void onTime() {
        // Runs on every timer tick and lets each pile advance its own movement; it expects
        // initPiles to have filled the array.
        for (int p=0 ; p<getNumPiles() ; p++) {
            piles[p].move();
        }
    }
    
    public void ordenaCartes() {
        if (cartesOrdenades==null) {
            initCartesOrdenades();
        }
        // Rebuilt from scratch: pile 0 first, and within each pile by card index.
        cartesOrdenades.clear();
        for (int p=0 ; p<getNumPiles() ; p++) {
            Pila pilaActual= getPila(p);
            if (pilaActual!=null) {
                for (int c=0 ; c<pilaActual.getNumCartes() ; c++) {
                    Carta carta= pilaActual.getCarta(c);
                    if (carta!=null) {
                        cartesOrdenades.add(carta);
                    }
                }
            }
        }
    }

    public boolean cycle() {
        boolean res= false;
        // Because numCycles starts at 1, limited mode allows two cycles (1→2, 2→3) and then
        // returns false without calling recupera.
        if ((numCycles<3)||(config.infinityCycles)) {
            numCycles++;
            recupera();
            addScore(ACTION_ON_CICLE_COMPLITED);
            res= true;
        }
        return res;
    }
    
    public void finishGame() {
        // A round counts toward the statistics only if the score was shown and setUndo recorded at
        // least one move; the current score is zeroed either way.
        if ((config.showScore)&&(moviments>0)) {
            maxScore+= score;
            numPartides++;
        }
        score= 0;
    }

    public void resetScore() {
        // Clears the statistics and the move count, but not the current score.
        maxScore= 0;
        numPartides= 0;
        moviments= 0;
    }

    public void cartaToTop(Carta carta) {
        if (cartesOrdenades==null) {
            initCartesOrdenades();
        }
        // Only a card that the Fifo actually held and returned is pushed back.
        Carta carta1= cartesOrdenades.remove(carta);
        if (carta1!=null) {
            cartesOrdenades.push(carta1);
        }
    }
    
    /**
     * Replaces any previous record. A missing card or pile is stored as -1, and a move whose
     * origin equals its destination is neither recorded nor counted.
     */
    public void setUndo(Pila pilaOrig, Pila pilaDesti, Carta carta) {
        clearUndo();
        int c= -1;
        int p0= -1;
        int p1= -1;
        
        if (carta!=null) {
            c= carta.getNumCarta();
        }
        if (pilaOrig!=null) {
            p0= pilaOrig.getNumPila();
        }
        if (pilaDesti!=null) {
            p1= pilaDesti.getNumPila();
        }

        if (p0!=p1) {
            undo= new Moviment(c, p0, p1);

            moviments++;
        }
    }

    public void addUndo(Pila pilaOrig, Pila pilaDesti, Carta carta) {
        // Only extends a record that setUndo has started, so a step added before any setUndo is
        // dropped.
        if (undo==null) { return;}
        int c= -1;
        int p0= -1;
        int p1= -1;
        
        if (carta!=null) {
            c= carta.getNumCarta();
        }
        if (pilaOrig!=null) {
            p0= pilaOrig.getNumPila();
        }
        if (pilaDesti!=null) {
            p1= pilaDesti.getNumPila();
        }
        
        if (p0!=p1) {
            undo.addMoviment(c, p0, p1);
        }
    }

    public void undo() {
        boolean complited= false;
        if (undo!=null) {
            // Replays up to three recorded steps newest first, so a chained move is unwound before
            // the move that caused it. A step with no origin pile only hides the card, and a card
            // sent back to the deck goes face down again.
            for (int i=2 ; i>=0 ; i--) {
                if (!undo.isEmptyMoviment(i)) {
                    Pila pilaOrig= getPila(undo.numPilaOrigLIST[i]);
                    Pila pilaDesti= getPila(undo.numPilaDestiLIST[i]);
                    
                    if (pilaDesti!=null) {
                        // The card is looked up by its number in the destination pile, where it
                        // now lies, and is handed back to the origin by copiaCartesA.
                        Carta carta= pilaDesti.getCartaByNum(undo.numCartaLIST[i]);
                        if (carta!=null) {
                            if (pilaOrig!=null) {
                                pilaDesti.copiaCartesA(carta, pilaOrig);
                                if (pilaOrig.isPilaBaralla()) carta.hide();
                            }
                            else {
                                carta.hide();
                            }
                            complited= true;
                        }
                    }
                }
            }
            // Drops the record, so a second undo() does nothing until a new move is recorded.
            undo.clear();
            clearUndo();
        }
        // The undo action is scored only when at least one card was actually restored.
        if (complited) {
            addScore(ACTION_UNDO_HELP);
        }
    }

    public void clearUndo() {
        this.undo= null;
    }

}

package com.sybenex.solitaire.classes;

import com.google.gson.annotations.Expose;

/**
 * One undo record: up to three steps, each a card number with the piles it left and reached;
 * -1 stands for none, and a step with all three at -1 is empty.
 */
public class Moviment {
    /**
     * A record holds at most three steps; addMoviment drops any after the third.
     */
    private static final int MAX_MOVIMENTS = 3;

    @Expose
    public int numCartaLIST[] = new int[MAX_MOVIMENTS];
    @Expose
    public int numPilaOrigLIST[] = new int[MAX_MOVIMENTS];
    @Expose
    public int numPilaDestiLIST[] = new int[MAX_MOVIMENTS];

    public Moviment(int numCarta, int numPilaOrig, int numPilaDesti) {
        // clear must run first. Java fills new int arrays with 0, which isEmptyMoviment does not
        // take as empty.
        clear();
        addMoviment(numCarta, numPilaOrig, numPilaDesti);
    }

    /** Fills the first empty step; a full record keeps its three steps. */
    public void addMoviment(int numCarta, int numPilaOrig, int numPilaDesti) {
        for (int i = 0; i < MAX_MOVIMENTS; i++) {
            if (isEmptyMoviment(i)) {
                numCartaLIST[i] = numCarta;
                numPilaOrigLIST[i] = numPilaOrig;
                numPilaDestiLIST[i] = numPilaDesti;
                return;
            }
        }
    }

    public boolean isEmptyMoviment(int i) {
        // All three must be -1. A step where only some are -1 counts as filled.
        return numCartaLIST[i] == -1 && numPilaOrigLIST[i] == -1 && numPilaDestiLIST[i] == -1;
    }

    public void clear() {
        for (int i = 0; i < MAX_MOVIMENTS; i++) {
            numCartaLIST[i] = -1;
            numPilaOrigLIST[i] = -1;
            numPilaDestiLIST[i] = -1;
        }
    }
}

package com.sybenex.solitaire.classes;

import com.google.gson.annotations.Expose;

/**
 * The options of one game. The default: score shown, one-card draw, three rounds, tap to move,
 * undo and hints on, right-handed.
 */
public class GameConfig {
    @Expose
    public boolean showScore = true;
    /**
     * true draws one card at a time from the stock, false three.
     */
    @Expose
    public boolean _1card = true;
    @Expose
    public boolean infinityCycles = false;
    @Expose
    public boolean clickMove = true;
    @Expose
    public boolean clickUndo = true;
    @Expose
    public boolean leftHanded = false;
    @Expose
    public boolean showHint = true;

    public GameConfig() {
    }

    /**
     * The parameter order differs from the field order: leftHanded comes before clickMove and
     * clickUndo.
     */
    public GameConfig(boolean showScore, boolean _1card, boolean infinityCycles, boolean leftHanded, boolean clickMove, boolean clickUndo, boolean showHint) {
        this.showScore = showScore;
        this._1card = _1card;
        this.infinityCycles = infinityCycles;
        this.leftHanded = leftHanded;
        this.clickMove = clickMove;
        this.clickUndo = clickUndo;
        this.showHint = showHint;
    }
}

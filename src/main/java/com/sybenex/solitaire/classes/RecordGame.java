/*
 * Pairs a game id with its display name for Gson. Both reads go through StringUtils.notNull, and
 * the name passes through StringUtils.copy with a limit of 40 when set.
 */
package com.sybenex.solitaire.classes;

import cat.lib.utils.StringUtils;

import com.google.gson.annotations.Expose;

public class RecordGame {
    //region Variables
    @Expose
    private String id = null;
    @Expose
    private String nom = null;
    //endregion

    //region Override Methods
    @Override
    public String toString() {
        // Uses the raw field, not getId, so an unset id prints as GAME.null.
        return "GAME." + this.id;
    }
    //endregion

    //region Getters
    public String getId() {
        return StringUtils.notNull(id);
    }
    public String getNom() {
        return StringUtils.notNull(nom);
    }
    //endregion

    //region Setters
    public void setId(String id) { this.id = id; }
    public void setNom(String nom) { this.nom = StringUtils.copy(nom,40); }
    //endregion
}

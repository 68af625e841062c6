/*
 * Holds one high-score entry (game id, player name, points, date, rank position and user id), each
 * field marked @Expose for Gson. When set, the game id and name pass through StringUtils.copy with
 * a limit of 12; when read, they pass through StringUtils.notNull.
 */
package com.sybenex.solitaire.classes;

import cat.lib.utils.StringUtils;

import com.google.gson.annotations.Expose;

// Solitaire Game : Records class
public class Record {

    //region Variables
    @Expose
    private int id = 0;
    @Expose
    private String idGame = null;
    @Expose
    private String nom = null;
    @Expose
    private long punts = 0;
    @Expose
    private String data = null;
    @Expose
    private int posicio = 0;
    @Expose
    private String idUser = null;
    //endregion

    //region Override Methods
    @Override
    public String toString() { return "RECORD." + this.id; }
    //endregion

    //region Getters
    public int getId() { return id; }
    public String getIdGame() { return StringUtils.notNull(idGame); }
    public String getNom() { return StringUtils.notNull(nom); }
    /**
     * Unlike the game id and name, the date and user id are returned as stored, so they can be
     * null.
     */
    public String getData() { return data; }
    /**
     * Points are kept as a long but returned narrowed to int; a value stored through setPunts
     * always fits, since that setter takes an int.
     */
    public int getPunts() { return ((int)punts); }
    public int getPosicio() { return posicio; }
    public String getIdUser() { return idUser; }
    //endregion

    //region Setters
    public void setId(int id) { this.id = id; }
    public void setIdGame(String idGame) { this.idGame = StringUtils.copy(idGame,12); }
    public void setNom(String nom) { this.nom = StringUtils.copy(nom,12); }
    public void setData(String data) { this.data = data; }
    public void setPunts(int punts) { this.punts = punts; }
    public void setPosicio(int posicio) { this.posicio = posicio; }
    public void setIdUser(String idUser) { this.idUser = idUser; }
    //endregion
}

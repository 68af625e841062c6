package com.sybenex.solitaire.classes;

import android.graphics.Color;

import com.google.gson.annotations.Expose;

/**
 * A card: its rank (ace 1 to king 13), suit (1 cors, 2 diamants, 3 trebols, 4 piques), the pile
 * that holds it, and where it stands on the board and is heading.
 */
public class Carta {
    public static final int[] CARTES_BARALLA_FRANCESA = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13};
    public static final int[] CARTES_BARALLA_FRANCESA_REDUIDA = {1, 2, 3, 4, 5, 6, 7, 8};
    public static final int[] CARTES_BARALLA_FRANCESA_AMPLIADA = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20};
    public static final int[] PALS_BARALLA_FRANCESA = {1, 2, 3, 4};

    @Expose
    private int numCarta = 0;       // Number of the card in the game, unique
    @Expose
    private int baralla = 0;        // Deck it belongs to
    @Expose
    private int num = 0;
    @Expose
    private int pal = 0;
    @Expose
    private boolean open = false;
    /**
     * -1 until a pile takes the card.
     */
    @Expose
    private int numPila = -1;
    @Expose
    private int x = 0;
    @Expose
    private int y = 0;
    /**
     * Not exposed, so a saved card keeps where it stands but not where it was heading.
     */
    private int destiX = 0, destiY = 0;
    private int speed = 1;          // Fewest pixels a step covers

    public Carta(int numCarta, int baralla, int num, int pal, boolean open) {
        this.numCarta = numCarta;
        this.baralla = baralla;
        this.num = num;
        this.pal = pal;
        this.open = open;
    }

    public int getNumCarta() { return numCarta; }
    public int getNum() { return num; }
    public int getPal() { return pal; }
    /** Red for cors and diamants, black for trebols and piques. */
    public int getColor() { return (pal == 1 || pal == 2) ? Color.RED : Color.BLACK; }
    public boolean isOpen() { return open; }
    public void open() { open = true; }
    public void hide() { open = false; }
    public int getNumPila() { return numPila; }
    public void setNumPila(int numPila) { this.numPila = numPila; }
    public int getX() { return x; }
    public int getY() { return y; }

    public void setPos(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public void setDesti(int x, int y, int speed) {
        destiX = x;
        destiY = y;
        // Clamped to 1. A speed of 0 would make distance / 3 round to 0 and leave the card stuck 1
        // or 2 pixels short.
        this.speed = Math.max(speed, 1);
    }

    /** Face down, standing (and resting) at x, y. */
    public void init(int x, int y) {
        // The destination is set to the position too, so a later move leaves the card where it is.
        hide();
        setPos(x, y);
        destiX = x;
        destiY = y;
    }

    /** One step toward the destination: a third of the way, at least speed pixels, landing on it. */
    public void move() {
        x = step(x, destiX);
        y = step(y, destiY);
    }

    /**
     * From 0 to 90 at speed 5 the steps land on 30, 50, 63, 72, 78, 83, 88 and then 90.
     */
    private int step(int from, int to) {
        int distance = Math.abs(to - from);
        // Within speed pixels it lands on the target itself, so it never overshoots.
        if (distance <= speed) return to;
        return from + Integer.signum(to - from) * Math.max(distance / 3, speed);
    }

    public boolean isClicked(int clickX, int clickY, int width, int height) {
        // Both edges count, so a card covers width + 1 by height + 1 pixels.
        return clickX >= x && clickX <= x + width && clickY >= y && clickY <= y + height;
    }
}

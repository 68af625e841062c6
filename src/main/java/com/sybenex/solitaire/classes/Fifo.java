package com.sybenex.solitaire.classes;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

/**
 * An ordered list of cards: index 0 is the bottom, the last one the top.
 */
public class Fifo {
    /**
     * One generator shared by every Fifo.
     */
    private static final Random random = new Random();

    @Expose
    private ArrayList<Carta> cartes = null;

    public Fifo() {
        this(10);
    }

    public Fifo(int capacity) {
        cartes = new ArrayList<Carta>(capacity);
    }

    public int size() { return cartes.size(); }

    public Carta get(int index) { return cartes.get(index); }

    /**
     * Same as push: both append at the top.
     */
    public void add(Carta carta) { cartes.add(carta); }

    /** Onto the top. */
    public void push(Carta carta) { cartes.add(carta); }

    public Carta remove(int index) { return cartes.remove(index); }

    /** The removed card, or null when it is not in the list. */
    public Carta remove(Carta carta) {
        // Carta does not override equals, so this finds that very object, not an equal-looking
        // card.
        int index = cartes.indexOf(carta);
        return index == -1 ? null : cartes.remove(index);
    }

    public int indexOf(Carta carta) { return cartes.indexOf(carta); }

    public boolean isEmpty() { return cartes.isEmpty(); }

    public void clear() { cartes.clear(); }

    /**
     * A times of 0 or less leaves the order as it is.
     */
    public void shuffle(int times) {
        for (int i = 0; i < times; i++) {
            Collections.shuffle(cartes, random);
        }
    }
}

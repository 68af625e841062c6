package com.sybenex.solitaire.classes;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.google.gson.annotations.Expose;

public class Pila {
    //region Constants
    private final String[] bitmaps = {"empty1","empty2","empty3","empty4"};
    //endregion

    //region Variables Stack Definition
    // .....................................................
    // INSTANCE STACK VARIABLES
    private Partida partida = null;             // Reference to the game
    @Expose
    private int numPila = 0;                    // Stack Id
    @Expose
    private String bitmapName = null;            // Empty space bitmap
    @Expose
    public Fifo cartes = null;                 // Stack's cards
    private Rect rect = null;                   // Bounds
    private Bitmap bitmap = null;               // Bitmap assign to the empty space
    // .....................................................
    //endregion
    //// region Constructor | init
    public Pila() {
        cartes = new Fifo();
    }
    public Pila(Partida p, int n) {
        this.partida = p;
        this.numPila = n;

        // Initial capacity of 20; the stack can still grow past it if Fifo grows on add.
        cartes = new Fifo(20);
        // A -1 index means this stack shows no empty-space bitmap, so bitmapName stays null.
        int pos = p.getPilaBitmapIndex(n);
        if (pos != -1)
            this.bitmapName = bitmaps[pos];
        else
            this.bitmapName = null;
    }

    /**
     * Overload, not an override of Object.equals: two stacks match only by numPila, and
     * collections using equals(Object) will not call it.
     */
    public boolean equals(Pila pila) {
        return pila != null && pila.numPila == this.numPila;
    }
    //endregion
    //region Private functions
    // Send the top card to another stack (without opening it)
    private Carta sendCartTo(Pila desti) {
        Carta carta = null;

        // The top of the stack is the last element; an empty stack gives -1 and nothing moves.
        int index = cartes.size() - 1;
        if (index >= 0) {

            carta = cartes.get(index);

            if (carta != null) {
                // Remove before adding so the card is never in both stacks at once.
                cartes.remove(index);
                desti.addCarta(carta);
                // Runs after the card has changed stacks, so the game sees the card with its new
                // stack number.
                partida.cartaToTop(carta);
            }

        }

        return carta;
    }

    // Send a card to another stack
    private void sendCardTo(Pila desti, int index) {

        // An out-of-range index, including -1 from indexOf on a card not in the stack, is ignored.
        if (index >= 0 && index < cartes.size()) {

            Carta carta = cartes.get(index);

            if (carta != null) {
                cartes.remove(index);
                desti.addCarta(carta);
                partida.cartaToTop(carta);
            }

        }

    }
    //endregion
    //region Setters
    public void setPartida(Partida partida) {
        this.partida = partida;
    }
    public void setRect(Rect rect){
        this.rect = rect;
    }
    public void setBitmap(Bitmap bitmap) { this.bitmap = bitmap; }
    //endregion
    //region Getters cards&stacks
    public String getBitmapName() {
        return bitmapName;
    }
    // # Cards
    public int getNumCartes() { return cartes.size(); }
    // Assigned bitmap get
    public Bitmap getBitmap() {
        return bitmap;
    }
    // Stack's card getters and card's index at the stack
    public int indexOf(Carta carta) { return cartes.indexOf(carta); }
    /**
     * Returns null on an empty stack.
     */
    public Carta getTopCarta() {
        Carta carta = null;
        int index = cartes.size() - 1;

        if (index >= 0) {
            carta = cartes.get(index);
        }

        return carta;
    }
    public Carta getCarta(int index) {
        Carta carta = null;

        if (index >= 0 && index < cartes.size()) {
            carta = cartes.get(index);
        }

        return carta;
    }
    /**
     * Linear search that stops at the first card whose number matches; null if none does.
     */
    public Carta getCartaByNum(int num) {
        Carta carta = null;

        for (int i = 0; carta == null && i < cartes.size(); i++) {
            Carta c = cartes.get(i);
            if (c != null && c.getNumCarta() == num) {
                carta = c;
            }
        }

        return carta;
    }
    // Stack bounds
    public Rect getRect() { return rect; }
    // Stack ID
    public int getNumPila() { return numPila; }
    // Check if the stack belongs to a place
    public boolean isPilaFinal() { return partida.isPilaFinal(numPila); }
    /**
     * These checks go through partida, so they need setPartida after building with the no-arg
     * constructor.
     */
    public boolean isPilaBaralla() { return partida.isPilaBaralla(numPila); }
    public boolean isPilaDestapades() { return partida.isPilaDestapades(numPila); }
    public boolean isPilaJoc() { return partida.isPilaJoc(numPila); }
    // Is empty
    public boolean isEmpty() { return cartes.isEmpty(); }
    //endregion

    //region Public functions
    // Add card to the stack
    public void addCarta(Carta carta) {
        if (carta != null) {
            cartes.add(carta);
            // The card records which stack holds it; every move between stacks goes through here.
            carta.setNumPila(numPila);
        }
    }

    // Shuffle function
    public void remena(int vegades, int x, int y) {

        // Every card is re-initialised at the given position before the order changes.
        for (int i = 0; i < cartes.size(); i++) {
            Carta carta = cartes.get(i);
            if (carta != null) {
                carta.init(x,y);
            }
        }

        cartes.shuffle(vegades);

    }

    // Shuffle 2 times
    public void remena(int x, int y) {
        remena(2, x, y);
    }

    // Move card to another stack, and open it if required
    public Carta enviaCartaA(Pila desti, boolean obrir) {
        Carta carta = sendCartTo(desti);

        if (carta != null && obrir) {
            carta.open();
        }

        return carta;
    }

    // Move card to another stack without opening
    public Carta enviaCartaA(Pila desti) {
        return enviaCartaA(desti, false);
    }

    // Send all card to another stacej
    public void enviaCartesA(Pila desti) {
        // Always takes the top card, so the cards reach desti in reverse order.
        while (cartes.size() > 0) {
            sendCartTo(desti);
        }
    }

    // Copy card to another
    public void copiaCartaA(Carta carta, Pila desti) {
        // A card not in this stack gives -1, which sendCardTo ignores.
        int index = cartes.indexOf(carta);
        sendCardTo(desti, index);
    }

    // Copy cards from index to another stack
    public void copiaCartesA(Carta carta, Pila desti) {
        int index = cartes.indexOf(carta);

        // Keeps removing at the same index; each removal shifts the next card down, so the run
        // from the card to the top moves in its original order. A card not in this stack (index
        // -1) moves nothing.
        while (index >= 0 && cartes.size() > index) {
            sendCardTo(desti, index);
        }

    }

    // Copy all cartes to another stack
    public void copiaCartesA(Pila desti) {
        while (!cartes.isEmpty()) {
            // Taking from the bottom each time keeps the original order in desti, unlike
            // enviaCartesA.
            sendCardTo(desti, 0);
        }
    }

    // Open the last card in the stack
    public Carta openTopCarta() {
        Carta carta = getTopCarta();

        if (carta != null) {
            carta.open();
        }

        return carta;
    }

    // open all stack cards
    public void openAll() {
        for (int i = 0; i < cartes.size(); i++) {
            Carta carta = cartes.get(i);
            if (carta != null) {
                carta.open();
            }
        }
    }

    // hide all stack cards
    public void hideAll() {
        for (int i = 0; i < cartes.size(); i++) {
            Carta carta = cartes.get(i);
            if (carta != null) {
                carta.hide();
            }
        }
    }

    // Checks if stack is clicked
    public boolean isClicked(int clickX, int clickY) {
        boolean clic = false;

        if (rect != null) {
            // Edges count as inside; with no bounds set the stack is never clicked.
            if (rect.left <= clickX && rect.right >= clickX && rect.top <= clickY && rect.bottom >= clickY) {
                clic = true;
            }
        }

        return clic;
    }

    // Check if card is clicked
    public Carta clickedCarta(Carta exclobCarta, int clickX, int clickY, int width, int height) {
        Carta trobat = null;

        // Searches from the top down so that, where cards overlap, the one drawn last wins;
        // exclobCarta is skipped.
        for (int i = cartes.size() - 1; i >= 0 && trobat == null; i--) {
            Carta carta = cartes.get(i);
            if (carta != null && carta.equals(exclobCarta) == false) {
                if (carta.isClicked(clickX, clickY, width, height)) {
                    trobat = carta;
                }
            }
        }

        return trobat;
    }

    // Empty the stack and removes all cards
    public void clear() {
        cartes.clear();
    }

    // Move all cmponent cards
    public void move() {
        for (int i = 0; i < cartes.size(); i++) {
            Carta carta = cartes.get(i);
            if (carta != null) {
                carta.move();
            }
        }
    }
    //endregion
}

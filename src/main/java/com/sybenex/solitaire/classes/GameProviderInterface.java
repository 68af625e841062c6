package com.sybenex.solitaire.classes;

/**
 * What a game board offers the game it shows.
 */
public interface GameProviderInterface {
    /**
     * Lets a game ask the board for a sound without holding any audio itself.
     */
    void playSound(int sound);
}

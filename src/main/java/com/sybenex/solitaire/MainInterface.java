/*
 * Lists what GameView calls on its host activity: a shared Gson, game-over and undo-state notices,
 * sounds by index, a pixel size for a dp count, the card face, card back and background bitmaps,
 * switching card back or background, and the orientation.
 */
package com.sybenex.solitaire;

import android.content.res.Resources;
import android.graphics.Bitmap;

import com.google.gson.Gson;

/**
 * What GameView needs from the activity that holds it.
 */
public interface MainInterface {
    Gson getJson();
    void onGameOver();
    void onUndoChange();
    void playSound(int index);
    int getPixels(int dps);
    Bitmap getFrontalBitmap(int num, int pal);
    Bitmap getReversBitmap();
    Bitmap getBackgroundBitmap();
    boolean isRandomRevers();
    boolean isRandomBackground();
    void nextRevers();
    void nextBackground();
    boolean isLandscape();
    Resources getResources();
    String getPackageName();
}

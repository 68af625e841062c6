/*
 * Hosts one solitaire game (a Partida) on a SurfaceView, draws it and turns touch gestures into
 * moves. Three TimerEx timers drive it: timer forwards ticks to partida.onTime, refreshTimer
 * animates the info panel, the pulsing highlights and the long press and then redraws, and
 * framesTimer runs once a second for the frame count, game clock, hint delay and panel idle
 * timeout. Touches pick a card or pile on down, track the drop target on move, and apply the move
 * through partida.completa on release. Work that touches bitmaps or hints is flagged and done at
 * the start of the next drawGame. Bitmaps are recycled here when replaced and in clear(), which
 * also sets destroyed to stop all further drawing.
 */
package com.sybenex.solitaire;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import cat.lib.timers.TimerEx;
import cat.lib.timers.Timezable;
import cat.lib.utils.NumberToString;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.sybenex.solitaire.classes.Carta;
import com.sybenex.solitaire.classes.Fifo;
import com.sybenex.solitaire.classes.GameConfig;
import com.sybenex.solitaire.classes.GameProviderInterface;
import com.sybenex.solitaire.classes.Partida;
import com.sybenex.solitaire.classes.PartidaFreeCell;
import com.sybenex.solitaire.classes.PartidaKlondike;
import com.sybenex.solitaire.classes.PartidaMemory;
import com.sybenex.solitaire.classes.PartidaPyramid;
import com.sybenex.solitaire.classes.PartidaSpider;
import com.sybenex.solitaire.classes.Pila;
import com.sybenex.solitaire.utils.AppUtils;

public class GameView extends SurfaceView implements SurfaceHolder.Callback, Timezable, GameProviderInterface {

    // Constants:
    public final static int      GAME_NONE           = -1;
    /**
     * Game ids passed to the constructor and compared with partida.getGame(). The memory variants
     * use 7 to 9 while pyramid, free cell and spider use 2 to 6, so the values do not follow
     * declaration order.
     */
    public final static int      GAME_KLONDIKE_VEGAS = 0;
    public final static int      GAME_KLONDIKE_NORMAL= 1;
    public final static int      GAME_MEMORY_EASY    = 7;
    public final static int      GAME_MEMORY_NORMAL  = 8;
    public final static int      GAME_MEMORY_DIFFICULT=9;
    public final static int      GAME_PYRAMID        = 2;
    public final static int      GAME_FREE_CELL      = 3;
    public final static int      GAME_SPIDER_1PAL    = 4;
    public final static int      GAME_SPIDER_2PALS   = 5;
    public final static int      GAME_SPIDER_4PALS   = 6;

    /**
     * Sound ids handed unchanged to activity.playSound.
     */
    public  final static int     SOUND_WINNER        = 0;
    public  final static int     SOUND_CARTA         = 1;
    public  final static int     SOUND_REMENA        = 2;
    public  final static int     SOUND_LOSER         = 3;
    public  final static int     SOUND_ERROR         = 4;

    /**
     * Starting value of framesAverage before the first one-second sample replaces it.
     */
    private final int            MAX_FRAMES          = 32;
    /**
     * Period in milliseconds given to timer and refreshTimer; 31 ms gives about 32 ticks per
     * second.
     */
    private final int            DELAY               = 31; // Retrasa entre frames
    /**
     * Shared three-state values for the info panel, the join highlight and the hint highlight.
     */
    private final int            STATUS_NONE         = 0;
    private final int            STATUS_SHOWING      = 1;
    private final int            STATUS_HIDDING      = 2;
    /**
     * Counted in framesTimer ticks of one second; the hint shows once hintTimerCounter exceeds 8,
     * that is on the 9th tick after a reset.
     */
    private final int            HINT_TIMER          = 8;  // Segons
    /**
     * Counted in refreshTimer ticks; 64 ticks of 31 ms is about 2 seconds of holding before a long
     * press fires.
     */
    private final int            LONG_CLICK_DELAY    = 64; // Frames


    /**
     * framesTimer ticks every 1000 ms, the other two every DELAY ms; each is told apart by
     * reference in onTimer.
     */
    private TimerEx              timer = null, framesTimer = null, refreshTimer = null;

    // Partida:
    private Partida              partida = null;

    // Controls de mida de layout:
    private int                  screenWidth = -1, screenHeight = -1;
    /**
     * Set in resize from the screen width and the pile count per row; -1 means no layout yet.
     */
    private int                  cartaWidth = -1,  cartaHeight = -1;
    private int                  separaX = -1,      separaY = -1;
    /**
     * Spacing step between stacked cards, recomputed every frame by partida.calculaIncrement. It
     * also sets the drag threshold on release (incr/3) and the fan step of the face-up pile.
     */
    private float                incr =0;
    /**
     * Vertical shift of all piles below the portrait title bar; added to every pile's Y.
     */
    private int                  desplY = 0;
    /**
     * How far the score panel is pushed below the bottom edge; 0 means fully shown.
     */
    private int                  desplScoreY = 0;
    /**
     * Card height divided by width, taken from the first front bitmap; resize needs it for
     * cartaHeight.
     */
    private double               proporcioCarta = 0.0;
    private float                densitat = 0.0f;          // Densitat per a calcular el diametre de la "bola" del longClick.

    // Variables de control:
    private int                  framesCounter = 0, framesAverage = MAX_FRAMES, frames = 0;
    /**
     * hintTimerCounter counts seconds since the hint was last reset; hintTransparency is the
     * overlay alpha, moved by 5 per refresh tick while the status is not NONE.
     */
    private int                  hintTimerCounter = 0, hintTransparency = 0, hintTransparencyStatus = STATUS_NONE;
    /**
     * -1 means no finger is down. Otherwise it counts refresh ticks since touch down and also sets
     * the radius of the long-press circle.
     */
    private int                  longClickCounter = -1;
    /**
     * Set when a long press on the deck pile changed the card back, so that the release does not
     * also draw cards.
     */
    private boolean              reversChanged = false;
    /**
     * Once true, no surface callback or timer tick draws again; only clear() sets it.
     */
    private boolean              destroyed = false;
    /**
     * True from newGame until the first finger release.
     */
    private boolean              noMoviments = true;

    /**
     * Seconds the score panel has stayed idle and visible; it starts hiding after 10.
     */
    private int                  infoPanelCounter = 0;
    private int                  infoPanelStatus  = STATUS_NONE;

    /**
     * Alpha and state of the pulsing overlay on the card currently under a dragged card.
     */
    private int                  joinTransparency = 0;
    private int                  joinTransparencyStatus = STATUS_NONE;


    /**
     * refreshing blocks re-entry into onDraw. onNewGame and onClearHintedCarts defer bitmap
     * reloading and hint recomputation to the next drawGame.
     */
    private boolean              canvasCreated = false;
    private boolean              refreshing = false;
    private boolean              onPlay = false;
    private boolean              onNewGame = false;
    private boolean              onClearHintedCarts = false;

    private Canvas               canvas = null;

    /**
     * Finger position in view coordinates: raw screen position minus the view's screen origin
     * stored by resize.
     */
    private int                  touchX = 0, touchY = 0;
    private int                  startTouchX = 0, startTouchY = 0;
    /**
     * Offset from the finger to the picked card's top-left corner, so a dragged card keeps the
     * spot where it was grabbed.
     */
    private int                  startDesplX = 0, startDesplY = 0;
    private int                  viewTouchX = 0, viewTouchY = 0;
    /**
     * focusedPila is the pile touched on down. selectedCarta is the card being dragged, or null
     * for the deck pile or a non-usable card.
     */
    private Pila                 focusedPila = null;
    private Carta                selectedCarta = null;

    /**
     * Drop targets tracked during ACTION_MOVE; joinedPila is updated only when no card lies under
     * the finger.
     */
    private Carta                joinedCarta = null;
    private Pila                 joinedPila = null;

    /**
     * Cards returned by partida.detectAvailableMovement; drawCarta highlights only the first two
     * entries.
     */
    private Carta                hintedCartes[] = null;

    // Bitmaps:
    private Bitmap               frontals[] = null;
    /**
     * Overlay bitmap drawn, with varying alpha, over joined and hinted cards.
     */
    private Bitmap               cartaFocused = null;
    private Bitmap               reversBitmap = null, backgroundBitmap = null;
    /**
     * rectCartaBitmap is taken once from the first loaded front and serves as the source rectangle
     * for fronts, backs, pile images and the overlay.
     */
    private Rect                 rectFonsBitmap = null;
    private Rect                 rectCartaBitmap = null;
    private Rect                 rectScreen = null;
    private SurfaceHolder        holder = null;

    /**
     * Owning screen; it supplies bitmaps, JSON, sounds, pixel conversion and the undo and
     * game-over callbacks.
     */
    private MainInterface        activity = null;

    /**
     * The context must be an Activity, since it is cast to one for the superclass. activity is
     * assigned before loadPartida because loading uses activity.getJson().
     */
    public GameView(MainInterface context, int game, String partida_json){
        super((Activity) context);

        this.activity = context;

        // Display density, used to scale the long-press circle.
        densitat = getResources().getDisplayMetrics().density;
        frontals = new Bitmap[52];
        // A saved game is reused only if it parses and is for the same game id; otherwise a fresh
        // game of that id is built.
        partida = loadPartida(partida_json, game);
        if (partida == null || partida.getGame() != game) {
            if (game == GAME_KLONDIKE_NORMAL) {
                partida = new PartidaKlondike(game, null, PartidaKlondike.SCORE_TYPE_NORMAL);
            } else if (game == GAME_KLONDIKE_VEGAS) {
                partida = new PartidaKlondike(game, null, PartidaKlondike.SCORE_TYPE_VEGAS);
            } else if (game == GAME_PYRAMID) {
                partida = new PartidaPyramid(game, null);
            } else if (game == GAME_FREE_CELL) {
                partida = new PartidaFreeCell(game, null);
            } else if (game == GAME_SPIDER_1PAL) {
                // The three spider ids pass 0, 1 and 2 as the second argument.
                partida = new PartidaSpider(game, 0, null);
            } else if (game == GAME_SPIDER_2PALS) {
                partida = new PartidaSpider(game, 1, null);
            } else if (game == GAME_SPIDER_4PALS) {
                partida = new PartidaSpider(game, 2, null);
            } else if (game == GAME_MEMORY_EASY) {
                partida = new PartidaMemory(game, null, PartidaMemory.BARALLA_REDUIDA);
            } else if (game == GAME_MEMORY_NORMAL) {
                partida = new PartidaMemory(game, null, PartidaMemory.BARALLA_NORMAL);
            } else if (game == GAME_MEMORY_DIFFICULT) {
                partida = new PartidaMemory(game, null, PartidaMemory.BARALLA_AMPLIADA);
            }
        }
        // initFrontal sets proporcioCarta and rectCartaBitmap, which resize and every draw depend
        // on; initPiles needs partida already set.
        initFrontal();
        initRevers();
        initBackground();
        initPiles();

        // Inicia Sincronitzacio:
        timer = new TimerEx();
        refreshTimer = new TimerEx();
        framesTimer = new TimerEx();

        getHolder().addCallback(this);
        start();
    }

    @Override
    public void onTimer(TimerEx sender) {
        // Plain game ticks go to the Partida; everything else here is view animation.
        if (sender == timer) partida.onTime();
        else if (sender == refreshTimer) {

            // Info Panel:
            if (infoPanelStatus == STATUS_HIDDING) {
                // The fully hidden offset is 1.25 × getPixels(18). For example, 36 px gives 36 + 9
                // = 45, reached at 2 px per tick in 23 ticks.
                int pixels = getPixels(18);
                pixels += pixels / 4;
                desplScoreY+=2;
                if (desplScoreY>pixels) {
                    desplScoreY = pixels;
                    infoPanelStatus = STATUS_NONE;
                    infoPanelCounter = 0;
                }
            }
            // STATUS_SHOWING slides the panel back up to offset 0, then returns to idle and restarts the
            // idle count.
            if (infoPanelStatus == STATUS_SHOWING) {
                desplScoreY-=2;
                if (desplScoreY<=0) {
                    desplScoreY=0;
                    infoPanelStatus = STATUS_NONE;
                    infoPanelCounter = 0;
                }
            }
            // Giny de Join:
            if (joinTransparencyStatus == STATUS_SHOWING) {
                // Ping-pong pulse: alpha rises by 5 from 0 and turns at 120 (24 ticks), falls back
                // to 0 and wraps at -5 (25 ticks), so a full cycle is 49 ticks, about 1.5 s. Only
                // clearJoinCart stops it.
                joinTransparency += 5;
                if (joinTransparency>=119) {
                    joinTransparencyStatus = STATUS_HIDDING;
                }
            } else if (joinTransparencyStatus == STATUS_HIDDING) {
                joinTransparency -= 5;
                if (joinTransparency<0) {
                    joinTransparencyStatus = STATUS_SHOWING;
                    joinTransparency = 0;
                }
            }
            // Giny de Hint:
            if (hintTransparencyStatus == STATUS_SHOWING) {
                hintTransparency += 5;
                if (hintTransparency>=119) {
                    hintTransparencyStatus = STATUS_HIDDING;
                }
            } else if (hintTransparencyStatus == STATUS_HIDDING) {
                hintTransparency -= 5;
                if (hintTransparency<0) {
                    hintTransparencyStatus = STATUS_SHOWING;
                    hintTransparency = 0;
                }
            }
            // The counter returns to 0, not -1, after firing, so holding longer repeats the action
            // every 64 ticks. Only a touch on empty space (background change) or on the deck pile
            // (card back change) reacts.
            if (longClickCounter!=-1) {
                longClickCounter++;
                if (longClickCounter>=LONG_CLICK_DELAY) {
                    longClickCounter=0;
                    if (focusedPila == null) {
                        nextBackground();
                    } else
                    if (focusedPila.isPilaBaralla()) {
                        nextRevers();
                        reversChanged = true;
                    }
                }
            }
            // A redraw is skipped if the previous one is still inside onDraw or the view was
            // cleared.
            if (!refreshing && !destroyed) {
                refresh();
            }
        } else if (sender == framesTimer) {
            // For example, framesAverage 32 and a count of 30 give (32 + 30) / 2 = 31.
            framesAverage = (framesAverage+framesCounter)/2;
            frames = framesCounter;
            framesCounter = 0;
            partida.incTime();
            hintTimerCounter++;
            // The hint appears only once per reset: it needs more than 8 idle seconds, no hint
            // showing, hints enabled in the game, and a move found. Each appearance adds
            // ACTION_SHOW_HINT_HELP to the score.
            if (hintTimerCounter>HINT_TIMER && hintTransparencyStatus==STATUS_NONE&&partida.getShowHint()&&hintedCartes!=null) {
                hintTransparencyStatus=STATUS_SHOWING;
                hintTransparency=0;
                partida.addScore(Partida.ACTION_SHOW_HINT_HELP);
            }
            // The panel hides after more than 10 seconds in the idle state; a touch on empty space
            // or newGame brings it back.
            if (infoPanelStatus == STATUS_NONE) {
                infoPanelCounter++;
                if (infoPanelCounter > 10) {
                    infoPanelStatus = STATUS_HIDDING;
                }
            }
        }
    }

    @Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Layout depends on the surface size, so it is recomputed before the redraw.
        if (!destroyed) {
            resize();
            refresh();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Timers are restarted whenever a surface appears, unless clear() already ran.
        if (!destroyed) {
            start();
            refresh();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Only stops the timers; destroyed stays false, so a later surfaceCreated restarts play.
        stop();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The refreshing flag keeps nested draws out. The first draw lays out the view, since
        // screenWidth stays -1 until initSize or resize runs.
        if (canvas!=null) if (!refreshing && !destroyed) {
            refreshing=true;

            // Inicialitza mides i posicions dels elements (es fa la primera vegada que s'executa aquest mètode):
            if (screenWidth == -1) initSize();

            drawGame(canvas);
            refreshing=false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) { // Framework invokes this method for each new MotionEvent:

        // Masking strips the pointer index, so only the base action code is compared.
        int action = event.getAction() & MotionEvent.ACTION_MASK;

        // Raw coordinates are used and made relative with the origin saved in resize, so touches
        // before the first resize are offset by the whole screen position.
        touchX = (int)event.getRawX() - viewTouchX;
        touchY = (int)event.getRawY() - viewTouchY;
        switch (action) {
            // A card hit takes priority over a pile hit; the pile is then the one owning that
            // card.
            case MotionEvent.ACTION_DOWN: {
                startTouchX = touchX;
                startTouchY = touchY;
                longClickCounter=0;
                reversChanged = false;
                Carta carta = partida.getClickedCarta(null, touchX, touchY, cartaWidth, cartaHeight);
                Pila pila   = null;
                if (carta!=null) pila = partida.getPila(carta.getNumPila());
                else pila = partida.getClickedPila(touchX, touchY);
                if (pila!=null) {
                    // The deck pile is only focused here; drawing cards or cycling happens on
                    // release, so a long press can change the card back instead.
                    if (pila.isPilaBaralla()) {
                        focusedPila = pila;
                        selectedCarta = null;
                    } else {
                        // Cards the game marks as not usable are treated as a press on their pile
                        // with nothing selected.
                        if (!partida.validaCartaUtilitzable(carta)) carta = null;
                        if (carta != null) {
                            focusedPila = pila;
                            selectedCarta = carta;
                            startDesplX = selectedCarta.getX()-startTouchX;
                            startDesplY = selectedCarta.getY()-startTouchY;
                            if (selectedCarta!=null) {
                                Pila pilaActual = partida.getPila(selectedCarta.getNumPila());
                                if (pilaActual!=null) {
                                    int indexCarta = pilaActual.indexOf(selectedCarta);
                                    // Raises the picked card and every card above it in its pile
                                    // to the top of the draw order, so the dragged run is painted
                                    // over all other cards.
                                    for (int cont2=indexCarta; cont2<pila.getNumCartes(); cont2++) {
                                        Carta cartaActual = pilaActual.getCarta(cont2);
                                        partida.cartaToTop(cartaActual);
                                    }
                                }
                            }
                        }
                    }
                } else {
                    // A touch on neither a card nor a pile slides the score panel back into view.
                    infoPanelStatus = STATUS_SHOWING;
                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                noMoviments = false;
                longClickCounter = -1;
                if (selectedCarta!=null) {
                    // A release counts as a drag if the finger moved more than incr/3 on either
                    // axis; for example, incr 30 gives a 10 px threshold. Otherwise it is a tap.
                    if (Math.abs(startTouchX-touchX)>incr/3.0f||Math.abs(startTouchY-touchY)>incr/3.0f) {
                        // A drop onto a card is tried before a drop onto a pile. The error sound
                        // plays only when a card was under the finger.
                        if (partida.validaMoviment(selectedCarta, joinedCarta)) {
                            partida.completa(selectedCarta, joinedCarta);
                            playSound(SOUND_CARTA);
                            activity.onUndoChange();
                        } else
                        if (partida.validaMoviment(selectedCarta, joinedPila)) {
                            partida.completa(selectedCarta, joinedPila);
                            playSound(SOUND_CARTA);
                            activity.onUndoChange();
                        } else if (joinedCarta!=null) {
                            playSound(SOUND_ERROR);
                        }
                    } else
                    if (selectedCarta!=null && partida.getClickMove()) {
                        // For a tap, with tap to move on, the game's own single-card move is tried
                        // first, then an automatic destination. If both fail, the error sound plays
                        // and ACTION_CLICK_MOVE_HELP is added to the score.
                        if (partida.validaMoviment(selectedCarta)) {
                            partida.completa(selectedCarta);
                            playSound(SOUND_CARTA);
                            activity.onUndoChange();
                        } else {
                            Pila pilaDesti = partida.getAutoMove(selectedCarta);
                            if (pilaDesti != null) {
                                partida.completa(selectedCarta, pilaDesti);
                                playSound(SOUND_CARTA);
                                activity.onUndoChange();
                            } else {
                                playSound(SOUND_ERROR);
                                partida.addScore(Partida.ACTION_CLICK_MOVE_HELP);
                            }
                        }
                    }
                } else if (focusedPila!=null && focusedPila.isPilaBaralla()) {
                    if (!reversChanged) {
                        Carta carta = partida.getClickedCarta(null, touchX, touchY, cartaWidth, cartaHeight);
                        Pila pila   = null;
                        if (carta!=null) pila = partida.getPila(carta.getNumPila());
                        else pila = partida.getClickedPila(touchX, touchY);
                        if (focusedPila.equals(pila)) {
                            if (focusedPila.getNumCartes() > 0) {
                                partida.robarCartes(focusedPila);
                                activity.onUndoChange();
                                onClearHintedCarts=true;
                                playSound(SOUND_CARTA);
                            } else {
                                if (partida.canCycle()) {
                                    if (partida.cycle()) {
                                        onClearHintedCarts=true;
                                        playSound(SOUND_REMENA);
                                    } else {
                                        playSound(SOUND_ERROR);
                                    }
                                }
                            }
                        }
                    }
                }
                // Every release clears the selection and drop targets, asks for hints to be
                // recomputed at the next draw, and checks for game over.
                selectedCarta = null;
                focusedPila = null;
                joinedPila = null;
                clearJoinCart();
                onClearHintedCarts=true;
                if (partida.isGameOver()) {
                    activity.onGameOver();
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // Moving more than 1/60 of the view width from the touch-down point cancels the
                // long press; for example, 1080 / 60 = 18 px.
                int elastic = getWidth()/60;
                if (Math.abs(startTouchX-touchX)>elastic||Math.abs(startTouchY-touchY)>elastic) longClickCounter=-1;
                Carta cartaActual = partida.getClickedCarta(selectedCarta, touchX, touchY, cartaWidth, cartaHeight);
                if (cartaActual==null) joinedPila = partida.getClickedPila(touchX, touchY);
                // The pulse restarts from alpha 0 only if it was idle, so sliding between target
                // cards does not make it flicker.
                if (partida.validaCartaUtilitzable(cartaActual)) {
                    joinedCarta = cartaActual;
                    if (joinTransparencyStatus==STATUS_NONE) joinTransparency=0;
                    joinTransparencyStatus=STATUS_SHOWING;
                } else {
                    clearJoinCart();
                }
                break;
            }

        } // end switch
        // Every event is consumed, so ACTION_MOVE and ACTION_UP keep arriving for the gesture.
        return true;
    }

    /**
     * The can* queries forward to the Partida and report which options the current game offers.
     */
    public boolean canShowScore() {
        return partida.canShowScore();
    }
    public boolean can_1card() {
        return partida.can_1card();
    }
    public boolean canInfinityCycles() {
        return partida.canInfinityCycles();
    }
    public boolean canLeftHanded() {
        return partida.canLeftHanded();
    }
    public boolean canClickMove() {
        return partida.canClickMove();
    }
    public boolean canClickUndo() {
        return partida.canClickUndo();
    }
    public boolean canShowHint() {
        return partida.canShowHint();
    }

    /**
     * Resets the hint delay, hides any showing hint, and fetches a new candidate move. It runs
     * from drawGame when onClearHintedCarts is set.
     */
    private void clearHintedCarts() {
        hintTimerCounter=0;
        hintTransparencyStatus=STATUS_NONE;
        hintedCartes=null;
        onClearHintedCarts = false;
        hintTimerCounter=0;
        hintedCartes = partida.detectAvailableMovement();
    }

    /**
     * Stops the join pulse and forgets the card; joinedPila is left as is.
     */
    private void clearJoinCart() {
        joinTransparencyStatus = STATUS_NONE;
        joinedCarta = null;
    }

    /**
     * Returns null for a null or unparsable string, which makes the constructor build a fresh
     * game. The memory ids have no branch here, so they always start fresh.
     */
    private Partida loadPartida(String partida_json, int game) {
        Partida partida = null;
        if (partida_json!=null) try {
            if (game==GAME_KLONDIKE_VEGAS) {
                partida = activity.getJson().fromJson(partida_json, PartidaKlondike.class);
            } else if (game==GAME_KLONDIKE_NORMAL) {
                partida = activity.getJson().fromJson(partida_json, PartidaKlondike.class);
            } else if (game==GAME_PYRAMID) {
                partida = activity.getJson().fromJson(partida_json, PartidaPyramid.class);
            } else if (game==GAME_FREE_CELL) {
                partida = activity.getJson().fromJson(partida_json, PartidaFreeCell.class);
            } else if (game==GAME_SPIDER_1PAL) {
                partida = activity.getJson().fromJson(partida_json, PartidaSpider.class);
            } else if (game==GAME_SPIDER_2PALS) {
                partida = activity.getJson().fromJson(partida_json, PartidaSpider.class);
            } else if (game==GAME_SPIDER_4PALS) {
                partida = activity.getJson().fromJson(partida_json, PartidaSpider.class);
            }
        } catch (JsonSyntaxException | JsonIOException | IllegalArgumentException e) {
        }
        if (partida!=null) {

            // Posa la partida a les pila:
            for (int cont1 = 0; cont1 < partida.getNumPiles(); cont1++) {
                Pila pila = partida.getPila(cont1);
                if (pila!=null) {
                    pila.setPartida(partida);
                }
            }
            partida.ordenaCartes();
        }
        return partida;
    }

    /**
     * Looks up a drawable by name and decodes it; proporcioCarta follows each decoded bitmap,
     * while rectCartaBitmap is set only on the first call.
     */
    public Bitmap getCarta(String NOM){
        int res = getResources().getIdentifier(NOM, "drawable", activity.getPackageName());
        Bitmap carta = BitmapFactory.decodeResource(getResources(), res);
        proporcioCarta = ((double)carta.getHeight())/((double)carta.getWidth());
        if (rectCartaBitmap==null) {
            rectCartaBitmap = new Rect(0, 0, carta.getWidth(), carta.getHeight());
        }
        return carta;
    }

    /**
     * Fills the 52 slots with num 1 to 13 for suit 1, then suit 2, and so on. Slot = (pal-1)*13 +
     * (num-1), the index drawCarta uses; for example, pal 2, num 5 gives slot 17.
     */
    public void initFrontal() {
        int num = 1, pal = 1;
        for (int cont1 = 0; cont1<frontals.length; cont1++) {
            Bitmap carta = activity.getFrontalBitmap(num, pal);

            Bitmap tempBitmap = frontals[cont1];
            frontals[cont1] = carta;
            // The old bitmap is recycled only after its slot already holds the new one.
            if (tempBitmap!=null && !tempBitmap.isRecycled()) tempBitmap.recycle();

            if (cont1==0) {
                proporcioCarta = ((double)carta.getHeight())/((double)carta.getWidth());
            }
            if (rectCartaBitmap==null) {
                rectCartaBitmap = new Rect(0, 0, carta.getWidth(), carta.getHeight());
            }

            num++;
            if (num>13) {
                pal++;
                num=1;
            }
        }
        // The overlay is decoded once and kept until clear().
        if (cartaFocused==null)
            cartaFocused = BitmapFactory.decodeResource(getResources(), R.drawable.carta_focused);
    }

    /**
     * The activity moves to the next back choice, and the reload is forced so the change shows
     * even if random backs are off.
     */
    public void nextRevers() {
        activity.nextRevers();
        initRevers(true);
    }

    public void nextBackground() {
        activity.nextBackground();
        initBackground(true);
    }

    /**
     * Reloads when backs are random, when forced, or when none is loaded yet; otherwise the
     * current back is kept. The old bitmap is recycled after the swap.
     */
    public void initRevers(boolean forced) {
        if (activity.isRandomRevers() || forced || reversBitmap==null) {
            Bitmap tempBitmap = reversBitmap;
            reversBitmap = activity.getReversBitmap();
            if (tempBitmap!=null && !tempBitmap.isRecycled()) tempBitmap.recycle();
        }
    }

    public void initRevers() {
        initRevers(false);
    }

    /**
     * Same reload rule as initRevers; the source rectangle is rebuilt because a new background may
     * have a different size.
     */
    public void initBackground(boolean forced) {
        if (activity.isRandomBackground() || forced || backgroundBitmap==null) {
            Bitmap tempBitmap = backgroundBitmap;
            backgroundBitmap = activity.getBackgroundBitmap();
            rectFonsBitmap = new Rect(0, 0, backgroundBitmap.getWidth(), backgroundBitmap.getHeight());
            if (tempBitmap!=null && !tempBitmap.isRecycled()) tempBitmap.recycle();
        }
    }

    public void initBackground() {
        initBackground(false);
    }

    /**
     * Only piles that name a drawable get a placeholder image; drawEmptyPila draws nothing for the
     * rest.
     */
    private void initPiles() {
        for (int cont1 = 0; cont1 < partida.getNumPiles(); cont1++) {
            Pila pila = partida.getPila(cont1);
            String recurs = pila.getBitmapName();
            if (recurs!=null) {
                int res = getResources().getIdentifier(recurs, "drawable", activity.getPackageName());
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), res);
                pila.setBitmap(bitmap);
            }
        }
    }

    public int getPixels(int unitDips) {
        return activity.getPixels(unitDips);
    }

    /**
     * Cards fill the width: cartaWidth = (screenWidth - (pw-1)*2) / pw. For example, 1080 px and 7
     * piles give (1080 - 12) / 7 = 152; with a proportion of 1.5, the height is 228.
     */
    private void resize() {
        separaX = 2;
        separaY = 4;
        screenWidth = getWidth();
        screenHeight = getHeight();
        int pw = partida.getNumPilesRow();
        cartaWidth = (screenWidth-(pw-1)*separaX)/pw;
        cartaHeight = (int)(cartaWidth*proporcioCarta);
        rectScreen = new Rect(0, 0, screenWidth, screenHeight);
        if (backgroundBitmap==null) initBackground();
        int[] location = new int[2];
        // The screen origin saved here is subtracted from raw touch coordinates in onTouchEvent.
        getLocationOnScreen(location);
        viewTouchX = location[0];
        viewTouchY = location[1];
    }

    /**
     * Called from onDraw only while screenWidth is -1; resize then fills in the whole layout.
     */
    private void initSize() {
        screenWidth = getWidth();
        screenHeight = getHeight();
        resize();
        canvasCreated=true;
    }

    /**
     * Skips null or already recycled bitmaps, since bitmaps are recycled when replaced and in
     * clear().
     */
    private void drawBitmap(Canvas canvas, Bitmap bitmap, Rect origen, Rect desti, Paint paint) {
        if (bitmap!=null && !bitmap.isRecycled()) canvas.drawBitmap(bitmap, origen, desti, paint);
    }

    private void drawCarta(Canvas canvas, Carta c) {
        if (c!=null) {
            // Maps suit and rank to the frontals slot built by initFrontal; out-of-range indices
            // draw nothing for open cards.
            int index = (c.getPal()-1)*13+(c.getNum()-1);
            Bitmap bitmap = null;
            if (c.isOpen()) {
                if (index < frontals.length && index>=0) bitmap = frontals[index];
            } else bitmap = reversBitmap;
            if (bitmap!=null) {
                int sx = c.getX(), sy = c.getY();
                Rect desti = new Rect(sx, sy, cartaWidth+sx, cartaHeight+sy);
                drawBitmap(canvas, bitmap, rectCartaBitmap, desti, null);
                // Join carta act:
                if (joinTransparencyStatus!=STATUS_NONE) {
                    // Alpha follows the pulse, between 0 and about 120 of 255.
                    Paint paint = new Paint();
                    paint.setAlpha(joinTransparency);
                    if (c.equals(joinedCarta))
                        drawBitmap(canvas, cartaFocused, rectCartaBitmap, desti, paint);
                }
                // Current HINT:
                if (hintTransparencyStatus!=STATUS_NONE && hintedCartes!=null) {
                    Paint paint = new Paint();
                    paint.setAlpha(hintTransparency);
                    if (c.equals(hintedCartes[0]))
                        drawBitmap(canvas, cartaFocused, rectCartaBitmap, desti, paint);
                    if (hintedCartes.length>=2) {
                        if (c.equals(hintedCartes[1]))
                            drawBitmap(canvas, cartaFocused, rectCartaBitmap, desti, paint);
                    }
                }
            }
        }
    }

    private void drawEmptyPila(Canvas canvas, Pila pila, int posX, int posY) {
        if (pila!=null) {
            if (pila.getBitmap()!=null) {
                Paint paint = new Paint();
                // Placeholders are drawn at alpha 119, about 47% opacity.
                paint.setAlpha(119);
                Bitmap bitmap = pila.getBitmap();
                Rect desti = new Rect(posX, posY, cartaWidth + posX, cartaHeight + posY);
                drawBitmap(canvas, bitmap, rectCartaBitmap, desti, paint);
            }
        }
    }

    // Aquesta funció dibuixa les pilas vuides, per asignar-los els rectangles d'on s'agafen les cartes.
    private void drawPilaBase(Canvas canvas, Pila pila) {
        // The rectangle stored on the pile records its screen slot for this frame, including the
        // portrait shift desplY.
        int posX = partida.getPilaX(pila, cartaWidth, separaX);
        int posY = partida.getPilaY(pila, screenHeight, cartaHeight, separaY, incr)+desplY;
        pila.setRect(new Rect(posX, posY, cartaWidth+posX, cartaHeight+posY));
        drawEmptyPila(canvas, pila, posX, posY);
    }

    private void posicionaCartes(Pila pila) {
        // Variables importants de la carta
        int inicioX = partida.getPilaX(pila, cartaWidth, separaX);
        int inicioY = partida.getPilaY(pila, screenHeight, cartaHeight, separaY, incr)+desplY;
        float posX = inicioX;
        float posY = inicioY;

        // Màxim de cartes que es mostren:
        int cartasPasar = pila.getNumCartes();
        // The face-up pile shows at most its last 3 cards. The start is pulled back by
        // incr*(shown-1) against the fan direction, so the top card ends on the pile's own slot.
        // For example, incr 30 and 3 cards give X-60, X-30 and X (mirrored when left-handed).
        if (pila.isPilaDestapades()) {
            if (cartasPasar>3) cartasPasar=3;
            if (partida.getLeftHanded()) {
                posX+= incr*(cartasPasar-1);
            } else {
                posX-= incr*(cartasPasar-1);
            }
        }

        if (pila.getNumCartes()>0) {
            boolean procesoTab = false;
            for (int cont2=0; cont2<pila.getNumCartes(); cont2++) {
                Carta c = pila.getCarta(cont2);
                if (c!=null) {
                    if (pila.isPilaJoc()||pila.isPilaDestapades()||pila.isPilaJoc()||!pila.isPilaBaralla()) {
                    }
                    // Si es troba a les cartes que s'estan movent, llavors el destí (finalX, finalY) s'iguala a la posició actual.

                    if (c.equals(selectedCarta)) {
                        // From the dragged card onward, every card is snapped with setPos instead
                        // of only getting a destination, so the run follows the finger with its
                        // usual stacking gaps.
                        procesoTab = true;
                        posX = touchX+startDesplX;
                        posY = touchY+startDesplY;
                    }
                    if (procesoTab) {
                        c.setPos((int)posX, (int)posY);
                    }
                    c.setDesti((int)posX, (int)posY, 10);
                    // In tableau piles, face-up cards step by incr and face-down ones by incr/3,
                    // so hidden cards take less space.
                    if (pila.isPilaJoc()) {
                        if (c.isOpen()) {
                            posY += incr;
                        }
                        else {
                            posY += incr/3.0f;
                        }
                    }
                    else if (pila.isPilaDestapades() && cont2 >=pila.getNumCartes()-cartasPasar) {
                        if (partida.getLeftHanded()) {
                            posX -= incr;
                        } else {
                            posX += incr;
                        }
                    }
                }
            }
        }
    }

    private void drawCartes(Canvas canvas) {
        // Draws in the game's ordered list, so that order is the z-order; cartaToTop on touch down
        // changes it.
        Fifo cartes = partida.getCartesOrdenades();
        if (cartes!=null)
            for (int cont1 = 0; cont1<cartes.size(); cont1++) {
            Carta carta = cartes.get(cont1);
            drawCarta(canvas, carta);
        }
    }

    /**
     * The black pass followed by a white pass shifted one pixel up and left gives the text a drop
     * shadow.
     */
    private void drawText(Canvas canvas, String text, int x, int y, int pixels, Align align) {
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setTextSize(pixels);
        paint.setTextAlign(align);
        canvas.drawText(text, x, y, paint);

        paint.setColor(Color.WHITE);
        paint.setTextSize(pixels);
        paint.setTextAlign(align);
        canvas.drawText(text, x-1, y-1, paint);
    }

    private void drawScore(Canvas canvas, int pixels, int padding, int margin) {
        // The panel is two text lines tall (pixels*2 + margin*3) at the bottom, pushed down by
        // desplScoreY. For example, pixels 36 and margin 9 give a 99 px panel.
        int sx = 0, sy = screenHeight+desplScoreY-pixels*2-margin*3, width = screenWidth, height = pixels*2+margin*3;

        String linia_1, linia_2 = "", linia_3;
        linia_1 = activity.getResources().getString(R.string.score)+": "+ NumberToString.toNumber(partida.getScore());
        linia_2 = activity.getResources().getString(R.string.max_score)+": "+NumberToString.toNumber(partida.getMaxScore());
        linia_3 = AppUtils.tempsAsString(partida.getSecondsCounter()*100, false);

        // Dibuixa fons del cuadre de score:
        Paint paint = new Paint();
        paint.setColor(Color.argb(136, 0, 0, 0));
        canvas.drawRect(sx, sy, sx+width, sy+height, paint);

        // Linia 1:
        if (partida.getShowScore())
            drawText(canvas, linia_1, sx + padding, sy + pixels + 2, pixels, Align.LEFT);
        drawText(canvas, linia_2, screenWidth / 2, sy + pixels + 2, pixels, Align.CENTER);
        if (partida.getShowScore())
            drawText(canvas, linia_3, screenWidth - padding, sy + pixels + 2, pixels, Align.RIGHT);

        // Linia 2:
        int id_string = R.string.noScoreTitle;
        if (partida.getGame()==GAME_KLONDIKE_VEGAS) {
            id_string = R.string.vegasTitle;
        } else if (partida.getGame()==GAME_KLONDIKE_NORMAL) {
            id_string = R.string.standartTitle;
        } else if (partida.getGame()==GAME_PYRAMID) {
            id_string = R.string.pyramidTitle;
        } else if (partida.getGame()==GAME_FREE_CELL) {
            id_string = R.string.freeCellTitle;
        } else if (partida.getGame()==GAME_SPIDER_1PAL) {
            id_string = R.string.spider1PalTitle;
        } else if (partida.getGame()==GAME_SPIDER_2PALS) {
            id_string = R.string.spider2PalsTitle;
        } else if (partida.getGame()==GAME_SPIDER_4PALS) {
            id_string = R.string.spider4PalsTitle;
        }
        linia_1 = activity.getResources().getString(id_string);
        if (partida.canInfinityCycles()) {
            id_string = R.string._3_rounds;
            if (partida.getInfinityCycles()) {
                id_string = R.string.infinity_rounds;
            }
            linia_2 = activity.getResources().getString(id_string);
        } else {
            linia_2 = "";
        }
        if (partida.can_1card()) {
            id_string = R.string._3_cards;
            if (partida.get1Cards()) {
                id_string = R.string._1_card;
            }
            linia_3 = activity.getResources().getString(id_string);
        } else linia_3 = "";

        sy += pixels+margin;
        drawText(canvas, linia_1, sx + padding, sy + pixels + 2, pixels, Align.LEFT);
        drawText(canvas, linia_2, screenWidth / 2, sy + pixels + 2, pixels, Align.CENTER);
        drawText(canvas, linia_3, screenWidth - padding, sy + pixels + 2, pixels, Align.RIGHT);
    }

    /**
     * Draws only when the game id has a title; the memory ids leave linia_1 null, so no bar is
     * drawn. The bar is pixels + margin*2 tall, with a 1 px white line at its bottom.
     */
    private void drawTitle(Canvas canvas, int pixels, int padding, int margin) {
        String linia_1;
        int sx = 0, sy = 0, width = screenWidth, height = pixels+margin*2;

        int id_string1 = -1, id_string2 = -1;
        if (partida.getGame()==GAME_KLONDIKE_NORMAL) {
            id_string1 = R.string.title_klondike;
            id_string2 = R.string.klondike_subtitle1;
        } else if (partida.getGame()==GAME_KLONDIKE_VEGAS) {
            id_string1 = R.string.title_klondike;
            id_string2 = R.string.klondike_subtitle2;
        } else if (partida.getGame()==GAME_PYRAMID) {
            id_string1 = R.string.title_pyramid;
        } else if (partida.getGame()==GAME_FREE_CELL) {
            id_string1 = R.string.title_free_cell;
        } else if (partida.getGame()==GAME_SPIDER_1PAL) {
            id_string1 = R.string.title_spider;
            id_string2 = R.string.spider_subtitle1;
        } else if (partida.getGame()==GAME_SPIDER_2PALS) {
            id_string1 = R.string.title_spider;
            id_string2 = R.string.spider_subtitle2;
        } else if (partida.getGame()==GAME_SPIDER_4PALS) {
            id_string1 = R.string.title_spider;
            id_string2 = R.string.spider_subtitle3;
        }

        linia_1 = null;
        if (id_string1!=-1){
            linia_1 = activity.getResources().getString(id_string1);
        }
        // id_string2 is set only together with id_string1, so linia_1 is never null when a
        // subtitle is appended.
        if (id_string2!=-1){
            linia_1 += " ("+activity.getResources().getString(id_string2)+")";
        }
        if (linia_1!=null) {

            // Dibuixa fons del quadre del títol:
            Paint paint = new Paint();
            paint.setColor(Color.argb(255, 51, 51, 119));
            canvas.drawRect(sx, sy, sx + width, sy + height - 1, paint);

            paint = new Paint();
            paint.setColor(Color.argb(255, 255, 255, 255));
            canvas.drawRect(sx, sy + height - 1, sx + width, sy + height, paint);

            drawText(canvas, linia_1, sx + padding * 5, sy + pixels + 2, pixels, Align.LEFT);
        }
    }


    /**
     * The radius grows with the held time; for example, counter 32 at density 2 gives 64 px.
     */
    private void drawLongClick(Canvas canvas) {
        if (longClickCounter>0) {
            Paint paint = new Paint();
            paint.setColor(Color.argb(85, 255, 191, 191));
            canvas.drawCircle(touchX, touchY, longClickCounter * densitat, paint);
        }
    }

    private void drawGame(Canvas canvas) {
        // Deferred work runs first, so a new game's bitmaps and fresh hints are in place before
        // anything is drawn.
        if (onNewGame)
            initBitmaps();

        if (onClearHintedCarts)
            clearHintedCarts();

        boolean landscape = activity.isLandscape();
        int pixels  = getPixels(18),
            padding = 2,
            margin = pixels/4;
        partida.setGameHeight(screenHeight);
        partida.setGameWidth(screenWidth);

        // In portrait, piles move down by the title bar height, pixels + margin*3.
        if (!landscape) desplY = pixels+margin*3;

        // Actualitza l'increment:
        incr = partida.calculaIncrement(cartaHeight, separaY, cartaHeight*0.2f);

        canvas.drawColor(Color.BLACK);

        drawBitmap(canvas, backgroundBitmap, rectFonsBitmap, new Rect(0, 0, screenWidth, screenHeight), null);

        // All pile bases and card positions are set before any card is drawn, so cards always
        // paint over every placeholder.
        for (int cont1 = 0; cont1< partida.getNumPiles(); cont1++) {
            drawPilaBase(canvas, partida.getPila(cont1));
            posicionaCartes(partida.getPila(cont1));
        }

        drawCartes(canvas);

        if (partida.getShowScore())
            drawScore(canvas, pixels, padding, margin);
        if (!landscape)
            drawTitle(canvas, pixels, padding, margin);

        // Draw Long Click
        drawLongClick(canvas);

        // Counted per completed draw and sampled each second by framesTimer.
        framesCounter++;
    }

    public int getTime() {
        return partida.getSecondsCounter();
    }

    public int getAvgScore() {
        return partida.getAvgScore();
    }

    public int getMaxScore() {
        return partida.getMaxScore();
    }

    public int getNumPartides() {
        return partida.getNumPartides();
    }

    public int getScore() {
        return partida.getScore();
    }

    public boolean getShowScore() {
        return partida.getShowScore();
    }

    public boolean getClickUndo() {
        return partida.getClickUndo();
    }

    public boolean canUndo() {
        return partida.canUndo();
    }

    public GameConfig getGameConfig() {
        return partida.getGameConfig();
    }

    public GameConfig getCurrentConfig() {
        return partida.getCurrentConfig();
    }

    public boolean isPlaying() {
        return onPlay;
    }

    public boolean isLandscape() {
        return activity.isLandscape();
    }

    public int getGame() {
        return partida.getGame();
    }

    /**
     * Serializes by concrete class. Memory games and any exception give null.
     */
    public String getJsonMapa() {
        String jSon = null;
        try {
            if (partida instanceof PartidaKlondike) {
                jSon = activity.getJson().toJson((PartidaKlondike)partida);
            } else if (partida instanceof PartidaFreeCell) {
                jSon = activity.getJson().toJson((PartidaFreeCell)partida);
            } else if (partida instanceof PartidaPyramid) {
                jSon = activity.getJson().toJson((PartidaPyramid)partida);
            } else if (partida instanceof PartidaSpider) {
                jSon = activity.getJson().toJson((PartidaSpider)partida);
            }
        } catch (Exception e) {
            String string = activity.getResources().getString(R.string.save_error);
            jSon = null;
        }
        return jSon;
    }

    public String getCodiRecord() {
        return partida.getCodiRecord();
    }

    /**
     * Builds the record title from the game label and both options, for example "<title> 1 CARD 3
     * ROUNDS".
     */
    public String getCodiRecordAsTitle() {
        int id_string = R.string.noScoreTitle;
        if (partida.getGame()==GAME_KLONDIKE_VEGAS) {
            id_string = R.string.vegasTitle;
        } else if (partida.getGame()==GAME_KLONDIKE_NORMAL) {
            id_string = R.string.standartTitle;
        } else if (partida.getGame()==GAME_PYRAMID) {
            id_string = R.string.pyramidTitle;
        } else if (partida.getGame()==GAME_FREE_CELL) {
            id_string = R.string.freeCellTitle;
        } else if (partida.getGame()==GAME_SPIDER_1PAL) {
            id_string = R.string.spider1PalTitle;
        } else if (partida.getGame()==GAME_SPIDER_2PALS) {
            id_string = R.string.spider2PalsTitle;
        } else if (partida.getGame()==GAME_SPIDER_4PALS) {
            id_string = R.string.spider4PalsTitle;
        }
        String opcions = " ";
        if (partida.get1Cards()) opcions += "1 CARD";
        else opcions += "3 CARDS";
        if (partida.getInfinityCycles()) opcions += " INFINITY ROUNDS";
        else opcions += " 3 ROUNDS";
        return activity.getResources().getString(id_string)+opcions;
    }

    public boolean noMoviments() {
        return noMoviments;
    }

    public void setNewConfig(GameConfig newConfig) {
        partida.setNewConfig(newConfig);
    }

    /**
     * Called from drawGame while onNewGame is set; clearing the flag keeps it to one reload.
     */
    public void initBitmaps() {
        initBackground();
        initRevers();
        initFrontal();
        onNewGame = false;
    }

    public void setLeftHanded(boolean left_handed) {
        partida.setLeftHanded(left_handed);
    }

    /**
     * destroyed is set first, so no timer tick or surface callback draws while the bitmaps are
     * released. It is never reset, so a cleared view stays inert.
     */
    public void clear() {
        destroyed = true;
        stop();
        partida.clear();
        focusedPila = null;
        selectedCarta = null;
        joinedCarta = null;
        joinedPila = null;
        hintedCartes = null;
        Bitmap tempBitmap;
        for (int cont1=0; cont1<frontals.length; cont1++) {
            tempBitmap = frontals[cont1];
            frontals[cont1]=null;
            if (tempBitmap!=null&&!tempBitmap.isRecycled()) tempBitmap.recycle();
        }
        tempBitmap = cartaFocused;
        cartaFocused = null;
        if (tempBitmap!=null&&!tempBitmap.isRecycled()) tempBitmap.recycle();
        tempBitmap = reversBitmap;
        reversBitmap=null;
        if (tempBitmap!=null&&!tempBitmap.isRecycled()) tempBitmap.recycle();
        tempBitmap = backgroundBitmap;
        backgroundBitmap=null;
        if (tempBitmap!=null&&!tempBitmap.isRecycled()) tempBitmap.recycle();
    }

    @Override
    public void playSound(int i) {
        activity.playSound(i);
    }

    /**
     * Locks the surface canvas, draws inside the holder's monitor, and posts in finally whenever a
     * canvas was obtained. A null canvas from lockCanvas skips drawing.
     */
    public void refresh() {
        holder = getHolder();
        if (holder!=null) {
            try {
                canvas = holder.lockCanvas();
                if (canvas != null) {
                    synchronized (holder) {
                        onDraw(canvas);
                    }
                }
            } finally {
                if (canvas != null) {
                    holder.unlockCanvasAndPost(canvas);
                }
            }
        }
    }

    public void stop() {
        onPlay = false;
        timer.stop();
        framesTimer.stop();
        refreshTimer.stop();
    }

    /**
     * Both fast timers get DELAY for both of their timing arguments, and the frame timer gets 1000
     * ms. The shuffle sound plays on every start, including each surfaceCreated.
     */
    public void start() {
        onPlay = true;
        timer.start(this, DELAY, DELAY, false);
        refreshTimer.start(this, DELAY, DELAY, false);
        framesTimer.start(this, 1000);
        playSound(SOUND_REMENA);
    }

    public void finishGame() {
        // Undo history is cleared, and the activity notified, before the game is finished.
        clearUndo();
        partida.finishGame();
    }

    /**
     * Resets the hint and join state and shows the score panel. It deals from the deck pile's
     * current layout position, and flags the next draw to reload the bitmaps.
     */
    public void newGame(int indexBackground, int indexRevers, int indexFrontal) {
        onNewGame = true;
        noMoviments = true;
        clearUndo();
        hintTimerCounter = 0;
        infoPanelStatus = STATUS_SHOWING;
        hintTransparencyStatus = STATUS_NONE;
        hintedCartes = null;
        joinedCarta = null;

        // Crea la partida:
        Pila p = partida.getPilaBaralla();
        int inicioX = partida.getPilaX(p, cartaWidth, separaX);
        int inicioY = partida.getPilaY(p, screenHeight, cartaHeight, separaY, incr);
        partida.initPartida(inicioX, inicioY);
        initBackground();
        initRevers();
        initFrontal();

        start();
    }

    public void undo() {
        // Hints are recomputed at the next draw, since the undone position may offer different
        // moves.
        onClearHintedCarts = true;
        partida.undo();
        activity.onUndoChange();
    }

    public void clearUndo() {
        partida.clearUndo();
        activity.onUndoChange();
    }

    public void resetScore() {
        partida.resetScore();
        String str = activity.getResources().getString(R.string.recordsDeleted);
    }
}

/*
 * Robolectric tests for the online records of normal Klondike. Each test writes records to a
 * temporary file, serves them through Host.serve, opens Klondike, builds a score, ends the game,
 * and checks which dialog is started and what the records page lists. Records are tab-separated
 * lines in the order id, game, user id, name, score, date and sequence. Name questions are
 * answered with Host.answer. awaitLine polls until the page lists the expected name, because the
 * records come from a separate thread. The player's own line is recognised by the OWN background
 * colour, and any server a test started is stopped after it.
 */
package com.torvitra.solitario4in1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sybenex.solitaire.GameView;
import com.sybenex.solitaire.classes.Partida;
import com.sybenex.solitaire.classes.PartidaKlondike;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import standin.StandInServer;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

/** Online records: submitting a beaten record and the records page. */
@RunWith(RobolectricTestRunner.class)
public class RecordsTest {
    /**
     * Record code for normal Klondike; it tags every served line and is sent as CODI_RECORD where
     * a test builds the reply itself.
     */
    private static final String GAME = "SOLITARIO_KLONDIKE_NORMAL";
    /** Another player's record, as the stand-in keeps it (id, game, idUser, name, score, date, seq). */
    private static final String BEA = "1\t" + GAME + "\tother-user\tBea\t500\t2024-01-01\t1";
    /**
     * Background that marks the player's own line: alpha 34 out of 255 over a red of 191, so other
     * lines are only checked to differ from it.
     */
    private static final int OWN = Color.argb(34, 191, 0, 0);

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private MainActivity activity;
    private GameView view;
    private Partida partida;
    private StandInServer server;

    /**
     * Runs even when an assertion fails mid-test; null means no server was started or the test
     * already stopped it.
     */
    @After
    public void stopServer() {
        if (server != null) Host.unserve(server);
    }

    @Test
    public void aBeatenRecordAsksTheNameAndListsItHighlighted() throws IOException {
        // One other record scoring 500; the test expects the player's total to rank below it, so
        // Ann comes second.
        server = serve(BEA);
        openKlondike();
        int total = scoreUp();
        finishGame();

        // peek leaves the started intent queued rather than consuming it, so Host.answer can still
        // reply to it.
        ShadowActivity.IntentForResult ask = shadowOf(activity).peekNextStartedActivityForResult();
        assertEquals(GameScoreActivity.class.getName(), ask.intent.getComponent().getClassName());
        assertEquals(MainActivity.REQUEST_GAME_SCORE, ask.requestCode);
        assertEquals(total, ask.intent.getIntExtra("SCORE", 0));
        // The reply sends back the same SCORE and the CODI_RECORD taken from the request, as the
        // score dialog would.
        Host.answer(activity, MainActivity.RECORD_SAVE, new Intent().putExtra("NAME", "Ann")
                .putExtra("SCORE", total).putExtra("CODI_RECORD", ask.intent.getStringExtra("CODI_RECORD")));

        // Exactly two lines in rank order: Bea first without the highlight, then Ann with it.
        ViewGroup list = awaitLine("Ann");
        assertEquals(2, list.getChildCount());
        assertLine(list.getChildAt(0), "#1", "Bea", "500");
        assertTrue(background(list.getChildAt(0)) != OWN);
        assertLine(list.getChildAt(1), "#2", "Ann", String.valueOf(total));
        assertEquals(OWN, background(list.getChildAt(1)));
    }

    @Test
    public void anOwnRecordBelowTheTopTwentyIsAddedAfterThem() throws IOException {
        String[] better = new String[20];
        // i from 0 to 19 gives scores 1000 down to 981, all above the player's total, so the
        // player misses the top twenty.
        for (int i = 0; i < 20; i++) better[i] = (i + 1) + "\t" + GAME + "\tuser" + i + "\tP" + i + "\t" + (1000 - i) + "\t2024-01-01\t" + (i + 1);
        server = serve(better);
        openKlondike();
        int total = scoreUp();
        finishGame();
        Host.answer(activity, MainActivity.RECORD_SAVE, new Intent().putExtra("NAME", "Ann")
                .putExtra("SCORE", total).putExtra("CODI_RECORD", GAME));

        ViewGroup list = awaitLine("Ann");
        // Twenty ranked lines plus one: the player's line is appended at index 20, shows +20 in
        // place of a rank, and is still highlighted.
        assertEquals(21, list.getChildCount());
        assertLine(list.getChildAt(19), "#20", "P19", "981");
        assertLine(list.getChildAt(20), "+20", "Ann", String.valueOf(total));
        assertEquals(OWN, background(list.getChildAt(20)));
    }

    @Test
    public void recordsButtonListsTheRecordsAndAnEmptyLineWhenTheServerIsDown() throws IOException {
        server = serve(BEA);
        openKlondike();
        // Opened from the game, the records page must list the single served record.
        activity.findViewById(R.id.btnRecords).performClick();
        assertEquals(1, awaitLine("Bea").getChildCount());

        // With the server stopped, a second visit must still open the page, which then holds one
        // line with the listEmpty text in place of records.
        Host.unserve(server);
        server = null;
        activity.findViewById(R.id.btnBack).performClick();
        assertNotNull(activity.findViewById(R.id.btnRecords));
        activity.findViewById(R.id.btnRecords).performClick();
        ViewGroup list = awaitLine(activity.getString(R.string.listEmpty));
        assertEquals(1, list.getChildCount());
    }

    @Test
    public void aSavedNameIsSubmittedWithoutAskingAndOnlyWhileTheTotalBeatsTheRecord() throws IOException {
        // A saved entry for this game under SETTING_MY_RECORD plus "_" plus the code, with name
        // Ann and punts 0, so any positive total beats it.
        Host.prefs().edit()
                .putString(MainActivity.SETTING_MY_RECORD + "_" + GAME, "{\"nom\":\"Ann\",\"punts\":0}").commit();
        // No records are served, so Ann's line must be the first.
        server = serve();
        openKlondike();
        int total = scoreUp();
        finishGame();
        // No name dialog is started; the submission goes out under the saved name.
        assertNull(shadowOf(activity).peekNextStartedActivityForResult());
        assertLine(awaitLine("Ann").getChildAt(0), "#1", "Ann", String.valueOf(total));

        activity.findViewById(R.id.btnBack).performClick();
        finishGame();                        // a deal without moves: the total stays, no better than the record
        assertNull(shadowOf(activity).peekNextStartedActivityForResult());
        Host.until(() -> activity.findViewById(R.id.recordsSurface) != null);   // a submission would show it
        // Checking only after Host.until has had its chance to show the page means a late
        // submission could not slip past the assertion.
        assertNull(activity.findViewById(R.id.recordsSurface));
    }

    @Test
    public void anEmptyNameIsSubmittedAsNoname() throws IOException {
        server = serve();
        openKlondike();
        int total = scoreUp();
        finishGame();
        // An empty NAME is sent as given; the list must show it as noname at rank 1.
        Host.answer(activity, MainActivity.RECORD_SAVE, new Intent().putExtra("NAME", "")
                .putExtra("SCORE", total).putExtra("CODI_RECORD", GAME));
        assertLine(awaitLine("noname").getChildAt(0), "#1", "noname", String.valueOf(total));
    }

    // ---- helpers ----

    private void openKlondike() {
        activity = Host.launch().get();
        Host.await(activity, R.id.mainMenuSurface);
        view = Host.open(activity, R.id.mnu_klondike, 0);
        partida = Host.partida(view);
    }

    /**
     * Lays all 52 cards face up on the waste, aces on top, then sends ten of them up one tap at a
     * time (+15 each); returns the game's score.
     */
    private int scoreUp() {
        // Ranks 13 down to 1, suits 4 down to 1, make 52 puts; the last is the ace of suit 1, so
        // the four aces end on top.
        for (int num = 13; num >= 1; num--) {
            for (int pal = 4; pal >= 1; pal--) Host.put(partida, PartidaKlondike.PILA_DESTAPADES, num, pal, true);
        }
        Host.frame(view);
        // Each tap takes the current top card; the check then confirms all ten left the waste,
        // since 52 - 42 = 10.
        for (int i = 0; i < 10; i++) Host.tap(view, partida.getPila(PartidaKlondike.PILA_DESTAPADES).getTopCarta());
        assertEquals(10, 52 - partida.getPila(PartidaKlondike.PILA_DESTAPADES).getNumCartes());
        assertTrue(partida.getScore() > 0);
        return partida.getScore();
    }

    /** btnPlay, and Accept on its exit question. */
    private void finishGame() {
        activity.findViewById(R.id.btnPlay).performClick();
        // btnPlay first starts the REQUEST_QUERY_EXIT question; peek leaves it queued so Accept
        // can answer it and end the game.
        assertEquals(MainActivity.REQUEST_QUERY_EXIT, shadowOf(activity).peekNextStartedActivityForResult().requestCode);
        Host.answer(activity, MainActivity.RETURN_ACCEPT, null);
    }

    /** Runs the records thread and the looper until the records page lists name; returns the list. */
    private ViewGroup awaitLine(String name) {
        // Host.until returns false when the page never lists the name; the AssertionError then
        // says what was awaited instead of failing later on a missing list.
        if (!Host.until(() -> lists(name))) throw new AssertionError("the records page did not list " + name);
        return activity.findViewById(R.id.recordSurface);
    }

    /** Whether the records page shows, with a line for name. */
    private boolean lists(String name) {
        ViewGroup list = activity.findViewById(R.id.recordSurface);
        // While loading, the page may be absent or not yet visible; either case counts as not
        // listed yet.
        if (list == null || list.getVisibility() != View.VISIBLE) return false;
        for (int c = 0; c < list.getChildCount(); c++) {
            // Column 1 of a line holds the name; assertLine reads the position from column 0 and
            // the score from column 2.
            if (name.equals(cell(list.getChildAt(c), 1))) return true;
        }
        return false;
    }

    private static void assertLine(View line, String position, String name, String score) {
        assertEquals(Arrays.asList(position, name, score), Arrays.asList(cell(line, 0), cell(line, 1), cell(line, 2)));
    }

    private static String cell(View line, int index) {
        // Each line must be a ViewGroup whose children are TextViews in column order; otherwise
        // the casts throw ClassCastException.
        return ((TextView) ((ViewGroup) line).getChildAt(index)).getText().toString();
    }

    private static int background(View line) {
        // The cast requires each line's background to be a ColorDrawable.
        return ((ColorDrawable) line.getBackground()).getColor();
    }

    /** Starts the stand-in with these records and points the app's requests at it. */
    private StandInServer serve(String... records) throws IOException {
        // A new file per call, one record per line; with no arguments the file is empty, so the
        // server holds no records.
        Path file = folder.newFile().toPath();
        Files.write(file, Arrays.asList(records));
        return Host.serve(file);
    }
}

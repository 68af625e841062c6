/*
 * Starts each of the four dialog activities under Robolectric with set extras, works a button, a
 * list item or back, and checks what it shows, how it finished and the result code and data. The
 * last test runs the list dialog MainActivity starts from a menu row, feeds the chosen result back
 * to it and checks which game opened. Every dialog must finish with the code its button or back
 * implies.
 */
package com.torvitra.solitario4in1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The four dialog activities on their own, and the list answers as MainActivity takes them. */
@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

    @Test
    public void comboEndsWithThePickedOptionOrNone() {
        // Three options given, so the adapter holds three rows, and the third pick ends with code
        // 2.
        ComboActivity combo = start(ComboActivity.class, intent(ComboActivity.class)
                .putExtra("CAPTION", "Spider").putExtra("STRINGS", new String[]{"1 suit", "2 suits", "4 suits"}));
        assertEquals("Spider", Host.text(combo, R.id.tvCaption));
        ListView list = combo.findViewById(R.id.lvOptions);
        assertEquals(3, list.getAdapter().getCount());
        pick(list, 2);
        assertEnded(combo, 2);

        // Without STRINGS the list is empty, but the dialog still opens.
        ComboActivity left = start(ComboActivity.class, intent(ComboActivity.class).putExtra("CAPTION", "Spider"));
        assertEquals(0, ((ListView) left.findViewById(R.id.lvOptions)).getAdapter().getCount());
        // Back gives RETURN_NONE, the default the dialog sets on creation.
        Host.back(left);
        assertEnded(left, MainActivity.RETURN_NONE);
    }

    @Test
    public void queryShowsWhatItIsGivenAndEndsWithTheButtonPressed() {
        // All extras are given here: a second line, and both buttons shown.
        QueryActivity full = start(QueryActivity.class, query("Sub", true, true));
        assertEquals("Alert", Host.text(full, R.id.tvCaption));
        assertEquals("End this game?", Host.text(full, R.id.tvMessage));
        assertEquals("Sub", Host.text(full, R.id.tvSubmessage));
        full.findViewById(R.id.btnAccept).performClick();
        assertEnded(full, MainActivity.RETURN_ACCEPT);

        // A null SUBMESSAGE and SHOW_CANCEL false make a notice: the second line and Cancel are
        // gone, and Accept stays.
        QueryActivity notice = start(QueryActivity.class, query(null, true, false));
        assertEquals(View.GONE, notice.findViewById(R.id.tvSubmessage).getVisibility());
        assertEquals(View.GONE, notice.findViewById(R.id.btnCancel).getVisibility());
        assertEquals(View.VISIBLE, notice.findViewById(R.id.btnAccept).getVisibility());
        Host.back(notice);
        assertEnded(notice, MainActivity.RETURN_NONE);

        // Accept hidden and Cancel shown checks the other button and its own code.
        QueryActivity cancelled = start(QueryActivity.class, query(null, false, true));
        assertEquals(View.GONE, cancelled.findViewById(R.id.btnAccept).getVisibility());
        cancelled.findViewById(R.id.btnCancel).performClick();
        assertEnded(cancelled, MainActivity.RETURN_CANCEL);
    }

    @Test
    public void gameScoreReturnsTheTypedNameWithTheScoreAndRecord() {
        GameScoreActivity entry = start(GameScoreActivity.class, score(150));
        assertEquals(View.VISIBLE, entry.findViewById(R.id.tvScore).getVisibility());
        // Only the ending is checked, since the label before the number comes from a resource.
        assertTrue(Host.text(entry, R.id.tvScore).endsWith("150"));
        EditText name = entry.findViewById(R.id.etName);
        assertEquals("Ann", name.getText().toString());
        name.setText("Bob");
        entry.findViewById(R.id.btnAccept).performClick();
        // RECORD_SAVE returns the edited name, with the score and record code as they were sent.
        assertEnded(entry, MainActivity.RECORD_SAVE);
        Intent data = shadowOf(entry).getResultIntent();
        assertEquals("Bob", data.getStringExtra("NAME"));
        assertEquals(150, data.getIntExtra("SCORE", -1));
        assertEquals("SOLITARIO_PYRAMID", data.getStringExtra("CODI_RECORD"));

        // A score of 0 hides the score line; Cancel returns RECORD_DONT_SAVE.
        GameScoreActivity rename = start(GameScoreActivity.class, score(0));
        assertEquals(View.GONE, rename.findViewById(R.id.tvScore).getVisibility());
        rename.findViewById(R.id.btnCancel).performClick();
        assertEnded(rename, MainActivity.RECORD_DONT_SAVE);

        // Back after typing still ends with RETURN_NONE, so nothing is saved.
        GameScoreActivity left = start(GameScoreActivity.class, score(150));
        Host.back(left);
        assertEnded(left, MainActivity.RETURN_NONE);
    }

    @Test
    public void voteOpensTheStorePageAndEachButtonHasItsAnswer() {
        GooglePlayVoteActivity vote = start(GooglePlayVoteActivity.class, intent(GooglePlayVoteActivity.class));
        vote.findViewById(R.id.btnVote).performClick();
        assertEnded(vote, MainActivity.GOGOLE_PLAY_VOTAR);
        Intent store = shadowOf(vote).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The opened page is built from APP_PACKAGE, which must match the package the activity
        // runs under.
        assertEquals("https://play.google.com/store/apps/details?id=" + MainActivity.APP_PACKAGE, store.getDataString());

        // The two arrays are paired by index, so each button is checked against its own code.
        int[] buttons = {R.id.btnLater, R.id.btnVoted};
        int[] answers = {MainActivity.GOGOLE_PLAY_UN_ALTRE_DIA, MainActivity.GOGOLE_PLAY_JA_HE_VOTAT};
        for (int i = 0; i < buttons.length; i++) {
            // A fresh activity for each button, since every click finishes the one it is on.
            GooglePlayVoteActivity other = start(GooglePlayVoteActivity.class, intent(GooglePlayVoteActivity.class));
            other.findViewById(buttons[i]).performClick();
            assertEnded(other, answers[i]);
        }
        GooglePlayVoteActivity left = start(GooglePlayVoteActivity.class, intent(GooglePlayVoteActivity.class));
        Host.back(left);
        assertEnded(left, MainActivity.RETURN_NONE);
    }

    @Test
    public void theMainActivityOpensTheGameOfTheListOptionPicked() {
        MainActivity activity = Host.launch().get();
        Host.await(activity, R.id.mainMenuSurface);
        // The Klondike options map 0 to game 1 and 1 to game 0; the Spider options 0 to 2 map to
        // games 4 to 6.
        int[][] cases = {  // menu row, option, game
                {R.id.mnu_klondike, 0, 1}, {R.id.mnu_klondike, 1, 0},
                {R.id.mnu_spider, 0, 4}, {R.id.mnu_spider, 1, 5}, {R.id.mnu_spider, 2, 6}};
        for (int[] c : cases) {
            activity.findViewById(c[0]).performClick();
            answerList(activity, c[1]);
            assertEquals(c[2], Host.partida(Host.gameView(activity)).getGame());
            Host.back(activity);  // no move made: back on the menu
        }

        activity.findViewById(R.id.mnu_klondike).performClick();
        // Backing out of the list opens no game, so the menu surface is still there.
        answerList(activity, -1);
        assertNotNull(activity.findViewById(R.id.mainMenuSurface));
    }

    // helpers

    private static Intent intent(Class<? extends Activity> type) {
        // Built against the application context, so it works outside any running activity.
        return new Intent(RuntimeEnvironment.getApplication(), type);
    }

    private static Intent query(String submessage, boolean accept, boolean cancel) {
        // SUBMESSAGE may be null, so it is put as a null extra, which QueryActivity reads back as
        // null.
        return intent(QueryActivity.class).putExtra("CAPTION", "Alert").putExtra("MESSAGE", "End this game?")
                .putExtra("SUBMESSAGE", submessage).putExtra("SHOW_ACCEPT", accept).putExtra("SHOW_CANCEL", cancel);
    }

    private static Intent score(int score) {
        return intent(GameScoreActivity.class).putExtra("SCORE", score).putExtra("NAME", "Ann").putExtra("CODI_RECORD", "SOLITARIO_PYRAMID");
    }

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup runs create, start and resume, so the listeners are in place when the test clicks.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void pick(ListView list, int position) {
        // Uses the adapter's own row view for the position, as a real tap would, and passes the
        // position as the id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    private static void assertEnded(Activity activity, int resultCode) {
        // Both checks are needed: the activity must have finished, and with the expected code.
        assertTrue(activity.isFinishing());
        assertEquals(resultCode, shadowOf(activity).getResultCode());
    }

    /** Runs the list MainActivity opened, picks option (or backs out when -1) and feeds its answer back. */
    private static void answerList(MainActivity activity, int option) {
        // peek reads the intent MainActivity started for a result, and that intent then starts a
        // real ComboActivity.
        Intent opened = shadowOf(activity).peekNextStartedActivityForResult().intent;
        ComboActivity combo = start(ComboActivity.class, opened);
        if (option >= 0) pick((ListView) combo.findViewById(R.id.lvOptions), option);
        else Host.back(combo);
        // Hands the combo's code and data to MainActivity, as the system would on its return.
        Host.answer(activity, shadowOf(combo).getResultCode(), shadowOf(combo).getResultIntent());
    }
}

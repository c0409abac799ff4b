package com.dravovex.KEF_Remote.DataBase;

import android.database.Cursor;

import com.dravovex.KEF_Remote.Item.LocalMusicTrack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** PlayListDBHelper's rules: a repeated name gets a number, "Recently played" keeps the newest 50, order is kept. */
@RunWith(RobolectricTestRunner.class)
public class PlayListDBHelperTest {
    /**
     * A fresh helper per test run; titles() closes it after each read, and later calls on it still
     * work.
     */
    private final PlayListDBHelper db = new PlayListDBHelper(RuntimeEnvironment.getApplication(), null);

    private static LocalMusicTrack track(String title) {
        LocalMusicTrack t = new LocalMusicTrack();
        t.setTitle(title);
        t.setID(title);
        return t;
    }

    /**
     * The titles of a playlist's rows, in the order the cursor returns them.
     */
    private List<String> titles(long playListID) {
        Cursor c = db.getPlayListItems(String.valueOf(playListID), false);
        List<String> titles = new ArrayList<>();
        while (c.moveToNext()) {
            titles.add(c.getString(c.getColumnIndex("Title")));
        }
        // Closed after each read; the test goes on to use the same helper afterwards.
        db.close();
        return titles;
    }

    @Test
    public void namesRecentlyPlayedAndOrder() {
        db.initPlayListView();
        db.initPlayList();
        long mix = db.insertPlayListView("Mix", null, true);
        // A name already taken gets the lowest free number: Mix, then Mix (1), then Mix (2).
        long mix1 = db.insertPlayListView("Mix", null, true);
        long mix2 = db.insertPlayListView("Mix", null, true);
        assertEquals(Arrays.asList("Mix", "Mix (1)", "Mix (2)"), Arrays.asList(db.getPlayListViewName("" + mix),
                db.getPlayListViewName("" + mix1), db.getPlayListViewName("" + mix2)));

        db.insertPlayListTrackItems("" + mix, new ArrayList<>(Arrays.asList(track("C"), track("A"), track("B"))));
        // A track already in the list is added again, at the end: duplicates are kept and order is
        // not changed.
        db.insertPlayListTrackItem("" + mix, track("A"));
        assertEquals(Arrays.asList("C", "A", "B", "A"), titles(mix));

        // 55 plays into a list that keeps 50: R1 to R5 are dropped, so the rows run from R6 to
        // R55, oldest first.
        for (int i = 1; i <= 55; i++) {
            db.insertRecentlyPlay(track("R" + i));
        }
        List<String> recent = titles(db.getPlayListViewID(PlayListDBHelper.Recently_played));
        assertEquals(50, recent.size());
        assertEquals("R6", recent.get(0));
        assertEquals("R55", recent.get(49));
    }
}

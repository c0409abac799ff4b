package com.dravovex.KEF_Remote.Item;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

/** The rule of next and back (a tap, or the end of a track) under the repeat and shuffle modes. */
@RunWith(RobolectricTestRunner.class)
public class RepeatShuffleTest {
    /**
     * Passed as the repeat mode; they must match the codes loadPlayingTrack reads.
     */
    private static final int OFF = 0, ALL = 1, ONE = 2;
    private final ArrayList<LocalMusicTrack> list = new ArrayList<>();

    @Test
    public void nextAndBackFollowTheRepeatModeOrShuffle() {
        for (String title : new String[]{"a", "b", "c", "d"}) {
            LocalMusicTrack t = new LocalMusicTrack();
            t.setTitle(title);
            list.add(t);
        }
        // repeat mode, the track playing, the move (1 next, -1 back), the track then playing ("-": none, it stops)
        Object[][] cases = {
                {OFF, "b", 1, "c"}, {OFF, "d", 1, "-"}, {OFF, "c", -1, "b"}, {OFF, "a", -1, "-"},
                {ALL, "b", 1, "c"}, {ALL, "d", 1, "a"}, {ALL, "a", -1, "d"},
                {ONE, "c", 1, "c"}, {ONE, "c", -1, "c"},
        };
        for (Object[] c : cases) {
            NowPlayingListInfo info = playing((String) c[1], false, (Integer) c[0]);
            // The last argument is the move: 1 next, -1 back.
            info.loadPlayingTrack(list, false, (Integer) c[0], (Integer) c[2]);
            LocalMusicTrack now = info.getCurrentTrack();
            assertEquals(Arrays.toString(c), c[3], now == null ? "-" : now.getTitle());
        }
        // Shuffle: even from the last track with repeat off, next plays a track of the list, another each time.
        NowPlayingListInfo info = playing("d", true, OFF);
        info.loadPlayingTrack(list, true, OFF, 1);
        LocalMusicTrack first = info.getCurrentTrack();
        // A second next from the same state must pick a different track.
        info.loadPlayingTrack(list, true, OFF, 1);
        assertNotNull(first);
        assertNotNull(info.getCurrentTrack());
        assertNotEquals(first, info.getCurrentTrack());
    }

    /** The list as a tap on one of its tracks leaves it. */
    private NowPlayingListInfo playing(String title, boolean shuffle, int repeat) {
        NowPlayingListInfo info = new NowPlayingListInfo();
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getTitle().equals(title)) {
                // The tapped track's index, as a tap on the list would set it.
                info.listClickItemPosition = i;
            }
        }
        // A move of 0 loads the tapped track itself as the one playing.
        info.loadPlayingTrack(list, shuffle, repeat, 0);
        return info;
    }
}

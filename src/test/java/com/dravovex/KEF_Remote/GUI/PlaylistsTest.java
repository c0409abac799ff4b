package com.dravovex.KEF_Remote.GUI;

import com.dravovex.KEFMUO.R;
import com.dravovex.KEF_Remote.Item.LocalMusicTrack;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersBaseAdapter;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersBaseAdapterWrapper;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

import phone.Phone;

import static org.junit.Assert.assertEquals;

/** The job "playlists and liked tracks": Playlists (create, add, open, edit, delete) and Favourites. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // as on the phone: list rows are laid out for real
public class PlaylistsTest {
    private final Phone phone = new Phone();

    @After
    public void tearDown() {
        phone.shutdown();
    }

    private void start() throws Exception {
        phone.boot();
        phone.command("allow");
        phone.settle(3000);
    }

    /** The rows of the page's list: track titles, or playlist names on PlayListPage. */
    private List<String> rows() {
        // The cast to LocalMusicTrack holds for the wrapped adapter's items.
        StickyGridHeadersBaseAdapter list = ((StickyGridHeadersBaseAdapterWrapper)
                ((StickyGridHeadersGridView) phone.viewById("grid_music_list")).getAdapter()).getWrappedAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            LocalMusicTrack t = (LocalMusicTrack) list.getItem(i);
            // Track rows have a title; playlist rows have none, so their name is shown instead.
            rows.add(t.getTitle() != null ? t.getTitle() : t.getPlayListName());
        }
        return rows;
    }

    @Test
    public void createAddOpenRemoveAndDelete() throws Exception {
        start();
        phone.command("tap index_playlist_btn");
        phone.command("tap add_btn");
        phone.command("type edit_playlist_name Mix");
        phone.command("tap dialog_button_1");
        phone.command("tapText Mix");
        // add_btn on a playlist opens the track picker; tapped tracks are added in tap order.
        phone.command("tap add_btn");
        phone.command("tapText Open Road");
        phone.command("tapText Harbour Lights");
        phone.command("back");
        phone.settle(500);
        assertEquals(List.of("Open Road", "Harbour Lights"), rows());
        // A long tap starts edit mode; the tap marks Open Road, and done removes it.
        phone.command("longTap Open Road");
        phone.command("tapText Open Road");
        phone.command("tap title_done_btn");
        assertEquals(List.of("Harbour Lights"), rows());
        phone.command("tap play_pause");
        assertEquals(PlayMusicPage.class, phone.topActivity().getClass());
        phone.command("back");
        phone.command("back");
        // The same edit on the playlist page deletes Mix itself.
        phone.command("longTap Mix");
        phone.command("tapText Mix");
        phone.command("tap title_done_btn");
        // Deleting Mix leaves only Recently played and Road trip.
        assertEquals(List.of("Recently played", "Road trip"), rows());
    }

    @Test
    public void aTapOnRecentlyPlayedPlaysThatRow() throws Exception {
        PlayTest.play(phone, "Blue Water");
        phone.command("tap play_music_seek_btn"); // Next: Harbour Lights
        phone.settle(1500);
        phone.command("tap play_music_seek_btn"); // Next: Morning Light
        phone.settle(1500);
        phone.command("tap sliding_menu_btn");
        phone.command("tap playlist_btn");
        phone.command("tapText Recently played");
        assertEquals(List.of("Morning Light", "Harbour Lights", "Blue Water"), rows()); // newest first
        phone.command("tapText Blue Water");
        phone.settle(1500);
        assertEquals("Blue Water", PlayTest.text(phone.screen(), R.id.song_title));
    }

    @Test
    public void likeShowsInFavouritesUntilUnliked() throws Exception {
        start();
        phone.command("tap index_music_btn");
        phone.settle(2000);
        phone.command("tap music_list_tab_btn3");
        phone.command("tapText Open Road");
        phone.settle(1000);
        phone.command("tap play_music_like_btn");
        phone.command("tap sliding_menu_btn");
        phone.command("tap like_btn");
        assertEquals(List.of("Open Road"), rows());
        // add_btn on Favourites opens the tracks with their like toggles.
        phone.command("tap add_btn");
        phone.command("tapText Open Road"); // the like toggle
        phone.command("back");
        // Once unliked, the track is gone from Favourites when the picker closes.
        assertEquals(List.of(), rows());
    }
}

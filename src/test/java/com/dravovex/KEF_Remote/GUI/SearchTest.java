package com.dravovex.KEF_Remote.GUI;

import com.dravovex.KEF_Remote.Item.LocalMusicTrack;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersBaseAdapter;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersBaseAdapterWrapper;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import phone.Phone;

import static org.junit.Assert.assertEquals;

/** The job "search the phone's music": SearchPage, opened from My music's title. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    private final Phone phone = new Phone();

    @After
    public void tearDown() {
        phone.shutdown();
    }

    private void openSearch() throws Exception {
        phone.boot();
        phone.command("allow");
        phone.settle(3000);
        phone.command("tap index_music_btn");
        phone.settle(2000);
        phone.command("tap title_search");
    }

    @Test
    public void resultsOpenPlayAndGoToAPlaylist() throws Exception {
        openSearch();
        // Tid matches the artist The Tide; its page lists its tracks.
        phone.command("type search_bar Tid");
        phone.command("tapText The Tide");
        assertEquals(MusicListNextPage.class, phone.topActivity().getClass());
        phone.viewByText("Harbour Lights");
        phone.command("back");
        phone.command("type search_bar Lig");
        // Long tap, add to playlist, then create Evening with the song in it.
        phone.command("longTap Morning Light");
        phone.command("tap dialog_add_button");
        phone.command("tap dialog_creat_button");
        phone.command("type edit_playlist_name Evening");
        phone.command("tap dialog_button_1");
        phone.command("tapText Evening");
        phone.command("tapText Harbour Lights");
        assertEquals(PlayMusicPage.class, phone.topActivity().getClass());
        phone.command("back");
        phone.command("back");
        phone.command("back");
        phone.command("tap sliding_menu_btn");
        phone.command("tap playlist_btn");
        phone.command("tapText Evening");
        phone.viewByText("Morning Light");
    }

    /** The search rule: artists, then albums, then songs whose name holds the typed text, in any case. */
    @Test
    public void partOfANameFindsArtistsAlbumsAndSongs() throws Exception {
        openSearch();
        // Each case is the typed text, then the rows expected in order; xyz expects an empty list.
        String[][] cases = {
                {"r", "Artists Anna Berg", "Albums First Light", "Songs Blue Water", "Songs Harbour Lights",
                        "Songs Morning Light", "Songs Open Road"},
                {"TID", "Artists The Tide"},
                {"ligh", "Albums First Light", "Songs Harbour Lights", "Songs Morning Light"},
                {"xyz"},
                {"coast", "Albums Coastline"},
                {"", "Albums Coastline"}, // an empty box searches nothing: the last results stay
        };
        for (String[] c : cases) {
            phone.command("type search_bar " + c[0]);
            // The typed text is the failure message, so a failing case names itself.
            assertEquals(c[0], List.of(c).subList(1, c.length), results());
        }
    }

    private List<String> results() {
        StickyGridHeadersBaseAdapter list = ((StickyGridHeadersBaseAdapterWrapper)
                ((StickyGridHeadersGridView) phone.viewById("grid_music_list")).getAdapter()).getWrappedAdapter();
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            LocalMusicTrack t = (LocalMusicTrack) list.getItem(i);
            String header = t.getSearchHeader();
            // Each row is shown with its header and the field that header matched on: title, album
            // or artist.
            shown.add(header + " " + (header.equals("Songs") ? t.getTitle()
                    : header.equals("Albums") ? t.getAlbum() : t.getCreator()));
        }
        return shown;
    }
}

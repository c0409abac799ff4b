package com.dravovex.KEF_Remote.GUI;

import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

import phone.Phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The job "browse the phone's music": My music's tabs, its letter bar and an album's tracks. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // as on the phone: text is laid out for real
public class BrowseTest {
    private final Phone phone = new Phone();

    @After
    public void tearDown() {
        phone.shutdown();
    }

    @Test
    public void tabsLetterBarAndAlbumTracks() throws Exception {
        phone.boot();
        phone.command("allow");
        phone.settle(3000);
        phone.command("tap sliding_menu_btn");
        phone.command("tap my_music_btn");
        phone.settle(2000);
        phone.command("tap title_reflesh_btn");
        phone.command("tap music_list_tab_btn3");
        for (String song : new String[]{"Blue Water", "Harbour Lights", "Morning Light"}) { // by title, on screen
            phone.viewByText(song);
        }
        phone.command("tap music_list_tab_btn0");
        // A phone's album grid has the three columns that the adapter pads its sections to: both albums on screen
        assertEquals(3, ((GridView) phone.viewById("grid_music_list")).getNumColumns());
        assertTrue(phone.viewByText("First Light").getGlobalVisibleRect(new Rect()));
        phone.command("drag Coastline"); // the list scrolls on to the next letter's header
        View albums = phone.viewByText("First Light");
        // Walks up from the album's text to the list that holds it, to read the list's scroll
        // position.
        while (!(albums instanceof AbsListView)) {
            albums = (View) albums.getParent();
        }
        assertTrue(((AbsListView) albums).getFirstVisiblePosition() > 0);
        // The letter bar shows while the list scrolls and fades 3 s after it stops. Robolectric runs an animation
        // at once unless its frames are paused: give the finger those 3 s.
        ShadowChoreographer.setPaused(true);
        phone.command("drag First Light");
        View bar = phone.viewById("sideBar");
        long now = SystemClock.uptimeMillis();
        // 3.5 cell heights down lands in the middle of the fourth cell, clear of the borders on
        // either side.
        float c = bar.getHeight() * 3.5f / SideBar.b.length; // "#", "A", "B", then "C"
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, c, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, c, 0));
        phone.settle(300);
        // A touch on C brings the list back to its first row.
        assertEquals(0, ((AbsListView) albums).getFirstVisiblePosition());
        // Frames run again before the tap on Coastline, so its page can open.
        ShadowChoreographer.setPaused(false);
        phone.command("tapText Coastline");
        phone.settle(1000);
        assertEquals(MusicListNextPage.class, phone.topActivity().getClass());
        // The album page's summary: two songs, 7 minutes in all.
        phone.viewByText("2 Songs, 7 mins");
        phone.viewByText("Harbour Lights");
        phone.viewByText("Blue Water");
    }
}

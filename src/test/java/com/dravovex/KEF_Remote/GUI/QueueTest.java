package com.dravovex.KEF_Remote.GUI;

import android.view.View;
import android.view.ViewGroup;

import com.dravovex.KEFMUO.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import phone.Phone;

import static com.dravovex.KEF_Remote.GUI.PlayTest.play;
import static com.dravovex.KEF_Remote.GUI.PlayTest.text;
import static org.junit.Assert.assertEquals;

/** The queue (PlayMusicPage's title button): the list playing, its playing track marked as the track changes. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QueueTest {
    private final Phone phone = new Phone();

    @After
    public void tearDown() {
        phone.shutdown();
    }

    @Test
    public void theQueueMarksTheTrackPlaying() throws Exception {
        play(phone, "Harbour Lights");
        phone.command("tapText Queue");
        assertEquals(QueuePage.class, phone.topActivity().getClass());
        assertEquals("Harbour Lights", marked());
        // The track changes from outside the page, while the queue is open.
        phone.command("notification playmusic_seek_btn"); // the track changes while the queue is open
        phone.settle(1000);
        // Next after Harbour Lights is Morning Light, and the mark moves with it.
        assertEquals("Morning Light", marked());
    }

    /** The queue's row marked as playing: it shows the playing picture in place of its number. */
    private String marked() {
        // Only rows laid out as children are checked; if the marked row is off screen, null comes
        // back.
        ViewGroup rows = (ViewGroup) phone.viewById("grid_music_list");
        for (int i = 0; i < rows.getChildCount(); i++) {
            View number = rows.getChildAt(i).findViewById(R.id.song_item_order);
            // A row without a number view is skipped.
            if (number != null && number.getVisibility() != View.VISIBLE) {
                return text(rows.getChildAt(i), R.id.song_title);
            }
        }
        return null;
    }
}

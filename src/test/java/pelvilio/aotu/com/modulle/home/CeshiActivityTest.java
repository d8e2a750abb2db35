/*
 * Checks that CeshiActivity's pager holds a video player on its first page and three images after
 * it, that the video plays, and that it pauses once the pager has moved to an image page.
 * Robolectric cannot play media or give a TextureView a surface by itself, so the test registers
 * the video source with ShadowMediaPlayer and hands the player a surface, letting playback reach
 * the prepared state.
 */
package pelvilio.aotu.com.modulle.home;

import android.graphics.SurfaceTexture;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.List;

import cn.jzvd.Jzvd;
import pelvilio.aotu.com.R;
import pelvilio.aotu.com.ScreenTest;
import pelvilio.aotu.com.modulle.home.Activity.CeshiActivity;
import pelvilio.aotu.com.modulle.view.MyJzvdStd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static pelvilio.aotu.com.modulle.home.GoodDetailsActivityTest.pages;

public class CeshiActivityTest extends ScreenTest {

    @Test
    public void pagerHoldsOneVideoAndThreeImages() {
        String video = "http://media.example/Public/Uploads/fangyuan/2019-08-13/video.mp4";
        // Host side: Robolectric's MediaPlayer plays only sources it has been told about.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video), new ShadowMediaPlayer.MediaInfo(60000, 0));
        CeshiActivity ceshi = start(CeshiActivity.class);
        ViewPager pager = ceshi.findViewById(R.id.vp_xuanhuan);
        MyJzvdStd player = (MyJzvdStd) pager.getChildAt(0);
        assertEquals(video, player.jzDataSource.getCurrentUrl());
        // Host side: no renderer gives the player's TextureView a surface, so hand it one as a phone would.
        player.textureView.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(false), 320, 220);
        // Playback begins only after the surface arrives; the player state and the media interface
        // must agree before the check passes.
        waitFor("video playing", () -> player.state == Jzvd.STATE_PREPARED && player.mediaInterface.isPlaying());

        // pages steps the pager through every index and ends on the last image, which is what
        // moves playback off the video page and pauses it.
        List<View> pages = pages(pager);
        assertEquals(4, pages.size());
        assertEquals(player, pages.get(0));
        for (View page : pages.subList(1, 4)) assertTrue(page instanceof ImageView);
        waitFor("video paused on an image page", () -> player.state == Jzvd.STATE_PAUSE && !player.mediaInterface.isPlaying());
    }
}

package com.syritec.superdeals;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVideoView;

import unnamed.UrlRouter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoPageTest {

    private static VideoActivity open(String link) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        UrlRouter.route(null, host, link, null);
        Intent intent = shadowOf(host).getNextStartedActivity();
        return Robolectric.buildActivity(VideoActivity.class, intent).setup().get();
    }

    @Test
    public void videoLinkPlaysTheUrlUnderItsTitle() {
        VideoActivity video = open("superdeals://app/video?url=http%3A%2F%2Flocalhost%2Fv%2Funboxing.mp4&title=Unboxing%20the%20lamp");
        assertEquals("Unboxing the lamp", ((Toolbar) video.findViewById(R.id.toolbar)).getTitle());
        ShadowVideoView player = shadowOf((VideoView) video.findViewById(R.id.video_view));
        assertEquals("http://localhost/v/unboxing.mp4", player.getVideoURIString());
        // The loading view stays visible until the player reports it is prepared.
        assertEquals(View.VISIBLE, video.findViewById(R.id.video_loading).getVisibility());
        // Robolectric never prepares the video, so the prepared callback is called by hand; the
        // START state shows that the activity then started playback.
        player.getOnPreparedListener().onPrepared(null);
        assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
        assertEquals(View.GONE, video.findViewById(R.id.video_loading).getVisibility());
    }

    @Test
    public void unplayableOrMissingVideoShowsTheError() {
        VideoActivity video = open("superdeals://app/video?url=http%3A%2F%2Flocalhost%2Fbroken.mp4");
        // With no title in the link, the toolbar falls back to the app name.
        assertEquals(video.getString(R.string.app_name), ((Toolbar) video.findViewById(R.id.toolbar)).getTitle());
        VideoView view = (VideoView) video.findViewById(R.id.video_view);
        // The listener returns true, marking the error handled, and the video view is hidden in
        // favour of the error view.
        assertTrue(shadowOf(view).getOnErrorListener().onError(null, 1, -1004));
        assertEquals(View.VISIBLE, video.findViewById(R.id.video_error).getVisibility());
        assertEquals(View.GONE, view.getVisibility());

        // A link with no url parameter goes straight to the error view, with no loading view
        // shown.
        VideoActivity missing = open("superdeals://app/video?title=Nothing");
        assertEquals(View.VISIBLE, missing.findViewById(R.id.video_error).getVisibility());
        assertEquals(View.GONE, missing.findViewById(R.id.video_loading).getVisibility());
    }
}

/*
 * Checks which tracking requests InnerVastNotificationUtils sends for each playback event by
 * pointing every tracker at a LocalServer path and asserting the exact path sequence received.
 * JUnit builds a fresh instance per test, so each test gets its own server and config, while the
 * utils object is one shared instance.
 */
package com.tp.adx.sdk.tracking;

import com.tp.adx.LocalServer;
import com.tp.vast.VastAbsoluteProgressTracker;
import com.tp.vast.VastCompanionAdConfig;
import com.tp.vast.VastFractionalProgressTracker;
import com.tp.vast.VastTracker;
import com.tp.vast.VastVideoConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InnerVastNotificationUtilsTest {

    private final InnerVastNotificationUtils utils = InnerVastNotificationUtils.getInstance();
    /**
     * Started in a field initializer, which is why the constructor declares throws Exception;
     * tearDown stops it after each test.
     */
    private final LocalServer server = new LocalServer();
    private final VastVideoConfig config = new VastVideoConfig();

    public InnerVastNotificationUtilsTest() throws Exception {
        // Every test shares this media URL, which the last test expects, encoded, in place of
        // [ASSETURI].
        config.setNetworkMediaFileUrl("https://cdn.example/video.mp4");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private VastTracker tracker(String path) {
        return new VastTracker(server.url(path));
    }

    private void addFractional(String path, float fraction) {
        config.getFractionalTrackers().add(new VastFractionalProgressTracker(server.url(path), fraction));
    }

    @Test
    public void progressPingsStartQuartilesAndComplete() throws Exception {
        config.getAbsoluteTrackers().add(new VastAbsoluteProgressTracker(server.url("/start"), 0));
        config.getAbsoluteTrackers().add(new VastAbsoluteProgressTracker(server.url("/start2"), 0));
        addFractional("/q1", 0.25f);
        addFractional("/mid", 0.5f);
        addFractional("/q3", 0.75f);
        config.getCompleteTrackers().add(tracker("/complete1"));
        config.getCompleteTrackers().add(tracker("/complete2"));
        // Expected: a start ping only from the first absolute tracker, each quartile once, nothing
        // at 60, and both complete trackers at 100.
        for (int progress : new int[]{0, 25, 50, 60, 75, 100}) {
            utils.sendProgressNotification(progress, config);
        }
        server.assertRequests("/start", "/q1", "/mid", "/q3", "/complete1", "/complete2");
    }

    @Test
    public void quartilesNeedEnoughTrackersAndTheExactFraction() throws Exception {
        addFractional("/mid", 0.5f);
        utils.sendProgressNotification(25, config);
        utils.sendProgressNotification(50, config);
        addFractional("/mid2", 0.5f);
        // After /mid fired at 50, a repeat call at 50 with a second half-way tracker is expected
        // to ping only the new one.
        utils.sendProgressNotification(50, config);
        server.assertRequests("/mid", "/mid2");
    }

    @Test
    public void pauseResumeSkipAndClosePingTheirOwnTrackers() throws Exception {
        config.getPauseTrackers().add(tracker("/pause"));
        config.getResumeTrackers().add(tracker("/resume"));
        config.getSkipTrackers().add(tracker("/skip"));
        config.getCloseTrackers().add(tracker("/close"));
        utils.sendPauseNotification(config);
        utils.sendResumeNotification(config);
        utils.sendSkipNotification(config);
        utils.sendCloseNotification(config);
        server.assertRequests("/pause", "/resume", "/skip", "/close");
    }

    @Test
    public void untriggeredTrackersAreSentOnceWhenDue() throws Exception {
        config.getAbsoluteTrackers().add(new VastAbsoluteProgressTracker(server.url("/at2s"), 2000));
        addFractional("/mid", 0.5f);
        // With a 10000 ms video, /at2s is due at 2000 ms and /mid at 5000 ms, so the calls at 2000
        // and 6000 each send one ping and 1000 and 9000 send none.
        for (int current : new int[]{1000, 2000, 6000, 9000}) {
            utils.sendUntriggerNotification(config, current, 10000);
        }
        server.assertRequests("/at2s", "/mid");
    }

    @Test
    public void companionClickAndImpressionPingEveryCompanion() throws Exception {
        for (String name : new String[]{"a", "b"}) {
            // The resource is null; only the tracker lists are filled.
            VastCompanionAdConfig companion = new VastCompanionAdConfig(null);
            companion.getClickTrackers().add(tracker("/click-" + name));
            companion.getCreativeViewTrackers().add(tracker("/view-" + name));
            config.getVastCompanionAdConfigs().add(companion);
        }
        utils.sendCompanionClickNotification(config);
        utils.sendCompanionImpNotification(config);
        // All clicks come before all views, each in the order the companions were added.
        server.assertRequests("/click-a", "/click-b", "/view-a", "/view-b");
    }

    @Test
    public void assetUriIsReplacedAndEmptyOrNullSendNothing() throws Exception {
        config.getSkipTrackers().add(tracker("/skip?media=[ASSETURI]"));
        config.getPauseTrackers().add(new VastTracker(""));
        utils.sendPauseNotification(config);
        // The empty tracker URL and the null config are both expected to send nothing and not
        // throw.
        utils.sendPauseNotification(null);
        utils.sendSkipNotification(config);
        // The media URL is URL-encoded into the query, with ':' and '/' becoming %3A and %2F.
        server.assertRequests("/skip?media=https%3A%2F%2Fcdn.example%2Fvideo.mp4");
    }
}

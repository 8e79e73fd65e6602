/*
 * Sends VAST tracking pings for video ad events. Each public method takes a VastVideoConfig and
 * reads the tracker list for one event: start, quartiles, complete, resume, pause, skip, close,
 * untriggered trackers before a position, or companion click and creative view. It passes each
 * tracker's content URL, together with the config's network media URL, to
 * InnerTrackNotification.sendVideoProgressNotification. Every method returns without sending when
 * the config is null. No per-ad state is kept, so each call sends again and callers must decide
 * when each event fires.
 */
package com.tp.adx.sdk.tracking;

import android.util.Log;

import com.tp.vast.VastAbsoluteProgressTracker;
import com.tp.vast.VastCompanionAdConfig;
import com.tp.vast.VastFractionalProgressTracker;
import com.tp.vast.VastManager;
import com.tp.vast.VastTracker;
import com.tp.vast.VastVideoConfig;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class InnerVastNotificationUtils {

    /**
     * Shared instance, created on the first getInstance call; the public constructor still lets
     * callers make separate instances.
     */
    private static InnerVastNotificationUtils instance;

    /**
     * Fractions matched exactly against each tracker's getTrackingFraction when progress is 25, 50
     * or 75.
     */
    private final float PROGRESS25 = 0.25f;
    private final float PROGRESS50 = 0.50f;
    private final float PROGRESS75 = 0.75f;


    public InnerVastNotificationUtils() {
    }

    /**
     * Creates the instance on the first call; every later call returns that same object.
     */
    public static InnerVastNotificationUtils getInstance() {
        if (instance == null) {
            instance = new InnerVastNotificationUtils();
        }
        return instance;
    }

    /**
     *  场景：视频播放百分比（0%，25%，50%，75%，100%）
     * 0%上报start，25%、50%、75%上报对应的分位事件，100%上报complete
     * 示例trackingEvents[0]
     * <TrackingEvents>
     * <Tracking event="start">
     * <![CDATA[ https://example.com/start ]]>
     * </Tracking>
     * <Tracking event="firstQuartile">
     * <![CDATA[ https://example.com/firstQuartile ]]>
     * </Tracking>
     * <Tracking event="midpoint">
     * <![CDATA[ https://example.com/midpoint ]]>
     * </Tracking>
     * <Tracking event="thirdQuartile">
     * <![CDATA[ https://example.com/thirdQuartile ]]>
     * </Tracking>
     * <Tracking event="complete">
     * <![CDATA[ https://example.com/complete ]]>
     * </Tracking>
     * </TrackingEvents>
     *
     */
    public void sendProgressNotification(int progress,VastVideoConfig mVideoConfig){
        Log.i("InnerVastNotification","sendProgressNotification = "+progress);
        if (mVideoConfig == null) {
            return;
        }

        // At 0 only the first absolute tracker (index 0) is sent; any further absolute trackers in
        // the list are ignored here.
        if(progress == 0){
            ArrayList<VastAbsoluteProgressTracker> absoluteTrackers = mVideoConfig.getAbsoluteTrackers();
            if(absoluteTrackers != null && absoluteTrackers.size() > 0){
                Log.i("InnerVastNotification","sendProgressNotification start = "+ absoluteTrackers.get(0).getContent());
                // Every ping in this class carries the network media URL derived from the same
                // config.
                InnerTrackNotification.sendVideoProgressNotification(absoluteTrackers.get(0).getContent(), VastManager.getVastNetworkMediaUrl(mVideoConfig));
            }
        }else if(progress == 100){
            ArrayList<VastTracker> completeTrackers = (ArrayList<VastTracker>) mVideoConfig.getCompleteTrackers();
            // All complete trackers are sent in list order; a null list sends nothing and an empty
            // one loops zero times.
            if(completeTrackers != null ){
                for(int i=0;i < completeTrackers.size();i++){
                    Log.i("InnerVastNotification","sendProgressNotification complete i = "+i+" url = "+ completeTrackers.get(i).getContent());
                    InnerTrackNotification.sendVideoProgressNotification(completeTrackers.get(i).getContent(), VastManager.getVastNetworkMediaUrl(mVideoConfig));
                }
            }
        }else{
            // Any progress other than 0 and 100 lands here, but only 25, 50 and 75 send anything;
            // for example progress 30 or 99 sends nothing.
            ArrayList<VastFractionalProgressTracker> fractionalTrackers = (ArrayList<VastFractionalProgressTracker>) mVideoConfig.getFractionalTrackers();
            if(fractionalTrackers != null && fractionalTrackers.size() > 0){
                // The size guards require at least 2 fractional trackers for 50 and at least 3 for
                // 75. With a two-tracker list, progress 75 sends nothing even if one tracker's
                // fraction is 0.75.
                if(progress == 25 && fractionalTrackers.size() > 0){
                    sendNotificationByFractionalProgress(PROGRESS25,fractionalTrackers,mVideoConfig);
                }else if(progress == 50 && fractionalTrackers.size() > 1){
                    sendNotificationByFractionalProgress(PROGRESS50,fractionalTrackers,mVideoConfig);
                }else if(progress == 75 && fractionalTrackers.size() > 2){
                    sendNotificationByFractionalProgress(PROGRESS75,fractionalTrackers,mVideoConfig);
                }
            }
        }

    }

    /**
     * The float parameter is the fraction to match. Matching uses exact float
     * equality, so only trackers whose fraction is exactly 0.25f, 0.5f or 0.75f are sent. All
     * matching trackers are pinged, not just the first.
     */
    private void sendNotificationByFractionalProgress(float trackingFraction, ArrayList<VastFractionalProgressTracker> fractionalTrackers,VastVideoConfig mVideoConfig) {

        // Scans the whole list, so duplicate trackers at the same fraction each get a ping, and
        // null entries are skipped.
        for(int i=0;i<fractionalTrackers.size();i++){
            VastFractionalProgressTracker fractionalTracker = fractionalTrackers.get(i);
            if(fractionalTracker != null && fractionalTracker.getTrackingFraction() == trackingFraction){
                Log.i("InnerVastNotification","sendProgressNotification "+fractionalTracker.getTrackingFraction()+" = "+ fractionalTracker.getContent());
                InnerTrackNotification.sendVideoProgressNotification(fractionalTracker.getContent(), VastManager.getVastNetworkMediaUrl(mVideoConfig));
            }
        }
    }

    /**
     *  场景：视频暂停后恢复播放
     *    需要Vast标准提供。
     *
     * 示例trackingEvents.resume[0]
     *    <TrackingEvents>
     *      <Tracking event="resume">
     *       <![CDATA[ https://example.com/resume ]]>
     *      </Tracking>
     *    <TrackingEvents>
     */
    public void sendResumeNotification(VastVideoConfig mVideoConfig) {
        if (mVideoConfig == null) {
            return;
        }

        // The list is sent in order; a null list sends nothing. The pause, skip and close methods
        // below follow the same pattern with their own lists.
        ArrayList<VastTracker> resumeTrackers = (ArrayList<VastTracker>) mVideoConfig.getResumeTrackers();
        if(resumeTrackers != null){
            for (int i = 0; i < resumeTrackers.size(); i++) {
                Log.i("InnerVastNotification", "sendResumeNotification resume i = " + i + " url = " + resumeTrackers.get(i).getContent());
                InnerTrackNotification.sendVideoProgressNotification(resumeTrackers.get(i).getContent(), VastManager.getVastNetworkMediaUrl(mVideoConfig));

            }
        }
    }


    /**
     *  场景：暂停视频播放
     *
     *    需要Vast标准提供。
     *    示例trackingEvents.pause[0]
     *    <TrackingEvents>
     * 	  <Tracking event="pause">
     * 	   <![CDATA[ https://example.com/pause ]]>
     *           </Tracking>
     *    <TrackingEvents>
     *
     */
    public void sendPauseNotification(VastVideoConfig mVideoConfig) {
        if (mVideoConfig == null) {
            return;
        }
        ArrayList<VastTracker> pauseTrackers = (ArrayList<VastTracker>) mVideoConfig.getPauseTrackers();
        if(pauseTrackers != null){
            for (int i = 0; i < pauseTrackers.size(); i++) {
                Log.i("InnerVastNotification", "sendPauseNotification pause i = " + i + " url = " + pauseTrackers.get(i).getContent());
                InnerTrackNotification.sendVideoProgressNotification(pauseTrackers.get(i).getContent(), VastManager.getVastNetworkMediaUrl(mVideoConfig));

            }
        }
    }


    /**
     *  场景：跳过视频
     *       需要Vast标准提供。
     *
     *    示例trackingEvents.skip[0]
     *     <TrackingEvents>
     * 	     <Tracking event="skip">
     * 	        <![CDATA[ https://example.com/skip ]]>
     *          </Tracking>
     *     <TrackingEvents>
     *
     */
    public void sendSkipNotification(VastVideoConfig mVideoConfig) {
        if (mVideoConfig == null) {
            return;
        }
        ArrayList<VastTracker> skipTrackers = (ArrayList<VastTracker>) mVideoConfig.getSkipTrackers();
        if(skipTrackers != null){
            for (int i = 0; i < skipTrackers.size(); i++) {
                Log.i("InnerVastNotification", "sendSkipNotification skip i = " + i + " url = " + skipTrackers.get(i).getContent());
                InnerTrackNotification.sendVideoProgressNotification(skipTrackers.get(i).getContent(), VastManager.getVastNetworkMediaUrl(mVideoConfig));

            }
        }
    }


    /**
     *  场景：视频关闭
     *     需要Vast标准提供。
     *  示例：
     *     <TrackingEvents>
     * 	      <Tracking event="closeLinear">
     * 	         <![CDATA[ https://example.com/close ]]>
     *           </Tracking>
     *    <TrackingEvents>
     */
    public void sendCloseNotification(VastVideoConfig mVideoConfig) {
        if (mVideoConfig == null) {
            return;
        }
        // Close pings come from the config's close tracker list, as described in the doc comment
        // above.
        ArrayList<VastTracker> closeTrackers = (ArrayList<VastTracker>) mVideoConfig.getCloseTrackers();
        if(closeTrackers != null){
            for (int i = 0; i < closeTrackers.size(); i++) {
                Log.i("InnerVastNotification", "sendCloseNotification close i = " + i + " url = " + closeTrackers.get(i).getContent());
                InnerTrackNotification.sendVideoProgressNotification(closeTrackers.get(i).getContent(), VastManager.getVastNetworkMediaUrl(mVideoConfig));

            }
        }
    }


    /**
     * Sends the trackers that the config reports as not yet fired before the current position.
     * current and videoTotalTime are passed through unchanged, so the config defines what is
     * returned.
     */
    public void sendUntriggerNotification(VastVideoConfig mVideoConfig, int current, int videoTotalTime) {
        Log.i("InnerVastNotification","sendProgressNotification current = "+current + " length = "+videoTotalTime);
        if (mVideoConfig == null) {
            return;
        }

        // A null result sends nothing; each returned tracker is pinged once per call.
        List<VastTracker> untriggeredTrackers = mVideoConfig.getUntriggeredTrackersBefore(current, videoTotalTime);
        if(untriggeredTrackers != null){
            for (int i = 0; i < untriggeredTrackers.size(); i++) {
                Log.i("InnerVastNotification", "sendUntriggerNotification untrigger i = " + i + " url = " + untriggeredTrackers.get(i).getContent());
                InnerTrackNotification.sendVideoProgressNotification(untriggeredTrackers.get(i).getContent(), VastManager.getVastNetworkMediaUrl(mVideoConfig));
            }
        }

    }

    /**
     * Visits every companion config in the set and sends each one's click trackers; null configs
     * and null tracker lists are skipped.
     */
    public void sendCompanionClickNotification(VastVideoConfig mVideoConfig) {
        if (mVideoConfig == null) {
            return;
        }
        Set<VastCompanionAdConfig> vastCompanionAdConfigs = mVideoConfig.getVastCompanionAdConfigs();

        if(vastCompanionAdConfigs != null){
            for(VastCompanionAdConfig vastCompanionAdConfig : vastCompanionAdConfigs){
                if(vastCompanionAdConfig != null){
                    List<VastTracker> companionClickTracking= vastCompanionAdConfig.getClickTrackers();

                    if(companionClickTracking != null)
                        for (int i = 0; i < companionClickTracking.size(); i++) {
                            Log.i("InnerVastNotification", "sendCompanionClickNotification companionClick i = " + i + " url = " + companionClickTracking.get(i).getContent());
                            InnerTrackNotification.sendVideoProgressNotification(companionClickTracking.get(i).getContent(), VastManager.getVastNetworkMediaUrl(mVideoConfig));

                        }

                }

            }
        }

    }

    /**
     * Companion impressions use each companion's creative view trackers, iterated the same way as
     * the click method above.
     */
    public void sendCompanionImpNotification(VastVideoConfig mVideoConfig) {
        if (mVideoConfig == null) {
            return;
        }
        Set<VastCompanionAdConfig> vastCompanionAdConfigs = mVideoConfig.getVastCompanionAdConfigs();

        if(vastCompanionAdConfigs != null){
            for(VastCompanionAdConfig vastCompanionAdConfig : vastCompanionAdConfigs){
                if(vastCompanionAdConfig != null){
                    List<VastTracker> companionImpTracking= vastCompanionAdConfig.getCreativeViewTrackers();

                    if(companionImpTracking != null)
                        for (int i = 0; i < companionImpTracking.size(); i++) {
                            Log.i("InnerVastNotification", "sendCompanionImpNotification companionImp i = " + i + " url = " + companionImpTracking.get(i).getContent());
                            InnerTrackNotification.sendVideoProgressNotification(companionImpTracking.get(i).getContent(), VastManager.getVastNetworkMediaUrl(mVideoConfig));

                        }

                }

            }
        }
    }

}

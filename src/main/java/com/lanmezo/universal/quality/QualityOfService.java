package com.lanmezo.universal.quality;

import net.midanex.sdk.Call;

import java.util.List;

/**
 * A QoS report as sent to the backend: the results of each audit step and the call's samples.
 * A status is null when the step gave no result.
 */
public class QualityOfService {

    public enum Status {
        SUCCESS,
        WARNING,
        FAILURE
    }

    /**
     * The same connection kinds as DeviceInfo.NetworkType.
     */
    public enum NetworkType {
        UNKNOWN,
        MOBILE_2G,
        MOBILE_3G,
        MOBILE_4G,
        MOBILE_5G,
        WIFI
    }

    /**
     * Network quality of the probe call at one moment, on the 0-10 scale of the quality
     * indicators.
     */
    public static class NqiSample {
        /** ms since the epoch */
        public long timestamp;
        public int local;
        public int remote;

        public NqiSample(Call.StatsHistory.Nqi entry) {
            this.timestamp = entry.timestamp;
            this.local = entry.local;
            this.remote = entry.remote;
        }
    }

    /**
     * Video frames per second sent by the probe call at one moment.
     */
    public static class FpsSample {
        /** ms since the epoch */
        public long timestamp;
        public int fps;

        public FpsSample(Call.StatsHistory.Fps entry) {
            this.timestamp = entry.timestamp;
            this.fps = entry.fps;
        }
    }

    public Status status;

    public Status hardwareStatus;
    public long hardwareCpuCoreSpeedKHz;
    public Status hardwareCpuCoreSpeedKHzStatus;
    public int hardwareCpuCoreCount;
    public Status hardwareCpuCoreCountStatus;
    /** bytes */
    public long hardwareTotalRam;
    public Status hardwareTotalRamStatus;
    /** percent, -1 when unknown */
    public int hardwareBatteryLevel;
    public Status hardwareBatteryLevelStatus;

    public Status cameraStatus;
    public boolean cameraFlashlight;
    public boolean cameraAutofocus;
    public boolean cameraZoom;
    public boolean cameraUsb;

    public Status networkStatus;
    public NetworkType networkType;
    public Status networkTypeStatus;
    public String networkPlatform;
    /** ms, -1 when not connected */
    public int networkLatency;
    public Status networkLatencyStatus;

    public Status callStatus;
    /** mean minus standard deviation of the local quality samples */
    public double callUplink;
    public Status callUplinkStatus;
    /** mean minus standard deviation of the remote quality samples */
    public double callDownlink;
    public Status callDownlinkStatus;

    public List<NqiSample> nqi;
    public List<FpsSample> fps;
}

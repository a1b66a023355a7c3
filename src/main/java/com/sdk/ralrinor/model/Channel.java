/*
 * Serializable holder for one audio channel's settings: name, IP, port and playing port, a split
 * flag, delay and frame size, the channel count and a channel type. Every setting except the
 * channel count is kept as a string, so code that needs a number parses it itself. The class only
 * stores and returns values and has no checks of its own.
 */
package com.sdk.ralrinor.model;

import java.io.Serializable;

public class Channel implements Serializable {
    private String name;
    private String ip;
    private String port;
    private String playingPort;
    private String isSplit;
    /**
     * Delay starts as the string "50" and frame size as "10", so a Channel built without these
     * setters still carries parseable numeric text.
     */
    private String delay_ms = "50";
    private String frameSize_ms = "10";
    /**
     * Package-private, unlike the other fields, and an int that stays 0 until setAudioChannels is
     * called.
     */
    int audioChannels;
    private String channelType;


    public String getPlayingPort() {
        return playingPort;
    }

    public void setPlayingPort(String playingPort) {
        this.playingPort = playingPort;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getIsSplit() {
        return isSplit;
    }

    public void setIsSplit(String isSplit) {
        this.isSplit = isSplit;
    }

    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public String getName() {
        return name;
    }

    public String getFrameSize_ms() {
        return frameSize_ms;
    }

    public void setFrameSize_ms(String frameSize_ms) {
        this.frameSize_ms = frameSize_ms;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDelay_ms() {
        return delay_ms;
    }

    public void setDelay_ms(String delay_ms) {
        this.delay_ms = delay_ms;
    }

    public int getAudioChannels() {
        return audioChannels;
    }

    public void setAudioChannels(int audioChannels) {
        this.audioChannels = audioChannels;
    }

    public String getChannelType() {
        return channelType;
    }

    public void setChannelType(String channelType) {
        this.channelType = channelType;
    }
}

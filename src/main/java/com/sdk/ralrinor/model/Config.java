/*
 * Serializable venue configuration: the type, venue id and name, a logo URL, a list of Channel
 * objects, a separate list of channel strings, and a friend flag kept as text. Most accessors only
 * store and return, but two transform data: the logo setter rewrites a fixed host in the URL and
 * the friend getter turns text into a boolean.
 */
package com.sdk.ralrinor.model;

import java.io.Serializable;
import java.util.ArrayList;

public class Config implements Serializable {
    private String type;
    private String venueId;
    private String venueName;
    private String logoUrl;
    private ArrayList<Channel> channel;
    private String userIsFriend;
    private ArrayList<String> channelList;


    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getVenueId() {
        return venueId;
    }

    public void setVenueId(String venueId) {
        this.venueId = venueId;
    }

    public String getVenueName() {
        return venueName;
    }

    public void setVenueName(String venueName) {
        this.venueName = venueName;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public void setLogoUrl(String logoUrl, String ipAdd) {
        this.logoUrl = logoUrl.replace("172.30.0.1", ipAdd);
    }

    public boolean getUserIsFriend() {
        // True only for "true" in any letter case; null or any other text gives false, so "TRUE"
        // yields true and "yes" yields false.
        return userIsFriend != null && userIsFriend.equalsIgnoreCase("true");
    }

    public void setUserIsFriend(String userIsFriend) {
        this.userIsFriend = userIsFriend;
    }

    public ArrayList<Channel> getChannel() {
        return channel;
    }

    public ArrayList<String> getChannelList() {
        return this.channelList;
    }

    public void setChannel(ArrayList<Channel> channel) {
        this.channel = channel;
    }

    /**
     * Sets channelList, not the channel field, even though the parameter is named channel.
     */
    public void setChannelList(ArrayList<String> channel) {
        this.channelList = channel;
    }
}

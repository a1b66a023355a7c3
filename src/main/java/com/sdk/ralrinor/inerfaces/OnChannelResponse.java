/*
 * Callback for a channel request: success delivers the list of Channel objects, failure delivers
 * an error code with a message, and a third method hands over an OpenIpPort value.
 */
package com.sdk.ralrinor.inerfaces;

import com.sdk.ralrinor.model.Channel;
import com.sdk.ralrinor.model.OpenIpPort;

import java.util.ArrayList;

public interface OnChannelResponse {
    void processSuccess(ArrayList<Channel> channelList);

    void processFail(int errorCode, String message);

    void plutoServerFoundSuccess(OpenIpPort openIpPort);
}

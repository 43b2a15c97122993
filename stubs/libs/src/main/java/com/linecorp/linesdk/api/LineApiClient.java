// Stand-in for LINE SDK's com.linecorp.linesdk.api.LineApiClient: calls for a channel; here only logout.
package com.linecorp.linesdk.api;

import com.linecorp.linesdk.auth.LineLoginApi;

public class LineApiClient {
    private final String channelId;

    LineApiClient(String channelId) {
        this.channelId = channelId;
    }

    public String getChannelId() {
        return channelId;
    }

    /** Logs out: later logins are cancelled until an account is set again. */
    public void logout() {
        // This stub only clears the stored account and returns nothing; LINE SDK's logout revokes
        // the access token and returns a response.
        LineLoginApi.setSignInAccount(null);
    }
}

package com.syvitia.sdk;

import com.syvitia.sdk.account.IGGAccountSession;

/**
 * The game's support pages on the server: addresses made from the server setting, the game id and
 * the logged-in IggId.
 */
public class IGGURLBundle {
    private static IGGURLBundle instance;

    public static synchronized IGGURLBundle sharedInstance() {
        if (instance == null) {
            instance = new IGGURLBundle();
        }
        return instance;
    }

    public String paymentLivechatURL() {
        return page("livechat") + "&type=payment";
    }

    public String serviceURL() {
        return page("service");
    }

    public String livechatURL() {
        return page("livechat");
    }

    public String forumURL() {
        return page("forum");
    }

    private String page(String name) {
        return IGGURLHelper.getServerURL() + "/support/" + name + "?game_id=" + IGGSDK.sharedInstance().getGameId()
                + "&igg_id=" + IGGAccountSession.currentSession.getIGGId();
    }
}

/*
 * Holds one login's IggId, access key, bind flag, expiry and extra data, plus the static
 * currentSession that bind and support-page code reads. quickCreate turns null strings into "", so
 * getters and isValid never meet null fields. becomeCurrent and save write seven keys to
 * LocalStorage, readSaved builds a session back from them, and invalidateCurrentSession wipes
 * them. setHasBind saves again only for a valid current session. checkIsBound asks the server
 * which platforms are bound and maps the answer per type.
 */
package com.syvitia.sdk.account;

import com.syvitia.sdk.IGGSDK;
import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.service.IGGLoginService;
import com.syvitia.sdk.service.IGGService;
import com.syvitia.util.LocalStorage;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * A logged-in account: its IggId, access key and when the key expires. currentSession is never
 * null; before any login it is an invalid session. A login saves its session in LocalStorage
 * "igg_login_session", which AutoLogin restores.
 */
public class IGGAccountSession {
    public static final String STORAGE = "igg_login_session";
    /**
     * Parsed with Locale.US in the device's default time zone, so "2030-01-01 00:00:00" means
     * local midnight.
     */
    private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /**
     * Replaced, not changed in place, by becomeCurrent and invalidateCurrentSession.
     */
    public static IGGAccountSession currentSession = new IGGAccountSession();

    private IGGSDKConstant.IGGLoginType loginType = IGGSDKConstant.IGGLoginType.GUEST;
    private String iggId = "";
    private String accesskey = "";
    private boolean hasBind;
    private String timeToVerify = "";
    /**
     * quickCreate stores the caller's map itself rather than a copy, so later changes to that map
     * show up here.
     */
    private Map<String, Object> extra = new HashMap<String, Object>();
    private String thirdPlatformId = "";

    public interface IGGCheckIsBoundListener {
        void onResult(IGGException exception, Map<IGGSDKConstant.ThirdAccountType, Boolean> map);
    }

    public static IGGAccountSession quickCreate(IGGSDKConstant.IGGLoginType loginType, String iggId, String accessKey,
                                                boolean hasBind, String expireAt, Map<String, Object> extra,
                                                String thirdPlatformId) {
        IGGAccountSession session = new IGGAccountSession();
        session.loginType = loginType;
        session.iggId = iggId == null ? "" : iggId;
        session.accesskey = accessKey == null ? "" : accessKey;
        session.hasBind = hasBind;
        session.timeToVerify = expireAt == null ? "" : expireAt;
        if (extra != null) {
            session.extra = extra;
        }
        session.thirdPlatformId = thirdPlatformId == null ? "" : thirdPlatformId;
        return session;
    }

    /** Clears the current session and its saved copy; returns the new, invalid, current session. */
    public static IGGAccountSession invalidateCurrentSession() {
        // Storage is cleared first, so a restore after this finds no IGGId and yields an invalid
        // session.
        new LocalStorage(IGGSDK.sharedInstance().getApplication(), STORAGE).clear();
        currentSession = new IGGAccountSession();
        return currentSession;
    }

    /** Makes this the current session and saves it. */
    void becomeCurrent() {
        currentSession = this;
        // Saving follows the assignment, so the current session is what gets written.
        save();
    }

    void save() {
        LocalStorage storage = new LocalStorage(IGGSDK.sharedInstance().getApplication(), STORAGE);
        storage.writeString("IGGId", iggId);
        storage.writeString("accesskey", accesskey);
        storage.writeString("loginType", loginType.name());
        storage.writeString("hasBind", hasBind ? "1" : "0");
        storage.writeString("expireAt", timeToVerify);
        storage.writeString("thirdPlatformId", thirdPlatformId);
        // extra is stored as a JSON object; readSaved reads each value back with getString.
        storage.writeString("extra", new JSONObject(extra).toString());
    }

    /** The saved session, or an invalid one when none is saved. */
    static IGGAccountSession readSaved() {
        LocalStorage storage = new LocalStorage(IGGSDK.sharedInstance().getApplication(), STORAGE);
        // An empty IGGId means nothing was saved, so a default invalid session is returned.
        if (storage.readString("IGGId").length() == 0) {
            return new IGGAccountSession();
        }
        Map<String, Object> extra = new HashMap<String, Object>();
        try {
            JSONObject json = new JSONObject(storage.readString("extra"));
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                extra.put(key, json.getString(key));
            }
        } catch (Exception e) {
            extra.clear();
        }
        // loginType is saved with name() and restored with valueOf, so renaming a constant breaks
        // restoring older saved sessions.
        return quickCreate(IGGSDKConstant.IGGLoginType.valueOf(storage.readString("loginType")),
                storage.readString("IGGId"), storage.readString("accesskey"),
                "1".equals(storage.readString("hasBind")), storage.readString("expireAt"), extra,
                storage.readString("thirdPlatformId"));
    }

    public boolean isValid() {
        if (iggId.length() == 0 || accesskey.length() == 0) {
            return false;
        }
        try {
            // Valid only while the expiry is still ahead; an empty or malformed expiry throws
            // ParseException and counts as invalid.
            return new SimpleDateFormat(DATE_FORMAT, Locale.US).parse(timeToVerify).getTime() > System.currentTimeMillis();
        } catch (ParseException e) {
            return false;
        }
    }

    /**
     * Asks the server which of the given platforms this account has bound.
     */
    public void checkIsBound(final List<IGGSDKConstant.ThirdAccountType> types, final IGGCheckIsBoundListener listener) {
        // Sends this session's access key and the platform names joined with commas.
        new IGGLoginService().getUserBind(accesskey, typeNames(types), new IGGService.CGIAnswerListener() {
            @Override
            public void onAnswer(IGGException error, JSONObject bindings) {
                Map<IGGSDKConstant.ThirdAccountType, Boolean> map = new LinkedHashMap<IGGSDKConstant.ThirdAccountType, Boolean>();
                // On error the map stays empty, never null.
                if (error.isNone()) {
                    for (IGGSDKConstant.ThirdAccountType type : types) {
                        // A platform counts as bound only when the answer holds a non-empty array
                        // under its lowercase name; a missing key or a non-array value gives
                        // false.
                        JSONArray ids = bindings.optJSONArray(type.name().toLowerCase(Locale.ENGLISH));
                        map.put(type, ids != null && ids.length() > 0);
                    }
                }
                listener.onResult(error, map);
            }
        });
    }

    /**
     * Example: [FACEBOOK, GOOGLE_PLAY] becomes "facebook,google_play".
     */
    private static String typeNames(List<IGGSDKConstant.ThirdAccountType> types) {
        List<String> names = new ArrayList<String>();
        for (IGGSDKConstant.ThirdAccountType type : types) {
            names.add(type.name().toLowerCase(Locale.ENGLISH));
        }
        return android.text.TextUtils.join(",", names);
    }

    public boolean isHasBind() {
        return hasBind;
    }

    public void setHasBind(boolean hasBind) {
        this.hasBind = hasBind;
        // Only the valid current session is saved again; on any other session the change stays in
        // memory.
        if (this == currentSession && isValid()) {
            save();
        }
    }

    public IGGSDKConstant.IGGLoginType getLoginType() {
        return loginType;
    }

    public Map<String, Object> getExtra() {
        return extra;
    }

    public String getIGGId() {
        return iggId;
    }

    public String getAccesskey() {
        return accesskey;
    }

    public String getTimeToVerify() {
        return timeToVerify;
    }

    public String getThirdPlatformId() {
        return thirdPlatformId;
    }
}

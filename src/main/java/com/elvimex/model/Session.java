package com.elvimex.model;

/**
Session details
*/
public final class Session {
    public String sessionId;
    
    public String userId;
    
    public String deviceId;
    
    public String locale;
    
    public String appVersion;
    
    /**
    Create a new Session
    */
    public Session(String id, String userIdIn, String devId, String localeIn, String version) {
        sessionId = id;
        userId = userIdIn;
        deviceId = devId;
        locale = localeIn;
        appVersion = version;
    }
}

package com.telvivan.wizlearnapp.Objects;

/**
 * A discipline master who can be told of a discipline entry.
 */
public class DispMaster {
    private final String puid;
    private final String userName;

    public DispMaster(String puid, String userName) {
        this.puid = puid;
        this.userName = userName;
    }

    public String getPuid() {
        return puid;
    }

    public String getUserName() {
        return userName;
    }
}

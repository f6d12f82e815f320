package com.ixrovel.model;

/**
 * A language choice: its display name and the code stored under APP_LANGAUGE.
 */
public class CountryCode {
    private final String name;
    private final String code;

    public CountryCode(String name, String code) {
        this.name = name;
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }
}

/*
 * Wraps one string result, readable only through its getter; it is null unless something fills it.
 */
package com.welvolia.inhouseads2;

public class DataCountryResponse {
    private String dataReturn;

    public String getDataReturn() {
        return dataReturn;
    }
}

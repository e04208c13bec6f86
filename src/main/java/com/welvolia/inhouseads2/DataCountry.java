/*
 * Plain holder of one public, mutable string field, ip_address.
 */
package com.welvolia.inhouseads2;

public class DataCountry {
    public String ip_address;
}

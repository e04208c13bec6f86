/*
 * Plain holder of three public, mutable strings: adsID, bundleID and OS.
 */
package com.welvolia.inhouseads2;

public class DataInstalled {
    public String adsID;
    public String bundleID;
    public String OS;
}

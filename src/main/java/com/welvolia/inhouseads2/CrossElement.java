/*
 * Holds one advertised app: its name, bundle id and creation date, plus separate lists of video
 * and banner variants, which start empty rather than null.
 */
package com.welvolia.inhouseads2;

import java.util.ArrayList;

public class CrossElement {
    public String app_name = "";
    public String bundle_id = "";
    public String cross_game_created_date = "";
    public ArrayList<CrossElementVariant> variants = new ArrayList<>();
    public ArrayList<CrossElementVariant> variants_banner = new ArrayList<>();
}

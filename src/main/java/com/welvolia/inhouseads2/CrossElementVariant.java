/*
 * Holds the settings of one ad creative: its app, image, video, icon and market links, close
 * placement and timing, looping, view bounds and rollout. String fields start empty rather than
 * null, and number and boolean fields start at zero and false.
 */
package com.welvolia.inhouseads2;

public class CrossElementVariant {
    public String app_link = "";
    public String image_link = "";
    public String video_link = "";
    public String icon_link = "";
    public String market_link = "";
    public String badge_type = "";
    public String region_ads = "";
    public String close_location = "";
    public String loading_type = "";
    public String created_ads_date = "";
    public String creative_name = "";
    public String campaign_id = "";
    public float time_show_close;
    public boolean loop_video;
    public boolean banner_at_end;
    public int vleft, vtop, vright, vbottom;
    public int type_install_animation;
    public int roll_out;
    public int ads_type;
    public int time_show;
}

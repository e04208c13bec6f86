/*
 * Builds the settings for in-house cross-promotion ads from a JSON object. Top-level settings go
 * into public fields, and the "cross_items" array becomes a list of CrossElement entries, each
 * holding a regular and a banner list of CrossElementVariant. Each optional key is read only when
 * present, so a missing key leaves its field at the declared default. All parsing happens in the
 * JSON constructor; a JSONException stops it, is logged, and leaves whatever was already assigned.
 * Callers should check isInitial, which becomes true only when parsing finishes and at least one
 * cross item was read.
 */
package com.welvolia.inhouseads2;

import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds parsed settings as mutable public fields with no validation: values are stored exactly as
 * the JSON gives them, so ratios or roll-out percentages are not clamped here.
 */
class InHouseCrossData {
    /**
     * Log tag used for the parse-error message in the JSON constructor.
     */
    public static final String TAG = "AmaCP";

    //Data Property
    public boolean isInitial = false;
    /**
     * Each default below stays in effect when its key is absent from the JSON, and the no-arg
     * constructor keeps every one of them.
     */
    public String region        = "";
    public String type          = "Loop";
    public float screen_ratio   = 1.0f;
    public float video_screen_ratio   = 0.5f;

    /**
     * Entries follow the order of "cross_items" in the JSON. If parsing fails partway, this list
     * can hold the elements added before the failure even though isInitial stays false.
     */
    public ArrayList<CrossElement> cross_items     = new ArrayList<>();
    public boolean alway_tracking   = false;
    /**
     * Stored as an int at this level, while each variant keeps its own loading_type as a String
     * read from a key of the same name.
     */
    public int loading_type         = 0;

    public boolean loop_video       = false;
    public float  time_wait_ads     = 10f;
    public float  time_wait_video   = 5f;
    public float  time_delay_show   = 0f;
    public String server_link       = "https://functions.example/";
    public String check_ip_link     = "http://203.0.113.10:8081/geoip?pass=YOUR_PASSWORD";
    /**
     * Kept as a float, so a JSON value of 50.5 stays 50.5, whereas a variant's roll_out is read
     * with getInt and 50.5 there becomes 50.
     */
    public float  roll_out          = 100f;
    public float  caps              = 0f;
    public String caps_type         = "session";

    public int index_update         = 0;
    public boolean is_auto_close    = true;
    /**
     * Leaves every field at its default, so isInitial is false and cross_items is empty.
     */
    public InHouseCrossData()
    {
    }

    /**
     * Reads obj in a fixed order: optional top-level keys first, then the required cross_items
     * array. Because one catch block covers everything, an error anywhere keeps the top-level
     * values already set, and no JSONException reaches the caller.
     */
    public InHouseCrossData(JSONObject obj) {

        try {
            // has() is checked first because the getters throw JSONException on a missing key,
            // which would end the whole parse.
            if (obj.has("type"))
                this.type = obj.getString("type");

            // getDouble also accepts a numeric string such as "0.8", and the result is narrowed to
            // float.
            if (obj.has("screen_ratio"))
                this.screen_ratio = (float) obj.getDouble("screen_ratio");

            if (obj.has("video_screen_ratio"))
                this.video_screen_ratio = (float) obj.getDouble("video_screen_ratio");

            if (obj.has("alway_tracking"))
                this.alway_tracking = obj.getBoolean("alway_tracking");

            if (obj.has("loading_type"))
                this.loading_type = obj.getInt("loading_type");

            if (obj.has("loop_video"))
                this.loop_video = obj.getBoolean("loop_video");

            if (obj.has("time_wait_ads"))
                this.time_wait_ads = (float) obj.getDouble("time_wait_ads");

            if (obj.has("time_wait_video"))
                this.time_wait_video = (float) obj.getDouble("time_wait_video");

            if (obj.has("time_delay_show"))
                this.time_delay_show = (float) obj.getDouble("time_delay_show");

            if (obj.has("server_link"))
                this.server_link = obj.getString("server_link");

            if (obj.has("check_ip_link"))
                this.check_ip_link = obj.getString("check_ip_link");

            if (obj.has("region"))
                this.region = obj.getString("region");


            if (obj.has("roll_out"))
                this.roll_out = (float)obj.getDouble("roll_out");

            if (obj.has("caps"))
                this.caps = (float)obj.getDouble("caps");

            if (obj.has("caps_type"))
                this.caps_type = obj.getString("caps_type");

            if (obj.has("index_update"))
                this.index_update = obj.getInt("index_update");

            if (obj.has("is_auto_close"))
                this.is_auto_close = obj.getBoolean("is_auto_close");

            // Starts a fresh list so that cross_items is built only from this JSON.
            this.cross_items = new ArrayList<CrossElement>();

            // Unlike the top-level settings, this key is required. If it is missing or not an
            // array, getJSONArray throws, the catch logs it, cross_items stays empty and isInitial
            // stays false. The local name shadows the field, which is why the field is written as
            // this.cross_items.
            JSONArray cross_items = obj.getJSONArray("cross_items");
            if (cross_items != null) {
                for (int index = 0; index < cross_items.length(); index++) {
                    // getJSONObject throws if an entry is not an object, which ends the whole
                    // parse rather than skipping that entry.
                    JSONObject native_objects_data = cross_items.getJSONObject(index);
                    if(native_objects_data != null)
                    {
                        // app_name, bundle_id, cross_game_created_date, variants and
                        // variants_banner are required for every element. A missing one aborts the
                        // parse after the earlier elements were already added.
                        CrossElement element = new CrossElement();
                        element.app_name = native_objects_data.getString("app_name");
                        element.bundle_id = native_objects_data.getString("bundle_id");
                        element.cross_game_created_date = native_objects_data.getString("cross_game_created_date");
                        element.variants = new ArrayList<CrossElementVariant>();
                        element.variants_banner = new ArrayList<CrossElementVariant>();
                        // Each regular variant must have app_link. Every other key is optional and
                        // keeps the CrossElementVariant default when absent.
                        JSONArray variants = native_objects_data.getJSONArray("variants");
                        for (int indexVariant = 0; indexVariant < variants.length(); indexVariant++) {
                            JSONObject native_objects_params = variants.getJSONObject(indexVariant);

                            CrossElementVariant variant = new CrossElementVariant();
                            variant.app_link = native_objects_params.getString("app_link");

                            if (native_objects_params.has("image_link"))
                                variant.image_link = native_objects_params.getString("image_link");

                            if (native_objects_params.has("video_link"))
                                variant.video_link = native_objects_params.getString("video_link");

                            // The JSON key is icon_link_v2, but the value is stored in icon_link.
                            if (native_objects_params.has("icon_link_v2"))
                                variant.icon_link = native_objects_params.getString("icon_link_v2");

                            if (native_objects_params.has("time_show_close"))
                                variant.time_show_close = (float) native_objects_params.getDouble("time_show_close");

                            if (native_objects_params.has("market_link"))
                                variant.market_link = native_objects_params.getString("market_link");

                            if (native_objects_params.has("loop_video"))
                                variant.loop_video = native_objects_params.getBoolean("loop_video");

                            if (native_objects_params.has("badge_type"))
                                variant.badge_type = native_objects_params.getString("badge_type");

                            if (native_objects_params.has("region_ads"))
                                variant.region_ads = native_objects_params.getString("region_ads");

                            if (native_objects_params.has("banner_at_end"))
                                variant.banner_at_end = native_objects_params.getBoolean("banner_at_end");

                            if (native_objects_params.has("vleft"))
                                variant.vleft = native_objects_params.getInt("vleft");

                            if (native_objects_params.has("vtop"))
                                variant.vtop = native_objects_params.getInt("vtop");

                            if (native_objects_params.has("vright"))
                                variant.vright = native_objects_params.getInt("vright");

                            if (native_objects_params.has("vbottom"))
                                variant.vbottom = native_objects_params.getInt("vbottom");

                            if (native_objects_params.has("close_location"))
                                variant.close_location = native_objects_params.getString("close_location");

                            if (native_objects_params.has("type_install_animation"))
                                variant.type_install_animation = native_objects_params.getInt("type_install_animation");

                            // Read with getInt, so a fractional value is truncated: 75.9 becomes
                            // 75.
                            if (native_objects_params.has("roll_out"))
                                variant.roll_out = native_objects_params.getInt("roll_out");

                            // Unlike the top-level int of the same name, this is read as a String.
                            if (native_objects_params.has("loading_type"))
                                variant.loading_type = native_objects_params.getString("loading_type");

                            if (native_objects_params.has("created_ads_date"))
                                variant.created_ads_date = native_objects_params.getString("created_ads_date");

                            if (native_objects_params.has("creative_name"))
                                variant.creative_name = native_objects_params.getString("creative_name");

                            if (native_objects_params.has("ads_type"))
                                variant.ads_type = native_objects_params.getInt("ads_type");

                            if (native_objects_params.has("campaign_id"))
                                variant.campaign_id = native_objects_params.getString("campaign_id");

                            element.variants.add(variant);
                        }

                        // Banner variants are parsed with the same keys as regular variants plus
                        // time_show. A change to one loop's key list does not carry over to the
                        // other.
                        JSONArray variants_banner = native_objects_data.getJSONArray("variants_banner");
                        for (int indexVariant = 0; indexVariant < variants_banner.length(); indexVariant++) {
                            JSONObject native_objects_params = variants_banner.getJSONObject(indexVariant);

                            CrossElementVariant variant = new CrossElementVariant();
                            // app_link is required here too, so a banner variant without it aborts
                            // the parse.
                            variant.app_link = native_objects_params.getString("app_link");

                            if (native_objects_params.has("image_link"))
                                variant.image_link = native_objects_params.getString("image_link");

                            if (native_objects_params.has("video_link"))
                                variant.video_link = native_objects_params.getString("video_link");

                            if (native_objects_params.has("icon_link_v2"))
                                variant.icon_link = native_objects_params.getString("icon_link_v2");

                            if (native_objects_params.has("time_show_close"))
                                variant.time_show_close = (float) native_objects_params.getDouble("time_show_close");

                            if (native_objects_params.has("market_link"))
                                variant.market_link = native_objects_params.getString("market_link");

                            if (native_objects_params.has("loop_video"))
                                variant.loop_video = native_objects_params.getBoolean("loop_video");

                            if (native_objects_params.has("badge_type"))
                                variant.badge_type = native_objects_params.getString("badge_type");

                            if (native_objects_params.has("region_ads"))
                                variant.region_ads = native_objects_params.getString("region_ads");

                            if (native_objects_params.has("banner_at_end"))
                                variant.banner_at_end = native_objects_params.getBoolean("banner_at_end");

                            if (native_objects_params.has("vleft"))
                                variant.vleft = native_objects_params.getInt("vleft");

                            if (native_objects_params.has("vtop"))
                                variant.vtop = native_objects_params.getInt("vtop");

                            if (native_objects_params.has("vright"))
                                variant.vright = native_objects_params.getInt("vright");

                            if (native_objects_params.has("vbottom"))
                                variant.vbottom = native_objects_params.getInt("vbottom");

                            if (native_objects_params.has("close_location"))
                                variant.close_location = native_objects_params.getString("close_location");

                            if (native_objects_params.has("type_install_animation"))
                                variant.type_install_animation = native_objects_params.getInt("type_install_animation");

                            if (native_objects_params.has("roll_out"))
                                variant.roll_out = native_objects_params.getInt("roll_out");

                            if (native_objects_params.has("loading_type"))
                                variant.loading_type = native_objects_params.getString("loading_type");

                            if (native_objects_params.has("created_ads_date"))
                                variant.created_ads_date = native_objects_params.getString("created_ads_date");

                            if (native_objects_params.has("creative_name"))
                                variant.creative_name = native_objects_params.getString("creative_name");

                            if (native_objects_params.has("ads_type"))
                                variant.ads_type = native_objects_params.getInt("ads_type");

                            if (native_objects_params.has("campaign_id"))
                                variant.campaign_id = native_objects_params.getString("campaign_id");

                            // Only banner variants read time_show; regular variants keep the class
                            // default.
                            if (native_objects_params.has("time_show"))
                                variant.time_show = native_objects_params.getInt("time_show");

                            element.variants_banner.add(variant);
                        }


                        // The element is added only after both of its variant lists have parsed. A
                        // failure inside either list therefore leaves this element out while
                        // earlier ones remain.
                        this.cross_items.add(element);
                    }
                }
            }

            // Reached only if no exception occurred. An empty cross_items array parses without
            // error but still leaves isInitial false.
            if(this.cross_items.size() > 0)
            {
                this.isInitial = true;
            }
        } catch (JSONException e) {
            // Only the message is logged. The object is still constructed, and callers can tell
            // the parse failed because isInitial is false.
            Log.e(TAG, "InHouseCrossData: parse json error:" + e.getMessage());
        }
    }
}

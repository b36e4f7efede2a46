package com.jalverix.hearteffectvideomaker.heartphotoeffectvideomaker;

/**
 * One promoted app of the more-apps and exit screens.
 */
public final class MoreAppItem {
    public String name;
    public String iconUrl;
    public String url;
    public String description;
}

/*
 * Holds one app wall as Serializable data: whether it is incentivised, its title, and a read-only
 * list of AppWallItem offers.
 */
package com.tortaza.sdk.core.model;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

/**
 * Class containing the information describing an app wall.
 */
public class AppWall implements Serializable {

    private static final long serialVersionUID = 6125435065776741426L;

    private final boolean incent;
    private final String title;
    private final List<AppWallItem> items;

    public AppWall(boolean incent, String title, List<AppWallItem> items) {
        this.incent = incent;
        this.title = title;
        // The list is wrapped, not copied. Later changes the caller makes to the passed list still
        // show through getItems, and a null list throws NullPointerException here.
        this.items = Collections.unmodifiableList(items);
    }

    public boolean isIncent() {
        return incent;
    }

    public String getTitle() {
        return title;
    }

    public List<AppWallItem> getItems() {
        return items;
    }

}

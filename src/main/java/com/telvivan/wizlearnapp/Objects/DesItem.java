/*
 * Holds an item's id, text and points, all kept as the strings given to the constructor and never
 * changed afterwards.
 */
package com.telvivan.wizlearnapp.Objects;

/**
 * A merit or demerit item with its points.
 */
public class DesItem {
    private final String id;
    private final String items;
    private final String points;

    public DesItem(String id, String items, String points) {
        this.id = id;
        this.items = items;
        this.points = points;
    }

    public String getId() {
        return id;
    }

    public String getItems() {
        return items;
    }

    public String getPoints() {
        return points;
    }
}

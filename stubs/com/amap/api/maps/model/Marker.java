// Stand-in for the AMap 3D map SDK's Marker (not served): a marker on the map, keeping what was
// set on it. Nothing is drawn.
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.List;

public class Marker {
    private final List<Marker> layer;
    private LatLng position;
    private final String title;
    private String snippet;
    private ArrayList<BitmapDescriptor> icons;
    private int period;
    private boolean draggable;
    private boolean visible = true;
    private boolean infoWindowShown;

    /** A marker from the options, drawn in the given layer (last on top). */
    public Marker(MarkerOptions options, List<Marker> layer) {
        this.layer = layer;
        this.position = options.position;
        this.title = options.title;
        this.snippet = options.snippet;
        this.icons = options.icons;
        this.period = options.period;
        this.draggable = options.draggable;
    }

    static ArrayList<BitmapDescriptor> listOf(BitmapDescriptor icon) {
        ArrayList<BitmapDescriptor> list = new ArrayList<BitmapDescriptor>();
        if (icon != null) {
            list.add(icon);
        }
        return list;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
    }

    public String getSnippet() {
        return snippet;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icons = listOf(icon);
    }

    public void setIcons(ArrayList<BitmapDescriptor> icons) {
        this.icons = new ArrayList<BitmapDescriptor>(icons);
    }

    /** The still icon, or the animation's icons in turn; empty without an icon. */
    public ArrayList<BitmapDescriptor> getIcons() {
        return icons;
    }

    public void setPeriod(int period) {
        this.period = period;
    }

    public int getPeriod() {
        return period;
    }

    public void setDraggable(boolean draggable) {
        this.draggable = draggable;
    }

    public boolean isDraggable() {
        return draggable;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }

    /** Moves the marker to the end of its layer, above the others. */
    public void setToTop() {
        if (layer.remove(this)) {
            layer.add(this);
        }
    }

    public void showInfoWindow() {
        infoWindowShown = true;
    }

    public void hideInfoWindow() {
        infoWindowShown = false;
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }
}

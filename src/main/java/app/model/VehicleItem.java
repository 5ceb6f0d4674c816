/*
 * Plain pair of a display name and an icon resource id, both public and mutable.
 */
package app.model;

/**
 * One vehicle of the speed screens' vehicle spinner: its name and its icon.
 */
public class VehicleItem {

    public String name;
    public int iconRes;

    public VehicleItem(String name, int iconRes) {
        this.name = name;
        this.iconRes = iconRes;
    }
}

package com.dev.misterj.geotool.uitls;

/**
 * One saved file in the list: its icon resource, its name and its absolute path.
 */
public class Entity {
    int icon;
    String title;
    String path;

    public Entity(int icon, String title, String path) {
        this.icon = icon;
        this.title = title;
        this.path = path;
    }
}

package com.ixvetec.model.beans;

/**
 * One entry of a dialog menu: an id the caller tells items apart by, and the title shown.
 */
public class MenuItem {

    private final int id;
    private final String title;

    public MenuItem(int id, String title) {
        this.id = id;
        this.title = title;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public interface OnMenuItemClickListener {
        void onClick(MenuItem menuItem);
    }
}

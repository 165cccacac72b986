/*
 * Holds one passenger's title, with the name before "^" and the address after it, plus a tick flag
 * that only has a setter.
 */
package com.valnelia.kktravels.model;

/**
 * One passenger in the SMS spinner: its title ("full name^address") and whether it is ticked.
 */
public class CustomSpinnerClass {
    private String title;
    private boolean selected;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}

/*
 * Describes one entry of the edit bottom bar: an icon resource id, a label and the Fragment class
 * tied to that entry, all stored as given.
 */
package com.nordetix.livewp.bean;

import android.support.v4.app.Fragment;

/**
 * Edit Bottom Bean
 */
public class EditButtomData {

    private int iconDrawble;
    private String name;
    /**
     * Holds the Fragment type rather than an instance; this bean never creates the Fragment
     * itself.
     */
    private Class<? extends Fragment> fgClass;

    public int getIconDrawble() {
        return iconDrawble;
    }

    public void setIconDrawble(int iconDrawble) {
        this.iconDrawble = iconDrawble;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Class<? extends Fragment> getFgClass() {
        return fgClass;
    }

    public void setFgClass(Class<? extends Fragment> fgClass) {
        this.fgClass = fgClass;
    }
}

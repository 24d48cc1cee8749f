/*
 * Chainable settings read by ActivityWrapper.applyConfig; each setter returns this. Defaults: no
 * title, so the logo shows; setting and search hidden; and background id 0, which skips the nav
 * menu snapshot.
 */
package com.syleria.phone.model;

public class ActivityConfig {

    private String title;
    private boolean settingVisible;
    private boolean searchVisible;
    private int backgroundRes;

    /**
     * View id whose rendering becomes the nav popup background; it is used only when above 0.
     */
    public ActivityConfig setBackgroundRes(int res) {
        backgroundRes = res;
        return this;
    }

    public ActivityConfig setTitle(String title) {
        this.title = title;
        return this;
    }

    public ActivityConfig setSettingVisible(boolean visible) {
        settingVisible = visible;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public ActivityConfig setSearchVisible(boolean visible) {
        searchVisible = visible;
        return this;
    }

    public boolean isSettingVisible() {
        return settingVisible;
    }

    public boolean isSearchVisible() {
        return searchVisible;
    }

    public int getBackgroundRes() {
        return this.backgroundRes;
    }
}

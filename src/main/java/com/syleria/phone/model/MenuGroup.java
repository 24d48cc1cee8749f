/*
 * Named group of ArMenu entries mapped by Gson from "name" and "menus"; getMenus turns a missing
 * array into a stored empty list.
 */
package com.syleria.phone.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class MenuGroup {

    @SerializedName("name")
    private String name;

    @SerializedName("menus")
    private List<ArMenu> menus;

    public List<ArMenu> getMenus() {
        if (null == menus) {
            menus = new ArrayList<ArMenu>();
        }
        return menus;
    }

    public String getName() {
        return name;
    }

}

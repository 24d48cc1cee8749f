/*
 * Gson-mapped city record. The Province, City and SortKey keys fill three private fields that have
 * only getters, and nothing in this class sets them otherwise.
 */
package com.syleria.phone.model;

import com.google.gson.annotations.SerializedName;

/**
 * 城市
 */
public class CityInfo {
    /**
     * 所属省份名称
     */
    @SerializedName("Province")
    private String province;
    /**
     * 城市名称
     */
    @SerializedName("City")
    private String cityName;
    /**
     * 排序关键字
     */
    @SerializedName("SortKey")
    private String sortKey;

    public String getProvince() {
        return province;
    }

    public String getCityName() {
        return cityName;
    }

    public String getSortKey() {
        return sortKey;
    }
}

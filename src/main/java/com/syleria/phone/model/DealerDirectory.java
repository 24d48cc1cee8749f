/*
 * Gson root of the dealer data, holding lists of dealers, cities and provinces.
 */
package com.syleria.phone.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * 经销商总目录
 */
public class DealerDirectory {

    // 经销商列表
    @SerializedName("shops")
    private List<Dealer> shops;
    // 城市列表
    @SerializedName("city")
    private List<CityInfo> cities;
    // 省份列表
    @SerializedName("province")
    private List<ProvinceItem> provinces;


    /**
     * A missing "shops" array becomes an empty list stored in the field, so callers can iterate
     * without a null check.
     */
    public List<Dealer> getShops() {
        if (null == shops) {
            shops = new ArrayList<Dealer>();
        }
        return shops;
    }

    /**
     * Unlike getShops, this returns null when the JSON has no "city" array; getProvinces behaves
     * the same.
     */
    public List<CityInfo> getCities() {
        return cities;
    }

    public List<ProvinceItem> getProvinces() {
        return provinces;
    }
}

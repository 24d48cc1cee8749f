/*
 * Gson model of one province, whose name comes from the capitalized JSON key "Province".
 */
package com.syleria.phone.model;

import com.google.gson.annotations.SerializedName;

/**
 * 省份
 */
public class ProvinceItem {
    /**
     * 省份名称
     */
    @SerializedName("Province")
    private String provinceName;

    public String getProvinceName() {
        return provinceName;
    }
}

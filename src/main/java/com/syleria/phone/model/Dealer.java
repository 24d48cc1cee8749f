/*
 * Read-only Gson model of a dealer: name, address, province, city, and sale, service and rescue
 * phone numbers. It has no setters, so any field the JSON leaves out stays null.
 */
package com.syleria.phone.model;

import com.google.gson.annotations.SerializedName;

/**
 * 经销商
 */
public class Dealer {

    @SerializedName("name")
    private String name;
    @SerializedName("address")
    private String address;
    /**
     * The JSON keys are all lower case, for example "salephone", while the fields use camel case.
     */
    @SerializedName("salephone")
    private String salePhone;
    @SerializedName("servicephone")
    private String servicePhone;
    @SerializedName("rescuephone")
    private String rescuePhone;
    @SerializedName("province")
    private String province;
    @SerializedName("city")
    private String city;

    /**
     * 获取经销商名称
     */
    public String getName() {
        return name;
    }

    /**
     * 获取经销商地址
     */
    public String getAddress() {
        return address;
    }

    /**
     * 销售电话
     */
    public String getSalePhone() {
        return salePhone;
    }

    /**
     * 维修服务电话
     */
    public String getServicePhone() {
        return servicePhone;
    }


    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getRescuePhone() {
        return rescuePhone;
    }
}

/*
 * Gson-mapped menu entry with a title, description, icon, intro background and intro text, plus
 * two type and URL pairs, each paired by its number. It has plain getters and setters and no other
 * logic.
 */
package com.syleria.phone.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ArMenu implements Serializable {

    /**
     * A fixed id keeps the Java serialized form of this class compatible while its fields stay the
     * same.
     */
    private static final long serialVersionUID = 5154617618089765207L;

    @SerializedName("title")
    private String title;

    @SerializedName("desc")
    private String desc;

    @SerializedName("intro_bg")
    private String introBg;

    /**
     * The JSON key is spelled "introl_des"; changing the annotation breaks the mapping of existing
     * data.
     */
    @SerializedName("introl_des")
    private String introDesc;

    @SerializedName("icon")
    private String icon;

    /**
     * Neither type1/url1 nor type2/url2 is checked here, so either value may be null.
     */
    @SerializedName("type1")
    private String type1;

    @SerializedName("url1")
    private String url1;

    @SerializedName("type2")
    private String type2;

    @SerializedName("url2")
    private String url2;

    public String getDesc() {
        return desc;
    }

    public String getIcon() {
        return icon;
    }

    public String getIntroBg() {
        return introBg;
    }

    public String getIntroDesc() {
        return introDesc;
    }

    public String getTitle() {
        return title;
    }

    public String getType1() {
        return type1;
    }

    public String getType2() {
        return type2;
    }

    public String getUrl1() {
        return url1;
    }

    public String getUrl2() {
        return url2;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setIntroBg(String introBg) {
        this.introBg = introBg;
    }

    public void setIntroDesc(String introDesc) {
        this.introDesc = introDesc;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType1(String type1) {
        this.type1 = type1;
    }

    public void setType2(String type2) {
        this.type2 = type2;
    }

    public void setUrl1(String url1) {
        this.url1 = url1;
    }

    public void setUrl2(String url2) {
        this.url2 = url2;
    }


}

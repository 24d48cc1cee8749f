/*
 * Gson model of a list of links read from the "items" array, each with a title and a URL. getLinks
 * turns a missing array into a stored empty list.
 */
package com.syleria.phone.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class LinkGroup {

    @SerializedName("items")
    private List<Link> links;

    public List<Link> getLinks() {
        if (null == links) {
            links = new ArrayList<Link>();
        }
        return links;
    }

    public class Link {
        @SerializedName("title")
        private String title;
        @SerializedName("url")
        private String url;

        public String getTitle() {
            return title;
        }

        public String getUrl() {
            return url;
        }
    }
}

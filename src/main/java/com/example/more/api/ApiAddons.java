/*
 * One add-on as Gson reads it from the catalog's JSON reply. The field names match the JSON keys,
 * and with no setters Gson fills the fields by reflection. Being Serializable lets it travel to
 * Download_Activity as an Intent extra.
 */
package com.example.more.api;

public class ApiAddons implements java.io.Serializable {
    private String title, text, urlsImg1, urlsImg2, urlsImg3, title_click_dl, link_download;
    private long data_dl;

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public String getUrlsImg1() {
        return urlsImg1;
    }

    public String getUrlsImg2() {
        return urlsImg2;
    }

    public String getUrlsImg3() {
        return urlsImg3;
    }

    public long getData_dl() {
        return data_dl;
    }

    public String getTitle_click_dl() {
        return title_click_dl;
    }

    public String getLink_download() {
        return link_download;
    }
}

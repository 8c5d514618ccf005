package com.raldedex.holapet.vo;

/** The splash settings that the app server answers as JSON. */
public class AppSplashVO {
    /**
     * Field names match the JSON keys url and withLogo that the server sends.
     */
    private String url;
    private String withLogo;

    public String getUrl() {
        return url;
    }

    public String getWithLogo() {
        return withLogo;
    }

    @Override
    public String toString() {
        return "AppSplashVO{url=" + url + ", withLogo=" + withLogo + "}";
    }
}

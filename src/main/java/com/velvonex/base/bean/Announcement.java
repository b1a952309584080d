package com.velvonex.base.bean;

/**
 * A notice shown before login; the server sends it as "title" and "content".
 */
public class Announcement {
    /**
     * Gson fills these from the reply content, so either one is null when the server leaves its
     * key out.
     */
    private String title;
    private String content;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}

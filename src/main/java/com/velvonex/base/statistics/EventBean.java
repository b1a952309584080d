/*
 * Gson-mapped record of one locally stored event, holding a row id, a tag and a click time,
 * serialized under the snake_case keys in the annotations; toString returns that JSON.
 */
package com.velvonex.base.statistics;

import android.support.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

public class EventBean {
    /**
     * VelvonexStatisticsUtil reads the id of the last stored event and passes it to
     * EventDao.deleteAll after a successful upload.
     */
    @SerializedName("id")
    private int id;
    @SerializedName("event_tag")
    private String eventTag;
    @SerializedName("click_time")
    private String clickTime;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getEventTag() {
        return eventTag;
    }

    public void setEventTag(String eventTag) {
        this.eventTag = eventTag;
    }

    public String getClickTime() {
        return clickTime;
    }

    public void setClickTime(String clickTime) {
        this.clickTime = clickTime;
    }

    @NonNull
    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}

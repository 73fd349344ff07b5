/*
 * Holds one event parsed by fromJson. It uses optInt and optString, so a missing field becomes 0
 * or an empty string instead of throwing.
 */
package com.zenviria.workshop.newui.laboratory.other.api.historyday;

import org.json.JSONObject;

/** 历史上的今天的一条事件：列表用 id、title、date，详情再加 content。 */
public class EventItemDetail {
    public int id;
    public String title;
    public String content;
    public String date;

    /**
     * A list reply without "content" still parses; content is then empty.
     */
    public static EventItemDetail fromJson(JSONObject json) {
        EventItemDetail item = new EventItemDetail();
        item.id = json.optInt("id");
        item.title = json.optString("title");
        item.content = json.optString("content");
        item.date = json.optString("date");
        return item;
    }
}

/*
 * Holds one time-zone choice (a zone ID name, a drawable resource ID and a display name) and
 * converts it to and from a three-key JSONObject so StoreDataManager can store it.
 */
package com.zenviria.workshop.newui.laboratory.world_clock;

import org.json.JSONException;
import org.json.JSONObject;

public class TimeZoneEntry {
    private String name;
    private int image ;
    private String chineseName ;


    public TimeZoneEntry(String name, int image,String chineseName) {
        this.name = name;
        this.image = image;
        this.chineseName = chineseName;
    }

    public JSONObject toJSON() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("image_tag", image);
        jsonObject.put("name_tag", name);
        jsonObject.put("chineseName_tag", chineseName);
        return jsonObject;
    }

    /**
     * Reads the keys that toJSON writes; getInt and getString throw JSONException if any of them
     * is missing.
     */
    public TimeZoneEntry(JSONObject jsonObject) throws JSONException {
        this.image = jsonObject.getInt("image_tag");
        this.name = jsonObject.getString("name_tag");
        this.chineseName = jsonObject.getString("chineseName_tag");
    }


    public String getName() {
        return name;
    }
    public String getChineseNameName() {
        return chineseName;
    }

    public int getImage() {
        return image;
    }

}

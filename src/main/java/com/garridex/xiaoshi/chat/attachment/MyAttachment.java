/*
 * Holds one custom chat message's fields and converts them to and from a flat JSON object through
 * CustomAttachment's parseData and packData hooks. The type, requirement id, media URL and order
 * fields each use a JSON key spelled like the field.
 */
package com.garridex.xiaoshi.chat.attachment;

import org.json.JSONException;
import org.json.JSONObject;

public class MyAttachment extends CustomAttachment {
    public int type;
    public String requirementid;
    public String imgurl;
    public String videourl;
    public String videothumbnail;
    public String audiourl;
    public String text;
    public String orderstatus;
    public String orderprice;
    public MyAttachment(int t) {
        super(t);
    }

    /**
     * Copies each present key into its field and leaves fields for absent keys as they were. The
     * keys are read in order, so a non-numeric "type" such as "abc" makes getInt throw. That
     * exception is printed, and none of the later keys are read.
     */
    @Override
    protected void parseData(JSONObject data) {
        try {
            if (data.has("type")) {
                type = data.getInt("type");
            }
            if (data.has("requirementid")) {
                requirementid = data.getString("requirementid");
            }
            if (data.has("imgurl")) {
                imgurl = data.getString("imgurl");
            }
            if (data.has("videourl")) {
                videourl = data.getString("videourl");
            }
            if (data.has("videothumbnail")) {
                videothumbnail = data.getString("videothumbnail");

            }
            if (data.has("audiourl")) {
                audiourl = data.getString("audiourl");
            }
            if (data.has("orderstatus")) {
                orderstatus = data.getString("orderstatus");

            }
            if (data.has("orderprice")) {
                orderprice = data.getString("orderprice");
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    /**
     * Always writes type, which is 0 if it was never set, then adds only the non-null strings. For
     * example, type 5 with orderprice "20" and every other field null packs to
     * {"type":5,"orderprice":"20"}.
     */
    @Override
    protected JSONObject packData() {
        JSONObject data = new JSONObject();
        try {

            data.put("type", type);
            if (requirementid != null){
                data.put("requirementid", requirementid);
            }
            if (imgurl != null){
                data.put("imgurl", imgurl);
            }
            if (videourl != null){
                data.put("videourl", videourl);
            }
            if (videothumbnail != null){
                data.put("videothumbnail", videothumbnail);
            }
            if (audiourl != null){
                data.put("audiourl", audiourl);
            }
            if (orderstatus != null){
                data.put("orderstatus", orderstatus);
            }
            if (orderprice != null){
                data.put("orderprice", orderprice);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }
}

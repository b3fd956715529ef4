package com.zenlafen.tasm;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Plain stand-in for the renamed Lynx engine (com.zenlafen, not served): no rendering.
 * The initial data given to a page template: a JSON object.
 */
public class TemplateData {

    private final JSONObject data;

    private TemplateData(JSONObject data) {
        this.data = data;
    }

    /**
     * Reads {@code json}, a JSON object; null or empty text gives empty data.
     *
     * @throws IllegalArgumentException when the text is not a JSON object
     */
    public static TemplateData fromString(String json) {
        if (json == null || json.trim().isEmpty()) {
            return new TemplateData(new JSONObject());
        }
        try {
            return new TemplateData(new JSONObject(json));
        } catch (JSONException ex) {
            throw new IllegalArgumentException("Template data is not a JSON object: " + json, ex);
        }
    }

    @Override
    public String toString() {
        return data.toString();
    }
}

/*
 * Contract for handing one JSON-described game event to an analytics backend.
 */
package com.lanterel.analytics;

import org.json.JSONObject;

/**
 * Game Log
 */
public interface GameAnalytics {
            public void analytics(JSONObject data);
}

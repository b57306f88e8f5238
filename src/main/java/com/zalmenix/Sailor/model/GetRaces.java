/*
 * Represents one race in a series, with series name, race id and race name read as strings. The
 * Active flag is read as a Boolean that defaults to false when the key is absent. All values are
 * set only by the constructor.
 */
package com.zalmenix.Sailor.model;

import org.json.JSONObject;

public class GetRaces {

    public GetRaces(JSONObject obj) {
        seriesName = obj.optString("SeriesName");
        raceId = obj.optString("RaceId");
        raceName = obj.optString("RaceName");
        active = obj.optBoolean("Active");
    }

    public String getSeriesName() {
        return seriesName;
    }

    String seriesName;

    public String getRaceId() {
        return raceId;
    }

    public String getRaceName() {
        return raceName;
    }

    public Boolean getActive() {
        return active;
    }

    String raceId;

    String raceName;
    Boolean active;
}

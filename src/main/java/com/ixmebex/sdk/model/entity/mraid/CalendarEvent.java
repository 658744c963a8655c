/*
 * Holds a calendar event mapped from JSON keys; start, end and recurrence stay raw strings, and
 * allday defaults to false when absent.
 */
package com.ixmebex.sdk.model.entity.mraid;

import com.ixmebex.sdk.utils.http.params.Json;

public class CalendarEvent extends MraidEntity {
    @Json.JsonKey(key = "description")
    public String description;
    @Json.JsonKey(key = "location")
    public String location;
    @Json.JsonKey(key = "summary")
    public String summary;
    @Json.JsonKey(key = "start")
    public String start;
    @Json.JsonKey(key = "end")
    public String end;
    @Json.JsonKey(key = "allday")
    public boolean allday;
    @Json.JsonKey(key = "recurrence")
    public String recurrence;
}

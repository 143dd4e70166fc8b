/*
 * Turns a run into a list of type/value tags keyed to the run's id. buildFrom always adds a
 * LOCATION tag first, then adds emotion, weather, terrain and note tags only when hasAttribute
 * accepts them, a shoes tag when a shoe is set, and a temperature tag when the temperature is
 * above zero.
 */
package com.jalsalix.plusgps.model.json;

import com.jalsalix.plusgps.model.Shoe;

import java.util.List;
import java.util.Vector;

public class Tags {

    public String activityId;

    public List<Tag> tags = new Vector<Tag>();

    public static Tags buildFrom(com.jalsalix.plusgps.model.run.Run run) {
        Tags tags = new Tags();
        tags.activityId = run.getRunId();
        tags.tags.add(new Tag("LOCATION", run.isIndoor() ? "INDOORS" : "OUTDOORS"));
        if (hasAttribute(run.getHowItFelt())) {
            tags.tags.add(new Tag("EMOTION", run.getHowItFelt()));
        }
        if (hasAttribute(run.getWeather())) {
            tags.tags.add(new Tag("WEATHER", run.getWeather()));
        }
        if (hasAttribute(run.getTerrain())) {
            tags.tags.add(new Tag("TERRAIN", run.getTerrain()));
        }
        if (hasAttribute(run.getNotes())) {
            tags.tags.add(new Tag("NOTE", run.getNotes()));
        }
        if (run.getShoe() != null) {
            tags.tags.add(new Tag("shoes", run.getShoe().getName()));
        }
        // Zero and negative temperatures add no tag; the int cast drops any fractional part before
        // the " C" suffix is appended.
        if (run.getTemperature() > 0) {
            tags.tags.add(new Tag("temperature", (int) run.getTemperature() + " C"));
        }
        return tags;
    }

    public static class Tag {
        public String type;
        public String value;
        public Shoe shoeValue;

        public Tag() {

        }

        public Tag(String type, String value) {
            this.type = type;
            this.value = value;
        }
    }

    /**
     * Treats null and the literal "unknown" as absent; an empty string still counts as present and
     * produces a tag.
     */
    private static boolean hasAttribute(String attr) {
        return (attr != null && !"unknown".equals(attr));
    }

    @SuppressWarnings("unused")
    private static final String TAG = Tags.class.getSimpleName();
}

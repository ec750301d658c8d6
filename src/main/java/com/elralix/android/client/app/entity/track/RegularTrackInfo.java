/*
 * Adds a server track id to the merged summary; overriding getTrackId makes the inherited
 * loadAndDrawTrack request this specific track, and Jackson maps the type property "regular" here.
 */
package com.elralix.android.client.app.entity.track;

import com.fasterxml.jackson.annotation.JsonTypeName;

@JsonTypeName("regular")
public class RegularTrackInfo extends MergedTrackInfo {
    public Integer id;

    @Override
    public int getChildType() {
        return REGULAR_TRACK;
    }

    @Override
    public Integer getTrackId() {
        return id;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        RegularTrackInfo that = (RegularTrackInfo) o;

        // Equality also needs the same id, so two rows with identical figures but different ids
        // differ.
        return id != null ? id.equals(that.id) : that.id == null;

    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (id != null ? id.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "RegularTrackInfo{" +
                "id=" + id +
                "} " + super.toString();
    }
}

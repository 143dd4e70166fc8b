/*
 * Gathers CheersResponse objects one at a time in a Builder, then exposes them as a public list on
 * the built container.
 */
package com.jalsalix.shared.net.core.feed.v3;

import java.util.ArrayList;
import java.util.List;

public class CheersResponseContainer {
    public final List<CheersResponse> objects;

    private CheersResponseContainer(List<CheersResponse> cheersResponseList) {
        objects = cheersResponseList;
    }

    public static class Builder {

        private List<CheersResponse> objects;

        public Builder() {
            objects = new ArrayList<CheersResponse>();
        }

        public void addObject(CheersResponse cheersResponse) {
            objects.add(cheersResponse);
        }

        public CheersResponseContainer build() {
            // The builder's own list is passed by reference, so objects added after build also
            // appear in that container.
            return new CheersResponseContainer(objects);
        }

    }
}

// Stand-in for SectionedRecyclerViewAdapter's SectionParameters (io.github.luizgrp): the layouts of a section.
package io.github.luizgrp.sectionedrecyclerviewadapter;

public class SectionParameters {

    /**
     * Only item and header layouts are kept, whereas the library also takes footer, loading,
     * failed and empty layouts.
     */
    final int itemResourceId;
    final Integer headerResourceId;

    private SectionParameters(Builder builder) {
        this.itemResourceId = builder.itemResourceId;
        this.headerResourceId = builder.headerResourceId;
    }

    public static class Builder {
        private final int itemResourceId;
        private Integer headerResourceId;

        public Builder(int itemResourceId) {
            this.itemResourceId = itemResourceId;
        }

        public Builder headerResourceId(int headerResourceId) {
            this.headerResourceId = headerResourceId;
            return this;
        }

        public SectionParameters build() {
            return new SectionParameters(this);
        }
    }
}

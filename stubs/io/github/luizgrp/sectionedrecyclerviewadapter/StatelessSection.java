// Stand-in for SectionedRecyclerViewAdapter's StatelessSection (io.github.luizgrp): a section that is always loaded.
package io.github.luizgrp.sectionedrecyclerviewadapter;

public abstract class StatelessSection extends Section {

    public StatelessSection(SectionParameters sectionParameters) {
        super(sectionParameters);
    }
}

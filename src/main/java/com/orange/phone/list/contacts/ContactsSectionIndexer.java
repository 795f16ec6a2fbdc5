/*
 * Maps list positions to alphabet sections, built from parallel arrays of section labels and
 * section sizes. Section start positions are precomputed once in the constructor. The section for
 * a position is found by summing sizes and is memoized per position.
 */
package com.orange.phone.list.contacts;

import android.util.SparseIntArray;
import android.widget.SectionIndexer;

public class ContactsSectionIndexer implements SectionIndexer {

    /**
     * Cache of position to section. It is never cleared, because the arrays it derives from are
     * fixed at construction.
     */
    private SparseIntArray positionToSection = new SparseIntArray();

    private String[] sections;
    private int[] sectionSizes;

    // Key is section ID <Integer>, value is position<Integer>
    private SparseIntArray sectionStartPositions;

    ContactsSectionIndexer(String[] sections, int[] sectionSizes) {
        this.sections = sections;
        this.sectionSizes = sectionSizes;

        int sectionCount = sections.length;
        sectionStartPositions = new SparseIntArray(sectionCount);

        int currentStart = 0;
        // Running sum of sizes; for example, sizes {2,3,1} give starts {0,2,5}.
        for (int i = 0; i < sectionCount; i++) {
            sectionStartPositions.put(i, currentStart);
            currentStart += sectionSizes[i];
        }
    }

    /**
     * Adds section sizes until the running total exceeds the position. The last section absorbs
     * any position past the total. Fewer than two sections, or a negative position, give 0 without
     * caching. With sizes {2,3,1}, position 3 gives section 0 (sum 2) and then section 1 (sum 5 >
     * 3), so the result is 1. Position 9 stops at section 2 through the break.
     */
    private int computeSectionForPosition(int position) {
        int numberOfSections = sectionSizes.length - 1;
        if (position >= 0 && numberOfSections > 0) {
            int sumSize = 0;
            int section = -1;
            while (sumSize <= position) {
                section++;
                sumSize += sectionSizes[section];
                // if we are at the last section, stop
                if (section == numberOfSections) break;
            }
            // keep the result for later uses.
            positionToSection.put(position, section);
            return section;
        } else {
            // there is no section
            return 0;
        }
    }

    String getLabelForPosition(int position) {
        if (sections.length == 0) return "";

        // Position 0 or below maps to the first label without touching the cache.
        if (position <= 0) {
            return sections[0];
        } else {
            int section = getSectionForPosition(position);
            return sections[section];
        }
    }

    @Override
    public int getPositionForSection(int section) {
        // Sections past the last are clamped to the last start. With starts {0,2,5}, section 7
        // returns 5.
        int cappedSection = (section < sectionStartPositions.size() - 1) ? section : sectionStartPositions.size() - 1;
        return sectionStartPositions.get(cappedSection);
    }

    @Override
    public int getSectionForPosition(int position) {
        // -1 marks a position that has not been computed yet.
        int section = positionToSection.get(position, -1);
        if (section == -1) {
            section = computeSectionForPosition(position);
        }
        return section;
    }

    @Override
    public Object[] getSections() {
        // Returns the constructor's array itself, not a copy.
        return sections;
    }

    String[] getSectionNames() {
        return sections;
    }
}

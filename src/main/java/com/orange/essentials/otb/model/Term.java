/*
 * Holds a fixed type and fixed title and content resource ids, plus url and fallbackUrl, which
 * stay null until a(url, fallbackUrl) sets them.
 */
package com.orange.essentials.otb.model;

import com.orange.essentials.otb.model.type.TermType;

/**
 * A paragraph of the trust badge terms. A CUSTOM term also points at a document, with a second
 * address used when the first one cannot be reached.
 */
public class Term {

    private final TermType termType;
    private final int titleRes;
    private final int contentRes;
    private String url;
    private String fallbackUrl;

    public Term(TermType termType, int titleRes, int contentRes) {
        this.termType = termType;
        this.titleRes = titleRes;
        this.contentRes = contentRes;
    }

    /**
     * Sets both addresses together, replacing any earlier pair; the term type is not checked, so a
     * TEXT term can carry them too.
     */
    public void a(String url, String fallbackUrl) {
        this.url = url;
        this.fallbackUrl = fallbackUrl;
    }

    public TermType getTermType() {
        return termType;
    }

    public int getTitleRes() {
        return titleRes;
    }

    public int getContentRes() {
        return contentRes;
    }

    public String getUrl() {
        return url;
    }

    public String getFallbackUrl() {
        return fallbackUrl;
    }
}

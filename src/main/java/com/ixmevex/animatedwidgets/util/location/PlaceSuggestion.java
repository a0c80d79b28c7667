/*
 * Pairs the text a suggestion shows with the reference that later fetches the place's details;
 * both fields are final and set only by the constructor, and the getters return them as they are,
 * so either can be null.
 */
package com.ixmevex.animatedwidgets.util.location;

/**
 * Immutable holder of one autocomplete suggestion of the places service.
 */
public final class PlaceSuggestion {
    private final String description;
    private final String reference;

    public PlaceSuggestion(String description, String reference, String id) {
        this.description = description;
        this.reference = reference;
    }

    /**
     * Gets the text shown for the suggestion.
     */
    public final String getDescription() {
        return this.description;
    }

    /**
     * Gets the reference that fetches the place details.
     */
    public final String getReference() {
        return this.reference;
    }
}

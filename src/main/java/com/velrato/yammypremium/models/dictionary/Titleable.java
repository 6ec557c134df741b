package com.velrato.yammypremium.models.dictionary;

/**
 * Shared id-and-title contract that lets dictionary models be handled interchangeably.
 * (Java, so Kotlin callers may also read the members as the properties id and title.)
 */
public interface Titleable {
    String getTitle();
    long getId();
    void setTitle(String title);
    void setId(long id);
}

/*
 * Identifies a topic by sub-domain, type and a JSON key, and compares topics by value over all
 * three. Because subDomain is transient, Gson leaves it out of serialized output, yet equals and
 * hashCode still use it. Types starting with the "zc-" prefix, in any letter case, are reserved
 * for the device topics, and customTopic rejects them.
 */
package com.bradalin.service;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.util.Objects;

public class Topic {

    public final transient String subDomain;
    final private String type;
    final private JsonElement key;

    private static final String PREFIX = "zc-";
    public static final String CLASS = PREFIX + "class";
    public static final String PROPERTY = PREFIX + "property";
    public static final String STATUS = PREFIX + "status";
    /**
     * Package-private, unlike the other type constants.
     */
    static final String WARNING = PREFIX + "warning";

    Topic(String subDomain, String type, JsonElement key) {
        this.subDomain = subDomain;
        this.type = type;
        this.key = key;
    }

    Topic(String subDomain, String type, String key) {
        // Gson turns the string into a JSON primitive, so this topic equals one built directly
        // with the matching JsonElement.
        this(subDomain, type, new Gson().toJsonTree(key));
    }

    public String getType() {
        return type;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Topic topic = (Topic) o;

        // subDomain may be null, but type and key must be non-null or this throws
        // NullPointerException.
        return Objects.equals(subDomain, topic.subDomain) &&
                type.equals(topic.type) &&
                key.equals(topic.key);
    }

    @Override
    public int hashCode() {
        int result = subDomain != null ? subDomain.hashCode() : 0;
        result = 31 * result + type.hashCode();
        result = 31 * result + key.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "Topic{" +
                "subDomain='" + subDomain + '\'' +
                ", type='" + type + '\'' +
                ", key=" + key +
                '}';
    }

    public static Topic customTopic(String subDomain, String type, String key) {
        // A type such as "ZC-Status" is rejected too, because isPreserved lowercases the type
        // before checking the prefix.
        if (isPreserved(type)) {
            throw new IllegalArgumentException("Type \"" + type + "\" preserved for internal use");
        }
        return new Topic(subDomain, type, key);
    }

    public static boolean isPreserved(String type) {
        // A null type throws NullPointerException here.
        return type.toLowerCase().startsWith(PREFIX);
    }
}

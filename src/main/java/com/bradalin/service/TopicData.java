/*
 * Holds one frame's type, key and JSON value, with a transient subDomain that is filled in later
 * through setSubDomain or the copy constructor. parseTopic turns the frame into a Topic: the three
 * reserved device types go to DeviceTopic factories with numeric keys, and every other type goes
 * to customTopic.
 */
package com.bradalin.service;

import com.google.gson.JsonElement;

public class TopicData {

    public static final String FRAME_CUSTOM = "customData";
    public static final String FRAME_DEVICE = "deviceData";
    private String type;
    private String key;
    private JsonElement value;
    private transient String subDomain;

    /**
     * The copy keeps the same JsonElement instance and only sets a new subDomain.
     */
    protected TopicData(TopicData topicData, String subDomain) {
        this.type = topicData.type;
        this.key = topicData.key;
        this.value = topicData.value;
        this.subDomain = subDomain;
    }

    public void setSubDomain(String subDomain) {
        this.subDomain = subDomain;
    }

    public String getSubDomain() {
        return subDomain;
    }

    public String getType() {
        return type;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        // Returns JSON text, so a string value "on" comes back with its quotes; a null value
        // throws NullPointerException.
        return value.toString();
    }

    @Override
    public String toString() {
        return "TopicData{" +
            "subDomain='" + subDomain + '\'' +
            ", type='" + type + '\'' +
            ", key='" + key + '\'' +
            ", value=" + value +
            '}';
    }

    public Topic parseTopic() {
        Topic topic;
        String key = getKey();
        switch(getType()) {
            case Topic.STATUS:
                // Device keys must parse as a long, or Long.valueOf throws NumberFormatException.
                topic = DeviceTopic.status(subDomain, Long.valueOf(key));
                break;
            case Topic.PROPERTY:
                topic = DeviceTopic.property(subDomain, Long.valueOf(key));
                break;
            case Topic.WARNING:
                topic = DeviceTopic.warning(subDomain, Long.valueOf(key));
                break;
            default:
                // Any other reserved type, for example Topic.CLASS, lands here and customTopic
                // throws IllegalArgumentException.
                topic = Topic.customTopic(subDomain, type, key);
        }
        return topic;
    }
}

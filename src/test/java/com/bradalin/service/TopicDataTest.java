/*
 * Checks TopicData.parseTopic on records decoded by Gson: the types zc-status, zc-property and
 * zc-warning become device topics whose key is parsed as a long, any other type becomes a custom
 * topic, and a zc- type outside those three or a non-numeric key is refused with an exception.
 */
package com.bradalin.service;

import static org.junit.Assert.*;

import com.google.gson.Gson;
import com.google.gson.JsonPrimitive;

import org.junit.Test;

public class TopicDataTest {

    private static Topic parse(String type, String key) {
        // The JSON is built by concatenation, so type and key must not contain quotes.
        TopicData data = new Gson().fromJson("{\"type\":\"" + type + "\",\"key\":\"" + key + "\",\"value\":{}}", TopicData.class);
        data.setSubDomain("plug");
        return data.parseTopic();
    }

    @Test
    public void reservedTypesGiveDeviceTopicsWithNumericKey() {
        assertEquals(new Topic("plug", Topic.STATUS, new JsonPrimitive(42L)), parse("zc-status", "42"));
        assertEquals(new Topic("plug", Topic.PROPERTY, new JsonPrimitive(42L)), parse("zc-property", "42"));
        assertEquals(new Topic("plug", Topic.WARNING, new JsonPrimitive(42L)), parse("zc-warning", "42"));
        // Equality needs the key as the number 42; the string "42" gives a different topic.
        assertNotEquals(new Topic("plug", Topic.STATUS, "42"), parse("zc-status", "42"));
    }

    @Test
    public void otherTypesGiveCustomTopics() {
        assertEquals(Topic.customTopic("plug", "alarm", "k1"), parse("alarm", "k1"));
    }

    @Test(expected = NumberFormatException.class)
    public void reservedTypeNeedsNumericKey() {
        parse("zc-status", "abc");
    }

    @Test(expected = IllegalArgumentException.class)
    public void unknownReservedTypeIsRefused() {
        parse("zc-class", "1");
    }
}

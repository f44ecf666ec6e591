/*
 * Round-trips an ACMsg through ACObjectMarshaller.marshal and unmarshal into a fresh ACMsg and
 * checks each kind of value: nested ACObjects, a mixed list, a byte array and a boolean come back
 * intact, and a null entry is dropped. A body whose top level is not an object is refused with an
 * IOException.
 */
package com.bradalin.service;

import static org.junit.Assert.*;

import com.bradalin.cloudservice.ACObjectMarshaller;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class ACMsgMarshalTest {

    @Test
    public void nestedObjectsListsAndBytesReadBack() throws Exception {
        ACObject task = new ACObject();
        task.put("id", 7L);
        task.put("enabled", true);
        ACObject item = new ACObject();
        item.put("name", "a");
        ACMsg req = new ACMsg();
        req.put("task", task);
        req.put("items", Arrays.asList(item, 3, 2.5));
        req.put("raw", new byte[]{0, 1, (byte) 0xFF});
        req.put("skipped", null);

        ACMsg resp = new ACMsg();
        ACObjectMarshaller.unmarshal(resp, ACObjectMarshaller.marshal(req));

        ACObject readTask = resp.getACObject("task");
        assertEquals(7L, (long) (Long) readTask.get("id"));
        assertTrue(readTask.getBoolean("enabled"));
        List<?> items = (List<?>) resp.get("items");
        assertEquals("a", ((ACObject) items.get(0)).getString("name"));
        // The int 3 reads back as the Long 3L while 2.5 stays a Double, so whole numbers return as
        // long values.
        assertEquals(3L, items.get(1));
        assertEquals(2.5, items.get(2));
        assertArrayEquals(new byte[]{0, 1, (byte) 0xFF}, resp.getBytes("raw"));
        // Putting null leaves no key at all after the round trip, not a key holding null.
        assertFalse(resp.getKeys().contains("skipped"));
    }

    @Test(expected = java.io.IOException.class)
    public void nonObjectBodyIsRefused() throws Exception {
        // The body is a JSON array, not an object, so unmarshal throws.
        ACObjectMarshaller.unmarshal(new ACMsg(), "[1,2]".getBytes());
    }
}

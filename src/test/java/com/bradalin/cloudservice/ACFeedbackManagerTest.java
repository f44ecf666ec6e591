/*
 * Submits feedback through the feedback manager and checks what the cloud stored: one text entry
 * with a type, and one entry with two pictures whose extend field holds their URLs. The assertions
 * read entry 0 as the text feedback and entry 1 as the pictures. That order depends on each
 * submission finishing before the next one starts. The second test checks two refusals: NO_LOGIN
 * before sign-in, and a picture refused for size (413), after which no feedback is stored.
 */
package com.bradalin.cloudservice;

import static org.junit.Assert.*;

import com.bradalin.service.ACException;
import com.bradalin.service.ACFeedback;
import com.bradalin.service.ACObject;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import standin.StandInFeedback;
import standin.StandInFiles;

public class ACFeedbackManagerTest extends CloudTest {

    @Test
    public void feedbackWithAndWithoutPictures() throws Exception {
        long user = signUp("13700000021", "pw").getUserId();
        ACFeedback text = new ACFeedback(SUB_DOMAIN, "bug");
        text.getExtend().put("text", "the plug stays off");
        Done done = new Done();
        AC.feedbackMgr().submitFeedback(text, done);
        assertTrue(done.get());
        // The type is null here, and the two pictures go under the key "photos" in extend. The
        // loop below reads that key back as a list of URLs.
        ACFeedback pictures = new ACFeedback(SUB_DOMAIN, null);
        pictures.addFeedbackPicture("photos", "front".getBytes(StandardCharsets.UTF_8));
        pictures.addFeedbackPicture("photos", "back".getBytes(StandardCharsets.UTF_8));
        done = new Done();
        AC.feedbackMgr().submitFeedback(pictures, done);
        assertTrue(done.get());

        List<ACObject> feedback = cloud.feedback.feedback();
        assertEquals(2, feedback.size());
        assertEquals(user, feedback.get(0).getLong("userId"));
        assertEquals("bug", feedback.get(0).getString("type"));
        assertEquals("the plug stays off", feedback.get(0).getACObject("extend").getString("text"));
        // A set is used because the order of the served pictures is not asserted. Each URL is
        // fetched and its body is decoded back into the text the picture was built from.
        Set<String> served = new HashSet<String>();
        for (Object url : (List<?>) feedback.get(1).getACObject("extend").get("photos")) {
            served.add(new String(new URL(url.toString()).openStream().readAllBytes(), StandardCharsets.UTF_8));
        }
        assertEquals(new HashSet<String>(List.of("front", "back")), served);
    }

    @Test
    public void noFeedbackWithoutLoginOrWithAFailedPicture() {
        Done noLogin = new Done();
        AC.feedbackMgr().submitFeedback(new ACFeedback(SUB_DOMAIN, "bug"), noLogin);
        assertEquals(ACException.NO_LOGIN, noLogin.error());
        signUp("13700000022", "pw");
        // The limit of two bytes is below the three-byte picture, so the upload is refused with
        // 413. The feedback itself must then not be stored either.
        cloud.files.maxSize = 2;
        ACFeedback feedback = new ACFeedback(SUB_DOMAIN, "bug");
        feedback.addFeedbackPicture("photos", new byte[]{1, 2, 3});
        Done failed = new Done();
        AC.feedbackMgr().submitFeedback(feedback, failed);
        assertEquals(413, failed.error());
        assertTrue(cloud.feedback.feedback().isEmpty());
    }
}

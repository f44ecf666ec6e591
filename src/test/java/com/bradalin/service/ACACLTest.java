/*
 * Checks ACACL's access answers: a per-user deny beats both the public flag and a per-user grant,
 * and a grant decides only once the matching public flag is off. Each test builds a fresh ACACL,
 * sets flags, grants and denies in order, then asks isReadAllowed and isWriteAllowed for a listed
 * user and an unlisted one.
 */
package com.bradalin.service;

import static org.junit.Assert.*;

import com.bradalin.service.ACACL.OpType;

import org.junit.Test;

public class ACACLTest {

    @Test
    public void denyWinsOverPublicFlagAndGrant() {
        ACACL acl = new ACACL();
        acl.setPublicWriteAccess(true);
        acl.setUserAccess(OpType.READ, 1);
        acl.setUserDeny(OpType.READ, 1);
        acl.setUserDeny(OpType.WRITE, 1);
        assertFalse(acl.isReadAllowed(1L));
        assertFalse(acl.isWriteAllowed(1L));
        assertTrue(acl.isReadAllowed(2L));
        assertTrue(acl.isWriteAllowed(2L));

        acl.unsetUserDeny(OpType.READ, 1);
        assertTrue(acl.isReadAllowed(1L));
    }

    @Test
    public void grantCountsOnlyWhenThePublicFlagIsOff() {
        ACACL acl = new ACACL();
        // A new ACACL lets anyone read but nobody write, so the grants below are what give user 3
        // write access.
        assertTrue(acl.isReadAllowed(3L));
        assertFalse(acl.isWriteAllowed(3L));

        acl.setPublicReadAccess(false);
        acl.setUserAccess(OpType.READ, 3);
        acl.setUserAccess(OpType.WRITE, 3);
        assertTrue(acl.isReadAllowed(3L));
        assertTrue(acl.isWriteAllowed(3L));
        assertFalse(acl.isReadAllowed(4L));
        assertFalse(acl.isWriteAllowed(4L));

        acl.unsetUserAccess(OpType.WRITE, 3);
        assertFalse(acl.isWriteAllowed(3L));
    }
}

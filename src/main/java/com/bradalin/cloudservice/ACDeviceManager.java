/*
 * Package-private class implementing ACDeviceMgr without declaring any members of its own.
 */
package com.bradalin.cloudservice;

import com.bradalin.service.ACDeviceMgr;

class ACDeviceManager implements ACDeviceMgr {
}

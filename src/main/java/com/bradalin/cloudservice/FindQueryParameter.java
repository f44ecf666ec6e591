package com.bradalin.cloudservice;

import com.bradalin.service.ACMsg;

/**
 * Request body of the device data "findDeviceData" query: the device's current property.
 */
class FindQueryParameter extends ACMsg {
    FindQueryParameter(long deviceId) {
        // deviceId is stored as a long, so it is written as a JSON number.
        put("deviceId", deviceId);
    }
}

package com.bradalin.cloudservice;

import com.bradalin.service.ACMsg;
import com.bradalin.service.QueryOption;

/**
 * Request body of the device data "scanDeviceData" query: the device's history, filtered by the
 * query option.
 */
class ScanQueryParameter extends ACMsg {
    /**
     * Uses the same deviceId key as FindQueryParameter, with the filter under "option".
     */
    ScanQueryParameter(long deviceId, QueryOption queryOption) {
        put("deviceId", deviceId);
        put("option", queryOption);
    }
}

package com.bradalin.common;

import com.bradalin.service.ACDeviceFind;

import java.util.ArrayList;
import java.util.List;

/**
 * deviceFinds is a plain ArrayList shared through a public static field.
 */
public class ACConstant {
    /**
     * Devices found on the LAN by the latest AC.findLocalDevice; cleared when a search fails.
     */
    public static List<ACDeviceFind> deviceFinds = new ArrayList<>();
}

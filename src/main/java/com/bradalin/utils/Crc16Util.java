package com.bradalin.utils;

/**
 * CRC-16/CCITT-FALSE: polynomial 0x1021, initial value 0xFFFF, no reflection, no final xor.
 * Example: the bytes of "123456789" give 0x29B1.
 */
public class Crc16Util {

    /**
     * CRC of the first len bytes of data, as an int from 0 to 0xFFFF.
     */
    public static int GetCrc16(byte[] data, int len) {
        int crc = 0xFFFF;
        // len must not exceed data.length.
        for (int i = 0; i < len; i++) {
            // The byte enters the high 8 bits because the CRC is not reflected.
            crc ^= (data[i] & 0xFF) << 8;
            for (int bit = 0; bit < 8; bit++) {
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
            }
        }
        // Left shifts carry bits above bit 15; the mask drops them.
        return crc & 0xFFFF;
    }
}

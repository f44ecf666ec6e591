/*
 * Serializable holder for a relay reply's port and command bytes, both shown by toString.
 */
package solbevio.wifiplug.lib.model;

import java.io.Serializable;

/**
 * Description:   Relay返回
 *
 */
public class CmdReturn implements Serializable {
    public byte port;
    public byte cmd;

    @Override
    public String toString() {
        return "CmdReturn{" +
                "port=" + port +
                ", cmd=" + cmd +
                '}';
    }
}

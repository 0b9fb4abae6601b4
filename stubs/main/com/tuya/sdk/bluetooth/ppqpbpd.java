/* Stand-in for the cloud IoT SDK BLE action base class (no registry serves the SDK); only what the
 * first-commit shadow class bpbbbpd needs to compile: a constructor, two byte-array fields, two
 * overridable methods. Nothing reaches it at run time. */
package com.tuya.sdk.bluetooth;

public abstract class ppqpbpd {
    protected byte[] qpppdqb;
    protected byte[] pbbppqb;

    protected ppqpbpd(int code, int timeout, int type, int action, Object extra) {
    }

    public abstract int pdqppqb();

    public abstract byte[] pppbppp();
}

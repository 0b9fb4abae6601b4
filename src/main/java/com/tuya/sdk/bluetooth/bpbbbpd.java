/*
 * Turns a list of DpCommandBean data points into one byte payload. The constructors keep the given
 * list and pass fixed numbers and a type to the superclass, and the one-argument form uses pqpbpqd
 * as that type. On each call, pppbppp reads the list and encodes every bean as an id byte, a type
 * byte, an optional length byte and the value bytes. It then joins these records in list order and
 * puts a single byte 1 in front.
 */
package com.tuya.sdk.bluetooth;

import android.text.TextUtils;

import com.tuya.sdk.sigmesh.bean.DpCommandBean;
import com.tuya.sdk.sigmesh.util.SecureUtils;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Light Action
 */
public class bpbbbpd extends ppqpbpd {

    public static final String dpdqppp = "LightModeSetAction";
    /**
     * Both ints are public, static and not final, so a change reaches every instance; bpbbqdb
     * returns pqpbpqd's current value, not the type an instance was built with.
     */
    public static int dqdpbbd = 205;
    public static int pqpbpqd = 201;
    public static final int qqdbbpp = 2000;

    /**
     * Kept by reference, so edits to the caller's list show up in later payloads and in qqpddqd.
     */
    public List<DpCommandBean> dqdbbqp;

    public bpbbbpd(List<DpCommandBean> dpCommands) {
        this(dpCommands, pqpbpqd);
    }

    public int bpbbqdb() {
        return pqpbpqd;
    }

    @Override
    public int pdqppqb() {
        return dqdpbbd;
    }

    public bpbbbpd(List<DpCommandBean> dpCommands, int type) {
        super(131072004, qqdbbpp, type, dqdpbbd, null);
        this.dqdbbqp = dpCommands;
    }

    @Override
    public byte[] pppbppp() {

        qpppdqb = SecureUtils.qddqppb(pbbppqb);

        ArrayList<ByteBuffer> dps = new ArrayList<>();

        // dpId must parse as a decimal int or a NumberFormatException escapes; only its low eight
        // bits are kept, so id 300 is sent as 44.
        for (DpCommandBean dpCommandBean : dqdbbqp) {

            // each dp is encoded as: id, type, optional length, value
            byte dpIdByte = (byte) (Integer.parseInt(dpCommandBean.dpId) & 0xFF);
            int typeCode;
            byte[] lengthBytes = null;
            byte[] valueBytes;
            int length = 0;

            if (TextUtils.equals(dpCommandBean.getDpType(), "bool")) {
                typeCode = 0x01;

                valueBytes = new byte[]{
                        (byte) ((boolean) dpCommandBean.getDpValue() ? 0x01 : 0x00)
                };
            } else if (TextUtils.equals(dpCommandBean.getDpType(), "value")) {
                typeCode = 0x02;
                valueBytes = bdqqqbd.pppbppp((int) dpCommandBean.getDpValue());
            } else if (TextUtils.equals(dpCommandBean.getDpType(), "string")) {

                // getBytes uses the platform default charset, and the length byte keeps only the
                // low eight bits of the byte count.
                valueBytes = ((String) dpCommandBean.getDpValue()).getBytes();
                typeCode = 0x03;
                length = valueBytes.length;
                length = length & 0xFF;
                lengthBytes = new byte[]{(byte) length};

            } else if (TextUtils.equals(dpCommandBean.getDpType(), "enum")) {
                typeCode = 0x04;
                valueBytes = new byte[]{(byte) ((int) dpCommandBean.getDpValue() & 0xFF)};

            } else if (TextUtils.equals(dpCommandBean.getDpType(), "bitmap")) {
                int value = (int) dpCommandBean.getDpValue();
                typeCode = 0x05;

                // 0x12 takes one byte, 0x1234 takes two with the high byte first (0x12, 0x34), and
                // larger values take four. A negative value passes the first test, so -1 is sent
                // as 0xFF with length 1.
                if (value <= 0xFF) {
                    length = 1;
                    length = length & 0xFF;
                    lengthBytes = new byte[]{(byte) length};
                    valueBytes = new byte[]{(byte) (value & 0xFF)};
                } else if (value <= 0xFFFF) {
                    length = 2;
                    length = length & 0xFF;
                    lengthBytes = new byte[]{(byte) length};
                    valueBytes = new byte[]{
                            (byte) (((value >> 8) & 0xFF) & 0xFF),
                            (byte) (value & 0xFF)};

                } else {
                    length = 4;
                    length = length & 0xFF;
                    lengthBytes = new byte[]{(byte) length};

                    valueBytes = bdqqqbd.pppbppp(value);
                }
            } else {
                // A null or unknown type also lands here; a null parse result gives length byte 0
                // and no value bytes.
                String hexValue = (String) dpCommandBean.getDpValue();
                valueBytes = dbpqqpp.pppbppp(hexValue);
                typeCode = 0x00;
                if (null == valueBytes) {
                    lengthBytes = new byte[]{0x00};
                } else {
                    length = valueBytes.length;
                    length = length & 0xFF;
                    lengthBytes = new byte[]{(byte) length};
                }


            }

            // Size is the value bytes plus id and type, plus one when a length byte exists; a
            // 3-byte string gives 6.
            int len = (null != valueBytes ? valueBytes.length : 0) + (null != lengthBytes ? 3 : 2);
            ByteBuffer byteBuffer = ByteBuffer.allocate(len);

            byteBuffer.put(dpIdByte);
            byteBuffer.put((byte) typeCode);

            if (null != lengthBytes) {
                byteBuffer.put(lengthBytes);
            }

            if (null != valueBytes && valueBytes.length > 0) {
                byteBuffer.put(valueBytes);
            }

            dps.add(byteBuffer);
        }

        // Each record forces a fresh buffer of the combined size. array() returns exactly the
        // written bytes because every buffer is filled to capacity. An empty list makes the result
        // the single byte 1.
        ByteBuffer dataBuffer = ByteBuffer.allocate(0);

        for (ByteBuffer item : dps) {
            byte[] temp = item.array();
            byte[] dataTemp = dataBuffer.array();

            int lenTemp = 0;
            if (null != dataTemp && dataTemp.length > 0) {
                lenTemp = dataTemp.length + temp.length;
                dataBuffer = ByteBuffer.allocate(lenTemp);
                dataBuffer.put(dataTemp);
                dataBuffer.put(temp);
            } else {
                lenTemp = temp.length;
                dataBuffer = ByteBuffer.allocate(lenTemp);
                dataBuffer.put(temp);
            }

        }

        byte[] dpsBytes = dataBuffer.array();

        int len = 1 + dpsBytes.length;
        ByteBuffer byteBuffer = ByteBuffer.allocate(len);
        byteBuffer.put((byte)1);
        byteBuffer.put(dpsBytes);

        return byteBuffer.array();
    }

    public List<DpCommandBean> qqpddqd() {
        return this.dqdbbqp;
    }

}

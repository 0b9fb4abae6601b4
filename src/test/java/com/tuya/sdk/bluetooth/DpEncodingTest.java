/*
 * Checks that typed data points encode to one byte array in list order, and that a generic worker
 * holds a fixed number of items, passes them to pdqppqb when drained unstarted, and once started
 * handles queued items in order on its own thread and then ends.
 */
package com.tuya.sdk.bluetooth;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.tuya.sdk.sigmesh.bean.DpCommandBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DpEncodingTest {

    private static DpCommandBean dp(int id, String type, Object value) {
        DpCommandBean bean = new DpCommandBean();
        bean.dpId = String.valueOf(id);
        bean.setDpType(type);
        bean.setDpValue(value);
        return bean;
    }

    @Test
    public void dpsEncodeInListOrder() {
        byte[] out = new bpbbbpd(Arrays.asList(
                dp(1, "bool", true),
                dp(2, "value", 300),
                dp(3, "string", "ab"),
                dp(4, "enum", 2),
                dp(5, "bitmap", 0x7F),
                dp(6, "bitmap", 0x1234),
                dp(7, "bitmap", 0x10000))).pppbppp();
        // After a leading byte 1, each point is its id, a type code (bool 1, value 2, string 3,
        // enum 4, bitmap 5), a length and big-endian value bytes: 300 gives 0, 0, 1, 0x2C, and a
        // bitmap takes 1, 2 or 4 bytes by size, so 0x10000 takes four.
        assertArrayEquals(new byte[]{1,
                1, 1, 1,
                2, 2, 0, 0, 1, 0x2C,
                3, 3, 2, 'a', 'b',
                4, 4, 2,
                5, 5, 1, 0x7F,
                6, 5, 2, 0x12, 0x34,
                7, 5, 4, 0, 1, 0, 0}, out);
    }

    @Test
    public void workerRunsInOrderRefusesWhenFullAndEndsWhenIdle() throws Exception {
        List<Integer> handled = new ArrayList<>();
        CountDownLatch done = new CountDownLatch(3);
        dbbdpbd<Integer> worker = new dbbdpbd<Integer>() {
            @Override
            public void bppdpdq(Integer item) {
                handled.add(item);
                done.countDown();
            }

            @Override
            public void pdqppqb(Integer item) {
                handled.add(-item);
            }
        };
        // The assertions below need this limit to be 40: items 1 to 40 are accepted and 41 is
        // refused.
        for (Integer i = 1; i <= dbbdpbd.qddqppb; i++) {
            assertTrue(worker.bdpdqbp(i));
        }
        // The cast passes a boxed Integer, so the call picks the item overload rather than the one
        // the long 200L argument reaches.
        assertFalse(worker.bdpdqbp((Integer) 41));
        // Draining unstarted passes each queued item, oldest first, to the one-argument pdqppqb,
        // which records it negated, so handled runs from -1 to -40.
        worker.pdqppqb();
        assertEquals(40, handled.size());
        assertEquals(Integer.valueOf(-1), handled.get(0));
        assertEquals(Integer.valueOf(-40), handled.get(39));

        handled.clear();
        worker.bdpdqbp(200L);
        for (Integer i = 1; i <= 3; i++) {
            worker.bdpdqbp(i);
        }
        worker.start();
        assertTrue(done.await(5, TimeUnit.SECONDS));
        worker.join(5000);
        assertFalse(worker.isAlive());
        assertEquals(Arrays.asList(1, 2, 3), handled);
        assertEquals(-1, worker.bppdpdq);
    }
}

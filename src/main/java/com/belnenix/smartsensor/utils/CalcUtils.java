package com.belnenix.smartsensor.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;

/**
 * 描述  浮点型精度误差修复
 */
public class CalcUtils {
    /**
     * Operation codes for calc; any other value returns value2 unchanged.
     */
    public final static int TYPE_ADD = 0;//加
    public final static int TYPE_MULTIPLY = 1;//乘
    public final static int TYPE_DIVISION = 2;//除
    public final static int TYPE_SUBTRACT = 3;//减

    /**
     * 四舍五入
     *
     * @param a     数值
     * @param scale 保留小数点位数
     * @return
     */
    public static float round(float a, int scale) {
        // String.valueOf gives the short decimal form, so round(2.675f, 2) gives 2.68, not the
        // 2.67 of the exact binary value.
        BigDecimal decimal = new BigDecimal(String.valueOf(a));
        BigDecimal one = new BigDecimal(1);
        // Dividing by 1 only applies scale with HALF_UP.
        BigDecimal result = decimal.divide(one,scale, BigDecimal.ROUND_HALF_UP);
        return result.floatValue();
    }

    public static float add(float value1, float value2) {
        // scale -1 means the result is not rescaled.
        return calc(value1, value2, -1, TYPE_ADD, null);
    }

    public static float add(float value1, float value2, int scale) {
        return calc(value1, value2, scale, TYPE_ADD, null);
    }

    public static float subtract(float value1, float value2) {
        return calc(value1, value2, -1, TYPE_SUBTRACT, null);
    }

    public static float subtract(float value1, float value2, int scale) {
        return calc(value1, value2, scale, TYPE_SUBTRACT, null);
    }

    public static float multiply(float value1, float value2) {
        return calc(value1, value2, -1, TYPE_MULTIPLY, null);
    }

    public static float multiply(float value1, float value2, int scale) {
        return calc(value1, value2, scale, TYPE_MULTIPLY, null);
    }

    public static float division(float value1, float value2) {
        return calc(value1, value2, -1, TYPE_DIVISION, null);
    }

    public static float division(float value1, float value2, int scale) {
        return calc(value1, value2, scale, TYPE_DIVISION, null);
    }

    public static float multiply(float value1, float value2, int scale, RoundingMode roundingMode) {
        return calc(value1, value2, scale, TYPE_MULTIPLY, roundingMode);
    }

    public static float division(float value1, float value2, int scale, RoundingMode roundingMode) {
        return calc(value1, value2, scale, TYPE_DIVISION, roundingMode);
    }

    private static float calc(float v1, float v2, int scale, int type, RoundingMode mode) {
        // String.valueOf gives the short decimal form, so 0.1f becomes 0.1 rather than its long
        // binary expansion.
        BigDecimal b1 = new BigDecimal(String.valueOf(v1));
        BigDecimal b2 = new BigDecimal(String.valueOf(v2));

        switch (type) {
            case TYPE_ADD:
                b2 = b1.add(b2);
                break;
            case TYPE_SUBTRACT:
                b2 = b1.subtract(b2);

                break;
            case TYPE_MULTIPLY:
                b2 = b1.multiply(b2);
                break;
            case TYPE_DIVISION:
                try {
                    // Exact divide throws on non-terminating results such as 1/3; the fallback
                    // keeps the requested scale and mode, else 3 places with HALF_DOWN, giving
                    // 0.333. A zero divisor throws from the fallback too.
                    b2 = b1.divide(b2);
                } catch (ArithmeticException e) {
                    b2 = b1.divide(b2, scale != -1 ? scale : 3, mode != null ? mode : RoundingMode.HALF_DOWN);
                }
                break;
        }

        if (mode == null) {
            // Without a mode the scale rounds half up, e.g. add(0.125f, 0f, 2) gives 0.13.
            if (scale != -1) {
                //设置精度
                b2 = b2.setScale(scale, RoundingMode.HALF_UP);
            }
        } else {
            if (scale != -1) {
                //设置精度
                b2 = b2.setScale(scale, mode);
            }
        }

        return b2.floatValue();
    }

    public static String scale(float fResult) {
        // One decimal and no leading zero: 0.5f formats as ".5".
        DecimalFormat df = new DecimalFormat(".0");
        return df.format(fResult);
    }
}

package com.torrerio.sharingplatformchaoyang.main.behavior.helper;

class OffsetClamp {
    /**
     *
     * @param value 当前值
     * @param minimum 最小值
     * @param maximum 最大值
     * @return 限定范围
     */
    static int clamp(int value, int minimum, int maximum) {
        // Expects minimum ≤ maximum; for example, clamp(15, 0, 10) returns 10.
        int ret = value;
        if (value < minimum) {
            ret = minimum;
        } else if (value > maximum){
            ret = maximum;
        }
        return ret;
    }
}

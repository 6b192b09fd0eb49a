/*
 * Maps a level from 0 to 3 to a pair of numbers in which the second is two raised to the first
 * plus one, e.g. level 1 gives {5, 64}. Any other level gives the same pair as level 3.
 */
package com.cs.encoder;

public class EncoderWraper {

    public static int[] setColorLevel(int level) {// 四级
        int[] rs = new int[2];
        switch (level) {
            case 0:
                rs[0] = 2;
                rs[1] = 8;
                break;
            case 1:
                rs[0] = 5;
                rs[1] = 64;
                break;
            case 2:
                rs[0] = 6;
                rs[1] = 128;
                break;
            case 3:
                rs[0] = 7;
                rs[1] = 256;
                break;
            default:
                rs[0] = 7;
                rs[1] = 256;
        }
        return rs;

    }
}

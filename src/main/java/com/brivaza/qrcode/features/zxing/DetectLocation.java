/*
 * Four constants, each giving a position index: LT and NONE give 0, RT gives 1 and LD gives 2.
 * NONE is the only one whose detectedArea returns false.
 */
package com.brivaza.qrcode.features.zxing;

public enum DetectLocation {

    LT {
        @Override
        public int getPosition() {
            return 0;
        }
    },

    LD {
        @Override
        public int getPosition() {
            return 2;
        }
    },

    RT {
        @Override
        public int getPosition() {
            return 1;
        }
    },

    NONE {
        @Override
        public boolean detectedArea() {
            return false;
        }
    };

    public boolean detectedArea(){
        return true;
    }

    public int getPosition(){
        return 0;
    }

}

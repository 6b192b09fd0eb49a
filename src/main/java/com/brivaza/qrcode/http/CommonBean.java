package com.brivaza.qrcode.http;

/**
 * The server's usual reply: code 0 means success.
 */
public class CommonBean<T> {
    private int code;
    private String msg;
    private T data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }
}

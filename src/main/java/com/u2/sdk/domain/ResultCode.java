/*
 * Filled by toResult; code is 0, and data and h5 are null, when the answer lacks them.
 */
package com.u2.sdk.domain;

/**
 * The U2 server's answer; data is the answer's payload as text.
 */
public class ResultCode {

    public int code;
    public String msg;
    public String data;
    public String h5;
}

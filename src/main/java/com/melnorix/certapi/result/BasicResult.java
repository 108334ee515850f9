/*
 * Holds an error code and an error message for a call's result, through plain getters and setters
 * that check neither value.
 */
package com.melnorix.certapi.result;

/**
 * 基础响应结果：错误码与错误信息
 */
public class BasicResult
{
    /** 错误码，0为成功 */
    private long errorCode;

    /** 错误信息 */
    private String errorMsg;

    public long getErrorCode()
    {
        return errorCode;
    }

    public void setErrorCode(long errorCode)
    {
        this.errorCode = errorCode;
    }

    public String getErrorMsg()
    {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg)
    {
        this.errorMsg = errorMsg;
    }
}

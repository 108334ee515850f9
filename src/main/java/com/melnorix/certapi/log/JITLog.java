package com.melnorix.certapi.log;

/**
 * 日志切换父接口
 *
 */
public interface JITLog
{
    
    /** 追踪错误 */
    public void trace(String message, Throwable exception);
    
    /** 调试错误 */
    public void debug(String message, Throwable exception);
    
    /** 告警错误 */
    public void warn(String message, Throwable exception);
    
    /** 通知错误 */
    public void info(String message, Throwable exception);
    
    /** 错误日志 */
    public void error(String message, Throwable exception);
    
    /** 追踪错误 */
    public void trace(String message);
    
    /** 调试错误 */
    public void debug(String message);
    
    /** 告警错误 */
    public void warn(String message);
    
    /** 通知错误 */
    public void info(String message);
    
    /** 错误日志 */
    public void error(String message);
    
    /** 是否调试日志等级打开 */
    public boolean isDebugEnabled();
    
    /** 是否告警日志等级打开 */
    public boolean isWarnEnabled();
    
    /** 是否通知日志等级打开 */
    public boolean isInfoEnabled();
    
    /** 是否错误日志等级打开 */
    public boolean isErrorEnabled();
    
}

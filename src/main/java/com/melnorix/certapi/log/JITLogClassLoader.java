/*
 * Probe loader for JITLogFactory; findClass adds nothing, so loadClass relies on parent
 * delegation.
 */
package com.melnorix.certapi.log;

/**
 * 日志模块检测器，用于加载class进行加载
 *
 */
public class JITLogClassLoader extends ClassLoader {

    @Override
    protected Class<?> findClass(String name) throws ClassNotFoundException {
        return super.findClass(name);
    }

}

/*
 * Hands out JITLog adapters over log4j 1.x or SLF4J/logback, choosing the backend on first use.
 * The first getLog call probes log4j 1.x, then SLF4J, through classLoader. A success records the
 * backend in logType and sets loadedLog, so later calls build loggers directly without probing.
 * Both public getLog overloads funnel into getLog(Object, boolean), whose flag says whether name
 * is a Class or a String. When neither library is present, null is returned and probing repeats on
 * the next call.
 */
package com.melnorix.certapi.log;

import org.apache.log4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 日志实例工厂，自动检测可用的日志模块
 * 
 */
public class JITLogFactory {
	/**
	 * 0为logback，1为log4j1.x
	 */
	public static int logType = 1;

	/**
	 * 是否已初始化日志模块
	 */
	public static boolean loadedLog = false;

	/**
	 * Probes only ask whether a class can be loaded; loadClass delegates to the parent loaders, so
	 * the answer reflects the application classpath.
	 */
	public static JITLogClassLoader classLoader = new JITLogClassLoader();

	public static JITLog getLog(Class clazz) {
		return getLog(clazz, true);
	}

	public static JITLog getLog(String str) {
		return getLog(str, false);
	}

	/**
	 * 获取日志实例
	 * 
	 * @param name 日志实例对象
	 * @param isClass 是否为class类型
	 * @return 日志实例
	 */
	public static JITLog getLog(Object name, boolean isClass) {
		JITLog log = null;

		try {
			if (!loadedLog) {
				System.out.println("Begin to find log module");
				// 开始加载日志模块
				log = loadGetLog4j1(name, isClass);
				if (log != null) {
					loadedLog = true;
					logType = 1;
					System.out.println("Log module is log4j 1.x");
					return log;
				}

				// 加载log4j失败，开始尝试加载logback
				log = loadGetLogback(name, isClass);
				if (log != null) {
					loadedLog = true;
					logType = 0;
					System.out.println("Log module is logback");
					return log;
				}

				// Reached only when both probes returned null; loadedLog stays false, so the next
				// call probes again.
				if (log == null) {
					System.out.println("can't find log printer ,please check if exists log module.");
				}
			} else {
				if (logType == 0) {
					log = getLogbackLogger(name, isClass);
				} else if (logType == 1){
					log = getLog4j1Logger(name, isClass);
				} else {
					System.out.println("can't find log module ,please check if exists.");
				}
			}
		} catch(Error e) {
			// Any Error thrown on the cached path also ends here, so callers get null rather than
			// the Error.
			System.out.println("Log module load error");
			e.printStackTrace();
		}
		
		return log;
	}

	/**
	 * 尝试以log4j 1.x获取日志实例，失败返回null
	 */
	private static JITLog loadGetLog4j1(Object name, boolean isClass) {
		JITLog logProxy = null;
		try {
			classLoader.loadClass("org.apache.log4j.Logger");
			logProxy =  getLog4j1Logger(name, isClass);
		} catch (Exception e) {
			System.out.println("Log module is not log4j 1.x");
		}catch(Error e) {
			System.out.println("Log module is not log4j 1.x");
		}

		return logProxy;
	}

	/**
	 * 尝试以logback获取日志实例，失败返回null
	 */
	private static JITLog loadGetLogback(Object name, boolean isClass) {
		JITLog logProxy = null;
		try {
			classLoader.loadClass("org.slf4j.Logger");
			logProxy = getLogbackLogger(name, isClass);
		} catch (Exception e) {
			System.out.println("Log module is not logback");
		}catch(Error e) {
			System.out.println("Log module is not logback");
		}

		return logProxy;
	}

	private static JITLog getLog4j1Logger(Object name, boolean isClass) {
		Logger log;
		if (isClass) {
			log = org.apache.log4j.Logger.getLogger((Class) name);
		} else {
			log = org.apache.log4j.Logger.getLogger((String) name);
		}
		JITLog logProxy = new Log4j1JITLog(log);
		return logProxy;
	}

	private static JITLog getLogbackLogger(Object name, boolean isClass) {
		org.slf4j.Logger log;
		if (isClass) {
			log = LoggerFactory.getLogger((Class) name);
		} else {
			log = LoggerFactory.getLogger((String) name);
		}
		JITLog logProxy = new LogbackJITLog(log);
		return logProxy;
	}
}

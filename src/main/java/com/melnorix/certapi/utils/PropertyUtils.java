package com.melnorix.certapi.utils;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Properties;

/**
 * 配置映射
 */
public class PropertyUtils {
	private static Object obj;

	/**
	 * 映射配置文件到Java Bean
	 * 
	 * @param filePath
	 *            配置文件
	 * @param clazz
	 *            java bean类
	 * @return java bean对象
	 * 
	 * @see #mappingToObject(Properties properties, Class<?> clazz)
	 */
	public static <T> T mappingToObject(String filePath, Class<?> clazz)
			throws FileNotFoundException {
		return mappingToObject(new FileInputStream(filePath), clazz);
	}

	/**
	 * 映射配置文件到Java Bean
	 * 
	 * @param fileInputStream
	 *            配置文件输入流
	 * @param clazz
	 *            java bean类
	 * @return java bean对象
	 * 
	 * @see #mappingToObject(Properties properties, Class<?> clazz)
	 */
	public static <T> T mappingToObject(FileInputStream fileInputStream,
			Class<?> clazz) {
		Properties properties = new Properties();
		InputStream in = new BufferedInputStream(fileInputStream);
		try {
			properties.load(in);
		} catch (IOException e) {
			throw new IllegalArgumentException(e);
		} finally {
			try {
				in.close();
			} catch (IOException e) {
			}
		}

		return mappingToObject(properties, clazz);
	}

	/**
	 * 映射配置文件到Java Bean
	 * 
	 * @param properties
	 *            配置属性集
	 * @param clazz
	 *            java bean类
	 * @return java bean对象
	 * 
	 */
	@SuppressWarnings("unchecked")
	public static <T> T mappingToObject(Properties properties, Class<?> clazz) {
		try {
			obj = clazz.newInstance();
			Method[] methods = clazz.getDeclaredMethods();
			for (Method method : methods) {
				String name = method.getName();
				if (name.startsWith("set")) {
					String key = name.substring(3, 4).toLowerCase()
							+ name.substring(4);
					String property = properties.getProperty(key);
					if (property == null)
						continue;
					Class<?> parameterType[] = method.getParameterTypes();
					String simpleName = parameterType[0].getSimpleName();
					Object propertyValue = null;
					if (simpleName.equalsIgnoreCase("String"))
						propertyValue = property;
					else if (simpleName.equalsIgnoreCase("int"))
						propertyValue = Integer.parseInt(property);
					else if (simpleName.equalsIgnoreCase("double"))
						propertyValue = Double.parseDouble(property);
					else if (simpleName.equalsIgnoreCase("long"))
						propertyValue = Long.parseLong(property);
					else if (simpleName.equalsIgnoreCase("float"))
						propertyValue = Float.parseFloat(property);
					else if (simpleName.equalsIgnoreCase("boolean"))
						propertyValue = Boolean.parseBoolean(property);

					method.invoke(obj, propertyValue);
				}
			}
		} catch (Exception e) {
			// a value that isn't a number, or a class that can't be made, is no bean
			throw new IllegalArgumentException(e);
		}
		return (T) obj;
	}

	/**
	 * 输出对象的成员变量和值
	 * 
	 * @param object
	 *            对象
	 */
	public static void printObject(Object object) {
		Field[] fields = object.getClass().getDeclaredFields();
		for (Field field : fields) {
			try {
				field.setAccessible(true);
				System.out.println(field.getName() + " : " + field.get(object));
				field.setAccessible(false);
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
	}
}

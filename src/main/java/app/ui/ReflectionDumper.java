/*
 * Builds a one-line dump of an object's own declared fields by calling their public getters
 * reflectively. Each field adds its name, then its value when the declared type is String,
 * Integer, Short, Double, Float or Boolean and the getter returns non-null.
 */
package app.ui;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Dump POJO field values through their getters.
 */
public class ReflectionDumper {

	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static String dumpFields(Object obj) throws NoSuchMethodException,
			IllegalAccessException, IllegalArgumentException,
			InvocationTargetException {
		Class clazz = obj.getClass();
		// Only fields declared by the runtime class itself, not inherited ones; a null obj throws
		// here.
		Field[] fields = clazz.getDeclaredFields();
		StringBuilder sb = new StringBuilder();
		Method stringGetter;
		for (int i = 0; i < fields.length; i++) {
			String fieldName = fields[i].getName();
			sb.append(" " + fieldName + ":");

			// Capitalizes the first letter to form the getter name, e.g. price becomes getPrice.
			fieldName = fieldName.substring(0, 1).toUpperCase()
					+ fieldName.substring(1);

			// Matches the type's string form, so primitives such as int or boolean never match and
			// get only their name.
			String type = fields[i].getGenericType().toString();
			if (type.equals("class java.lang.String")) {
				// getMethod finds public getters only; a missing one throws NoSuchMethodException
				// out of dumpFields.
				stringGetter = clazz.getMethod("get" + fieldName);
				String result = (String) stringGetter.invoke(obj);
				if (null != result) {
					sb.append(" " + result);
				}
			}
			if (type.equals("class java.lang.Integer")) {
				Method getter = clazz.getMethod("get" + fieldName);
				Integer result = (Integer) getter.invoke(obj);
				if (null != result) {
					sb.append(" " + result);
				}
			}
			if (type.equals("class java.lang.Short")) {
				Method getter = clazz.getMethod("get" + fieldName);
				Short result = (Short) getter.invoke(obj);
				if (null != result) {
					sb.append(" " + result);
				}
			}
			if (type.equals("class java.lang.Double")) {
				Method getter = clazz.getMethod("get" + fieldName);
				Double result = (Double) getter.invoke(obj);
				if (null != result) {
					sb.append(" " + result);
				}
			}
			if (type.equals("class java.lang.Boolean")) {
				// Boolean getters use the is prefix, e.g. active becomes isActive.
				Method getter = clazz.getMethod("is" + fieldName);
				Boolean result = (Boolean) getter.invoke(obj);
				if (null != result) {
					sb.append(" " + result);
				}
			}
			if (type.equals("class java.lang.Float")) {
				Method getter = clazz.getMethod("get" + fieldName);
				Float result = (Float) getter.invoke(obj);
				if (null != result) {
					sb.append(" " + result);
				}
			}
		}
		return sb.toString();
	}
}

package app.ui;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Dump POJO field values through their getters.
 */
public class ReflectionDumper {

	/**
	 * Writes " name:" for each field declared on the object's own class. Values are read through
	 * public getters and only for String, Integer, Short, Double, Float and Boolean fields. A null
	 * value leaves just the name.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static String dumpFields(Object obj) throws NoSuchMethodException,
			IllegalAccessException, IllegalArgumentException,
			InvocationTargetException {
		Class obju = obj.getClass();
		Field[] fields = obju.getDeclaredFields();
		StringBuilder sb = new StringBuilder();
		Method setMethod;
		for (int i = 0; i < fields.length; i++) {
			String fieldName = fields[i].getName();
			sb.append(" " + fieldName + ":");

			// Upper-cases the first letter, so field price maps to getPrice, or isPrice for
			// Boolean fields.
			fieldName = fieldName.substring(0, 1).toUpperCase()
					+ fieldName.substring(1);

			// Matching uses the type's string form, so primitive fields such as int never match. A
			// matched field without a public getter throws NoSuchMethodException and ends the
			// dump.
			String type = fields[i].getGenericType().toString();
			if (type.equals("class java.lang.String")) {
				setMethod = obju.getMethod("get" + fieldName);
				String result = (String) setMethod.invoke(obj);
				if (null != result) {
					sb.append(" " + result);
				}
			}
			if (type.equals("class java.lang.Integer")) {
				Method setMethod1 = obju.getMethod("get" + fieldName);
				Integer result = (Integer) setMethod1.invoke(obj);
				if (null != result) {
					sb.append(" " + result);
				}
			}
			if (type.equals("class java.lang.Short")) {
				Method setMethod1 = obju.getMethod("get" + fieldName);
				Short result = (Short) setMethod1.invoke(obj);
				if (null != result) {
					sb.append(" " + result);
				}
			}
			if (type.equals("class java.lang.Double")) {
				Method setMethod1 = obju.getMethod("get" + fieldName);
				Double result = (Double) setMethod1.invoke(obj);
				if (null != result) {
					sb.append(" " + result);
				}
			}
			if (type.equals("class java.lang.Boolean")) {
				Method setMethod1 = obju.getMethod("is" + fieldName);
				Boolean result = (Boolean) setMethod1.invoke(obj);
				if (null != result) {
					sb.append(" " + result);
				}
			}
			if (type.equals("class java.lang.Float")) {
				Method setMethod1 = obju.getMethod("get" + fieldName);
				Float result = (Float) setMethod1.invoke(obj);
				if (null != result) {
					sb.append(" " + result);
				}
			}
		}
		return sb.toString();
	}
}

// Stand-in for the Xamarin (Mono) runtime, which can't run here. register binds a wrapper's method
// table as the runtime does: each line "name:signature:handler[:invoker]" must name a native method
// of that class with that JNI signature, else it fails. What was bound is kept.
package mono.android;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class Runtime {
	private static final Map<Class<?>, List<Method>> registered = new ConcurrentHashMap<>();
	private static final Map<Class<?>, String> managedTypes = new ConcurrentHashMap<>();

	private Runtime() {
	}

	public static void register(String managedType, Class<?> type, String methods) {
		List<Method> bound = new ArrayList<>();
		for (String line : methods.split("\n")) {
			if (line.isEmpty())
				continue;
			String[] parts = line.split(":");
			if (parts.length < 3)
				throw new LinkageError(managedType + ": malformed method entry " + line);
			bound.add(findNative(type, parts[0], parts[1]));
		}
		managedTypes.put(type, managedType);
		registered.put(type, bound);
	}

	/** The native methods bound for a class, or null when it never registered. */
	public static List<Method> registeredMethods(Class<?> type) {
		return registered.get(type);
	}

	public static String managedType(Class<?> type) {
		return managedTypes.get(type);
	}

	private static Method findNative(Class<?> type, String name, String signature) {
		for (Method m : type.getDeclaredMethods()) {
			if (m.getName().equals(name) && Modifier.isNative(m.getModifiers()) && signature.equals(descriptor(m)))
				return m;
		}
		throw new UnsatisfiedLinkError(type.getName() + " has no native method " + name + signature);
	}

	static String descriptor(Method m) {
		StringBuilder sb = new StringBuilder("(");
		for (Class<?> p : m.getParameterTypes())
			sb.append(descriptor(p));
		return sb.append(')').append(descriptor(m.getReturnType())).toString();
	}

	static String descriptor(Class<?> c) {
		if (c.isArray())
			return "[" + descriptor(c.getComponentType());
		if (!c.isPrimitive())
			return "L" + c.getName().replace('.', '/') + ";";
		if (c == void.class) return "V";
		if (c == boolean.class) return "Z";
		if (c == byte.class) return "B";
		if (c == char.class) return "C";
		if (c == short.class) return "S";
		if (c == int.class) return "I";
		if (c == long.class) return "J";
		if (c == float.class) return "F";
		return "D";
	}
}

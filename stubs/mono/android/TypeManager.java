// Stand-in for the Xamarin (Mono) runtime, which can't run here. Activate records the managed peer
// type (with its constructor's managed signature and arguments) that a Java instance activates.
package mono.android;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Map;

public final class TypeManager {
	private static final Map<Object, Activation> activations = Collections.synchronizedMap(new IdentityHashMap<>());

	private TypeManager() {
	}

	public static final class Activation {
		public final String managedType;
		public final String signature;
		public final Object[] arguments;

		Activation(String managedType, String signature, Object[] arguments) {
			this.managedType = managedType;
			this.signature = signature;
			this.arguments = arguments;
		}
	}

	public static void Activate(String managedType, String signature, Object instance, Object[] arguments) {
		activations.put(instance, new Activation(managedType, signature, arguments));
	}

	/** The activation an instance made, or null when it made none. */
	public static Activation activation(Object instance) {
		return activations.get(instance);
	}
}

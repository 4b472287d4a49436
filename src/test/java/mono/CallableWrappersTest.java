package mono;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import mono.android.Runtime;
import mono.android.TypeManager;
import norsania.TrueConfAndroidSDKImpl;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CallableWrappersTest {
	private static List<String> wrapperClasses() throws IOException {
		Path classes = Paths.get("target/classes");
		try (Stream<Path> files = Stream.of("mono/com", "mono/org", "velvelio", "norsania", "pelnora")
				.flatMap(dir -> walk(classes.resolve(dir)))) {
			return files.map(p -> classes.relativize(p).toString())
					.filter(n -> n.endsWith(".class") && !n.contains("$"))
					.map(n -> n.substring(0, n.length() - 6).replace('/', '.'))
					.collect(Collectors.toList());
		}
	}

	private static Stream<Path> walk(Path dir) {
		try {
			return Files.walk(dir);
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void everyWrapperBindsItsTableAndActivatesItsPeer() throws Exception {
		List<String> names = wrapperClasses();
		assertEquals(24, names.size());
		for (String name : names) {
			Class<?> type = Class.forName(name);
			Object wrapper = type.getConstructor().newInstance();
			String table = (String) type.getField("__md_methods").get(null);
			long lines = table.lines().filter(l -> !l.isEmpty()).count();
			assertEquals(name, lines, Runtime.registeredMethods(type).size());
			TypeManager.Activation activation = TypeManager.activation(wrapper);
			assertNotNull(name, activation);
			assertEquals(name, Runtime.managedType(type), activation.managedType);
		}
	}

	@Test
	public void constructorArgumentsReachTheActivation() {
		pelnora.DevicesListActivity activity = new pelnora.DevicesListActivity(7);
		TypeManager.Activation activation = TypeManager.activation(activity);
		assertEquals("System.Int32, mscorlib", activation.signature);
		assertEquals(7, activation.arguments[0]);
	}

	@Test
	public void aSubclassActivatesNothing() {
		Object subclass = new TrueConfAndroidSDKImpl() {
		};
		assertNull(TypeManager.activation(subclass));
	}

	@Test
	public void aTableLineWithoutItsNativeMethodFailsToBind() {
		String table = "n_onLogin:(ZLjava/lang/String;)V:GetOnLogin_ZLjava_lang_String_Handler\n"
				+ "n_onLogin:(Ljava/lang/String;)V:GetOnLogin_Ljava_lang_String_Handler\n";
		try {
			Runtime.register("Managed.Type, Assembly", TrueConfAndroidSDKImpl.class, table);
		} catch (UnsatisfiedLinkError expected) {
			assertTrue(expected.getMessage().contains("n_onLogin(Ljava/lang/String;)V"));
			return;
		}
		throw new AssertionError("a signature with no native method bound");
	}
}

package mono;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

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
	private static List<String> wrapperClasses() throws Exception {
		// the build's classes folder (target, or the -Dbuild.dir one)
		Path classes = Paths.get(ClassLoader.getSystemResource("norsania/TrueConfAndroidSDKImpl.class").toURI())
				.getParent().getParent();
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
}

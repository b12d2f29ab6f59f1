import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import jdk.internal.org.objectweb.asm.ClassReader;
import jdk.internal.org.objectweb.asm.ClassWriter;
import jdk.internal.org.objectweb.asm.commons.ClassRemapper;
import jdk.internal.org.objectweb.asm.commons.SimpleRemapper;

/**
 * Host assembly step (host.sh): GEF 3.2 calls org.eclipse.jface.util.Assert, which JFace 3.28 no
 * longer has; its twin org.eclipse.core.runtime.Assert has the same static methods. Copies the GEF
 * jar (args[0]) to args[1] with those references pointed at the runtime's Assert and without the
 * jar signature, which no longer matches.
 */
public class GefAssertRemap {
    public static void main(String[] args) throws Exception {
        SimpleRemapper remapper = new SimpleRemapper("org/eclipse/jface/util/Assert", "org/eclipse/core/runtime/Assert");
        try (ZipInputStream in = new ZipInputStream(new FileInputStream(args[0]));
                ZipOutputStream out = new ZipOutputStream(new FileOutputStream(args[1]))) {
            for (ZipEntry entry; (entry = in.getNextEntry()) != null;) {
                String name = entry.getName();
                if (name.matches("META-INF/[^/]*\\.(SF|RSA|DSA)")) {
                    continue;
                }
                byte[] bytes = in.readAllBytes();
                if (name.endsWith(".class")) {
                    ClassWriter writer = new ClassWriter(0);
                    new ClassReader(bytes).accept(new ClassRemapper(writer, remapper), 0);
                    bytes = writer.toByteArray();
                }
                out.putNextEntry(new ZipEntry(name));
                out.write(bytes);
                out.closeEntry();
            }
        }
    }
}

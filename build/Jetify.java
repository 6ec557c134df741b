// Build step (run by the pom with Java's single-file launcher): rewrites support-library AARs to
// AndroidX with Jetifier's default mapping, in place, as the Android build's enableJetifier does.
// Usage: java -cp <jetifier-processor and its dependencies> Jetify.java <dir> <aar>...
import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Collections;

public class Jetify {
    public static void main(String[] args) throws Exception {
        Processor processor = Processor.Companion.createProcessor3(
                ConfigParser.INSTANCE.loadDefaultConfig(), false, false, true, false, true, null);
        for (int i = 1; i < args.length; i++) {
            File aar = new File(args[0], args[i]);
            File out = new File(args[0], args[i] + ".jetified");
            processor.transform(Collections.singleton(new FileMapping(aar, out)), false);
            // No output when there was nothing left to rewrite (an AAR jetified by an earlier build).
            if (out.exists()) Files.move(out.toPath(), aar.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }
}

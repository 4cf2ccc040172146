// Build helper, run by maven-antrun-plugin: unpacks the AARs that copy-dependencies put in target/,
// explodes their classes onto Maven's class paths, and makes the R classes and the resource apk
// (for Robolectric) with Debian's aapt. Arguments: target dir, AndroidManifest.xml, framework-res.apk.
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;

public class ExplodeAars {
    public static void main(String[] args) throws Exception {
        Path target = Paths.get(args[0]);
        Path gen = target.resolve("generated-sources/r");
        Files.createDirectories(gen);
        // The command grows while the AARs are visited: each AAR with resources adds a -S
        // directory, and --extra-packages is appended at the end; -J receives the R sources and -F
        // the packed resources.
        List<String> aapt = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "--non-constant-id", "-M", args[1], "-I", args[2], "-J", gen.toString(),
                "-F", target.resolve("resources.ap_").toString()));
        StringJoiner packages = new StringJoiner(":");
        // AARs from the main scope unpack onto classes, and those from the test scope onto
        // test-classes.
        for (String[] scope : new String[][] {{"aar-main", "classes"}, {"aar-test", "test-classes"}}) {
            File[] aars = target.resolve(scope[0]).toFile().listFiles();
            // listFiles gives no fixed order, so sorting hands aapt the resource directories in
            // the same order on every run; each scope directory must exist, or listFiles returns
            // null and the sort throws.
            Arrays.sort(aars);
            for (File aar : aars) {
                Path dir = target.resolve("aar/" + aar.getName());
                unzip(new FileInputStream(aar), dir);
                // classes.jar and any jars under libs unpack onto the same class path; a missing
                // classes.jar is skipped below.
                List<Path> jars = new ArrayList<>(List.of(dir.resolve("classes.jar")));
                if (Files.isDirectory(dir.resolve("libs"))) try (var libs = Files.list(dir.resolve("libs"))) {
                    libs.forEach(jars::add);
                }
                for (Path jar : jars)
                    if (Files.exists(jar)) unzip(Files.newInputStream(jar), target.resolve(scope[1]));
                Path res = dir.resolve("res");
                if (Files.isDirectory(res)) {
                    fixForOldAapt(res);
                    aapt.add("-S");
                    aapt.add(res.toString());
                }
                Path rTxt = dir.resolve("R.txt");
                // Only AARs with a non-empty R.txt get an R class under their manifest package,
                // through --extra-packages.
                if (Files.exists(rTxt) && Files.size(rTxt) > 0) {
                    Matcher m = Pattern.compile("package=\"([^\"]+)\"")
                            .matcher(Files.readString(dir.resolve("AndroidManifest.xml")));
                    if (m.find()) packages.add(m.group(1));
                }
            }
        }
        aapt.add("--extra-packages");
        aapt.add(packages.toString());
        // inheritIO shows aapt's output in the build log; any nonzero exit fails the build.
        int code = new ProcessBuilder(aapt).inheritIO().start().waitFor();
        if (code != 0) throw new IllegalStateException("aapt failed: " + code);
    }

    // Debian's aapt (Android 10) knows neither <id name=".."/> in values nor the android:lStar attribute.
    static void fixForOldAapt(Path res) throws IOException {
        try (var files = Files.walk(res)) {
            for (Path xml : (Iterable<Path>) files.filter(p -> p.toString().endsWith(".xml"))::iterator) {
                String text = Files.readString(xml);
                // The patterns are regexes; for example, <id name="x"/> becomes <item type="id"
                // name="x"/>.
                String fixed = text.replaceAll("<id name=", "<item type=\"id\" name=")
                        .replaceAll("\\s*<attr name=\"android:lStar\"\\s*/>", "")
                        .replaceAll("\\s+android:lStar=\"[^\"]*\"", "");
                if (!fixed.equals(text)) Files.writeString(xml, fixed);
            }
        }
    }

    static void unzip(InputStream in, Path to) throws IOException {
        try (ZipInputStream zip = new ZipInputStream(in)) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                // Entries whose normalized path falls outside the target, such as names containing
                // "..", are skipped, as are directory entries.
                Path out = to.resolve(e.getName()).normalize();
                if (e.isDirectory() || !out.startsWith(to.normalize())) continue;
                Files.createDirectories(out.getParent());
                // REPLACE_EXISTING lets a later jar overwrite a file at the same path that an
                // earlier jar wrote.
                Files.copy(zip, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }
}

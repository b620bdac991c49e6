/*
 * Produces the linked resource package, R sources and test properties from the app sources and
 * AARs, or stops early when a digest of the inputs matches the last run. main clears the work and
 * generated folders, then calls unpack for each AAR, which fills the shared libRes list and
 * packages set using unjar, tooNew and forAapt; both collections become aapt arguments. The stamp
 * lives in the work folder and is written last, so a run that fails after clearing forces a full
 * rerun.
 */
import java.io.*;
import java.nio.file.*;
import java.security.MessageDigest;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * The Android part of the Maven build, run in generate-sources as `java AndroidResources.java BASEDIR PACKAGE FRAMEWORK_RES`.
 * Maven copies the AARs to target/aars (main/ for the app, all/ with the test-only ones too); this step
 * unpacks their classes.jar and libs/*.jar into target/classes (test-only AARs into target/test-classes),
 * collects their res/, links all resources with Debian's aapt into target/app.ap_ and R sources for the app and
 * each library package, and writes com/android/tools/test_config.properties for Robolectric.
 * It skips its work when no input changed.
 */
public class AndroidResources {
    public static void main(String[] args) throws Exception {
        Path base = Paths.get(args[0]).toAbsolutePath();
        String appPackage = args[1];
        String frameworkRes = args[2];
        Path target = base.resolve("target");
        Path work = target.resolve("android");
        Path manifest = base.resolve("src/main/AndroidManifest.xml");
        Path appRes = base.resolve("src/main/res");
        Path assets = base.resolve("src/main/assets");
        Path classes = target.resolve("classes");
        Path testClasses = target.resolve("test-classes");
        Path generated = target.resolve("generated-sources/r");
        Path apk = target.resolve("app.ap_");

        List<Path> mainAars = list(target.resolve("aars/main"), ".aar");
        Set<String> mainNames = mainAars.stream().map(p -> p.getFileName().toString()).collect(Collectors.toSet());
        // An AAR whose file name appears in both folders counts only as a main AAR, so its classes
        // go to target/classes and not to test-classes as well.
        List<Path> testAars = list(target.resolve("aars/all"), ".aar").stream()
                .filter(p -> !mainNames.contains(p.getFileName().toString())).collect(Collectors.toList());

        // The script's own source is an input too, so editing this build step invalidates the
        // stamp.
        String stamp = stamp(mainAars, testAars, manifest, appRes, assets, base.resolve("build/AndroidResources.java"));
        Path stampFile = work.resolve("stamp");
        // A matching stamp is not enough: if the ap_ file, the unpacked androidx classes or the
        // generated sources were deleted, everything is rebuilt.
        if (Files.exists(stampFile) && Files.readString(stampFile).equals(stamp) && Files.exists(apk)
                && Files.exists(classes.resolve("androidx")) && Files.exists(generated)) {
            System.out.println("Android resources up to date");
            return;
        }
        // Clearing the work folder also removes the old stamp and the res folders of AARs that are
        // no longer present.
        deleteTree(work);
        deleteTree(generated);
        Files.createDirectories(work);
        Files.createDirectories(generated);

        List<Path> libRes = new ArrayList<>();
        Set<String> packages = new TreeSet<>();
        // Main AARs are unpacked before test-only ones, each in sorted file-name order, which
        // becomes the order of the library -S folders after the app's own res.
        for (Path aar : mainAars) unpack(aar, classes, work, libRes, packages);
        for (Path aar : testAars) unpack(aar, testClasses, work, libRes, packages);
        packages.remove(appPackage);

        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", manifest.toString(), "-I", frameworkRes, "-J", generated.toString(), "-F", apk.toString()));
        if (Files.isDirectory(appRes)) { cmd.add("-S"); cmd.add(appRes.toString()); }
        for (Path res : libRes) { cmd.add("-S"); cmd.add(res.toString()); }
        if (Files.isDirectory(assets)) { cmd.add("-A"); cmd.add(assets.toString()); }
        // packages is a TreeSet, so the list is sorted: {b.lib, a.lib} becomes "a.lib:b.lib".
        if (!packages.isEmpty()) { cmd.add("--extra-packages"); cmd.add(String.join(":", packages)); }
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        // On a non-zero exit nothing further is written, so neither the properties file nor the
        // stamp is produced by this run.
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");

        Path config = testClasses.resolve("com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        // Without app assets an empty folder under work is created, so the property names a
        // directory that exists.
        Path mergedAssets = Files.isDirectory(assets) ? assets : Files.createDirectories(work.resolve("assets"));
        Files.writeString(config, "android_merged_manifest=" + manifest + "\n"
                + "android_resource_apk=" + apk + "\n"
                + "android_merged_assets=" + mergedAssets + "\n"
                + "android_custom_package=" + appPackage + "\n");
        Files.writeString(stampFile, stamp);
        System.out.println("Android resources linked: " + libRes.size() + " library res folders, " + packages.size() + " R packages");
    }

    /** Unpacks one AAR: its jars' classes into classesDir, its res/ into the work folder, its package name. */
    static void unpack(Path aar, Path classesDir, Path work, List<Path> libRes, Set<String> packages) throws IOException {
        // Each AAR's res goes to its own folder named after the file without .aar, e.g.
        // core-1.0.aar into work/res/core-1.0.
        String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
        Path resDir = work.resolve("res").resolve(name);
        boolean hasRes = false;
        try (ZipFile zip = new ZipFile(aar.toFile())) {
            for (ZipEntry e : Collections.list(zip.entries())) {
                String n = e.getName();
                if (e.isDirectory()) continue;
                if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                    try (InputStream in = zip.getInputStream(e)) { unjar(in, classesDir); }
                } else if (n.startsWith("res/")) {
                    // The folder is the path segment after res/: res/values-v21/styles.xml gives
                    // values-v21, and the file keeps its path below res/.
                    String folder = n.substring(4, n.indexOf('/', 4));
                    if (tooNew(folder)) continue;
                    Path out = resDir.resolve(n.substring(4));
                    Files.createDirectories(out.getParent());
                    try (InputStream in = zip.getInputStream(e)) {
                        if (folder.startsWith("values")) Files.writeString(out, forAapt(new String(in.readAllBytes(), "UTF-8")));
                        else Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
                    }
                    // Set only when a file survives tooNew, so an AAR whose res entries are all
                    // skipped adds no -S folder.
                    hasRes = true;
                } else if (n.equals("AndroidManifest.xml")) {
                    String xml = new String(zip.getInputStream(e).readAllBytes(), "UTF-8");
                    // Takes the first package attribute found anywhere in the manifest text; a
                    // manifest without one contributes no R package.
                    Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(xml);
                    if (m.find()) packages.add(m.group(1));
                }
            }
        }
        if (hasRes) libRes.add(resDir);
    }

    /** Debian's aapt rejects a library's redefinition of a framework attribute with a format: the format goes. */
    static String forAapt(String xml) {
        Matcher m = Pattern.compile("<attr\\b[^>]*name=\"android:[^>]*>").matcher(xml);
        StringBuilder out = new StringBuilder();
        while (m.find()) m.appendReplacement(out, Matcher.quoteReplacement(m.group().replaceAll("\\s+format=\"[^\"]*\"", "")));
        m.appendTail(out);
        return out.toString();
    }

    /** Resource folders qualified above API 29 can't be linked against the API 29 framework. */
    static boolean tooNew(String folder) {
        Matcher m = Pattern.compile("-v(\\d+)").matcher(folder);
        // Only the first -v followed by digits counts: values-v31 is skipped, while drawable-v21
        // and plain values are kept.
        return m.find() && Integer.parseInt(m.group(1)) > 29;
    }

    /**
     * Copies each jar entry into dir, skipping META-INF; a later jar overwrites a file of the same
     * name, and the stream is left for the caller to close.
     */
    static void unjar(InputStream in, Path dir) throws IOException {
        ZipInputStream zin = new ZipInputStream(in);
        for (ZipEntry e; (e = zin.getNextEntry()) != null; ) {
            String n = e.getName();
            if (e.isDirectory() || n.startsWith("META-INF/")) continue;
            Path out = dir.resolve(n);
            Files.createDirectories(out.getParent());
            Files.copy(zin, out, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    static List<Path> list(Path dir, String suffix) throws IOException {
        // A missing folder gives an empty list; sorting keeps the unpack order and the stamp
        // stable.
        if (!Files.isDirectory(dir)) return new ArrayList<>();
        try (Stream<Path> s = Files.list(dir)) {
            return s.filter(p -> p.toString().endsWith(suffix)).sorted().collect(Collectors.toList());
        }
    }

    /** A digest of every input's name, size and time. */
    static String stamp(List<Path> main, List<Path> test, Path... inputs) throws Exception {
        MessageDigest md = MessageDigest.getInstance("SHA-256");
        List<Path> all = new ArrayList<>(main);
        // The marker path separates main from test AARs, so moving an AAR between the two lists
        // changes the digest.
        all.add(Paths.get("--test--"));
        all.addAll(test);
        for (Path in : inputs) {
            if (!Files.exists(in)) continue;
            try (Stream<Path> s = Files.walk(in)) { s.filter(Files::isRegularFile).sorted().forEach(all::add); }
        }
        for (Path p : all) {
            md.update(p.toString().getBytes("UTF-8"));
            // Only regular files add size and modification time; file contents are not read.
            if (Files.isRegularFile(p)) {
                md.update(Long.toString(Files.size(p)).getBytes());
                md.update(Long.toString(Files.getLastModifiedTime(p).toMillis()).getBytes());
            }
        }
        return HexFormat.of().formatHex(md.digest());
    }

    static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir)) return;
        try (Stream<Path> s = Files.walk(dir)) {
            for (Path p : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(p);
        }
    }
}

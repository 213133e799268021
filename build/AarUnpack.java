/*
 * Turns a directory of AARs into classes and packaged resources for Robolectric tests. main walks
 * AAR_DIR in sorted path order, unpacking each AAR's jars and resources and keeping its manifest
 * package and R.txt. A single sorted pass over every R.txt then assigns ids through id(), whose
 * counters live in the two static maps, so later calls from writeR and the public.xml loop reuse
 * those numbers. writeR writes one R.java per AAR, javac compiles them in one run, aapt tries each
 * AAR alone and then packages every accepted one, and the properties file ties the package,
 * manifest and resources together.
 */
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;
import javax.tools.ToolProvider;

/**
 * Build step: java build/AarUnpack.java AAR_DIR CLASSES_DIR. Extracts classes.jar and libs/*.jar of
 * each AAR in AAR_DIR into CLASSES_DIR (those under AAR_DIR/r-only give only their R class) and
 * compiles an R class per AAR from its R.txt. Library R.txt files carry 0x0 ids, so ids are given
 * as an app build would: one per type and name across all libraries, in name order; styleable
 * indexes stay. Debian's aapt packages the resources of each AAR that it can read, with those ids
 * (public.xml), into CLASSES_DIR/resources.ap_, which com/android/tools/test_config.properties
 * hands to Robolectric.
 */
public class AarUnpack {
    /**
     * Static state shared by every AAR and filled only through id(); because main's sorted pass
     * calls id() first, ids follow that order.
     */
    static final Map<String, Integer> ids = new HashMap<>(), typeIndex = new HashMap<>();
    static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";

    /**
     * Builds an id from the fixed top byte 0x7f, the type number in the next byte and a running
     * count in the low 16 bits. The count is ids.size() before insertion, so it runs across all
     * types rather than restarting per type. Example: if attr is the first type seen it gets 1,
     * and its first name gets 0x7f010000; if the third name overall is color/accent and color is
     * type 2, it gets 0x7f020002.
     */
    static int id(String type, String name) {
        int t = typeIndex.computeIfAbsent(type, k -> typeIndex.size() + 1);
        return ids.computeIfAbsent(type + "/" + name, k -> 0x7f000000 | t << 16 | ids.size());
    }

    /**
     * Splits each R.txt line into at most four fields, e.g. "int attr color 0x0" into {int, attr,
     * color, 0x0} and "int[] styleable Foo { 0x0, 0x0 }" into {int[], styleable, Foo, "{ 0x0, 0x0
     * }"}; lines with fewer than four fields, such as blank ones, are dropped.
     */
    static List<String[]> symbols(String rTxt) {
        return rTxt.lines().map(l -> l.split(" ", 4)).filter(p -> p.length == 4).collect(Collectors.toList());
    }

    public static void main(String[] args) throws Exception {
        // out is made absolute so that unjar's startsWith check and the paths written to the
        // properties file are absolute; work is a new temp directory for unpacked resources,
        // public.xml files and generated sources.
        Path out = Paths.get(args[1]).toAbsolutePath(), work = Files.createTempDirectory("aar");
        List<Path> aars;
        // Sorting the walked paths fixes the order of packages, and with it the order of the javac
        // sources and of the -S directories given to aapt.
        try (Stream<Path> s = Files.walk(Paths.get(args[0]))) {
            aars = s.filter(p -> p.toString().endsWith(".aar")).sorted().collect(Collectors.toList());
        }
        Map<Path, String> packages = new LinkedHashMap<>(), rTxts = new HashMap<>();
        for (Path aar : aars) {
            // Each AAR's files go under work/<AAR file name>, and that path also keys packages and
            // rTxts.
            Path res = work.resolve(aar.getFileName().toString());
            try (ZipFile zip = new ZipFile(aar.toFile())) {
                for (ZipEntry e : Collections.list(zip.entries())) {
                    String n = e.getName();
                    if (n.equals("AndroidManifest.xml")) {
                        // The package is the first package="..." match in the raw manifest text;
                        // an AAR without one never enters packages, so it gets no R class or
                        // resources even if it has an R.txt.
                        Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(new String(zip.getInputStream(e).readAllBytes()));
                        if (m.find()) packages.put(res, m.group(1));
                    } else if (n.equals("R.txt")) {
                        rTxts.put(res, new String(zip.getInputStream(e).readAllBytes()));
                    } else if (n.startsWith("res/") && !e.isDirectory()) {
                        Files.createDirectories(res.resolve(n).getParent());
                        Files.copy(zip.getInputStream(e), res.resolve(n));
                    } else if (n.endsWith(".jar") && (n.equals("classes.jar") || n.startsWith("libs/"))
                            && !aar.getParent().endsWith("r-only")) {
                        // Class jars are unpacked straight into CLASSES_DIR in sorted AAR order,
                        // so a class present in several AARs ends up as the copy from the last
                        // one.
                        unjar(zip.getInputStream(e), out);
                    }
                }
            }
        }
        // Ids in name order, so that each styleable array is sorted as obtainStyledAttributes needs.
        rTxts.values().stream().flatMap(r -> symbols(r).stream()).filter(p -> !p[1].equals("styleable"))
                .map(p -> p[1] + " " + p[2]).sorted().forEach(s -> id(s.split(" ")[0], s.split(" ")[1]));
        // javacArgs gains one R.java path per AAR, and resDirs gathers the -S pairs of every AAR
        // whose resources aapt accepted.
        List<String> javacArgs = new ArrayList<>(List.of("-d", out.toString(), "-nowarn")), resDirs = new ArrayList<>();
        // This single manifest, package app.data, serves every aapt run and is named in the
        // properties file, whose custom package matches it.
        Path manifest = Files.writeString(out.resolve("AndroidManifest.xml"),
                "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\"app.data\"/>\n");
        for (Map.Entry<Path, String> aar : packages.entrySet()) {
            // An AAR with a missing or blank R.txt gets neither an R class nor packaged resources.
            String rTxt = rTxts.getOrDefault(aar.getKey(), "");
            if (rTxt.isBlank()) continue;
            javacArgs.add(writeR(work, aar.getValue(), rTxt).getPath());
            // An AAR with an R.txt but no res directory still gets its R class, but no public.xml
            // and no aapt run.
            if (!Files.isDirectory(aar.getKey().resolve("res"))) continue;
            StringBuilder pub = new StringBuilder("<resources>\n");
            for (String[] p : symbols(rTxt)) {
                if (p[1].equals("styleable")) continue;
                // Style fields in R.txt use an underscore where the resource name has a dot, so
                // public.xml gets the dotted name while the id is still looked up by the field
                // name; e.g. Base_Theme is declared as Base.Theme.
                String name = p[1].equals("style") ? p[2].replace('_', '.') : p[2];
                pub.append(String.format("<public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>\n", p[1], name, id(p[1], p[2])));
            }
            // public.xml lives in its own public/values directory, passed to aapt as a second -S
            // beside res.
            Path values = Files.createDirectories(aar.getKey().resolve("public/values"));
            Files.writeString(values.resolve("public.xml"), pub.append("</resources>\n"));
            List<String> dirs = List.of("-S", aar.getKey() + "/res", "-S", aar.getKey() + "/public");
            // aapt 1 reads no newer resource formats: those AARs' resources are left out.
            if (aapt(work.resolve("alone.ap_"), manifest, dirs, ProcessBuilder.Redirect.DISCARD) == 0) resDirs.addAll(dirs);
        }
        // javac runs in-process on all R.java files using the standard streams; aapt runs only if
        // compiling succeeds, and either failure ends the build with status 1 before the
        // properties file is written.
        if (ToolProvider.getSystemJavaCompiler().run(null, null, null, javacArgs.toArray(new String[0])) != 0
                || aapt(out.resolve("resources.ap_"), manifest, resDirs, ProcessBuilder.Redirect.INHERIT) != 0) {
            System.exit(1);
        }
        // The properties file is written under CLASSES_DIR/com/android/tools, so it sits on the
        // test classpath beside the unpacked classes.
        Path config = Files.createDirectories(out.resolve("com/android/tools")).resolve("test_config.properties");
        Files.writeString(config, "android_resource_apk=" + out.resolve("resources.ap_")
                + "\nandroid_merged_manifest=" + manifest + "\nandroid_custom_package=app.data\n");
    }

    /**
     * Runs aapt package with framework-res.apk as an include, the shared manifest and the given -S
     * directories; -f lets the scratch alone.ap_ be overwritten on each call. stderr is merged
     * into stdout so that one redirect, DISCARD or INHERIT, covers both, and the process exit code
     * is returned.
     */
    static int aapt(Path apk, Path manifest, List<String> dirs, ProcessBuilder.Redirect output) throws Exception {
        List<String> command = new ArrayList<>(List.of("aapt", "package", "-f", "--auto-add-overlay",
                "-I", FRAMEWORK, "-M", manifest.toString(), "-F", apk.toString()));
        command.addAll(dirs);
        return new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(output).start().waitFor();
    }

    static void unjar(InputStream in, Path out) throws IOException {
        ZipInputStream jar = new ZipInputStream(in);
        for (ZipEntry e; (e = jar.getNextEntry()) != null; ) {
            // Entry names are resolved and normalized against out, and any that land outside it,
            // such as names starting with ../, are skipped along with directory entries.
            Path target = out.resolve(e.getName()).normalize();
            if (e.isDirectory() || !target.startsWith(out)) continue;
            Files.createDirectories(target.getParent());
            // Files.copy reads the ZipInputStream only up to the end of the current entry, and
            // REPLACE_EXISTING lets a later jar overwrite a class already unpacked.
            Files.copy(jar, target, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    /**
     * Writes R.java for package pkg under src/r and returns the file. Each R.txt type becomes a
     * nested class: int fields get ids from id(), styleable index fields keep their R.txt value,
     * and int[] arrays are appended to the styleable class with their zero slots filled by
     * attribute ids.
     */
    static File writeR(Path src, String pkg, String rTxt) throws IOException {
        // TreeMap orders the nested classes by type name, and LinkedHashMap keeps the arrays in
        // R.txt order.
        Map<String, StringBuilder> classes = new TreeMap<>();
        Map<String, String[]> arrays = new LinkedHashMap<>();
        List<String[]> lines = symbols(rTxt);
        // Arrays are read in a first pass, before any field, so the styleable branch can fill
        // them; "{ 0x0, 0x7f010002 }" becomes {"0x0", "0x7f010002"}.
        for (String[] p : lines) if (p[0].equals("int[]")) arrays.put(p[2], p[3].replaceAll("[{} ]", "").split(","));
        for (String[] p : lines) {
            // The class is created before int[] lines are skipped, so a type named only by arrays
            // still has a class; the styleable append after the loop relies on that.
            StringBuilder c = classes.computeIfAbsent(p[1], k -> new StringBuilder());
            if (p[0].equals("int[]")) continue;
            String value = p[1].equals("styleable") ? p[3] : "0x" + Integer.toHexString(id(p[1], p[2]));
            if (p[1].equals("styleable")) {
                // Each index of a styleable array holds the id of the attribute named after it.
                for (Map.Entry<String, String[]> a : arrays.entrySet()) {
                    // Every array whose name plus an underscore prefixes the field is tried.
                    // Example: array Foo = {0x0, 0x0} and field Foo_textSize 1 give attribute
                    // textSize, so slot 1 becomes id("attr", "textSize"). Slots out of range or
                    // already non-zero are left alone; the index goes through parseInt and must be
                    // decimal, while slots go through decode and may be hex.
                    String attr = p[2].startsWith(a.getKey() + "_") ? p[2].substring(a.getKey().length() + 1) : null;
                    int i = Integer.parseInt(p[3]);
                    if (attr != null && i < a.getValue().length && Integer.decode(a.getValue()[i]) == 0) {
                        a.getValue()[i] = "0x" + Integer.toHexString(id("attr", attr));
                    }
                }
            }
            c.append("    public static final int ").append(p[2]).append(" = ").append(value).append(";\n");
        }
        for (Map.Entry<String, String[]> a : arrays.entrySet()) {
            classes.get("styleable").append("    public static final int[] ").append(a.getKey())
                    .append(" = {").append(String.join(",", a.getValue())).append("};\n");
        }
        StringBuilder java = new StringBuilder("package " + pkg + ";\npublic final class R {\n");
        classes.forEach((type, body) -> java.append("  public static final class ").append(type)
                .append(" {\n").append(body).append("  }\n"));
        // The path follows the package, e.g. a.b gives r/a/b/R.java, so javac -d places R.class in
        // the matching CLASSES_DIR directory.
        Path file = src.resolve("r/" + pkg.replace('.', '/')).resolve("R.java");
        Files.createDirectories(file.getParent());
        Files.writeString(file, java.append("}\n"));
        return file.toFile();
    }
}

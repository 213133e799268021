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
 * as an app build would: one per type and name across all libraries; styleable indexes stay.
 */
public class AarUnpack {
    static final Map<String, Integer> ids = new HashMap<>(), typeIndex = new HashMap<>();

    static int id(String type, String name) {
        int t = typeIndex.computeIfAbsent(type, k -> typeIndex.size() + 1);
        return ids.computeIfAbsent(type + "/" + name, k -> 0x7f000000 | t << 16 | ids.size());
    }

    public static void main(String[] args) throws Exception {
        Path out = Paths.get(args[1]), src = Files.createTempDirectory("r");
        List<Path> aars;
        try (Stream<Path> s = Files.walk(Paths.get(args[0]))) {
            aars = s.filter(p -> p.toString().endsWith(".aar")).sorted().collect(Collectors.toList());
        }
        List<File> rFiles = new ArrayList<>();
        for (Path aar : aars) {
            String pkg = null, rTxt = "";
            try (ZipFile zip = new ZipFile(aar.toFile())) {
                for (ZipEntry e : Collections.list(zip.entries())) {
                    String n = e.getName();
                    if (n.equals("AndroidManifest.xml")) {
                        Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(new String(zip.getInputStream(e).readAllBytes()));
                        if (m.find()) pkg = m.group(1);
                    } else if (n.equals("R.txt")) {
                        rTxt = new String(zip.getInputStream(e).readAllBytes());
                    } else if (n.endsWith(".jar") && (n.equals("classes.jar") || n.startsWith("libs/"))
                            && !aar.getParent().endsWith("r-only")) {
                        unjar(zip.getInputStream(e), out);
                    }
                }
            }
            if (pkg != null && !rTxt.isBlank()) rFiles.add(writeR(src, pkg, rTxt));
        }
        var javac = ToolProvider.getSystemJavaCompiler();
        List<String> javacArgs = new ArrayList<>(List.of("-d", out.toString(), "-nowarn"));
        rFiles.forEach(f -> javacArgs.add(f.getPath()));
        if (javac.run(null, null, null, javacArgs.toArray(new String[0])) != 0) System.exit(1);
    }

    static void unjar(InputStream in, Path out) throws IOException {
        ZipInputStream jar = new ZipInputStream(in);
        for (ZipEntry e; (e = jar.getNextEntry()) != null; ) {
            Path target = out.resolve(e.getName()).normalize();
            if (e.isDirectory() || !target.startsWith(out)) continue;
            Files.createDirectories(target.getParent());
            Files.copy(jar, target, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    static File writeR(Path src, String pkg, String rTxt) throws IOException {
        Map<String, StringBuilder> classes = new TreeMap<>();
        Map<String, String[]> arrays = new LinkedHashMap<>();
        List<String[]> lines = rTxt.lines().map(l -> l.split(" ", 4)).filter(p -> p.length == 4)
                .collect(Collectors.toList());
        for (String[] p : lines) if (p[0].equals("int[]")) arrays.put(p[2], p[3].replaceAll("[{} ]", "").split(","));
        for (String[] p : lines) {
            StringBuilder c = classes.computeIfAbsent(p[1], k -> new StringBuilder());
            if (p[0].equals("int[]")) continue;
            String value = p[1].equals("styleable") ? p[3] : "0x" + Integer.toHexString(id(p[1], p[2]));
            if (p[1].equals("styleable")) {
                // Each index of a styleable array holds the id of the attribute named after it.
                for (Map.Entry<String, String[]> a : arrays.entrySet()) {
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
        Path file = src.resolve(pkg.replace('.', '/')).resolve("R.java");
        Files.createDirectories(file.getParent());
        Files.writeString(file, java.append("}\n"));
        return file.toFile();
    }
}

// Build helper run by maven-antrun (<java sourcefile>): puts the classes of AARs (and jars that need it) on a
// module's class path, jetifying support-library-era archives, and links the app's resources with Debian's aapt.
//   classes   <repo> <outDir> <list>...
//   resources <repo> <framework> <list> <manifest> <res> <genDir> <apk> [assets]
import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;

import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.zip.*;

public class AarTool {
    static Path work;

    public static void main(String[] a) throws Exception {
        if (a[0].equals("classes")) {
            Path out = Paths.get(a[2]);
            work = out.getParent().resolve("aar-work");
            List<Path> inputs = new ArrayList<>();
            for (int i = 3; i < a.length; i++) inputs.addAll(readList(Paths.get(a[i])));
            Path stamp = work.resolve("classes.stamp");
            String key = inputs.toString();
            if (Files.exists(stamp) && Files.readString(stamp).equals(key) && Files.isDirectory(out)) return;
            Map<String, String> seen = new HashMap<>();
            Map<String, StringBuilder> services = new TreeMap<>();
            for (Path in : inputs) {
                Path p = jetifyIfNeeded(in);
                if (p.toString().endsWith(".aar")) {
                    try (ZipFile z = new ZipFile(p.toFile())) {
                        for (ZipEntry e : Collections.list(z.entries())) {
                            String n = e.getName();
                            if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                                try (InputStream is = z.getInputStream(e)) {
                                    unjar(new ZipInputStream(is), out, in.getFileName().toString(), seen, services);
                                }
                            }
                        }
                    }
                } else {
                    try (InputStream is = Files.newInputStream(p)) {
                        unjar(new ZipInputStream(is), out, in.getFileName().toString(), seen, services);
                    }
                }
            }
            for (Map.Entry<String, StringBuilder> s : services.entrySet()) {
                Path t = out.resolve(s.getKey());
                Files.createDirectories(t.getParent());
                Files.writeString(t, s.getValue().toString());
            }
            Files.createDirectories(work);
            Files.writeString(stamp, key);
        } else if (a[0].equals("resources")) {
            Path framework = Paths.get(a[2]);
            Path manifest = Paths.get(a[4]), res = Paths.get(a[5]), gen = Paths.get(a[6]), apk = Paths.get(a[7]);
            work = apk.getParent().resolve("aar-work");
            Path aarRoot = apk.getParent().resolve("aar");
            List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                    "--no-version-vectors", "-M", manifest.toString(), "-I", framework.toString(), "-S", res.toString()));
            List<String> pkgs = new ArrayList<>();
            for (Path in : readList(Paths.get(a[3]))) {
                if (!in.toString().endsWith(".aar")) continue;
                Path p = jetifyIfNeeded(in);
                Path dir = aarRoot.resolve(coordName(in));
                boolean hasRes = false;
                String pkg = null;
                boolean hasR = false;
                try (ZipFile z = new ZipFile(p.toFile())) {
                    for (ZipEntry e : Collections.list(z.entries())) {
                        String n = e.getName();
                        if (e.isDirectory()) continue;
                        if (n.startsWith("res/")) {
                            hasRes = true;
                            Path t = dir.resolve(n);
                            Files.createDirectories(t.getParent());
                            byte[] b = z.getInputStream(e).readAllBytes();
                            if (n.startsWith("res/values") && n.endsWith(".xml")) {
                                String s = new String(b, StandardCharsets.UTF_8);
                                s = s.replaceAll("<id name=\"([^\"]*)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
                                b = s.getBytes(StandardCharsets.UTF_8);
                            }
                            Files.write(t, b);
                        } else if (n.equals("R.txt")) {
                            hasR = z.getInputStream(e).readAllBytes().length > 0;
                        } else if (n.equals("AndroidManifest.xml")) {
                            String m = new String(z.getInputStream(e).readAllBytes(), StandardCharsets.UTF_8);
                            java.util.regex.Matcher mm = java.util.regex.Pattern.compile("package=\"([^\"]+)\"").matcher(m);
                            if (mm.find()) pkg = mm.group(1);
                        }
                    }
                }
                if (hasRes) { cmd.add("-S"); cmd.add(dir.resolve("res").toString()); }
                if ((hasR || hasRes) && pkg != null && !pkgs.contains(pkg)) pkgs.add(pkg);
            }
            Files.createDirectories(gen);
            cmd.addAll(List.of("-J", gen.toString(), "-F", apk.toString()));
            if (!pkgs.isEmpty()) { cmd.add("--extra-packages"); cmd.add(String.join(":", pkgs)); }
            if (a.length > 8 && Files.isDirectory(Paths.get(a[8]))) { cmd.add("-A"); cmd.add(a[8]); }
            Files.writeString(apk.getParent().resolve("aapt-command.txt"), String.join(" ", cmd));
            Process pr = new ProcessBuilder(cmd).redirectErrorStream(true).start();
            String outp = new String(pr.getInputStream().readAllBytes());
            int rc = pr.waitFor();
            if (rc != 0) { System.out.println(outp); System.exit(rc); }
        }
    }

    static String coordName(Path in) {
        // <repo>/<group path>/<artifact>/<version>/<file>
        Path v = in.getParent(), art = v.getParent(), grp = art.getParent();
        return grp.getFileName() + "." + art.getFileName() + "-" + v.getFileName();
    }

    static List<Path> readList(Path f) throws IOException {
        List<Path> r = new ArrayList<>();
        if (!Files.exists(f)) return r;
        for (String s : Files.readString(f).trim().split(File.pathSeparator)) if (!s.isBlank()) r.add(Paths.get(s.trim()));
        return r;
    }

    static Path jetifyIfNeeded(Path in) throws Exception {
        String path = in.toString().replace('\\', '/');
        if (path.contains("/androidx/") || path.contains("/com/google/android/material/") || !needsJetify(in)) return in;
        Path out = work.resolve("jetified").resolve(in.getFileName());
        if (Files.exists(out) && Files.getLastModifiedTime(out).compareTo(Files.getLastModifiedTime(in)) >= 0) return out;
        Files.createDirectories(out.getParent());
        Processor p = Processor.Companion.createProcessor3(ConfigParser.INSTANCE.loadDefaultConfig(), false, false, true,
                false, false, null);
        p.transform2(Set.of(new FileMapping(in.toFile(), out.toFile())), true, false);
        return out;
    }

    static boolean needsJetify(Path in) throws IOException {
        try (ZipFile z = new ZipFile(in.toFile())) {
            for (ZipEntry e : Collections.list(z.entries())) {
                String n = e.getName();
                if (n.endsWith(".class") || n.endsWith(".jar") || (n.startsWith("res/") && n.endsWith(".xml"))) {
                    byte[] b = z.getInputStream(e).readAllBytes();
                    String s = new String(b, StandardCharsets.ISO_8859_1);
                    if (n.endsWith(".jar")) {
                        try (ZipInputStream zi = new ZipInputStream(new ByteArrayInputStream(b))) {
                            ZipEntry ie;
                            while ((ie = zi.getNextEntry()) != null)
                                if (new String(zi.readAllBytes(), StandardCharsets.ISO_8859_1).contains("android/support/")) return true;
                        }
                    } else if (s.contains("android/support/")
                            || s.replace("android.support.FILE_PROVIDER_PATHS", "").contains("android.support.")) return true;
                }
            }
        }
        return false;
    }

    static void unjar(ZipInputStream zi, Path out, String from, Map<String, String> seen, Map<String, StringBuilder> services)
            throws IOException {
        ZipEntry e;
        while ((e = zi.getNextEntry()) != null) {
            String n = e.getName();
            if (e.isDirectory() || n.equals("META-INF/MANIFEST.MF") || n.endsWith("module-info.class")
                    || n.matches("META-INF/[^/]*\\.(SF|RSA|DSA|EC)") || n.startsWith("META-INF/versions/")) continue;
            byte[] b = zi.readAllBytes();
            if (n.startsWith("META-INF/services/")) {
                services.computeIfAbsent(n, k -> new StringBuilder()).append(new String(b, StandardCharsets.UTF_8)).append('\n');
                continue;
            }
            String prev = seen.put(n, from);
            if (prev != null && n.endsWith(".class") && !prev.equals(from)) System.out.println("warning: " + n + " in " + prev + " and " + from);
            Path t = out.resolve(n);
            Files.createDirectories(t.getParent());
            Files.write(t, b);
        }
    }
}

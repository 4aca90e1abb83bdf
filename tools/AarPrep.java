/*
 * Prepares library archives, resources and generated sources so a plain Maven build can compile
 * and unit-test an Android app. main turns key=value options into paths, rewrites support-library
 * archives through jetify, then unpacks every archive in order. Class jars go to the class output
 * directories, while main-scope resources and assets feed one aapt run. One set of attr names is
 * shared across all dedupeAttrs calls, so the order (app, then libraries) decides which definition
 * survives. The steps depend on each other: jetify runs before unzip, dedupeAttrs before aapt
 * reads the res folders, and aapt before the test config names its output.
 */
import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.stream.*;
import java.util.zip.*;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.w3c.dom.*;

/**
 * Run from pom.xml (maven-antrun-plugin, generate-sources) by the JDK single-file source launcher, with
 * jetifier-processor on the class path. Arguments are key=value.
 * 0. Jetifier rewrites every AAR outside androidx/material that still mentions android.support.* (like Gradle's
 *    android.enableJetifier=true), so no com.android.support artifact is needed at all.
 * 1. Unzips each AAR (Maven class-path order) to target/aar/NN-name; classes.jar + libs/*.jar go to
 *    target/classes (main scope) or target/test-classes (test-only AARs such as androidx.test:monitor).
 * 2. Merges assets (app first) into target/merged-assets, which aapt packs into the .ap_.
 * 3. Runs aapt v1 once: app res first (wins), then each library res as an overlay; R.java for the app package
 *    and, via --extra-packages, for each library whose R.txt is non-empty; binary resources -> target/resources.ap_.
 * 4. Runs Debian's aidl over src/main/aidl into target/generated-sources/aidl.
 * 5. Writes Robolectric's com/android/tools/test_config.properties and robolectric-deps.properties to test-classes.
 */
public class AarPrep {
  public static void main(String[] args) throws Exception {
    Map<String, String> options = new HashMap<>();
    // Each argument is split at its first '='. A later duplicate key overwrites an earlier one,
    // and an argument without '=' makes substring throw.
    for (String s : args) options.put(s.substring(0, s.indexOf('=')), s.substring(s.indexOf('=') + 1));
    Path base = Paths.get(options.get("basedir")), target = Paths.get(options.get("target"));
    Path classes = Paths.get(options.get("classes")), testClasses = Paths.get(options.get("testClasses"));
    Path aarDir = target.resolve("aar"), assets = target.resolve("merged-assets");
    Path rDir = target.resolve("generated-sources/r"), apk = target.resolve("resources.ap_");
    Path manifest = base.resolve("src/main/AndroidManifest.xml"), appRes = base.resolve("src/main/res");

    // all starts with the main-scope archives and appends only the test archives not already
    // present. An archive in both lists is therefore treated as main scope, and the list order
    // fixes the NN prefix.
    List<Path> main = readList(options.get("mainAars")), all = new ArrayList<>(main);
    for (Path p : readList(options.get("testAars"))) if (!all.contains(p)) all.add(p);
    // These directories are wiped so archives from an earlier run leave no stale resources, assets
    // or R files; the class directories are not cleared here.
    for (Path p : List.of(aarDir, assets, rDir)) deleteTree(p);
    Files.createDirectories(rDir);
    // App assets are copied before any library's, and copyMissing never overwrites, so app files
    // win on a name clash.
    copyMissing(base.resolve("src/main/assets"), assets);
    Map<Path, Path> jetified = jetify(all, target.resolve("jetified"));

    List<String> resArgs = new ArrayList<>();
    Set<String> packages = new LinkedHashSet<>(), attrs = new HashSet<>();
    // With rewrite=false the app's attrs are only recorded as defined; its files are never
    // modified.
    dedupeAttrs(appRes, attrs, false);
    for (int i = 0; i < all.size(); i++) {
      Path aar = all.get(i);
      // Example: index 2 with foo-1.2.aar unpacks to aar/02-foo-1.2. The two-digit index keeps
      // directories in class-path order and keeps them distinct when two archives share a file
      // name.
      Path dir = aarDir.resolve(String.format("%02d-%s", i, aar.getFileName().toString().replaceAll("\\.aar$", "")));
      // The jetified copy is used only when jetify returned one for this archive; otherwise the
      // original is unpacked.
      unzip(jetified.getOrDefault(aar, aar), dir);
      Path out = main.contains(aar) ? classes : testClasses;
      if (Files.exists(dir.resolve("classes.jar"))) unzip(dir.resolve("classes.jar"), out);
      if (Files.isDirectory(dir.resolve("libs")))
        try (Stream<Path> s = Files.list(dir.resolve("libs"))) {
          // Jars are sorted by path, and unzip replaces existing files, so a class found in
          // several jars ends as the copy from the last one. This makes the result repeatable.
          for (Path j : s.filter(p -> p.toString().endsWith(".jar")).sorted().collect(Collectors.toList())) unzip(j, out);
        }
      // Test-only archives contribute classes only; their resources, assets and R packages are
      // skipped.
      if (!main.contains(aar)) continue;
      if (Files.isDirectory(dir.resolve("res"))) {
        dedupeAttrs(dir.resolve("res"), attrs, true);
        resArgs.addAll(List.of("-S", dir.resolve("res").toString()));
      }
      copyMissing(dir.resolve("assets"), assets);
      Path rTxt = dir.resolve("R.txt");
      // Only libraries with a non-empty R.txt get an R class. The LinkedHashSet drops repeated
      // packages and keeps first-seen order.
      if (Files.exists(rTxt) && Files.size(rTxt) > 0) packages.add(manifestPackage(dir.resolve("AndroidManifest.xml")));
    }
    String appPackage = manifestPackage(manifest);
    // The app's own R.java comes from the manifest given with -M, so its package is kept out of
    // --extra-packages.
    packages.remove(appPackage);

    // -m writes R.java into package-named folders under -J. --auto-add-overlay lets overlays add
    // resources the app lacks, and -I supplies the framework jar.
    List<String> cmd = new ArrayList<>(List.of(options.getOrDefault("aapt", "aapt"), "package", "-f", "-m",
        "--auto-add-overlay", "--no-version-vectors", "-M", manifest.toString(), "-I", options.get("framework"),
        "-A", assets.toString(), "-J", rDir.toString(), "-F", apk.toString()));
    // App res is listed before every library -S folder, so its values take priority.
    if (Files.isDirectory(appRes)) cmd.addAll(List.of("-S", appRes.toString()));
    cmd.addAll(resArgs);
    // Packages are joined with ':', for example "a.b:c.d".
    if (!packages.isEmpty()) cmd.addAll(List.of("--extra-packages", String.join(":", packages)));
    // The count adds one for the app package, which was removed from the set above.
    System.out.println("[aar-prep] " + all.size() + " AARs, R.java for " + (packages.size() + 1) + " packages");
    // inheritIO sends aapt output to the build log. A non-zero exit aborts with the full command
    // line.
    if (new ProcessBuilder(cmd).inheritIO().start().waitFor() != 0)
      throw new IllegalStateException("aapt failed: " + String.join(" ", cmd));

    Path aidlSrc = base.resolve("src/main/aidl"), aidlOut = target.resolve("generated-sources/aidl");
    // The aidl output is cleared so that deleted .aidl files leave no stale Java behind.
    deleteTree(aidlOut);
    if (Files.isDirectory(aidlSrc))
      try (Stream<Path> s = Files.walk(aidlSrc)) {
        // Each file runs its own aidl process with the source root as import path, so imports
        // between .aidl files resolve.
        for (Path f : s.filter(x -> x.toString().endsWith(".aidl")).collect(Collectors.toList()))
          if (new ProcessBuilder("aidl", "-I" + aidlSrc, "-o" + aidlOut, f.toString()).inheritIO().start().waitFor() != 0)
            throw new IllegalStateException("aidl failed: " + f);
      }

    Properties testConfig = new Properties();
    // These keys point Robolectric at the manifest, the resource package written by aapt above,
    // and the R package.
    testConfig.setProperty("android_merged_manifest", manifest.toString());
    testConfig.setProperty("android_resource_apk", apk.toString());
    testConfig.setProperty("android_custom_package", appPackage);
    store(testConfig, testClasses.resolve("com/android/tools/test_config.properties"));
    Properties deps = new Properties();
    // Maps the android-all coordinates to a local jar, so Robolectric uses that file instead of
    // resolving the artifact.
    deps.setProperty(options.get("androidAllCoords"), options.get("androidAll"));
    store(deps, testClasses.resolve("robolectric-deps.properties"));
  }

  /** AARs outside androidx/material whose classes or XML mention android.support get rewritten to androidx. */
  static Map<Path, Path> jetify(List<Path> aars, Path outDir) throws IOException {
    deleteTree(outDir);
    Files.createDirectories(outDir);
    Set<FileMapping> todo = new LinkedHashSet<>();
    Map<Path, Path> result = new LinkedHashMap<>();
    for (Path aar : aars) {
      String p = aar.toString().replace('\\', '/');
      // Backslashes are normalised so the folder checks also match Windows paths.
      // mentionsSupportLib is only reached for archives outside the androidx and material folders.
      if (p.contains("/androidx/") || p.contains("/com/google/android/material/") || !mentionsSupportLib(aar)) continue;
      result.put(aar, outDir.resolve(aar.getFileName()));
      // Each selected archive maps to a same-named file in outDir, and main looks up this result
      // map to pick the copy.
      todo.add(new FileMapping(aar.toFile(), result.get(aar).toFile()));
    }
    // When nothing needs rewriting, the processor is never created and the empty map makes main
    // unpack every original.
    if (todo.isEmpty()) return result;
    System.out.println("[aar-prep] jetifying " + result.keySet().stream().map(x -> x.getFileName().toString())
        .collect(Collectors.joining(", ")));
    // The default config maps support names to androidx names. Signatures are stripped because
    // rewritten classes would no longer match them.
    Processor.Companion.createProcessor3(ConfigParser.INSTANCE.loadDefaultConfig(), /*reversed*/ false,
            /*rewritingSupportLib*/ false, /*useFallbackIfTypeIsMissing*/ true, /*allowAmbiguousPackages*/ false,
            /*stripSignatures*/ true, /*dataBindingVersion*/ null)
        .transform2(todo, /*copyUnmodifiedLibsAlso*/ true, /*skipLibsWithAndroidXReferences*/ false);
    return result;
  }

  /**
   * Scans the archive in one streaming pass. Class bytes are searched for the slash form of the
   * package and XML for the dotted form. ISO-8859-1 maps every byte to one char, so binary data
   * decodes without errors.
   */
  static boolean mentionsSupportLib(Path aar) throws IOException {
    try (ZipInputStream in = new ZipInputStream(new BufferedInputStream(Files.newInputStream(aar)))) {
      for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
        if (e.getName().endsWith(".jar")) {
          // A nested jar is read through a second ZipInputStream over the current entry. It is not
          // closed, because closing it would close the outer stream.
          ZipInputStream jar = new ZipInputStream(in);
          for (ZipEntry c; (c = jar.getNextEntry()) != null; )
            if (c.getName().endsWith(".class") && text(jar.readAllBytes()).contains("android/support/")) return true;
        } else if (e.getName().endsWith(".xml") && text(in.readAllBytes()).contains("android.support.")) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * aapt v1 fails with "Attribute X already defined with incompatible format" when two overlays both define an
   * attr with enum/flag values (e.g. androidx appcompat + support appcompat-v7). Keep the first definition (app,
   * then Maven order): later ones become plain references inside declare-styleable, or are dropped at top level.
   */
  static void dedupeAttrs(Path res, Set<String> defined, boolean rewrite) throws Exception {
    if (!Files.isDirectory(res)) return;
    List<Path> files;
    try (Stream<Path> s = Files.walk(res)) {
      // Only XML files whose parent folder name starts with "values" are read. Sorting makes the
      // first definition in a tree deterministic.
      files = s.filter(f -> f.getParent().getFileName().toString().startsWith("values") && f.toString().endsWith(".xml"))
          .sorted().collect(Collectors.toList());
    }
    // Names new to this tree are merged into defined only after the loop, so repeats within one
    // tree are never treated as clashes.
    Set<String> mine = new HashSet<>();
    for (Path f : files) {
      Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(f.toFile());
      List<Element> attrs = new ArrayList<>();
      for (Element e : children(doc.getDocumentElement())) {
        if (e.getTagName().equals("attr")) attrs.add(e);
        if (e.getTagName().equals("declare-styleable"))
          for (Element c : children(e)) if (c.getTagName().equals("attr")) attrs.add(c);
      }
      boolean changed = false;
      for (Element e : attrs) {
        String name = e.getAttribute("name");
        // Skipped: framework attrs, and bare references that have neither a format nor child
        // values, since they define nothing.
        if (name.startsWith("android:") || !(e.hasAttribute("format") || !children(e).isEmpty())) continue;
        if (!defined.contains(name)) { mine.add(name); continue; }
        if (!rewrite) continue;
        // A top-level duplicate is removed. One inside declare-styleable loses its format and
        // children, so <attr name="x" format="enum"><enum/></attr> becomes <attr name="x"/>.
        if (e.getParentNode() == doc.getDocumentElement()) e.getParentNode().removeChild(e);
        else { e.removeAttribute("format"); while (e.getFirstChild() != null) e.removeChild(e.getFirstChild()); }
        changed = true;
      }
      // Files are rewritten only when changed, so untouched library XML keeps its original
      // formatting.
      if (changed) TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(f.toFile()));
    }
    defined.addAll(mine);
  }

  static List<Element> children(Element e) {
    List<Element> r = new ArrayList<>();
    // Only element nodes are kept; text and comment nodes are skipped.
    for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) if (n instanceof Element) r.add((Element) n);
    return r;
  }

  static String text(byte[] b) { return new String(b, java.nio.charset.StandardCharsets.ISO_8859_1); }

  static List<Path> readList(String file) throws IOException {
    // A missing option, a missing file or blank content yields an empty list. Entries are split on
    // the platform path separator.
    String s = file == null || !Files.exists(Paths.get(file)) ? "" : Files.readString(Paths.get(file)).trim();
    return s.isEmpty() ? List.of() : Arrays.stream(s.split(File.pathSeparator)).map(Paths::get).collect(Collectors.toList());
  }

  static String manifestPackage(Path m) throws Exception {
    // getAttribute returns an empty string when the package attribute is absent.
    return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(m.toFile()).getDocumentElement().getAttribute("package");
  }

  static void store(Properties p, Path f) throws IOException {
    Files.createDirectories(f.getParent());
    try (Writer w = Files.newBufferedWriter(f)) { p.store(w, "generated by tools/AarPrep.java"); }
  }

  static void unzip(Path zip, Path dest) throws IOException {
    try (ZipInputStream in = new ZipInputStream(new BufferedInputStream(Files.newInputStream(zip)))) {
      for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
        Path f = dest.resolve(e.getName()).normalize();
        // normalize() followed by startsWith rejects entries such as "../x" that would land
        // outside dest.
        if (!f.startsWith(dest)) throw new IOException("bad zip entry " + e.getName());
        if (e.isDirectory()) Files.createDirectories(f);
        else if (!e.getName().equals("META-INF/MANIFEST.MF")) {
          Files.createDirectories(f.getParent());
          Files.copy(in, f, StandardCopyOption.REPLACE_EXISTING);
        }
      }
    }
  }

  /** copies files not yet present in dest (the first source wins) */
  static void copyMissing(Path src, Path dest) throws IOException {
    if (!Files.isDirectory(src)) return;
    try (Stream<Path> s = Files.walk(src)) {
      for (Path f : s.filter(Files::isRegularFile).collect(Collectors.toList())) {
        // The relative path is rebuilt as a string and resolved under dest.
        Path t = dest.resolve(src.relativize(f).toString());
        if (Files.exists(t)) continue;
        Files.createDirectories(t.getParent());
        Files.copy(f, t);
      }
    }
  }

  static void deleteTree(Path p) throws IOException {
    if (!Files.exists(p)) return;
    try (Stream<Path> s = Files.walk(p)) {
      // Reverse order places children before their parents, so each directory is already empty
      // when it is deleted.
      for (Path f : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(f);
    }
  }
}

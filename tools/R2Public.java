/*
 * Turns the int constants of R.java sources into a public.xml of <item type="id"> entries and
 * <public> pins. main gathers type/name to value from every R file, then asks defined() which
 * names the res folder declares and stops if any has no committed value. It then indexes the
 * entries by value to catch two names sharing one id, and writes items and pins in ascending id
 * order. fail ends the JVM with status 1, so OUT is written only after every check has passed.
 */
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

/**
 * Build-time generator (run with the JDK's single-file launcher:
 * java tools/R2Public.java OUT RES_DIR R.java...).
 * Reads the committed R.java files (one resource package; app and library R classes must agree)
 * and writes OUT (a res/values/public.xml) that pins every resource RES_DIR defines, and every id,
 * so aapt 1 assigns exactly the committed ids. It fails when RES_DIR defines a name the committed
 * R lacks. ids also get an <item type="id"> because aapt 1 checks <public> before it has
 * collected the @+id/... of layouts and menus.
 */
public class R2Public {
    public static void main(String[] args) throws IOException {
        // Only nested classes match, because they carry "static"; the outer R class does not, so
        // type stays null until the first nested class and fields before it are ignored.
        Pattern cls = Pattern.compile("public\\s+static\\s+final\\s+class\\s+(\\w+)");
        Pattern fld = Pattern.compile("public\\s+static\\s+final\\s+int\\s+(\\w+)\\s*=\\s*(0x[0-9a-fA-F]+|\\d+)\\s*;");
        Map<String, Long> entries = new LinkedHashMap<>();
        for (int i = 2; i < args.length; i++) {
            // Block comments are stripped first and line comments second, so a commented-out class
            // or field declaration never sets the type or adds an entry.
            String src = Files.readString(Path.of(args[i]), StandardCharsets.UTF_8)
                    .replaceAll("(?s)/\\*.*?\\*/", "").replaceAll("//[^\\n]*", "");
            String type = null;
            for (String line : src.split("\\n")) {
                Matcher c = cls.matcher(line);
                if (c.find()) { type = c.group(1); continue; }
                Matcher f = fld.matcher(line);
                // styleable fields are index constants into attribute arrays, not resource ids, so
                // pinning them would clash with real ids.
                if (f.find() && type != null && !type.equals("styleable")) {
                    String key = type + "/" + f.group(1);
                    // Long.decode reads both forms that fld accepts, for example "0x7f0a0001" and
                    // a plain decimal.
                    long v = Long.decode(f.group(2));
                    Long old = entries.putIfAbsent(key, v);
                    // old is a Long and v a long, so != unboxes old and compares values; the same
                    // key with the same value in the app and library R files passes.
                    if (old != null && old != v) fail("conflicting ids for " + key + " in " + args[i]);
                }
            }
        }
        Set<String> defined = defined(Path.of(args[1]));
        Set<String> unknown = new TreeSet<>(defined);
        unknown.removeAll(entries.keySet());
        if (!unknown.isEmpty()) fail("res/ defines resources the committed R lacks: " + unknown);
        // The TreeMap keyed by id both sorts the output and exposes two keys that share one value.
        Map<Long, String> byId = new TreeMap<>();
        for (Map.Entry<String, Long> e : entries.entrySet()) {
            String prev = byId.put(e.getValue(), e.getKey());
            if (prev != null) fail(String.format("id 0x%08x used by %s and %s", e.getValue(), prev, e.getKey()));
        }
        StringBuilder out = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n")
                .append("<!-- GENERATED at build time from the committed R.java by tools/R2Public.java -->\n<resources>\n");
        // Every id from R gets an item, whether or not RES_DIR mentions it.
        for (String key : byId.values()) {
            if (key.startsWith("id/")) out.append("    <item type=\"id\" name=\"").append(key.substring(3)).append("\" />\n");
        }
        int pinned = 0;
        for (Map.Entry<Long, String> e : byId.entrySet()) {
            // Ids are always pinned; any other type is pinned only when RES_DIR defines it, so a
            // name that appears only in R is left out.
            if (!e.getValue().startsWith("id/") && !defined.contains(e.getValue())) continue;
            String[] tn = e.getValue().split("/", 2);
            // %08x pads to eight hex digits, so 0x7f0a0001 is written as "0x7f0a0001".
            out.append(String.format("    <public type=\"%s\" name=\"%s\" id=\"0x%08x\" />%n", tn[0], tn[1], e.getKey()));
            pinned++;
        }
        out.append("</resources>\n");
        Path target = Path.of(args[0]);
        Files.createDirectories(target.getParent());
        Files.writeString(target, out, StandardCharsets.UTF_8);
        System.out.println("R2Public: " + pinned + " ids pinned in " + target);
    }

    /** type/name of every resource the res folder defines, by file or in values XML. */
    private static Set<String> defined(Path res) throws IOException {
        Set<String> names = new TreeSet<>();
        Pattern value = Pattern.compile("<(string-array|integer-array|array|string|color|dimen|style|attr|item|bool|integer)(\\s[^>]*)?>");
        Pattern name = Pattern.compile("\\bname\\s*=\\s*\"([^\"]+)\"");
        Pattern type = Pattern.compile("\\btype\\s*=\\s*\"([^\"]+)\"");
        try (Stream<Path> files = Files.walk(res)) {
            // A for loop over the stream's iterator instead of forEach lets the IOException from
            // readString propagate, which a lambda could not throw.
            for (Path p : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                // Qualifiers are cut at the first dash, so "drawable-hdpi" counts as drawable and
                // "values-zh" as values.
                String dir = p.getParent().getFileName().toString().split("-")[0];
                String file = p.getFileName().toString();
                if (!dir.equals("values")) {
                    // The name ends at the first dot, so "icon.9.png" gives drawable/icon.
                    names.add(dir + "/" + file.substring(0, file.indexOf('.')));
                    continue;
                }
                // Comments are removed so that commented-out definitions are not counted.
                String xml = Files.readString(p, StandardCharsets.UTF_8).replaceAll("(?s)<!--.*?-->", "");
                Matcher m = value.matcher(xml);
                while (m.find()) {
                    // A tag without attributes has no name and defines nothing.
                    if (m.group(2) == null) continue;
                    Matcher n = name.matcher(m.group(2));
                    if (!n.find()) continue;
                    String tag = m.group(1);
                    // An item with a type defines that type, for example <item type="id"
                    // name="x"/> gives id/x.
                    if (tag.equals("item")) {
                        Matcher t = type.matcher(m.group(2));
                        if (!t.find()) continue; // an item inside a style or array
                        tag = t.group(1);
                    }
                    // string-array and integer-array both fold into array, the one type key R uses
                    // for them.
                    if (tag.endsWith("array")) tag = "array";
                    // android: attrs belong to the framework and never appear in the app's R.
                    if (tag.equals("attr") && n.group(1).startsWith("android:")) continue;
                    // Dots become underscores as in R field names, so style "Theme.App" becomes
                    // style/Theme_App.
                    names.add(tag + "/" + n.group(1).replace('.', '_'));
                }
            }
        }
        return names;
    }

    private static void fail(String msg) {
        System.err.println("R2Public: " + msg);
        System.exit(1);
    }
}

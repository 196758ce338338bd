/*
 * Reads the main sources as plain text and checks the resource bundles against the keys and format
 * calls found in them. sources() reads the .java files under src/main/java, less the compiler
 * excludes in pom.xml. calls() splits the argument list of each matched call, check() looks up
 * literal keys in the bundle that config.properties names for each kind, and takes() tries
 * String.format on a text. Problems are collected and reported sorted in a single assertion, so
 * one run lists all of them. The relative paths need the project root as working directory.
 */
package de.fenbebex.eur.gui;

import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.PathMatcher;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.MissingFormatArgumentException;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.Test;

/**
 * Reads the keys that the built sources pass literally to TextPool, GuiTools.setMnemonic and GuiTools.setAccelerator,
 * and checks them against the bundles named in config.properties, so keys added later are checked too.
 */
public class TextResourcesTest {

    /**
     * Group 1 is the key of a getString call whose only argument is a literal of word characters;
     * whitespace is allowed between all tokens.
     */
    private static final Pattern GET_STRING = Pattern.compile ("TextPool\\s*\\.\\s*getString\\s*\\(\\s*\"(\\w+)\"\\s*\\)");
    /**
     * Matches an assignment such as `fmt = TextPool.getString ("msgX");`; group 1 is the variable
     * (fmt) and group 2 the key (msgX), taken from the group inside GET_STRING.
     */
    private static final Pattern ASSIGNED_STRING = Pattern.compile ("(\\w+)\\s*=\\s*" + GET_STRING.pattern () + "\\s*;");

    /** Array sizes the callers index: one entry per column of the table or report, or per enum constant. */
    private static final String ARRAY_SIZES = "QUARTERS=4 COLUMNS_MAIN=12 SEARCH_OPTIONS=13 COLUMNS_PAYMENT=7 COLUMNS_PAYMENT_MINITABLE=7 "
            + "COLUMNS_ACCOUNT_BOOKING=6 COLUMNS_ACCOUNT_TAX=7 COLUMNS_DEFINED_AMOUNTS_DEPRECIATION=2 COLUMNS_DEPRECIATION_CALCULATION_TABLE=6 "
            + "COLUMNS_DEPRECIATION_LIST=10 COLUMNS_DEPRECIATION_LIST_SUMMARY=9 COLUMNS_DEPRECIATION_MINITABLE=5 COLUMNS_EXTRA_DEPRECIATION=3 "
            + "COLUMNS_METADATA_VARIABLES=2 COLUMNS_MONTHLY_SUMMARY=9 COLUMNS_MONTHLY_SUMMARY_CSV=9 COLUMNS_PLUGIN_SELECTION=2 "
            + "COLUMNS_POOL_LIST=6 COLUMNS_RECAP_STMT_CSV=4 COLUMNS_RECAP_STMT_HTML=4 COLUMNS_RECEIPT_DESCRIPTIONS=2 DEPRECIATION_TYPES=4 "
            + "INCLUDING_EXCLUDING_TAX=3 MONTHLY_SUMMARY_BLOCKS=3 NUMBERS_DECIMAL_SEPARATORS=3 NUMBERS_GROUPING_SEPARATORS=6 "
            + "PLUGIN_OUTPUT_TYPES=3 RECEIPT_SORT_OPTIONS=9 RECEIPT_SORT_ORDER=2 RECEIPT_TEMPLATE_PAID_STATE=2 ROUNDING_STRATEGIES=2 "
            + "SEARCH_LOGICAL_OPERATOR=2 SEARCH_RELATION_AMOUNT_INCL_EXCL=2 SEARCH_RELATION_AMOUNT_LT_GT_EQ=3 "
            + "SEARCH_RELATION_ATTACHMENTSTATE=2 SEARCH_RELATION_DATE=3 SEARCH_RELATION_DELETEDSTATE=2 SEARCH_RELATION_PAIDSTATE=2";

    @Test
    public void everyKeyTheCodeUsesHasAUsableValue () throws IOException {
        List<String> problems = new ArrayList<> ();
        List<String> sources = sources ();
        // An empty source tree would let every check below pass without checking anything.
        assertTrue ("no sources found under src/main/java", sources.size () > 0);
        for (String source : sources) {
            // Value rules: any text, newlines included, for strings; for arrays comma-separated
            // items that do not start with a space or comma, so "a,b" passes but "a, b", "a,,b"
            // and "a," fail; one uppercase letter or digit for a mnemonic; for an accelerator
            // optional VK_CTRL or VK_SHIFT prefixes, each followed by a comma, then one key, such
            // as "VK_CTRL,VK_SHIFT,S".
            check (problems, source, "TextPool\\s*\\.\\s*getString", "textstrings", "(?s).*");
            check (problems, source, "TextPool\\s*\\.\\s*getArray", "textarrays", "[^ ,][^,]*(,[^ ,][^,]*)*");
            check (problems, source, "GuiTools\\s*\\.\\s*setMnemonic", "mnemonics", "[A-Z0-9]");
            check (problems, source, "GuiTools\\s*\\.\\s*setAccelerator", "accelerators", "((VK_CTRL|VK_SHIFT),)*[A-Z0-9]");
        }
        ResourceBundle arrays = bundle ("textarrays");
        for (String entry : ARRAY_SIZES.split (" ")) {
            String[] keyAndSize = entry.split ("=");
            // Only arrays present in the bundle are counted, since a missing key is already
            // reported by the getArray check. The count is the number of comma-separated parts, so
            // QUARTERS must have exactly 4.
            if (arrays.containsKey (keyAndSize[0]) && arrays.getString (keyAndSize[0]).split (",").length != Integer.parseInt (keyAndSize[1])) {
                problems.add ("array " + keyAndSize[0] + " needs " + keyAndSize[1] + " elements");
            }
        }
        // The TreeSet sorts the messages and drops duplicates, since the same key can be reported
        // from several source files.
        assertTrue (String.join ("\n", new TreeSet<> (problems)), problems.isEmpty ());
    }

    @Test
    public void formatTextsTakeTheirCallersArgumentCount () throws IOException {
        ResourceBundle strings = bundle ("textstrings");
        List<String> problems = new ArrayList<> ();
        for (String source : sources ()) {
            // A text may reach String.format directly or through a variable assigned in the same file.
            Map<String, List<String>> assigned = new HashMap<> ();
            // Assignments are collected per file by variable name, so a name assigned from several
            // keys maps to all of them and each one is checked.
            for (Matcher m = ASSIGNED_STRING.matcher (source); m.find (); ) {
                assigned.computeIfAbsent (m.group (1), k -> new ArrayList<> ()).add (m.group (2));
            }
            // The first argument is the format text and the rest are its arguments; String.format
            // (text, a, b) therefore counts 2.
            for (List<String> args : calls (source, "String\\s*\\.\\s*format")) {
                // A bare variable name is resolved through the map; a getString call written
                // directly into the first argument is matched below. The copy keeps the map
                // unchanged.
                List<String> keys = new ArrayList<> (assigned.getOrDefault (args.get (0).trim (), List.of ()));
                for (Matcher m = GET_STRING.matcher (args.get (0)); m.find (); ) {
                    keys.add (m.group (1));
                }
                for (String key : keys) {
                    // Keys missing from the bundle are skipped here, because the other test
                    // reports them.
                    if (strings.containsKey (key) && !takes (strings.getString (key), args.size () - 1)) {
                        problems.add (key + " must take " + (args.size () - 1) + " argument(s): " + strings.getString (key));
                    }
                }
            }
        }
        assertTrue (String.join ("\n", new TreeSet<> (problems)), problems.isEmpty ());
    }

    /** True if the text formats with count int arguments and uses every one of them. */
    private static boolean takes (String text, int count) {
        // Every argument is the Integer 1, which both %d and %s accept.
        Object[] args = new Object[count];
        Arrays.fill (args, 1);
        try {
            // Fails with IllegalArgumentException, whose subclasses include
            // MissingFormatArgumentException and IllegalFormatConversionException, when the text
            // needs more arguments or another type. Extra arguments are ignored, which is why the
            // second call is needed.
            String.format (text, args);
        } catch (IllegalArgumentException e) {
            return false;
        }
        try {
            // With one argument fewer the text must fail with MissingFormatArgumentException. "%d
            // of %d" with count 2 passes the first call and fails here, giving true; "%d" with
            // count 2 passes both calls, giving false. With count 0 this call also has no
            // arguments, succeeds, and the result is true.
            String.format (text, Arrays.copyOf (args, Math.max (0, count - 1)));
            return count == 0;
        } catch (MissingFormatArgumentException e) {
            return true;
        }
    }

    /** Checks the key in the last argument of each call of the method, where that argument is a literal. */
    private static void check (List<String> problems, String source, String method, String configKey, String valuePattern)
            throws IOException {
        ResourceBundle bundle = bundle (configKey);
        for (List<String> args : calls (source, method)) {
            // Only the last argument is taken as the key, so calls with a component first, like
            // setMnemonic (button, "key"), still yield the key.
            String key = args.isEmpty () ? "" : args.get (args.size () - 1).trim ();
            // Keys held in variables or built by concatenation are skipped; only a quoted literal
            // of word characters counts.
            if (!key.matches ("\"\\w+\"")) {
                continue;
            }
            key = key.substring (1, key.length () - 1);
            if (!bundle.containsKey (key)) {
                problems.add (configKey + " lacks " + key);
            } else if (!bundle.getString (key).matches (valuePattern)) {
                problems.add (configKey + " has an unusable value for " + key + ": " + bundle.getString (key));
            }
        }
    }

    /** The argument texts of every call of the method, split at the commas outside brackets and literals. */
    private static List<List<String>> calls (String source, String method) {
        List<List<String>> result = new ArrayList<> ();
        // The method string is a regex fragment, so callers escape the dot. Scanning starts just
        // after the opening parenthesis, at depth 1.
        for (Matcher m = Pattern.compile (method + "\\s*\\(").matcher (source); m.find (); ) {
            List<String> args = new ArrayList<> ();
            // Holds the opening quote character while inside a literal and 0 outside.
            char quote = 0;
            for (int i = m.end (), start = i, depth = 1; depth > 0 && i < source.length (); i++) {
                char c = source.charAt (i);
                if (quote != 0) {
                    // Inside a literal a backslash skips the next character, so \" does not end
                    // the string; the literal ends at the matching quote character.
                    i += c == '\\' ? 1 : 0;
                    quote = c == quote ? 0 : quote;
                } else if (c == '"' || c == '\'') {
                    quote = c;
                } else if ("([{".indexOf (c) >= 0) {
                    depth++;
                } else if (")]}".indexOf (c) >= 0 && --depth == 0 || c == ',' && depth == 1) {
                    args.add (source.substring (start, i));
                    start = i + 1;
                }
            }
            result.add (args);
        }
        return result;
    }

    /**
     * config.properties is read from the classpath root on every call; its value for the key is
     * the base name passed to ResourceBundle.getBundle.
     */
    private static ResourceBundle bundle (String configKey) throws IOException {
        Properties config = new Properties ();
        try (InputStream in = TextResourcesTest.class.getResourceAsStream ("/config.properties")) {
            config.load (in);
        }
        return ResourceBundle.getBundle (config.getProperty (configKey));
    }

    /** The sources under src/main/java, less the maven-compiler-plugin excludes in pom.xml. */
    private static List<String> sources () throws IOException {
        Path root = Paths.get ("src/main/java");
        List<PathMatcher> excludes = new ArrayList<> ();
        // Without a pom.xml nothing is excluded. The non-greedy DOTALL pattern takes the first
        // <excludes> block after the first mention of maven-compiler-plugin, and each <exclude> in
        // it becomes a glob.
        if (Files.exists (Paths.get ("pom.xml"))) {
            Matcher plugin = Pattern.compile ("maven-compiler-plugin.*?<excludes>(.*?)</excludes>", Pattern.DOTALL)
                    .matcher (Files.readString (Paths.get ("pom.xml")));
            for (Matcher m = Pattern.compile ("<exclude>\\s*(.*?)\\s*</exclude>").matcher (plugin.find () ? plugin.group (1) : ""); m.find (); ) {
                excludes.add (FileSystems.getDefault ().getPathMatcher ("glob:" + m.group (1)));
            }
        }
        try (Stream<Path> files = Files.walk (root)) {
            List<Path> javaFiles = files.filter (f -> f.toString ().endsWith (".java")).collect (Collectors.toList ());
            List<String> result = new ArrayList<> ();
            for (Path file : javaFiles) {
                // The globs are matched against the path relative to src/main/java.
                if (excludes.stream ().noneMatch (e -> e.matches (root.relativize (file)))) {
                    result.add (Files.readString (file));
                }
            }
            return result;
        }
    }
}

package de.fenbebex.htmltools;

/**
 * Erzeugt HTML-Formatierten String von div. Konstukten.
 *
 */
public class HtmlTools {

    private static final int INITIAL_STRINGBUILDER_SIZE = 8192;

    public static final String NO_BREAK_SPACE = "&nbsp;";

    public static final String DOUBLE_NO_BREAK_SPACE = NO_BREAK_SPACE + NO_BREAK_SPACE;

    /** Beginnt Dokument und Head mit Titel und Meta-Angabe. Der CSS-Term ist fertig ausformatiert. */
    public static String htmlHeadStart(final String title, final String css) {
        // The title is inserted unescaped, and the meta tag always declares UTF-8.
        final StringBuilder s = new StringBuilder(INITIAL_STRINGBUILDER_SIZE).append("<html>\n<head>\n<title>").append(title)
                .append("</title>\n").append("<meta http-equiv=\"content-type\" content=\"text/html; charset=UTF-8\">\n");

        if (css != null && !css.isEmpty()) {
            // The CSS is placed between comment markers inside the style element and is inserted
            // unchanged. A null or empty css writes no style element.
            s.append("<style type=\"text/css\">\n<!--\n").append(css).append("\n//-->\n</style>\n");
        }

        return s.toString();
    }

    /** Schliesst den Head ab: </head>. */
    public static String htmlHeadEnd() {
        return "</head>\n";
    }

    /**
     * Beginnt den Body.
     * 
     * @param bodyAtts
     *            String mit den Attributen des Body oder NULL bzw. leer, wenn
     *            keine Attribute gesetzt werden sollen.
     * @return Der HTML-Code zum Beginnen des Body.
     */
    public static String htmlBodyStart(final String bodyAtts) {
        final StringBuilder s = new StringBuilder(INITIAL_STRINGBUILDER_SIZE).append("<body");
        // The attributes are inserted exactly as given, after a single space.
        if (bodyAtts != null && !bodyAtts.isEmpty()) {
            s.append(' ').append(bodyAtts);
        }
        s.append(">\n");

        return s.toString();
    }

    /** Schliesst Body und Dokument ab. */
    public static String htmlBodyEnd() {
        return "\n</body>\n" + "</html>";
    }

    /**
     * Definiert ein Style-Sheet.
     * 
     * @param contents
     *            Inhalt der Definitanen.
     * @param media
     *            Optionale Definition, wann welcher Typ anliegen soll.
     *            <code>@media</code>.
     * @return Der Aufbereitete String.
     */
    public static String htmlStyleSheet(final String contents, final String media) {
        final StringBuilder s = new StringBuilder(INITIAL_STRINGBUILDER_SIZE).append("<style type=\"text/css\"");
        // A null or empty media writes no media attribute.
        if (media != null && !media.isEmpty()) {
            s.append(" media=\"").append(media).append('"');
        }
        s.append(">\n" + "<!--\n").append(contents).append("\n//-->\n</style>\n");
        return s.toString();
    }

    /**
     * Umschließt einen Text mit beliebigen Tags.
     * 
     * @param contents
     *            Der Text der eingebettet werden sollo
     * @param tagName
     *            Tag-String.
     * @param className
     *            Eventuelles CSS-Klassen-Define-Attribut, sonst leer.
     * @param style
     *            Eventuelles CSS-Style-Attribut, sonst leer.
     * @return String der umschlossenen Zeichenkette.
     */
    public static String surroundWith(final String contents, final String tagName, final String className, final String style) {
        // className and style must be non-null, because isEmpty is called on them. An empty string
        // omits the attribute, and all values are inserted without escaping.
        return "<" + tagName + (className.isEmpty() ? "" : " class=\"" + className + "\"") + (style.isEmpty() ? "" : " style=\"" + style + "\"")
                + ">" + contents + "</" + tagName + ">";
    }

    /**
     * Schreibt einen Text fett.
     * 
     * @param contents
     *            Der Text der eingebettet werden sollo
     * @return String der umschlossenen Zeichenkette.
     */
    public static String bold(final String contents) {
        return "<b>" + contents + "</b>";
    }

    /**
     * Schreibt einen Text kursiv.
     * 
     * @param contents
     *            Der Text der eingebettet werden sollo
     * @return String der umschlossenen Zeichenkette.
     */
    public static String italic(final String contents) {
        return "<i>" + contents + "</i>";
    }

    /**
     * Schreibt einen Text als Link.
     * 
     * @param text
     *            Der anzuzeigende Link-Text;
     * @param url
     *            Der HTML-Adressstring. (relativ oder absolut zur WebRoot)
     * @param target
     *            Das zu verwendende Zielattribut.
     * @return String der umschlossenen Zeichenkette.
     */
    public static String link(final String text, final String url, final String target) {
        // text and url must be non-null because their lengths are read. The extra 16 covers the 15
        // characters of fixed markup without a target, and a target makes the builder grow.
        final StringBuilder s = new StringBuilder(text.length() + url.length() + 16);
        s.append("<a href=\"").append(url).append('"');
        if (target != null && !target.isEmpty()) {
            s.append(" target=\"").append(target).append('"');
        }
        s.append('>').append(text).append("</a>");
        return s.toString();
    }

    /**
     * Schreibt einen Text als Link.
     * 
     * @param text
     *            Der anzuzeigende Link-Text;
     * @param url
     *            Der HTML-Adressstring. (relativ oder absolut zur WebRoot)
     * @return String der umschlossenen Zeichenkette.
     */
    public static String link(final String text, final String url) {
        return link(text, url, null);
    }

    /**
     * Ersetzt Umlaute, scharfes S, Paragraphen- und Euro-Zeichen im Puffer
     * durch die zugehoerigen HTML-Entities.
     * 
     * @param s
     *            Der zu bearbeitende Puffer.
     */
    public static void useEntities(final StringBuffer s) {
        // The length is reread on each pass because every replacement makes the buffer longer.
        for (int pos = 0; pos < s.length(); pos++) {
            char charAt = s.charAt(pos);
            String replacement;
            switch (charAt) {
            case '€':
                // Euro-Entity
                replacement = "&euro;";
                break;
            case 'ä':
                // a-Umlaut
                replacement = "&auml;";
                break;
            case 'ö':
                // o-Umlaut
                replacement = "&ouml;";
                break;
            case 'ü':
                // u-Umlaut
                replacement = "&uuml;";
                break;
            case 'Ä':
                // A-Umlaut
                replacement = "&Auml;";
                break;
            case 'Ö':
                // O-Umlaut
                replacement = "&Ouml;";
                break;
            case 'Ü':
                // U-Umlaut
                replacement = "&Uuml;";
                break;
            case '§':
                // Paragraphen-Symbol
                replacement = "&sect;";
                break;
            case 'ß': // Scharfes S Umwandelte Entity
                replacement = "&szlig;";
                break;
            default:
                replacement = null;
            }
            if (replacement != null) {
                s.replace(pos, pos + 1, replacement);
                // The index skips over the inserted entity so that its characters are not scanned
                // again. Example: "xä" puts "&auml;" (6 chars) at pos 1, pos becomes 1 + 5 = 6,
                // and the loop increment continues at 7, just after the entity.
                pos += replacement.length() - 1;
            }
        }
    }

    /**
     * Ersetzt Umlaute, scharfes S, Paragraphen- und Euro-Zeichen durch die
     * zugehoerigen HTML-Entities.
     * 
     * @param s
     *            Der zu bearbeitende Text.
     * @return Der Text mit Entities.
     */
    public static String useEntities(final String s) {
        // s must not be null, since the StringBuffer constructor rejects null.
        StringBuffer sb = new StringBuffer(s);
        useEntities(sb);
        return sb.toString();
    }

}

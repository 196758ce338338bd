package de.fenbebex.htmltools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Baut HTML-Tabellen auf.
 *
 */
public class HtmlTable extends HtmlBodyElement {

    /**
     * CSS-Eigenschaft fuer den Zellenabstand.
     */
    private static final String CSS_BORDER_SPACING = "border-spacing";

    /**
     * Symbolischer Name fuer das Objekt Zelle.
     */
    private static class Cell {

        private static final String BORDER_RIGHT_KEY = "border-right";

        private static final String BORDER_BOTTOM_KEY = "border-bottom";

        private static final String CSS_PADDING_KEY = "padding";

        private static final String CSS_VERTICAL_ALIGN_KEY = "vertical-align";

        private static final String CSS_TEXT_ALIGN_KEY = "text-align";

        private static final String CSS_BACKGROUND_COLOR_KEY = "background-color";

        private static final String CSS_NOWRAP_KEY = "white-space";

        private static final String CSS_NOWRAP_VALUE = "nowrap";

        /** Die Breite (Mehrere Spalten) der Zelle. */
        private int colspan = 1;

        /** Der zelleninhalt. */
        private HtmlBodyElement contents;

        /** Die CSS-Klasse der Zelle. */
        private final CssClass cssClass = new CssClass();

        /** Die CSS-Formattierungen der Zellen. */
        private final CssStyles cssStyle = new CssStyles();

        /** CSS-Id. */
        private String id;

        /** Flag, ob die Zelle als Kopfzelle (th) gerendert wird. */
        private boolean headline;

        /** Benutzerdefinierte Datenattribute. */
        private final HtmlDataset data = new HtmlDataset();

        public String getId() {
            return id;
        }

        public void setId(final String id) {
            this.id = id;
        }

        public int getColspan() {
            return colspan;
        }

        public void setColspan(final int colspan) {
            // Values of 0 or below are ignored and the previous colspan is kept.
            if (colspan > 0) {
                this.colspan = colspan;
            }
        }

        public String getBgColor() {
            return cssStyle.getCssStyle(CSS_BACKGROUND_COLOR_KEY);
        }

        /**
         * Setzt die Bakground-Color.
         * 
         * @param bgColor
         *            Die CSS-Farbe.
         */
        public void setBgColor(final String bgColor) {
            cssStyle.addCssStyle(CSS_BACKGROUND_COLOR_KEY, bgColor);
        }
        
        /**
         * Fragt ab, ob das NoWrap aktiviert ist.
         * 
         * @return Existenz des NoWrap-attributs.
         */
        public boolean isNoWrap() {
            // This is true only when white-space is exactly "nowrap". Another white-space value
            // set through addCssStyle reads as false.
            return CSS_NOWRAP_VALUE.equals(cssStyle.getCssStyle(CSS_NOWRAP_KEY));
        }
    
        /**
         * Aktiviert oder Deaktiviert das NoWrap-Attribute.
         * @param noWrap True, wenn setzen gewuenscht.
         */
        public void setNoWrap(final boolean noWrap) {
            if (noWrap) {
                cssStyle.addCssStyle(CSS_NOWRAP_KEY, CSS_NOWRAP_VALUE);
            } else {
                // This removes white-space completely, even if a different value was set through
                // addCssStyle.
                cssStyle.removeCssStyle(CSS_NOWRAP_KEY);
            }
        }

        public boolean isHeadline() {
            return headline;
        }

        /**
         * Definiert, ob die Zelle als Kopfzelle (th) oder als Datenzelle (td)
         * gerendert wird.
         * 
         * @param headline
         *            True, wenn Zelle als Kopfzelle.
         */
        public void setHeadline(final boolean headline) {
            this.headline = headline;
        }

        public HtmlBodyElement getContents() {
            return contents;
        }

        public void setContents(final HtmlBodyElement contents) {
            // null is ignored, so once contents are set they cannot be cleared back to an empty
            // cell.
            if (contents != null) {
                this.contents = contents;
            }
        }

        public String getCssClass() {
            return cssClass.toString();
        }

        public void setCssClass(final String cssClass) {
            this.cssClass.setClass(cssClass);
        }

        public void addCssClass(final String cssClass) {
            this.cssClass.addClass(cssClass);
        }

        /**
         * Fuegt ein Attribut der CSS-Formatierung hinzu.
         * 
         * @param key
         *            CSS-Schluessel.
         * @param value
         *            CSS-Wert.
         */
        public void addCssStyle(final String key, final String value) {
            this.cssStyle.addCssStyle(key, value);
        }

        public String getAlign() {
            return cssStyle.getCssStyle(CSS_TEXT_ALIGN_KEY);
        }

        public void setAlign(final String align) {
            this.cssStyle.addCssStyle(CSS_TEXT_ALIGN_KEY, align);
        }

        public String getVAlign() {
            return this.cssStyle.getCssStyle(CSS_VERTICAL_ALIGN_KEY);
        }

        public void setVAlign(final String valign) {
            this.cssStyle.addCssStyle(CSS_VERTICAL_ALIGN_KEY, valign);
        }

        /**
         * Setzt Benutzerdefinierte Datensatz-Attribute. ("data-xyz").
         * 
         * @param name
         *            Attributname. Ohne "data-"-Preafix.
         * @param value
         *            Wert des Attributs.
         */
        public void putDataAttribute(final String name, final String value) {
            data.putDataAttribute(name, value);
        }

        /**
         * Liefert den HTML-kompatiblen String.
         * 
         * @param border
         *            Default-Rahmetstaerke-Attributwert.
         * @param padding
         *            Default-Padding-Attributwert.
         * @return Aktuelle HTML-repraesentation als String.
         */
        public CharSequence toHtmlString(final String border, final String padding) {
            // contents must be non-null here. createHtmlRow only calls this for cells with
            // contents or for EMPTY_CELL.
            CharSequence contentsAsHtml = this.contents.toHtmlString();
            StringBuilder s = new StringBuilder();

            s.append(isHeadline() ? "<th" : "<td");

            // multiple Attribute
            HtmlBodyElement.appendAttribute(s, "id", this.id);

            // The default colspan of 1 is not written as an attribute.
            if (colspan > 1) {
                HtmlBodyElement.appendAttribute(s, "colspan", colspan);
            }

            if (!cssClass.isEmpty()) {
                HtmlBodyElement.appendAttribute(s, "class", cssClass);
            }

            if (!data.isEmpty()) {
                s.append(data.toString());
            }

            // The cell's own styles come first, then the defaults. If a default border or padding
            // is given, it is declared later in the same style attribute and so wins over the
            // cell's own padding, border-bottom or border-right.
            StringBuilder style = cssStyle.getCssStyleString();
            if (border != null && !border.isEmpty()) {
                // Cells draw only their bottom and right edges, and the table draws left and top
                // (see setBorder). Together they give each line once instead of doubled lines
                // between neighbouring cells.
                CssStyles.appendCssSetting(style, BORDER_BOTTOM_KEY, border);
                CssStyles.appendCssSetting(style, BORDER_RIGHT_KEY, border);
            }
            if (padding != null && !padding.isEmpty()) {
                CssStyles.appendCssSetting(style, CSS_PADDING_KEY, padding);
            }

            // The style attribute is omitted when neither the cell nor the defaults supply any
            // setting.
            if (style.length() > 0) {
                s.append(" style=\"").append(style).append('"');
            }

            // Zellen-Contents
            s.append(">").append(contentsAsHtml).append(isHeadline() ? "</th>" : "</td>");
            return s;
        }
    }

    /**
     * Symbolischer Name fuer Objekt Zeile.
     */
    private static class Row {

        /**
         * Die Zellen dieser Zeile. Die Schluessel sind Spaltennummern.
         */
        private final Map<Integer, Cell> cells = new HashMap<>(128);

        /** Fesstellung, ob Zeile als Kopfzeile gedacht ist. */
        private boolean isHeader;

        /** Fesstellung, ob Zeile als Fusszeile gedacht ist. */
        private boolean isFooter;

        /** CSS-Klasse dieser Zeile. */
        private final CssClass cssClass = new CssClass();

        /** Generelles CSS-Attribut, welches fuer Zeileninhalte gelten sollen. */
        private String style;

        public boolean isHeader() {
            return isHeader;
        }

        public void setHeader(final boolean isHeader) {
            this.isHeader = isHeader;
        }

        public boolean isFooter() {
            return isFooter;
        }

        public void setFooter(final boolean isFooter) {
            this.isFooter = isFooter;
        }

        public String getCssClass() {
            return cssClass.toString();
        }

        public void setCssClass(final String cssClass) {
            this.cssClass.setClass(cssClass);
        }

        public String getStyle() {
            return style;
        }

        public void setStyle(final String style) {
            this.style = style;
        }

        public void addCssClass(final String cssClass) {
            this.cssClass.addClass(cssClass);
        }

        /**
         * Extrahiert eine Zelle mit bestimmter Spaltennummer.
         * 
         * @param x
         *            Spaltennummer 0..x
         * @return Das gespeicherte Objekt.
         */
        public Cell get(final int x) {
            // This creates the cell on first access, so a getter never returns null, and every
            // lookup may grow the map.
            cells.computeIfAbsent(x, index -> new Cell());
            return cells.get(x);
        }

        /**
         * Liefert eine Gesamte Zeile als HTML-STinge.
         * 
         * @param cols
         *            Anzahle der Tabellenspalten.
         * @param border
         *            Rahmenstaerken-Attribut.
         * @param padding
         *            Rahmen-Innenabstands-Attribut.
         * @return Der HTML-String.
         */
        public CharSequence createHtmlRow(final int cols, final String border, final String padding) {
            // The capacity is only an estimate of about 128 characters per column, and the builder
            // grows as needed.
            StringBuilder s = new StringBuilder(cols * 128);
            int colsUsed = 0;

            s.append("<tr");
            if (!cssClass.isEmpty()) {
                s.append(" class=\"").append(cssClass).append('"');
            }
            // The row style is written as given. An empty or null style writes no attribute.
            if (style != null && !style.isEmpty()) {
                s.append(" style=\"").append(style).append('"');
            }

            s.append(">\n");
            // Rendering walks the columns one at a time but stops once the summed colspans reach
            // cols. A colspan therefore drops columns from the end of the row, not the ones right
            // after the spanning cell. Example: cols=3 with colspan 2 at column 0 emits columns 0
            // and 1 (colsUsed 2, then 3), and column 2 is never written.
            for (int x = 0; x < cols; x++) {
                // This get call inserts an empty Cell for every missing column, so rendering fills
                // the cells map as a side effect.
                Cell cell = get(x);
                // The cell is never null here, because get creates missing cells. A cell without
                // contents is replaced by the shared EMPTY_CELL, so any id, class, style or data
                // attributes set on it are not rendered.
                if (cell != null && cell.getContents() != null) {
                    s.append(cell.toHtmlString(border, padding));
                    colsUsed += cell.getColspan();
                } else {
                    s.append(EMPTY_CELL.toHtmlString(border, padding));
                    colsUsed++;
                }

                // A cell spanning past the table width ends the row and is not clipped, so its
                // colspan can exceed the columns left.
                if (colsUsed >= cols) {
                    break;
                }
            }
            s.append("\n</tr>\n");

            return s;
        }

        /**
         * Liefert die Testable-Daten als CSV-Zeile.
         * 
         * @param cols
         *            Aktuelle Anzahl der Spalten dieser Tabelle.
         * @return Der CSV-String.
         */
        private String getRowAsCsvString(final int cols) {
            // Each column gives a quoted value followed by a comma, including after the last.
            // Example: two columns "a" and empty give "a","",
            StringBuilder sb = new StringBuilder();
            for (int x = 0; x < cols; x++) {
                // Jeder eintrag in StringContainer mit "..." gekapselt
                Cell cell = get(x);
                if (cell != null && cell.getContents() != null) {
                    // Contents are written as their HTML form, and embedded quote characters are
                    // not escaped. Colspan is ignored, and every column index gets its own field.
                    sb.append('"').append(cell.getContents().toHtmlString()).append('"');
                } else {
                    sb.append("\"\"");
                }
                sb.append(',');
            }
            return sb.toString();
        }
    }

    private static final Cell EMPTY_CELL;

    static {
        // Definition des nicht belegten Zellentyps
        EMPTY_CELL = new Cell();
        // A single instance is shared by all tables. It has no id, class or style, and only &nbsp;
        // as content.
        EMPTY_CELL.setContents(new HtmlText(HtmlTools.NO_BREAK_SPACE));
    }

    /**
     * Hoechste bisher verwendete Zeilennummer.
     */
    private int maxRowNumber;

    /**
     * Hoechste bisher verwendete Spaltennummer.
     */
    private int maxColNumber;

    /** Die gesamte Tabelle als speichermap der Zeile. */
    private final Map<Integer, Row> rows = new HashMap<>(1024);

    /** Anzahl der Headline-Zeilen. */
    private int numHeaderRows;

    /** Anzahl der Footer-Zeilen. */
    private int numFooterRows;

    /** Sortierbar ja/nein. */
    private boolean sortable;

    /** Generelle Innenabstands-der Zellen definition. */
    private String cellpadding;

    private final HtmlContext context;

    /**
     * Erzeugt eine nicht sortierbare Tabelle ohne Kontext.
     */
    public HtmlTable() {
        this(null, false);
    }

    /**
     * Erzeugt eine nicht sortierbare Tabelle.
     * 
     * @param context
     *            Der HTML-Kontext.
     */
    public HtmlTable(final HtmlContext context) {
        this(context, false);
    }

    /**
     * Erzeugt eine Tabelle. Ist sie sortable und ein Kontext vorhanden, wird
     * die Sortier-Bibliothek eingebunden und die CSS-Klasse "sortable" gesetzt.
     * 
     * @param context
     *            Der HTML-Kontext.
     * @param sortable
     *            Flag, das eine Tabelle sortable ist.
     */
    public HtmlTable(final HtmlContext context, final boolean sortable) {
        this.context = context;

        // The sortable flag, the script library and the "sortable" class are applied only when a
        // context exists. Without one the table stays unsortable.
        if (sortable && this.context != null) {
            this.sortable = sortable;
            this.context.addJavaScriptLib("TableSortLib");

            if (this.sortable) {
                super.addCssClass("sortable");
            }
        }
    }

    /**
     * Setzt Id-Attribut fuer Zelle.
     * 
     * @param x
     *            Spaltennummer 0..x.
     * @param y
     *            Zeilennummer 0..y.
     * @param cellId
     *            In sich eindeutige Id aller Tabellen dieses Dokuments.
     */
    public void setId(final int x, final int y, final String cellId) {
        getCellAt(x, y).setId(cellId);
    }

    /**
     * Belegt eine Zelle mit kodiertem HTML-Inhalt.
     * 
     * @param x
     *            Spaltennummer
     * @param y
     *            Zeilennummer
     * @param contents
     *            Inhalt der Zelle in Text-Form.
     */
    public void setContents(final int x, final int y, final String contents) {
        getCellAt(x, y).setContents(new HtmlText(contents));
    }

    /**
     * Belegt eine Zelle mit einem HTML-Element.
     * 
     * @param x
     *            Spaltennummer
     * @param y
     *            Zeilennummer
     * @param contents
     *            Inhalt der Zelle als HTML-Element.
     */
    public void setContents(final int x, final int y, final HtmlBodyElement contents) {
        getCellAt(x, y).setContents(contents);
    }

    /**
     * Erzeugt ein zusaetzliches Datenattribut einer Zelle hinzu. Benutzerdeinierte attribute Sollten "data-xyz"
     * heissen. Es wird nur der Attribut-Name versorgt.
     * 
     * @param x
     *            Spaltennummer
     * @param y
     *            Zeilennummer
     * @param name
     *            Name des zusaetzlichen beliebigen Attributs
     * @param value
     *            Wert des beliebigen Zellen-Attributs.
     */
    public void putDataAttribute(final int x, final int y, final String name, final String value) {
        getCellAt(x, y).putDataAttribute(name, value);
    }

    /**
     * Definiert den Bgcolor-Attributwert einer bestimmten Zelle.
     * 
     * @param x
     *            die x-Koord.
     * @param y
     *            die y-Koord.
     * @param bgColor
     *            Der CSS-Attributwert.
     */
    public void setBgColor(final int x, final int y, final String bgColor) {
        getCellAt(x, y).setBgColor(bgColor);
    }

    /**
     * Liefert den Border-Attributwert.
     * 
     * @return Der CSS-Attributwert.
     */
    public String getBorder() {
        // Only border-left is read, because setBorder always writes the same value to left and
        // top.
        return getCssStyle("border-left");
    }

    /**
     * Definiert den Border-Attributwert der gesamten Tabelle.
     * 
     * @param border
     *            Der CSS-Attributwert.
     */
    public void setBorder(final String border) {
        addCssStyle("border-left", border);
        addCssStyle("border-top", border);
    }

    /**
     * Setzt eine CSS-Klasse an der Zelle.
     * 
     * @param x
     *            Die x-Koord.
     * @param y
     *            Die y-Koord.
     * @param cssClass
     *            Der Klassenname.
     */
    public void setCssClass(final int x, final int y, final String cssClass) {
        getCellAt(x, y).setCssClass(cssClass);
    }

    /**
     * Setzt eine weitere CSS-Klasse an der Zelle.
     * 
     * @param x
     *            Die x-Koord.
     * @param y
     *            Die y-Koord.
     * @param cssClass
     *            Der Klassenname.
     */
    public void addCssClass(final int x, final int y, final String cssClass) {
        getCellAt(x, y).addCssClass(cssClass);
    }

    /**
     * Setzt ein CSS-Formatierungsattribute, welches nur an der Zelle anliegt.
     * 
     * @param x
     *            Die x-Koord.
     * @param y
     *            Die y-Koord.
     * @param key
     *            CSS-Schluessel.
     * @param value
     *            CSS-Wert.
     */
    public void addCssStyle(final int x, final int y, final String key, final String value) {
        getCellAt(x, y).addCssStyle(key, value);
    }

    /**
     * Definiert die horizontale Ausrichtung des Zelleninhalts.
     * 
     * @param x
     *            Die x-Koord.
     * @param y
     *            Die y-Koord.
     * @param align
     *            Inhalt an CSS-konstanten: left right center justify
     */
    public void setAlign(final int x, final int y, final String align) {
        getCellAt(x, y).setAlign(align);
    }

    /**
     * Definiert die Vertikale Ausrichtung des Zelleninhalts.
     * 
     * @param x
     *            Die x-Koord.
     * @param y
     *            Die y-Koord.
     * @param valign
     *            Inhalt an CSS-konstanten: top middle bottom
     */
    public void setVAlign(final int x, final int y, final String valign) {
        getCellAt(x, y).setVAlign(valign);
    }

    /**
     * Definiert, ob diese Zelle als Kopfzelle (th) gerendert wird.
     * 
     * @param x
     *            Die x-Koord.
     * @param y
     *            Die y-Koord.
     * @param headline
     *            True, wenn eine h-Zelle.
     */
    public void setHeadline(final int x, final int y, final boolean headline) {
        getCellAt(x, y).setHeadline(headline);
    }

    /**
     * Definiert fuer eine Zelle ein ein NoWrap.
     * 
     * @param x
     *            Die x-Koord.
     * @param y
     *            Die y-Koord.
     * @param noWrap
     *            Definiert, ob es <code>nowrap</code> sein soll.
     */
    public void setNoWrap(final int x, final int y, final boolean noWrap) {
        getCellAt(x, y).setNoWrap(noWrap);
    }

    /**
     * Definiert fuer eine Zelle ein Span in x-Richtung.
     * 
     * @param x
     *            Die x-Koord.
     * @param y
     *            Die y-Koord.
     * @param colspan
     *            Anzahl zu ueberspannender spalte.
     */
    public void setColspan(final int x, final int y, final int colspan) {
        getCellAt(x, y).setColspan(colspan);
    }

    public String getCellpadding() {
        return cellpadding;
    }

    /**
     * Definiert Attribut fuer alle Zellen <code>cellpadding</code>.
     * 
     * @param cellpadding
     *            Der Padding-Wert, z.B. "3px".
     */
    public void setCellpadding(final String cellpadding) {
        this.cellpadding = cellpadding;
    }

    public String getCellspacing() {
        return getCssStyle(CSS_BORDER_SPACING);
    }

    /**
     * Definiert Attribut fuer alle Zellen <code>cellspacing</code>.
     * 
     * @param cellspacing
     *            Der Spacing-Wert, z.B. "3px".
     */
    public void setCellspacing(final String cellspacing) {
        addCssStyle(CSS_BORDER_SPACING, cellspacing);
    }

    /**
     * Kann gesetzt werden, dass eine Zeile eine Kopf-Zeile sein soll, und
     * muesste eigentlich besser Thead heissen.
     * 
     * @param rowIndex
     *            Index der Zeile.
     * @param isHeader
     *            True, damit diese Zeile als Kopfzeile gerendert wird.
     */
    public void setRowAsHeader(final int rowIndex, final boolean isHeader) {
        Row row = getRow(rowIndex);
        // The counters change only when the flag actually flips, so repeated calls with the same
        // value do not count a row twice. numHeaderRows only decides whether thead is written.
        if (!row.isHeader() && isHeader) {
            numHeaderRows++;
        }
        if (row.isHeader() && !isHeader) {
            numHeaderRows--;
        }
        row.setHeader(isHeader);
    }

    /**
     * Kann gesetzt werden, dass eine Zeile eine Fuss-Zeile sein soll.
     * 
     * @param rowIndex
     *            Index der Zeile.
     * @param isFooter
     *            True, damit diese Zeile als Fusszeile gerendert wird.
     */
    public void setRowAsFooter(final int rowIndex, final boolean isFooter) {
        Row row = getRow(rowIndex);
        // The counters change only on a real transition, mirroring setRowAsHeader.
        if (!row.isFooter() && isFooter) {
            numFooterRows++;
        }
        if (row.isFooter() && !isFooter) {
            numFooterRows--;
        }
        row.setFooter(isFooter);
    }

    /**
     * Kann gesetzt werden, dass eine Zeile mit bestimmter CSS-Klasse versehen
     * wird.
     * 
     * @param rowIndex
     *            Index der Zeile.
     * @param cssClass
     *            Name der <class>-Definition.
     */
    public void setRowCssClass(final int rowIndex, final String cssClass) {
        getRow(rowIndex).setCssClass(cssClass);
    }

    /**
     * Kann gesetzt werden, dass eine Zeile um eine weitere CSS-Klasse ergaenzt
     * wird.
     * 
     * @param rowIndex
     *            Index der Zeile.
     * @param cssClass
     *            Name der <class>-Definition.
     */
    public void addRowCssClass(final int rowIndex, final String cssClass) {
        getRow(rowIndex).addCssClass(cssClass);
    }

    /**
     * Definiert Inhaltszeilen-CSS fuer die gesamte Zeile.
     * 
     * @param rowIndex
     *            Index der Zeile.
     * @param style
     *            Die Style-Angaben in Klartext.
     */
    public void setRowStyle(final int rowIndex, final String style) {
        getRow(rowIndex).setStyle(style);
    }

    /**
     * Fragt ab, ob eine Zeile eine Tabellen-Kopf-Zeile ist.
     * 
     * @param rowIndex
     *            Index der Zeile.
     * @return True, wenn die Zeile eine Kopfzeile ist.
     */
    public boolean isRowHeader(final int rowIndex) {
        return getRow(rowIndex).isHeader();
    }

    /**
     * Extrahiert eine Zeile mit bestimmter Reihennummer.
     * 
     * @param y
     *            Zeilenummer.
     * @return Die Zeile.
     */
    public Row getRow(final int y) {
        // Anpassen der Zeilennummer
        if (y > maxRowNumber) {
            maxRowNumber = y;
        }

        // Rows with a negative index are stored but never rendered or listed, because every loop
        // starts at 0. Row 0 is always part of the output.
        rows.computeIfAbsent(y, index -> new Row());
        return rows.get(y);
    }

    /**
     * Extrahiert eine Zelle mit bestimmter Spaltennummer und Zeile.
     * 
     * @param x
     *            Spaltennummer.
     * @param y
     *            Zeilennummer.
     * @return Das Objekt.
     */
    public Cell getCellAt(final int x, final int y) {
        // Anpassen der Spaltennummer
        if (x > maxColNumber) {
            // Every row is rendered with maxColNumber + 1 columns, so setting a cell in one row
            // widens all rows.
            maxColNumber = x;
        }

        Row row = getRow(y);
        return row.get(x);
    }

    public HtmlContext getHtmlContext() {
        return this.context;
    }

    @Override
    public CharSequence toHtmlString() {
        // maxRowNumber and maxColNumber start at 0, so even a table with nothing set renders one
        // row with one &nbsp; cell.
        StringBuilder s = getStartTag("table");

        // Header-Zeilen werden mit Thead initiiert
        if (numHeaderRows > 0) {
            s.append("\n<thead>\n");
            // A row flagged as both header and footer is written in thead and in tfoot, and it is
            // skipped in tbody.
            for (int y = 0; y <= maxRowNumber; y++) {
                Row row = getRow(y);
                if (row.isHeader()) {
                    // The table's border-left value is passed to every cell as its default
                    // border-bottom/right.
                    s.append(row.createHtmlRow(maxColNumber + 1, getBorder(), cellpadding));
                }
            }
            s.append("</thead>\n");
        }

        // Alle Zeilen, die weder Kopf- noch Fusszeilen sind
        s.append("<tbody>\n");
        for (int y = 0; y <= maxRowNumber; y++) {
            Row row = getRow(y);
            if (!row.isHeader() && !row.isFooter) {
                s.append(row.createHtmlRow(maxColNumber + 1, getBorder(), cellpadding));
            }
        }
        s.append("</tbody>\n");

        // Footer-Zeilen werden mit Tfoot initiiert
        if (numFooterRows > 0) {
            s.append("\n<tfoot>\n");
            for (int y = 0; y <= maxRowNumber; y++) {
                Row row = getRow(y);
                if (row.isFooter()) {
                    s.append(row.createHtmlRow(maxColNumber + 1, getBorder(), cellpadding));
                }
            }
            s.append("</tfoot>\n");
        }

        s.append(getEndTag());
        return s;
    }

    @Override
    public String toString() {
        // Each call renders the whole table again, and getRow may add missing rows.
        return toHtmlString().toString();
    }

    @Override
    public HtmlStandardVersion getHtmlVersion() {
        return HtmlStandardVersion.HTML5;
    }

    /**
     * Liefert die gesamte Tabelle fuer Testgruende als List von STRINGS.
     * 
     * @return Je Zeile werden csv-String bereitgestellt, die wiederum die Komma-Stringtrenner verwenden.
     */
    public List<String> getTestableResult() {
        // Every row from 0 to maxRowNumber is listed, header and footer rows included, and missing
        // rows are created as a side effect.
        List<String> result = new ArrayList<>(maxRowNumber);
        for (int y = 0; y <= maxRowNumber; y++) {
            Row row = getRow(y);
            String rowAsString = row.getRowAsCsvString(maxColNumber + 1);
            result.add(rowAsString);
        }
        return result;
    }
}

package de.fenbebex.htmltools;

import de.fenbebex.tools.LoggingManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * This class serves as a collection of HTML fragments (JavaScript libraries) that
 * can be included in a page and are referenced by a key.<p>
 * The fragments are inserted into the HTML before the end of the <i>head</i>.
 * If a selected library needs an {@code onLoad} call, it is inserted into the
 * {@code <body>} tag. A body tag that already has attributes, like
 * {@code &lt;body onload="method"&gt;}, is not changed.
 */
public class HtmlJavaScriptLibs extends HtmlBodyElement
{
	// Resource paths relative to this class's package
	private final static String LIBSOURCE_TAX_CALC = "libs/taxCalc.js";
	private final static String LIBSOURCE_FORMAT_WRITE_PLUGIN = "libs/formatWritePlugin.js";
	private final static String LIBSOURCE_OUTPUT_NUMBERS = "libs/outputNumbers.js";
	private final static String LIBSOURCE_COPY_TO_CLIPBOARD = "libs/clipboard.js";
	private final static String LIBSOURCE_COLLAPSIBLE_BOX = "libs/collapsiblebox.js";
	private final static String LIBSOURCE_JQUERY_3_6_0 = "libs/jquery_3_6_0.js";
	/**
	 * Only this alias picks which jQuery build is loaded; the other key maps to a fixed resource.
	 */
	private final static String LIBSOURCE_JQUERY_CURRENT = LIBSOURCE_JQUERY_3_6_0;
	private final static String LIBSOURCE_TABLE_SORTER_LIB = "libs/TableSorterLib.js";
	private final static String LIBSOURCE_NOSCRIPT = "libs/hidenoscript.js";
	
	public final static String LIB_NOSCRIPT = "NoScriptLib";
	public final static String LIB_TABLESORT = "TableSortLib";
	public final static String LIB_JQUERY_CURRENT = "jQuery";
	public final static String LIB_FORMAT_WRITE_FOR_PLUGIN = "FormatWriteForPlugin";
	public final static String LIB_COPY_TO_CLIPBOARD = "CopyToClipboard";
	public final static String LIB_OUTPUT_NUMBERS = "OutputNumbers";
	public final static String LIB_TAX_CALCULATION = "TaxCalc";
	public final static String LIB_COLLAPSIBLE_BOX = "CollapsibleBox";
	
	private final static String JS_START_HTML4 = "<script type=\"text/javascript\">";
	private final static String JS_START_HTML5 = "<script>";
	private final static String JS_END = "</script>";
	
	private final static Map<String, String> AVAILABLE_LIBS;
	private final static Map<String, String> ONLOAD_CALLS;

	private final static Map<HtmlStandardVersion, String> scriptTagMap = new EnumMap<>(HtmlStandardVersion.class);
	
	/**
	 * All resources are read once at class load; a resource that fails to read stays as an empty
	 * string rather than stopping initialization.
	 */
	static
	{
		AVAILABLE_LIBS = new HashMap<>();
		AVAILABLE_LIBS.put(LIB_NOSCRIPT, libFromResource(LIBSOURCE_NOSCRIPT).toString());
		AVAILABLE_LIBS.put(LIB_TABLESORT, libFromResource(LIBSOURCE_TABLE_SORTER_LIB).toString());
		AVAILABLE_LIBS.put(LIB_JQUERY_CURRENT, libFromResource(LIBSOURCE_JQUERY_CURRENT).toString());
		AVAILABLE_LIBS.put(LIB_FORMAT_WRITE_FOR_PLUGIN, libFromResource(LIBSOURCE_FORMAT_WRITE_PLUGIN).toString());
		AVAILABLE_LIBS.put(LIB_OUTPUT_NUMBERS, libFromResource(LIBSOURCE_OUTPUT_NUMBERS).toString());
		AVAILABLE_LIBS.put(LIB_COPY_TO_CLIPBOARD, libFromResource(LIBSOURCE_COPY_TO_CLIPBOARD).toString());
		AVAILABLE_LIBS.put(LIB_TAX_CALCULATION, libFromResource(LIBSOURCE_TAX_CALC).toString());
		AVAILABLE_LIBS.put(LIB_COLLAPSIBLE_BOX, libFromResource(LIBSOURCE_COLLAPSIBLE_BOX).toString());
		
		ONLOAD_CALLS = new HashMap<>();
		// Only the NoScript library needs a body onLoad call, so only it adds to
		// selectedOnLoadCalls.
		ONLOAD_CALLS.put(LIB_NOSCRIPT, "hidenoscript();");

		scriptTagMap.put(HtmlStandardVersion.HTML4_TRANSITIONAL, JS_START_HTML4);
		scriptTagMap.put(HtmlStandardVersion.HTML5, JS_START_HTML5);
	}
	
	/**
	 * Holds the scripts in selection order for output, while selectedLibsMap finds a script by id
	 * for removal.
	 */
	private final ArrayList<String> selectedLibsLinear;
	private final Map<String, String> selectedLibsMap;
	private final Set<String> selectedOnLoadCalls;
	
	private boolean useCurrentJQuery;
	
	public HtmlJavaScriptLibs()
	{
		selectedLibsLinear = new ArrayList<>();
		selectedLibsMap = new HashMap<>();
		selectedOnLoadCalls = new HashSet<>();
		useCurrentJQuery = false;
	}

	/**
	 * Re-adding an id first removes the old script, so a script never appears twice and moves to
	 * the end of the order.
	 */
	public void addJavaScriptLibrary(String id, String script)
	{
		removeJavaScriptLibrary(id);
		selectedLibsMap.put(id, script);
		selectedLibsLinear.add(script);
		String onLoad = ONLOAD_CALLS.get(id);
		if (onLoad != null)
			selectedOnLoadCalls.add(onLoad);
	}

	/**
	 * Fügt eine der verfügbaren JavaScript-Bibliotheken<br>
	 * {@code LIB_NOSCRIPT, LIB_FORMAT_WRITE_FOR_PLUGIN} etc. hinzu.
	 */
	public void addJavaScriptLibrary(final String libName)
	{
		// jQuery is not kept in the selected lists but flagged, so getLibsText always puts it
		// before every other script.
		if (LIB_JQUERY_CURRENT.equals(libName))
		{
			useCurrentJQuery = true;
		}
		else
		{
			String lib = AVAILABLE_LIBS.get(libName);
			if (lib != null)
				addJavaScriptLibrary(libName, lib);
		}
	}
	
	public void removeJavaScriptLibrary(String id)
	{
		if (LIB_JQUERY_CURRENT.equals(id))
		{
			useCurrentJQuery = false;
		}
		else
		{
			String oldValue = selectedLibsMap.get(id);
			if (oldValue != null)
			{
				selectedLibsMap.remove(id);
				// Removes the first equal string, so two ids with identical script text share one
				// slot.
				selectedLibsLinear.remove(oldValue);
			}
			String oldOnLoad = ONLOAD_CALLS.get(id);
			if (oldOnLoad != null)
				selectedOnLoadCalls.remove(oldOnLoad);
		}
	}

	/**
	 * Inserts all selected scripts into the HTML output, before {@code </head>},
	 * otherwise before {@code <body>}, otherwise after {@code <html>}, otherwise at the start.
	 * If an {@code onLoad} event should be called, it is completed in the HTML source.
	 */
	public void insertLibs(StringBuffer html, HtmlStandardVersion htmlStandardVersion)
	{
		// Returns without changes only when nothing is selected; jQuery is tracked by a flag,
		// not in selectedLibsMap.
		synchronized (selectedLibsMap)
		{
			if (selectedLibsMap.isEmpty() && !useCurrentJQuery)
				return;
			
			int pos = html.indexOf("</head>");
			if (pos < 0)
				pos = html.indexOf("<body>");
			if (pos < 0)
			{
				pos = html.indexOf("<html>");
				if (pos >= 0)
					pos += 6;
			}
			if (pos < 0)
				pos = 0;
			html.insert(pos, getLibsText(htmlStandardVersion));
			if (!selectedOnLoadCalls.isEmpty())
			{
				// Searched again after the insert, since the inserted text moved later positions;
				// matches only a bare "<body>" tag, so a body with attributes is left unchanged.
				pos = html.indexOf("<body>");
				if (pos >= 0)
				{
					String onLoadText = " onLoad=\"" + getOnLoadText() + "\"";
					// Offset 5 places the attribute right before '>', e.g. "<body>" becomes "<body
					// onLoad=\"hidenoscript();\">".
					html.insert(pos + 5, onLoadText);
				}
			}
		}
	}
	
	/**
	 * Inserts all selected scripts into the HTML output, before {@code </head>},
	 * otherwise before {@code <body>}, otherwise after {@code <html>}, otherwise at the start.
	 * If an {@code onLoad} event should be called, it is completed in the HTML source.
	 */
	public void insertLibs(StringBuilder html, HtmlStandardVersion htmlStandardVersion)
	{
		synchronized (selectedLibsMap)
		{
			if (selectedLibsMap.isEmpty() && !useCurrentJQuery)
				return;
			
			int pos = html.indexOf("</head>");
			if (pos < 0)
				pos = html.indexOf("<body>");
			if (pos < 0)
			{
				pos = html.indexOf("<html>");
				if (pos >= 0)
					pos += 6;
			}
			if (pos < 0)
				pos = 0;
			html.insert(pos, getLibsText(htmlStandardVersion));
			if (!selectedOnLoadCalls.isEmpty())
			{
				pos = html.indexOf("<body>");
				if (pos >= 0)
				{
					String onLoadText = " onLoad=\"" + getOnLoadText() + "\"";
					html.insert(pos + 5, onLoadText);
				}
			}
		}
	}
	
	private StringBuilder getLibsText(HtmlStandardVersion htmlStandardVersion)
	{
		// A capacity estimate: one newline per script plus the HTML4 start tag as the longer
		// opening, end tag and slack; the jQuery text is not counted, so the builder may grow.
		int size = selectedLibsMap.size() * 2 + JS_START_HTML4.length() + JS_END.length() + 4;
		for (String lib : selectedLibsMap.values())
			size += lib.length();
		StringBuilder libsText = new StringBuilder(size)
				.append(scriptTagMap.get(htmlStandardVersion))
				.append('\n');
		
		// jQuery comes first so later scripts that use it find it already defined.
		if (useCurrentJQuery)
			libsText
				.append(AVAILABLE_LIBS.get(LIB_JQUERY_CURRENT))
				.append('\n');
		
		for (String lib : selectedLibsLinear)
			libsText
				.append(lib)
				.append('\n');
		libsText
			.append(JS_END)
			.append('\n');
		return libsText;
	}
	
	public String getOnLoadText()
	{
		// Order of calls follows HashSet iteration, not selection order.
		return selectedOnLoadCalls.stream().collect(Collectors.joining(" "));
	}
	
	private static CharSequence libFromResource(String name)
	{
		@SuppressWarnings("resource")
		URL resource = HtmlJavaScriptLibs.class.getResource(name);
		try (BufferedReader b = new BufferedReader(new InputStreamReader(resource.openStream(), StandardCharsets.UTF_8)))
		{
			return b.lines().collect(Collectors.joining("\n"));
		}
		catch (IOException e)
		{
			LoggingManager.logException(HtmlJavaScriptLibs.class, e);
			return "";
		}
	}

	public CharSequence toHtmlString(HtmlStandardVersion htmlStandardVersion)
	{
		return getLibsText(htmlStandardVersion);
	}

	/**
	 * @see HtmlBodyElement#toHtmlString()
	 */
	@Override
	public CharSequence toHtmlString()
	{
		// Without a version argument the older HTML4 script tag is written.
		return getLibsText(HtmlStandardVersion.HTML4_TRANSITIONAL);
	}

	/**
	 * @see HtmlBodyElement#getHtmlVersion()
	 */
	@Override
	public HtmlStandardVersion getHtmlVersion()
	{
		// Reports HTML5 although toHtmlString() writes the HTML4 tag.
		return HtmlStandardVersion.HTML5;
	}
}

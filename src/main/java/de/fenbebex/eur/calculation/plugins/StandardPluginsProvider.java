/*
 * Supplies the calculation plugins bundled with the application as PluginLoader instances, built
 * from a fixed table that maps display titles to classpath resource paths. The static block fills
 * the table once, when the class is loaded, with two entries per year from 2023 down to 2016.
 * getStandardPlugins turns each table entry into a loader, keeping the order in which the entries
 * were put.
 */
package de.fenbebex.eur.calculation.plugins;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

/**
 * The provider for the standard E\u00dcR calculation plugins shipped with this application.
 */
public class StandardPluginsProvider {

    /**
     * A LinkedHashMap keeps insertion order, so the returned plugin list follows the order of the
     * put calls below; a plain HashMap would give an unpredictable order. Putting the same title
     * twice would replace the earlier path but keep the entry's first position.
     */
    private static Map<String, String> pluginMap = new LinkedHashMap<>();

    static {
        // Each key is the title shown for the plugin and each value is the resource path handed to
        // the PluginLoader. Newer years go first, so they lead the returned list.
        pluginMap.put("D 2023 - E\u00dcR f\u00fcr einfachen Kontenrahmen (2023)", "/de/fenbebex/eur/calculation/plugins/standardplugins/eur_simpleaccounts_normal_2023.eup");
        pluginMap.put("D 2023 - E\u00dcR f\u00fcr einfachen Kontenrahmen, Kleinunternehmer (2023)", "/de/fenbebex/eur/calculation/plugins/standardplugins/eur_simpleaccounts_small_2023.eup");

        pluginMap.put("D 2022 - E\u00dcR f\u00fcr einfachen Kontenrahmen (2022)", "/de/fenbebex/eur/calculation/plugins/standardplugins/eur_simpleaccounts_normal_2022.eup");
        pluginMap.put("D 2022 - E\u00dcR f\u00fcr einfachen Kontenrahmen, Kleinunternehmer (2022)", "/de/fenbebex/eur/calculation/plugins/standardplugins/eur_simpleaccounts_small_2022.eup");

        pluginMap.put("D 2021 - E\u00dcR f\u00fcr einfachen Kontenrahmen (2021)", "/de/fenbebex/eur/calculation/plugins/standardplugins/eur_simpleaccounts_normal_2021.eup");
        pluginMap.put("D 2021 - E\u00dcR f\u00fcr einfachen Kontenrahmen, Kleinunternehmer (2021)", "/de/fenbebex/eur/calculation/plugins/standardplugins/eur_simpleaccounts_small_2021.eup");

        pluginMap.put("D 2020 - E\u00dcR f\u00fcr einfachen Kontenrahmen (2020)", "/de/fenbebex/eur/calculation/plugins/standardplugins/eur_simpleaccounts_normal_2020.eup");
        pluginMap.put("D 2020 - E\u00dcR f\u00fcr einfachen Kontenrahmen, Kleinunternehmer (2020)", "/de/fenbebex/eur/calculation/plugins/standardplugins/eur_simpleaccounts_small_2020.eup");

        pluginMap.put("D 2019 - E\u00dcR f\u00fcr einfachen Kontenrahmen (2019)", "/de/fenbebex/eur/calculation/plugins/standardplugins/eur_simpleaccounts_normal_2019.eup");
        pluginMap.put("D 2019 - E\u00dcR f\u00fcr einfachen Kontenrahmen, Kleinunternehmer (2019)", "/de/fenbebex/eur/calculation/plugins/standardplugins/eur_simpleaccounts_small_2019.eup");

        pluginMap.put("D 2018 - E\u00dcR f\u00fcr einfachen Kontenrahmen (2018)", "/de/fenbebex/eur/calculation/plugins/standardplugins/eur_simpleaccounts_normal_2018.eup");
        pluginMap.put("D 2018 - E\u00dcR f\u00fcr einfachen Kontenrahmen, Kleinunternehmer (2018)", "/de/fenbebex/eur/calculation/plugins/standardplugins/eur_simpleaccounts_small_2018.eup");

        pluginMap.put("D 2017 - E\u00dcR f\u00fcr einfachen Kontenrahmen (2017)", "/de/fenbebex/eur/calculation/plugins/standardplugins/eur_simpleaccounts_normal_2017.eup");
        pluginMap.put("D 2017 - E\u00dcR f\u00fcr einfachen Kontenrahmen, Kleinunternehmer (2017)", "/de/fenbebex/eur/calculation/plugins/standardplugins/eur_simpleaccounts_small_2017.eup");

        pluginMap.put("D 2016 - E\u00dcR f\u00fcr einfachen Kontenrahmen (2016)", "/de/fenbebex/eur/calculation/plugins/standardplugins/eur_simpleaccounts_normal_2016.eup");
        pluginMap.put("D 2016 - E\u00dcR f\u00fcr einfachen Kontenrahmen, Kleinunternehmer (2016)", "/de/fenbebex/eur/calculation/plugins/standardplugins/eur_simpleaccounts_small_2016.eup");
    }

    /**
     * Get the list of standard plugins.
     */
    public static List<PluginLoader> getStandardPlugins() {
        // A new list of new PluginLoader objects is built on every call, and the map itself is
        // never handed out. With the sixteen entries above, the result holds sixteen loaders, and
        // the first one is the 2023 entry without the small-business suffix.
        return pluginMap.entrySet().stream().map(entry -> new PluginLoader(entry.getKey(), entry.getValue())).collect(Collectors.toList());
    }

}

/*
 * Builds the default settings for each depreciation strategy class and for extra depreciation,
 * grouped in one SettingsCluster per class. Each call creates new clusters and returns them in a
 * map that cannot be modified. Bounded settings carry a minimum, a maximum, a default and
 * localized prefix and postfix texts, while account settings have no bounds and a default of 0.
 */
package de.fenbebex.eur.depreciation;

import de.fenbebex.eur.gui.TextPool;
import de.fenbebex.settings.Setting;
import de.fenbebex.settings.SettingsCluster;
import de.fenbebex.tools.Numbers;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class DepreciationDefaultSettings {
  
  /**
   * Only a static factory method is offered, so no instances are created.
   */
  private DepreciationDefaultSettings() {
    // empty
  }
  
  public static Map<Class<? extends DepreciationStub>, SettingsCluster> getDepreciationDefaultSettingsClusters() {
    final Map<Class<? extends DepreciationStub>, SettingsCluster> map = new HashMap<>();
    SettingsCluster settings;
    
    // declining balance settings
    settings = new SettingsCluster(DecliningBalanceDepreciationStrategy.class.getName());
    // Declining balance gets a maximum percentage between 0 and 100 with default 25, and a maximum
    // factor with default 2.5; the factor is given as a string so the BigDecimal holds exactly
    // 2.5.
    settings.putSetting(new Setting<>("maxValue",
        Numbers.BIG_DECIMAL_ZERO, Numbers.BIG_DECIMAL_ONEHUNDRED, new BigDecimal(25),
        TextPool.getString("textDepreciationSettingsDecliningBalanceMaxPercentPrefix"),
        TextPool.getString("textDepreciationSettingsDecliningBalanceMaxPercentPostfix")));
    settings.putSetting(new Setting<>("maxFactor",
        Numbers.BIG_DECIMAL_ZERO, Numbers.BIG_DECIMAL_ONEHUNDRED, new BigDecimal("2.5"),
        TextPool.getString("textDepreciationSettingsDecliningBalanceMaxFactorPrefix"),
        TextPool.getString("textDepreciationSettingsDecliningBalanceMaxFactorPostfix")));
    // Account settings have null bounds and a default of 0.
    settings.putSetting(new Setting<>("defaultAccount", null, null, 0, null, null));
    settings.putSetting(new Setting<>("finalYearAccount", null, null, 0, null, null));
    map.put(DecliningBalanceDepreciationStrategy.class, settings);
    
    // linear depreciation settings
    settings = new SettingsCluster(LinearDepreciationStrategy.class.getName());
    settings.putSetting(new Setting<>("defaultAccount", null, null, 0, null, null));
    settings.putSetting(new Setting<>("finalYearAccount", null, null, 0, null, null));
    map.put(LinearDepreciationStrategy.class, settings);
    
    // defined amounts settings
    settings = new SettingsCluster(DefinedAmountsDepreciationStrategy.class.getName());
    settings.putSetting(new Setting<>("defaultAccount", null, null, 0, null, null));
    settings.putSetting(new Setting<>("finalYearAccount", null, null, 0, null, null));
    map.put(DefinedAmountsDepreciationStrategy.class, settings);

    // extra depreciation settings
    settings = new SettingsCluster(ExtraDepreciation.class.getName());
    settings.putSetting(new Setting<>("maxValue",
        Numbers.BIG_DECIMAL_ZERO, Numbers.BIG_DECIMAL_ONEHUNDRED, new BigDecimal(20),
        TextPool.getString("textDepreciationSettingsExtraMaxPercentPrefix"),
        TextPool.getString("textDepreciationSettingsExtraMaxPercentPostfix")));
    // Extra depreciation is limited both by a percentage (default 20) and by a number of years (0
    // to 100, default 5).
    settings.putSetting(new Setting<>("maxYears",
        0, 100, 5,
        TextPool.getString("textDepreciationSettingsExtraMaxYearsPrefix"),
        TextPool.getString("textDepreciationSettingsExtraMaxYearsPostfix")));
    settings.putSetting(new Setting<>("defaultAccount", null, null, 0, null, null));
    map.put(ExtraDepreciation.class, settings);
    
    // no depreciation settings
    settings = new SettingsCluster(NullDepreciationStrategy.class.getName());
    settings.putSetting(new Setting<>("defaultAccount", null, null, 0, null, null));
    settings.putSetting(new Setting<>("finalYearAccount", null, null, 0, null, null));
    map.put(NullDepreciationStrategy.class, settings);

    // pool settings
    settings = new SettingsCluster(PoolDepreciationStrategy.class.getName());
    // Pool depreciation is the only strategy here with a configurable number of years, and it has
    // no final-year account setting.
    settings.putSetting(new Setting<>("numYears",
        0, 100, 5,
        TextPool.getString("textDepreciationSettingsPoolNumYearsPrefix"),
        TextPool.getString("textDepreciationSettingsPoolNumYearsPostfix")));
    settings.putSetting(new Setting<>("defaultAccount", null, null, 0, null, null));
    map.put(PoolDepreciationStrategy.class, settings);
    
    // The wrapper prevents adding or removing classes in the returned map, but the clusters inside
    // it can still be changed.
    return Collections.unmodifiableMap(map);
  }
  
}

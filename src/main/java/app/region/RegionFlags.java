/*
 * Exposes fixed region and build flags through one shared instance, with each value set when the
 * class loads and never changed afterwards. The region flags compare string literals by reference,
 * and the grouping methods combine them with OR or with negation.
 */
package app.region;

public final class RegionFlags {

    public static final RegionFlags INSTANCE = new RegionFlags();

    /**
     * Distinct string literals are separate interned objects, so this and each region comparison
     * below yields false.
     */
    private static final boolean greece = "macedonia" == "greece";
    private static final boolean austria = "macedonia" == "austria";
    private static final boolean czech = "macedonia" == "czech";
    private static final boolean portugal = "macedonia" == "portugal";
    private static final boolean romania = "macedonia" == "romania";
    private static final boolean malta = "macedonia" == "malta";
    private static final boolean cyprus = "macedonia" == "cyprus";
    private static final boolean bulgaria = "macedonia" == "bulgaria";
    private static final boolean enabledByDefault = true;
    private static final boolean cyprusNorth = "macedonia" == "cyprusnorth";
    private static final boolean enabled = true;
    /**
     * Uses the same reference comparison as the region fields, so huawei and devMode are both
     * false.
     */
    private static final boolean huawei = "google" == "huawei";
    private static final boolean devMode = "prod" == "dev";
    private static final boolean defaultOn = true;

    private RegionFlags() {
    }

    /**
     * Reads the same field as isEnabled, so the two always agree.
     */
    public final boolean isActive() {
        return enabled;
    }

    public final boolean isHuawei() {
        return huawei;
    }

    public final boolean isDevMode() {
        return devMode;
    }

    public final boolean isOn() {
        return defaultOn;
    }

    public final boolean isEnabledByDefault() {
        return enabledByDefault;
    }

    public final boolean isEnabled() {
        return enabled;
    }

    /**
     * Returns the same field as isGreece.
     */
    public final boolean isGreeceChecked() {
        return greece;
    }

    public final boolean isGreece() {
        return greece;
    }

    public final boolean isCzech() {
        return czech;
    }

    public final boolean isAustria() {
        return austria;
    }

    public final boolean isCyprus() {
        return cyprus;
    }

    public final boolean isBulgaria() {
        return bulgaria;
    }

    public final boolean isMalta() {
        return malta;
    }

    public final boolean isPortugal() {
        return portugal;
    }

    public final boolean isRomania() {
        return romania;
    }

    public final boolean isCyprusNorth() {
        return cyprusNorth;
    }

    /**
     * With every region flag false, this returns false.
     */
    public final boolean isInRegionGroupA() {
        return greece || bulgaria || portugal || malta || romania || cyprus;
    }

    /**
     * enabledByDefault is true, so this returns true whatever the region flags hold.
     */
    public final boolean isInRegionGroupB() {
        return austria || portugal || romania || czech || enabledByDefault || malta || cyprus;
    }

    /**
     * Also includes enabledByDefault, so it returns true like group B.
     */
    public final boolean isInRegionGroupC() {
        return greece || bulgaria || portugal || malta || enabledByDefault || romania || cyprus || cyprusNorth;
    }

    public final boolean isGreeceCyprusOrCzech() {
        return greece || cyprus || czech;
    }

    /**
     * bulgaria is false, so this returns true.
     */
    public final boolean isNotBulgaria() {
        return !bulgaria;
    }

    public final boolean isGreeceCyprusOrCyprusNorth() {
        return greece || cyprus || cyprusNorth;
    }

    /**
     * False only when all three flags are true; with all three false it returns true.
     */
    public final boolean isNotAllOfThree() {
        return !greece || !cyprus || !cyprusNorth;
    }
}

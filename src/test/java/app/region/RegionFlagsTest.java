/*
 * Checks the fixed values of RegionFlags.INSTANCE: the fifteen flags in the first array must all
 * be false, and the eight in the second must all be true.
 */
package app.region;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class RegionFlagsTest {
    @Test
    public void flagsAndGroupsAreAsDefined() {
        RegionFlags f = RegionFlags.INSTANCE;
        boolean[] countries = {f.isGreece(), f.isGreeceChecked(), f.isAustria(), f.isCzech(), f.isPortugal(),
            f.isRomania(), f.isMalta(), f.isCyprus(), f.isBulgaria(), f.isCyprusNorth(), f.isHuawei(), f.isDevMode(),
            f.isInRegionGroupA(), f.isGreeceCyprusOrCzech(), f.isGreeceCyprusOrCyprusNorth()};
        // A new boolean array holds only false, one entry for each flag read above.
        assertArrayEquals(new boolean[countries.length], countries);
        boolean[] on = {f.isActive(), f.isOn(), f.isEnabled(), f.isEnabledByDefault(), f.isInRegionGroupB(),
            f.isInRegionGroupC(), f.isNotBulgaria(), f.isNotAllOfThree()};
        assertArrayEquals(new boolean[] {true, true, true, true, true, true, true, true}, on);
    }
}

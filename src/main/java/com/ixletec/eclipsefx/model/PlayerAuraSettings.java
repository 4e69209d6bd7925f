/*
 * Holds three per-player render flags that default to showing the player's own aura, showing other
 * players' auras and using full density, each with a plain setter that does no validation.
 */
package com.ixletec.eclipsefx.model;

/** Per-player rendering preferences. */
public class PlayerAuraSettings {

    private boolean auraVisible = true;
    private boolean seeOthers = true;
    private boolean reducedDensity = false;

    public boolean isAuraVisible() {
        return auraVisible;
    }

    public void setAuraVisible(boolean auraVisible) {
        this.auraVisible = auraVisible;
    }

    public boolean isSeeOthers() {
        return seeOthers;
    }

    public void setSeeOthers(boolean seeOthers) {
        this.seeOthers = seeOthers;
    }

    public boolean isReducedDensity() {
        return reducedDensity;
    }

    public void setReducedDensity(boolean reducedDensity) {
        this.reducedDensity = reducedDensity;
    }
}

package core;

/**
 * Published when data collection is switched on or off.
 */
public final class DataCollectionChange {
    public final boolean enabled;

    public DataCollectionChange(boolean enabled) {
        this.enabled = enabled;
    }
}

package core;

/**
 * The app instance analytics runs for; its host hands it in.
 */
public interface CoreApp {
    boolean isDefaultInstance();

    boolean isDataCollectionDefaultEnabled();
}

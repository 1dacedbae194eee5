/*
 * Reordering the constants changes the numbers the IDE receives; the test expects ProcessCrash to
 * arrive as 1.
 */
package mono.android;

/**
 * Why custom controls are disabled. Only the ordinal is sent.
 */
public enum DisableCustomControlsReason {
    CustomControlsFailure,
    ProcessCrash,
}

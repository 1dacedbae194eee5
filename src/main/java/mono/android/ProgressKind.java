/*
 * Rendered reaches the IDE as 2, so reordering the constants changes the protocol.
 */
package mono.android;

/**
 * A session's progress. Only the ordinal is sent.
 */
public enum ProgressKind {
    Connected,
    XamlRegistered,
    Rendered,
}

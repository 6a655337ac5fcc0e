package com.garrorix.source;

/**
 * The answer of one source: ok (items taken), fail (final, the search stops) or notHandled (the
 * next source may try).
 */
public record SourceResult(boolean success, int amountTaken, String reason, boolean shouldContinue) {

    public static SourceResult ok(int amount) {
        return new SourceResult(true, amount, null, false);
    }

    public static SourceResult fail(String reason) {
        return new SourceResult(false, 0, reason, false);
    }

    public static SourceResult notHandled() {
        return new SourceResult(false, 0, null, true);
    }
}

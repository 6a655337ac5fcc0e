package com.garrorix.voice;

import java.util.List;

/**
 * N-best text from one recognition, best first.
 */
public record RecognitionResult(List<String> alternatives) {
}

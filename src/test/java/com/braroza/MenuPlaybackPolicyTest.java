package com.braroza;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

class MenuPlaybackPolicyTest {
    // As supportsMenu calls it: in world, in-game setting, title or servers, decorated, management screen; plays.
    @ParameterizedTest
    @CsvSource({"00000,0", "00100,1", "00010,1", "00001,1", "10111,0", "11100,0", "11010,1", "11001,1"})
    void playsOffTheWorldOnSupportedScreensAndInTheWorldOnlyWhenAllowed(String in, int plays) {
        assertEquals(plays == 1, MenuPlaybackPolicy.allows(in.charAt(0) == '1', in.charAt(1) == '1',
                in.charAt(2) == '1', in.charAt(3) == '1', in.charAt(4) == '1'));
    }
}

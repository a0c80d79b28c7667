/*
 * Checks that the Validation and Assertions helpers accept present values and throw
 * IllegalArgumentException for null, empty or false arguments.
 */
package com.ixmevex.animatedwidgets.util.Validators;

import static org.junit.Assert.fail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ValidationTest {

    @Test
    public void missingOrEmptyArgumentsAreRejected() {
        // These calls must not throw; any exception here fails the test.
        Validation.validateNotNull("x", "x");
        Validation.validateNotNullOrEmpty("x");
        Assertions.assertNotNullOrEmpty(Collections.singletonList("x"));

        final Runnable[] rejected = {
                () -> Validation.validateNotNull(null),
                () -> Validation.validateNotNullOrEmpty(""),
                () -> Validation.validateIsTrue(false),
                () -> Assertions.assertNotNull(null),
                () -> Assertions.assertNotNullOrEmpty(Collections.emptyList()),
                () -> Assertions.assertIsTrue(false),
        };
        for (Runnable check : rejected) {
            try {
                check.run();
                // fail raises AssertionError, which the catch below does not take, so a check that
                // returns normally fails the test.
                fail();
            } catch (IllegalArgumentException expected) {
                expected.getMessage();
            }
        }
    }
}

/*
 * Unit tests for MathParserRecursive. One test checks values for precedence, left associativity,
 * unary signs, exponent forms and comma-grouped numbers. The other checks that bad input throws
 * with a message.
 */
package com.vellatro.calculatorlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

public class MathParserRecursiveTest {
    private final MathParserRecursive parser = new MathParserRecursive();

    @Test
    public void evaluatesPrecedenceSignsAndTheNumberFormsTheAppFeedsBack() {
        assertEquals(14, parser.evaluateIntern("2+3*4"), 0);
        assertEquals(20, parser.evaluateIntern("(2+3)*4"), 0);
        assertEquals(3, parser.evaluateIntern("10-4-3"), 0);
        assertEquals(1, parser.evaluateIntern("8/4/2"), 0);
        assertEquals(-3, parser.evaluateIntern("-5+2"), 0);
        // A small delta is needed because 0.01 has no exact binary form.
        assertEquals(-6, parser.evaluateIntern("100*(-6)*0.01"), 1e-12);
        assertEquals(5, parser.evaluateIntern("5."), 0);
        assertEquals(1e7, parser.evaluateIntern("1.0E7"), 0);
        assertEquals(1e-4, parser.evaluateIntern("1.0E-4"), 0);
        assertEquals(1010, parser.evaluateIntern("1,005+5"), 0);
    }

    @Test
    public void badInputThrowsWithAMessage() {
        for (String input : new String[] {"(2", "2)", "2+", "2$", ""}) {
            try {
                parser.evaluateIntern(input);
                fail(input);
            } catch (RuntimeException e) {
                assertNotNull(input, e.getMessage());
                // The message names mismatched parentheses exactly when the input has a
                // parenthesis: "(2" and "2)" must, while "2+", "2$" and "" must not.
                assertEquals(input, input.contains("(") || input.contains(")"), e.getMessage().contains("Mismatched parentheses"));
            }
        }
    }
}

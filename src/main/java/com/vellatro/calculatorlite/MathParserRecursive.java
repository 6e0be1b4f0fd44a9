/*
 * Evaluates an arithmetic string by recursive descent: evaluateIntern removes commas and resets
 * the cursor, then parseSum calls parseProduct, which calls parseFactor, so * and / bind tighter
 * than + and -. Parentheses recurse back into parseSum. The methods share the expression and
 * position fields as one cursor, so an instance runs one evaluation at a time.
 */
package com.vellatro.calculatorlite;

/**
 * Recursive-descent evaluator for the calculator's expressions: + - * / with the usual
 * precedence, unary signs, parentheses and decimal numbers, including the exponent form of
 * Double.toString ("1.0E7") and the thousands commas that the display writes ("1,000").
 */
public class MathParserRecursive {
    private String expression;
    private int position;

    public double evaluateIntern(String str) {
        expression = str.replace(",", "");
        position = 0;
        double value = parseSum();
        // Any character left after the top-level sum is an error, e.g. "2)" parses 2 and stops at
        // the ')', which is reported as a parenthesis mismatch.
        if (position < expression.length()) {
            if (expression.charAt(position) == ')') {
                throw new IllegalArgumentException("Mismatched parentheses");
            }
            throw new IllegalArgumentException("Unexpected '" + expression.charAt(position) + "' at " + position);
        }
        return value;
    }

    private double parseSum() {
        double value = parseProduct();
        // Looping instead of recursing keeps subtraction left-associative: "10-4-3" is (10-4)-3 =
        // 3, not 10-(4-3).
        while (position < expression.length()) {
            char operator = expression.charAt(position);
            if (operator == '+') {
                position++;
                value += parseProduct();
            } else if (operator == '-') {
                position++;
                value -= parseProduct();
            } else {
                break;
            }
        }
        return value;
    }

    private double parseProduct() {
        double value = parseFactor();
        while (position < expression.length()) {
            char operator = expression.charAt(position);
            if (operator == '*') {
                position++;
                value *= parseFactor();
            } else if (operator == '/') {
                position++;
                value /= parseFactor();
            } else {
                break;
            }
        }
        return value;
    }

    private double parseFactor() {
        // Empty input and a trailing operator such as "2+" both end up here and throw.
        if (position >= expression.length()) {
            throw new IllegalArgumentException("Unexpected end of expression");
        }
        char c = expression.charAt(position);
        // A sign recurses into parseFactor, so signs stack: "--5" gives 5.
        if (c == '+' || c == '-') {
            position++;
            double value = parseFactor();
            return c == '-' ? -value : value;
        }
        if (c == '(') {
            position++;
            double value = parseSum();
            if (position >= expression.length() || expression.charAt(position) != ')') {
                throw new IllegalArgumentException("Mismatched parentheses");
            }
            position++;
            return value;
        }
        int start = position;
        skipDigits();
        // An 'E' is taken as an exponent only after at least one digit or dot, so "1.0E-4" reads
        // as one number.
        if (position > start && position < expression.length() && expression.charAt(position) == 'E') {
            position++;
            if (position < expression.length() && (expression.charAt(position) == '-' || expression.charAt(position) == '+')) {
                position++;
            }
            skipDigits();
        }
        // Nothing consumed means the character starts no number, e.g. "$" in "2$".
        if (position == start) {
            throw new IllegalArgumentException("Unexpected '" + c + "' at " + position);
        }
        // Double.parseDouble accepts "5." and "1.0E7", but a run like "1.2.3", which skipDigits
        // lets through, throws NumberFormatException here.
        return Double.parseDouble(expression.substring(start, position));
    }

    private void skipDigits() {
        while (position < expression.length()
                && (Character.isDigit(expression.charAt(position)) || expression.charAt(position) == '.')) {
            position++;
        }
    }
}

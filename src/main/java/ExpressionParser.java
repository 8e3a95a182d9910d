/**
 * All working state lives in fields, so one instance serves one computation at a time. Set
 * expression, call validate and check valid, then call compute. Each compute reduces only the
 * innermost bracket group, or the whole string if there are no brackets, into output.
 */
public final class ExpressionParser {
	
	private int i;
	private int openIndex;
	private int closeIndex;
	private int length;
	private int partLength;
	private int leftStart;
	private int rightEnd;
	private int j;
	
	private int dotCount;
	private int bracketDepth;
	
	private String numberText;
	private String leftOperand;
	private String rightOperand;
	private String prefix;
	private String suffix;
	
	/* strings */
	private String after;
	private String before;
	
	private boolean numbersParsed;
	private boolean additivePass;
	private boolean negated;
	
	/* doubles */
	private double leftValue;
	private double rightValue;
	private double result;
	
	protected String expression;
	private String current;
	
	protected String output;
	
	/* booleans */
	protected boolean valid;
	
	/**
	 * An empty expression is invalid. A leading '-' is allowed, so the first number may be negative.
	 */
	protected final void validate() {
		length = expression.length();
		valid = true;
		
		/* check for mistakes*/
		openIndex = -1;
		closeIndex = -1;

		// first/last
		if ((length == 0) || (expression.charAt (0) == '+') |
			(expression.charAt (0) == '*') |
			(expression.charAt (0) == '/') |
			(expression.charAt (0) == '.') |
			(expression.charAt (0) == ')') |
			(expression.charAt (length - 1) == '+') |
			(expression.charAt (length - 1) == '-') |
			(expression.charAt (length - 1) == '*') |
			(expression.charAt (length - 1) == '/') |
			(expression.charAt (length - 1) == '.') |
			(expression.charAt (length - 1) == '(') )
			valid = false;
		
		// two operations / operand after/before operation
		j = 0;
		while (j < length - 1) {
			// Any two of + - * / . side by side are rejected, so a negative number can only appear
			// at the start or right after '('.
			if (((expression.charAt (j) == '+') | (expression.charAt (j) == '-') | (expression.charAt (j) == '*') | (expression.charAt (j) == '/') | (expression.charAt (j) == '.')) &
					((expression.charAt (j + 1) == '+') | (expression.charAt (j + 1) == '-') | (expression.charAt (j + 1) == '*') | (expression.charAt (j + 1) == '/') | (expression.charAt (j + 1) == '.'))) {
				valid = false;
				break;
			}
			j++;
		}
		
		// two dots in one operand
		if( valid ) {
			j = 0;
			dotCount = 0;
			while( j < length ) {
				if( expression.charAt (j) == '.') {
					dotCount++;
				} else if ((expression.charAt (j) == '+') | (expression.charAt (j) == '-') | (expression.charAt (j) == '*') | (expression.charAt (j) == '/') | (expression.charAt (j) == '(') | (expression.charAt (j) == ')') ) {
					// The count restarts at each operator or bracket, so dots are counted per
					// number: "1.5+2.5" passes, "1.5.2" fails.
					dotCount = 0;
				}
				if( dotCount > 1 ) {
					valid = false;
					break;
				}
				j++;
			}
		}
		
		// unbalanced brackets; "+", "*", "/", "." or ")" right after "("; operation, "." or "(" right before ")"
		if( valid == true ) {
			j = 0;
			while (j < length) {
				if (expression.charAt (j) == '(') {
					openIndex++;
					// j + 1 here and j - 1 below stay in range because '(' at the end and ')' at
					// the start were already rejected.
					if ((expression.charAt (j + 1) == '+') | (expression.charAt (j + 1) == '*') | (expression.charAt (j + 1) == '/') | (expression.charAt (j + 1) == '.') | (expression.charAt (j + 1) == ')')  ) {
						valid = false;
						break;
					}
				} else if (expression.charAt (j) == ')') {
					closeIndex++;					
					// More ')' than '(' so far means a ')' with no group open.
					if ((closeIndex > openIndex) | (expression.charAt (j - 1) == '+') | (expression.charAt (j - 1) == '-') | (expression.charAt (j - 1) == '*') | (expression.charAt (j - 1) == '/') | (expression.charAt (j - 1) == '.') | (expression.charAt (j - 1) == '(')  ) {
						valid = false;
						break;
					}
				}
				j++;
			}
			// Both counts start at -1, so -1 means none seen. The totals of '(' and ')' must match.
			if (((openIndex >= 0) & (closeIndex >= 0) & (openIndex != closeIndex)) | ((openIndex == -1) & (closeIndex >= 0)) | ((openIndex >= 0) & (closeIndex == -1))) {
				valid = false;
			}
		}
		
		// ")(" (can occur in expressions like that: "(5+2)(5+2)")
		if (valid && expression.indexOf (")(") >= 0)
			valid = false;
		
		// "/0" at the end or followed by an operation or a bracket is a division by zero
		if (valid) {
			j = expression.indexOf ("/0");
			// "/0+1" and a trailing "/0" are rejected, while "/0.5" passes because '.' follows.
			// Every "/0" is checked.
			while (j >= 0) {
				if (j == length - 2)
					valid = false;
				else if ((expression.charAt (j + 2) == '+') | (expression.charAt (j + 2) == '-') | (expression.charAt (j + 2) == '*') | (expression.charAt (j + 2) == '/') | (expression.charAt (j + 2) == '(') | (expression.charAt (j + 2) == ')'))
					valid = false;
				j = expression.indexOf ("/0", j + 1);
			}
		}
		// no operation (+,-,*,/) before "(" (can occur in expressions like that: "3+2(5+2)")
		if (valid) {
			j = 1;
			while (j < length) {
				if ((expression.charAt (j) == '(') & (expression.charAt (j - 1) != '+') & (expression.charAt (j - 1) != '-') & (expression.charAt (j - 1) != '*') & (expression.charAt (j - 1) != '/') & (expression.charAt (j - 1) != '(')) {
					valid = false;
					break;
				}
				j++;
			}
		}
	
		// no operation (+,-,*,/) after ")" (can occur in expressions like that: "(2+3)2")
		if (valid) {
			j = 0;
			while (j < length - 1) {
				if ((expression.charAt (j) == ')') & (expression.charAt (j + 1) != '+') & (expression.charAt (j + 1) != '-') & (expression.charAt (j + 1) != '*') & (expression.charAt (j + 1) != '/') & (expression.charAt (j + 1) != ')')) {
					valid = false;
					break;
				}
				j++;
			}
		}
	}
	
	protected final void compute() {
		/* parse */
		length = expression.length();
		openIndex = -1;
		closeIndex = -1;
		dotCount = 0;
		i = 0;
		// find the last "(" and the first ")" after it
		while (i < length) {
			if (expression.charAt (i) == '(') {
				openIndex = i + 1;
				// dotCount marks where the ')' search starts, so the first ')' after the last '('
				// closes the innermost group. For "2*(3+(4-1))" openIndex is 6, closeIndex 9 and
				// current "4-1".
				dotCount = i + 1;
			}
			i++;
		}

		i = dotCount;
		while (i < length) {
			if (expression.charAt (i) == ')') {
				closeIndex = i;
				break;
			}
			i++;
		}
			
		if ((openIndex == -1) & (closeIndex == -1)) {
			current = expression;
			before = "";
			after = "";
			ExpressionParser.simpleCompute(this);
		} else if ((openIndex >= 0) & (closeIndex > openIndex)){
			// openIndex - 1 drops the '(' and closeIndex + 1 drops the ')', so "2*(3+(4-1))"
			// becomes "2*(3+3.0)".
			before = expression.substring (0, openIndex - 1);
			after = expression.substring(closeIndex + 1);
			current = expression.substring (openIndex, closeIndex);
			ExpressionParser.simpleCompute(this);
		}
		
		// merge sign pairs left after substitution
		dotCount = 0;
		while (dotCount < output.length()- 1) {		
			if (((output.charAt (dotCount) == '+') & (output.charAt (dotCount + 1) == '-'))) {
				output = output.substring (0, dotCount).concat (output.substring (dotCount + 1));
			} else if (((output.charAt (dotCount) == '-') & (output.charAt (dotCount + 1) == '+'))) {
				output = output.substring (0, dotCount + 1).concat (output.substring (dotCount + 2));
			} else if (((output.charAt (dotCount) == '-') & (output.charAt (dotCount + 1) == '-'))) {
				output = output.substring (0, dotCount).concat ("+").concat (output.substring (dotCount + 2));
			} else if (((output.charAt (dotCount) == '+') & (output.charAt (dotCount + 1) == '+'))) {
				output = output.substring (0, dotCount + 1).concat (output.substring (dotCount + 2));
			} else if (((output.charAt (dotCount) == '*') | (output.charAt (dotCount) == '/')) & (output.charAt (dotCount + 1) == '+')) {
				output = output.substring (0, dotCount + 1).concat (output.substring (dotCount + 2));
			} else if (((output.charAt (dotCount) == '*') | (output.charAt (dotCount) == '/')) & (output.charAt (dotCount + 1) == '-')) {
				output = output.substring (0, dotCount + 1).concat (output.substring (dotCount + 2));
				// For "*-" or "/-" the minus moves to the nearest sign on the left and flips it,
				// or becomes a leading '-' if there is none. "3*-2.0" turns into "-3*2.0", and
				// "1+3*-2" into "1-3*2". A bracket group on the left is passed over whole, and
				// the '(' that opens the term takes the '-' after it: "(2-5)*-3.0" turns into
				// "-(2-5)*3.0", and "(2*-3.0+1)" into "(-2*3.0+1)".
				j = dotCount - 1;
				bracketDepth = 0;
				while ( j >= 0 ) {
					if (output.charAt (j) == ')') {
						bracketDepth++;
					} else if (output.charAt (j) == '(') {
						bracketDepth--;
					}
					if (bracketDepth < 0) {
						output = output.substring (0, j + 1).concat ("-").concat (output.substring (j + 1));
						break;
					} else if (bracketDepth > 0) {
					} else if (output.charAt (j) == '+') {
						output = output.substring (0, j).concat ("-").concat (output.substring (j + 1));
						break;
					} else if (output.charAt (j) == '-') {
						output = output.substring (0, j).concat ("+").concat (output.substring (j + 1));
						break;
					} else if( j == 0) {
						output = "-".concat (output);
					}
					j--;		
				}
			} else {
				// A merge can leave a new pair at the same place, as "++-" does, so the scan moves
				// on only where nothing was merged.
				dotCount++;
			}
		}
	}
	
	/**
	 * Evaluates a bracket-free current in two passes: first * and /, then + and -. Each operation
	 * rewrites current as prefix, result and suffix, and the scan restarts near the start.
	 * Starting at index 1 keeps a leading '-' a sign. A '-' right after 'E' is the sign of an
	 * exponent, as in 5.0E-4, and no parser.
	 */
	private static void simpleCompute(ExpressionParser parser) {
		parser.partLength = parser.current.length();
		parser.additivePass = false;
		parser.numbersParsed = false;
		parser.i = 1;
		while (parser.i < parser.partLength) {
			parser.partLength = parser.current.length();
			
			if (parser.additivePass == false) {
				if (parser.current.charAt (parser.i) == '*') {
					ExpressionParser.splitOperands(parser);
					
					parser.result = (parser.leftValue) * (parser.rightValue);
					// A '-' before the left operand is folded into the result and dropped from the
					// prefix, so "5-3*2" becomes "5-6.0".
					if (parser.negated == true) {
						parser.result = 0 - (parser.leftValue) * (parser.rightValue);
						if ((parser.leftValue != 0) & (parser.rightValue != 0)) {
							parser.prefix = parser.current.substring (0, parser.leftStart - 1);
						}
						parser.negated = false;
					}
				} else if (parser.current.charAt (parser.i) == '/') {
					ExpressionParser.splitOperands (parser);
					
					parser.result = (parser.leftValue) / (parser.rightValue);
					if (parser.negated == true) {
						parser.result = 0 - (parser.leftValue) / (parser.rightValue);
						if (parser.leftValue != 0) {
							parser.prefix = parser.current.substring (0, parser.leftStart - 1);
						}
						parser.negated = false;
					}
				}
			} else if (parser.additivePass == true) {
				if (parser.current.charAt (parser.i) == '+') {
					ExpressionParser.splitOperands (parser);
					
					parser.result = (parser.leftValue) + (parser.rightValue);
					// With a '-' before the left operand, both branches give right minus left, and
					// that '-' leaves the prefix. "-4.0+2" becomes "-2.0".
					if (parser.negated == true) {
						if (parser.leftValue < parser.rightValue) {} else
							parser.result = 0 - parser.leftValue + parser.rightValue;

						if (parser.rightValue <= parser.leftValue) {
						} else
							parser.result = parser.rightValue - parser.leftValue;

						parser.prefix = parser.current.substring (0, parser.leftStart - 1);
						parser.negated = false;
					}
				} else if ((parser.current.charAt (parser.i) == '-') & !parser.current.startsWith ("E", parser.i - 1)) {
					ExpressionParser.splitOperands (parser);
					
					if (parser.leftValue < parser.rightValue) {

					} else
						parser.result = parser.leftValue - parser.rightValue;

					if (parser.rightValue <= parser.leftValue) {
					} else
						parser.result = 0 - parser.rightValue + parser.leftValue;

					if (parser.negated == true) {
						parser.result = 0 - parser.leftValue - parser.rightValue;
						if (parser.result <= 0) {
							parser.prefix = parser.current.substring (0, parser.leftStart - 1);
						}
						parser.negated = false;
					}
				}
			}

			
			// At the last character the pass switches to + and -. The i++ below restarts it at 1.
			if ((parser.additivePass == false) & (parser.i == parser.partLength - 1)) {
				parser.i = 0;
				parser.additivePass = true;
			}
			
			if (parser.numbersParsed) {
				parser.numberText = Double.toString (parser.result);
				parser.current = parser.prefix.concat (parser.numberText).concat (parser.suffix);
			}
			
			parser.i++;
		}
		parser.output = parser.before.concat(parser.current).concat(parser.after);
	}
		
	private static void splitOperands (ExpressionParser parser) {
		parser.partLength = parser.current.length();
		parser.leftStart = -1;
		parser.rightEnd = -1;
		
		/* split operands */
		
		/* left operand */
		parser.j = 0;
		// There is no break, so the last operator before i wins and the left operand is only the
		// number right before the operator.
		while (parser.j < parser.i) {
			if ((parser.current.charAt(parser.j) == '+') | ((parser.current.charAt(parser.j) == '-') & !parser.current.startsWith("E", parser.j - 1)) | (parser.current.charAt(parser.j)  == '*') | (parser.current.charAt(parser.j) == '/')) {
				parser.leftOperand = parser.current.substring(parser.j + 1, parser.i);
				parser.prefix = parser.current.substring (0, parser.j + 1);
				parser.leftStart = parser.j + 1;
				if (parser.current.charAt (parser.j) == '-') {
					parser.negated = true;
				} else if (parser.current.charAt (parser.j) != '-') {
					parser.negated = false;
				}
			}
			parser.j++;
		}

		/* right operand */
		parser.j = parser.i + 1;
		while (parser.j < parser.partLength) {
			if ((parser.current.charAt(parser.j) == '+') | ((parser.current.charAt(parser.j) == '-') & !parser.current.startsWith("E", parser.j - 1)) | (parser.current.charAt(parser.j)  == '*') | (parser.current.charAt(parser.j) == '/')) {
				parser.rightOperand = parser.current.substring(parser.i + 1, parser.j);
				parser.suffix = parser.current.substring (parser.j);
				parser.rightEnd = parser.j;
				break;
			}
			parser.j++;
		}

		if (parser.leftStart == -1) {
			parser.leftOperand = parser.current.substring(0, parser.i);
			parser.prefix = "";
		}

		if (parser.rightEnd == -1) {
			parser.rightOperand = parser.current.substring(parser.i + 1);
			parser.suffix = "";
		}

		// Throws NumberFormatException, which is not caught here, if an operand is empty or
		// malformed.
		parser.leftValue = Double.parseDouble(parser.leftOperand);
		parser.rightValue = Double.parseDouble(parser.rightOperand);
		parser.numbersParsed = true;
		// Rescans after each rewrite, since the positions after the operator have shifted.
		parser.i = 1;
	}
}

/*
 * Enumerates the four outcomes run reports per check.
 */
package rada;

/** The outcome of one check: decided, undecided within the depth bound, or a fault in the run. */
public enum ResultType {
	SAT, UNSAT, UNKNOWN, ERROR
}

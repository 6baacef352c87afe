/*
 * Immutable holder for one check's outcome: its kind, every solver answer in call order, the depth
 * reached, and an error reason, with toString giving the printed line.
 */
package rada;

import java.util.List;

/** The outcome of one (check-sat), or of a whole file that could not be decided. */
public class RadaResult {
	private final ResultType resultType;
	private final List<String> solverResults;
	/**
	 * Depth at which the check was decided: 0 when the first call, before any unrolling, is unsat,
	 * and maxDepth for UNKNOWN.
	 */
	private final int numUnrollings;
	/** What went wrong, for an ERROR. */
	private final String reason;

	public RadaResult(ResultType resultType, List<String> solverResults, int numUnrollings, String reason) {
		this.resultType = resultType;
		this.solverResults = solverResults;
		this.numUnrollings = numUnrollings;
		this.reason = reason;
	}

	public ResultType getResultType() {
		return resultType;
	}

	/** The answer of every solver call made for the check, in call order. */
	public List<String> getSolverResults() {
		return solverResults;
	}

	public int getNumUnrollings() {
		return numUnrollings;
	}

	@Override
	public String toString() {
		// An ERROR prints only its reason; other kinds print kind, depth and answers, e.g. SAT 1
		// [sat, sat].
		if (resultType == ResultType.ERROR) {
			return "ERROR " + reason;
		}
		return resultType + " " + numUnrollings + " " + solverResults;
	}
}

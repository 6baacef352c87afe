/*
 * Mutable options that main fills from the command line and that run and solve read.
 */
package rada;

/** What rada.run reads: the problem file and how to decide it. */
public class SolverParameters {
	public String filePath;
	/** "z3" or "cvc4". */
	public String solverName = "z3";
	/** The most unrollings tried before a check is UNKNOWN. */
	public int maxDepth = 10;
	/** Keeps each solver script and prints its path instead of deleting it. */
	public boolean showTempFiles;
}

/*
 * Runs end-to-end checks of rada.run and rada.main against fixture files. Each test points the
 * shared SolverParameters at one file, runs the whole pipeline and asserts on the list of
 * RadaResult it returns. setUp fills the parameters before every test, and some tests then
 * overwrite single fields such as maxDepth, solverName or showTempFiles before calling run. Each
 * result is checked on its result type, its count of solver results and its count of unrollings;
 * in every expectation here, a SAT result with n unrollings has 2n solver results and an UNSAT
 * result has 2n+1. Standard output is captured through printed so that what main and run print can
 * be compared.
 */
package rada;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.List;

import org.junit.After;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import org.junit.Before;
import org.junit.Test;

/**
 * JUnit 4 creates a fresh instance for each test method, so changes a test makes to parms do not
 * carry into the next test.
 */
public class radaTest {

	/**
	 * Prefix joined to every fixture name; because it is relative, it resolves against the working
	 * directory the tests are launched from.
	 */
	private String testDir;
	/**
	 * Compared with parms.solverName by equals; setUp selects Z3, and only testRunCvc4 switches to
	 * CVC4.
	 */
	final String Z3 = "z3";
	final String CVC4 = "cvc4";
	
	/**
	 * Settings read by run: filePath, solverName and showTempFiles in most tests, and maxDepth in
	 * one.
	 */
	private SolverParameters parms = new SolverParameters();
	
	@Before
	public void setUp() throws Exception {
		// Because this is set before every test, the blocks guarded by a Z3 check always run; with
		// another default solver they would pass without asserting anything.
		parms.solverName = Z3;
		
		// testRunTempFiles relies on this default when it expects a run to print nothing.
		parms.showTempFiles = false;
		
		// Fixture paths are formed as this prefix plus a file name, for example
		// test/sumtree01.rada.
		testDir = "test/";
	}

	@After
	public void tearDown() throws Exception {
	}
	
	/**
	 * Runs one fixture and requires exactly one result, then compares its type, the size of its
	 * solver-result list and its unrolling count; for example, sumtree01 must give SAT with 4
	 * solver results after 2 unrollings.
	 */
	public void checkTestOk(final String fName, ResultType expected, int resultsSize, int numUnrollings){
		parms.filePath = testDir + fName;
		List<RadaResult> results = rada.run(parms);
		// Fixtures that hold several checks produce several results, so those tests do not use
		// this helper and assert each index directly.
		assertEquals(results.size(), 1);
		assertEquals(results.get(0).getResultType(), expected);
		// For SAT the expected size is twice the unrolling count, and for UNSAT it is one more
		// than that, so the last two arguments must be changed together.
		assertEquals(results.get(0).getSolverResults().size(), resultsSize);
		assertEquals(results.get(0).getNumUnrollings(), numUnrollings);
	}

	@Test
	public void testCheckSatStringStringSumtree01() {
		checkTestOk("sumtree01.rada", ResultType.SAT, 4, 2);
	}

	@Test
	public void testCheckSatStringStringSumtree02() {
		checkTestOk("sumtree02.rada", ResultType.SAT, 4, 2);
	}

	@Test
	public void testCheckSatStringStringSumtree03() {
		checkTestOk("sumtree03.rada", ResultType.SAT, 8, 4);
	}

	@Test
	public void testCheckSatStringStringSumtree04() {
		// UNSAT with 1 solver result and 0 unrollings, the smallest 2n+1 case in these
		// expectations.
		checkTestOk("sumtree04.rada", ResultType.UNSAT, 1, 0);
	}

	@Test
	public void testCheckSatStringStringSumtree05() {
		checkTestOk("sumtree05.rada", ResultType.SAT, 4, 2);
	}

	@Test
	public void testCheckSatStringStringSumtree06() {
		checkTestOk("sumtree06.rada", ResultType.SAT, 4, 2);
	}

	@Test
	public void testCheckSatStringStringSumtree07() {
		checkTestOk("sumtree07.rada", ResultType.SAT, 2, 1);
	}

	@Test
	public void testCheckSatStringStringSumtree08() {
		checkTestOk("sumtree08.rada", ResultType.UNSAT, 1, 0);
	}

	@Test
	public void testCheckSatStringStringSumtree09() {
		checkTestOk("sumtree09.rada", ResultType.UNSAT, 1, 0);
	}

	@Test
	public void testCheckSatStringStringSumtree10() {
		checkTestOk("sumtree10.rada", ResultType.SAT, 2, 1);
	}

	@Test
	public void testCheckSatStringStringSumtree11() {
		checkTestOk("sumtree11.rada", ResultType.SAT, 4, 2);
	}

	@Test
	public void testCheckSatStringStringSumtree12() {
		checkTestOk("sumtree12.rada", ResultType.UNSAT, 1, 0);
	}

	@Test
	public void testCheckSatStringStringSumtree13() {
		checkTestOk("sumtree13.rada", ResultType.SAT, 2, 1);
	}
	
	@Test
	public void testCheckSatStringStringSumtree14() {
		// UNSAT after 2 unrollings gives 5 solver results, one more than the 4 that sumtree01 has
		// as SAT at the same depth.
		checkTestOk("sumtree14.rada", ResultType.UNSAT, 5, 2);
	}

	@Test
	public void testCheckSatStringStringMutrec1() {
		checkTestOk("mut_rec1.rada", ResultType.SAT, 4, 2);
	}

	@Test
	public void testCheckSatStringStringMutrec3() {
		checkTestOk("mut_rec3.rada", ResultType.UNSAT, 3, 1);
	}

	@Test
	public void testCheckSatStringStringMutrec4() {
		checkTestOk("mut_rec4.rada", ResultType.UNSAT, 5, 2);
	}

	@Test
	public void testCheckSatStringStringEmailGuardCorrect01() {
		checkTestOk("Email_Guard_Correct_01.rada", ResultType.UNSAT, 3, 1);
	}

	@Test
	public void testCheckSatStringStringEmailGuardCorrect02() {
		checkTestOk("Email_Guard_Correct_02.rada", ResultType.UNSAT, 3, 1);
	}

	@Test
	public void testCheckSatStringStringEmailGuardCorrect03() {
		checkTestOk("Email_Guard_Correct_03.rada", ResultType.UNSAT, 3, 1);
	}

	@Test
	public void testCheckSatStringStringEmailGuardCorrect04() {
		checkTestOk("Email_Guard_Correct_04.rada", ResultType.UNSAT, 5, 2);
	}

	@Test
	public void testCheckSatStringStringEmailGuardCorrect05() {
		checkTestOk("Email_Guard_Correct_05.rada", ResultType.UNSAT, 3, 1);
	}

	@Test
	public void testCheckSatStringStringEmailGuardCorrect06() {
		checkTestOk("Email_Guard_Correct_06.rada", ResultType.UNSAT, 3, 1);
	}

	@Test
	public void testCheckSatStringStringEmailGuardCorrect07() {
		checkTestOk("Email_Guard_Correct_07.rada", ResultType.UNSAT, 5, 2);
	}

	@Test
	public void testCheckSatStringStringEmailGuardCorrect08() {
		checkTestOk("Email_Guard_Correct_08.rada", ResultType.UNSAT, 3, 1);
	}

	@Test
	public void testCheckSatStringStringEmailGuardCorrect09() {
		checkTestOk("Email_Guard_Correct_09.rada", ResultType.UNSAT, 5, 2);
	}

	@Test
	public void testCheckSatStringStringEmailGuardCorrect10() {
		checkTestOk("Email_Guard_Correct_10.rada", ResultType.UNSAT, 3, 1);
	}

	@Test
	public void testCheckSatStringStringEmailGuardCorrect11() {
		checkTestOk("Email_Guard_Correct_11.rada", ResultType.UNSAT, 5, 2);
	}

	@Test
	public void testCheckSatStringStringEmailGuardCorrect12() {
		checkTestOk("Email_Guard_Correct_12.rada", ResultType.UNSAT, 5, 2);
	}

	@Test
	public void testCheckSatStringStringEmailGuardCorrect13() {
		checkTestOk("Email_Guard_Correct_13.rada", ResultType.UNSAT, 3, 1);
	}

	@Test
	public void testCheckSatStringStringEmailGuardCorrect14() {
		checkTestOk("Email_Guard_Correct_14.rada", ResultType.UNSAT, 3, 1);
	}

	@Test
	public void testCheckSatStringStringEmailGuardCorrect15() {
		checkTestOk("Email_Guard_Correct_15.rada", ResultType.UNSAT, 5, 2);
	}

	@Test
	public void testCheckSatStringStringEmailGuardCorrect16() {
		checkTestOk("Email_Guard_Correct_16.rada", ResultType.UNSAT, 3, 1);
	}

	@Test
	public void testCheckSatStringStringEmailGuardCorrect17() {
		checkTestOk("Email_Guard_Correct_17.rada", ResultType.UNSAT, 5, 2);
	}

	/**
	 * Runs a fixture that holds 17 checks; result i must match the single-check test for
	 * Email_Guard_Correct_(i+1), for example index 3 matches file 04 with 5 solver results and 2
	 * unrollings.
	 */
	@Test
	public void testRunEmailGuardCorrectAll() {
		
		List<RadaResult> results;

		parms.filePath = testDir + "Email_Guard_Correct_All.rada";
		results = rada.run(parms);
		
		// The count shows that each check in the file yields its own result in file order, which
		// the index-based assertions below depend on.
		assertEquals(results.size(), 17);
		
		assertEquals(results.get(0).getResultType(), ResultType.UNSAT);
		assertEquals(results.get(0).getSolverResults().size(), 3);
		assertEquals(results.get(0).getNumUnrollings(), 1);
		assertEquals(results.get(1).getResultType(), ResultType.UNSAT);
		assertEquals(results.get(1).getSolverResults().size(), 3);
		assertEquals(results.get(1).getNumUnrollings(), 1);
		assertEquals(results.get(2).getResultType(), ResultType.UNSAT);
		assertEquals(results.get(2).getSolverResults().size(), 3);
		assertEquals(results.get(2).getNumUnrollings(), 1);
		assertEquals(results.get(3).getResultType(), ResultType.UNSAT);
		assertEquals(results.get(3).getSolverResults().size(), 5);
		assertEquals(results.get(3).getNumUnrollings(), 2);
		assertEquals(results.get(4).getResultType(), ResultType.UNSAT);
		assertEquals(results.get(4).getSolverResults().size(), 3);
		assertEquals(results.get(4).getNumUnrollings(), 1);
		assertEquals(results.get(5).getResultType(), ResultType.UNSAT);
		assertEquals(results.get(5).getSolverResults().size(), 3);
		assertEquals(results.get(5).getNumUnrollings(), 1);
		assertEquals(results.get(6).getResultType(), ResultType.UNSAT);
		assertEquals(results.get(6).getSolverResults().size(), 5);
		assertEquals(results.get(6).getNumUnrollings(), 2);
		assertEquals(results.get(7).getResultType(), ResultType.UNSAT);
		assertEquals(results.get(7).getSolverResults().size(), 3);
		assertEquals(results.get(7).getNumUnrollings(), 1);
		assertEquals(results.get(8).getResultType(), ResultType.UNSAT);
		assertEquals(results.get(8).getSolverResults().size(), 5);
		assertEquals(results.get(8).getNumUnrollings(), 2);
		assertEquals(results.get(9).getResultType(), ResultType.UNSAT);
		assertEquals(results.get(9).getSolverResults().size(), 3);
		assertEquals(results.get(9).getNumUnrollings(), 1);
		assertEquals(results.get(10).getResultType(), ResultType.UNSAT);
		assertEquals(results.get(10).getSolverResults().size(), 5);
		assertEquals(results.get(10).getNumUnrollings(), 2);
		assertEquals(results.get(11).getResultType(), ResultType.UNSAT);
		assertEquals(results.get(11).getSolverResults().size(), 5);
		assertEquals(results.get(11).getNumUnrollings(), 2);
		assertEquals(results.get(12).getResultType(), ResultType.UNSAT);
		assertEquals(results.get(12).getSolverResults().size(), 3);
		assertEquals(results.get(12).getNumUnrollings(), 1);
		assertEquals(results.get(13).getResultType(), ResultType.UNSAT);
		assertEquals(results.get(13).getSolverResults().size(), 3);
		assertEquals(results.get(13).getNumUnrollings(), 1);
		assertEquals(results.get(14).getResultType(), ResultType.UNSAT);
		assertEquals(results.get(14).getSolverResults().size(), 5);
		assertEquals(results.get(14).getNumUnrollings(), 2);
		assertEquals(results.get(15).getResultType(), ResultType.UNSAT);
		assertEquals(results.get(15).getSolverResults().size(), 3);
		assertEquals(results.get(15).getNumUnrollings(), 1);
		assertEquals(results.get(16).getResultType(), ResultType.UNSAT);
		assertEquals(results.get(16).getSolverResults().size(), 5);
		assertEquals(results.get(16).getNumUnrollings(), 2);
	}

	@Test
	public void testCheckSatStringStringNegativePositive01() {
		// These fixtures are only asserted under Z3; if setUp picked another solver, the test
		// would pass without running anything.
		if (parms.solverName.equals(Z3)) {
			checkTestOk("negative_positive01.rada", ResultType.UNSAT, 3, 1);
		}
	}

	@Test
	public void testCheckSatStringStringNegativePositive02() {
		if (parms.solverName.equals(Z3)) {
			checkTestOk("negative_positive02.rada", ResultType.UNSAT, 13, 6);
		}
	}

	@Test
	public void testCheckSatStringStringMinMax01() {
		if (parms.solverName.equals(Z3)) {
			checkTestOk("min_max01.rada", ResultType.UNSAT, 3, 1);
		}
	}

	@Test
	public void testCheckSatStringStringMinMax02() {
		if (parms.solverName.equals(Z3)) {
			checkTestOk("min_max02.rada", ResultType.UNSAT, 13, 6);
		}
	}

	@Test
	public void testCheckSatStringStringArrayLeaf01() {
		// UNSAT at 2 unrollings with 5 solver results, while array_leaf02 below is SAT at the same
		// depth with 4.
		checkTestOk("array_leaf01.rada", ResultType.UNSAT, 5, 2);
	}

	@Test
	public void testCheckSatStringStringArrayLeaf02() {
		checkTestOk("array_leaf02.rada", ResultType.SAT, 4, 2);
	}

	@Test
	public void testCheckSatStringStringMinSizeSum01() {
		checkTestOk("min_size_sum01.rada", ResultType.UNSAT, 9, 4);
	}

	@Test
	public void testRunMinSizeSum02() {
		checkTestOk("min_size_sum02.rada", ResultType.SAT, 6, 3);
	}

	@Test
	public void testRunMinMaxSum01() {
		checkTestOk("min_max_sum01.rada", ResultType.UNSAT, 9, 4);
	}

	@Test
	public void testRunMinMaxSum02() {
		checkTestOk("min_max_sum02.rada", ResultType.SAT, 6, 3);
	}

	@Test
	public void testRunMinMaxSum03() {
		checkTestOk("min_max_sum03.rada", ResultType.SAT, 8, 4);
	}

	@Test
	public void testRunMinMaxSum04() {
		checkTestOk("min_max_sum04.rada", ResultType.SAT, 8, 4);
	}

	@Test
	public void testRunMinMaxSum05() {
		if (parms.solverName.equals(Z3)) {
				checkTestOk("min_max_sum05.rada", ResultType.UNSAT, 11, 5);
		}
	}

	@Test
	public void testRunForall01() {
		// The deepest single-result cases here: 7 unrollings and 14 solver results for SAT.
		checkTestOk("forall01.rada", ResultType.SAT, 14, 7);
	}

	@Test
	public void testRunForall02() {
		checkTestOk("forall02.rada", ResultType.UNSAT, 13, 6);
	}

	@Test
	public void testRunExists01() {
		checkTestOk("exists01.rada", ResultType.SAT, 2, 1);
	}

	@Test
	public void testRunExists02() {
		checkTestOk("exists02.rada", ResultType.UNSAT, 3, 1);
	}

	@Test
	public void testRunMember01() {
		checkTestOk("member01.rada", ResultType.SAT, 10, 5);
	}

	@Test
	public void testRunMember02() {
		checkTestOk("member02.rada", ResultType.UNSAT, 13, 6);
	}

	@Test
	public void testRunNGN01() {
		checkTestOk("ngn01.rada", ResultType.SAT, 14, 7);
	}

	@Test
	public void testRunNGN02() {
		checkTestOk("ngn02.rada", ResultType.UNSAT, 9, 4);
	}

	@Test
	public void testRunNGNNGN01() {
		checkTestOk("ngn_ngn01.rada", ResultType.SAT, 14, 7);
	}

	@Test
	public void testRunNGNNGN02() {
		checkTestOk("ngn_ngn02.rada", ResultType.UNSAT, 9, 4);
	}
	
	/**
	 * Expects 12 UNSAT results whose unrolling counts are 1, 2 or 4 depending on the check, each
	 * paired with 2n+1 solver results.
	 */
	@Test
	public void testRBTreeRedProperty() {

		List<RadaResult> results;

		parms.filePath = testDir + "RBTree.Red_Property.rada";
		results = rada.run(parms);
		
		assertEquals(results.size(), 12);
		
		assertEquals(results.get(0).getResultType(), ResultType.UNSAT);
		assertEquals(results.get(0).getSolverResults().size(), 5);
		assertEquals(results.get(0).getNumUnrollings(), 2);
		assertEquals(results.get(1).getResultType(), ResultType.UNSAT);
		assertEquals(results.get(1).getSolverResults().size(), 5);
		assertEquals(results.get(1).getNumUnrollings(), 2);
		assertEquals(results.get(2).getResultType(), ResultType.UNSAT);
		assertEquals(results.get(2).getSolverResults().size(), 3);
		assertEquals(results.get(2).getNumUnrollings(), 1);
		assertEquals(results.get(3).getResultType(), ResultType.UNSAT);
		assertEquals(results.get(3).getSolverResults().size(), 3);
		assertEquals(results.get(3).getNumUnrollings(), 1);
		assertEquals(results.get(4).getResultType(), ResultType.UNSAT);
		assertEquals(results.get(4).getSolverResults().size(), 9);
		assertEquals(results.get(4).getNumUnrollings(), 4);
		assertEquals(results.get(5).getResultType(), ResultType.UNSAT);
		assertEquals(results.get(5).getSolverResults().size(), 9);
		assertEquals(results.get(5).getNumUnrollings(), 4);
		assertEquals(results.get(6).getResultType(), ResultType.UNSAT);
		assertEquals(results.get(6).getSolverResults().size(), 3);
		assertEquals(results.get(6).getNumUnrollings(), 1);
		assertEquals(results.get(7).getResultType(), ResultType.UNSAT);
		assertEquals(results.get(7).getSolverResults().size(), 3);
		assertEquals(results.get(7).getNumUnrollings(), 1);
		assertEquals(results.get(8).getResultType(), ResultType.UNSAT);
		assertEquals(results.get(8).getSolverResults().size(), 9);
		assertEquals(results.get(8).getNumUnrollings(), 4);
		assertEquals(results.get(9).getResultType(), ResultType.UNSAT);
		assertEquals(results.get(9).getSolverResults().size(), 9);
		assertEquals(results.get(9).getNumUnrollings(), 4);
		assertEquals(results.get(10).getResultType(), ResultType.UNSAT);
		assertEquals(results.get(10).getSolverResults().size(), 3);
		assertEquals(results.get(10).getNumUnrollings(), 1);
		assertEquals(results.get(11).getResultType(), ResultType.UNSAT);
		assertEquals(results.get(11).getSolverResults().size(), 3);
		assertEquals(results.get(11).getNumUnrollings(), 1);
	}
	
	@Test
	public void testRBTreeBlackProperty() {

		List<RadaResult> results;

		parms.filePath = testDir + "RBTree.Black_Property.rada";
		results = rada.run(parms);
		
		// Unlike the red-property file, indexes 9 and 10 stop at 3 unrollings with 7 solver
		// results.
		assertEquals(results.size(), 12);

		assertEquals(results.get(0).getResultType(), ResultType.UNSAT);
		assertEquals(results.get(0).getSolverResults().size(), 5);
		assertEquals(results.get(0).getNumUnrollings(), 2);
		assertEquals(results.get(1).getResultType(), ResultType.UNSAT);
		assertEquals(results.get(1).getSolverResults().size(), 5);
		assertEquals(results.get(1).getNumUnrollings(), 2);
		assertEquals(results.get(2).getResultType(), ResultType.UNSAT);
		assertEquals(results.get(2).getSolverResults().size(), 5);
		assertEquals(results.get(2).getNumUnrollings(), 2);
		assertEquals(results.get(3).getResultType(), ResultType.UNSAT);
		assertEquals(results.get(3).getSolverResults().size(), 3);
		assertEquals(results.get(3).getNumUnrollings(), 1);
		assertEquals(results.get(4).getResultType(), ResultType.UNSAT);
		assertEquals(results.get(4).getSolverResults().size(), 9);
		assertEquals(results.get(4).getNumUnrollings(), 4);
		assertEquals(results.get(5).getResultType(), ResultType.UNSAT);
		assertEquals(results.get(5).getSolverResults().size(), 9);
		assertEquals(results.get(5).getNumUnrollings(), 4);
		assertEquals(results.get(6).getResultType(), ResultType.UNSAT);
		assertEquals(results.get(6).getSolverResults().size(), 9);
		assertEquals(results.get(6).getNumUnrollings(), 4);
		assertEquals(results.get(7).getResultType(), ResultType.UNSAT);
		assertEquals(results.get(7).getSolverResults().size(), 3);
		assertEquals(results.get(7).getNumUnrollings(), 1);
		assertEquals(results.get(8).getResultType(), ResultType.UNSAT);
		assertEquals(results.get(8).getSolverResults().size(), 9);
		assertEquals(results.get(8).getNumUnrollings(), 4);
		assertEquals(results.get(9).getResultType(), ResultType.UNSAT);
		assertEquals(results.get(9).getSolverResults().size(), 7);
		assertEquals(results.get(9).getNumUnrollings(), 3);
		assertEquals(results.get(10).getResultType(), ResultType.UNSAT);
		assertEquals(results.get(10).getSolverResults().size(), 7);
		assertEquals(results.get(10).getNumUnrollings(), 3);
		assertEquals(results.get(11).getResultType(), ResultType.UNSAT);
		assertEquals(results.get(11).getSolverResults().size(), 3);
		assertEquals(results.get(11).getNumUnrollings(), 1);
	}
	
	@Test
	public void testArrayChecksumSumListAdd() {

		List<RadaResult> results;

		parms.filePath = testDir + "array_checksum.SumListAdd.rada";
		results = rada.run(parms);
		
		assertEquals(results.size(), 2);
		
		// Every check in this file has the same expectation, so one loop replaces per-index
		// assertions; an empty list would pass the loop unchecked, which is why the size is
		// asserted first.
		for (RadaResult res: results){
			assertEquals(res.getResultType(), ResultType.UNSAT);
			assertEquals(res.getSolverResults().size(), 3);
			assertEquals(res.getNumUnrollings(), 1);
		}
	}
	
	@Test
	public void testArrayChecksumSumListAddAlt() {

		List<RadaResult> results;

		// The whole body, including the count of 13 results, is skipped unless the solver is Z3.
		if (parms.solverName.equals(Z3)) {
		parms.filePath = testDir + "array_checksum.SumListAdd_Alt.rada";
		results = rada.run(parms);
		
		assertEquals(results.size(), 13);
		
		for (RadaResult res: results){
			assertEquals(res.getResultType(), ResultType.UNSAT);
			assertEquals(res.getSolverResults().size(), 3);
			assertEquals(res.getNumUnrollings(), 1);
		}
	}
	}
	
	
	@Test
	public void testRunSumtree01WithPostCond() {
		checkTestOk("sumtree01_with_postcond.rada", ResultType.SAT, 4, 2);
	}
	
	@Test
	public void testRunSumtree01WithArguments() {
		checkTestOk("sumtree01_with_arguments.rada", ResultType.SAT, 4, 2);
	}
	
	/**
	 * Limits unrolling to 1 on sumtree01, which needs 2 unrollings to reach SAT, so the run must
	 * end as UNKNOWN rather than SAT or UNSAT.
	 */
	@Test
	public void testRunIntUnknown() {
		parms.filePath = testDir + "sumtree01.rada";
		parms.maxDepth = 1;
		List<RadaResult> results = rada.run(parms);
		assertEquals(results.size(), 1);
		// Only the type is checked here; testMain shows that the same limit yields 3 solver
		// results at 1 unrolling.
		assertEquals(results.get(0).getResultType(), ResultType.UNKNOWN);
	}
	
	@Test
	public void testRunNonexistingSolver() {
		// A solver name that cannot be run must come back as one ERROR result, not as an exception
		// thrown out of run.
		parms.solverName = "noname";
		parms.filePath = testDir + "sumtree01.rada";
		List<RadaResult> results = rada.run(parms);
		assertEquals(results.size(), 1);
		assertEquals(results.get(0).getResultType(), ResultType.ERROR);
	}

	@Test
	public void testRunNonexistingFilePath() {
		// A missing input path is reported the same way, as a single ERROR result.
		parms.filePath = testDir + "non/existing/path";
		List<RadaResult> results = rada.run(parms);
		assertEquals(results.size(), 1);
		assertEquals(results.get(0).getResultType(), ResultType.ERROR);
	}

	@Test
	public void testRunNoCheckSat() {
		// Each of the error_ fixtures from here on must end as exactly one ERROR result instead of
		// an exception from run.
		parms.filePath = testDir + "error_nochecksat.rada";
		List<RadaResult> results = rada.run(parms);
		assertEquals(results.size(), 1);
		assertEquals(results.get(0).getResultType(), ResultType.ERROR);
	}

	@Test
	public void testRunUnparsable() {
		parms.filePath = testDir + "error_unparsable.rada";
		List<RadaResult> results = rada.run(parms);
		assertEquals(results.size(), 1);
		assertEquals(results.get(0).getResultType(), ResultType.ERROR);
	}
	
	@Test
	public void testRunArgumentMismatch() {
		parms.filePath = testDir + "error_argument_mismatch.rada";
		List<RadaResult> results = rada.run(parms);
		assertEquals(results.size(), 1);
		assertEquals(results.get(0).getResultType(), ResultType.ERROR);
	}

	@Test
	public void testRunDuplicateArguments() {
		parms.filePath = testDir + "error_duplicate_arguments.rada";
		List<RadaResult> results = rada.run(parms);
		assertEquals(results.size(), 1);
		assertEquals(results.get(0).getResultType(), ResultType.ERROR);
	}

	@Test
	public void testPushNum() {
		parms.filePath = testDir + "error_pushnum.rada";
		List<RadaResult> results = rada.run(parms);
		assertEquals(results.size(), 1);
		assertEquals(results.get(0).getResultType(), ResultType.ERROR);
	}

	@Test
	public void testPopNum() {
		parms.filePath = testDir + "error_popnum.rada";
		List<RadaResult> results = rada.run(parms);
		assertEquals(results.size(), 1);
		assertEquals(results.get(0).getResultType(), ResultType.ERROR);
	}

	@Test
	public void testRunCvc4() {
		// Same fixture and expectation as under Z3, so both solvers must agree on the type and on
		// the counts of 4 solver results and 2 unrollings.
		parms.solverName = CVC4;
		checkTestOk("sumtree01.rada", ResultType.SAT, 4, 2);
	}

	/** Without showTempFiles the solver scripts are deleted and nothing is printed. */
	@Test
	public void testRunTempFiles() {
		parms.filePath = testDir + "sumtree04.rada";
		File tmp = new File(System.getProperty("java.io.tmpdir"));
		// Counts .smt2 files in the system temp directory so the run below can be checked for
		// leaving none behind.
		int before = tmp.list((dir, name) -> name.endsWith(".smt2")).length;
		// With showTempFiles false, nothing at all may reach standard output during the run.
		assertEquals(printed(() -> rada.run(parms)), "");
		// Equal counts before and after mean that any script written during the run was removed
		// again.
		assertEquals(tmp.list((dir, name) -> name.endsWith(".smt2")).length, before);
		// parms is still in use, so the same file is now run with scripts kept.
		parms.showTempFiles = true;
		// The printed text, with its line break trimmed, must be the path of the kept script.
		File kept = new File(printed(() -> rada.run(parms)).trim());
		// delete returns true only if that file exists, so this both proves the file was kept and
		// removes it from the temp directory.
		assertTrue(kept.delete());
	}

	@Test
	public void testMain() {
		// With -d 1, the printed line matches the UNKNOWN result that maxDepth 1 gives in
		// testRunIntUnknown: the type, the unrolling count 1 and the three solver results, then a
		// newline.
		assertEquals(printed(() -> rada.main(new String[] {"-d", "1", testDir + "sumtree01.rada"})),
				"UNKNOWN 1 [sat, unsat, sat]\n");
		// For a missing file only the ERROR prefix is checked, so any text that follows it can
		// change without breaking the test.
		assertTrue(printed(() -> rada.main(new String[] {testDir + "none.rada"})).startsWith("ERROR"));
	}

	/**
	 * Runs the given code with System.out redirected into an in-memory buffer and returns
	 * everything it printed.
	 */
	private static String printed(Runnable run) {
		PrintStream out = System.out;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		System.setOut(new PrintStream(bytes));
		// The finally block restores the real stream even when run throws, so a failing call does
		// not leave later tests writing into a discarded buffer.
		try {
			run.run();
		} finally {
			System.setOut(out);
		}
		// Decodes with the platform default charset, the same one the PrintStream used to encode,
		// so the text round-trips unchanged.
		return bytes.toString();
	}
}

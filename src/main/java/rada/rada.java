/*
 * Reads an SMT-LIB file, replays push and pop to track the commands in scope, and at each
 * (check-sat) builds a fresh rada instance from those commands to decide it. The constructor turns
 * catamorphism definitions into uninterpreted declarations and records asserts and non-recursive
 * constructors. check then unrolls applications depth by depth, calling solve for an
 * under-approximation, with frontier arguments forced to non-recursive constructors, and an
 * over-approximation, with frontier applications bound only by postconditions. parse and str
 * convert between text and s-expression terms, and answers collects every solver answer of one
 * check.
 */
package rada;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * Decides SMT-LIB problems over datatypes with catamorphisms: each check unrolls the catamorphisms
 * step by step and asks the solver for an under- and an over-approximation at each depth.
 * Terms are s-expressions: a String atom or a List of terms.
 */
@SuppressWarnings("unchecked")
public class rada {

	/**
	 * Command line for each solver name; solve appends the script path as the last argument.
	 */
	static final Map<String, List<String>> SOLVERS = Map.of(
			"z3", List.of("z3", "-smt2"),
			"cvc4", List.of("cvc4", "--lang", "smt2"));

	private final SolverParameters parms;
	/** Each catamorphism in scope by name: its define-catamorphism command. */
	private final Map<String, List<Object>> catas = new HashMap<>();
	/** Each datatype in scope by name: its constructors with no field of a sort of its own group. */
	private final Map<String, List<String>> nonRecursive = new HashMap<>();
	/** The commands in scope as the solver gets them. */
	private final StringBuilder base = new StringBuilder();
	/**
	 * The assert commands in scope; collect finds the catamorphism applications in them.
	 */
	private final List<Object> assertions = new ArrayList<>();
	/**
	 * Every answer solve gets for this check, in call order, shared by whichever result check
	 * returns.
	 */
	private final List<String> answers = new ArrayList<>();

	public static void main(String[] args) {
		SolverParameters parms = new SolverParameters();
		// Each flag takes the next argument; any other argument becomes the file path, the last
		// one winning.
		for (int i = 0; i < args.length; i++) {
			switch (args[i]) {
			case "-s" -> parms.solverName = args[++i];
			case "-d" -> parms.maxDepth = Integer.parseInt(args[++i]);
			case "-t" -> parms.showTempFiles = true;
			default -> parms.filePath = args[i];
			}
		}
		for (RadaResult result : run(parms)) {
			System.out.println(result);
		}
	}

	/** One result per (check-sat) of the file, in file order, or one ERROR result for the file. */
	public static List<RadaResult> run(SolverParameters parms) {
		List<RadaResult> results = new ArrayList<>();
		try {
			String text;
			try {
				text = Files.readString(Path.of(parms.filePath));
			} catch (IOException e) {
				throw new IllegalArgumentException("cannot read " + parms.filePath);
			}
			List<Object> commands = new ArrayList<>();
			Deque<Integer> scopes = new ArrayDeque<>();
			// Each top-level term is cast to a command list; scopes holds, for each open push, the
			// command count when it was opened.
			for (Object command : parse(text)) {
				List<Object> c = (List<Object>) command;
				String head = str(c.get(0));
				if (head.equals("push") || head.equals("pop")) {
					String count = c.size() > 1 ? str(c.get(1)) : "1";
					if (!count.matches("\\d+")) {
						throw new IllegalArgumentException("count is not a numeral: " + str(c));
					}
					// Example: with 3 commands, (push 1) records 3; after two more commands, (pop
					// 1) clears indexes 3 and 4, leaving 3 commands. A count of 0 does nothing.
					for (int i = Integer.parseInt(count); i > 0; i--) {
						if (head.equals("push")) {
							scopes.push(commands.size());
						} else if (scopes.isEmpty()) {
							throw new IllegalArgumentException("pop of more scopes than are open: " + str(c));
						} else {
							commands.subList(scopes.pop(), commands.size()).clear();
						}
					}
				} else if (head.equals("check-sat")) {
					// Each check sees the commands in scope at this point; later push, pop or
					// commands do not change its result.
					results.add(new rada(parms, commands).check());
				} else {
					if (head.equals("define-catamorphism")) {
						// Parameter names must be distinct because instance maps each name to
						// exactly one argument.
						Set<Object> names = new HashSet<>();
						for (Object p : (List<Object>) c.get(2)) {
							if (!names.add(((List<Object>) p).get(0))) {
								throw new IllegalArgumentException("duplicate parameter in " + c.get(1));
							}
						}
					}
					commands.add(c);
				}
			}
			if (results.isEmpty()) {
				throw new IllegalArgumentException("no (check-sat)");
			}
		} catch (Exception e) {
			String reason = e.getMessage() != null ? e.getMessage() : e.toString();
			return List.of(new RadaResult(ResultType.ERROR, List.of(), 0, reason));
		}
		return results;
	}

	private rada(SolverParameters parms, List<Object> commands) {
		this.parms = parms;
		for (Object command : commands) {
			List<Object> c = (List<Object>) command;
			String head = str(c.get(0));
			// The solver gets the catamorphism as a declare-fun from its parameter sorts to its
			// return sort, so only unrolling equations and postconditions give it meaning.
			if (head.equals("define-catamorphism")) {
				catas.put(str(c.get(1)), c);
				List<Object> sorts = new ArrayList<>();
				for (Object p : (List<Object>) c.get(2)) {
					sorts.add(((List<Object>) p).get(1));
				}
				command = List.of("declare-fun", c.get(1), sorts, c.get(3));
			} else if (head.equals("assert")) {
				assertions.add(c);
			} else if (head.equals("declare-datatypes")) {
				// Term 1 lists (sort arity) pairs and term 2 the constructor lists in the same
				// order; a constructor is non-recursive when none of its fields mentions a sort of
				// this group, e.g. nil but not (cons (head Int) (tail List)).
				List<Object> sorts = (List<Object>) c.get(1);
				Set<Object> group = sorts.stream().map(s -> ((List<Object>) s).get(0)).collect(Collectors.toSet());
				for (int i = 0; i < sorts.size(); i++) {
					List<String> constructors = new ArrayList<>();
					for (Object k : (List<Object>) ((List<Object>) c.get(2)).get(i)) {
						List<Object> constructor = (List<Object>) k;
						if (!mentions(constructor.subList(1, constructor.size()), group)) {
							constructors.add(str(constructor.get(0)));
						}
					}
					nonRecursive.put(str(((List<Object>) sorts.get(i)).get(0)), constructors);
				}
			}
			// Every command, rewritten or not, is sent in file order, so declarations precede the
			// assertions that use them.
			base.append(str(command)).append('\n');
		}
	}

	private RadaResult check() throws Exception {
		Map<String, Object> apps = new LinkedHashMap<>();
		List<Object> equations = new ArrayList<>();
		List<Object> todo = new ArrayList<>();
		collect(assertions, apps, todo);
		// Depth 0: with only postconditions asserted, an unsat answer already decides the check.
		if (solve(equations, apps.values()).equals("unsat")) {
			return new RadaResult(ResultType.UNSAT, answers, 0, null);
		}
		for (int n = 1; n <= parms.maxDepth; n++) {
			// equations grows across depths; frontier is the applications the newest bodies bring
			// in, still uninterpreted.
			List<Object> frontier = unroll(todo, equations, apps);
			// The under-approximation copies the state, unrolls the frontier once more, and
			// requires each frontier application's first argument to be built by a non-recursive
			// constructor.
			List<Object> under = new ArrayList<>(equations);
			Map<String, Object> underApps = new LinkedHashMap<>(apps);
			unroll(frontier, under, underApps);
			for (Object app : frontier) {
				List<Object> cata = catas.get(str(((List<Object>) app).get(0)));
				Object sort = ((List<Object>) ((List<Object>) cata.get(2)).get(0)).get(1);
				// The leading false keeps the disjunction well formed and makes it false when the
				// sort has no non-recursive constructor.
				List<Object> leaf = new ArrayList<>(List.of("or", "false"));
				for (String constructor : nonRecursive.get(str(sort))) {
					leaf.add(List.of(List.of("_", "is", constructor), ((List<Object>) app).get(1)));
				}
				under.add(leaf);
			}
			// An unknown answer is neither sat nor unsat, so it never ends the loop and the next
			// depth is tried.
			if (solve(under, underApps.values()).equals("sat")) {
				return new RadaResult(ResultType.SAT, answers, n, null);
			}
			// Over-approximation: frontier applications are bound only by their postconditions, so
			// unsat here ends the check as UNSAT.
			if (solve(equations, apps.values()).equals("unsat")) {
				return new RadaResult(ResultType.UNSAT, answers, n, null);
			}
			todo = frontier;
		}
		return new RadaResult(ResultType.UNKNOWN, answers, parms.maxDepth, null);
	}

	/**
	 * Asserts each application in todo equal to its catamorphism's body; returns the applications
	 * that this brings in.
	 */
	private List<Object> unroll(List<Object> todo, List<Object> equations, Map<String, Object> apps) {
		List<Object> fresh = new ArrayList<>();
		for (Object app : todo) {
			// Term 4 of a define-catamorphism is its body.
			Object body = instance(4, app);
			equations.add(List.of("=", app, body));
			// Applications already in apps are not returned again, so each is unrolled at most
			// once per map.
			collect(body, apps, fresh);
		}
		return fresh;
	}

	/** Term i of the applied catamorphism's definition, its parameters replaced by the arguments. */
	private Object instance(int i, Object app) {
		List<Object> a = (List<Object>) app;
		List<Object> cata = catas.get(str(a.get(0)));
		Map<Object, Object> arguments = new HashMap<>();
		List<Object> parameters = (List<Object>) cata.get(2);
		for (int k = 0; k < parameters.size(); k++) {
			arguments.put(((List<Object>) parameters.get(k)).get(0), a.get(k + 1));
		}
		return replace(cata.get(i), arguments);
	}

	/**
	 * Replaces every atom equal to a parameter name, at any depth, building new lists.
	 */
	private static Object replace(Object t, Map<Object, Object> arguments) {
		if (t instanceof List<?> l) {
			return l.stream().map(x -> replace(x, arguments)).collect(Collectors.toList());
		}
		return arguments.getOrDefault(t, t);
	}

	/** Adds each catamorphism application in t that apps does not hold to apps and to fresh. */
	private void collect(Object t, Map<String, Object> apps, List<Object> fresh) {
		// Atoms and empty lists hold no application.
		if (!(t instanceof List<?> l) || l.isEmpty()) {
			return;
		}
		List<Object> cata = catas.get(str(l.get(0)));
		if (cata != null) {
			// Arity must match the parameter list, because instance pairs parameters with
			// arguments by position.
			if (l.size() != ((List<Object>) cata.get(2)).size() + 1) {
				throw new IllegalArgumentException("wrong number of arguments: " + str(t));
			}
			// Keying by text makes syntactically identical applications a single entry.
			if (apps.putIfAbsent(str(t), t) == null) {
				fresh.add(t);
			}
		}
		// Recursion covers the arguments too, so nested applications are also collected.
		for (Object x : l) {
			collect(x, apps, fresh);
		}
	}

	/** Runs the solver on the commands in scope, the equations and the postconditions of apps. */
	private String solve(List<Object> equations, Collection<Object> apps) throws Exception {
		List<String> command = new ArrayList<>(SOLVERS.getOrDefault(parms.solverName, List.of()));
		if (command.isEmpty()) {
			throw new IllegalArgumentException("unknown solver " + parms.solverName);
		}
		StringBuilder script = new StringBuilder(base);
		for (Object equation : equations) {
			script.append("(assert ").append(str(equation)).append(")\n");
		}
		for (Object app : apps) {
			// A definition with more than six terms has a postcondition at term 6, asserted for
			// every application in apps.
			if (catas.get(str(((List<Object>) app).get(0))).size() > 6) {
				script.append("(assert ").append(str(instance(6, app))).append(")\n");
			}
		}
		// Each call writes a new script file, so calls share no state beyond answers.
		File file = File.createTempFile("rada", ".smt2");
		try {
			Files.writeString(file.toPath(), script.append("(check-sat)\n"));
			command.add(file.getPath());
			Process p = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.DISCARD).start();
			// The whole standard output, trimmed, must be exactly one answer; stderr is discarded,
			// so a solver error shows only as an unexpected answer.
			String answer = new String(p.getInputStream().readAllBytes()).trim();
			p.waitFor();
			if (!answer.matches("sat|unsat|unknown")) {
				throw new IllegalStateException(parms.solverName + " answered: " + answer);
			}
			answers.add(answer);
			return answer;
		} finally {
			if (parms.showTempFiles) {
				System.out.println(file);
			} else {
				file.delete();
			}
		}
	}

	/**
	 * True when any atom of t, at any depth, is in atoms.
	 */
	private static boolean mentions(Object t, Set<Object> atoms) {
		if (t instanceof List<?> l) {
			return l.stream().anyMatch(x -> mentions(x, atoms));
		}
		return atoms.contains(t);
	}

	static List<Object> parse(String text) {
		Deque<List<Object>> open = new ArrayDeque<>();
		// The bottom list collects the top-level terms; each ( pushes a list that the matching )
		// adds to its parent.
		open.push(new ArrayList<>());
		// Tokens are line comments, string literals with doubled quotes, |quoted| symbols,
		// parentheses and other atoms.
		Matcher m = Pattern.compile(";.*|\"(\"\"|[^\"])*\"|\\|[^|]*\\||[()]|[^\\s()\";|]+").matcher(text);
		while (m.find()) {
			String token = m.group();
			if (token.equals("(")) {
				open.push(new ArrayList<>());
			} else if (token.equals(")")) {
				if (open.size() < 2) {
					throw new IllegalArgumentException("unbalanced parentheses: too many )");
				}
				List<Object> l = open.pop();
				open.peek().add(l);
			} else if (!token.startsWith(";")) {
				open.peek().add(token);
			}
		}
		if (open.size() > 1) {
			throw new IllegalArgumentException("unbalanced parentheses: missing )");
		}
		return open.pop();
	}

	/**
	 * Turns a term back into text, one space between elements; an atom is returned as it is.
	 */
	static String str(Object t) {
		if (t instanceof List<?> l) {
			return l.stream().map(rada::str).collect(Collectors.joining(" ", "(", ")"));
		}
		return (String) t;
	}
}

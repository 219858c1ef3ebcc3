/*
 * Checks the formula evaluator. It takes a grid indexed by table, then row, then column, together
 * with a list of formula cells, and returns each formula's displayed text keyed by its id. A
 * formula's table index chooses the grid its references resolve in; with -1 a cell reference gives
 * #REF!.
 */
package jp.belsaria.qcalcmacro;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.FutureTask;

import org.junit.Test;

public class ScriptComponentImplTest {
	private final ScriptComponent script = new ScriptComponentImpl();

	private static Cell c(String text) {
		return Cell.createConstant(text);
	}

	private static Cell f(String formula, int table, String id, String format) {
		return Cell.createFormula(formula, table, id, format);
	}

	@Test
	public void rangesAndChainsResolveInTheFormulasOwnTable() {
		Cell sum = f("SUM(A1:A3)", 0, "sum", null);
		Cell twice = f("B2 * 2", 0, "twice", null);
		Cell other = f("A1 + 1", 1, "other", null);
		// In table 0, column A holds 1, 2.5 and 3, so SUM(A1:A3) is 6.5. twice reads B2, which is
		// the sum, and gives 13 even though it is listed first. Table 1's A1 is 10, so other is
		// 11.
		Cell[][][] cells = { { { c("1"), c("x") }, { c("2.5"), sum }, { c("3"), twice } }, { { c("10") } } };

		Map<String, Object> values = script.evaluate(cells, Arrays.asList(twice, sum, other));

		assertEquals("6.5", values.get("sum"));
		assertEquals("13", values.get("twice"));
		assertEquals("11", values.get("other"));
	}

	@Test
	public void cyclesBadReferencesAndParserErrorsGiveErrorValues() {
		Cell a = f("B1 + 1", 0, "a", null);
		Cell b = f("A1 * 2", 0, "b", null);
		Cell past = f("C1", 0, "past", null);
		Cell outside = f("A1", -1, "outside", null);
		Cell divide = f("1/0", -1, "divide", null);
		Cell text = f("A2 & \"!\"", 0, "text", null);
		// a and b refer to each other and give #ERROR!. Row 1 has only two columns, so C1 gives
		// #REF!. The null entry in the list is expected to be passed over. A2 holds the text ab,
		// and & joins it to "!".
		Cell[][][] cells = { { { a, b }, { c("ab") } } };

		Map<String, Object> values = script.evaluate(cells,
				Arrays.asList(a, b, past, outside, divide, null, text));

		assertEquals("#ERROR!", values.get("a"));
		assertEquals("#ERROR!", values.get("b"));
		assertEquals("#REF!", values.get("past"));
		assertEquals("#REF!", values.get("outside"));
		assertEquals("#DIV/0!", values.get("divide"));
		assertEquals("ab!", values.get("text"));
	}

	@Test
	public void formatsNumbersWithAPredefinedNameOrAFormatCode() {
		Cell fixed = f("2/3", -1, "fixed", "Fixed");
		Cell code = f("1234.5", -1, "code", "#,##0.00");

		// An empty grid is enough, because neither formula refers to a cell.
		Map<String, Object> values = script.evaluate(new Cell[0][][], Arrays.asList(fixed, code));

		assertEquals("0.67", values.get("fixed"));
		// The expected output groups thousands with a space, not a comma.
		assertEquals("1 234.50", values.get("code"));
	}

	@Test
	public void twoPagesSavedAtOnceBothGetTheirValues() throws Exception {
		Cell[][][] cells = { { { c("4") } } };
		Cell twice = f("A1 * 2", 0, "twice", null);
		FutureTask<Map<String, Object>> other = new FutureTask<>(() -> script.evaluate(cells, Arrays.asList(twice)));
		new Thread(other).start();
		// The pause gives the other thread time to begin, so the two evaluations on the one
		// component can overlap.
		Thread.sleep(500);

		assertEquals("8", script.evaluate(cells, Arrays.asList(twice)).get("twice"));
		assertEquals("8", other.get().get("twice"));
	}
}

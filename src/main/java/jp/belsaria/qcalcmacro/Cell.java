/*
 * Mutable holder passed to the script evaluator, one per table cell or calc macro formula.
 */
package jp.belsaria.qcalcmacro;

public class Cell {
	public String value;
	/**
	 * Constants start resolved and formulas unresolved.
	 */
	public boolean resolved;
	/**
	 * Index into the page's tables, or -1 for constants and for macros outside any table.
	 */
	public int tableNumber;
	public String macroId;
	public String excelFormat;


	public Cell(String value, boolean resolved, int tableNumber, String macroId, String excelFormat) {
		this.value = value;
		this.resolved = resolved;
		this.tableNumber = tableNumber;
		this.macroId = macroId;
		this.excelFormat = excelFormat;
	}

	public static Cell createConstant(String value) {
		return new Cell(value, true, -1, null, null);
	}

	public static Cell createFormula(String value, int tableNumber, String macroId, String excelFormat) {
		return new Cell(value, false, tableNumber, macroId, excelFormat);
	}
}

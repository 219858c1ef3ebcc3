/*
 * Evaluates table grids plus formula cells, returning results keyed by macro id.
 */
package jp.belsaria.qcalcmacro;

import java.util.List;
import java.util.Map;

public interface ScriptComponent {

	Map<String, Object> evaluate(Cell[][][] cells, List<Cell> formulas);

}

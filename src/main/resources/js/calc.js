/*
 * evaluate(cells, formulas): cells[t][i][j] is the Cell of table t, row i (rows with a td) and
 * column j; formulas is the List of formula Cells (tableNumber -1 outside tables; null entries are
 * skipped). Returns an object from macro id to value. formulaParser and DataFormatter are defined
 * by the scripts evaluated after this one, so they are reached only inside evaluate.
 */
function evaluate(cells, formulas) {
	var formatter = new DataFormatter();
	var inProgress = [];
	var values = {};

	function isError(value) {
		return typeof value === 'string' && formulaParser.error(value) === value;
	}

	function toValue(text) {
		var number = Number(text);
		return text !== null && String(text).trim() !== '' && !isNaN(number) ? number : text;
	}

	// A cell of the formula's own table, resolved first when it holds a formula.
	function cellValue(tableNumber, row, column) {
		var grid = tableNumber < 0 ? null : cells[tableNumber];
		if (grid === null || row >= grid.length || column >= grid[row].length) {
			throw Error('REF');
		}
		var cell = grid[row][column];
		if (!cell.resolved) {
			resolve(cell);
		}
		var value = toValue(cell.value);
		if (isError(value)) {
			throw Error(value);
		}
		return value;
	}

	// Evaluates a formula once; a formula reached again while it is evaluated closes a cycle.
	function resolve(cell) {
		if (inProgress.indexOf(cell) >= 0) {
			throw Error('ERROR');
		}
		inProgress.push(cell);

		var parser = new formulaParser.Parser();
		parser.on('callCellValue', function(coord, done) {
			done(cellValue(cell.tableNumber, coord.row.index, coord.column.index));
		});
		parser.on('callRangeValue', function(start, end, done) {
			var rows = [];
			for (var i = start.row.index; i <= end.row.index; i++) {
				var row = [];
				for (var j = start.column.index; j <= end.column.index; j++) {
					row.push(cellValue(cell.tableNumber, i, j));
				}
				rows.push(row);
			}
			done(rows);
		});
		var parsed = parser.parse(cell.value);

		inProgress.pop();
		var result = parsed.error !== null ? parsed.error : parsed.result;
		cell.value = String(result);
		cell.resolved = true;
		return result;
	}

	for (var k = 0; k < formulas.size(); k++) {
		var formula = formulas.get(k);
		if (formula === null) {
			continue;
		}
		var result = formula.resolved ? toValue(formula.value) : resolve(formula);
		if (typeof result === 'number' && formula.excelFormat) {
			result = formatter.format(result, 'Number', formula.excelFormat).value;
		}
		values[formula.macroId] = String(result);
	}
	return values;
}

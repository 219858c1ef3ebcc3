/*
 * Runs the cell evaluation in JavaScript. Three bundled scripts are read from the class path, then
 * compiled and evaluated into one shared engine-scope binding. The Java cell array and formula
 * list are handed to the script's global evaluate function, and its result is returned as a Map.
 * Load failures are only logged, and evaluation errors yield an empty map.
 */
package jp.belsaria.qcalcmacro;

import com.atlassian.core.util.ClassLoaderUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.inject.Named;
import javax.script.Bindings;
import javax.script.Compilable;
import javax.script.CompiledScript;
import javax.script.Invocable;
import javax.script.ScriptContext;
import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;
import javax.script.SimpleScriptContext;

import org.apache.commons.io.IOUtils;
import org.apache.log4j.Logger;

/**
 * Builds one Nashorn engine lazily on the first evaluate call. Calls are serialized, as the engine
 * and its scripts' state are shared.
 */
@Named("ScriptComponent")
public class ScriptComponentImpl implements ScriptComponent {
	final Logger log = Logger.getLogger(getClass());

	/**
	 * Assigned only after all three scripts have been read, so a missing calc.js or a read failure
	 * leaves it null.
	 */
	private Invocable jsInvocable;

	private void prepareScriptEngine() {
		ScriptEngineManager manager = new ScriptEngineManager();
		ScriptEngine engine = manager.getEngineByName("Nashorn");

		InputStream in = ClassLoaderUtils.getResourceAsStream("js/calc.js", getClass());
		if (in == null) {
			log.error("failed to find calc.js file.");
			return;
		}

		try {
			String code = IOUtils.toString(in);
			in.close();

			in = ClassLoaderUtils.getResourceAsStream("js/formula-parser.js", getClass());
			String codeFormulaParser = IOUtils.toString(in);
			in.close();

			in = ClassLoaderUtils.getResourceAsStream("js/index.js", getClass());
			String codeExcelFormatter = IOUtils.toString(in);
			in.close();

			Compilable jsCompilable = (Compilable) engine;
			this.jsInvocable = (Invocable) engine;

			// Every script is evaluated into this single scope, in the order shown, so their
			// globals, including evaluate, share one namespace.
			ScriptContext context = new SimpleScriptContext();
			context.setBindings(engine.createBindings(), ScriptContext.ENGINE_SCOPE);
			Bindings scope = context.getBindings(ScriptContext.ENGINE_SCOPE);

			CompiledScript jsScript = jsCompilable.compile(code);
			jsScript.eval(scope);

			CompiledScript jsFormulaParser = jsCompilable.compile(codeFormulaParser);
			jsFormulaParser.eval(scope);

			CompiledScript jsExcelFormatter = jsCompilable.compile(codeExcelFormatter);
			jsExcelFormatter.eval(scope);

			// invokeFunction resolves names in the engine's context. Without installing this
			// context, evaluate would not be found and NoSuchMethodException would follow.
			engine.setContext(context);

		} catch (IOException | ScriptException e) {
			log.error("init script component: ", e);
		}
	}

	@Override
	public synchronized Map<String, Object> evaluate(Cell[][][] cells, List<Cell> formulas) {

		// While loading has not set jsInvocable, each call retries it.
		if (this.jsInvocable == null) {
			prepareScriptEngine();
		}

		try {
			// The script's returned object is used as a Map through a raw cast; a Nashorn script
			// object mirror satisfies this.
			return (Map) this.jsInvocable.invokeFunction("evaluate", cells, formulas);
		} catch (ScriptException | NoSuchMethodException e) {
			log.error("evaluate: ", e);
			return Collections.emptyMap();
		}
	}

}

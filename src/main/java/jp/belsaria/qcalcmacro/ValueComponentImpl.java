/*
 * Persists values as CalculatedValueEntity rows through Active Objects, matching rows on the
 * PAGE_ID and MACRO_ID columns.
 */
package jp.belsaria.qcalcmacro;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.plugin.spring.scanner.annotation.component.Scanned;
import com.atlassian.plugin.spring.scanner.annotation.imports.ComponentImport;

import java.util.stream.Stream;

import javax.inject.Inject;
import javax.inject.Named;

import net.java.ao.DBParam;
import net.java.ao.Query;

import org.apache.log4j.Logger;

@Scanned
@Named("ValueComponent")
public class ValueComponentImpl implements ValueComponent {
	final Logger log = Logger.getLogger(getClass());

	@ComponentImport
  private final ActiveObjects ao;


  @Inject
  public ValueComponentImpl(ActiveObjects ao) {
    this.ao = ao;
  }


  @Override
  public String getValue(String pageId, String macroId) {
  	try {
			CalculatedValueEntity[] entities = this.ao.find(
					CalculatedValueEntity.class,
					Query.select().where("PAGE_ID = ? AND MACRO_ID = ?", pageId, macroId));

			// Only an exact single match returns its value; zero or several rows render as "???".
			if (entities.length != 1) {
				return "???";
			}

			return entities[0].getValue();

		} catch (Throwable t) {
			log.error("getValue: ", t);
			return "#AO-ERROR";

		}
  }

  @Override
  public void setValue(String pageId, String macroId, String value) {
  	CalculatedValueEntity[] entities = this.ao.find(
			CalculatedValueEntity.class,
			Query.select().where("PAGE_ID = ? AND MACRO_ID = ?", pageId, macroId));

  	// Creates a row when none matches; otherwise updates the first match only. Errors propagate
  	// here, unlike in getValue.
  	if (entities.length == 0) {
  		CalculatedValueEntity newEntity = this.ao.create(CalculatedValueEntity.class,
					new DBParam("PAGE_ID", pageId),
					new DBParam("MACRO_ID", macroId),
					new DBParam("VALUE", value)
				);

				newEntity.save();

		} else {
			CalculatedValueEntity entity = entities[0];
			entity.setValue(value);
			entity.save();
		}
  }

  @Override
  public void pageRemoved(String pageId) {
		CalculatedValueEntity[] entities = ao.find(
				CalculatedValueEntity.class,
				Query.select().where("PAGE_ID = ?", pageId));

		// Deletes each matching row one at a time.
		Stream.of(entities).forEach(ao::delete);
	}
}

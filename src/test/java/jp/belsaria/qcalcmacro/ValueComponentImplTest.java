/*
 * Checks the value store on in-memory H2 databases. The latest setValue for a page id and macro id
 * wins, an unknown pair reads as "???", and pageRemoved drops only that page's values. A store
 * whose table was never migrated returns "#AO-ERROR" from getValue instead of throwing.
 */
package jp.belsaria.qcalcmacro;

import static org.junit.Assert.assertEquals;

import com.atlassian.activeobjects.external.ActiveObjects;

import org.junit.Test;

public class ValueComponentImplTest {

	@Test
	public void storesUpdatesAndDropsValuesPerPageAndMacro() {
		ValueComponent values = new ValueComponentImpl(
				new ActiveObjects("jdbc:h2:mem:values;DB_CLOSE_DELAY=-1", CalculatedValueEntity.class));

		values.setValue("1", "m1", "5");
		values.setValue("1", "m2", "6");
		values.setValue("2", "m1", "7");
		values.setValue("1", "m1", "8");
		assertEquals("8", values.getValue("1", "m1"));
		assertEquals("6", values.getValue("1", "m2"));
		assertEquals("???", values.getValue("1", "m3"));

		values.pageRemoved("1");
		assertEquals("???", values.getValue("1", "m1"));
		assertEquals("???", values.getValue("1", "m2"));
		assertEquals("7", values.getValue("2", "m1"));
	}

	@Test
	public void aFailingStoreReadsAsError() {
		// no entity migrated: the table is missing
		ValueComponent values = new ValueComponentImpl(new ActiveObjects("jdbc:h2:mem:empty;DB_CLOSE_DELAY=-1"));

		assertEquals("#AO-ERROR", values.getValue("1", "m1"));
	}
}
